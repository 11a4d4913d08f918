package fr.renteren.constants;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;

/**
 * Texts of the send result of one SMS part.
 */
public class SmsSentStatus {

    public static final String PREFIX = "fr.renteren.";

    /**
     * "fr.renteren.SMS_SENT" for RESULT_OK, else a "fr.renteren.SMS_..." text naming the error.
     */
    public static String asString(int resultCode, Bundle extras) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                return PREFIX + "SMS_SENT";
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                return PREFIX + "SMS_GENERIC_FAILURE";
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return PREFIX + "SMS_NO_SERVICE";
            case SmsManager.RESULT_ERROR_NULL_PDU:
                return PREFIX + "SMS_NULL_PDU";
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return PREFIX + "SMS_RADIO_OFF";
            default:
                return PREFIX + "SMS_UNKNOWN_ERROR";
        }
    }

    /**
     * The short text written to the history and posted to the server: the status without its
     * prefix, e.g. "fr.renteren.SMS_SENT" gives "SMS_SENT". Used for send and delivery statuses.
     */
    public static String convertToUIValue(String status) {
        if (status != null && status.startsWith(PREFIX)) return status.substring(PREFIX.length());
        return status;
    }
}
