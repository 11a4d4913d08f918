/*
 * Looks up the contact display name for a phone number through the contacts PhoneLookup provider.
 * It returns "" whenever no name is found: empty input, a null cursor, missing permission, or no
 * matching row with a name.
 */
package fr.renteren.framework.helpers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import fr.renteren.framework.activity.AllPermissionsActivity;

public class ContactHelper {
	private static final String TAG = ContactHelper.class.getSimpleName();

	public static String getContactNameFromNumber(String phoneNumber_, Context context_) {
		
		if(TextUtils.isEmpty(phoneNumber_)){
			return "";
		}
		
		String contactName = "";

		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER };

		// The number is URL-encoded into the filter URI, so characters such as '+' or '#' survive
		// as part of the path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber_));

		Cursor c = null;
		
		try {
			c = context_.getContentResolver().query(uri, projection, null, null, null);
			
			if ((c == null))
				return "";
		} catch (SecurityException se) {
			// Without contacts permission the query throws SecurityException; the permissions
			// screen is then opened and an empty name returned.
			Log.i(TAG, "Missing contacts permissions. Can not return contact name for number: "+phoneNumber_ , se);
			context_.startActivity(new Intent(context_, AllPermissionsActivity.class));
			return "";
		}
		boolean result = c.moveToFirst();
		// Rows are read until one gives a non-empty name.
		while (TextUtils.isEmpty(contactName) && (result)) {
			contactName = (c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
			result = c.moveToNext();
		}
		c.close();

		return contactName;
	}

}
