/*
 * Receives a local broadcast and asks the activity it was built with to reload its data. callMe
 * sends that broadcast through LocalBroadcastManager, so it stays inside the app process.
 */
package fr.renteren.framework.broadcastReceiver.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import fr.renteren.framework.activities.BroadcastSmsHistoryActivity;

public class RefreshBroadcastSmsHistoryActivityBReceiver extends BroadcastReceiver {

    private BroadcastSmsHistoryActivity broadcastSmsHistoryActivity;

    public RefreshBroadcastSmsHistoryActivityBReceiver(BroadcastSmsHistoryActivity broadcastSmsHistoryActivity) {
        this.broadcastSmsHistoryActivity = broadcastSmsHistoryActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcastSmsHistoryActivity.refreshData();
    }

    public static void callMe(Context context) {
        // The other local refresh receivers use the same action string, and this intent carries no
        // extras.
        Intent intent = new Intent("fr.renteren.refresh_data");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
