/*
 * Stand-in for Crashlytics crash reporting (not served by any reachable registry). Not the real
 * library: it only writes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
