package fr.renteren.framework.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import fr.renteren.R;

public class ForegroundNotifHelper {

    private static final String CHANNEL_ID = "renteren_engine";
    private static final int NOTIFICATION_ID = 4242;

    /**
     * From Android O on, a service started with startForegroundService must call startForeground
     * promptly: this does it with a small notification on its own channel. Below O it does nothing.
     */
    public static void startServiceOreoCondition(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                service.getString(R.string.engine_channel_name), NotificationManager.IMPORTANCE_LOW));
        service.startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_history_unicast_sms)
                .setContentTitle(service.getString(R.string.engine_service_running))
                .build());
    }
}
