package fr.renteren.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SimHelper {

    /**
     * One JSON object per active subscription; empty without READ_PHONE_STATE or before
     * Android 5.1.
     */
    public static JSONArray getSimSlotsInfo(Context context) throws JSONException {
        JSONArray simInfoList = new JSONArray();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return simInfoList;
        }
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
        if (infos == null) {
            return simInfoList;
        }
        for (SubscriptionInfo info : infos) {
            JSONObject sim = new JSONObject();
            sim.put("slot", info.getSimSlotIndex());
            sim.put("subscriptionId", info.getSubscriptionId());
            sim.put("carrier", String.valueOf(info.getCarrierName()));
            sim.put("displayName", String.valueOf(info.getDisplayName()));
            sim.put("number", info.getNumber());
            sim.put("countryIso", info.getCountryIso());
            simInfoList.put(sim);
        }
        return simInfoList;
    }

    /**
     * The number of SIM slots of the phone.
     */
    public static int getSimCounts(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneCount();
    }
}
