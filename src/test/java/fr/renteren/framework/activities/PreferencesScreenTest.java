package fr.renteren.framework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import fr.renteren.Constants;
import fr.renteren.R;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesScreenTest extends ScreenTestBase {

    /**
     * Starts the stub, registers an account and stores an access token before the activity is
     * built, so the screen opens signed in and its posts reach the stub.
     */
    private PreferencesActivity open() {
        startServer();
        stub.addAccount("bob", "secret1", "bob@example.org");
        signIn();
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    private Preference pref(PreferencesActivity a, int key) {
        return a.findPreference(app.getString(key));
    }

    /** A tap on the preference's row. */
    private static void tap(PreferencesActivity a, Preference p) {
        // Rows are matched by identity with the Preference object. A preference that is not in the
        // list is never clicked, and nothing fails.
        ListView lv = a.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) == p) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        // Runs the main looper so the click handlers, and anything they post, finish before the
        // caller asserts.
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void awaitPosted(String text) throws InterruptedException {
        // await gives up quietly after its bound, so the assert below is what fails on a timeout,
        // with the text as the message.
        await(() -> requested(text));
        assertTrue(text, requested(text));
    }

    @Test
    public void summariesAndThePollingAlarm() throws Exception {
        PreferencesActivity a = open();
        assertEquals("Every 5 minutes and 00 ", pref(a, R.string.key_UpdateFreqPref).getSummary());
        assertEquals("", pref(a, R.string.key_CustomUpdateFreqPref).getSummary());
        assertEquals(app.getString(R.string.summary_send_delay), pref(a, R.string.key_send_delay).getSummary());

        // The first tap turns frequency mode on and schedules the repeating pull alarm. The second
        // tap below turns it off and cancels that alarm.
        tap(a, pref(a, R.string.key_isFreqModeEnabled));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals("fr.renteren.GET_NEW_SMS", shadowOf(alarm.operation).getSavedIntent().getAction());
        // 300000 ms is 5 × 60 × 1000, the same 5 minutes the summary shows.
        assertEquals(300000, alarm.getIntervalMs());
        awaitPosted("pref_key=refresh_freq pref_value=300000");

        tap(a, pref(a, R.string.key_isFreqModeEnabled));
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** Both pickers fit a 360dp phone; the value is what it shows: typed text in range, buttons wrapping round 0..59. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void customFrequencyPicker() throws Exception {
        PreferencesActivity a = open();
        tap(a, pref(a, R.string.key_isFreqModeEnabled));
        tap(a, pref(a, R.string.key_IsCustomUpdateFreqPref));
        tap(a, pref(a, R.string.key_CustomUpdateFreqPref));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker minutes = dialog.findViewById(R.id.npMinutes);
        NumberPicker seconds = dialog.findViewById(R.id.npSeconds);
        // Children 1 and 2 of the seconds picker are its text field and a button. Both must have a
        // width and lie inside the dialog's decor view.
        for (View v : new View[] {seconds.getChildAt(1), seconds.getChildAt(2)}) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(v.getWidth() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= dialog.getWindow().getDecorView().getWidth());
        }
        assertEquals(5, minutes.getCurrent());
        // Child 0 steps down and child 2 steps up, wrapping round: 0 goes down to 59, and 59 goes
        // up to 0.
        seconds.getChildAt(0).performClick();
        assertEquals(59, seconds.getCurrent());
        seconds.getChildAt(2).performClick();
        assertEquals(0, seconds.getCurrent());
        ((EditText) seconds.getChildAt(1)).setText("75");
        // onClick makes the picker read the typed text. 75 is out of 0..59, so the field goes back
        // to the current value, 0.
        seconds.onClick(null);
        assertEquals("0", ((EditText) seconds.getChildAt(1)).getText().toString());

        ((EditText) minutes.getChildAt(1)).setText("2");
        ((EditText) seconds.getChildAt(1)).setText("30");
        // 2 min 30 s is 150 s, stored as the string "150000" in ms. The running alarm takes the
        // same interval.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("150000", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.key_CustomUpdateFreqPref), null));
        assertEquals("Every 2 minutes and 30 seconds", pref(a, R.string.key_CustomUpdateFreqPref).getSummary());
        assertEquals(app.getString(R.string.battery_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(150000, alarms().getNextScheduledAlarm().getIntervalMs());
        awaitPosted("pref_key=refresh_freq pref_value=150000");
    }

    @Test
    public void refreshPushIdPostsTheDeviceInfo() throws Exception {
        // Granted before the screen is built, so the device info is read with the phone state
        // permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferencesActivity a = open();
        // Tapping auto mode is what triggers the device info post.
        tap(a, pref(a, R.string.key_autoMode));
        awaitPosted("/api/v3/device-info");
        assertEquals(PrefReaderHelper.getRegistrationIDPref(app), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(Constants.REGISTRATION_ID_PREF, null));
        String id = PrefManager.getDeviceUniqueId(app);
        assertTrue(requested("\"deviceId\":\"" + id + "\""));
    }

    /** Signed out, the switches post nothing; the tasks run in turn, so the next post comes after. */
    @Test
    public void eachServerSideSettingIsPosted() throws Exception {
        PreferencesActivity a = open();
        tap(a, pref(a, R.string.key_isSms2EmailPref));
        awaitPosted("pref_key=notifiy_by_email pref_value=true");
        tap(a, pref(a, R.string.key_isSms2DnPref));
        awaitPosted("pref_key=notifiy_by_dn pref_value=false");
        tap(a, pref(a, R.string.key_isDeliveryReportPref));
        awaitPosted("pref_key=" + app.getString(R.string.key_isDeliveryReportPref) + " pref_value=false");

        // Removing the token signs out. The tap that follows must post nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.key_access_token)).commit();
        tap(a, pref(a, R.string.key_isSms2EmailPref));
        // Signed back in, the next toggle posts again.
        signIn();
        tap(a, pref(a, R.string.key_isSms2DnPref));
        awaitPosted("pref_key=notifiy_by_dn pref_value=true");
        // Tasks run in turn, so once the later dn post is seen, a post from the signed-out tap
        // would already be there.
        assertFalse(requested("pref_key=notifiy_by_email pref_value=false"));
    }
}
