/*
 * Creates and migrates the app's SQLite schema of six tables (user, smsbean, history, t_sms_part,
 * final_send_report_by_sms_parent, job) and their indexes. onCreate builds them through create.
 * onUpgrade branches on the old version, and on every path except version 99999 it ends in
 * hardUpgrade, which drops all six tables, calls create again and reinserts only the stored user.
 */
package fr.renteren.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.dao.UserDao;
import fr.renteren.model.User;

public class DbOpenHelper extends SQLiteOpenHelper
{
    private final static String TAG = DbOpenHelper.class.getSimpleName();

    /**
     * When this number rises, SQLiteOpenHelper calls onUpgrade on the next open, passing the
     * stored version as oldVersion.
     */
    private final static int DATABASE_VERSION = 43;
    private final static String DATABASE_NAME = "renteren.db";

    public DbOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        if (Profiles.INFO)
            Log.i(TAG, "★ Creating renteren database for the first time.");

        create(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if (Profiles.INFO)
            Log.i(TAG, "★ Upgrading renteren database from: " + oldVersion + " to: " + newVersion);

        // Old version 99999 leaves the schema untouched. For 30 and 31 the tables that version
        // lacked are created first, then hardUpgrade rebuilds everything. Versions with no case,
        // such as 33 or anything below 30, reach hardUpgrade through default.
        switch (oldVersion)
        {
            case 99999:
                break;

            case 42:
            case 41:
            case 40:
            case 39:
            case 38:
            case 37:
                hardUpgrade(database, oldVersion, newVersion);
                break;

            case 36:
            case 35:
            case 34:
                hardUpgrade(database, oldVersion, newVersion);
                break;

            case 32:
                hardUpgrade(database, oldVersion, newVersion);
                break;

            case 31:
                createTheJobStatusTable(database);
                hardUpgrade(database, oldVersion, newVersion);
                break;

            case 30:
                createTheFinalSendReportByParentIdTable(database);
                createTheJobStatusTable(database);
                hardUpgrade(database, oldVersion, newVersion);
                break;

            default:
                hardUpgrade(database, oldVersion, newVersion);
                break;
        }
    }

    /**
     * ALTER TABLE throws if the column already exists; the exception is printed and ignored, so
     * running this twice leaves the table unchanged. Existing rows get 0 in the new column.
     */
    private void createTheSimSlotIndexColumn(SQLiteDatabase database)
    {
        try{
            database.execSQL("ALTER TABLE smsbean ADD COLUMN sim_slot_index INTEGER DEFAULT 0");
            if (Profiles.DEBUG)
                Log.i(TAG, "★ Column sim_slot_index created");
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each ALTER has its own try, so a failure on t_sms_part, for example a column that is already
     * there, does not stop history from being altered.
     */
    private void createTheEngineIdColumn(SQLiteDatabase database)
    {
        try{
            database.execSQL("ALTER TABLE t_sms_part ADD COLUMN engine_id INTEGER DEFAULT 0");
        } catch(Exception e){
            e.printStackTrace();
        }

        try{
            database.execSQL("ALTER TABLE history ADD COLUMN engine_id INTEGER DEFAULT 0");
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Errors here propagate to the caller. Because sms_id is UNIQUE, SQLite rejects a second job
     * row for the same SMS id.
     */
    private void createTheJobStatusTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE job (_id INTEGER PRIMARY KEY AUTOINCREMENT, sms_id INTEGER UNIQUE, sms_sid INTEGER, job_sid INTEGER, campaign_sid INTEGER, total_sms INTEGER, total_sent INTEGER, nature TEXT        NULL, relay_app_no TEXT        NULL, status TEXT    NOT NULL, create_date INTEGER NOT NULL, delete_date INTEGER     NULL   );");
    }

    /**
     * create repeats these same two statements, so the table and index definitions have to be
     * changed in both places.
     */
    private void createTheFinalSendReportByParentIdTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE final_send_report_by_sms_parent (sms_parent__id INTEGER NOT NULL, create_date INTEGER NOT NULL, final_send_report TEXT    NOT NULL   );");

        database.execSQL("CREATE INDEX index_ef967 ON final_send_report_by_sms_parent (sms_parent__id)");
    }

    /**
     * The user is read before the drops because its table is among those dropped. All SMS,
     * history, part, report and job rows are lost. If no user was stored, nothing is reinserted.
     */
    private void hardUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        User userToMigrate = UserDao.getUser(database);

        if (Profiles.WARN)
            Log.w(TAG, "★ Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS user");
        database.execSQL("DROP TABLE IF EXISTS smsbean");
        database.execSQL("DROP TABLE IF EXISTS history");
        database.execSQL("DROP TABLE IF EXISTS t_sms_part");
        database.execSQL("DROP TABLE IF EXISTS final_send_report_by_sms_parent");
        database.execSQL("DROP TABLE IF EXISTS job");
        create(database);

        if (userToMigrate != null)
            UserDao.insertUser(userToMigrate, database);
    }

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so it throws if a table is already there. Any
     * table added here also needs a DROP in hardUpgrade, or the rebuild on upgrade fails.
     */
    private void create(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, login TEXT NOT NULL, passwd TEXT NOT NULL, email TEXT, status INTEGER );");

        database.execSQL("CREATE TABLE smsbean (_id INTEGER PRIMARY KEY AUTOINCREMENT, origin TEXT, destination TEXT, message TEXT, status INTEGER, sim_slot_index INTEGER, received_date_time INTEGER  );");

        database.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, parent__id INTEGER , id INTEGER NOT NULL, message TEXT NOT NULL, title TEXT NOT NULL, receive_time INTEGER, scheduled_date_time TEXT, schedule_timestamp INTEGER, is_job INTEGER, is_unicast INTEGER, want_final_send_report INTEGER, sms_type TEXT, sms_status TEXT, sms_status_change_date TEXT, sent_report TEXT, delivery_report TEXT, engine_id INTEGER DEFAULT 0, execution_timestamp INTEGER, sent_report_timestamp INTEGER, sim_slot_index INTEGER, delivery_report_timestamp INTEGER  );");

        database.execSQL("CREATE TABLE t_sms_part(_id INTEGER PRIMARY KEY AUTOINCREMENT, sms__id INTEGER NOT NULL, sms_body TEXT NOT NULL, sending_status TEXT, delivery_status TEXT, engine_id INTEGER DEFAULT 0, create_date INTEGER, update_date INTEGER );");

        database.execSQL("CREATE TABLE final_send_report_by_sms_parent (sms_parent__id INTEGER NOT NULL, create_date INTEGER NOT NULL, final_send_report TEXT    NOT NULL   );");

        database.execSQL("CREATE INDEX index_ef967 ON final_send_report_by_sms_parent (sms_parent__id)");

        database.execSQL("CREATE TABLE job (_id INTEGER PRIMARY KEY AUTOINCREMENT, sms_id INTEGER UNIQUE, sms_sid INTEGER, job_sid INTEGER, campaign_sid INTEGER, total_sms INTEGER, total_sent INTEGER, nature TEXT        NULL, relay_app_no TEXT        NULL, status TEXT    NOT NULL, create_date INTEGER NOT NULL, delete_date INTEGER     NULL   );");

        // The indexes on campaign_sid, sms_id and nature support lookups of job rows by those
        // columns.
        database.execSQL("CREATE INDEX index_d8404 ON job (campaign_sid)");
        database.execSQL("CREATE INDEX index_5e1f3 ON job (sms_id)");
        database.execSQL("CREATE INDEX index_c5b45 ON job (nature)");
    }
}
