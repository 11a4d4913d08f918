/*
 * Shows, as a list, the SMS items belonging to one parent record within a history tab, and opens a
 * clicked item in its own activity. onCreateView loads the cursor synchronously, then restarts the
 * loader so that onCreateLoader builds the adapter around that cursor. A receiver built around
 * this fragment listens for the local broadcast "fr.renteren.refresh_data" between onCreate and
 * onDestroy. Both refresh callbacks re-run the query synchronously and swap the adapter's cursor.
 */
package fr.renteren.framework.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.constants.HistoryTab;
import fr.renteren.core.dao.RenterenDBAdapter;
import fr.renteren.framework.activities.HistoryItemActivity;
import fr.renteren.framework.broadcastReceiver.local.RefreshDataBReceiver;
import fr.renteren.framework.cursorLoader.BroadcastSmsItemsCursorLoader;
import fr.renteren.framework.listAdapter.BroadcastSmsItemListAdapter;
import fr.renteren.model.repository.HistoryItem;

public class BroadcastSmsItemsFragment extends Fragment implements AdapterView.OnItemClickListener,LoaderManager.LoaderCallbacks<Cursor>,ItemUpsertOrDeleteListener {

    public static final String TAG = BroadcastSmsItemsFragment.class.getSimpleName();
    private ListView listView;
    /**
     * The cursor the adapter currently shows. It is replaced on each refresh and closed in
     * onDestroy.
     */
    private Cursor cursor;
    /**
     * The only loader id this fragment handles.
     */
    private static final int URL_LOADER = 0;
    private BroadcastSmsItemsCursorLoader cursorLoader;

    /**
     * Built around this fragment. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new RefreshDataBReceiver(this);

    private HistoryTab historyTab;
    /**
     * Id of the parent record whose items are listed. It is passed with historyTab to the cursor
     * loader.
     */
    private long parent_id;

    private BroadcastSmsItemListAdapter listAdapter;

    /**
     * Stores both values in the arguments bundle so a recreated fragment can read them back in
     * onCreate. It also assigns the fields directly, because the constructor runs before
     * setArguments.
     */
    public static BroadcastSmsItemsFragment build(final HistoryTab historyTab,final long parent_id) {
        final Bundle arguments = new Bundle();
        arguments.putLong("parent_id",parent_id);
        arguments.putSerializable("history_tab",historyTab);

        final BroadcastSmsItemsFragment broadcastSmsItemsFragment = new BroadcastSmsItemsFragment();
        broadcastSmsItemsFragment.setArguments(arguments);
        broadcastSmsItemsFragment.historyTab = historyTab;
        broadcastSmsItemsFragment.parent_id = parent_id;
        return broadcastSmsItemsFragment;
    }

    public BroadcastSmsItemsFragment() {
        final Bundle bundle = getArguments();
        // When created through build, the arguments are not set yet, so this returns early and
        // build fills the fields.
        if(bundle == null) return;
        this.parent_id = bundle.getLong("parent_id");
        this.historyTab = (HistoryTab) bundle.getSerializable("history_tab");
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        listView = view.findViewById(android.R.id.list);

        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);

        final Context context = getContext();

        final SQLiteDatabase db = RenterenDBAdapter.getInstance(context).open();

        // Needs historyTab and parent_id, set in build or onCreate, before this runs.
        cursorLoader = new BroadcastSmsItemsCursorLoader(historyTab,parent_id,db,context);

        // Load directly (not in background) to speed up the load of the view.
        if (cursor != null) cursor.close();
        // The loader's query runs on the calling thread here. Any cursor from an earlier view was
        // closed just before, so it is not left open.
        cursor = cursorLoader.loadInBackground();

        // Restarted, so a recreated view gets its adapter from onCreateLoader.
        getLoaderManager().restartLoader(URL_LOADER, null, this);

        return view;
    }

    /**
     * Opens the clicked history item in its own activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Profiles.INFO)  Log.i(TAG, "★ Item at position " + position + " clicked.");

        // The adapter created in onCreateLoader maps the clicked position to a HistoryItem.
        final HistoryItem selectedHistoryItem = listAdapter.getItem(position);

        if (Profiles.INFO) Log.i(TAG, "★ Item " + position + " was clicked.");

        final Context context = this.getContext();

        final Intent intent = new Intent(context, HistoryItemActivity.class);

        // The item goes inside a nested bundle under "history_item_bundle", and the activity is
        // started with request code 1.
        Bundle bundleArgs = new Bundle();
        bundleArgs.putSerializable("history_item", selectedHistoryItem);
        intent.putExtra("history_item_bundle", bundleArgs);

        startActivityForResult(intent, 1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any id other than URL_LOADER gets no loader.
        if(id != URL_LOADER) {
            Log.e(TAG, "An invalid id was passed in");
            return null;
        }

        // These are the rows that we will retrieve.
        String[] fromColumns = new String[]{"title","message"};

        // These are the resources to which we will bind our data.
        int[] toViews = new int[]{R.id.title,R.id.url};

        final Context context = this.getContext();
        // Columns and views pair by index: "title" fills R.id.title and "message" fills R.id.url.
        // The adapter starts with the cursor already loaded in onCreateView, so the list is filled
        // without waiting for the loader.
        listAdapter = new BroadcastSmsItemListAdapter(
                context, R.layout.history_item,
                cursor,
                fromColumns, toViews, 0);

        listView.setAdapter(listAdapter);

        // Hands back the loader instance built in onCreateView.
        return cursorLoader;
    }

    /**
     * Left empty, so a cursor delivered by the loader does not replace the one the adapter holds.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }

    /**
     * Nothing is released here; the fragment's cursor is closed in onDestroy.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public void onCreate(Bundle savedState) {
        // A fragment that the system recreates gets its arguments only after the constructor.
        final Bundle bundle = getArguments();
        this.parent_id = bundle.getLong("parent_id");
        this.historyTab = (HistoryTab) bundle.getSerializable("history_tab");
        // The application context's LocalBroadcastManager is used both here and in onDestroy, so
        // the receiver is unregistered from the same manager it was registered with.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                mMessageReceiver, new IntentFilter("fr.renteren.refresh_data"));
        super.onCreate(savedState);
    }

    @Override
    public void onDestroy() {

        // Closes the cursor last assigned by onCreateView or refresh.
        this.cursor.close();

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void refreshAfterUpsert() {
        refresh();
    }

    private void refresh() {
        // Re-runs the query synchronously and stores the result first, so onDestroy later closes
        // the newest cursor. The adapter is then pointed at it and told to redraw.
        this.cursor = cursorLoader.loadInBackground();
        listAdapter.setCursor(this.cursor);
        listAdapter.changeCursor(cursor);
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public void refreshAfterDeleteAll() {
        // A delete-all needs the same full re-query as an upsert.
        refresh();
    }
}
