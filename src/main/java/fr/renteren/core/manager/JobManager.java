/*
 * Static access to job rows through JobDao, plus a HistoryDao lookup that maps an SMS history row
 * to its job. Each method opens the shared RenterenDBAdapter, makes its DAO calls and closes the
 * adapter again.
 */
package fr.renteren.core.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.renteren.constants.JobNature;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.dao.HistoryDao;
import fr.renteren.core.dao.JobDao;
import fr.renteren.core.dao.RenterenDBAdapter;
import fr.renteren.model.repository.JobRecord;

public class JobManager {

	public static String getJobStatus(long h_Id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// A row in a group resolves to its parent. That row id is then turned by getIdBy_id into
		// the id that getStatusBySmsId is keyed by. Example: child 42 with parent 7 gives the job
		// status for row 7's id, and a standalone row 9 uses its own.
		long parentSmsId = HistoryDao.getParent_idBy_id(h_Id, db);

		long grp_idToCheck = h_Id;
		if (parentSmsId != 0l) grp_idToCheck = parentSmsId;
		grp_idToCheck = HistoryDao.getIdBy_id(grp_idToCheck, db);

		String jobStatus = JobDao.getStatusBySmsId(grp_idToCheck, db);
		dbHelper.close();

		return jobStatus;
	}

	/**
	 * @param campaignId
	 * @param nature
	 * @param context
	 * @return
	 */
	public static JobRecord getJobByCampaignId(long campaignId, String nature, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		JobRecord job = JobDao.getJobByCampaignId(campaignId, nature, db);

		dbHelper.close();
		return job;
	}

	/**
	 * @param newStatus
	 * @param _id
	 * @param context
	 */
	public static void updateStatusBy_id(String newStatus, long _id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// The DAO takes _id first and the status second, the reverse of this method's parameters.
		JobDao.update(_id, newStatus, db);

		dbHelper.close();
	}

	public static long save(JobRecord jobRecord, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		long jobId = JobDao.save(jobRecord, db);

		dbHelper.close();
		return jobId;
	}

	public static long save(long smsId, SmsStatus status, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		// The status reaches the DAO as its enum toString form.
		long jobId = JobDao.save(smsId, status.toString(), db);

		dbHelper.close();
		return jobId;
	}

	public static JobRecord getJobBySms_idAndNature(long sms_id, JobNature nature, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();

		JobRecord record = JobDao.getJobBySms_idAndNature(sms_id, nature, db);

		dbHelper.close();

		return record;
	}

	public static JobRecord incrementTotalSent(long campaignId, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		// Reads the campaign's FETCH_AND_SEND_CAMPAIGN job, writes totalSent plus one to its row,
		// and returns the in-memory record updated to match. The job must exist: a null result
		// fails at getTotalSent before anything is written.
		JobRecord job = JobDao.getJobByCampaingSidAndNature(campaignId, JobNature.FETCH_AND_SEND_CAMPAIGN, db);

		long updatedTotalSent = job.getTotalSent() + 1;
		JobDao.updateTotalSent(job.get_id(), updatedTotalSent, db);

		dbHelper.close();

		job.setTotalSent(updatedTotalSent);
		return job;
	}

}
