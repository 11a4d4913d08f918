package fr.renteren;

import android.os.StrictMode;

import fr.renteren.framework.zero.RenterenApp;

/**
 * The application the tests run (robolectric.properties): RenterenApp as it is, then StrictMode
 * relaxed, since its death penalty on a leaked cursor would end the whole test JVM whenever the
 * garbage collector finds one that an earlier test's screen left open.
 */
public class TestRenterenApp extends RenterenApp {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so this replaces the policy the app sets there instead of
        // being overwritten by it.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }
}
