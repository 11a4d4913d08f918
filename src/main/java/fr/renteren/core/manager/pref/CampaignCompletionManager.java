/*
 * Schedules the final sending report once the work behind a history entry is done. For an entry
 * with a parent, the report is scheduled for the parent only when none of its children is still
 * unexecuted, and the parent is then marked executed. An entry whose parent id is zero or negative
 * gets the report scheduled for itself. The JobRecord variant decides from its sent and total
 * counters, not from the database.
 */
package fr.renteren.core.manager.pref;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.renteren.constants.SmsStatus;
import fr.renteren.core.dao.HistoryDao;
import fr.renteren.core.dao.RenterenDBAdapter;
import fr.renteren.framework.helpers.AlarmHelper;
import fr.renteren.model.repository.JobRecord;

public class CampaignCompletionManager {

    public static void if_i_am_the_last_brother_schedule_sending_report(long _id, Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        long parentId = HistoryDao.getParent_idBy_id(_id, sqLiteDatabase);

        if (parentId > 0) {

            if (HistoryDao.getCountOfChildNotYetExecuted(parentId, sqLiteDatabase) == 0) {
                AlarmHelper.setupFinalSendReportTransmission(parentId, context);

                // The parent is marked executed once no sibling is pending.
                HistoryDao.updateSmsStatus(parentId, SmsStatus.$EXECUTED, sqLiteDatabase);
            }

        } else {
            AlarmHelper.setupFinalSendReportTransmission(_id, context);
        }

        db.close();
    }

    public static void if_i_am_the_last_campaign_item_schedule_sending_report(
            JobRecord jobRecord, Context appCtx) {
        // Needs an exact match of the two counters. With 4 of 5 sent nothing happens; with 5 of 5
        // the report is scheduled under the record's sms id.
        if (jobRecord.getTotalSent() != jobRecord.getTotalSms()) return;
        AlarmHelper.setupFinalSendReportTransmission(jobRecord.getSms_id(), appCtx);
    }
}
