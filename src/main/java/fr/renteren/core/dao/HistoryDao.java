package fr.renteren.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.constants.tables.T_History;
import fr.renteren.model.SmsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities:
 * - SmsBean
 */
public class HistoryDao extends AbstractDao implements T_History {
    public static final String TAG = "HistoryDao";

    /**
     * Loads every history row into memory and closes the cursor before returning; an empty table
     * yields an empty list, never null.
     */
    public static List<SmsBean> getAll(SQLiteDatabase db) {
        List<SmsBean> list = new ArrayList<>();
        Cursor c = getAllAsCursor(db);

        // The count check never stops the loop on its own, because moveToNext already returns
        // false on an empty cursor; each row becomes one SmsBean, newest receive_time first.
        while (c.moveToNext() && c.getCount() > 0) {
            list.add(new SmsBean(c));
        }
        c.close();
        return list;
    }

    /**
     * The caller owns the returned cursor and must close it; rows come newest receive_time first.
     */
    public static Cursor getAllAsCursor(SQLiteDatabase db) {
        return db.query(
                "history",
                ALL_COLUMNS,
                null,
                null,
                null,
                null,
                "receive_time" + " DESC");
    }

    /**
     * Job rows are matched on is_job = '1', which lines up with the true value that saveSms stores
     * through ContentValues.
     */
    public static Cursor getAllJobsAsCursor(SQLiteDatabase db) {
        String selection = "is_job" + " = ? ";
        String[] selectionArgs = new String[] { "1" };
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "receive_time" + " DESC");
    }

    /**
     * Both enums are matched by their toString() text, so renaming a constant orphans rows already
     * stored under the old name.
     */
    public static Cursor getByCriteriaAsCursor(SmsType type, SmsStatus status, SQLiteDatabase db) {
        String selection = "sms_type" + " = ? " + " AND " + "sms_status" + " = ? ";

        String[] selectionArgs = new String[] {type.toString(), status.toString()};
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "receive_time" + " DESC ");
    }


    /**
     * Only children still in status NEW are returned, highest _id first, so the most recently
     * inserted queued child comes out first.
     */
    public static Cursor getByCriteriaOfParentIdThatAreQueuedAsCursor(long parentId, SQLiteDatabase db) {
        String selection = "parent__id" + " = ? " + " AND " + "sms_status" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[] {String.valueOf(parentId), SmsStatus.NEW.toString()};
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "_id" + " DESC ");
    }
    /**
     * Utility method to retrieve a list of history entries belonging to a parent
     * @param parentId id of the parent of the history
     */
    public static Cursor getByCriteriaOfParentIdAsCursor(long parentId, SQLiteDatabase db) {
        String selection = "parent__id" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[] { String.valueOf(parentId) };
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "_id" + " ASC ");
    }

    /**
     * Children come in insertion order (_id ascending), which keeps the order the children were
     * saved in.
     */
    public static Cursor getByCriteriaOfParentIdAndStatusAsCursor(SmsStatus status, long parentId, SQLiteDatabase db) {
        String selection = "parent__id" + " = ? " + " AND " + "sms_status" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[] { String.valueOf(parentId), status.toString() };
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "_id" + " ASC ");
    }


    public static Cursor getByCriteriaOfTypeAsCursor(SmsType type, long parentId, SQLiteDatabase db) {
        String selection = "parent__id" + " = ? " + " AND " + "sms_type" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[] { String.valueOf(parentId), type.toString() };
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "_id" + " ASC ");
    }
    public static Cursor getByCriteriaOfStatusAsCursor(SmsStatus status, SQLiteDatabase db) {
        String selection = "sms_status" + " = ?";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[]{status.toString()};
        return db.query("history", ALL_COLUMNS, selection, selectionArgs, null, null, "receive_time" + " DESC");
    }

    /**
     * Returns job rows still in status NEW, highest _id first; the caller closes the cursor.
     */
    public static Cursor getByCriteriaOfStatusAndJobAsCursor(SQLiteDatabase db) {
        String selection = "is_job" + " = ? " + " AND " + "sms_status" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[] { "1", SmsStatus.NEW.toString() };
        return db.query(
                "history",
                ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "_id" + " DESC ");
    }

    public static Cursor getBy_IdAsCursor(long _id, SQLiteDatabase db) {

        String[] selectionArgs = new String[] {String.valueOf(_id)};
        return db.query
                ("history", ALL_COLUMNS , "_id" + " = ? ",
                        selectionArgs, null, null, null);
    }

    /**
     * Maps the local _id to the stored id column; returns 0 when no row matches, so 0 is not a
     * usable id here.
     */
    public static long getIdBy_id(long _id, SQLiteDatabase db) {
        long id = 0;

        String[] selectionArgs = new String[] {String.valueOf(_id)};
        Cursor cursor = db.query
                ("history", new String[] {"id"} , "_id" + " = ?",
                        selectionArgs, null, null, null);

        // Only the first row is read; if several rows shared the _id only one would count, but _id
        // is the lookup key here.
        if (cursor.moveToFirst())
            id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));

        cursor.close();
        return id;
    }

    /**
     * Reverse of getIdBy_id; if several rows carry the same id, which _id comes back is not fixed
     * because no order is given.
     */
    public static long get_idById(long id, SQLiteDatabase db) {
        long _id = 0;

        String[] selectionArgs = new String[] {String.valueOf(id)};
        Cursor cursor = db.query(
                "history",
                new String[] {"_id"},
                "id" + " = ?",
                selectionArgs,
                null,
                null,
                null);

        if (cursor.moveToFirst())
            _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        cursor.close();
        return _id;
    }

    /**
     * Get a history entry by _id
     * @param _id the primary key to retrieve history
     * @return one history entry
     */
    public static SmsBean getBy_id(long _id, SQLiteDatabase db) {
        return extractSmsbeanAndCloseCursor(getBy_IdAsCursor(_id, db));
    }

    /**
     * Returns 0 when there is no job row of that type for the id, the same value as a missing row
     * in the other lookups.
     */
    public static long getJob_idByIdAndType(long id, SmsType type, SQLiteDatabase db) {
        long _id = 0;

        String[] selectionArgs = new String[] {String.valueOf(id), "1", type.toString()};
        Cursor cursor = db.query(
                "history",
                new String[] {"_id"},
                "id" + " = ? AND " + "is_job" + " = ? AND " + "sms_type" + " = ? ",
                selectionArgs,
                null,
                null,
                null);

        if (cursor.moveToFirst())
            _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        cursor.close();
        return _id;
    }

    /**
     * Rows saved through saveSms have no parent__id, so getLong gives 0 for them as well as for a
     * missing _id.
     */
    public static long getParent_idBy_id(long id, SQLiteDatabase db) {
        long parent_id = 0;

        String[] selectionArgs = new String[] {String.valueOf(id)};
        Cursor cursor = db.query(
                "history",
                new String[] {"parent__id"},
                "_id" + " = ? ",
                selectionArgs,
                null,
                null,
                null);

        if (cursor.moveToFirst())
            parent_id = cursor.getLong(cursor.getColumnIndexOrThrow("parent__id"));

        cursor.close();
        return parent_id;
    }

    /**
     * The LIMIT is added to the orderBy argument, so the query asks for at most one row, the
     * oldest child with that title.
     */
    public static SmsBean getByCriteria(String name, long id_parent, SQLiteDatabase db) {
        String selection = "parent__id" + " = ? " + " and " + "title" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);

        String[] selectionArgs = new String[] {String.valueOf(id_parent), name};
        return extractSmsbeanAndCloseCursor(
                db.query(
                        "history",
                        ALL_COLUMNS,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "_id" + " asc" + " limit 1 "));
    }

    /**
     * Retrieves the first unicast sms after the given _id that has the given type and status
     * @param status     the status of the sms
     * @param id       retrieve the sms after this _id
     * @return the matching sms or null
     */
    public static SmsBean getOneUnicastSmsByTypeAndStatus(SmsStatus status, SmsType type, long id, SQLiteDatabase db) {
        // The strict greater-than lets a caller walk through unicast rows one at a time by passing
        // back the last _id it got; start with 0 to get the first.
        String selection = "_id" + " > ? " + " and " + "sms_type" + " = ? " + " and " + "sms_status" + " = ? " + " and " + "is_unicast" + " = 1";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);
        String[] selectionArgs = new String[] {String.valueOf(id), type.toString(), status.toString()};
        return extractSmsbeanAndCloseCursor(
                db.query(
                        "history",
                        ALL_COLUMNS,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "_id" + " ASC LIMIT 1 "));
    }

    /**
     * Retrieves the first child sms of a parent that has the given type and status
     * @return SmsBean
     */
    public static SmsBean getOneByTypeAndStatusAndParentId(SmsType type, SmsStatus status, long id_parent, SQLiteDatabase db) {
        // No ORDER BY is given, so when several children match, which one is returned is up to
        // SQLite.
        String selection = "parent__id" + " = ? " + " and " + "sms_type" + " = ? " + " and " + "sms_status" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);
        String[] selectionArgs = new String[] {String.valueOf(id_parent), type.toString(), status.toString()};
        return extractSmsbeanAndCloseCursor(
                db.query(
                        "history",
                        ALL_COLUMNS,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null));
    }

    /**
     * Retrieves the first child of a parent id that has the given status
     * @return smsbean
     */
    public static SmsBean getOneByParent_idAndStatus(long id_parent, SmsStatus status, SQLiteDatabase db) {
        String selection = "parent__id" + " = ? " + " and " + "sms_status" + " = ? ";

        if(Profiles.INFO) Log.i(TAG,"\u2605 SQL selection is: "+selection);
        String[] selectionArgs = new String[] {String.valueOf(id_parent), status.toString()};
        return extractSmsbeanAndCloseCursor(
                db.query(
                        "history",
                        ALL_COLUMNS,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "_id" + " ASC LIMIT 1"));
    }


    /**
     * Counts the children that have never had an execution_timestamp written; 0 means every child
     * was executed or cancelled, or the parent has none.
     */
    public static int getCountOfChildNotYetExecuted(long parentId, SQLiteDatabase db) {

        String[] selectionArgs = new String[] {String.valueOf(parentId)};
        Cursor cursor = db.query(
                "history",
                new String[] {"_id"},
                "parent__id" + " = ? AND " + "execution_timestamp" + " IS NULL" ,
                selectionArgs,
                null,
                null,
                null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts rows run by one engine after the threshold; for example, passing now minus 60000 ms
     * counts what that engine executed in the last minute.
     */
    public static int getCountOfExecutedInCertainPeriod(int engineId, long executionTimeThreshold, SQLiteDatabase db) {

        String[] selectionArgs = new String[] {String.valueOf(engineId), String.valueOf(executionTimeThreshold)};
        Cursor cursor = db.query(
                "history",
                new String[] {"_id"},
                "engine_id" + " = ? AND " + "execution_timestamp" + " > ? " ,
                selectionArgs,
                null,
                null,
                null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * This method moves cursor pointer, extract the smsbean and close the cursor
     * @return smsbean
     */
    public static SmsBean extractSmsbeanAndCloseCursor(Cursor c) {
        // moveToFirst is enough to tell whether a row exists; the cursor is closed in both cases,
        // so callers must not use it afterwards.
        boolean hasRow = c.moveToFirst() && c.getCount()>0;
        SmsBean smsBean = hasRow ? new SmsBean(c) : null;
        c.close();
        return smsBean;
    }

    private static ContentValues getContentValuesToSave(SmsBean smsBean, boolean isJobBool, boolean isUnicast) {
        ContentValues values = new ContentValues();
        values.put("id", smsBean.getId());
        values.put("message", smsBean.getMessage());
        // receive_time is the moment of insertion, not a value taken from the bean, and the list
        // queries sort by it.
        values.put("receive_time", System.currentTimeMillis());
        values.put("scheduled_date_time", smsBean.getScheduledDateTime());
        values.put("schedule_timestamp", smsBean.getScheduleTimestamp());
        // The booleans are stored as SQLite integers 1 or 0, which the is_job and is_unicast
        // filters compare against.
        values.put("is_job", isJobBool);
        values.put("is_unicast", isUnicast);
        values.put("want_final_send_report", smsBean.isWantFinalSendReport());
        values.put("sms_type", smsBean.getType());
        values.put("sms_status", smsBean.getStatus());
        values.put("sim_slot_index", smsBean.getSimSlotIndex());

        return values;
    }
    //save a new child smsbean under the given parent
    public static long save(String name, long id_parent, SmsBean smsBean, boolean isUnicast, SQLiteDatabase db) {
        ContentValues values = getContentValuesToSave(smsBean, false, isUnicast);
        values.put("title", name);
        values.put("parent__id", id_parent);
        return save(values, db);
    }
    //save a new job smsbean titled with its destination
    public static long saveSms(SmsBean smsBean, boolean isUnicast, SQLiteDatabase db) {
        ContentValues values = getContentValuesToSave(smsBean, true, isUnicast);
        values.put("title", smsBean.getDestination());
        return save(values, db);
    }

    private static long save(ContentValues values, SQLiteDatabase db) {
        // Returns the new row id, or -1 if the insert fails.
        return db.insert("history", null, values);
    }

    /**
     * Moves every row in oldStatus to newStatus at once and stamps the change time; returns false
     * when no row was in oldStatus.
     */
    public static boolean updateSmsStatus(SmsStatus oldStatus, SmsStatus newStatus, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("sms_status", newStatus.toString());
        val.put("sms_status_change_date", System.currentTimeMillis());

        if(Profiles.INFO) Log.i(TAG,"\u2605 Updating all SMS statuses to " + newStatus + " where status is " + oldStatus);

        int upd = db.update(
                "history",
                val,
                "sms_status" + " = ? " ,
                new String[]{ oldStatus.toString()});
        return upd > 0;
    }

    public static boolean updateSmsStatus(SmsStatus oldStatus, SmsStatus newStatus, long parentId, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("sms_status", newStatus.toString());
        val.put("sms_status_change_date", System.currentTimeMillis());

        if(Profiles.INFO) Log.i(TAG,"\u2605 Updating all SMS statuses to " + newStatus + " where status is " + oldStatus);

        // The parent id goes in as text, which SQLite converts for comparison against the numeric
        // column.
        int upd = db.update(
                "history",
                val,
                "sms_status" + " = ? AND " + "parent__id" + " = ?",
                new String[]{ oldStatus.toString(), ""+parentId });
        return upd > 0;
    }

    public static boolean updateSmsStatus(long id, SmsStatus status, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("sms_status", status.toString());
        val.put("sms_status_change_date", System.currentTimeMillis());
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms status to "+status+" sms _id is "+id);
        int upd = db.update(
                "history",
                val,
                "_id" + " = ? " ,
                new String[]{ String.valueOf(id)});
        return upd > 0;
    }

    /**
     * Unlike the other status updates this one leaves sms_status_change_date untouched, and it
     * stamps the row with the engine that ran it for getCountOfExecutedInCertainPeriod.
     */
    public static boolean updateSmsStatusAndExecutionTimestampAndEngineId(long id, SmsStatus status, long executionTimeStamp, int engineId, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("sms_status", status.toString());
        val.put("execution_timestamp", executionTimeStamp);
        val.put("engine_id", engineId);
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms execution timestamp and status to "+status+" sms _id is "+id+" engineID: "+engineId);
        int upd = db.update(
                "history",
                val,
                "_id" + " = ? " ,
                new String[]{ String.valueOf(id)});
        return upd > 0;
    }

    public static boolean updateSmsType(long id, SmsType type, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("sms_type", type.toString());
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms type to "+type+" sms _id is "+id);
        int upd = db.update(
                "history",
                val,
                "_id" + " = ? " ,
                new String[]{ String.valueOf(id)});
        return upd > 0;
    }

    public static boolean updateSmsTypeForChild(long idParent, SmsType type, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("sms_type", type.toString());
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms type to "+type+" where parent _id is "+idParent);
        int upd = db.update(
                "history",
                val,
                "parent__id" + " = ? " ,
                new String[]{ String.valueOf(idParent)});
        return upd > 0;
    }


    /**
     * The deliveryStatus value is only logged; the update writes nothing but the change time.
     */
    public static boolean updateSmsDeliveryStatus(long id, String deliveryStatus, SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("sms_status_change_date", System.currentTimeMillis());
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms status to "+deliveryStatus+" sms _id is "+id);
        int upd = db.update(
                "history",
                val,
                "_id" + " = ? " ,
                new String[]{ String.valueOf(id)});
        return upd > 0;
    }

    public static boolean updateSentReport(String sentReport, long id, SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("sent_report", sentReport);
        val.put("sent_report_timestamp", System.currentTimeMillis());
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms sent report to "+sentReport+" sms _id is "+id);
        return updateReport(val, id, db);
    }

    public static boolean updateDeliveryReport(String deliveryReport, long id, SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("delivery_report", deliveryReport);
        val.put("delivery_report_timestamp", System.currentTimeMillis());
        if(Profiles.INFO) Log.i(TAG,"\u2605 updating sms delivery report to "+deliveryReport+" sms _id is "+id);
        return updateReport(val, id, db);
    }

    /**
     * Shared by the report updates; false means no row has that _id.
     */
    public static boolean updateReport(ContentValues val, long id, SQLiteDatabase db) {
        int upd = db.update(
                "history",
                val,
                "_id" + " = ? " ,
                new String[]{ String.valueOf(id)});
        return upd > 0;
    }

    public static int cancelBySms_id(long id, String status, long executionTimeStamp, SQLiteDatabase db) {
        return cancel("_id", id, status, null, executionTimeStamp, db);
    }

    public static int cancelByParent_id(long parentId, String status, long executionTimeStamp, SQLiteDatabase db) {
        return cancel("parent__id", parentId, status, null, executionTimeStamp, db);
    }

    /**
     * @param parent_id id of the parent
     * @param executionTimeStamp executionTimeStamp
     * @param db writable db
     * @return number of affected rows
     */
    public static int cancelByParent_idAndTypeScheduled(long parent_id, long executionTimeStamp, SQLiteDatabase db) {
        return cancel("parent__id", parent_id, SmsStatus.CANCELED.toString(), SmsType.SCHEDULED_SMS, executionTimeStamp, db);
    }

    /**
     * Updates the sms status to the given value and the execution_timestamp,
     * only for sms whose sms_status is new
     * @param field _id, parent id or something else
     * @param _id id of sms or parent depending on you want to cancel single sms or a list of sms
     * @param status  status
     * @param smsType optional sms type restriction, ignored when null
     * @param executionTimeStamp execution timestamp
     * @param db writable sqlite database
     * @return integer |  number of affected rows
     */
    private static int cancel(String field, long _id, String status, SmsType smsType, long executionTimeStamp, SQLiteDatabase db) {

        ContentValues val = new ContentValues();
        val.put("execution_timestamp", executionTimeStamp);
        val.put("sms_status", status);

        if(Profiles.INFO) Log.i(
                TAG,
                String.format(
                        "\u2605 Update sms history: %s=%d %s=%s %s=%d",
                        field, _id, "sms_status", status, "execution_timestamp", executionTimeStamp
                )
        );

        String where = field + " = ? " + " AND " + "sms_status" + " = ? ";
        // The optional type condition and its argument are appended together, so the placeholders
        // and the argument list stay in step.
        if(smsType != null){
            where += " AND " + "sms_type" + " = ? ";
        }
        List<String> whereAgrs = new ArrayList<>();
        whereAgrs.add(String.valueOf(_id));
        whereAgrs.add(SmsStatus.NEW.toString());
        if(smsType != null){
            whereAgrs.add(smsType.toString());
        }
        return db.update(
                "history",
                val,
                where,
                whereAgrs.toArray(new String[0]));
    }

    public static void deleteHistoryExceptCriteria(SmsType type, SQLiteDatabase db) {
        if(Profiles.INFO) Log.i(TAG,"\u2605 Deleting history except those with type: " + type);
        // The explicit IS NULL test is needed because != on a null type is not true in SQL, so
        // untyped rows would otherwise survive.
        db.delete(
                "history",
                "sms_type" + " is null " + " or " + "sms_type" + " != ? ",
                new String[]{ type.toString() });
    }

    public static void deleteHistoryByCriteria(SmsType type, SmsStatus status, SQLiteDatabase db) {
        if(Profiles.INFO) Log.i(TAG,"\u2605 Deleting history by criteria: Type: " + type + " status: " + status);
        db.delete(
                "history",
                "sms_type" + " = ? " + " and " + "sms_status" + " = ? ",
                new String[]{ type.toString(), status.toString() });
    }

    /**
     * Opens its own database from the context; returns false when the table was already empty.
     */
    public static boolean deleteAllHistory(Context context) {

        if(Profiles.INFO) Log.i(TAG,"\u2605 Deleting all history\u2026");

        int rowsDeleted = getDb(context).delete("history", null, null);

        return rowsDeleted > 0;
    }

    public static void deleteHistory(long _id, SQLiteDatabase db) {
        db.delete("history", "_id=" + _id, null);
    }

}
