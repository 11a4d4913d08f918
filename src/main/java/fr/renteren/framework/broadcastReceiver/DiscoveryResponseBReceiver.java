package fr.renteren.framework.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.manager.pref.EngineIdManager;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.intentService.PostRelayAppInfoIntentService;

/**
 * Gets discovery response from the discovery engine and posts the engine info to the server.
 */
public class DiscoveryResponseBReceiver extends BroadcastReceiver {

	private static final String TAG = DiscoveryResponseBReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Profiles.INFO) {
			Log.i(TAG, "★ Received discovery response broadcast");
		}

		// A missing "engine_id" extra yields 0, which is still recorded as an engine id below.
		int engineId = intent.getIntExtra("engine_id", 0);

		// The engine id is recorded before the token and suuid checks, so it is kept even when
		// nothing is posted.
		EngineIdManager.addRemove (true, String.valueOf(engineId), context);

		// Do NOT post the engine details to the server if there is no authentication token to send it with.
		if (PrefManager.getAccessToken(context) == null) {
			if (Profiles.INFO){
				Log.i(TAG, "★ No access token, do not post engine info. Aborting!");
			}
			return;
		}

		String smartphoneSuuid = PrefManager.getSmartphoneSuuid(context);
		// Covers both a null and an empty suuid.
		if (TextUtils.isEmpty(smartphoneSuuid)) {
			if (Profiles.INFO){
				Log.i(TAG, "★ No smartphone suuid, do not post engine info. Aborting!");
			}
			return;
		}

		// Start the IntentService to POST the engine info to the webserver
		PostRelayAppInfoIntentService.startMe(context, engineId, smartphoneSuuid, intent);
	}
}
