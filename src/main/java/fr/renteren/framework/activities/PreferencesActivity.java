/*
 * Settings screen built from R.xml.preferences that turns changes to the polling, forwarding and
 * reporting options into alarm changes and server saves. onCreate looks up the preferences it
 * needs and wires two click handlers: one refreshes the push id, the other restarts the app.
 * Between onResume and onPause it listens on the shared preferences. onSharedPreferenceChanged
 * dispatches on the changed key, and the three polling-frequency keys then also rearm the polling
 * alarm and save the effective frequency. Most server saves and alarm arming run only when an
 * access token is stored, while local work such as summaries, alarm cancellation and deleting
 * stored messages runs regardless.
 */
package fr.renteren.framework.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.core.manager.SmsBeanManager;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.activities.main.DashboardActivity;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.framework.asyncTask.PushIdSaverAsyncTask;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.framework.helpers.PrefsHelper;
import fr.renteren.framework.widget.MyNumberPickersDialogPreference;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "PreferencesActivity";

    DialogPreference dialogPreference;
    MyNumberPickersDialogPreference myDialogPreference;
    /**
     * Default shared preferences read by updateUI and updateFreqModeUI. onResume and
     * onSharedPreferenceChanged use their own prefs taken from the preference screen instead.
     */
    SharedPreferences prefs;
    Preference loggerBtn, autoMode, freqMode, isFreqModeEnabledPref, updateFreqListPref, dialogPrefBtn, isCustomUpdateFreqEnabledPref, sendDelayPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        autoMode = findPreference(getString(R.string.key_autoMode));
        freqMode = findPreference(getString(R.string.key_freqMode));
        isFreqModeEnabledPref = findPreference(getString(R.string.key_isFreqModeEnabled));
        updateFreqListPref = findPreference(getString(R.string.key_UpdateFreqPref));
        dialogPrefBtn = findPreference(getString(R.string.key_CustomUpdateFreqPref));
        sendDelayPref = findPreference(getString(R.string.key_send_delay));
        // A literal key rather than a string resource; it can be absent from the XML, which is why
        // it is checked for null below.
        loggerBtn = findPreference("loggerbtn");
        isCustomUpdateFreqEnabledPref = findPreference(getString(R.string.key_IsCustomUpdateFreqPref));
        // Returning true accepts every value and lets it be persisted; the actual reaction to this
        // key happens in onSharedPreferenceChanged.
        isCustomUpdateFreqEnabledPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        Log.i(TAG, "★ loggerBtn.setOnPreferenceClickListener");
        if (loggerBtn == null) {
            Log.i(TAG, "★ loggerBtn is null, we don't add listener");
        } else {
            loggerBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Log.i(TAG, "★ loggerBtn clicked");
                    // Restart: an RTC alarm reopens DashboardActivity 100 ms from now, then
                    // System.exit(0) ends the process, so the app comes back as a fresh process.
                    Intent mStartActivity = new Intent(PreferencesActivity.this.getApplicationContext(), DashboardActivity.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(PreferencesActivity.this.getApplicationContext(), mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) PreferencesActivity.this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                    return true;
                }
            });
        }

        // Refresh PushId
        autoMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (Profiles.DEBUG) Log.i(TAG, "★ Refresh push ID...");
                // Clicking only starts the push-id save task. Returning true marks the click as
                // handled so no default action follows.
                PushIdSaverAsyncTask.runMe(PreferencesActivity.this.getBaseContext());
                return true;
            }
        });
        // Without C2D support the entry is disabled and not selectable, so its click handler
        // cannot fire, and its summary states the requirement.
        if (!Utils.isC2DPowered()) {
            autoMode.setEnabled(false);
            autoMode.setSelectable(false);
            autoMode.setSummary(getString(R.string.api_8_required));
        }
    }

    protected void onStart() {
        super.onStart();
        if (Profiles.INFO) Log.i(TAG, "★ Enter onStart of PreferencesActivity class");
    }

    protected void onResume() {
        if (Profiles.INFO) Log.i(TAG, "Enter onResume() of PreferencesActivity class");
        super.onResume();
        // Summaries are refreshed before listening starts, so they show values that changed while
        // the screen was hidden.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        // Update UI
        updateSendDelayPrefUI(prefs);
        updateUI();


        // Set up a listener whenever a key changes
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause() {
        // The listener is removed on pause, pairing with onResume, so changes made while the
        // screen is hidden trigger no saves or alarms from here.
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * This function is called everytime the user change a preference
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The token is read once per change; when it is null, the server saves and alarm arming
        // guarded by it are skipped.
        String myAccessToken = PrefManager.getAccessToken(getApplicationContext());

        // Exactly one branch of this chain runs for a key; for the frequency keys, the block after
        // the chain runs as well.
        if (key.equals(getString(R.string.key_isFreqModeEnabled))) {
            boolean isFreqModeEnabled = prefs.getBoolean(key, false);
            // Enabling needs a token to arm the alarm and save the frequency, while disabling
            // always cancels the polling alarm.
            if (isFreqModeEnabled) {
                if (myAccessToken != null) {
                    AlarmHelper.setupGetNewAlarm(this, true);
                    AsyncTaskHelper.asyncSaveRefreshFreq(PrefReaderHelper.getPollFreqFromPreferences(this), this);
                }
            } else {
                AlarmHelper.cancelAlarm("fr.renteren.GET_NEW_SMS", this);
            }

        } else if (key.equals(getString(R.string.key_isSms2EmailPref))) {
            boolean isSms2Email = prefs.getBoolean(getString(R.string.key_isSms2EmailPref), false);
            // Turning the option off first calls SmsBeanManager.deleteAllSms2Email locally; the
            // new value is then sent to the server only when a token exists.
            if (!isSms2Email) {
                if (Profiles.INFO) Log.i(TAG, "★ isSms2Email = false, Supprime tout les sms qui n'ont pas pu être envoyés de la bdd");
                SmsBeanManager.deleteAllSms2Email(getBaseContext());
            }
            if (myAccessToken != null) {
                AsyncTaskHelper.asyncSaveSms2Email(isSms2Email, this);
            }

        } else if (key.equals(getString(R.string.key_isSms2DnPref))) {
            if (Profiles.DEBUG) Log.i(TAG, "★ isSms2DnPref has changed !");
            boolean isSms2Dn = prefs.getBoolean(getString(R.string.key_isSms2DnPref), false);
            if (myAccessToken != null) {
                AsyncTaskHelper.asyncSaveSms2Dn(isSms2Dn, this);
            }

        } else if (key.equals(getString(R.string.key_isDeliveryReportPref))) {
            // Defaults to true, unlike the other booleans here, and is saved without checking the
            // token.
            boolean isDeliveryReport = prefs.getBoolean(getString(R.string.key_isDeliveryReportPref), true);
            AsyncTaskHelper.asyncSavePreference(getString(R.string.key_isDeliveryReportPref), isDeliveryReport);

        } else if (key.equals(getString(R.string.key_send_delay))) {
            if (Profiles.DEBUG) Log.i(TAG, "★ key_send_delay pref changed");
            updateSendDelayPrefUI(prefs);

        } else if (key.equals(getString(R.string.key_CustomUpdateFreqPref))) {
            // The stored frequency string is split by getMinutesAndSeconds and turned into a
            // summary, with default_poll_frequence as the fallback when the key is unset.
            String customUpdateFreq = prefs.getString(getString(R.string.key_CustomUpdateFreqPref), getString(R.string.default_poll_frequence));
            int[] minutesAndSeconds = PrefReaderHelper.getMinutesAndSeconds(customUpdateFreq);
            dialogPrefBtn.setSummary(PrefReaderHelper.getFreqSummary(minutesAndSeconds, this));

        } else if (key.equals(getString(R.string.key_UpdateFreqPref))) {
            String updateFreq = prefs.getString(getString(R.string.key_UpdateFreqPref), getString(R.string.default_poll_frequence));
            int[] minutesAndSeconds = PrefReaderHelper.getMinutesAndSeconds(updateFreq);

            updateFreqListPref.setSummary(PrefReaderHelper.getFreqSummary(minutesAndSeconds, this));

        } else if (key.equals(getString(R.string.key_IsCustomUpdateFreqPref))) {
            // Toggling custom mode changes which frequency control is enabled and which one shows
            // a summary.
            updateUI();
        }

        // These three keys reach this block after their own branch above, so the summary is
        // updated first, then the warning and the rearm follow.
        if (key.equals(getString(R.string.key_CustomUpdateFreqPref)) ||
                key.equals(getString(R.string.key_UpdateFreqPref)) ||
                key.equals(getString(R.string.key_IsCustomUpdateFreqPref))) {
            // Warn the user when polling more often than the default frequency
            if (PrefReaderHelper.getPollFreqFromPreferences(this) < Integer.parseInt(getString(R.string.default_poll_frequence))) {
                Utils.showToast(getString(R.string.battery_warning), this, Toast.LENGTH_LONG);
            }
            if (myAccessToken != null) {
                // Rearms polling, then saves the effective frequency read back from preferences;
                // both are skipped when there is no token.
                AlarmHelper.setupGetNewAlarm(this, false);
                AsyncTaskHelper.asyncSaveRefreshFreq(PrefReaderHelper.getPollFreqFromPreferences(this), this);
            }
        }

    }


    private void updateSendDelayPrefUI(SharedPreferences prefs) {
        int sendDelay = PrefReaderHelper.getSendDelay(prefs, this);
        // For example, a delay of 0 shows the generic summary, while a delay of 5 fills
        // summary_send_delay_updated with 5.
        if (sendDelay == 0) {
            sendDelayPref.setSummary(getString(R.string.summary_send_delay));
        } else {
            sendDelayPref.setSummary(getString(R.string.summary_send_delay_updated, sendDelay));
        }
    }

    private void updateUI() {
        // Only the active control is enabled and carries the frequency text; the other gets an
        // empty summary. For example, with custom mode off, the list shows the text and the dialog
        // button is disabled with "".
        boolean isCustomUpdateFreq = prefs.getBoolean(getString(R.string.key_IsCustomUpdateFreqPref), false);
        String customUpdateFreq = getCurrentRefreshFreq(prefs, isCustomUpdateFreq);
        if (isCustomUpdateFreq) {
            dialogPrefBtn.setSummary(customUpdateFreq);
            updateFreqListPref.setSummary("");
        } else {
            updateFreqListPref.setSummary(customUpdateFreq);
            dialogPrefBtn.setSummary("");
        }
        dialogPrefBtn.setEnabled(isCustomUpdateFreq);
        updateFreqListPref.setEnabled(!isCustomUpdateFreq);

        updateAutoModeUI();
    }

    private String getCurrentRefreshFreq(SharedPreferences prefs, boolean isCustomUpdateFreq) {
        int[] minutesAndSeconds;

        // Reads the key that matches the mode, falls back to default_poll_frequence, and formats
        // the result through getFreqSummary.
        if (isCustomUpdateFreq) {
            String customUpdateFreq = prefs.getString(getString(R.string.key_CustomUpdateFreqPref), getString(R.string.default_poll_frequence));
            minutesAndSeconds = PrefReaderHelper.getMinutesAndSeconds(customUpdateFreq);
        } else {
            String updateFreq = prefs.getString(getString(R.string.key_UpdateFreqPref), getString(R.string.default_poll_frequence));
            minutesAndSeconds = PrefReaderHelper.getMinutesAndSeconds(updateFreq);
        }
        return PrefReaderHelper.getFreqSummary(minutesAndSeconds, this);
    }

    private void updateAutoModeUI() {
        // Only logs when Profiles.INFO is set; updateUI calls it last.
        if (Profiles.INFO) Log.i(TAG, "★ → Enter updateAutoModeUI() of PreferencesActivity class");
    }

    private void updateFreqModeUI() {
        boolean isCustomUpdateFreq = prefs.getBoolean(getString(R.string.key_IsCustomUpdateFreqPref), false);
        if (Profiles.INFO) Log.i(TAG, "★ Enter updateFreqModeUI() of PreferencesActivity class");
        String isFreqModePrefKey = getString(R.string.key_isFreqModeEnabled);

        // Check if we have to set the default pref
        if (prefs.contains(isFreqModePrefKey)) {
            Log.i(TAG, "preference " + isFreqModePrefKey + " a été trouvée");
        } else { // If there is no default entry, we create one
            Log.i(TAG, "preference " + isFreqModePrefKey + " n'a pas été trouvée");
            if (Utils.isC2DPowered()) { // Without C2D support, freqModePref is enabled by default
                PrefsHelper.updatePref(isFreqModePrefKey, false, getBaseContext());
            } else {
                PrefsHelper.updatePref(isFreqModePrefKey, true, getBaseContext());
            }
        }

        // Get the summary text
        Resources resources = getResources();
        boolean isFreqModePref = prefs.getBoolean(isFreqModePrefKey, false);
        if (Profiles.INFO) Log.i(TAG, "★ isFreqModeEnabled = " + isFreqModePref);

        String freqModeSummary;
        if (isFreqModePref) {
            freqModeSummary = getCurrentRefreshFreq(prefs, isCustomUpdateFreq);
            // Quantity 1 selects the plural form that takes the frequency text as its argument.
            // Quantity 0 selects the form used for 0 in the current locale, with no argument; in
            // English that is the "other" form.
            freqModeSummary = resources.getQuantityString(R.plurals.usedFreq, 1, freqModeSummary);
        } else {
            freqModeSummary = resources.getQuantityString(R.plurals.usedFreq, 0);
        }
        if (Profiles.DEBUG) Log.i(TAG, "★ freqModeSummary = " + freqModeSummary);

        freqMode.setSummary(freqModeSummary);
    }
}
