package fr.renteren.framework.intentService.engine;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.model.SmsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The local engine (engine 0): sends the parts of one SMS through this phone's SmsManager.
 */
public class SendEngine {

    private static final String TAG = SendEngine.class.getSimpleName();

    /**
     * Sends the parts with one sent (and, when wanted, one delivery) broadcast per part, each
     * carrying the t_sms_part _id of its part, the parts count and the SMS.
     */
    public static void send(SmsBean smsBean, HashSet<Long> partIds, ArrayList<String> parts, boolean isDeliveryReportWanted, Context context, Class<? extends BroadcastReceiver> sentReceiver, Class<? extends BroadcastReceiver> deliveryReceiver) {
        // SmsPartManager.saveParts inserts the parts one by one in their order, so the ascending
        // row ids follow the order of the parts.
        ArrayList<Long> ids = new ArrayList<>(partIds);
        Collections.sort(ids);

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = isDeliveryReportWanted ? new ArrayList<PendingIntent>() : null;
        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(buildPendingIntent(smsBean, ids.get(i), parts.size(), sentReceiver, context));
            if (deliveryIntents != null) {
                deliveryIntents.add(buildPendingIntent(smsBean, ids.get(i), parts.size(), deliveryReceiver, context));
            }
        }

        SmsManager smsManager = getSmsManager(smsBean.getSimSlotIndex(), context);
        if (Profiles.DEBUG) Log.d(TAG, "★ Sending " + parts.size() + " part(s) of SMS _id: " + smsBean.get_id());

        if (parts.size() == 1) {
            smsManager.sendTextMessage(smsBean.getDestination(), null, parts.get(0), sentIntents.get(0),
                    deliveryIntents == null ? null : deliveryIntents.get(0));
        } else {
            smsManager.sendMultipartTextMessage(smsBean.getDestination(), null, parts, sentIntents, deliveryIntents);
        }
    }

    private static PendingIntent buildPendingIntent(SmsBean smsBean, long partId, int partsCount, Class<? extends BroadcastReceiver> receiver, Context context) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra("part__id", partId);
        intent.putExtra("parts_count", partsCount);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sms_bean", smsBean);
        intent.putExtra("sms_bean_bundle", bundle);
        // The part id is unique, so it keeps each part's PendingIntent apart.
        return PendingIntent.getBroadcast(context, (int) partId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The SmsManager of the subscription in the SMS's SIM slot, or the default one when that slot
     * has no active subscription or it cannot be read.
     */
    private static SmsManager getSmsManager(int simSlotIndex, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simSlotIndex);
                if (info != null) {
                    return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
                }
            } catch (SecurityException e) {
                if (Profiles.WARN) Log.w(TAG, "✘ Cannot read the subscriptions, using the default SmsManager", e);
            }
        }
        return SmsManager.getDefault();
    }
}
