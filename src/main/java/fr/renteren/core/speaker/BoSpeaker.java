/*
 * Sends the device's HTTP calls to the server and returns or acts on the replies, using OkHttp.
 * Every method follows the same path: build a URL from a path with UrlBuilderFactory, attach the
 * access token (as a form field, a query parameter or an X-Access-Token header), run the call
 * synchronously with execute(), and close the body in finally. Network and parsing errors are
 * logged and swallowed, so String-returning methods give null instead of throwing. Certain status
 * codes hand control to MuteListenerFacade.onServer400. postDeviceInfo stores a suuid in
 * PrefManager, and deletePushId later reads that stored value.
 */
package fr.renteren.core.speaker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.prowebsms.core.util.OkHttpClientBuilder;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.app.NotificationHelper;
import fr.renteren.common.util.http.UrlBuilderFactory;
import fr.renteren.constants.request.Params;
import fr.renteren.core.data.json.DeviceInfoBuilder;
import fr.renteren.core.data.json.JsonParser;
import fr.renteren.core.facade.MuteListenerFacade;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.contentResolver.NativeSmsDatabase;
import fr.renteren.framework.helpers.NetworkHelper;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.model.response.SmsListByActions;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Speaks with the server to fetch or post SMS, jobs, device and settings data.
 */
public class BoSpeaker {
    /**
     * Log tag shared by every Log call in this class.
     */
    public static final String TAG = "BoSpeaker";

