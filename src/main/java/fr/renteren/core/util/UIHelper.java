package fr.renteren.core.util;

import android.app.ActionBar;
import android.app.Activity;

public class UIHelper {
    private static final String TAG = UIHelper.class.getSimpleName();

    /**
     * Shows the action bar's home as "up"; a click then goes to the parent activity that the
     * manifest names. Does nothing when the screen has no action bar.
     */
    public static void setupOnHomeClick(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
