/*
 * Stand-in for Fabric, which starts Crashlytics (not served by any reachable registry). Not the
 * real library: it only logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Kits are only counted and logged in this stub, unlike Fabric, which initializes them.
     */
    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
