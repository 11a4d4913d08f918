package fr.renteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bugsnag.android.Bugsnag;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import fr.renteren.framework.activities.main.DashboardActivity;
import fr.renteren.framework.intentService.engine.OrchestratorIntentService;
import fr.renteren.framework.zero.RenterenApp;

/** The host creates the application from the manifest, then shows the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The application Robolectric created from the manifest. The cast works because the test
     * application subclasses RenterenApp.
     */
    private final RenterenApp app = (RenterenApp) RuntimeEnvironment.getApplication();

    @Test
    public void signedOutStartShowsTheDashboardWithSignInAndNoOrchestrator() {
        assertSame(app, RenterenApp.getInstance());
        assertNotNull(Bugsnag.getClient());
        // With no access token stored, starting the app must not start any service.
        assertNull(shadowOf(app).getNextStartedService());

        // The launcher is resolved through the manifest rather than named here, so a changed
        // launcher activity fails this check.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launch.getComponent().getClassName());
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
        RoboMenu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onPrepareOptionsMenu(menu);
        // With no token stored, the sign-in item is visible.
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
    }

    /** The app's handler restarts the orchestrator, then hands the crash to the system's handler. */
    @Test
    public void anUncaughtExceptionRestartsTheOrchestratorAndReachesTheSystemHandler() throws Exception {
        // Kept so it can be put back in finally; otherwise later tests would run with the recorder
        // or with the app's handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> system = new ArrayList<>();
        // Installed before app.onCreate, so the app's handler takes this recorder as the system
        // handler it forwards to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.add(e));
        try {
            app.onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // A separate thread, since an uncaught throw there goes to the default handler instead
            // of failing the test thread.
            Thread thread = new Thread(() -> { throw crash; });
            thread.start();
            thread.join();

            // Exactly one delivery, and the same exception object.
            assertEquals(List.of(crash), system);
            assertEquals(OrchestratorIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void signedInStartStartsTheOrchestrator() {
        // commit, not apply, so the token is written before onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_access_token), "token-ann").commit();
        // onCreate runs again so that it sees the token just stored.
        app.onCreate();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OrchestratorIntentService.class.getName(), started.getComponent().getClassName());
    }
}
