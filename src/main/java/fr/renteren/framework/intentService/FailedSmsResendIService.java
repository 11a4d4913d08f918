package fr.renteren.framework.intentService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.framework.intentService.engine.Orchestrator;

/**
 * Resets SMS stuck in SEND_ERR back to NEW, drops their stored parts and restarts the
 * orchestrator.
 */
public class FailedSmsResendIService extends IntentService {

    // TAG
    final private static String TAG = FailedSmsResendIService.class.getSimpleName();




    public FailedSmsResendIService() {
        super(TAG);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FailedSmsResendIService.class);
        context.startService(intent);
    }

    /**
     * The parent id travels as a long extra; 0 means "all failed SMS", so a real parent id of 0
     * cannot be targeted.
     */
    public static void start(long oldParentId, Context context) {
        Intent intent = new Intent(context, FailedSmsResendIService.class);
        intent.putExtra("fr.renteren.parent__id", oldParentId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Profiles.DEBUG)  Log.i(TAG, "★ Started!");
        // A missing extra defaults to 0, which selects the resend-everything branch.
        final long oldParentId = intent.getLongExtra("fr.renteren.parent__id", 0);
        //
        // CASE 1: No parent given, so every SMS in send error is reset to NEW and resent.
        if (oldParentId == 0) {
            // Parts are removed before the status reset so that the orchestrator, started last,
            // does not find parts left from the failed attempt.
            SmsPartManager.deleteAll(this);
            HistoryManager.updateStatus(SmsStatus.SEND_ERR,  SmsStatus.NEW, this);
            Orchestrator.start(this);
        }
        //
        // CASE 2: Only the SMS with the given parent id is reset to NEW and resent.
        // Before that, its parts are deleted.
        else {
            // Same order as above, restricted to the given parent: delete parts, reset status,
            // then start sending.
            SmsPartManager.delete(oldParentId, this);
            HistoryManager.updateStatus(SmsStatus.SEND_ERR, SmsStatus.NEW, oldParentId, this);
            Orchestrator.start(this);
        }
    }

}
