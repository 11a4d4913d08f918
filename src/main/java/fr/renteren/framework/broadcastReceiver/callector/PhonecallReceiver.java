package fr.renteren.framework.broadcastReceiver.callector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.Telephony.TelephonyHelper;

import java.util.Date;

/**
 * Basic PhonecallReceiver broadcast receiver helper class to listen for {@link TelephonyManager#ACTION_PHONE_STATE_CHANGED}.
 * <p/>
 * Extend this class and override any method to listen for that specific
 * state change. Remember to add your extended class to the Android
 * Manifest.
 * <p/>
 */
public class PhonecallReceiver extends BroadcastReceiver {

    private static final String TAG = PhonecallReceiver.class.getSimpleName();

    // The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set on RINGING or on an OFFHOOK not preceded by RINGING; null until the first call is seen.
     */
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;  //because the passed incoming is only valid in ringing

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Profiles.DEBUG) {
            Log.i(TAG, "★ → onReceive");
        }

        // Bail if the user is not logged in
        if (PrefManager.getAccessToken(context) == null) {
            return;
        }

        boolean isMissedCall2Email = PrefManager.getIsMissedCall2EmailPref(context);
        boolean isMissedCall2Dn = PrefManager.getIsMissedCall2DnPref(context);
        boolean hangUpCallAutomatically = PrefManager.getHangUpCallAutomatically(context);

        // Bail if user isn't interested in listening to various call state changes
        if (!isMissedCall2Email && !isMissedCall2Dn && !hangUpCallAutomatically) {
            if (Profiles.DEBUG) {
                Log.i(TAG, "★ Not interested in listening to call state changes. Aborting!");
            }
            return;
        }

        // We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Only the number is recorded here; the OFFHOOK state broadcast that follows reports
            // it through onOutgoingCallStarted.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        } else {
            String phoneState = intent.getExtras().getString("state");
            String incomingNumber = intent.getExtras().getString("incoming_number");
            // An unrecognised state string keeps CALL_STATE_IDLE, so it is handled as the end of a
            // call.
            int callState = TelephonyManager.CALL_STATE_IDLE;
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                callState = TelephonyManager.CALL_STATE_IDLE;
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                callState = TelephonyManager.CALL_STATE_RINGING;
            }
            onCallStateChanged(context, callState, incomingNumber);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, Date start) {
    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts of the same state are dropped, so each transition fires one
        // callback. lastState starts at IDLE, so an initial IDLE is ignored too.
        if (lastState == state) {
            return;
        }
        switch (state) {

            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;

                // The hang-up request is sent before the subclass callback runs. If the call is
                // dropped, the next IDLE after RINGING is reported as a missed call.
                if (PrefManager.getHangUpCallAutomatically(context)) {
                    TelephonyHelper.endCall(context);
                }
                onIncomingCallStarted(context, number, callStartTime);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:

                //Went from ringing to idle and no offhook in between.  This is a missed call
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    // Checked before isIncoming because a missed call also has isIncoming set to
                    // true.
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after the switch, because every case above compares against the previous
        // state.
        lastState = state;
    }
}
