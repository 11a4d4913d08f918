/*
 * Lists the SMS history for one tab in a RecyclerView, reading each row straight from a database
 * cursor. The tab stored in the fragment arguments decides which query fills that cursor.
 * setCursorBySelectedTab runs the query and replaces mCursor, and the inner adapter reads
 * positions and counts from that field. Re-querying and calling notifyDataSetChanged is therefore
 * all a refresh needs. Clicking a row opens a broadcast-history activity or a single-item
 * activity, depending on whether the SMS is unicast.
 */
package fr.renteren.framework.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.constants.HistoryTab;
import fr.renteren.constants.SmsStatus;
import fr.renteren.constants.SmsType;
import fr.renteren.core.dao.HistoryDao;
import fr.renteren.core.dao.RenterenDBAdapter;
import fr.renteren.framework.activities.BroadcastSmsHistoryActivity;
import fr.renteren.framework.activities.HistoryItemActivity;
import fr.renteren.framework.broadcastReceiver.local.RefreshDataBReceiver;
import fr.renteren.framework.listAdapter.HistoryExpandableListAdapter;
import fr.renteren.framework.recycleview.DividerItemDecoration;
import fr.renteren.model.SmsBean;
import fr.renteren.model.repository.HistoryItem;

import java.util.Iterator;
import java.util.Set;

public class HistoryListFragment extends Fragment implements ItemUpsertOrDeleteListener {

    public static final String TAG = HistoryListFragment.class.getSimpleName();

    protected ExpandableListView expListView;
    protected HistoryExpandableListAdapter listAdapter;

    /**
     * Arguments key under which build stores the tab and getHistoryTab reads it.
     */
    public static final String ARGS_HISTORY_TAB = "args_history_tab";

    private HistoryItem selectedHistoryItem;

    private BroadcastReceiver mMessageReceiver = new RefreshDataBReceiver(this);

    /**
     * Reads the tab from the arguments on every call and caches nothing. It expects the fragment
     * to have been created through build.
     */
    private HistoryTab getHistoryTab() {
        Bundle arguments = getArguments();
        HistoryTab historyTab = (HistoryTab) arguments.getSerializable(ARGS_HISTORY_TAB);

        if (Profiles.INFO) Log.i(TAG, "★ Returning the following historyTab: " + historyTab);
        return historyTab;
    }

    /**
     * Returns a plain Fragment, so callers that need the listener interface must cast.
     */
    public static Fragment build(HistoryTab historyTab) {
        Fragment result = new HistoryListFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGS_HISTORY_TAB, historyTab);
        result.setArguments(arguments);

