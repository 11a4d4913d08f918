package fr.renteren.framework.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import fr.renteren.FreshDatabase;
import fr.renteren.R;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.helpers.PrefsHelper;
import fr.renteren.model.SmsBean;
import fr.renteren.stub.backoffice.BackOfficeStub;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: fresh singletons, the stand-in server, history rows, waiting. */
abstract class ScreenTestBase {
    /**
     * The Robolectric application of the current test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    BackOfficeStub stub;

    @Rule
    public final FreshDatabase db = new FreshDatabase();

    /** LocalBroadcastManager keeps the previous test's context. */
    @Before
    public void freshBroadcasts() throws Exception {
        // Clearing the static instance makes the next getInstance build one on this test's
        // context. This must happen before any screen is built.
        Field field = LocalBroadcastManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        // stub stays null in tests that never start a server.
        if (stub != null) stub.stop();
    }

    void startServer() {
        // Port 0 takes any free port. The resulting URL is published as a system property for the
        // app to read.
        stub = BackOfficeStub.start(0);
        System.setProperty("renteren.server", stub.baseUrl());
    }

    void signIn() {
        PrefsHelper.updatePref(app.getString(R.string.key_access_token), "token-bob", app);
    }

    /** Saves an SMS as a pull does; several numbers make a broadcast parent with one child each. */
    long save(String destination, SmsType type, SmsStatus status) {
        // Server id 0 is used when the test does not care about it.
        return save(0, destination, type, status);
    }

    long save(long serverId, String destination, SmsType type, SmsStatus status) {
        SmsBean sms = new SmsBean();
        sms.setId(serverId);
        sms.setDestination(destination);
        sms.setMessage("Hi " + destination);
        sms.setType(type.toString());
        sms.setStatus(status.toString());
        return HistoryManager.saveOneOrMoreSms(sms, app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work (AsyncTask, HTTP) is done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The bound is 400 × 10 ms, about 4 s. The loop returns without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    boolean requested(String text) {
        // Substring match over every recorded request. A text that is part of a longer request
        // also matches.
        return stub.requests().stream().anyMatch(r -> r.contains(text));
    }
}
