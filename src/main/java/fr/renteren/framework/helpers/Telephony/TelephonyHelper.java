/*
 * Offers two static call-control helpers. One ends a call by reaching an internal telephony object
 * through reflection and reports success as a boolean. The other answers by launching
 * AcceptCallActivity.
 */
package fr.renteren.framework.helpers.Telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import fr.renteren.Profiles;

import java.lang.reflect.Method;

public class TelephonyHelper {

    private static final String TAG = TelephonyHelper.class.getSimpleName();





    /**
     * Ends a call through the hidden ITelephony interface.
     */
    public static boolean endCall(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The method is looked up on the manager's runtime class, and setAccessible lets a
            // non-public method be invoked. endCall is then found the same way on the class of the
            // object that getITelephony returns.
            Method getITelephony = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephonyInterface = getITelephony.invoke(telephonyManager);
            Method endCall = Class.forName(telephonyInterface.getClass().getName()).getDeclaredMethod("endCall");
            endCall.setAccessible(true);
            endCall.invoke(telephonyInterface);
            return true;
        } catch (Exception ex) {
             // Any lookup or invocation failure, such as a missing method, ends here and becomes
             // false instead of an exception.
             if (Profiles.ERROR)  Log.e(TAG, "Unable to end the call.", ex);
            return false;
        }
    }

    public static void answerCall(Context context) {
        answerCallHack(context);
    }

    public static void answerCallHack(Context context) {
        // Launch activity for call
        Intent nextActivityIntent = new Intent(context, AcceptCallActivity.class);
        // NEW_TASK is needed when the context is not an activity. CLEAR_TASK clears any existing
        // task so the activity starts fresh, and it stays out of recents.
        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(nextActivityIntent);
    }
}
