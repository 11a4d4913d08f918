package fr.renteren.framework.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefsHelper;

import java.util.UUID;

/**
 * Posts a fresh ping, keeps it under key_ping until the pong clears it, and arms the pong check.
 */
public class HeartbeatGcmAsyncTask extends AsyncTask<Object, Void, Void> {

    private static final String TAG = HeartbeatGcmAsyncTask.class.getSimpleName();
    private Context context;

    public HeartbeatGcmAsyncTask(Context ctx) {
        this.context = ctx;
    }

    public static void runMe(Context ctx) {
        new HeartbeatGcmAsyncTask(ctx.getApplicationContext()).execute();
    }

    @Override
    protected Void doInBackground(final Object... params) {
        String ping = UUID.randomUUID().toString();
        if (Profiles.DEBUG) Log.d(TAG, "★ Sending ping " + ping);

        // Kept before posting, so a pong that comes back at once finds it.
        PrefsHelper.updatePref(context.getString(R.string.key_ping), ping, context);
        BoSpeaker.postHeartbeat(ping, context);
        AlarmHelper.setup_alarm_to_check_if_pong_was_received(context);
        return null;
    }
}
