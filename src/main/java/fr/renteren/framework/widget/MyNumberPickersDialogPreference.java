/*
 * Preference dialog that edits a polling interval with a minutes picker and a seconds picker. When
 * the dialog view is bound, the stored millisecond string is split into minutes and seconds to
 * preset the pickers. On OK the pickers are combined back into milliseconds and committed under
 * the same key, while cancel only logs.
 */
package fr.renteren.framework.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.framework.helpers.PrefReaderHelper;

public class MyNumberPickersDialogPreference extends DialogPreference {

    public static final String TAG = MyNumberPickersDialogPreference.class.getSimpleName();
    NumberPicker npMinutes;
    NumberPicker npSeconds;

    public MyNumberPickersDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final SharedPreferences sp = getSharedPreferences();
        final String pollFrequency = sp.getString(getContext().getString(R.string.key_CustomUpdateFreqPref), getContext().getString(R.string.default_poll_frequence));

        // Index 0 holds minutes and index 1 holds seconds; the pref falls back to
        // default_poll_frequence when it is unset.
        int minutesAndSeconds[] = PrefReaderHelper.getMinutesAndSeconds(pollFrequency);

        npMinutes = view.findViewById(R.id.npMinutes);
        if (npMinutes != null) npMinutes.setCurrent(minutesAndSeconds[0]);
        npSeconds = view.findViewById(R.id.npSeconds);
        if (npSeconds != null) npSeconds.setCurrent(minutesAndSeconds[1]);


    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            super.onDialogClosed(positiveResult);

            npMinutes.onClick(null);
            npSeconds.onClick(null);
            // Example: 2 minutes and 30 seconds give 150 seconds, stored as "150000".
            final int seconds = (npMinutes.getCurrent() * 60) + npSeconds.getCurrent();
            int millisecondsResult = seconds * 1000;
            // A zero interval is never stored; the default string is parsed and stored instead, as
            // a count of milliseconds.
            if (millisecondsResult == 0) {
                millisecondsResult = Integer.parseInt(getContext().getString(R.string.default_poll_frequence));
            }

            final SharedPreferences sp = getSharedPreferences();
            final SharedPreferences.Editor editor = sp.edit();
            editor.putString(getContext().getString(R.string.key_CustomUpdateFreqPref), String.valueOf(millisecondsResult));
            editor.commit();
        } else if (!positiveResult) {
            if (Profiles.DEBUG) {
                Log.d(TAG, "cancel clicked");
            }
        }
    }

}
