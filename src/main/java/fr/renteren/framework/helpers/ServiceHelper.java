package fr.renteren.framework.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceHelper {

    /**
     * Starts the service as a foreground service from Android O on, as a plain one before.
     *
     * @return the service started, or null when there is none
     */
    public static ComponentName startForeground(Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.startForegroundService(intent);
        }
        return context.startService(intent);
    }
}
