/*
 * Fetches the current Firebase registration token and saves it in preferences. Once both that
 * token and a stored access token exist, it reports device info to the back office. The service
 * callback and outside callers share the same static path, so a token refresh and a manual retry
 * go through identical checks.
 */
package fr.renteren.framework.fcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import fr.renteren.Constants;
import fr.renteren.Profiles;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefsHelper;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        postIfNotEmpty(this);
    }

    /**
     * Static so it can be called with any Context, not only from this service. The token is saved
     * even when no access token exists yet, so a later call can still post it.
     */
    public static void postIfNotEmpty(Context context) {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // An empty or null token stops everything, so nothing is written to preferences.
        if (TextUtils.isEmpty(refreshedToken)) {
            if (Profiles.WARN) Log.w(TAG, "★ pushId is null. Do not post pushId. Aborting..");
            return;
        }

        if (Profiles.DEBUG) Log.i(TAG, "★ Refreshed token: " + refreshedToken);

        // Store this token to SharedPreferences
        PrefsHelper.updatePref(Constants.REGISTRATION_ID_PREF, refreshedToken, context);

        // Without an access token the pushId can not be posted.

        String accessToken = PrefManager.getAccessToken(context);
        if (TextUtils.isEmpty(accessToken)) {
            if (Profiles.WARN) Log.w(TAG, "★ Access token is null. Can not post pushId. Aborting..");
            return;
        }

        // Reached only when both the registration token and the access token are non-empty.
        BoSpeaker.postDeviceInfo(context);
    }
}
