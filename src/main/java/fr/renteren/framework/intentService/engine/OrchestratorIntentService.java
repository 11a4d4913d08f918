/*
 * An IntentService variant that goes to the foreground on creation, then runs each queued intent
 * through OrchestratorWorkhorse on its worker thread. Unlike Orchestrator, it keeps no finish
 * flag, so it never restarts itself on destroy.
 */
package fr.renteren.framework.intentService.engine;

import android.app.IntentService;
import android.content.Intent;

import fr.renteren.framework.helpers.ForegroundNotifHelper;

public class OrchestratorIntentService extends IntentService {

    private static final String TAG = OrchestratorIntentService.class.getSimpleName();

    // Go to the foreground where the OS requires it.
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onHandleIntent, so the foreground step happens before any work
        // starts.
        ForegroundNotifHelper.startServiceOreoCondition(this);
    }

     public OrchestratorIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OrchestratorWorkhorse workhorse = new OrchestratorWorkhorse(TAG, this);
        workhorse.labor(intent);
    }
}
