package fr.renteren.framework.intentService;

import android.content.Intent;
import android.net.Uri;

public class IntentBuilder {

    public static Intent buildIntentForSendSms(String smsReceiver, String message) {
        Intent sendSmsIntent;
        // With a null receiver the intent carries no recipient.
        if (smsReceiver != null) {
            Uri uri = Uri.fromParts("sms", smsReceiver, null);
            sendSmsIntent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            sendSmsIntent = new Intent(Intent.ACTION_VIEW);
        }
        if (message != null) {
            sendSmsIntent.putExtra("sms_body", message);
        }
        // Without a receiver the data is a bare "sms:"; a given receiver's sms:<receiver> data is kept.
        if (smsReceiver == null) sendSmsIntent.setData(Uri.parse("sms:"));
        return sendSmsIntent;
    }



}
