package fr.renteren.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import fr.renteren.framework.helpers.PermissionHelper;

/**
 * Asks for every dangerous permission not granted yet, then finishes.
 */
public class AllPermissionsActivity extends Activity {
    private static final String TAG = AllPermissionsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionHelper.checkAllPermission(this)) finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
