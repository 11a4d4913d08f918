/*
 * Service that performs a back-office pull on the IntentService worker thread by handing each
 * intent to PullerFromBoWorkhorse. Because it is launched with startForegroundService, onCreate
 * first calls the foreground notification helper.
 */
package fr.renteren.framework.intentService.pull;

import android.app.IntentService;
import android.content.Intent;

import fr.renteren.framework.helpers.ForegroundNotifHelper;

public class PullerFromBoIntentService extends IntentService {


    public static final String TAG = "PullerFromBoIntentService";


    public PullerFromBoIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

    @Override
    protected void onHandleIntent(Intent originator) {
        PullerFromBoWorkhorse.labor(originator, getApplicationContext());
    }

}
