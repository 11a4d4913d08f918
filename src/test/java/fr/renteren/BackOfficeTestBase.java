package fr.renteren;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import fr.renteren.stub.backoffice.BackOfficeStub;

import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

/** A fresh back-office stand-in per test, the app pointed at it, signed in as "ann". */
public abstract class BackOfficeTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected BackOfficeStub stub;

    @Rule
    public final FreshDatabase database = new FreshDatabase();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one; baseUrl
        // reports the port chosen.
        stub = BackOfficeStub.start(0);
        // Points the app at this stub; it must be set before the test makes the app send a
        // request.
        System.setProperty("renteren.server", stub.baseUrl());
        stub.addAccount("ann", "pw", "ann@example.org");
        // The stored token is what marks the app as signed in.
        pref(R.string.key_access_token, "token-ann");
    }

    @After
    public void stopServer() throws Exception {
        stub.stop();
    }

    protected void pref(int key, Object value) {
        pref(app.getString(key), value);
    }

    protected void pref(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Only Boolean and String values are handled; any other type fails the String cast with
        // ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value).commit();
        } else {
            editor.putString(key, (String) value).commit();
        }
    }

    protected String prefString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    /** Runs the main looper until the condition holds, at most 5 s (AsyncTasks run on real threads). */
    protected boolean await(BooleanSupplier condition) {
        return await(condition, 5000);
    }

    protected boolean await(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Runs posted main-thread work, such as AsyncTask results, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                // A short pause so background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    protected List<String> requests(String path) {
        // The second space-separated word of each recorded request is taken as the path. For
        // example, "POST /login HTTP/1.1" gives "/login". The match is exact.
        return stub.requests().stream().filter(r -> r.split(" ")[1].equals(path)).collect(Collectors.toList());
    }

    /** The first request to the path, waited for; null if none came. */
    protected String request(String path) {
        await(() -> !requests(path).isEmpty());
        // Checked again after waiting, since await returns false on timeout instead of throwing.
        return requests(path).isEmpty() ? null : requests(path).get(0);
    }

    protected void assertNoRequest(String path) {
        // Waits the full second; any request to the path within it fails the test.
        assertFalse(await(() -> !requests(path).isEmpty(), 1000));
    }
}
