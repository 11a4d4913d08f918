/*
 * Reads, inserts and deletes rows of the "user" table. Each Context overload fetches the database
 * through AbstractDao.getDb and hands it to the SQLiteDatabase overload, so both entry points
 * share one query.
 */
package fr.renteren.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.model.User;

public class UserDao extends AbstractDao {
	
	private static final String TAG = "UserDao";

	/** returns the user if there's one */
	public static User getUser( Context context ){
		return getUser(getDb(context));
	}

	/** returns the user if there's one */
	public static User getUser(SQLiteDatabase db) {
		Cursor c;
		User u;
		
		// A distinct query over all users; only the first row is read, so if several rows exist
		// just one is returned, and _id is fetched but not copied into the User.
		c = db.query(true, "user", new String[] { "_id", "login", "passwd", "email" , "status" }, null,null, null, null, null, null);

		if (c.getCount() == 0 || !c.moveToFirst() ) {
			c.close();
			Log.i(TAG, "user not found!" );
			return null;
		}
		u = new User();
		u.setLogin((c.getString( 1 ) ));
		u.setPasswd( c.getString( 2 ) );
		u.setEmail( c.getString( 3 ) );
		u.setStatus( c.getInt( 4 ) );
		c.close();
		Log.i(TAG, "★ Returning user: " + u);
		return u;
	}
	
	public static long insertUser( User user, Context context ){
		return insertUser(user, getDb(context));
	}

	/** inserts the user in the database
	 * @return the row id, or 0 if the user is null */
	public static long insertUser(User user, SQLiteDatabase db) {
		
		// A null user returns 0 without touching the database, which callers can tell apart from
		// the -1 that a failed insert returns.
		if (user == null) { 

			if (Profiles.WARN)Log.i(TAG, "✘ user is null. Abort!");
			return 0L;
		}
		ContentValues values = new ContentValues();
		values.put("login", user.getLogin());
		values.put("passwd", user.getPasswd());
		values.put("email", user.getEmail());
		values.put("status", user.getStatus());
		if(Profiles.INFO)Log.i(TAG, "★ Inserting user ...");
		return db.insert("user", null, values);
	}

	/**deletes user by id = id*/
	public static boolean deleteUser(long id, Context context) {
		// The id is concatenated into the where clause; true only if at least one row was removed.
		return getDb(context).delete("user","_id" + "=" + id, null) > 0;
	}


}
