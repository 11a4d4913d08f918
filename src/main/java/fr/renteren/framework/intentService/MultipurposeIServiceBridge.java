/*
 * Handles requests sent by a relay app. When the PURPOSE extra is "install", it records the given
 * engine id through EngineIdManager.addRemove with true. onCreate runs
 * ForegroundNotifHelper.startServiceOreoCondition before any intent is handled.
 */
package fr.renteren.framework.intentService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import fr.renteren.Profiles;
import fr.renteren.core.manager.pref.EngineIdManager;
import fr.renteren.framework.helpers.ForegroundNotifHelper;

public class MultipurposeIServiceBridge extends IntentService {

    public static final String TAG = MultipurposeIServiceBridge.class.getSimpleName();



    public MultipurposeIServiceBridge() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Profiles.DEBUG)  Log.i(TAG, "★ A relay called core app.");

        // Check extras & then act
        Bundle extras = intent.getExtras();
        // A null bundle is reported to Bugsnag and dropped, and any PURPOSE other than "install"
        // does nothing. The int engine_id is stored as its decimal string, so a missing engine_id
        // becomes "0" because getInt defaults to 0.
        if (extras == null) {
            Log.w(TAG, "WTF, extras is null");
            Bugsnag.notify(new Exception("WTF, extras is null"));
            return;
        } else if ("install".equals(extras.getString("PURPOSE"))) {
            // Extract engine id and proceed...
            EngineIdManager.addRemove(true, String.valueOf(extras.getInt("engine_id")), this);
        }
    }


}
