package fr.renteren.core.manager;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work handed to RenterenDBAdapter.open__run__close; it receives the open database and returns the
 * result.
 */
public abstract class _MySynchronizedSqlTask {
    public abstract Object executeSafely(SQLiteDatabase database);
}
