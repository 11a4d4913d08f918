package fr.renteren;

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
            Field f = RenterenDBAdapter.class.getDeclaredField("instance");
            f.setAccessible(true);
            RenterenDBAdapter adapter = (RenterenDBAdapter) f.get(null);
            if (adapter != null) {
                try {
                    adapter.open().close();
                } catch (RuntimeException alreadyGone) {
                    // A connection from an earlier test may already be closed by Robolectric.
                }
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
