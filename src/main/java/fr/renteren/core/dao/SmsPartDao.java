/*
 * Queries, inserts, updates and deletes rows of "t_sms_part", where each row is one part of an
 * outgoing SMS, linked to its parent message by sms__id and to an engine by engine_id. Every
 * method takes a SQLiteDatabase the caller has already opened, so opening and closing stay with
 * the caller. Counts are taken by querying only _id and reading the cursor's row count.
 * create_date and update_date hold epoch milliseconds from System.currentTimeMillis, which is what
 * the period count and the one-hour cleanups compare against.
 */
package fr.renteren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import fr.renteren.Profiles;
import fr.renteren.constants.tables.T_SMS_Part;

import java.util.concurrent.TimeUnit;

public class SmsPartDao extends AbstractDao implements T_SMS_Part {

    public static final String TAG = "SmsPartDao";

    public static int get_count_column_is_not_empty(long sms_id, String column, SQLiteDatabase database) {
        // The column name is pasted into the SQL text, so it must be a real column of the table;
        // only sms_id is bound as an argument.
        String selection = "sms__id" + " = ?" + " AND " + column + " IS NOT NULL";
        String[] selectionArgs = {String.valueOf(sms_id)};
        String[] columns = {"_id"};
        Cursor c = database.query("t_sms_part", columns, selection, selectionArgs, null, null, null);
        int count = c.getCount();
        c.close();
        return count;

    }

    public static int getCountByStatus(long sms_id, Pair<String, String> columnAndValue, SQLiteDatabase database) {
        Cursor c = getByCriteriaAsCursor(sms_id, columnAndValue, database);
        // A null cursor counts as zero, so callers always get a number.
        if (c == null) return 0;
        int count = c.getCount();
        c.close();
        return count;
    }

    public static Cursor getByCriteriaAsCursor(long sms_id, Pair<String, String> columnAndValue, SQLiteDatabase database) {
        // Pair.first becomes the column name in the SQL and Pair.second is bound as a string
        // value; for example sms 7 with ("status", "2") gives "sms__id = ? and status = ?" with
        // arguments {"7", "2"}.
        String selection = "sms__id" + " = ?" + "  and  " + columnAndValue.first + " = ? ";
        String[] selectionArgs = {String.valueOf(sms_id), columnAndValue.second};
        return database.query("t_sms_part", ALL_COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * Get the number of message parts of the given engine created after the given time
     **/
    public static int getCountOfExecutedInCertainPeriod(int currentEngineIdValue, long time, SQLiteDatabase database) {
        // The comparison is strict, so a part created exactly at time is not counted; for the last
        // minute a caller passes now minus 60000.
        String selection = "engine_id" + " = ?" + " AND " + "create_date" + " > ? ";
        String[] selectionArgs = { String.valueOf( currentEngineIdValue ), String.valueOf( time ) };
        Cursor c = database.query("t_sms_part", new String[]{"_id"}, selection, selectionArgs , null, null,null);
        int count = c.getCount();

        c.close();
        return count;
    }

    /**
     * Save a message part along with its parent sms and engine
     */
    public static long save(long sms_id, String sms_body, int engine_id, SQLiteDatabase database) {
        ContentValues initialValues = new ContentValues();
        // One timestamp is taken for both dates, so a new row starts with create_date equal to
        // update_date.
        long millis = System.currentTimeMillis();
        // Returns the new row id, or -1 on failure, as insert does.
        initialValues.put("sms__id", sms_id);
        initialValues.put("sms_body", sms_body);
        initialValues.put("engine_id", engine_id);
        initialValues.put("create_date", millis);
        initialValues.put("update_date", millis);
        return database.insert("t_sms_part", null, initialValues);
    }

    /**
     * updates part status
     */
    public static boolean updateStatus(long part__id, Pair<String, String> pair, SQLiteDatabase database) {
        ContentValues args = new ContentValues();
        args.put(pair.first, pair.second); // update status
        args.put("update_date", System.currentTimeMillis()); // update date
        String id = String.valueOf(part__id);
        String whereClause = "_id" + " = ? ";
        String[] whereArgs = {id};
        if (Profiles.DEBUG) Log.i(TAG, String.format("★ Updating part__id: %d | %s: %s", part__id, pair.first, pair.second));
        // True only when at least one row with that _id was changed; an unknown id gives false.
        return database.update("t_sms_part", args, whereClause, whereArgs) > 0;
    }

    /**
     * delete safely from parent id
     */
    public static void deleteSafe(long sms__id, SQLiteDatabase db) {
        long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
        long now = System.currentTimeMillis();
        // With now at 10,000,000 ms the cutoff is 6,400,000, so only this message's parts created
        // before then are removed and newer parts stay.
        long _1_hour_ago = (now - ONE_HOUR);
        int deletedRowsCount = db.delete("t_sms_part", "sms__id" + " = ?" + " AND " + "create_date" + " < ?", new String[]{String.valueOf(sms__id), String.valueOf(_1_hour_ago)});
        if (Profiles.DEBUG) Log.i(TAG, "★ Deleted " + deletedRowsCount + " row");
    }

    /**
     * deletes all where create_date is more than an hour ago
     */
    public static void deleteSafe(SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
        long _1_hour_ago = (now - ONE_HOUR);
        // The same one-hour cutoff as above, applied to every parent message at once.
        int deletedRowsCount = db.delete("t_sms_part", "create_date" + " < ?", new String[]{String.valueOf(_1_hour_ago)});
        if (Profiles.DEBUG) Log.i(TAG, "★ Deleted " + deletedRowsCount + " rows");
    }

}
