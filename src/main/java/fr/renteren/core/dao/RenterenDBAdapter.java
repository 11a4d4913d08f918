package fr.renteren.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.manager._MySynchronizedSqlTask;
import fr.renteren.framework.db.DbOpenHelper;
import fr.renteren.model.SmsBean;

import java.util.List;

public class RenterenDBAdapter {

    private static final String TAG = "RenterenDBAdapter";

    private static RenterenDBAdapter instance;

    private DbOpenHelper renterenDBOpenHelper;

    private SQLiteDatabase database;

    private int mOpenCounter;

    /**
     * Lazy singleton, synchronized so that two threads calling this at the same time share one
     * adapter. It keeps the application context to avoid holding on to an activity.
     */
    public static synchronized RenterenDBAdapter getInstance(Context ctx) {
        if (instance == null) {
            instance = new RenterenDBAdapter(ctx.getApplicationContext());
        }
        return instance;
    }

    private RenterenDBAdapter(Context context) {
        renterenDBOpenHelper = new DbOpenHelper(context);
    }

    /**
     * Opening, running and closing happen under this instance's lock, so the open counter and the
     * task's use of the database stay consistent with each other.
     */
    public synchronized Object open__run__close(_MySynchronizedSqlTask task) {
        SQLiteDatabase database = _open();
        Object result = task.executeSafely(database);
        _close();
        return result;
    }

    public synchronized SQLiteDatabase open() {
        return _open();
    }

    private SQLiteDatabase _open() {
        // Reference count: only the first open creates the handle and only the last close releases
        // it. Every open must be matched by exactly one close.
        mOpenCounter += 1;
        if (mOpenCounter == 1) {
            // Opening new database
            try {
                database = renterenDBOpenHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                // Falls back to a read-only database if the writable one cannot be opened, for
                // example when the disk is full; writes will then fail.
                database = renterenDBOpenHelper.getReadableDatabase();
            }
        }
        return database;
    }

    public synchronized void close() {
        _close();
    }

    private void _close() {
        mOpenCounter -= 1;
        if (mOpenCounter == 0) {
            // Closing database
            database.close();
        }
    }

    /**
     * Deletes the given messages from the sms table
     */
    public void deleteSms2Email(List<SmsBean> messages) {

        for (SmsBean m : messages) {
            if (m != null) {
                // Each open() is matched by a close().
                open().delete(
                        "smsbean",
                        "_id" + " = " + m.get_id(), null);
                close();
            }
        }

    }

    /**
     * Deletes all messages from the sms table.
     * @return true if at least one row was deleted
     */
    public boolean deleteAllSms2Email() {
        if (Profiles.INFO) Log.i(TAG, "Deleting all sms 2 email ...");
        boolean deleted = open().delete("smsbean", null, null) > 0;
        close();
        return deleted;
    }

}
