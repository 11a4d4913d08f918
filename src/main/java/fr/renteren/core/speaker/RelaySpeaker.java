package fr.renteren.core.speaker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.util.LogHelper;
import fr.renteren.framework.helpers.ServiceHelper;

/**
 * Launches and discovers the relay apps via intents.
 */
public class RelaySpeaker {
    private static final String TAG = "RelaySpeaker";

    /**
     * Relay package names are this prefix followed by a relay number, e.g. relay 3 gives
     * "com.prowebsms.relay3".
     */
    public static final String RELAY_PACKAGE_PREFIX = "com.prowebsms.relay";

    /**
     * The class name is built from the prefix with no number, so it names the same service class
     * in every relay package.
     */
    public static final String CLS = RELAY_PACKAGE_PREFIX + "lib.SendEngineIntentService";

    /**
     * Start the relay app associated with the intent content.
     *
     * @param relayId Id of relay to start
     * @param intent  the intent to start the relay app
     */
    public static void startRelay(int relayId, Intent intent, Context context) {
        String pack = RELAY_PACKAGE_PREFIX + relayId;
        intent.setComponent(new ComponentName(pack, CLS));
        // Lets the intent reach relay apps that are installed but have never been launched or were
        // force-stopped.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // A null result from ServiceHelper.startForeground is treated as failure, and that failure
        // is only logged.
        if (ServiceHelper.startForeground(intent, context) == null) {
            LogHelper.writeLog("\u2718 Failed to start relay with " + intent, context);
        }
    }

    /**
     * Broadcast a discovery request intent to all relay apps, to discover which apps
     * have the capability to send sms.
     *
     * @param context content
     */
    public static void doDiscovery(Context context) {
        // Only the explicit variant is used; the implicit one is kept but not called.
        doDiscoveryUsingBroadcastExplicit(context);
    }

    /**
     * Broadcast a discovery request intent to all relay apps, to discover which apps
     * have the capability to send sms.
     * The intent declares an action: the intent is only sent to the apps who can potentially fulfill the request.
     */
    private static void doDiscoveryUsingBroadcastImplicit(Context context) {
        if (Profiles.INFO) {
            Log.i(TAG, "Renteren app launching discovery intent of relay apps");
        }

        Intent intent = new Intent();
        intent.setAction("com.prowebsms.discovery_request");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcast a discovery request intent to all relay apps, to discover which apps
     * have the capability to send sms.
     * The intent names a specific receiver class in each relay package.
     */
    private static void doDiscoveryUsingBroadcastExplicit(Context context) {
        if (Profiles.INFO) {
            Log.i(TAG, "Renteren app launching discovery intent of relay apps");
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Probes relay numbers 1 through 29 inclusive; a relay with a higher number would never be
        // discovered.
        for (int i = 1; i <= 29; i++) {
            String pack = RELAY_PACKAGE_PREFIX + i;
            String clsName = "com.prowebsms.relaylib.broadcast.DiscoveryRequestBReceiver";
            // One intent object is reused, so only its target changes on each pass; a broadcast to
            // a package that is not installed does nothing.
            intent.setClassName(pack, clsName);
            context.sendBroadcast(intent);
        }
    }
}
