/*
 * Wraps two FinalSendReportBySmsParentDao calls keyed by an SMS id, one storing a report and one
 * checking whether one was stored. Each call opens the shared database adapter just for that call
 * and closes it afterwards.
 */
package fr.renteren.core.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.renteren.core.dao.FinalSendReportBySmsParentDao;
import fr.renteren.core.dao.RenterenDBAdapter;

public class FinalSendReportBySmsParentManager {

	public static long save(long sms_id, String report, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		long id = FinalSendReportBySmsParentDao.save(sms_id, report, db);
		dbHelper.close();

		return id;
	}

	public static boolean isReportSent(long sms_id, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		SQLiteDatabase db = dbHelper.open();
		boolean reportSent = FinalSendReportBySmsParentDao.isReportSent(sms_id, db);
		dbHelper.close();

		return reportSent;
	}
}
