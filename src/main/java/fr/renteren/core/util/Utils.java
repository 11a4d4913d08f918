package fr.renteren.core.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import fr.renteren.framework.helpers.PrefManager;

import java.util.UUID;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    public static void showToast(String message, Context context, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Push messaging (cloud to device) needs API 8 or later.
     */
    public static boolean isC2DPowered() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * A random UUID made on the first call and kept in the preferences, so the server sees one id
     * per installation. Synchronized so two first calls cannot store two ids.
     */
    public static synchronized String getDeviceUniqueId(Context context) {
        String id = PrefManager.getDeviceUniqueId(context);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PrefManager.setDeviceUniqueId(id, context);
        }
        return id;
    }
}
