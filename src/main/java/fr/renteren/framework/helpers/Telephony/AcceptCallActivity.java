package fr.renteren.framework.helpers.Telephony;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.KeyEvent;

import fr.renteren.Profiles;

/**
 * Answers the ringing call, then finishes: through TelecomManager from Android O on, else by the
 * headset-hook media button that the phone app answers on.
 */
public class AcceptCallActivity extends Activity {
    private static final String TAG = AcceptCallActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
            } else {
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
            }
        } catch (SecurityException e) {
            if (Profiles.ERROR) Log.e(TAG, "✘ Unable to answer the call.", e);
        }
        finish();
    }
}
