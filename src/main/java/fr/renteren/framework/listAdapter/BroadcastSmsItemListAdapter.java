package fr.renteren.framework.listAdapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.renteren.constants.tables.T_History;
import fr.renteren.framework.widget.HistoryItemView;
import fr.renteren.model.repository.HistoryItem;

/**
 * Rows of one broadcast's children, each drawn by a HistoryItemView; getItem gives the row as a
 * HistoryItem.
 */
public class BroadcastSmsItemListAdapter extends SimpleCursorAdapter {
    private static final String TAG = BroadcastSmsItemListAdapter.class.getSimpleName();

    private Cursor cursor;

    public BroadcastSmsItemListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.cursor = c;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public HistoryItem getItem(int position) {
        cursor.moveToPosition(position);
        return new HistoryItem(cursor, T_History.ALL_COLUMNS);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new HistoryItemView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HistoryItemView itemView = (HistoryItemView) view;
        itemView.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        itemView.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        itemView.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("sms_type")),
                cursor.getString(cursor.getColumnIndexOrThrow("sms_status")),
                cursor.getInt(cursor.getColumnIndexOrThrow("is_unicast")) == 0);
    }
}
