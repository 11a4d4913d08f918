package fr.renteren.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import fr.renteren.R;
import fr.renteren.model.SmsBean;

/**
 * Notifications shown to the user, on their own channel from Android O on.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "renteren_info";
    private static final int ID_MOBILE_DATA_DISABLED = 1;
    private static final int ID_NEW_FEATURE = 2;
    private static final String TAG_SMS_SENT = "sms_sent";

    public static void showMobileDataDisabled(Context context) {
        notify(null, ID_MOBILE_DATA_DISABLED, context.getString(R.string.engine_mobile_data_disabled_title),
                context.getString(R.string.engine_mobile_data_disabled_text), context);
    }

    public static void showNewFeatureAvailable(Context context) {
        notify(null, ID_NEW_FEATURE, context.getString(R.string.engine_new_feature_title),
                context.getString(R.string.engine_new_feature_text), context);
    }

    /**
     * One notification per SMS, keyed by its local _id.
     */
    public static void showSmsWasSent(SmsBean smsBean, Context context) {
        notify(TAG_SMS_SENT, (int) smsBean.get_id(), context.getString(R.string.engine_sms_sent_title, smsBean.getDestination()),
                smsBean.getMessage(), context);
    }

    private static void notify(String tag, int id, String title, String text, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.engine_info_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        nm.notify(tag, id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_history_unicast_sms)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .build());
    }
}
