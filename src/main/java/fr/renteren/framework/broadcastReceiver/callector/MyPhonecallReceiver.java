/*
 * Reacts to the start of an incoming call, detected by the parent receiver's state tracking, by
 * logging the caller and posting it asynchronously.
 */
package fr.renteren.framework.broadcastReceiver.callector;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;

import java.util.Date;

public class MyPhonecallReceiver extends PhonecallReceiver {

    private static final String TAG = MyPhonecallReceiver.class.getSimpleName();

    @Override
    protected void onIncomingCallStarted(Context context, String number, Date start) {
        if (Profiles.INFO) {
            Log.i(TAG, "★ CALL_STATE_RINGING from: " + number);
        }
        // An empty or null number is reported as "Private".
        AsyncTaskHelper.asyncPostPhoneIsRinging(TextUtils.isEmpty(number) ? "Private" : number, context);
    }
}
