package fr.renteren.framework.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import fr.renteren.Profiles;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static final String TAG = PermissionHelper.class.getSimpleName();
    public static final int REQUEST_CODE = 1;

    /**
     * The dangerous permissions the manifest declares.
     */
    static final String[] ALL_PERMISSIONS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALL_LOG};

    /**
     * Asks for those of ALL_PERMISSIONS not granted yet.
     *
     * @return true if a request was made, false if all were granted already
     */
    public static boolean checkAllPermission(Activity activity) {
        return request(activity, ALL_PERMISSIONS);
    }

    public static boolean request(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return false;
        if (Profiles.INFO) Log.i(TAG, "★ Requesting " + missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return true;
    }
}
