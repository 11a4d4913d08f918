/*
 * Builds the four pages of one broadcast's history tabs, and every page is tied to the parent_id
 * given at construction. getItem maps a tab index to a fragment. The sent and error tabs first
 * query HistoryDao for rows with that status under parent_id, using the database field inherited
 * from TabsPagerAdapter. When that query finds no row, they show a StaticTextFragment instead.
 * Page count and titles come unchanged from TabsPagerAdapter.
 */
package fr.renteren.framework.fragmentPageAdapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import fr.renteren.Profiles;
import fr.renteren.constants.HistoryTab;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.dao.HistoryDao;
import fr.renteren.framework.fragment.BroadcastSmsItemsFragment;
import fr.renteren.framework.fragment.StaticTextFragment;

public class BroadcastSmsTabsPagerAdapter extends TabsPagerAdapter {
	public static final String TAG = BroadcastSmsTabsPagerAdapter.class.getSimpleName();
	/**
	 * Identifier of the broadcast whose messages every list page is filtered by; it is passed to
	 * each BroadcastSmsItemsFragment.
	 */
	long parent_id;

	public BroadcastSmsTabsPagerAdapter(FragmentManager fm, SQLiteDatabase db_, Context context_, long parent_id_) {
		super(fm, db_, context_);
		this.parent_id = parent_id_;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/all");
			return BroadcastSmsItemsFragment.build(HistoryTab.ALL, parent_id);
		case 1:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/sent");
			Cursor sentCursor =HistoryDao.getByCriteriaOfParentIdAndStatusAsCursor(SmsStatus.SENT, parent_id, database);
			// moveToFirst is false on an empty result, so a broadcast with no sent messages gets
			// the static text page; the cursor is closed on both branches before returning.
			if (sentCursor.moveToFirst()) {
				sentCursor.close();
				return BroadcastSmsItemsFragment.build(HistoryTab.SENT, parent_id);
			} else {
				sentCursor.close();
				return StaticTextFragment.build();
			}
		case 2:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/scheduled");
			return BroadcastSmsItemsFragment.build(HistoryTab.SCHEDULED, parent_id);
		case 3:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/Error");
			Cursor errorCursor =HistoryDao.getByCriteriaOfParentIdAndStatusAsCursor(SmsStatus.SEND_ERR, parent_id, database);
			if (errorCursor.moveToFirst()) {
				errorCursor.close();
				return BroadcastSmsItemsFragment.build(HistoryTab.ERROR, parent_id);
			}else{
				errorCursor.close();
				return StaticTextFragment.build();
			}
		default:
			return StaticTextFragment.build();
		}
	}

}
