package fr.renteren.framework.intentService.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import fr.renteren.Profiles;
import fr.renteren.app.NotificationHelper;
import fr.renteren.constants.SmsSentStatus;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.manager.FinalSendReportBySmsParentManager;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.framework.contentResolver.NativeSmsDatabase;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.model.SmsBean;

public class SendReportDelegate {

    public final static String TAG = SendReportDelegate.class.getSimpleName();

    /**
     * Handles one send report for one SMS part; a missing bundle is reported and dropped.
     */
    public static void onHandleIntent(Intent intent, Context context) {
        Bundle bundle = intent.getBundleExtra("sms_bean_bundle");
        if (bundle == null) {
            Log.w(TAG, "WTF, bundle is null");
            Bugsnag.notify(new Exception("WTF, bundle is null"));
            return;
        }

        // Get Sms Bean.
        final SmsBean smsBean = (SmsBean) bundle.getSerializable("sms_bean");

        // Get Intent Extras
        final long partId = intent.getLongExtra("part__id", 0);
        final int partsCount = intent.getIntExtra("parts_count", 0);
        final String sendingStatus = intent.getStringExtra("sending_status");
        final String status = SmsSentStatus.convertToUIValue(sendingStatus);

        // Update the DB to serve that a send report was received.
        HistoryManager.updateSentReport(smsBean.get_id(), status, context);
        SmsPartManager.updateStatus(partId, sendingStatus, context);

        // The count includes the part just updated above, so the update must run first for the
        // last part to match partsCount.
        int count_sending_status_is_not_empty = SmsPartManager.get_count_sending_status_is_not_empty(smsBean.get_id(), context);
        // check if number of sms part is matched
        if (count_sending_status_is_not_empty == partsCount) {
            _doReporting(smsBean, sendingStatus, context);
        }

        // Post Report to the server.
        if (shouldPostReport(context, smsBean, partsCount, count_sending_status_is_not_empty)) {
            AsyncTaskHelper.asyncPostSendReport(smsBean.get_id(), smsBean.getId(), smsBean.getDestination(), status, System.currentTimeMillis(), context);
        }
    }

    private static boolean shouldPostReport(Context context, SmsBean smsBean, int partsCount, int count_sending_status_is_not_empty) {
        // Are all send responses received?
        if (count_sending_status_is_not_empty != partsCount) {
            if (Profiles.WARN) Log.w(TAG, "★ Received send report but will not sent " +
                    "report because some parts don't have their report yet. Aborting!");
            return false;
        }

        // It is a campaign and we want post report to app
        if (smsBean.isUnicast()) {
            long parent_id = HistoryManager.getParent_idBy_id(smsBean.get_id(), context);
            // A parent_id of 0 or less means there is no campaign, so the post goes ahead.
            if (parent_id > 0 && !(FinalSendReportBySmsParentManager.isReportSent(parent_id, context))) {
                if (Profiles.WARN) Log.w(TAG, "★ Received send report but will not send " +
                        "report because this is a campaign, however final report is not yet sent. Aborting!");
                return false;
            }
        }

        return true;
    }


    /** Once all parts have a send status, record the sms locally and update its status. */
    private static void _doReporting(SmsBean sms, String sendingStatus, Context context) {
        // Uses only the status of the report that completed the count; any status other than
        // SMS_SENT marks the whole SMS as failed.
        if (sendingStatus.equals("fr.renteren.SMS_SENT")) {
            // Add sms to the native sms system
            // Check options hide sms
            if (!PrefReaderHelper.isHideSms(context)) {
                NativeSmsDatabase.save(sms, context);
            }

            // SHOW NOTIFICATION TO USER meaning the sms was successfully sent.
            // Check user preference Show Notification
            if (PrefReaderHelper.isShowNotification(context)) {
                NotificationHelper.showSmsWasSent(sms, context);
            }

            // Mark the sms as sent.
            HistoryManager.updateSmsStatus(sms.get_id(), SmsStatus.SENT, context);
        } else {
            // Mark the sms as failed.
            HistoryManager.updateSmsStatus(sms.get_id(), SmsStatus.SEND_ERR, context);
        }
    }
}
