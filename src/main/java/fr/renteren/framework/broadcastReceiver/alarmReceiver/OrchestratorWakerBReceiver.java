package fr.renteren.framework.broadcastReceiver.alarmReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.intentService.engine.Orchestrator;

public class OrchestratorWakerBReceiver extends BroadcastReceiver {

    public static final String TAG = OrchestratorWakerBReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Profiles.DEBUG) {
            Log.i(TAG, "★ Received broadcast");
        }

        // Every alarm broadcast starts the orchestrator; the intent content is not used.
        Orchestrator.start(context);
    }
}
