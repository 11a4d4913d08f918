/*
 * Receives the broadcast for one SMS part's delivery report, turns the broadcast's result code
 * into a delivery-status string, and passes it with the original intent to ReportingIntentService,
 * tagged as a "delivery" report.
 */
package fr.renteren.framework.broadcastReceiver.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsDeliveryStatus;
import fr.renteren.framework.intentService.ReportingIntentService;

public class SmsPartDeliveryBroadcastReceiver extends BroadcastReceiver
{
    public final static String TAG = SmsPartDeliveryBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Profiles.INFO)
            Log.i(TAG, "★ SMS Part delivered intent received.");

        Bundle bundle = new Bundle();
        // getResultCode() returns the code attached to this broadcast, so it has to be read here,
        // inside onReceive.
        bundle.putString("delivery_status", SmsDeliveryStatus.asString(getResultCode()));
        bundle.putString("REPORT_TYPE", "delivery");

        ReportingIntentService.startMe(context, intent, bundle);
    }
}
