package fr.renteren.framework.broadcastReceiver.alarmReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.asyncTask.HeartbeatGcmAsyncTask;

public class HeartbeatGcmPingSenderBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = HeartbeatGcmPingSenderBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Profiles.DEBUG) {
            Log.i(TAG, "★ onReceive");
        }

        // Sending the ping happens in an async task, so the receiver returns at once.
        HeartbeatGcmAsyncTask.runMe(context);
    }
}
