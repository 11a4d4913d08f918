package fr.renteren.framework.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import fr.renteren.Profiles;

public class ManifestUtil {
    private static final String TAG = ManifestUtil.class.getSimpleName();

    /**
     * The versionName of the installed package, or null when it is not installed.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (Profiles.ERROR) Log.e(TAG, "✘ Package not found: " + packageName);
            return null;
        }
    }
}
