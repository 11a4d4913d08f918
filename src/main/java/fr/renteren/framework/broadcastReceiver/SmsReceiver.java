package fr.renteren.framework.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.format.Time;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.framework.helpers.PrefManager;
import fr.renteren.framework.helpers.PrefReaderHelper;
import fr.renteren.model.SmsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a broadcast receiver to receive SMS.
 * The OS sends intent that signals that an SMS has been received.
 */
public class SmsReceiver extends BroadcastReceiver {

	public static final String TAG = SmsReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent receivedIntent) {

		if (Profiles.INFO) {
			Log.i(TAG, "★ Received an sms receiver broadcast");
		}

		String accessToken = PrefManager.getAccessToken (context);
		if (accessToken == null){
			return;
		}

		// do not do anything if all 3 options are off.
		boolean isSms2Email = PrefReaderHelper.getIsSms2EmailPref (context);
		boolean isSms2Dn = PrefReaderHelper.getIsSms2DnPref (context);
		boolean isRecordMsg = PrefManager.getIsRecordMessagesPref(context);
		// Nothing is built or sent unless at least one of email, push or recording is enabled.
		if ( (!isSms2Email) && (!isSms2Dn) && (!isRecordMsg) ){
			return;
		}

		// Concatenate multiple messages from the same sender into a single message
		Map<String, String> smsRecords = new HashMap<>();
		Bundle bundle = receivedIntent.getExtras();
		if (bundle != null) {
			Object[] pdus = (Object[]) bundle.get("pdus");

			if (pdus == null) {
				return;
			}

			for (int i = 0; i < pdus.length; i++) {

				// A PDU that cannot be parsed is skipped rather than aborting the whole broadcast.
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
				if (smsMessage == null) {
					continue;
				}

				try {
					String sender = smsMessage.getOriginatingAddress();
					if (!smsRecords.containsKey(sender)) {
						smsRecords.put(sender, smsMessage.getMessageBody());
					} else {
						String previousParts = smsRecords.get(sender);
						smsRecords.put(sender,
								previousParts + smsMessage.getMessageBody());
					}
				} catch (Exception e) {
					if (Profiles.ERROR) {
						Log.e(TAG, "✘ Unable to getOriginatingAddress from SmsMessage. No SMS to Web", e);
					}
				}
			}
		}

        List<SmsBean> smsBeanList = new ArrayList<>();
        for (String sender : smsRecords.keySet()) {
            SmsBean smsBean = new SmsBean(sender, smsRecords.get(sender));
            // The time stamped is when this receiver ran, not the time carried in the PDU, and
            // every message in one broadcast gets the same value.
            smsBean.setReceivedDateTime (System.currentTimeMillis());
            smsBean.setTz(Time.getCurrentTimezone());
            smsBeanList.add(smsBean);
        }

        // An empty list is still handed on when no PDU could be used or the intent had no extras.
        AsyncTaskHelper.asyncHandleIncomingSms (smsBeanList, accessToken, context);
	}

    class MyHandler extends Handler { }


	/**
	 * Its polling loop sleeps on the thread that calls onChange and only ends once the SMS count
	 * changes.
	 */
	class MyContentObserver extends ContentObserver{
		Context context;
		public MyContentObserver(Handler handler, Context context) {
			super(handler);
			this.context = context;
		}
		@Override public void onChange(boolean selfChange) {
			if (Profiles.INFO){
				Log.i(TAG, "★ There is a change here");
			}

			Cursor this_cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
			// The count is taken from the first query and compared with each fresh query one
			// second apart.
			int inbox_count = this_cursor.getCount();

			// Poll every second until the number of messages changes.
			while ( this_cursor.getCount() == inbox_count ) {
				try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace();}
				this_cursor.close();
				this_cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
			}
			// The first row's columns are logged, when there is a row.
			if (this_cursor.moveToFirst())
			for(int i = 0; i < this_cursor.getColumnCount(); i++)
			{
				String columnName = this_cursor.getColumnName(i);
				String columnValue = this_cursor.getString(this_cursor.getColumnIndex(columnName));
				if (Profiles.INFO){
					Log.i(TAG, "Column: "+columnName+" value: "+columnValue);
				}
			}
			this_cursor.close();
		}

	}
}
