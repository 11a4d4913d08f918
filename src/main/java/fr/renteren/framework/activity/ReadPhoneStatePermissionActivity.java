package fr.renteren.framework.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import fr.renteren.framework.helpers.PermissionHelper;

/**
 * Asks for READ_PHONE_STATE, needed to build the device info, then finishes.
 */
public class ReadPhoneStatePermissionActivity extends Activity {
    private static final String TAG = ReadPhoneStatePermissionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionHelper.request(this, Manifest.permission.READ_PHONE_STATE)) finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
