/*
 * Supplies the fragment pages behind a four-tab history view. getItem returns a
 * HistoryListFragment filtered by the tab's HistoryTab value, getPageTitle gives the matching
 * label, and getCount fixes the number of pages at TAB_COUNT. The database and context handed to
 * the constructor are kept in protected fields for subclasses such as
 * BroadcastSmsTabsPagerAdapter.
 */
package fr.renteren.framework.fragmentPageAdapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.constants.HistoryTab;
import fr.renteren.framework.fragment.HistoryListFragment;
import fr.renteren.framework.fragment.StaticTextFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = TabsPagerAdapter.class.getSimpleName();
	protected static final int TAB_COUNT = 4;
	/**
	 * Not read in this class; subclasses use it for their own per-page queries.
	 */
	protected SQLiteDatabase database;
	protected Context context;

	public TabsPagerAdapter(FragmentManager fm, SQLiteDatabase db_, Context context_) {
		super(fm);
		this.database = db_;
		this.context = context_;
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/all");
			return HistoryListFragment.build(HistoryTab.ALL);
		case 1:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/sent");
			return HistoryListFragment.build(HistoryTab.SENT);
		case 2:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/scheduled");
			return HistoryListFragment.build(HistoryTab.SCHEDULED);
		case 3:
			if (Profiles.INFO)
				Log.i(TAG, "★ Returning instance of SmsFragment/error");
			return HistoryListFragment.build(HistoryTab.ERROR);
		default:
			return new StaticTextFragment();
		}
	}

	/**
	 * Change TAB_COUNT along with getItem and getPageTitle when adding a tab.
	 */
	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return TAB_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "All";
		case 1:
			return "Sent";
		case 2:
			return "Scheduled";
		// Position 3 and any index past it get the "Error" title, matching the error list that
		// getItem returns at index 3.
		default:
			return "Error";
		}
	}

}