    /**
     * Fetch sms update or delete actions and execute them (mark as read).
     *
     * @param context content
     */
    public static void fetchSmsAndExecuteActions(Context context) {
        // Declared outside the try so that finally can close the body. It stays null if execute()
        // throws, and the null check then skips the close.
        Response response = null;
        // Here the access token travels as a query parameter. The v3 job methods send it in the
        // X-Access-Token header instead.
        HttpUrl url = UrlBuilderFactory.builder("/api/update-or-delete-sms-action")
                .addQueryParameter(Params.ACCESS_TOKEN.toString(), PrefManager.getAccessToken(context))
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .get().build();

        try {
            // execute() blocks the calling thread until a response arrives or an IOException is
            // thrown, so callers must not run this on the main thread.
            response = OkHttpClientBuilder.build().newCall(request).execute();
            // A non-2xx reply is ignored without logging, and its body is still closed in finally.
            if (response.isSuccessful()) {
                String resp = response.body().string();

                SmsListByActions smsListByActions = JsonParser.parseUpdateOrDeleteSmsAction(resp);
                // Only the "mark_as_read_action" action is carried out; any other action in the
                // list is ignored. Exceptions from parsing or from a missing list are caught by
                // the generic catch below.
                if (smsListByActions.getActions().contains("mark_as_read_action")) {
                    NativeSmsDatabase.markSmsAsRead(smsListByActions.getMessages(), context);
                }
            }
        } catch (Exception e) {
            // Logging here depends on the Profiles.ERROR flag, while most other methods in this
            // class log errors unconditionally.
            if (Profiles.ERROR) {
                Log.e(TAG, "\u2718 WTF", e);
            }
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }


    /**
     * Returns the raw body of a GET to the v3 new-job endpoint without checking the HTTP status,
     * so the caller also receives error payloads. Any exception, including one from building the
     * URL, gives null.
     */
    public static String pullNewJob(Context context) {
        Response response = null;
        try {
            HttpUrl url = UrlBuilderFactory.builder("/api/v3/get-new-job")
                    .addQueryParameter("deviceUniqueId", Utils.getDeviceUniqueId(context))
                    .build();

            if (Profiles.DEBUG) {
                Log.i(TAG, "\u2605 url is : " + url.toString());
            }

            final Request request = new Request.Builder()
                    .url(url).header("Accept", "application/json")
                    .header("X-Access-Token", PrefManager.getAccessToken(context)).get().build();
            // A null response is only possible if execute() throws; in that case the catch returns
            // null and finally skips the close.
            response = OkHttpClientBuilder.build().newCall(request).execute();
            return response.body().string();
        } catch (Exception ex) {
            Log.e(TAG, "\u2718 WTF", ex);
            return null;
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Fetches the items of one campaign as a raw string. The id is sent in decimal, so 42 becomes
     * campaignId=42, next to the device unique id.
     */
    public static String pullCampaignItemJobs(final long campaignToSendJobId, Context context) {
        Response response = null;
        try {
            HttpUrl url = UrlBuilderFactory.builder("/api/v3/job/campaign-items")
                    .addQueryParameter("deviceUniqueId", Utils.getDeviceUniqueId(context))
                    .addQueryParameter("campaignId", String.valueOf(campaignToSendJobId))
                    .build();

            if (Profiles.DEBUG) {
                Log.i(TAG, "\u2605 URL is : " + url.toString());
            }
            final Request request = new Request.Builder()
                    .url(url).header("Accept", "application/json")
                    .header("X-Access-Token", PrefManager.getAccessToken(context)).get().build();
            response = OkHttpClientBuilder.build().newCall(request).execute();
            // The body is read once into a string, so the debug log and the return value show the
            // same content. A body cannot be read a second time.
            String responseString = response.body().string();
            if (Profiles.DEBUG) {
                Log.i(TAG, "\u2605 Response is: " + responseString);
            }
            return responseString;
        } catch (Exception ex) {
            Log.e(TAG, "\u2718 WTF", ex);
            return null;
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Pull new sms from the server.
     *
     * @param context content
     *
     * @return server response, or null on failure
     */
    public static String pullNewSms(Context context) {
        // Stays null unless string() finishes, so null covers both connection and read failures.
        String responseBody = null;
        Response response = null;
        
        // Built before the try, so anything thrown while building the form or URL is not caught in
        // this method.
        RequestBody formBody = new FormBody.Builder()
                .add("accessToken", PrefManager.getAccessToken(context)).build();
        final Request request = new Request.Builder().url(UrlBuilderFactory.builder("/api/v1/sms/pull").build()).header("Accept", "application/json").post(formBody).build();

        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
            responseBody = response.body().string();
        } catch (ConnectException e) {
            Log.e(TAG, "\u2718 is server down? " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return responseBody;
    }

    /**
     * Post heartbeat for gcm.
     *
     * @param ping    string
     * @param context context
     */
    public static void postHeartbeat(String ping, Context context) {
        // Both the ping and the stored token are required; an empty or null value for either stops
        // the call before any request is made.
        String accessToken = PrefManager.getAccessToken(context);
        if (TextUtils.isEmpty(ping) || TextUtils.isEmpty(accessToken)) {
            // When the token is empty, its own (empty or null) value is printed. When only the
            // ping is missing, "<hidden>" is printed instead, so a real token never reaches the
            // log or Bugsnag.
            String message = "WTF, accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "<hidden>")
                    + " or ping " + ping + " is null";
            Log.w(TAG, message);
            // Reports a handled exception to Bugsnag without throwing, then returns without
            // posting.
            Bugsnag.notify(new Exception(message));
            return;
        }

        Response response = null;
        RequestBody formBody = new FormBody.Builder()
                .add("accessToken", accessToken)
                .add("ping", ping)
                .build();

        final Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/api/v1/heartbeat/gcm").build())
                .header("Accept", "application/json")
                .post(formBody).build();

        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
            // Only status 401 triggers the logout handler. Any other failed status is ignored.
            if (!response.isSuccessful() && response.code() == 401) {
                Log.e(TAG, "\u2718 Going to logout");
                MuteListenerFacade.onServer400(context);
            }
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Post chunks of incoming sms.
     *
     * @return server response
     */
    public static String postIncomingSmsEvent(final String jsonObjSms, Context context) {
        // Stays null when an exception occurs. Otherwise it holds whatever body the server sent,
        // including the body of a 401.
        String responseStr = null;
        Response response = null;

        // Add params.
        RequestBody formBody = new FormBody.Builder()
                .add(Params.ACCESS_TOKEN.toString(), PrefManager.getAccessToken(context))
                .add("Chunks", jsonObjSms)
                .build();

        final Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/api/incoming-sms").build())
                .header("Accept", "application/json")
                .post(formBody).build();

        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
            // On a 401 the logout handler runs, but the body is still read and returned
            // afterwards.
            if (!response.isSuccessful() && response.code() == 401) {
                Log.e(TAG, "\u2718 Going to logout");
                MuteListenerFacade.onServer400(context);
            }
            responseStr = response.body().string();
        } catch (ConnectException e) {
            if (Profiles.ERROR) {
                Log.e(TAG, "\u2718 NetworkErrorException, let's see if mobile data are enabled or not", e);
            }
            if (!NetworkHelper.isMobileDataEnabled(context)) {
                NotificationHelper.showMobileDataDisabled(context);
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } catch (Exception e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return responseStr;
    }

    /**
     * Post a missed call to the platform (or any other webservice).
     *
     * @return response, can be null
     */
    public static String postMissedCall(String missedCallAsJson, final String uri, Context context) {
        // Null is returned when any exception occurs; the status code is never checked.
        String responseStr = null;
        Response response = null;

        try {
            // The endpoint path comes from the caller through uri, so the same code can post to
            // different services. The request is built inside the try, so URL-building errors are
            // logged instead of thrown.
            final Request request = new Request.Builder()
                    .url(UrlBuilderFactory.builder(uri).build()).header("Accept", "application/json")
                    .header("X-Access-Token", PrefManager.getAccessToken(context))
                    .post(RequestBody.create(MediaType.parse("application/json"), missedCallAsJson))
                    .build();
            response = OkHttpClientBuilder.build().newCall(request).execute();
            responseStr = response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return responseStr;
    }

    /**
     * Post information of the relay app.
     *
     * @param json    post data
     * @param context content
     */
    public static void postEngineInfo(String json, Context context) {
        Response response = null;
        try {
            if (Profiles.DEBUG) {
                Log.i(TAG, "Going to post the following: " + json);
            }

            final Request request = new Request.Builder()
                    .url(UrlBuilderFactory.builder("/api/v3/relay-info").build())
                    .header("Accept", "application/json")
                    .header("X-Access-Token", PrefManager.getAccessToken(context))
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
            response = OkHttpClientBuilder.build().newCall(request).execute();
            // Success only leads to a debug log of the reply; a failed status is dropped.
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                if (Profiles.DEBUG) {
                    Log.i(TAG, "\u2605 Response: " + responseStr);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "\u2718 WTF", ex);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Post device information.
     *
     * @param context content
     */
    public static void postDeviceInfo(Context context) {
        Response response = null;
        try {
            // A null result ends the method before any request is made. The debug message links
            // that case to the read_phone_state permission.
            String deviceInfoJson = DeviceInfoBuilder.build(context);
            if (deviceInfoJson == null) {
                if (Profiles.DEBUG) {
                    Log.i(TAG, "\u2718 missing read_phone_state permission. abort posting device info...");
                }
                return;
            }

            final Request request = new Request.Builder()
                    .url(UrlBuilderFactory.builder("/api/v3/device-info").build())
                    .header("Accept", "application/json")
                    .header("X-Access-Token", PrefManager.getAccessToken(context))
                    .post(RequestBody.create(MediaType.parse("application/json"), deviceInfoJson)).build();
            response = OkHttpClientBuilder.build().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                if (Profiles.DEBUG) {
                    Log.i(TAG, "\u2605 Response: " + responseStr);
                }
                // On success the server's suuid is parsed and saved. deletePushId later sends that
                // stored value, so this method must have succeeded before for deletion to carry a
                // current suuid.
                String suuid = JsonParser.parseSuuid(responseStr);
                PrefManager.setSmartphoneSuuid(suuid, context);
            }
        } catch (Exception ex) {
            Log.e(TAG, "\u2718 WTF", ex);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Post push id to server for push notifications.
     *
     * @param pushId      string
     * @param accessToken accessToken
     * @param context     context
     */
    public static void postPushId(String pushId, String accessToken, Context context) {
        // Device info is posted first, as a separate blocking request. Its errors are swallowed,
        // so the push-id request below goes out whether or not that post worked.
        postDeviceInfo(context);
        // Uses the accessToken passed in by the caller rather than the one in PrefManager. This
        // lets a token be used before, or instead of, the stored one.
        RequestBody formBody = new FormBody.Builder()
                .add("accessToken", accessToken)
                .add("deviceUniqueId", Utils.getDeviceUniqueId(context))
                .add("registrationID", pushId)
                .build();

        final Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/service/fcm/save").build())
                .header("Accept", "application/json")
                .post(formBody).build();
        Response response = null;
        try {
            // The response status is not checked; only IO failures are logged.
            response = OkHttpClientBuilder.build().newCall(request).execute();
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Delete push id on the server.
     *
     * @param accessToken accessToken
     * @param context     context
     */
    public static void deletePushId(String accessToken, Context context) {
        // Identifies the registration to remove by the stored suuid (saved by postDeviceInfo) and
        // the stored registration id, alongside the caller's token.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("accessToken", accessToken);
        builder.add("suuid", PrefManager.getSmartphoneSuuid(context));
        builder.add("pushId", PrefReaderHelper.getRegistrationIDPref(context));

        final Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/api/v3/android/push-id/delete/v1").build())
                .header("Accept", "application/json")
                .post(builder.build()).build();
        Response response = null;
        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Post a phone state change to the platform.
     */
    public static void postPhoneStateChange(String incomingNumber, String state, Context context) {
        // The name of the call-state parameter is read from a string resource rather than written
        // as a literal.
        RequestBody formBody = new FormBody.Builder()
                .add("accessToken", PrefManager.getAccessToken(context))
                .add("phoneNumber", incomingNumber)
                .add(context.getString(R.string.PARAMAMETER_CALL_STATE), state)
                .build();

        final Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/api/v1/phone-state-change")
                        .build()).header("Accept", "application/json")
                .post(formBody).build();
        Response response = null;
        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
            // Unlike the heartbeat and incoming-SMS calls, this endpoint runs the logout handler
            // on status 400, not 401.
            if (!response.isSuccessful() && response.code() == 400) {
                Log.e(TAG, "\u2718 Going to logout");
                MuteListenerFacade.onServer400(context);
            }
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Post status of sent sms.
     *
     * @param number          Phone number string
     * @param statusTimestamp String
     * @param context         Context
     */
    public static void postSmsReport(long smsId, String number, String status, long statusTimestamp, String url, Context context) {
        // The numeric id and timestamp are sent as decimal strings; for example, smsId 7 and
        // timestamp 1000 become "7" and "1000".
        RequestBody formBody = new FormBody.Builder()
                .add(Params.ACCESS_TOKEN.toString(), PrefManager.getAccessToken(context))
                .add("smsId", String.valueOf(smsId))
                .add("phoneNumber", number)
                .add("status", status)
                .add("statusTimestamp", String.valueOf(statusTimestamp))
                .build();

        // The path comes from the caller. The reply is never inspected, so a rejected report only
        // goes unnoticed unless the IO fails.
        final Request request = new Request.Builder().url(UrlBuilderFactory.builder(url).build()).header("Accept", "application/json").post(formBody).build();
        Response response = null;
        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Save a key/value setting on the server.
     *
     * @param context content
     * @param key     name of the setting that changed
     * @param value   the value
     */
    public static void savePref(String key, String value, Context context) {
        // A single key/value pair per request; the pref_key and pref_value form names are what the
        // endpoint reads.
        RequestBody formBody = new FormBody.Builder()
                .add(Params.ACCESS_TOKEN.toString(), PrefManager.getAccessToken(context))
                .add("pref_key", key)
                .add("pref_value", value)
                .build();

        final Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/service/save_pref").build())
                .header("Accept", "application/json")
                .post(formBody).build();
        Response response = null;
        try {
            // The outcome is not checked; only an IOException is logged, and the server's answer
            // is discarded.
            response = OkHttpClientBuilder.build().newCall(request).execute();
        } catch (IOException e) {
            Log.e(TAG, "\u2718 WTF", e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }
}
