/*
 * Turns an intent's extras into a JSON object and posts its text through BoSpeaker.postEngineInfo.
 * The object holds the engine id, smartphone identifier, granted permissions, SMS count and
 * install timestamp.
 */
package fr.renteren.framework.intentService;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.speaker.BoSpeaker;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRelayAppInfoWorkhorse {

    // TAG
    final private static String TAG = PostRelayAppInfoWorkhorse.class.getSimpleName();



    // ****************************************************************************** USER IMPL...
    public static void labor(Intent intent, Context context) {
        // Extract and massage
        int engineId = intent.getIntExtra("engine_id", 0);
        String rukusuuid = intent.getStringExtra("com.prowebsms.SMARTPHONE_SUUID");
        String permissions = intent.getStringExtra("com.prowebsms.GRANTED_PERMISSIONS");
        // Missing numeric extras become 0. Missing string extras stay null, and org.json's put
        // with a null value removes the key, so those fields are absent from the posted JSON.
        int smsCount = intent.getIntExtra("com.prowebsms.SMS_COUNT", 0);
        long installTimestamp = intent.getLongExtra("com.prowebsms.INSTALL_TIMESTAMP", 0);
        final JSONObject json = new JSONObject();
        try {
            json.put("engineId", engineId);
            json.put("smartphoneSuuid", rukusuuid);
            json.put("permissions", permissions);
            json.put("smsCount", smsCount);
            json.put("installTimestamp", installTimestamp);

            BoSpeaker.postEngineInfo(json.toString(), context);

        } catch (JSONException e) {
            // If building the JSON fails, postEngineInfo is skipped and the error is only logged.
            if (Profiles.ERROR)  Log.e(TAG, "WTF", e);
        }

    }


}
