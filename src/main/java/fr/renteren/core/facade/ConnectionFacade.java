package fr.renteren.core.facade;

import android.content.Context;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.speaker.RelaySpeaker;
import fr.renteren.framework.asyncTask.PushIdSaverAsyncTask;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.intentService.ScheduledSmsWakefulIntentService;
import fr.renteren.framework.intentService.engine.Orchestrator;

/**
 * Starts what a signed-in app runs, once the token is stored.
 */
public class ConnectionFacade {

    private static final String TAG = ConnectionFacade.class.getSimpleName();

    public static void onLoginOrRegister(Context context) {
        if (Profiles.DEBUG) Log.d(TAG, "★ Signed in, starting the services");
        Context app = context.getApplicationContext();

        PushIdSaverAsyncTask.runMe(app);
        AlarmHelper.setupHeartbeatGCM(app);
        RelaySpeaker.doDiscovery(app);
        if (PrefReaderHelper.isFreqModeEnabled(app)) {
            AlarmHelper.setupGetNewAlarm(app, true);
        }
        Orchestrator.start(app);
        ScheduledSmsWakefulIntentService.start(app, /*no bundle*/ null);
    }
}
