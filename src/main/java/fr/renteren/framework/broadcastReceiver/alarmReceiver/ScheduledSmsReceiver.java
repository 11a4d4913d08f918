package fr.renteren.framework.broadcastReceiver.alarmReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.intentService.ScheduledSmsWakefulIntentService;

/**
 * Receive an action and start an intent service to send the message asynchronously in the background.
 */
public class ScheduledSmsReceiver extends BroadcastReceiver {

    public static final String TAG = ScheduledSmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Profiles.DEBUG) {
            // The log names the expected action, but the action is not checked, so any broadcast
            // here starts the service.
            Log.i(TAG, "★ Received my action: fr.renteren.SEND_SCHEDULED_SMS");
        }

        // The bundle under "the_bundle" may be null if the alarm intent did not carry one.
        ScheduledSmsWakefulIntentService.start(context, intent.getBundleExtra("the_bundle"));
    }

}
