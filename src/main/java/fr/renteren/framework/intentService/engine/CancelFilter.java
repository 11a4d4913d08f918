/*
 * Stops canceled jobs from being sent and cancels scheduled ones. pass reads the job status. Any
 * status other than CANCELED passes. A canceled job is marked canceled in history, and if any row
 * changed, a final send report transmission is scheduled for the returned parent id.
 * cancelByIdIfScheduled follows the same scheduling rule after cancelling the sms only if it was
 * scheduled.
 */
package fr.renteren.framework.intentService.engine;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.JobManager;
import fr.renteren.framework.helpers.AlarmHelper;

public class CancelFilter {

    private static final String TAG = CancelFilter.class.getSimpleName();

    /**
     * @return true if can pass through cancel-filter
     */
    static boolean pass(long _id, Context context) {
        String status = JobManager.getJobStatus(_id, context);
        // Comparing from the constant side lets a null status pass without an exception.
        if (!SmsStatus.CANCELED.toString().equals(status)) {
            return true;
        }

        cancelBy_id(_id, context);
        if (Profiles.WARN) Log.w(TAG, "★ Job was canceled. SMS will not be sent. Aborting!");

        return false;
    }

    private static void cancelBy_id(long sms_id, Context context) {
        // update SmsHistory status to canceled
        Pair<Integer, Long> updateResult = HistoryManager.cancel(sms_id, SmsStatus.CANCELED, context);

        int cancelCount = updateResult.first;
        // Schedules the final report only when a row was actually updated, so a repeat cancel does
        // not schedule it again.
        if (cancelCount > 0) {
            Long parent_id = updateResult.second;
            AlarmHelper.setupFinalSendReportTransmission(parent_id, context);
        }
    }

    static void cancelByIdIfScheduled(long _id, Context context) {
        Pair<Integer, Long> result = HistoryManager.cancelByIdIfScheduled(_id, context);

        int cancelCount = result.first;
        if (cancelCount > 0) {
            // Was scheduled and cancelled ONLY
            Long parent_id = result.second;
            AlarmHelper.setupFinalSendReportTransmission(parent_id, context);
        } else {
            if (Profiles.WARN) Log.w(TAG, "★ Count of SMS where status was canceled is 0. No send report will be sent!");
        }
    }
}
