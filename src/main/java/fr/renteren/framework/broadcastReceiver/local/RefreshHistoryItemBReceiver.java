/*
 * Receives a local broadcast and calls refreshData on the history item activity passed to its
 * constructor. callMe sends the matching broadcast without extras.
 */
package fr.renteren.framework.broadcastReceiver.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import fr.renteren.framework.activities.HistoryItemActivity;

public class RefreshHistoryItemBReceiver extends BroadcastReceiver {

    private HistoryItemActivity historyItemActivity;

    public RefreshHistoryItemBReceiver(HistoryItemActivity historyItemActivity) {
        this.historyItemActivity = historyItemActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        historyItemActivity.refreshData();
    }

    public static void callMe(Context context) {
        // The other refresh receivers share this action string, so a broadcast from any of their
        // callMe methods carries the same action.
        Intent intent = new Intent("fr.renteren.refresh_data");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