        return result;
    }

    private RecyclerView mRecyclerView;

    /**
     * Read by SmsBeanAdapter for every bind and count. It is replaced by setCursorBySelectedTab
     * and closed in onDestroy.
     */
    Cursor mCursor;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        long tstart = System.currentTimeMillis();

        View view = inflater.inflate(R.layout.fragment_recyclerview, parent, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Improve performances.
        mRecyclerView.setHasFixedSize(true);

        // The cursor must exist before the adapter is attached, because getItemCount reads
        // mCursor.getCount().
        setCursorBySelectedTab();

        mRecyclerView.setAdapter(new SmsBeanAdapter());

        long tend = System.currentTimeMillis();
        long millis = tend - tstart;
        // Integer division logs whole seconds: 1500 ms is logged as 1, and anything under 1000 ms
        // as 0.
        Log.i(TAG, "★ onCreateView spent: " + (millis / 1000));

        return view;
    }

    private void setCursorBySelectedTab() {

        SQLiteDatabase db = RenterenDBAdapter.getInstance(getActivity()).open();
        HistoryTab historyTab = this.getHistoryTab();

        // The previous cursor is closed only if it is still open, so a repeated refresh never
        // closes it twice.
        if(mCursor != null && !mCursor.isClosed()) mCursor.close();

        // The tab decides the query. SENT lists instant SMS with status SENT, SCHEDULED uses the
        // status-and-job query, and ERROR lists SEND_ERR items. Any other tab, null included,
        // lists all jobs.
        if (HistoryTab.SENT.equals(historyTab)) {
            mCursor = HistoryDao.getByCriteriaAsCursor(SmsType.INSTANT_SMS, SmsStatus.SENT, db);
        }else if (HistoryTab.SCHEDULED.equals(historyTab)) {
            mCursor = HistoryDao.getByCriteriaOfStatusAndJobAsCursor(db);
        }else if (HistoryTab.ERROR.equals(historyTab)) {
            mCursor = HistoryDao.getByCriteriaOfStatusAsCursor(SmsStatus.SEND_ERR, db);
        }
        else  {
            mCursor = HistoryDao.getAllJobsAsCursor(db);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Registered with the application context's manager, the same one onDestroy unregisters
        // from.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                mMessageReceiver, new IntentFilter("fr.renteren.refresh_data"));
        super.onCreate(savedState);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);
        // Closes whichever cursor setCursorBySelectedTab last assigned.
        mCursor.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (Profiles.INFO) Log.i(TAG, "★ Enter onResume of fragment " + getHistoryTab() + " going to refresh.");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshAfterUpsert() {
        // The adapter keeps no copy of the data, so notifyDataSetChanged makes it rebind from the
        // new mCursor.
        setCursorBySelectedTab();
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void xxx_refreshAfterUpsert() {

        Set<Integer> expandedGroups = listAdapter.getExpandedGroups();

        if (Profiles.DEBUG) Log.i(TAG, "★ Going to refresh");
        listAdapter.refresh();

        if (Profiles.DEBUG) Log.i(TAG, "★ Going to collapse/expand");
        // Collapse then expand every previously expanded group, four times over.
        for(int i=0; i<4; i++) {
            Iterator<Integer> iterator = expandedGroups.iterator();
            while (iterator.hasNext()) {
                try {
                    Integer group = iterator.next();
                    expListView.collapseGroup(group);
                    expListView.expandGroup(group, true);
                } catch (Exception e) {
                    if (Profiles.ERROR) Log.e(TAG, "✘ " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void refreshAfterDeleteAll() {
        // Same re-query as after an upsert, since the tab's query decides what remains.
        setCursorBySelectedTab();
    	mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void XXXrefreshAfterDeleteAll() {
        listAdapter.refresh();

        for(int i=0; i<4; i++) {
            expListView.collapseGroup(i);
        }
    }

    /**
     * Row view holder that binds one SmsBean to two text views and opens its detail screen on
     * click.
     */
    private class SmsBeanHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private final TextView mTitleTextView;

        private final TextView mMessageTextView;
        /**
         * The bean last bound. It is null until the first bind, and clicks before then are
         * ignored.
         */
        private SmsBean mSmsBean;

        public SmsBeanHolder(View itemView) {
            super(itemView);

            mTitleTextView = itemView.findViewById(R.id.crime_list_item_titleTextView);
            mMessageTextView = itemView.findViewById(
                    R.id.crime_list_item_dateTextView);
            itemView.setOnClickListener(this);

        }

        public void bindSmsBean(SmsBean smsBean) {
            mSmsBean = smsBean;

            String dest = smsBean.getDestination();
            // A comma-separated destination is shown as a group count: "a,b,c" becomes "Contact
            // group (3 numbers)". String.split drops trailing empty entries, so "a,b," counts 2.
            if(dest.contains(","))
            {
                String[] split = dest.split(",");
                if(split.length > 0)
                {
                    dest = "Contact group (" + split.length + " numbers)";
                }
            }
            mTitleTextView.setText(dest);
            mMessageTextView.setText(smsBean.getMessage());
        }

        @Override
        public void onClick(View v) {

            if (Profiles.INFO) Log.i(TAG, "★ Item was clicked.");

            if(mSmsBean == null) return;

            FragmentActivity context = getActivity();
            Intent intent;
            // Non-unicast SMS open BroadcastSmsHistoryActivity; unicast ones open
            // HistoryItemActivity.
            if(!mSmsBean.isUnicast())
                intent = new Intent(context, BroadcastSmsHistoryActivity.class);
            else
                intent = new Intent(context, HistoryItemActivity.class);
            // The SMS id, the selectedHistoryItem field and the current tab travel in a nested
            // bundle under "history_item_bundle", and the activity is started with request code 1.
            Bundle bundleArgs = new Bundle();

            bundleArgs.putSerializable("sms__id", mSmsBean.get_id());
            bundleArgs.putSerializable("history_item", selectedHistoryItem);
            bundleArgs.putSerializable("history_tab", getHistoryTab());
            intent.putExtra("history_item_bundle", bundleArgs);

            startActivityForResult(intent, 1);
            
        }
    }

    /**
     * Holds no data of its own; every call reads the fragment's mCursor.
     */
    private class SmsBeanAdapter extends RecyclerView.Adapter<SmsBeanHolder>
    {

        @Override
        public SmsBeanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_item_crime, parent, false);
            return new SmsBeanHolder(view);
        }

        @Override
        public void onBindViewHolder(SmsBeanHolder holder, int position) {
            // The cursor is moved to the row before SmsBean reads from it, so each bean reflects
            // the requested position.
            mCursor.moveToPosition(position);
            SmsBean smsBean = new SmsBean(mCursor);
            holder.bindSmsBean(smsBean);
        }

        @Override
        public int getItemCount() {
            // The count follows whichever cursor is current, so it changes after a re-query.
            return mCursor.getCount();
        }

    }
}
