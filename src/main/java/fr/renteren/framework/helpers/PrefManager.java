/*
 * Typed getters and setters over the default SharedPreferences for send timing, device identity,
 * the access token and call-handling switches. Keys come from string resources. Reads go straight
 * to the preference store, while writes go through PrefsHelper.updatePref under the same resource
 * key the matching getter reads.
 */
package fr.renteren.framework.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.renteren.R;

import java.util.Calendar;

public class PrefManager {
	public static long getLastSmsSendTime(Context _context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// Returns 0 while no send time has been recorded.
		return prefs.getLong(_context.getString(R.string.key_last_sms_send_time), 0);
	}

	public static void setLastSmsSendTimeToNow(Context _context) {
		// Stores wall-clock epoch milliseconds, comparable with System.currentTimeMillis.
		PrefsHelper.updatePref(_context.getString(R.string.key_last_sms_send_time), Calendar.getInstance().getTimeInMillis(), _context);
	}

	public static String getDeviceUniqueId(Context _context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// A missing device id reads as null, not ""; the access token getter below follows the
		// same rule.
		return prefs.getString(_context.getString(R.string.key_device_unique_id), null);
	}

	public static void setDeviceUniqueId(String unique_id_, Context _context) {
		PrefsHelper.updatePref(_context.getString(R.string.key_device_unique_id), unique_id_, _context);
	}

	public static String getAccessToken(Context _context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getString(_context.getString(R.string.key_access_token), null);
	}

	public static void setAccessToken(String access_token_, Context _context) {
		PrefsHelper.updatePref(_context.getString(R.string.key_access_token), access_token_, _context);
	}

	public static String getSmartphoneSuuid(Context _context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// Unlike the device id, a missing suuid reads as "".
		return prefs.getString(_context.getString(R.string.key_smartphone_suuid), "");
	}

	public static void setSmartphoneSuuid(String unique_id_, Context _context) {
		PrefsHelper.updatePref(_context.getString(R.string.key_smartphone_suuid), unique_id_, _context);
	}

	public static boolean getHangUpCallAutomatically(Context context_) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
		return prefs.getBoolean(context_.getString(R.string.key_hang_up_call_automatically), false);
	}
	public static boolean getIsMissedCall2DnPref(Context context_) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
		// This is the only switch in this class that defaults to true when never set.
		return prefs.getBoolean(context_.getString(R.string.key_missed_call_to_dn), true);
	}

	public static boolean getIsRecordMessagesPref(Context context_) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
		return prefs.getBoolean(context_.getString(R.string.key_record_messages), false);
	}
	public static boolean getIsMissedCall2EmailPref(Context context_) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context_);
		return prefs.getBoolean(context_.getString(R.string.key_missed_call_to_email), false);
	}

}
