/*
 * Static layer over HistoryDao for the SMS history rows. Most methods take the singleton
 * RenterenDBAdapter, open it, run one or a few DAO calls and close it again, so callers never hold
 * a database handle. Some reads go instead through open__run__close with a _MySynchronizedSqlTask,
 * whose executeSafely result comes back as an Object and is cast to the expected type. Several
 * writes broadcast "sms_upsert" through RefreshDataBReceiver so listeners reload their data. Rows
 * can form a parent and child tree: a parent holds the message and each child one destination,
 * linked by the parent id.
 */
package fr.renteren.core.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import fr.renteren.Profiles;
import fr.renteren.common.data.json.JsonHandler;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.constants.tables.T_History;
import fr.renteren.core.dao.HistoryDao;
import fr.renteren.core.dao.RenterenDBAdapter;
import fr.renteren.framework.broadcastReceiver.local.RefreshDataBReceiver;
import fr.renteren.model.SmsBean;
import fr.renteren.model.repository.HistoryItem;

public class HistoryManager {

	public static final String TAG = HistoryManager.class.getSimpleName();

	public static long getParent_idBy_id(long sms_id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		long parent_id = HistoryDao.getParent_idBy_id(sms_id, db);
		dbHelper.close();

		return parent_id;
	}

	public static SmsBean getBy_id(long id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		SmsBean sms = HistoryDao.getBy_id(id, db);
		dbHelper.close();

		return sms;
	}

	public static long get_idById(long id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		long _id = HistoryDao.get_idById(id, db);
		dbHelper.close();

		return _id;
	}

	public static HistoryItem getBy_idAsHistoryItem(final long sms_id, Context context) {

		final RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);

		final Object response = dbHelper.open__run__close(new _MySynchronizedSqlTask() {

			@Override
			public Object executeSafely(SQLiteDatabase db) {

				Cursor c = HistoryDao.getBy_IdAsCursor(sms_id, db);
				// HistoryItem is built from the row the cursor points to after moveToFirst,
				// reading the columns listed in T_History.ALL_COLUMNS.
				c.moveToFirst();
				HistoryItem item = new HistoryItem(c, T_History.ALL_COLUMNS);
				c.close();

				return item;
			}
		});

		// open__run__close returns a plain Object, so the cast is only done on a non-null result
		// and null is passed on as is.
		if (response != null) {

			return (HistoryItem) response;
		}

