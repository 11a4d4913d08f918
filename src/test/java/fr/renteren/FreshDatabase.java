package fr.renteren;

import android.database.sqlite.SQLiteDatabase;

import fr.renteren.core.dao.RenterenDBAdapter;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * Test rule for any test that touches the app database: RenterenDBAdapter is a static singleton
 * that outlives the test's application and its database folder, and AbstractDao.getDb keeps its
 * database open. Before and after each test the shared database is closed (a handle left open is
 * reported as leaked once collected, and RenterenApp's StrictMode penaltyDeath then ends the test
 * JVM with exit code 10) and the singleton is dropped, so each test opens its own database.
 * Use: {@code @Rule public final FreshDatabase db = new FreshDatabase();}
 */
public class FreshDatabase extends ExternalResource {

    @Override
    protected void before() {
        drop();
    }

    @Override
    protected void after() {
        drop();
    }

    /** Closes the adapter's database if it has one, then forgets the adapter. */
    public static void drop() {
        try {
            // These names must match RenterenDBAdapter's private fields. A rename raises
            // NoSuchFieldException, which is rethrown as an AssertionError.
            Field instance = RenterenDBAdapter.class.getDeclaredField("instance");
            Field database = RenterenDBAdapter.class.getDeclaredField("database");
            instance.setAccessible(true);
            database.setAccessible(true);
            // Static field, so get takes null as the object.
            Object adapter = instance.get(null);
            SQLiteDatabase db = adapter == null ? null : (SQLiteDatabase) database.get(adapter);
            // Only an open handle is closed, so a second drop in a row does no harm.
            if (db != null && db.isOpen()) db.close();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
