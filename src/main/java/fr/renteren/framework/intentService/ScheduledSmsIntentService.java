/*
 * Foreground IntentService for scheduled SMS handling. onCreate calls the foreground-notification
 * helper first, then each intent goes to ScheduledSmsWorkhorse.labor on the worker thread.
 */
package fr.renteren.framework.intentService;

import android.app.IntentService;
import android.content.Intent;

import fr.renteren.framework.helpers.ForegroundNotifHelper;

public class ScheduledSmsIntentService extends IntentService  {

    // TAG
    private static final String TAG = ScheduledSmsIntentService.class.getSimpleName();


    // ****************************************************************************** LIFECYCLE & PUBLIC METHODS...
    public ScheduledSmsIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ScheduledSmsWorkhorse.labor(intent, this);
    }


}
