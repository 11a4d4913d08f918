/*
 * Handles a package broadcast and, only when its data names a package starting with the app's own
 * prefix, restarts scheduled-message work for a logged-in user, may show a new-feature
 * notification, and sends two heartbeat broadcasts. An empty data string is reported to Bugsnag
 * and stops the handling. A non-matching package stops it silently.
 */
package fr.renteren.framework.broadcastReceiver.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.app.NotificationHelper;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.intentService.ScheduledSmsWakefulIntentService;
import fr.renteren.framework.intentService.engine.Orchestrator;

public class AppUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = AppUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Profiles.INFO) {
            Log.i(TAG, "★ → onReceive");
        }

        // Bail if dataString is empty
        if (TextUtils.isEmpty(intent.getDataString())) {
            if (Profiles.INFO) {
                Log.i(TAG, "★ dataString is empty we cannot detect if renteren app is being updated. Aborting!");
            }
            Bugsnag.notify(new Exception("★ dataString is empty we cannot detect if renteren app is being updated. Aborting!"));
            return;
        }

        // Not our package
        if (!intent.getDataString().startsWith("package:fr.renteren")) {
            // The prefix check also matches any package name that merely begins with this string.
            return;
        }

        // Deal with Scheduled messages if user is logged in.
        if (PrefManager.getAccessToken(context) != null) {
            // Runs only when an access token is stored, so a logged-out user gets no restart of
            // scheduled work.
            ScheduledSmsWakefulIntentService.start(context, null);
            Orchestrator.start(context);
        }

        // Notify the user there is a new feature available
        if ("feature_screen_status_displayed".equals(PrefReaderHelper.getPref(R.string.key_feature_screen_status, "feature_screen_status_displayed", context))) {
            NotificationHelper.showNewFeatureAvailable(context);
        }

        // Send heartbeat broadcasts to the Google services
        context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
    }
}
