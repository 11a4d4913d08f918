/*
 * Builds the JSON string a server receives to describe this device: a "smartphoneInfo" object with
 * app, OS, hardware, push and identifier fields, plus a "simInfoList" from SimHelper. Building
 * only goes ahead when READ_PHONE_STATE is granted, because SIM and device details depend on it.
 */
package fr.renteren.core.data.json;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import fr.renteren.core.util.Utils;
import fr.renteren.framework.SimHelper;
import fr.renteren.framework.activity.ReadPhoneStatePermissionActivity;
import fr.renteren.framework.helpers.ManifestUtil;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {

    private static final String TAG = "DeviceInfoBuilder";

    public static String build(Context context) throws JSONException {
        // Without the permission the permission activity is launched and null is returned, so
        // callers must handle null and build again once it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(context, ReadPhoneStatePermissionActivity.class);
            // NEW_TASK is needed because the context may not be an activity, for example a
            // service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return null;
        }
        JSONObject mainObj = new JSONObject();
        mainObj.put("smartphoneInfo", buildSmartphoneInfo(context));
        mainObj.put("simInfoList", SimHelper.getSimSlotsInfo(context));
        return mainObj.toString();
    }

    private static JSONObject buildSmartphoneInfo(Context context) throws JSONException {
        JSONObject smartphoneObj = new JSONObject();
        smartphoneObj.put("appVersion", ManifestUtil.getAppVersionName(context, context.getPackageName()));
        smartphoneObj.put("osVersion", Build.VERSION.RELEASE);
        smartphoneObj.put("deviceId", Utils.getDeviceUniqueId(context));
        smartphoneObj.put("model", Build.MODEL);
        // The "manufacturer" key is filled from Build.BRAND, not Build.MANUFACTURER.
        smartphoneObj.put("manufacturer", Build.BRAND);
        // The slot count is sent as a string rather than a JSON number.
        smartphoneObj.put("simSlots", String.valueOf(SimHelper.getSimCounts(context)));
        smartphoneObj.put("pushId", PrefReaderHelper.getRegistrationIDPref(context));
        smartphoneObj.put("pushVs", "fcm");
        smartphoneObj.put("suuid", PrefManager.getSmartphoneSuuid(context));

        return smartphoneObj;
    }
}
