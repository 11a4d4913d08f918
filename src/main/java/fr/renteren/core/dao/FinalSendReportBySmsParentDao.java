package fr.renteren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.renteren.Profiles;

/**
 * Static helpers over the final_send_report_by_sms_parent table: one row per campaign parent whose
 * final send report was built and posted.
 */
public class FinalSendReportBySmsParentDao {

    private static final String TAG = FinalSendReportBySmsParentDao.class.getSimpleName();

    /**
     * Stores the final send report of the parent sms.
     * @return the row id, or -1 when the insert fails
     */
    public static long save(long sms_id, String report, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("sms_parent__id", sms_id);
        values.put("create_date", System.currentTimeMillis());
        values.put("final_send_report", report);
        if (Profiles.DEBUG) Log.d(TAG, "★ Saving final send report of parent: " + sms_id);
        return db.insert("final_send_report_by_sms_parent", null, values);
    }

    /**
     * True once a final send report has been stored for the parent sms.
     */
    public static boolean isReportSent(long sms_id, SQLiteDatabase db) {
        Cursor c = db.query(
                "final_send_report_by_sms_parent",
                new String[] { "sms_parent__id" },
                "sms_parent__id" + " = ? ",
                new String[] { String.valueOf(sms_id) },
                null,
                null,
                null);
        boolean sent = c.getCount() > 0;
        c.close();
        return sent;
    }
}
