package fr.renteren.framework.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.renteren.framework.intentService.pull.PullerFromBoWakefulIntentService;

public class PullBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = PullBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
        // Every broadcast triggers a pull, whatever the intent holds; no reason or bundle is
        // passed.
        PullerFromBoWakefulIntentService.start(context, /*reason*/null, "new_sms", /*no bundle*/null);
	}
}
