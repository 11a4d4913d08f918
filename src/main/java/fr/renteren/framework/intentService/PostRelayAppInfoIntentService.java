/*
 * Runs as a foreground IntentService that posts relay app info. Its intent carries the engine id,
 * the smartphone identifier and every extra of the caller's intent. Each intent is handed to
 * PostRelayAppInfoWorkhorse.labor on the worker thread.
 */
package fr.renteren.framework.intentService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import fr.renteren.framework.helpers.ForegroundNotifHelper;

public class PostRelayAppInfoIntentService extends IntentService {


    // TAG
    final private static String TAG = PostRelayAppInfoIntentService.class.getSimpleName();



    public PostRelayAppInfoIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any intent is handled, to match the startForegroundService call in startMe.
        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

    public static void startMe(Context context, int engine_Id, String smartphone_Suuid, Intent passedIntent) {
        Intent intent = new Intent(context, PostRelayAppInfoIntentService.class);
        intent.putExtra("engine_id", engine_Id);
        intent.putExtra("com.prowebsms.SMARTPHONE_SUUID", smartphone_Suuid);
        // These extras are copied last, so any engine_id or SUUID extra in passedIntent overwrites
        // the two values put above.
        intent.putExtras(passedIntent.getExtras());
        // For the OREO condition
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PostRelayAppInfoWorkhorse.labor(intent, this);
    }
}
