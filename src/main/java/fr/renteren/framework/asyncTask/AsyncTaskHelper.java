package fr.renteren.framework.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.data.json.JsonParser;
import fr.renteren.core.manager.SmsBeanManager;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.framework.activities.LoginActivity;
import fr.renteren.framework.activities.RegisterActivity;
import fr.renteren.framework.asyncTask.accessToken.LoginAsyncTask;
import fr.renteren.framework.asyncTask.accessToken.RegisterAsyncTask;
import fr.renteren.framework.zero.RenterenApp;
import fr.renteren.model.SmsBean;
import fr.renteren.model.User;
import fr.renteren.model.response.IncomingSmsChunk;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each server call on to its task, off the main thread.
 */
public class AsyncTaskHelper {

    private static final String TAG = AsyncTaskHelper.class.getSimpleName();

    /** Server-side setting names; the two notification ones are those RenterenApp declares. */
    private static final String PREF_REFRESH_FREQ = "refresh_freq";

    /** Report paths given to SmsReportAsyncTask. */
    private static final String SEND_REPORT_PATH = "/api/v3/send-report";
    private static final String DELIVERY_REPORT_PATH = "/api/v3/delivery-report";

    /**
     * Stores the new SMS in the sms-to-email store, then posts every stored one as chunks; the
     * store is emptied only once the server's answer parses, so a failed post is retried with the
     * next incoming SMS.
     */
    public static void asyncHandleIncomingSms(final List<SmsBean> smsBeans, final String accessToken, Context context) {
        final Context app = context.getApplicationContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SmsBeanManager.saveSms(smsBeans, app);
                List<SmsBean> notSent = SmsBeanManager.getNotSentSms(null, app);
                if (notSent.isEmpty()) {
                    return;
                }
                // A failed request gives a null answer, which the parser does not take.
                String response = BoSpeaker.postIncomingSmsEvent(buildChunks(notSent, accessToken), app);
                List<IncomingSmsChunk> chunks = response == null ? null : JsonParser.parseIncomingSmsResponse(response);
                if (chunks != null) {
                    SmsBeanManager.deleteSms2Email(notSent, app);
                } else if (Profiles.WARN) {
                    Log.w(TAG, "★ Incoming sms not acknowledged, kept for the next post");
                }
            }
        });
    }

    /** One chunk per stored SMS, its id being the store's _id. */
    private static String buildChunks(List<SmsBean> smsBeans, String accessToken) {
        JSONArray chunks = new JSONArray();
        try {
            for (SmsBean smsBean : smsBeans) {
                JSONObject chunk = new JSONObject();
                chunk.put("id", smsBean.get_id());
                chunk.put("origin", smsBean.getOrigin());
                chunk.put("message", smsBean.getMessage());
                chunk.put("receivedDateTime", smsBean.getReceivedDateTime());
                chunk.put("tz", TimeZone.getDefault().getID());
                chunk.put("accessToken", accessToken);
                chunks.put(chunk);
            }
        } catch (JSONException e) {
            if (Profiles.ERROR) Log.e(TAG, "✘ Unable to build the incoming sms chunks", e);
        }
        return chunks.toString();
    }

    public static void asyncPostPhoneIsRinging(final String number, Context context) {
        final Context app = context.getApplicationContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BoSpeaker.postPhoneStateChange(number, TelephonyManager.EXTRA_STATE_RINGING, app);
            }
        });
    }

    public static void asyncLogin(User user, LoginActivity activity) {
        new LoginAsyncTask(user, activity).execute();
    }

    public static void asyncRegister(User user, RegisterActivity activity) {
        new RegisterAsyncTask(user, activity).execute();
    }

    public static void asyncSaveRefreshFreq(int refreshFreq, Context context) {
        savePref(PREF_REFRESH_FREQ, String.valueOf(refreshFreq), context);
    }

    public static void asyncSaveSms2Email(boolean isSms2Email, Context context) {
        savePref(RenterenApp.NOTIFIY_BY_EMAIL, String.valueOf(isSms2Email), context);
    }

    public static void asyncSaveSms2Dn(boolean isSms2Dn, Context context) {
        savePref(RenterenApp.NOTIFIY_BY_DN, String.valueOf(isSms2Dn), context);
    }

    /** The caller gives no context, so the application's is used. */
    public static void asyncSavePreference(String key, boolean value) {
        savePref(key, String.valueOf(value), RenterenApp.getInstance());
    }

    private static void savePref(String key, String value, Context context) {
        ServerSyncSettingsAsyncTask task = new ServerSyncSettingsAsyncTask();
        task.setContext(context.getApplicationContext());
        task.execute(key, value);
    }

    public static void asyncPostDeliveryReport(long _id, long id, String destination, String status, long timestamp, Context context) {
        postReport(_id, id, destination, status, timestamp, DELIVERY_REPORT_PATH, context);
    }

    public static void asyncPostSendReport(long _id, long id, String destination, String status, long timestamp, Context context) {
        postReport(_id, id, destination, status, timestamp, SEND_REPORT_PATH, context);
    }

    private static void postReport(long _id, long id, String destination, String status, long timestamp, String path, Context context) {
        new SmsReportAsyncTask(context.getApplicationContext()).execute(_id, id, destination, status, timestamp, path);
    }
}
