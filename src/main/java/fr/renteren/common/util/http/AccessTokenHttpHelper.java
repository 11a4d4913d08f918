package fr.renteren.common.util.http;

import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.model.response.AccessTokenReply;
import fr.renteren.model.response.UserPreferencesReply;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenHttpHelper {

    private static final String TAG = AccessTokenHttpHelper.class.getSimpleName();

    /**
     * Reads a 2xx access-token answer:
     * {"accessToken":"..","displayName":"..","userPreferences":{"recordMessages":true,"desktopNotification":false}}.
     * The extras map "UserPreferencesReply" and "displayName" when the answer holds them. A body
     * that is not such JSON gives status 500.
     */
    public static AccessTokenReply extractReply(String responseBody) {
        AccessTokenReply reply = new AccessTokenReply();
        try {
            JSONObject json = new JSONObject(responseBody);
            reply.setAccessToken(json.getString("accessToken"));
            Map<String, Object> extras = new HashMap<>();
            JSONObject prefs = json.optJSONObject("userPreferences");
            if (prefs != null) {
                UserPreferencesReply prefReply = new UserPreferencesReply();
                prefReply.setRecordMessages(prefs.optBoolean("recordMessages"));
                prefReply.setDesktopNotification(prefs.optBoolean("desktopNotification"));
                extras.put("UserPreferencesReply", prefReply);
            }
            if (json.has("displayName")) {
                extras.put("displayName", json.getString("displayName"));
            }
            reply.setExtras(extras);
            reply.setStatus(200);
        } catch (JSONException e) {
            if (Profiles.ERROR) Log.e(TAG, "✘ unreadable access token reply", e);
            reply.setStatus(500);
        }
        return reply;
    }
}
