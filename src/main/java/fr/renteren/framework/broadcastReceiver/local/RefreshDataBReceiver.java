/*
 * Forwards a local refresh broadcast to a listener, choosing the kind of refresh by the cause
 * extra. callMe builds that broadcast with the cause and sends it in-process.
 */
package fr.renteren.framework.broadcastReceiver.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.fragment.ItemUpsertOrDeleteListener;

/**
 * Used to refresh the list after an SMS was upserted, or after the data was deleted.
 */
public class RefreshDataBReceiver extends BroadcastReceiver {

    public static final String TAG = RefreshDataBReceiver.class.getSimpleName();

    private ItemUpsertOrDeleteListener listener;

    public RefreshDataBReceiver(ItemUpsertOrDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
        String msg = intent.getStringExtra("CAUSE_OF_THE_REFRESH");
        if (Profiles.INFO) {
            Log.i(TAG, "★ Got message: " + msg);
        }

        if (listener == null) {
            Log.e(TAG, "✘ WTF, historyListFragment is null");
        }

        // Only the exact cause "sms_upsert" triggers refreshAfterUpsert. Any other value,
        // including a missing extra (null), triggers refreshAfterDeleteAll.
        if ("sms_upsert".equals(msg)) {
            listener.refreshAfterUpsert();
        } else {
            listener.refreshAfterDeleteAll();
        }
    }

    public static void callMe(Context context, String cause) {
        Intent intent = new Intent("fr.renteren.refresh_data");

        // The extra key must match the one read in onReceive, or every refresh is treated as
        // delete-all.
        intent.putExtra("CAUSE_OF_THE_REFRESH", cause);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