		return null;
	}

	public static SmsBean getNext(Context context) {

		final RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);

		final Object response = dbHelper.open__run__close(new _MySynchronizedSqlTask() {

			@Override
			public Object executeSafely(SQLiteDatabase db) {

				// Picks one NEW instant unicast SMS. 0 is passed as the id argument here, while
				// getNextScheduledUnicastSms passes a scheduled SMS id in the same place.
				SmsBean next = HistoryDao.getOneUnicastSmsByTypeAndStatus(SmsStatus.NEW, SmsType.INSTANT_SMS, 0l, db);

				if (next == null) {
					if (Profiles.DEBUG) Log.i(TAG, "★ There is no more SMS waiting to be sent");
				}
				return next;
			}
		});

		if (response != null) {

			return (SmsBean) response;
		}

		return null;
	}

	/**
	 * Returns the next new scheduled unicast SMS.
	 *
	 * @param smsId
	 *            : scheduledSmsId
	 * @param context
	 * @return
	 */
	public static SmsBean getNextScheduledUnicastSms(final long smsId, Context context) {

		final RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);

		final Object response = dbHelper.open__run__close(new _MySynchronizedSqlTask() {

			@Override
			public Object executeSafely(SQLiteDatabase db) {

				// Same DAO query as getNext but for scheduled SMS, with smsId passed where getNext
				// passes 0.
				return HistoryDao.getOneUnicastSmsByTypeAndStatus(SmsStatus.NEW, SmsType.SCHEDULED_SMS, smsId, db);
			}
		});

		if (response != null) {
			return (SmsBean) response;
		}

		return null;
	}

	/**
	 * Counts the already planned (will probably be executed) + already executed broadcast SMS campaign.
	 *
	 * @param exeTime
	 * @param engineId
	 * @param context
	 * @return
	 */
	public static int getCountOfExecutedInCertainPeriod(long exeTime, final int engineId, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		// The DAO takes engineId before exeTime, the reverse of this method's parameters.
		final int count = HistoryDao.getCountOfExecutedInCertainPeriod(engineId, exeTime, db);
		dbHelper.close();

		return count;
	}

	public static long saveOneParentSms(SmsBean sms, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		// The last flag is false here, while a single-destination save in saveOneOrMoreSms passes
		// true. The refresh is broadcast only when the insert returned a positive row id.
		long idInserted = HistoryDao.saveSms(sms, false, db);
		if (idInserted > 0l) RefreshDataBReceiver.callMe(context, "sms_upsert");
		dbHelper.close();

		return idInserted;
	}

	/**
	 * Saves one child SMS attached to the given parent.
	 *
	 * @param sms
	 * @param context
	 * @return The inserted row id.
	 */
	public static long saveOneChildSms(SmsBean sms, long parentId, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// Child
		final String destination = sms.getDestination();
		// Unlike saveOneOrMoreSms, the destination is stored as given, with no trimming or empty
		// check, and the child is saved with the true flag.
		long idChild = HistoryDao.save(destination, parentId, sms, true, db);

		if (idChild > 0l) RefreshDataBReceiver.callMe(context, "sms_upsert");

		dbHelper.close();

		return idChild;
	}

	public static long saveOneOrMoreSms(SmsBean sms, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		long idToReturn = 0l;

		// If destination holds several numbers
		String destinations[] = sms.extractDestinations();
		// Two or more entries from extractDestinations give a parent row plus one child per usable
		// entry. Otherwise a single row is written.
		if (destinations.length > 1) {

			// This is a parent.
			long parentId = HistoryDao.saveSms(sms, false, db);
			// The parent id is what the method returns, never a child id.
			idToReturn = parentId;

			// One child per destination.
			for (String d : destinations) {

				// Entries that are empty, or white space only, are skipped. Example: entries
				// "0601", " " and "" produce one child, with destination "0601".
				if (!TextUtils.isEmpty(d)) {

					d = d.trim();
					if (!TextUtils.isEmpty(d)) {

						// Child insert results are not checked, so they never change the returned
						// parent id.
						HistoryDao.save(d, parentId, sms, true, db);
					}
				}
			}
		}
		// Only one destination
		else {

			String destination = sms.getDestination();
			// A single destination that is empty or blank writes nothing, and the return value
			// stays 0, so no refresh is broadcast.
			if (!TextUtils.isEmpty(destination)) {

				destination = destination.trim();
				if (!TextUtils.isEmpty(destination)) {

					// The trimmed destination is written back into the caller's SmsBean before
					// saving.
					sms.setDestination(destination);
					idToReturn = HistoryDao.saveSms(sms, true, db);
				}
			}

		}

		if (idToReturn > 0l) RefreshDataBReceiver.callMe(context, "sms_upsert");

		dbHelper.close();

		return idToReturn;
	}

	public static boolean updateStatus(SmsStatus oldStatus, SmsStatus newStatus, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// The refresh below is sent whether or not anything was updated. The overload taking a
		// parentId sends none.
		boolean updated = HistoryDao.updateSmsStatus(oldStatus, newStatus, db);

		// Always notify
		RefreshDataBReceiver.callMe(context, "sms_upsert");

		dbHelper.close();

		return updated;
	}

	/**
	 * Updates the status of the SMS of the given parent from oldStatus to newStatus.
	 *
	 * @param oldStatus
	 * @param newStatus
	 * @param parentId
	 * @param context
	 * @return
	 */
	public static boolean updateStatus(SmsStatus oldStatus, SmsStatus newStatus, long parentId, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// This overload never broadcasts a refresh.
		boolean updated = HistoryDao.updateSmsStatus(oldStatus, newStatus, parentId, db);

		dbHelper.close();

		return updated;
	}

	public static boolean updateSmsStatus(long id, SmsStatus newStatus, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		boolean updated = HistoryDao.updateSmsStatus(id, newStatus, db);

		// Always notify
		RefreshDataBReceiver.callMe(context, "sms_upsert");

		dbHelper.close();

		return updated;
	}

	public static boolean updateSmsType(long id, SmsType type, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// Only the row with this id changes. updateSmsTypeForParentAndChild also runs the child
		// update.
		boolean updated = HistoryDao.updateSmsType(id, type, db);

		dbHelper.close();

		return updated;
	}

	public static boolean updateSmsTypeForParentAndChild(long id, SmsType type, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		boolean updated1 = HistoryDao.updateSmsType(id, type, db);
		// Both updates always run, even if the first reports false. The result is true only when
		// both report true.
		boolean updated2 = HistoryDao.updateSmsTypeForChild(id, type, db);

		dbHelper.close();

		return updated1 && updated2;
	}

	public static boolean updateSmsDeliveryStatus(long id, String newStatus, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		boolean updated = HistoryDao.updateSmsDeliveryStatus(id, newStatus, db);
		dbHelper.close();

		return updated;
	}

	public static void updateSentReport(long id, final String sentReport, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		// The DAO takes the report before the id, the reverse of this method's parameters.
		HistoryDao.updateSentReport(sentReport, id, db);
		dbHelper.close();
	}

	public static void updateDeliveryReport(final String deliveryReport, final long rowId, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		HistoryDao.updateDeliveryReport(deliveryReport, rowId, db);

		// Always notify
		RefreshDataBReceiver.callMe(context, "sms_upsert");
		dbHelper.close();
	}

	public static Pair<Integer, Long> cancelByIdIfScheduled(final long _id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		long now = System.currentTimeMillis();
		// job_id comes from the row matching _id with type SCHEDULED_SMS. When it is 0 or less
		// nothing is cancelled, and the pair holds 0 rows and that job_id.
		long job_id = HistoryDao.getJob_idByIdAndType(_id, SmsType.SCHEDULED_SMS, db);

		int numRowsAffected = 0;

		if (job_id > 0l) {
			// Cancellation is keyed by job_id, passed as the parent id, with the current time.
			numRowsAffected = HistoryDao.cancelByParent_idAndTypeScheduled(job_id, now, db);
		}

		dbHelper.close();

		// first is the number of rows cancelled, second the job id that was looked up.
		return new Pair<Integer, Long>(numRowsAffected, job_id);
	}

	public static Pair<Integer, Long> cancel(long _id, SmsStatus targetStatus, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		long now = System.currentTimeMillis();

		// A non-zero parent id means the row is in a group, so the whole group is cancelled
		// through its parent; otherwise only this row is. Example: child 42 with parent 7 returns
		// (n, 7), and a standalone row 9 returns (n, 9).
		long grp_id = HistoryDao.getParent_idBy_id(_id, db);

		// It is a grp, many messages will be affected
		int numRowsAffected = 0;
		long toBeCancelledId;
		if (grp_id != 0l) {

			toBeCancelledId = grp_id;
			// targetStatus must not be null, since its toString form is what the DAO receives.
			numRowsAffected = HistoryDao.cancelByParent_id(grp_id, targetStatus.toString(), now, db);
		}
		else {
			toBeCancelledId = _id;
			numRowsAffected = HistoryDao.cancelBySms_id(_id, targetStatus.toString(), now, db);
		}

		dbHelper.close();

		return new Pair<Integer, Long>(numRowsAffected, toBeCancelledId);
	}

	public static void set_execution_timestamp_and_update_status(final long _id, int engineId, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		// A single DAO call marks the row IN_PROGRESS, stores the current time as its execution
		// timestamp and records which engine runs it.
		HistoryDao.updateSmsStatusAndExecutionTimestampAndEngineId(_id, SmsStatus.IN_PROGRESS, System.currentTimeMillis(), engineId, db);

		// Always notify
		RefreshDataBReceiver.callMe(context, "sms_upsert");
		dbHelper.close();
	}

	/**
	 * Cette méthode construit la requête d'envoi de confirmation SMS -> web-server.
	 *
	 * Executing process :
	 * <ol>
	 *   <li>Get history with id</li>
	 *   <li>If result is empty, returns an empty JSON</li>
	 *   <li>Get children record count </li>
	 *   <li>Build JSON</li>
	 * </ol>
	 *
	 *
	 * @param sms_id
	 *            : is the sms id in phoneOp_history db
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String buildFinalSendReportTransmissionRequest(long sms_id, Context context) throws Exception {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		SmsBean sms = HistoryDao.getBy_id(sms_id, db);

		if (sms == null) {
			// Can happened in one particular case where we are asked for a
			// remotely requested Reload final send report command, and where we
			// deleted our local phoneOp_history_db.
			if (Profiles.DEBUG) Log.i(TAG, "✘ No SMS found with id: " + sms_id + ". Is it a Reload final send report remote command, where the SMS was deleted locally?");
			dbHelper.close();
			return "{}";
		}

		Cursor historyCursor = null;

		// Broadcast or virtual SMS: fetch the rows having this SMS as parent
		if (sms.isBroadcast() || SmsType.VIRTUAL_SMS.toString().equals(sms.getType())) {
			historyCursor = HistoryDao.getByCriteriaOfParentIdAsCursor(sms_id, db);
		}
		else {
			// Unicast: fetch the row itself
			historyCursor = HistoryDao.getBy_IdAsCursor(sms_id, db);
		}

		if (historyCursor.getCount() == 0) {
			historyCursor.close();
			dbHelper.close();
			return "{}"; // Can happen if for unknown reason, the sms to be sent back still has no record in db (should not happen)
		}
		// totalQuantity is the number of children of sms_id not yet executed. It goes to the JSON
		// builder together with sms.getId(), not with the local row id sms_id.
		int totalQuantity = HistoryDao.getCountOfChildNotYetExecuted(sms_id, db);

		String builtJson = JsonHandler.buildFinalSendReport(historyCursor, sms.getId(), totalQuantity);

		// The cursor and database are closed only after the JSON is built, because the builder
		// reads from the cursor.
		historyCursor.close();
		dbHelper.close();

		return builtJson;
	}

	public static void deleteHistory(long id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		HistoryDao.deleteHistory(id, db);
		dbHelper.close();
	}

	public static void deleteAll(Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		// The DAO gets the Context rather than the database opened on the line above.
		HistoryDao.deleteAllHistory(context);
		dbHelper.close();
	}

	/**
	 * Takes a database that is already open and neither opens nor closes it, so the caller owns
	 * the connection. Non-scheduled rows are deleted first, then scheduled rows already SENT;
	 * scheduled rows in any other status remain.
	 */
	public static void clearHistoryExceptNonSent(SQLiteDatabase db) {

		// Delete all rows except the scheduled
		HistoryDao.deleteHistoryExceptCriteria(SmsType.SCHEDULED_SMS, db);
		// and also scheduled having sent flag as true
		HistoryDao.deleteHistoryByCriteria(SmsType.SCHEDULED_SMS, SmsStatus.SENT, db);
	}
}
