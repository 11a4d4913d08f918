package fr.renteren.core.facade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fr.renteren.Constants;
import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.framework.asyncTask.PushIdRemoverAsyncTask;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefsHelper;

/**
 * Signs out: the push id is deleted on the server, then the token and the push id are dropped.
 */
public class MuteListenerFacade {

    private static final String TAG = MuteListenerFacade.class.getSimpleName();

    public static void onDisconnect(Context context) {
        if (Profiles.INFO) Log.i(TAG, "★ Signing out");
        final Context app = context.getApplicationContext();
        final String accessToken = PrefManager.getAccessToken(app);
        if (TextUtils.isEmpty(accessToken)) {
            dropSignIn(app);
            return;
        }
        // The prefs are dropped only after the delete, which reads the push id from them.
        new PushIdRemoverAsyncTask(accessToken, app) {
            @Override
            protected Void doInBackground(final Object... params) {
                super.doInBackground(params);
                dropSignIn(app);
                return null;
            }
        }.execute();
    }

    public static void onServer400(Context context) {
        onDisconnect(context);
    }

    private static void dropSignIn(Context context) {
        // A null value removes the key, so the token reads back as null, as when never signed in; it
        // goes last, so a missing token means the whole sign-out is done.
        PrefsHelper.updatePref(Constants.REGISTRATION_ID_PREF, null, context);
        PrefsHelper.updatePref(context.getString(R.string.key_access_token), null, context);
    }
}
