package fr.renteren.framework.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.intentService.ScheduledSmsWakefulIntentService;
import fr.renteren.framework.intentService.engine.Orchestrator;

/**
 * Catch the BOOT_COMPLETED broadcast.
 */
public class BootReceiver extends BroadcastReceiver {

	public static final String TAG = BootReceiver.class.getSimpleName();
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored, so only a completed boot restarts
        // the engine and alarms.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            onReceiveBoot(context, intent);
        }
    }

    private void onReceiveBoot(Context context, Intent intent) {
        if (Profiles.DEBUG) {
            Log.i(TAG, "★ Boot completed");
        }

        // Kick engine and scheduled sms
        if (PrefManager.getAccessToken(context) != null) {
            // Restarting work needs an access token; without one nothing is started at boot.
            ScheduledSmsWakefulIntentService.start(context, /*no bundle*/ null);
            Orchestrator.start(context);
        }

        // Alarms do not survive a reboot, so reschedule them.
        if (PrefReaderHelper.isFreqModeEnabled(context)) {
            // The argument false is passed through unchanged to the alarm setup.
            AlarmHelper.setupGetNewAlarm(context, false);
        }
    }

}
