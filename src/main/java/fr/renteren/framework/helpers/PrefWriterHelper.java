/*
 * Writes a setting by resolving its string-resource key and handing the key and value to
 * PrefsHelper.updatePref.
 */
package fr.renteren.framework.helpers;

import android.content.Context;

public class PrefWriterHelper {
    public static final String TAG = PrefWriterHelper.class.getSimpleName();

    public static void updatePref(int key, Object value, Context context_) {
        PrefsHelper.updatePref(context_.getString(key), value, context_);
    }


}
