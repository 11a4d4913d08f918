/*
 * A CursorLoader that, off the main thread, fetches the child history rows of one parent through
 * HistoryDao, with the query chosen by the selected tab. The caller supplies the database handle
 * and it is kept for every load, so it must stay open while the loader can run.
 */
package fr.renteren.framework.cursorLoader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.CursorLoader;

import fr.renteren.constants.HistoryTab;
import fr.renteren.constants.SmsStatus;
import fr.renteren.core.dao.HistoryDao;

public class BroadcastSmsItemsCursorLoader extends CursorLoader
{
    private SQLiteDatabase database;
    private HistoryTab tab;
    private long parent_id;

    /**
     * The parent_id is the parent history id whose child rows are listed.
     */
    public BroadcastSmsItemsCursorLoader(HistoryTab tab, long parent_id, SQLiteDatabase database, Context context)
    {
        super(context);
        this.database = database;
        this.tab = tab;
        this.parent_id = parent_id;
    }

    @Override
    public Cursor loadInBackground()
    {
        // ALL lists every child, SCHEDULED only queued ones, and ERROR those with status SEND_ERR.
        // Any other tab, null included since ALL.equals(null) is false, falls through to children
        // with status SENT.
        if(HistoryTab.ALL.equals(tab))
            return HistoryDao.getByCriteriaOfParentIdAsCursor(parent_id, database);
        else if(HistoryTab.SCHEDULED.equals(tab))
            return HistoryDao.getByCriteriaOfParentIdThatAreQueuedAsCursor(parent_id, database);
        else if(HistoryTab.ERROR.equals(tab))
            return HistoryDao.getByCriteriaOfParentIdAndStatusAsCursor(SmsStatus.SEND_ERR, parent_id, database);
        else
            return HistoryDao.getByCriteriaOfParentIdAndStatusAsCursor(SmsStatus.SENT, parent_id, database);
    }

}
