/*
 * Handles a delivery report for one SMS part: it reads the serialized SmsBean and the part extras
 * from the intent, records the part's delivery status, then updates the history rows. It then
 * decides whether to post a delivery report to the server and whether to delete the sms's part
 * rows. Posting waits until every part has a delivery status. If the sms has a positive parent id,
 * posting also waits until the parent's final send report is marked sent. Part rows are deleted
 * only after the delivered-status update reports that all parts are delivered.
 */
package fr.renteren.framework.intentService.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsSentStatus;
import fr.renteren.core.manager.FinalSendReportBySmsParentManager;
import fr.renteren.core.manager.HistoryManager;
import fr.renteren.core.manager.SmsPartManager;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.model.SmsBean;

public class DeliveryReportDelegate {

    private static final String TAG = DeliveryReportDelegate.class.getSimpleName();

    public static void onHandleIntent(Intent intent, Context context) {
        // Precondition: the intent carries this bundle with an SmsBean under "sms_bean"; both are
        // dereferenced directly.
        Bundle bundle = intent.getBundleExtra("sms_bean_bundle");

        // Get Sms Bean.
        final SmsBean smsBean = (SmsBean) bundle.getSerializable("sms_bean");
        final long smsID = smsBean.get_id();

        // Get Intent Extras
        final long partId = intent.getLongExtra("part__id", 0);
        final int partsCount = intent.getIntExtra("parts_count", 0);
        final String deliveryStatus = intent.getStringExtra("delivery_status");
        final String status = SmsSentStatus.convertToUIValue(deliveryStatus);

        // Update the DB to serve that a delivery report was received.
        int deliveredPartsCount = -1;
        // Only a delivered status updates the sms delivery status and yields a count; any other
        // status updates just the part row and the UI report text.
        if (deliveryStatus.equals("fr.renteren.SMS_DELIVERED")) {
            // update the count
            deliveredPartsCount = SmsPartManager.update_delivery_status_and_return_count_with_this_status(partId, smsID, deliveryStatus, context);
            // Update both smsHistory's and smsCampaign's delivery status.
            HistoryManager.updateSmsDeliveryStatus(smsID, deliveryStatus, context);
            HistoryManager.updateDeliveryReport(status, smsID, context);
        } else {
            SmsPartManager.updateDeliveryStatus(partId, deliveryStatus, context);
            // Update both smsHistory's and smsCampaign's delivery status.
            HistoryManager.updateDeliveryReport(status, smsID, context);
        }

        // Post Report to the server.
        if (shouldPostDeliveryReport(context, smsID, partsCount)) {
            // Prefers the history row's server id and destination; when no row is found for the
            // local id, it falls back to the values in the intent's bean.
            SmsBean smsBeanWithServerId = HistoryManager.getBy_id(smsID, context);
            if (smsBeanWithServerId == null) {
                AsyncTaskHelper.asyncPostDeliveryReport(smsID, smsBean.getId(), smsBean.getDestination(), status, System.currentTimeMillis(), context);
            } else {
                AsyncTaskHelper.asyncPostDeliveryReport(smsID, smsBeanWithServerId.getId(), smsBeanWithServerId.getDestination(), status, System.currentTimeMillis(), context);
            }
        }

        // Example: a 3-part sms whose third delivered report returns 3, equal to partsCount 3,
        // deletes the parts. This runs after the posting check because that check counts these
        // part rows.
        if(deliveredPartsCount == partsCount){
            SmsPartManager.delete(smsID, context);
        }
    }

    /**
     * Returns true only when every part has reported and no pending parent final report blocks
     * posting.
     */
    private static boolean shouldPostDeliveryReport(Context context, long _id, int partsCount) {
        // Are all delivery reports received?
        int count_where_delivery_status_is_not_empty = SmsPartManager.get_count_where_delivery_status_is_not_empty(_id, context);
        // Counts parts with any non-empty delivery status, failures included. With 2 of 3 parts
        // reported, this returns false and nothing is posted yet.
        if (count_where_delivery_status_is_not_empty != partsCount) {
            if (Profiles.WARN) Log.w(TAG, "★ Received delivery report but will not sent " +
                    "report because some parts don't have their delivery report yet. Aborting!");
            return false;
        }

        // It is a campaign and we want post report to app
        long parent_id = HistoryManager.getParent_idBy_id(_id, context);
        // A positive parent id means the sms belongs to a parent, whose final send report must be
        // marked sent before per-sms reports go out.
        if (parent_id > 0 && !(FinalSendReportBySmsParentManager.isReportSent(parent_id, context))) {
            if (Profiles.WARN) Log.w(TAG, "★ Received delivery report but will not sent " +
                    "report because this is a campaign, however final report is not yet sent. Aborting!");
            return false;
        }

        return true;
    }
}
