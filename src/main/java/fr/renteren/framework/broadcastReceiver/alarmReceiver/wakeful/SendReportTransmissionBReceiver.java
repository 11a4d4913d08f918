package fr.renteren.framework.broadcastReceiver.alarmReceiver.wakeful;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import fr.renteren.framework.intentService.delegate.FinalSendReportDelegate;

public class SendReportTransmissionBReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing "fr.renteren.parent__id" extra gives 0, which is passed on as the parent id.
        long parentId = intent.getLongExtra("fr.renteren.parent__id", 0L);

        // Use startForegroundService to start the service for Android versions starting from Oreo
        ContextCompat.startForegroundService(context,
                FinalSendReportDelegate.buildTheIntentToCallMe(parentId, true, context));
    }
}
