package fr.renteren.framework.broadcastReceiver.alarmReceiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.framework.asyncTask.PushIdSaverAsyncTask;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.intentService.engine.Orchestrator;
import fr.renteren.framework.intentService.pull.PullerFromBoWakefulIntentService;

public class HeartbeatGcmPongCheckerBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = HeartbeatGcmPongCheckerBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Profiles.DEBUG) {
            Log.i(TAG, "★ → onReceive");
        }

        // An empty value means the pong arrived and cleared the ping; the non-empty default makes
        // a missing preference count as a failure.
        String pingValue = PrefReaderHelper.getPref(R.string.key_ping, "DEFAULT_VALUE_HERE_TO_SKIP_REGISTRATION", context);
        if (Profiles.DEBUG) {
            Log.i(TAG, "★ Ping value is: " + pingValue);
        }

        if (TextUtils.isEmpty(pingValue)) { // All good!
            // schedule the next heartbeat
            AlarmHelper.setupHeartbeatGCM (context);
        }

        else { // Pong has failed!
            if (Profiles.DEBUG) {
                Log.i(TAG, "★ Pong failure, trying recovery and failover...");
            }

            // recovery path
            PushIdSaverAsyncTask.runMe (context);

            // failover path
            AlarmHelper.setup_alarm_to_check_if_pong_was_received(context);
            // Pulling stands in for the push that may have been missed.
            PullerFromBoWakefulIntentService.start(context, /*reason*/null, "new_sms", /*no bundle*/null);
            Orchestrator.start(context);

            if (Profiles.DEBUG) {
                Log.i(TAG, "★ On receive has run.");
            }
        }
    }
}
