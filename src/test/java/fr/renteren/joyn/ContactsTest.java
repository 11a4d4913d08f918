package fr.renteren.joyn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import fr.renteren.framework.activity.AllPermissionsActivity;
import fr.renteren.framework.helpers.ContactHelper;
import fr.renteren.model.Contact;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device contacts, served by a small contacts provider standing in for the system one. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The system contacts provider's part: phones, contacts and phone lookup, guarded by READ_CONTACTS. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so tearDown can close it; each setUp runs onCreate and builds a fresh database.
         */
        static SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, data1 TEXT, data2 INTEGER, data3 TEXT, contact_id INTEGER, raw_contact_id INTEGER)");
            db.execSQL("INSERT INTO contacts VALUES (1, 'Alice'), (2, NULL)");
            // data1, data2 and data3 are the number, type and label of a phone row. Row 11 holds
            // the text 'null' and contact 2 has no name; readsTheDeviceContacts relies on both.
            db.execSQL("INSERT INTO phones VALUES (10, '+33600000001', 2, NULL, 1, 1), (11, 'null', 2, NULL, 1, 1), (12, '+33600000002', 3, 'Desk', 2, 2)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Like the system provider, reading without READ_CONTACTS throws; the
            // permission-screen test depends on it.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("READ_CONTACTS");
            }
            String path = uri.getPath();
            // A phone lookup matches the stored number exactly; an unknown number gives an empty
            // cursor.
            if (path.startsWith("/phone_lookup/")) {
                return db.rawQuery("SELECT display_name, data1 AS number FROM phones JOIN contacts ON contacts._id = contact_id WHERE data1 = ?",
                        new String[] { uri.getLastPathSegment() });
            }
            // Any other path reads the phones table; projection and selection go through as given,
            // so they must name these columns.
            return db.query(path.equals("/contacts") ? "contacts" : "phones", projection, selection, args, null, null, order);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered under the contacts authority, so ContactsContract URIs reach this provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        DeviceContacts.db.close();
    }

    /**
     * Reads a private String field of Contact by name; a rename makes it throw
     * NoSuchFieldException.
     */
    private static String field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(o);
    }

    @Test
    public void readsTheDeviceContacts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        List<Contact> contacts = ContactsReader.getJoynContacts(app);
        assertEquals("Alice", ContactHelper.getContactNameFromNumber("+33600000001", app));

        // The row holding the text 'null' is skipped; a contact without a name shows its number.
        assertEquals(2, contacts.size());
        assertEquals("Alice", field(contacts.get(0), "displayName"));
        assertEquals("+33600000001", field(contacts.get(0), "displayNumber"));
        assertEquals("+33600000002", field(contacts.get(1), "displayName"));
    }

    @Test
    public void nameLookupGivesEmptyTextWhenNothingMatches() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        assertEquals("", ContactHelper.getContactNameFromNumber("", app));
        assertEquals("", ContactHelper.getContactNameFromNumber("+33699999999", app));
    }

    @Test
    public void nameLookupWithoutPermissionOpensThePermissionsScreen() {
        // No permission is granted here; an activity context lets the started permissions screen
        // be read from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("", ContactHelper.getContactNameFromNumber("+33600000001", activity));
        assertEquals(AllPermissionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
