/*
 * Reads and writes rows of the "smsbean" table through AbstractDao.getDb, turning cursor rows into
 * SmsBean objects and SmsBean lists into one insert each. A separate debug helper queries the
 * system SMS conversations provider and logs its column names with the values of the first row.
 */
package fr.renteren.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.tables.T_Smsbean;
import fr.renteren.model.SmsBean;
import fr.renteren.model.User;

import java.util.ArrayList;
import java.util.List;

public class SmsDao implements T_Smsbean{

	public static final String TAG = "SmsDao";


	public static List<SmsBean> getNotSentSms(User user, Context context) {
		Cursor c;
		SmsBean s2e;
		List<SmsBean> smses;

		smses = new ArrayList<SmsBean>();

		// No selection, grouping or ordering is given, so every stored row comes back, in whatever
		// order SQLite returns it.
		c = AbstractDao.getDb(context).query("smsbean", new String[] { "_id",  "origin", "message", "received_date_time"}, null, null, null, null, null);

		// An empty table closes the cursor and yields an empty list rather than null, so callers
		// can loop without a null check.
		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			Log.i(TAG, "no sms2email found, returning the empty list");
			return smses;
		}

		do{

			s2e = new SmsBean();
			// The column indices follow the projection order above: 0 is _id, 1 origin, 2 message,
			// 3 received_date_time.
			s2e.set_id( c.getInt( 0 ) );
			s2e.setOrigin( c.getString( 1 ) );
			s2e.setMessage((c.getString( 2 ) ));
			s2e.setReceivedDateTime( c.getLong( 3 ) );

			smses.add(s2e);

		} while (c.moveToNext());

		c.close();

		return smses;
	}

	/**
	 * Save received SMS in the database
	 */
	public static void saveSms(List<SmsBean> smsBeans, Context context) {
		for( SmsBean smsBean : smsBeans ) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("origin", smsBean.getOrigin());
			initialValues.put("message", smsBean.getMessage());
			initialValues.put("received_date_time", smsBean.getReceivedDateTime());
			if (Profiles.INFO) Log.i(TAG, "★ Inserting in: " + "smsbean" + " the following SMS: " + smsBean);
			// _id is not put, so SQLite assigns it; each bean gets its own insert call, and a
			// failed insert is not reported to the caller.
			AbstractDao.getDb( context ).insert("smsbean", null, initialValues);
		}
	}

	public void displaySmsTableColumns( Context context ){
		if (Profiles.DEBUG) Log.d( TAG, "going to display info" );
		Uri uriSms = Uri.parse("content://sms/conversations");
		// The result may be null, for example when the provider cannot be reached, hence the early
		// return.
		Cursor cursor = context.getContentResolver().query(uriSms, null, null, null, null);
		if (cursor == null) return;
		// Values are read from the first row only, when there is one.
		if (cursor.moveToNext())
		for (int idx=0;idx<cursor.getColumnCount();idx++)
		{
			String columnName = cursor.getColumnName(idx);
			if (Profiles.INFO) Log.i(TAG, "Column: "+ columnName + " → " + cursor.getString(cursor.getColumnIndex(columnName)));
		}
		cursor.close();
	}

}
