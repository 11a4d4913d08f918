package fr.renteren.framework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import fr.renteren.R;
import fr.renteren.framework.activities.main.DashboardActivity;
import fr.renteren.framework.asyncTask.accessToken.RegisterAsyncTask;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in and register against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenTestBase {

    private static void fill(Activity a, int[] ids, String... values) {
        // Values pair with ids by position; passing fewer values than ids throws.
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    private static final int[] LOGIN_FORM = {R.id.et_Login_login, R.id.et_Login_passwd};
    private static final int[] REGISTER_FORM = {R.id.et_login, R.id.et_passwd, R.id.et_passwd2, R.id.et_email};

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserted again after waiting so a timeout reports the toast actually shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String pref(int key) {
        // A missing key reads as an empty string.
        return PrefReaderHelper.getPref(key, "", app);
    }

    @Test
    public void signInStoresTheAccountAndOpensTheDashboard() throws Exception {
        startServer();
        stub.addAccount("bob", "secret1", "bob@example.org");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(a, LOGIN_FORM, "bob", "secret1");
        a.findViewById(R.id.btn_Login_signIn).performClick();
        // A successful sign-in finishes the login screen.
        await(a::isFinishing);

        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("token-bob", PrefManager.getAccessToken(app));
        assertEquals("bob", pref(R.string.key_login));
        // Sign-in also sets the recording preference on and the Sms2Dn preference off.
        assertTrue(PrefManager.getIsRecordMessagesPref(app));
        assertFalse(PrefReaderHelper.getIsSms2DnPref(app));
    }

    @Test
    public void signInRefusals() throws Exception {
        startServer();
        stub.addAccount("bob", "secret1", "bob@example.org");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused locally, login before password, with no request sent.
        a.findViewById(R.id.btn_Login_signIn).performClick();
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        fill(a, LOGIN_FORM, "bob", "");
        a.findViewById(R.id.btn_Login_signIn).performClick();
        assertEquals(app.getString(R.string.passwd_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(stub.requests().isEmpty());

        fill(a, LOGIN_FORM, "bob", "wrong");
        a.findViewById(R.id.btn_Login_signIn).performClick();
        awaitToast(app.getString(R.string.authFailed));
        assertNull(PrefManager.getAccessToken(app));
        // After an authentication failure the screen stays open for another try.
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerStoresTheTokenAndLogin() throws Exception {
        startServer();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(a, REGISTER_FORM, "alice", "secret1", "secret1", "alice@example.org");
        a.findViewById(R.id.btnRegister).performClick();
        await(() -> PrefManager.getAccessToken(app) != null);

        assertEquals("token-alice", PrefManager.getAccessToken(app));
        assertEquals("alice", pref(R.string.key_login));
        // The stub logs each request as its path followed by its fields.
        assertTrue(requested("/api/v2/register login=alice passwd=secret1"));
    }

    @Test
    public void registerFormChecksEachFieldBeforeSending() {
        startServer();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each form breaks one rule: a two-letter login, a five-character password, a confirmation
        // that differs, an email without "@".
        String[][] forms = {{"Al", "secret1", "secret1", "a@example.org"}, {"alice", "12345", "12345", "a@example.org"},
                {"alice", "secret1", "secret2", "a@example.org"}, {"alice", "secret1", "secret1", "alice"}};
        // Toasts in the same order as the forms.
        int[] toasts = {R.string.bad_login, R.string.bad_passwd, R.string.missingPasswd2, R.string.missingEmail};
        for (int i = 0; i < forms.length; i++) {
            // Every form overwrites all four fields of the same screen.
            fill(a, REGISTER_FORM, forms[i]);
            a.findViewById(R.id.btnRegister).performClick();
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(stub.requests().isEmpty());
    }

    @Test
    public void registerShowsTheServersRefusals() throws Exception {
        startServer();
        stub.addAccount("bob", "secret1", "bob@example.org");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(a, REGISTER_FORM, "bob", "secret1", "secret1", "new@example.org");
        a.findViewById(R.id.btnRegister).performClick();
        awaitToast(app.getString(R.string.loginNotAvailable));
        fill(a, REGISTER_FORM, "carol", "secret1", "secret1", "bob@example.org");
        a.findViewById(R.id.btnRegister).performClick();
        awaitToast(app.getString(R.string.email_unavailable));

        // The form never sends what the server answers 400 to: run the task as the helper does.
        User[] bad = {new User("C", "secret1", "c@example.org"), new User("carol", "", "c@example.org"),
                new User("carol", "secret1", "carol")};
        int[] toasts = {R.string.bad_login, R.string.bad_passwd, R.string.bad_email};
        for (int i = 0; i < bad.length; i++) {
            // Cleared so a toast left by the previous round cannot satisfy the wait.
            ShadowToast.reset();
            // Run directly, without the form's checks, so the server's refusals reach the toast
            // mapping.
            new RegisterAsyncTask(bad[i], a).execute();
            awaitToast(app.getString(toasts[i]));
        }

        // With the server stopped, registering shows the server-error toast and stores no token.
        stub.stop();
        fill(a, REGISTER_FORM, "carol", "secret1", "secret1", "carol@example.org");
        a.findViewById(R.id.btnRegister).performClick();
        awaitToast(app.getString(R.string.server500));
        assertNull(PrefManager.getAccessToken(app));
    }
}
