package fr.renteren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import fr.renteren.constants.JobNature;
import fr.renteren.constants.tables.T_Job;
import fr.renteren.model.repository.JobRecord;

/**
 * Static helpers over the job table; each lookup returns null or an empty value when nothing
 * matches.
 */
public class JobDao implements T_Job {
    /**
     * nature is the raw text here, while the overloads below use JobNature.name(), which gives the
     * same stored text only if callers pass that name.
     */
    public static JobRecord getJobByCampaignId(long campaignId, String nature, SQLiteDatabase db) {
        return exec(
                "campaign_sid" + " = ? " + " AND " + "nature" + " = ? ",
                new String[] { String.valueOf(campaignId), nature }, db);
    }
    public static JobRecord getJobBySms_idAndNature(long smsId, JobNature nature, SQLiteDatabase db) {
        return exec(
                "sms_id" + " = ? " + " AND " + "nature" + " = ? ",
                new String[] {String.valueOf(smsId), nature.name()},
                db
        );
    }
    public static JobRecord getJobByCampaingSidAndNature(long campaignId, JobNature nature, SQLiteDatabase db) {
        return exec(
                "campaign_sid" + " = ? " + " AND " + "nature" + " = ? ",
                new String[] {String.valueOf(campaignId), nature.name()},
                db
        );
    }

    /**
     * Runs a query on the job table and maps the first row
     * @return une instance de jobrecord, or null when nothing matches
     */
    @Nullable
    private static JobRecord exec(String whereClause, String[] whereArgs, SQLiteDatabase db){
        // Only the selected columns are read, so fields such as nature, job_sid and sms_sid stay
        // unset on the returned record.
        Cursor c = db.query(
                "job",
                new String[] { "_id", "status", "sms_id", "total_sent", "total_sms", "campaign_sid", "relay_app_no" },
                whereClause,
                whereArgs,
                null,
                null,
                null);
        // When several rows match only the first is mapped, and no order is given; the cursor is
        // closed on both paths.
        if ( c.moveToFirst() ){
            JobRecord jobRecord = new JobRecord();

            jobRecord.set_id(c.getLong(c.getColumnIndexOrThrow("_id")));
            jobRecord.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
            jobRecord.setSms_id(c.getLong(c.getColumnIndexOrThrow("sms_id")));
            jobRecord.setTotalSent(c.getLong(c.getColumnIndexOrThrow("total_sent")));
            jobRecord.setTotalSms(c.getLong(c.getColumnIndexOrThrow("total_sms")));
            jobRecord.setCampaignSid(c.getLong(c.getColumnIndexOrThrow("campaign_sid")));
            jobRecord.setRelayAppId(c.getString(c.getColumnIndexOrThrow("relay_app_no")));
            c.close();
            return jobRecord;
        }
        c.close();
        return null;
    }

    public static String getStatusBySmsId(long smsId, SQLiteDatabase db) {
        // An empty string, not null, means no job exists for this sms.
        String status = "";

        String[] selectionArgs = new String[] {String.valueOf(smsId)};
        Cursor cursor = db.query("job", new String[] {"status"},
                "sms_id" + " = ?", selectionArgs, null, null, null);

        if (cursor.moveToFirst())
            status = cursor.getString(cursor.getColumnIndexOrThrow("status"));

        cursor.close();
        return status;
    }

    public static long save(JobRecord jobRecord, SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("sms_id", jobRecord.getSms_id());
        val.put("job_sid", jobRecord.getJobSid());
        val.put("sms_sid", jobRecord.getSmsSid());
        val.put("campaign_sid", jobRecord.getCampaignSid());
        val.put("status", jobRecord.getStatus());
        val.put("nature", jobRecord.getNature());
        val.put("relay_app_no", jobRecord.getRelayAppId());
        val.put("total_sent", jobRecord.getTotalSent());
        val.put("total_sms", jobRecord.getTotalSms());
        val.put("create_date", System.currentTimeMillis());
        // With CONFLICT_IGNORE, a row that breaks a constraint is skipped and -1 is returned
        // instead of an exception.
        return db.insertWithOnConflict("job", null, val, SQLiteDatabase.CONFLICT_IGNORE);

    }

    /**
     * Creates a minimal job row holding only the sms id, status and creation time; it returns -1
     * if a constraint rejects it.
     */
    public static long save(long smsId, String status, SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("sms_id", smsId);
        val.put("create_date", System.currentTimeMillis());
        val.put("status", status);
        return db.insertWithOnConflict("job", null, val, SQLiteDatabase.CONFLICT_IGNORE);

    }

    public static boolean update(long id, String newStatus, SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("status", newStatus);
        int upd = db.update("job", val, "_id" + " = ? ",new String[]{String.valueOf(id)});
        return upd > 0;
    }

    /**
     * Overwrites the counter with the value given rather than adding to it, so callers pass the
     * new total.
     */
    public static boolean updateTotalSent(long id, long total_sent, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("total_sent", total_sent);

        int upd = db.update("job", val, "_id" + " = ? ",new String[]{String.valueOf(id)});
        return upd > 0;
    }
}
