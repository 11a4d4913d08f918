/*
 * Turns package add and remove broadcasts for relay apps into updates of the locally stored engine
 * ids. The engine id is whatever remains after the relay package prefix is removed from the intent
 * data. It must parse as an integer, otherwise the broadcast is ignored. Only ACTION_PACKAGE_ADDED
 * and ACTION_PACKAGE_REMOVED change state, and any other action is logged and dropped.
 */
package fr.renteren.framework.broadcastReceiver.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import fr.renteren.Profiles;
import fr.renteren.core.manager.pref.EngineIdManager;

/**
 * Detects relay app installs & uninstalls and adds/removes the matching engine_id.
 */
public class RelayInstallAndUninstallReceiver extends BroadcastReceiver {

    public static final String TAG = RelayInstallAndUninstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Profiles.INFO) {
            Log.i(TAG, "★ → onReceive");
        }

        // Both values are read once and logged before any check.
        String dataString = intent.getDataString();
        String action = intent.getAction();
        if (Profiles.INFO) {
            Log.i(TAG, "★ intent dataString is: " + dataString + " intent action is: " + action);
        }

        // Bail if dataString is empty
        if (TextUtils.isEmpty(dataString)) {
            if (Profiles.INFO) {
                Log.i(TAG, "★ dataString is empty we cannot detect which app was installed or uninstalled. Aborting!");
            }
            Bugsnag.notify(new Exception("★ dataString is empty we cannot detect which app was installed or uninstalled. Aborting!"));
            return;
        }

        // Strip everything but integer engine_id
        String engineId = dataString.replace("package:com.prowebsms.relay", "");

        // Bail if not integer
        try {
            // The string is parsed only to validate it, and the string form is what gets stored.
            // For example, package:com.prowebsms.relay42 gives 42, while any other package keeps
            // its text and fails here.
            Integer.valueOf(engineId);
        } catch (NumberFormatException ex) {
            Log.i(TAG, "★ FIXME we should receive intent about relays only. The following doesn't seem to be a relay: " + engineId + ". Aborting!");
            return;
        }

        // Add/remove local engine_id.
        if (Profiles.INFO) {
            Log.i(TAG, "★ The following engineID is going to be added/removed: " + engineId);
        }

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The boolean selects adding (true) or removing (false) the id.
            EngineIdManager.addRemove(true, engineId, context);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            EngineIdManager.addRemove(false, engineId, context);
        }
    }
}
