/*
 * Lists phone entries from the Android contacts provider as Contact objects that hold a display
 * name and a number. getJoynContacts walks every phone row of the query. For each row,
 * getDataFromContactTable uses the same cursor position to look up the name of the owning contact,
 * falling back to the number itself.
 */
package fr.renteren.joyn;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import fr.renteren.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactsReader {

    public static final String TAG = ContactsReader.class.getSimpleName();

    public static List<Contact> getJoynContacts(Context context) {

        final List<Contact> contacts = new ArrayList<Contact>();

        String [] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Data.RAW_CONTACT_ID
        };

        // Columns are later read by position, so their indexes follow this projection: 1 number, 2
        // label, 3 type, 4 contact id, 5 raw contact id.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1!='null'", null, null);

        // Numbers already seen only decide whether a row's columns are logged; every row still
        // yields a contact.
        Vector phoneNumbers = new Vector();
        while (cursor.moveToNext()) {

            String phoneNumber = cursor.getString(1);

            if (!phoneNumbers.contains(phoneNumber)) {
                Log.i(TAG, "" + cursor.getLong(0));
                Log.i(TAG, "★ phone number: " + phoneNumber );
                Log.i(TAG, "" + cursor.getString(2));
                Log.i(TAG, "" + cursor.getInt(3));
                Log.i(TAG, "" + cursor.getLong(4));
                Log.i(TAG, "★ RAW_CONTACT_ID: " + cursor.getLong(5));

                phoneNumbers.add(phoneNumber);
            }

            String displayName = getDataFromContactTable(phoneNumber, context, cursor);

            Contact contact = new Contact();
            contact.setDisplayName(displayName);
            contact.setDisplayNumber(phoneNumber);

            contacts.add(contact);

        }

        cursor.close();

        return contacts;
    }

    /**
     * Reads from the row the cursor currently points at, so it must be called inside the
     * moveToNext loop before the cursor advances.
     */
    private static String getDataFromContactTable(String numberStr, Context context, Cursor numbersCursor) {

        String customLabel =  numbersCursor.getString(2);
        if (customLabel == null) {
            customLabel = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(numbersCursor.getInt(3)));
        }

        // Looks up the aggregated contact whose _ID equals this row's CONTACT_ID column and takes
        // its DISPLAY_NAME.
        Cursor nameCur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = " + numbersCursor.getLong(4), null, null);
        
        String name = null;
        if (nameCur.moveToFirst()) {
            name = nameCur.getString(0);
        }
        
        nameCur.close();


        // When no contact matches or it has no name, the phone number is used as the name.
        if (name == null) name = numbersCursor.getString(1);

        return name;
    }
}
