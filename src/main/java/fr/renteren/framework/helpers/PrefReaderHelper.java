/*
 * Reads the app's settings from the default SharedPreferences, mostly by string-resource key, and
 * turns the poll frequency into readable text. Getters pass a per-setting default that applies
 * while the user has never set the value. The poll frequency is a numeric string of milliseconds.
 * getPollFreqFromPreferences parses it for the polling alarm, and getMinutesAndSeconds followed by
 * getFreqSummary turn it into text built from the each, minutes, and, and seconds resource
 * strings.
 */
package fr.renteren.framework.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.renteren.Constants;
import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.common.util.StringUtils;
import fr.renteren.core.util.Utils;

import java.util.Set;

public class PrefReaderHelper {
    public static final String TAG = "renteren:" + PrefReaderHelper.class.getSimpleName();

    SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context _context) {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

    /*
     * Retourne vrai si la pref est activée
     */
    public static boolean isFreqModeEnabled(Context _context) {
        SharedPreferences _prefs = getPrefs(_context);

        boolean result = false;
        String KEY = _context.getString(R.string.key_isFreqModeEnabled);
        // On the first call the key is absent, so a default is chosen and committed; later calls
        // find the key and return what was stored.
        if (_prefs.contains(KEY)) {
            // L'USER A DEJA INTERAGI AVEC LA PREF

            Log.i(TAG, "preference " + KEY + " a été trouvée");
            result = _prefs.getBoolean(KEY, true);
        } else {
            Log.i(TAG, "preference " + KEY + " n'a pas été trouvée");
            // CAS OU NOUVEL INSTALL

            if (Utils.isC2DPowered()) {
                _prefs.edit().putBoolean(KEY, false).commit();
                result = false;
            } else {
                _prefs.edit().putBoolean(KEY, true).commit();
                result = true;
            }
        }
        return result;
    }

    public static String getRegistrationIDPref(Context _context) {
        SharedPreferences _prefs = getPrefs(_context);
        // Keyed by the Constants.REGISTRATION_ID_PREF string rather than a resource id; returns ""
        // when nothing is stored.
        return _prefs.getString(Constants.REGISTRATION_ID_PREF, "");
    }

    /**
     * Overload beside the private getPrefs(Context) that reads a string set; defaultValues is
     * returned when the key is missing.
     */
    public static Set<String> getPrefs(int _keyID, Set<String> defaultValues, Context _context) {
        return getPrefs(_context).getStringSet(_context.getString(_keyID), defaultValues);
    }

    public static String getPref(int _keyID, String _defaultValue, Context _context) {
        return getPrefs(_context).getString(_context.getString(_keyID), _defaultValue);
    }

    public static boolean getPref(int _keyID, boolean _defaultValue, Context _context) {
        return getPrefs(_context).getBoolean(_context.getString(_keyID), _defaultValue);
    }

    public static boolean isHideSms(Context context_) {
        // check hide sms option
        return PrefReaderHelper.getPref(R.string.key_isHideSmsPref, false, context_);
    }

    public static boolean isShowNotification(Context context_) {
        return PrefReaderHelper.getPref(R.string.key_isShowNotificationPref, true, context_);
    }

    public static boolean isDeliveryReportEnabled(Context context_) {
        return getPref(R.string.key_isDeliveryReportPref, true, context_);
    }

    public static int getSendDelay(final SharedPreferences _prefs, Context context_) {
        int send_delay = 0;
        // Stored as a string. An unparseable value such as "" or "abc" is logged and yields 0, and
        // a missing key also yields 0 through the "0" default.
        String send_delay_str = _prefs.getString(context_.getString(R.string.key_send_delay), "0");
        try {
            send_delay = Integer.valueOf(send_delay_str);
        } catch (Exception e) {
            if (Profiles.ERROR)
                Log.e(TAG, "✘ Unable to parse send_delay pref");
        }
        return send_delay;
    }

    public static int getSendDelay(final Context context_) {
        return getSendDelay(PreferenceManager.getDefaultSharedPreferences(context_), context_);
    }

    public static boolean getIsSms2EmailPref(Context context_) {
        return getPref(R.string.key_isSms2EmailPref, false, context_);
    }

    public static boolean getIsSms2DnPref(Context context_) {
        return getPref(R.string.key_isSms2DnPref, true, context_);
    }

    public static long getBackoffPref(String key, long defaultBackoff, Context context_) {
        // Takes a literal key rather than a resource id.
        return PreferenceManager.getDefaultSharedPreferences(context_).getLong(key, defaultBackoff);
    }

    public static int getPollFreqFromPreferences(Context context_) {
        // REFRESH PREFERENCES FREQ
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
        String pollFreq;
        // The custom frequency is read only when its switch is on; both keys fall back to the
        // default_poll_frequence resource.
        if (prefs.getBoolean(context_.getString(R.string.key_IsCustomUpdateFreqPref), false)) {
            pollFreq = prefs.getString(context_.getString(R.string.key_CustomUpdateFreqPref), context_.getString(R.string.default_poll_frequence));
        } else {
            pollFreq = prefs.getString(context_.getString(R.string.key_UpdateFreqPref), context_.getString(R.string.default_poll_frequence));
        }

        // Unlike getSendDelay, a non-numeric value is not caught here, so NumberFormatException
        // reaches the caller.
        return Integer.parseInt(pollFreq);
    }

    /**
     * Whole minutes and the seconds left, so 90000 ms gives {1, 30}.
     */
    public static int[] getMinutesAndSeconds(final String pollFreq) {
        int[] minutesAndSeconds = new int[2];

        int pollFreqInt = Integer.parseInt(pollFreq);
        // For example, "150000" gives 150000 / 60000 = 2 minutes and 150000 / 1000 = 150, 150 % 60
        // = 30 seconds, so {2, 30}; fractions of a second are dropped.
        minutesAndSeconds[0] = pollFreqInt / 60000;
        minutesAndSeconds[1] = pollFreqInt / 1000 % 60;
        return minutesAndSeconds;
    }

    public static String getFreqSummary(final int[] minutesAndSeconds, Context context_) {
        StringBuilder result_min = new StringBuilder();
        StringBuilder result_sec = new StringBuilder();

        String TXT_each = context_.getString(R.string.each);
        String TXT_and = context_.getString(R.string.and);
        // No minute part under one minute.
        if (minutesAndSeconds[0] > 0) {
            result_min.append(minutesAndSeconds[0]);
            result_min.append(" ");
        }
        if (minutesAndSeconds[0] == 1) {
            // For exactly one minute, the last character of the minutes string is cut off to form
            // the singular.
            result_min.append(context_.getString(R.string.minutes).substring(0, context_.getString(R.string.minutes).length() - 1));
        } else if (minutesAndSeconds[0] > 1) {
            result_min.append(context_.getString(R.string.minutes));
        }

        // The seconds part is always appended, even when it is 0, so result_sec is never empty and
        // the choice of the "and" form depends only on the minute part.
        String sec = StringUtils.leftPad(String.valueOf(minutesAndSeconds[1]), 2);

        result_sec.append(sec);
        result_sec.append(" ");
        if (minutesAndSeconds[1] == 1) {
            result_sec.append(context_.getString(R.string.seconds).substring(0, context_.getString(R.string.seconds).length() - 1));
        } else if (minutesAndSeconds[1] > 1) {
            result_sec.append(context_.getString(R.string.seconds));
        }
        String s;
        // Without a minute part, the seconds stand alone.
        if (result_min.length() > 0 && result_sec.length() > 0) {
            s = TXT_each + " " + result_min + " " + TXT_and + " " + result_sec;
        } else {
            s = TXT_each + " " + result_min + result_sec;
        }
        return s;

    }

}
