package fr.renteren.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.renteren.FreshDatabase;
import fr.renteren.core.data.xml.handler.InfoResponseHandler;
import fr.renteren.core.manager.FinalSendReportBySmsParentManager;
import fr.renteren.core.manager.SmsBeanManager;
import fr.renteren.model.SmsBean;
import fr.renteren.model.User;
import fr.renteren.model.response.Reply;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database, its upgrades and the sms-to-email store. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final FreshDatabase database = new FreshDatabase();

    /** Writes an older renteren.db by hand: the tables of that version, an old history row and maybe a user. */
    private void writeOldDb(int version, boolean withUser) {
        // The same name and folder the app opens, so the app finds this file and upgrades it.
        File file = app.getDatabasePath("renteren.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, login TEXT NOT NULL, passwd TEXT NOT NULL, email TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE smsbean (_id INTEGER PRIMARY KEY AUTOINCREMENT, origin TEXT, destination TEXT, message TEXT, status INTEGER, received_date_time INTEGER)");
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent__id INTEGER, id INTEGER NOT NULL, message TEXT NOT NULL, title TEXT NOT NULL)");
        db.execSQL("CREATE TABLE t_sms_part (_id INTEGER PRIMARY KEY AUTOINCREMENT, sms__id INTEGER NOT NULL, sms_body TEXT NOT NULL)");
        // Version 31 and up also has the report table, and 32 and up the job table.
        if (version > 30) {
            db.execSQL("CREATE TABLE final_send_report_by_sms_parent (sms_parent__id INTEGER NOT NULL, create_date INTEGER NOT NULL, final_send_report TEXT NOT NULL)");
        }
        if (version > 31) {
            db.execSQL("CREATE TABLE job (_id INTEGER PRIMARY KEY AUTOINCREMENT, sms_id INTEGER UNIQUE, status TEXT NOT NULL, create_date INTEGER NOT NULL)");
        }
        // One history row, so a test can see whether the upgrade keeps it or drops it.
        db.execSQL("INSERT INTO history (id, message, title) VALUES (5, 'old', '+33600000001')");
        if (withUser) {
            db.execSQL("INSERT INTO user (login, passwd, email, status) VALUES ('alice', 'secret', 'a@example.org', 1)");
        }
        // Sets the user_version, which SQLiteOpenHelper compares with the app's version to choose
        // the upgrade.
        db.setVersion(version);
        // Closed before the app opens the same file.
        db.close();
    }

    private int historyRows() {
        // No columns, selection or ordering given, so every row of history is counted.
        Cursor c = AbstractDao.getDb(app).query("history", null, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void upgradeFromAnOlderVersionKeepsTheUser() {
        // From version 30 the user row survives. The report table, which 30 lacks, exists
        // afterwards and reports nothing sent for sms 1.
        writeOldDb(30, true);

        User user = UserDao.getUser(app);

        assertEquals("alice", user.getLogin());
        assertEquals("a@example.org", user.getEmail());
        assertFalse(FinalSendReportBySmsParentManager.isReportSent(1, app));
    }

    @Test
    public void everyUpgradePathRebuildsTheSchemaAndDropsTheOldRows() {
        // Only version 31 writes a user row, so at 42 a null user is expected whatever the upgrade
        // does. History ends empty in both cases.
        for (int version : new int[] { 31, 42 }) {
            writeOldDb(version, version == 31);

            User user = UserDao.getUser(app);
            if (version == 31) assertEquals("alice", user.getLogin()); else assertNull(user);
            assertEquals(0, historyRows());
            // The rebuilt report table is usable.
            assertTrue(FinalSendReportBySmsParentManager.save(1, "{}", app) > 0);

            // Close and forget the adapter before deleting the file, so the next version starts
            // from a newly written file rather than from the open database.
            FreshDatabase.drop();
            app.deleteDatabase("renteren.db");
        }
    }

    @Test
    public void freshDatabaseStoresTheUser() {
        // A new database holds no user.
        assertNull(UserDao.getUser(app));

        UserDao.insertUser(new User("bob", "pw1234", "b@example.org"), app);

        assertEquals("bob", UserDao.getUser(app).getLogin());
    }

    @Test
    public void smsToEmailStoreSavesReadsAndDeletes() {
        SmsBean first = new SmsBean("+33600000001", "hello");
        // Only the first message gets a time. The checks below expect rows back in the order they
        // were saved.
        first.setReceivedDateTime(1000L);
        SmsBeanManager.saveSms(Arrays.asList(first, new SmsBean("+33600000002", "bye")), app);

        List<SmsBean> stored = SmsBeanManager.getNotSentSms(null, app);
        assertEquals(2, stored.size());
        assertEquals("+33600000001", stored.get(0).getOrigin());
        assertEquals("hello", stored.get(0).getMessage());
        assertEquals(1000L, stored.get(0).getReceivedDateTime());

        // Deleting the stored copy removes only that row; the other one stays.
        SmsBeanManager.deleteSms2Email(Collections.singletonList(stored.get(0)), app);
        stored = SmsBeanManager.getNotSentSms(null, app);
        assertEquals(1, stored.size());
        assertEquals("bye", stored.get(0).getMessage());

        SmsBeanManager.deleteAllSms2Email(app);
        assertTrue(SmsBeanManager.getNotSentSms(null, app).isEmpty());
    }

    private static Reply parseInfo(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace-aware, so the handler's callbacks get local element names; without it,
        // localName may be empty.
        factory.setNamespaceAware(true);
        InfoResponseHandler handler = new InfoResponseHandler();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
        return handler.getInfoRepsonse();
    }

    @Test
    public void infoReplyIsRead() throws Exception {
        // The same reply, compact and indented. The whitespace text between elements must not
        // change any field, and TRUE in capitals must still read as true.
        for (String xml : new String[] {
                "<rep><status>200</status><libelle>Saved</libelle><desktopNotification>TRUE</desktopNotification></rep>",
                "<rep>\n  <status>200</status>\n  <libelle>Saved</libelle>\n  <desktopNotification>TRUE</desktopNotification>\n</rep>\n" }) {
            Reply reply = parseInfo(xml);

            assertEquals(200, reply.getStatus());
            assertEquals("Saved", reply.getLibelle());
            assertTrue(reply.isDesktopNotification());
        }
    }

    @Test
    public void infoReplyWithABadStatusKeepsTheOtherFields() throws Exception {
        // A status that is not a number leaves 0 while libelle is still read, and "yes" is not
        // taken as true.
        Reply reply = parseInfo("<rep><status>oops</status><libelle>Bad</libelle><desktopNotification>yes</desktopNotification></rep>");

        assertEquals(0, reply.getStatus());
        assertEquals("Bad", reply.getLibelle());
        assertFalse(reply.isDesktopNotification());
    }
}
