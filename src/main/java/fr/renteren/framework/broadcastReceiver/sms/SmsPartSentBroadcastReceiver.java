/*
 * Receives the broadcast raised once one SMS part has been sent, builds a sending-status string
 * from the result code and the intent extras, and forwards it with the original intent to
 * ReportingIntentService as a "send" report.
 */
package fr.renteren.framework.broadcastReceiver.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsSentStatus;
import fr.renteren.framework.intentService.ReportingIntentService;

public class SmsPartSentBroadcastReceiver extends BroadcastReceiver
{
    public final static String TAG = SmsPartSentBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Profiles.INFO)
            Log.i(TAG, "★ SMS part sent intent received.");

        Bundle extras = intent.getExtras();

        Bundle bundle = new Bundle();
        // The extras go to SmsSentStatus along with the result code, so the status text can draw
        // on both.
        bundle.putString("sending_status", SmsSentStatus.asString(getResultCode(), extras));
        // "send" here and "delivery" in the delivery receiver are the REPORT_TYPE values that
        // ReportingIntentService gets from these receivers.
        bundle.putString("REPORT_TYPE", "send");

        ReportingIntentService.startMe(context, intent, bundle);
    }
}
