/*
 * Application subclass that runs process-wide setup once in onCreate. It publishes itself as a
 * static instance and installs the crash handler. It starts the service orchestrator only for a
 * signed-in user, then initialises crash reporting, the Stetho inspector and a StrictMode VM
 * policy that logs leaked SQLite or closable objects and then kills the process.
 */
package fr.renteren.framework.zero;

import android.app.Application;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.intentService.engine.Orchestrator;

import io.fabric.sdk.android.Fabric;

public class RenterenApp extends Application {

    private static final String TAG = RenterenApp.class.getSimpleName();

    public static String NOTIFIY_BY_EMAIL = "notifiy_by_email";
    public static String NOTIFIY_BY_DN = "notifiy_by_dn";
    public static String PREF_RECORD_MESSAGES = "record_messages";

    private static RenterenApp instance;

    public RenterenApp() {
        Log.i(TAG, "★ Entering constructor of renterenApp");

    }

    /**
     * Returns null until onCreate has run.
     */
    public static RenterenApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that the crash handler, which reaches the app through
        // getInstance, can restart the orchestrator.
        instance = this;

        // The handler records the current default handler when it is constructed, which happens
        // before the replacement. After restarting the orchestrator, crashes are then still passed
        // on to that previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(null));


        // orchestrator start
        final String accessToken = PrefManager.getAccessToken(this);
        if (Profiles.DEBUG) Log.i(TAG, "★ accessToken present: " + !TextUtils.isEmpty(accessToken));
        // The orchestrator is started only for a signed-in user, i.e. when an access token is stored.
        if (!TextUtils.isEmpty(accessToken)) {
            Orchestrator.start(this);
        }


        Log.i(TAG, "★ Entering onCreate of RenterenApp. General purpose initialization happens here.");

        // Bugsnag initialization
        Bugsnag.init(this);
        // Both crash reporters are tagged from stored preferences; the login falls back to an
        // empty string when none is saved.
        Bugsnag.setUserId(PrefManager.getAccessToken(this));
        Bugsnag.setUserName(PrefReaderHelper.getPref(R.string.key_login, "", this));

        //Crashlytics initialization
        Fabric.with(this, new Crashlytics());
        Crashlytics.setUserName(PrefReaderHelper.getPref(R.string.key_login, "", this));

        //Database inspector
        Stetho.initializeWithDefaults(this);

        // Strict Mode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());


    }


    @Override
    public void onTerminate() {
        Log.i(TAG, "★ Entering onTerminate of RenterenApp");
        super.onTerminate();
    }

}
