/*
 * Rebuilds a relay's reporting intent and runs it as a foreground IntentService. startMe keeps
 * only the part id, parts count and serialized SmsBean from the incoming extras, then adds the
 * caller's status bundle. onCreate calls the foreground-notification helper, and the worker thread
 * passes each intent to ReportingWorkhorse.labor.
 */
package fr.renteren.framework.intentService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import fr.renteren.framework.helpers.ForegroundNotifHelper;
import fr.renteren.model.SmsBean;

public class ReportingIntentService extends IntentService {

    // tag
    final private static String TAG = ReportingIntentService.class.getSimpleName();



    public ReportingIntentService() {
        super(TAG);
    }

    public static void startMe(Context context, Intent intent, Bundle statusBundle) {
        try {
            Bundle theBundle = intent.getExtras();
            if (theBundle == null) {
                Log.w(TAG, "WTF, extras is null");
                Bugsnag.notify(new Exception("WTF, extras is null"));
                return;
            } else {
                // A missing part__id or parts_count reads as 0. A missing sms_bean_bundle makes
                // extras null, so getSerializable throws and the catch below handles it without
                // starting the service.
                long partId = theBundle.getLong("part__id");
                int partsCount = theBundle.getInt("parts_count");
                Bundle extras = theBundle.getBundle("sms_bean_bundle");
                SmsBean smsBean = (SmsBean) extras.getSerializable("sms_bean");
                //
                Intent serviceIntent = new Intent(context, ReportingIntentService.class);
                Bundle smsBeanBundle = new Bundle();
                // The bean is re-wrapped in a fresh bundle under the same keys, so the worker
                // reads it the same way the relay sent it.
                smsBeanBundle.putSerializable("sms_bean", smsBean);
                serviceIntent.putExtra("sms_bean_bundle", smsBeanBundle);
                serviceIntent.putExtra("part__id", partId);
                serviceIntent.putExtra("parts_count", partsCount);
                serviceIntent.putExtras(statusBundle);

                // For the OREO condition
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        } catch (Exception e) {
            // Any failure is logged and sent to Bugsnag, including a ClassCastException when
            // sms_bean is not an SmsBean, and no service is started.
            Log.w(TAG, "WTF");
            Bugsnag.notify(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ReportingWorkhorse.labor(intent, this);
    }


}
