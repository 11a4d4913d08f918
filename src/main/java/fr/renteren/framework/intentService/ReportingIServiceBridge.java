/*
 * Takes a reporting request from a relay app and forwards it to ReportingIntentService.startMe. It
 * copies the sending status, delivery status and REPORT_TYPE into a new bundle, which goes along
 * with the original intent. An intent without extras is reported to Bugsnag and dropped.
 */
package fr.renteren.framework.intentService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import fr.renteren.Profiles;
import fr.renteren.framework.helpers.ForegroundNotifHelper;

public class ReportingIServiceBridge extends IntentService {

    private static final String TAG = ReportingIServiceBridge.class.getSimpleName();



    public ReportingIServiceBridge() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Profiles.DEBUG)  Log.i(TAG, "★ A relay called core app for reporting.");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.w(TAG, "WTF, extras is null");
            Bugsnag.notify(new Exception("WTF, extras is null"));
            return;
        } else {
            // Extract engine id and proceed...
            extras.getInt("engine_id");
            String sendingStatus = extras.getString("sending_status");
            String deliveryStatus = extras.getString("delivery_status");

            // This reads the same extras bundle through the intent. Its value later picks the
            // send, delivery or final delegate in ReportingWorkhorse.
            String reportType = intent.getStringExtra("REPORT_TYPE");
            //
            // Start reporting...
            Bundle statusBundle = new Bundle();
            statusBundle.putString("sending_status", sendingStatus);
            statusBundle.putString("delivery_status", deliveryStatus);
            statusBundle.putString("REPORT_TYPE", reportType);

            // startMe takes the part id, parts count and SMS bean from this intent, so the relay
            // must have put them there. The status bundle is added on top of those.
            ReportingIntentService.startMe(this, intent, statusBundle);
        }
    }
}
