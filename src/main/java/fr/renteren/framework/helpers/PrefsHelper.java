package fr.renteren.framework.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Writes the default SharedPreferences, the store PrefReaderHelper and PrefManager read.
 */
public class PrefsHelper {

    /**
     * Writes the value with the put* matching its type; null removes the key.
     */
    @SuppressWarnings("unchecked")
    public static void updatePref(String key, Object value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            throw new IllegalArgumentException("Unsupported preference type for " + key + ": " + value.getClass());
        }
        editor.commit();
    }

    /**
     * Writes each boolean under the key of the same index; a null value is not written.
     */
    public static void updatePrefs(String[] keys, Boolean[] values, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                editor.putBoolean(keys[i], values[i]);
            }
        }
        editor.commit();
    }
}
