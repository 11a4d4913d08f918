/*
 * A wakeful intent service that hands each intent to OrchestratorWorkhorse and keeps its finish
 * flag. If the service is destroyed while that flag is false, it broadcasts to
 * OrchestratorWakerBReceiver to restart and reports the event to Bugsnag. startNormal starts
 * OrchestratorIntentService as a foreground service instead. startWakeful and cancelIfScheduled
 * queue work to this class; a cancel intent carries TASK "cancel" and the sms id.
 */
package fr.renteren.framework.intentService.engine;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import fr.renteren.Profiles;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.OrchestratorWakerBReceiver;

public class Orchestrator extends MyWakefulIntentService {

    private static final String TAG = Orchestrator.class.getSimpleName();
    /**
     * Starts true so that a destroy before any work has run does not trigger a restart.
     */
    private boolean iWantToFinish = true;

    public Orchestrator() {
        super(TAG);
    }

    /**
     * Always takes the foreground-service path, not the wakeful one.
     */
    public static void start(Context context) {
        startNormal(context);
    }

    public static void startNormal(Context context) {
        // Foreground required on Android O and above.
        ContextCompat.startForegroundService(context, new Intent(context, OrchestratorIntentService.class));
    }

    public static void startWakeful(Context context) {
        MyWakefulIntentService.sendWakefulWork(context, newIntent(context));
    }

    private static Intent newIntent(Context context) {
        return new Intent(context, Orchestrator.class);
    }

    public static void cancelIfScheduled(long _id, Context context) {
        Intent intent = newIntent(context);
        intent.putExtra("TASK", "cancel");
        intent.putExtra("sms_id", _id);
        WakefulIntentService.sendWakefulWork(context, intent);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        OrchestratorWorkhorse workhorse = new OrchestratorWorkhorse(TAG, this);
        workhorse.labor(intent);
        // Copied after labor returns so that onDestroy sees the result of the latest intent.
        iWantToFinish = workhorse.isiWantToFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // False means the workhorse stopped before it finished, so a restart is requested.
        if (!iWantToFinish) {
            Intent intent = new Intent(Orchestrator.this, OrchestratorWakerBReceiver.class);
            sendBroadcast(intent);

            if (Profiles.ERROR)
                Log.i(TAG, "★ Orchestrator has been killed while iWantToFinish is false (crash?). Intent to start orchestrator again.");
            Bugsnag.notify(new Exception("★ Orchestrator has been killed while iWantToFinish " +
                    "is false (crash?). Intent to start orchestrator again."));
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call queues the intent so doWakefulWork runs; ask the system to redeliver the
        // intent if the service is killed.
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }
}
