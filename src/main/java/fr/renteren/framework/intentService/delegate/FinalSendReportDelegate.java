/*
 * Builds the final send report JSON for a parent id from history, stores it locally, then POSTs it
 * with the saved access token to the final-send-report endpoint. buildTheIntentToCallMe creates
 * the intent for ReportingIntentService, tagged REPORT_TYPE "final". onHandleIntent reads the
 * parent id back, runs post, and logs any failure. It releases the wakeful lock only when the
 * intent was flagged withWake. callMe queues the work with withWake set to false.
 */
package fr.renteren.framework.intentService.delegate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.prowebsms.core.util.OkHttpClientBuilder;

import fr.renteren.Profiles;
import fr.renteren.common.util.http.UrlBuilderFactory;
import fr.renteren.core.manager.FinalSendReportBySmsParentManager;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.wakeful.SendReportTransmissionBReceiver;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.intentService.ReportingIntentService;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FinalSendReportDelegate {

    private static final String TAG = FinalSendReportDelegate.class.getSimpleName();
    /**
     * Content type for the request body built from the report JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void onHandleIntent(Intent intent, Context context) {
        // A missing extra gives parent id 0, and post still runs with it.
        long parent_id = intent.getLongExtra("fr.renteren.parent__id", 0);

        try {
            post(parent_id, context);
        } catch (Exception e) {
            if (Profiles.WARN) Log.w(TAG, "✘ WTF, unable to send final " +
                    "send report. Is it the: [Unable to resolve host \"www.report-server.example\": No address " +
                    "associated with hostname] error?", e);
        } finally {
            // The finally block ensures the wake lock tied to this intent is released even after a
            // failure, but only for intents built with withWake true.
            if (intent.getBooleanExtra("fr.renteren.withWake", false)) {
                SendReportTransmissionBReceiver.completeWakefulIntent(intent);
            }
        }
    }

    private static void post(long parent_id, Context context) throws Exception {
        if (Profiles.DEBUG) Log.i(TAG, "★ Going to build the finalSendReport");
        long before = System.currentTimeMillis();
        String json = HistoryManager.buildFinalSendReportTransmissionRequest(parent_id, context);
        long after = System.currentTimeMillis();
        long diffInMillis = after - before;
        // Integer division truncates: 125000 ms gives 125 seconds and 2 minutes.
        long diffInSeconds = diffInMillis / 1000;
        long diffInMinutes = diffInSeconds / 60;

        if (Profiles.DEBUG) Log.i(TAG, "★ finalSendReport build took: " + diffInMinutes + " " +
                "minutes == " + diffInSeconds + " seconds ~ diff = " + diffInMillis + " millis");

        // Store final send report to database.
        FinalSendReportBySmsParentManager.save(parent_id, json, context);

        // Ready to send...
        String token = PrefManager.getAccessToken(context);

        // The report is saved before this request is built, so a stored copy exists even when the
        // POST fails.
        OkHttpClient client = OkHttpClientBuilder.build();
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder("/api/v3/final-send-report").build())
                .post(body)
                .addHeader("Accept", "application/json; charset=utf-8")
                .addHeader("X-Access-Token", token)
                .build();

        // Runs synchronously on the calling thread; the response is closed without its status
        // being checked.
        client.newCall(request).execute().close();
    }

    /**
     * The extra keys set here must match those read in onHandleIntent.
     */
    public static Intent buildTheIntentToCallMe(long parent_id, boolean withWake, Context context) {
        if (Profiles.DEBUG) Log.i(TAG, "★ Building the intent to build & send the finalSendReport");
        Intent intent = new Intent(context, ReportingIntentService.class);
        intent.putExtra("REPORT_TYPE", "final");
        intent.putExtra("fr.renteren.parent__id", parent_id);
        intent.putExtra("fr.renteren.withWake", withWake);
        return intent;
    }

    /**
     * With withWake false, onHandleIntent skips completeWakefulIntent for this intent.
     */
    public static void callMe(Context context, long parent_id) {
        boolean withWake = false;
        Intent intent = buildTheIntentToCallMe(parent_id, withWake, context);
        WakefulIntentService.sendWakefulWork(context, intent);
    }
}
