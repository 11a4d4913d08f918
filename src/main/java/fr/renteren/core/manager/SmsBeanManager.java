package fr.renteren.core.manager;

import android.content.Context;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.dao.AbstractDao;
import fr.renteren.core.dao.SmsDao;
import fr.renteren.core.dao.RenterenDBAdapter;
import fr.renteren.model.SmsBean;
import fr.renteren.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the sms2Email list, each opening the shared database around a single call.
 */
public class SmsBeanManager extends AbstractDao {

	public static final String TAG = SmsBeanManager.class.getSimpleName();

	/**
	 * Returns a list of current non sent SMS.
	 *
	 * @param user
	 * @param context
	 * @return
	 */
	public static List<SmsBean> getNotSentSms(User user, Context context) {

		List<SmsBean> smsList = new ArrayList<SmsBean>();

		// Any failure while reading gives an empty list instead of an exception.
		try {
			final RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
			dbHelper.open();
			try {
				// The DAO is given the context, not the opened database.
				smsList = SmsDao.getNotSentSms(user, context);
			} finally {
				dbHelper.close();
			}
		} catch (Exception e) {
			if (Profiles.ERROR) Log.e(TAG, "✘ Impossible de récupérer la liste des sms2Email", e);
			smsList = new ArrayList<SmsBean>();
		}
		return smsList;
	}

	/**
	 * Save the given list of sms2Email.
	 *
	 * @param smsList
	 * @param context
	 */
	public static void saveSms(List<SmsBean> smsList, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		dbHelper.open();
		SmsDao.saveSms(smsList, context);
		dbHelper.close();
	}

	/**
	 * Supprime la liste de sms mails spécifiée.
	 *
	 * @param smsList
	 *            la liste
	 * @param context
	 */
	public static void deleteSms2Email(List<SmsBean> smsList, Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		dbHelper.open();
		// Unlike the other methods, the deletion goes through the adapter itself.
		dbHelper.deleteSms2Email(smsList);
		dbHelper.close();
	}

	/**
	 * Supprimer la table SMS2EMAIL.
	 *
	 * @param context
	 */
	public static void deleteAllSms2Email(Context context) {

		RenterenDBAdapter dbHelper = RenterenDBAdapter.getInstance(context);
		dbHelper.open();
		dbHelper.deleteAllSms2Email();
		dbHelper.close();
	}

}
