/*
 * Converts between the app's model objects and the JSON exchanged with the server. It turns a Call
 * into a payload string and parses incoming-SMS reply chunks, update or delete message lists, a
 * smartphone uuid and job arrays. The org.json classes are used everywhere except job parsing,
 * which maps the array with Gson. Each method handles bad input in its own way, returning an empty
 * string, null or an empty array as shown, and none throws to the caller, so callers must check
 * the specific value.
 */
package fr.renteren.core.data.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import fr.renteren.Profiles;
import fr.renteren.model.Call;
import fr.renteren.model.SmsBean;
import fr.renteren.model.response.IncomingSmsChunk;
import fr.renteren.model.response.IncomingSmsNotificationReply;
import fr.renteren.model.response.JobReply;
import fr.renteren.model.response.SmsListByActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public final static String TAG = "JsonParser";

    /**
     * Converts a call Object into a String
     */
    public static String stringify(Call call) {
        JSONObject object = new JSONObject();
        try {
            object.put("callId", call.getCallId());
            object.put("number", call.getNumber());
            object.put("numberType", call.getNumberType());
            object.put("duration", call.getDuration());
            object.put("callType", call.getCallType());
            object.put("name", call.getName());
            object.put("tz", call.getTz());
            object.put("receivedDateTime", call.getReceivedDateTime());
            object.put("accessToken", call.getAccessToken());
        } catch (JSONException e) {
            if (Profiles.ERROR) Log.e(TAG, "✘ impossible de stringify call", e);
            // A JSONException gives an empty string rather than null, so a caller sees an empty
            // body instead of a crash.
            return "";
        }
        return object.toString();
    }

    /**
     * @param data the string to parse
     * @return the parsed chunks, or null if the json is invalid
     */
    public static List<IncomingSmsChunk> parseIncomingSmsResponse(String data) {
        List<IncomingSmsChunk> incomingSmsResponses;
        try {
            // The expected shape is an array of objects, each with an int "id" and an
            // "incomingSmsNotificationReply" array of objects carrying int "status", "libelle" and
            // "action".
            JSONArray jsonArray = new JSONArray(data);

            incomingSmsResponses = new ArrayList<IncomingSmsChunk>();
            JSONObject object;

            IncomingSmsChunk response;
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing key or wrong type anywhere throws, so the whole result becomes null;
                // no partial list is returned.
                object = jsonArray.getJSONObject(i);
                response = new IncomingSmsChunk();
                response.setId(object.getInt("id"));

                JSONArray replyArray = object
                        .getJSONArray("incomingSmsNotificationReply");

                JSONObject replyObject;
                IncomingSmsNotificationReply reply;
                List<IncomingSmsNotificationReply> replies = new ArrayList<IncomingSmsNotificationReply>();
                for (int j = 0; j < replyArray.length(); j++) {
                    replyObject = replyArray.getJSONObject(j);
                    reply = new IncomingSmsNotificationReply();
                    reply.setStatus(replyObject.getInt("status"));
                    reply.setLibelle(replyObject.getString("libelle"));
                    reply.setAction(replyObject.getString("action"));

                    replies.add(reply);
                }

                response.setIncomingSmsNotificationReply(replies);
                incomingSmsResponses.add(response);
            }

        } catch (JSONException e) {
            if (Profiles.ERROR) Log.e(TAG, "Unable to parse json.", e);
            return null;
        }

        return incomingSmsResponses;
    }

    /**
     * Parses and creates a JSON { actions : "update", messages : [{ origin : "+33600000000", message : "mon message 1" }, { origin : "+33600000000", message : "mon message 2"} ]}
     * or return a null object
     */
    public static SmsListByActions parseUpdateOrDeleteSmsAction(String data) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(data)) return null;

        try {
            //EXAMPLE:"{ actions : "update" or "delete", messages : [{ origin : "+33600000000", message : "mon message 1" }] }"
            JSONObject jsonObj = new JSONObject(data);

            SmsListByActions smsListAction = new SmsListByActions();
            // The keys come from the enum's toString, which gives "actions" and "messages".
            smsListAction.setActions(jsonObj.getString(IncomingSmsNotificationRequest.ACTIONS.toString()));

            JSONArray jsonMessages = jsonObj.getJSONArray(IncomingSmsNotificationRequest.MESSAGES.toString());

            smsListAction.setMessages(new ArrayList<SmsBean>());
            for (int i = 0; i < jsonMessages.length(); i++) {
                JSONObject jsonObject = jsonMessages.getJSONObject(i);
                String origin = jsonObject.getString("origin");
                String message = jsonObject.getString("message");

                // Only origin and message are read; other SmsBean fields keep whatever the
                // two-argument constructor sets.
                SmsBean smsBean = new SmsBean(origin , message);
                smsListAction.getMessages().add(smsBean);
            }

            return smsListAction;
        } catch (JSONException e) {
            if (Profiles.ERROR) Log.e(TAG,"✘", e);
            return null;
        }
    }

    public static String parseSuuid(String responseBody) {
        // Null is returned for empty input and also when parsing fails or "uuid" is absent, since
        // the exception is only printed.
        if( TextUtils.isEmpty( responseBody ) ) return null;

        String uuid = null;
        try {
            JSONObject jsonObject = new JSONObject( responseBody );
            uuid = jsonObject.getString( "uuid" );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static JobReply[] parseNewJobs(String data) {
        JobReply[] jobsReply;
            try {
                Gson gson = new Gson();
                // Gson fills JobReply objects by matching field names; any exception, including
                // malformed JSON, is logged and replaced by a zero-length array.
                jobsReply = gson.fromJson(data, JobReply[].class);
            } catch (Exception e) {
                if (Profiles.ERROR) Log.e(TAG, "✘", e);
                jobsReply = new JobReply[0];
            }
        return jobsReply;
    }
}
