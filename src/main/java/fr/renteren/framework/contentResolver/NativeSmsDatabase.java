/*
 * Writes into the platform SMS content provider through the context's ContentResolver, not into
 * the app's own database. save records an outgoing message as a sent, already-read row.
 * markSmsAsRead sets the read flag on stored rows whose address and body match each bean's origin
 * and message.
 */
package fr.renteren.framework.contentResolver;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.model.SmsBean;

import java.util.List;

public class NativeSmsDatabase
{
    public static final String TAG = NativeSmsDatabase.class.getSimpleName();

    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    public static final String BODY = "body";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String TYPE = "type";

    /**
     * Values for the provider's type column; only MESSAGE_TYPE_SENT is written in this class.
     */
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;

    public static void save(SmsBean smsBean, Context context)
    {
        ContentValues values = new ContentValues();
        values.put(ADDRESS, smsBean.getDestination());
        // The date stored is the moment save runs, taken from the device clock.
        values.put(DATE, System.currentTimeMillis());
        values.put(READ, 1); // 1 read, 0 unread
        values.put(STATUS, -1);
        values.put(TYPE, MESSAGE_TYPE_SENT);
        values.put(BODY, smsBean.getMessage());

        try {
            context.getContentResolver().insert(Uri.parse("content://sms"), values);
        } catch (Exception e) {
            if (Profiles.ERROR)
                Log.e(TAG, "✘ HTC Tatto → impossible de rajouter le sms dans la db native des sms envoyés, trying an other method", e);

            try{
                if (Profiles.INFO)
                    Log.e(TAG, "✘ HTC Tatto → Trying another method to inject sms in DB");

                ContentValues contentValues = new ContentValues();
                contentValues.put(ADDRESS, smsBean.getDestination());
                contentValues.put(BODY, smsBean.getMessage());

                context.getContentResolver().insert(Uri.parse("content://sms/sent"),  contentValues);
            } catch (Exception exception) {
                if (Profiles.ERROR)
                    Log.e(TAG, "✘ HTC Tatto → impossible de rajouter le sms dans la db sms envoyé", exception);
            }
        }
    }

    /**
     * An empty list logs and returns at once. Matching needs the exact address and body, so a bean
     * that differs in any character updates nothing. Several identical messages from the same
     * sender are all marked read by a single update.
     */
    public static void markSmsAsRead(List<SmsBean> smsBeans, Context context)
    {
        if(smsBeans.size() == 0)
        {
            Log.i(TAG, "smsBeans.size() == 0");
            return;
        }

        // define the message uri
        Uri uri = Uri.parse("content://sms");

        ContentResolver cr = context.getContentResolver();
        for (SmsBean smsBean : smsBeans)
        {
            // values used to update the matching SMS
            ContentValues values = new ContentValues();
            values.put(READ, "1"); // Read value
            // The row count returned by update is ignored, so when nothing matches, nothing is
            // reported.
            cr.update(uri, values, "address=? and body=?", new String[]{smsBean.getOrigin(), smsBean.getMessage()});
        }
    }
}
