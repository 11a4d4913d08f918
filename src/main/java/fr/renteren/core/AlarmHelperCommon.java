package fr.renteren.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;

public class AlarmHelperCommon {
    private static final String TAG = AlarmHelperCommon.class.getSimpleName();

    /**
     * Cancels the alarm broadcasting this action, built as AlarmHelper.setupGetNewAlarm builds it
     * (request code 0, FLAG_UPDATE_CURRENT).
     */
    public static void cancelAlarm(String action, Context context) {
        if (Profiles.INFO) Log.i(TAG, "★ Cancelling alarm " + action);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
    }
}
