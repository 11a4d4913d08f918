package fr.renteren.constants;

import android.app.Activity;

/**
 * Texts of the delivery result of one SMS part.
 */
public class SmsDeliveryStatus {

    /**
     * "fr.renteren.SMS_DELIVERED" for RESULT_OK, else "fr.renteren.SMS_NOT_DELIVERED".
     */
    public static String asString(int resultCode) {
        if (resultCode == Activity.RESULT_OK) return SmsSentStatus.PREFIX + "SMS_DELIVERED";
        return SmsSentStatus.PREFIX + "SMS_NOT_DELIVERED";
    }
}
