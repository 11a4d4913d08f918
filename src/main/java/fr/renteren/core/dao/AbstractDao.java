package fr.renteren.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs that are handed a context rather than an opened database.
 */
public class AbstractDao {

    public AbstractDao() {
    }

    /**
     * Returns the app database through the shared RenterenDBAdapter, so every DAO uses the one
     * DbOpenHelper and the one open database. Callers never close it: the open made here is not
     * matched by a close, which keeps the shared database open for the life of the process
     * instead of leaking a new handle per call.
     */
    public static SQLiteDatabase getDb(Context context) {
        return RenterenDBAdapter.getInstance(context).open();
    }
}
