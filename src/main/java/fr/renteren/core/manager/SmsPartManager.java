/*
 * Stores and queries the individual parts of a divided SMS through SmsPartDao, with the
 * sending_status and delivery_status of each part kept in its own row. Each public method gets the
 * shared RenterenDBAdapter instance and wraps its DAO calls in one open and close of the database.
 * Most methods call open and close directly. Two of them hand the work to open__run__close as a
 * _MySynchronizedSqlTask and cast the returned Object to Integer. Counts of parts with a non-empty
 * or matching status let callers see how many parts of a message have reported back.
 */
package fr.renteren.core.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import fr.renteren.Profiles;
import fr.renteren.constants.tables.T_SMS_Part;
import fr.renteren.core.dao.SmsPartDao;
import fr.renteren.core.dao.RenterenDBAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class SmsPartManager implements T_SMS_Part {
    private static final String TAG = "SmsPartManager";

    /**
     * Saves the parts in list order, one database open and close per part, and returns the row
     * keys the DAO gave back, so three parts normally yield three keys. An empty list returns an
     * empty set without opening the database, and equal keys would collapse into one entry.
     */
    public static HashSet<Long> saveParts(ArrayList<String> divided_sms_in_parts, long sms_ID,
            int engineId, Context context) {

        HashSet<Long> key_NotSentParts = new HashSet<>();

        for (int i = 0; i < divided_sms_in_parts.size(); i++) {

            String body = divided_sms_in_parts.get(i);

            if (Profiles.INFO) {
                Log.i(TAG, String.format(
                            "★ Part: %d/%d body is %s", i + 1, divided_sms_in_parts.size(), body));
            }

            long key = savePart(sms_ID, body, engineId, context);

            key_NotSentParts.add(key);
        }

        return key_NotSentParts;
    }

    /**
     * Returns whatever key SmsPartDao.save produces, after the database has been closed again.
     */
    private static long savePart(long sms_ID, String body, int engineId, Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        long key = SmsPartDao.save(sms_ID, body, engineId, sqLiteDatabase);
        db.close();
        return key;
    }

    /**
     * Writes the status into the delivery_status column of the part row _ID and passes on the
     * DAO's result. Unlike updateStatus, it logs nothing when the update fails.
     */
    public static boolean updateDeliveryStatus(long _ID, String status, Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        boolean updated = SmsPartDao.updateStatus(_ID, new Pair<>("delivery_status", status),
                                                  sqLiteDatabase);
        db.close();
        return updated;
    }

    /**
     * Writes the sending_status column. A failed update is logged, and the database is still
     * closed before false is returned.
     */
    public static boolean updateStatus(long _ID, String status, Context context) {

        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        boolean updated = SmsPartDao.updateStatus(_ID, new Pair<>("sending_status", status),
                                                  sqLiteDatabase);
        if (!updated) {
            Log.e(TAG, "✘ WTF SMS part update failure.");
        }
        db.close();
        return updated;
    }

    /**
     * The task's Object result is cast to Integer and unboxed, so the DAO count must come back as
     * a non-null Integer.
     */
    public static int get_count_sending_status_is_not_empty(final long _id,
            Context context) {

        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        return (Integer) db.open__run__close(
            new _MySynchronizedSqlTask() {

                @Override
                public Object executeSafely(SQLiteDatabase database) {

                    return SmsPartDao.get_count_column_is_not_empty(_id, "sending_status", database);
                }
            }
        );
    }

    /**
     * Gives the same count as above for the delivery_status column, but opens and closes the
     * database directly.
     */
    public static int get_count_where_delivery_status_is_not_empty(long _id, Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        int result = SmsPartDao.get_count_column_is_not_empty(_id, "delivery_status", sqLiteDatabase);
        db.close();
        return result;
    }

    /**
     * Both steps run inside one open__run__close call. The part's delivery_status is set first,
     * then the parts of sms_id holding that same status are counted, so a successful update is
     * part of the count. For example, if two of three parts already had the status, updating the
     * third returns 3. The update's own boolean result is not checked.
     */
    public static int update_delivery_status_and_return_count_with_this_status(
            final long part__id, final long sms_id, final String deliveryStatus,
            Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);

        return (Integer) db.open__run__close(
            new _MySynchronizedSqlTask() {

                @Override
                public Object executeSafely(SQLiteDatabase database) {

                    SmsPartDao.updateStatus(part__id, new Pair<>("delivery_status", deliveryStatus),
                                            database);
                    return SmsPartDao.getCountByStatus(sms_id,
                                                       new Pair<>("delivery_status", deliveryStatus),
                                                       database);
                }
            }
        );
    }

    /**
     * Deletes one part row by _id. deleteAll below passes only the database to the DAO.
     */
    public static void delete(long _id, Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        SmsPartDao.deleteSafe(_id, sqLiteDatabase);
        db.close();
    }

    public static void deleteAll(Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();
        SmsPartDao.deleteSafe(sqLiteDatabase);
        db.close();
    }

    /**
     * Argument order differs here: the dao takes engineId before time.
     */
    public static int getCountOfExecutedInCertainPeriod(long time, int engineId, Context context) {
        RenterenDBAdapter db = RenterenDBAdapter.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.open();

        int countOfExecutedInCertainPeriod = SmsPartDao
                .getCountOfExecutedInCertainPeriod(engineId, time, sqLiteDatabase);
        db.close();
        return countOfExecutedInCertainPeriod;
    }
}
