package fr.renteren.framework.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.model.response.Reply;

/**
 * Posts an SMS delivery report in the background. The result is always null.
 */
public class SmsReportAsyncTask extends AsyncTask<Object, Void, Reply> {

    public static final String TAG = SmsReportAsyncTask.class.getSimpleName();
    private Context context;

    public SmsReportAsyncTask(Context ctx) {
        context = ctx;
    }

    @Override
    protected Reply doInBackground(Object... params) {
        // params[0] is the local row id as a Long. It is read, but it is not passed on.
        int _id = ((Long) params[0]).intValue();
        // Expected params order is _id, id, address, status, date, path. Long and String types
        // are fixed by these casts.
        return postReport((Long) params[1], (String) params[2], (String) params[3], (Long)params[4], (String)params[5] );

    }

    private Reply postReport(long id, String address, String status, long date, String path ) {

        if ( Profiles.DEBUG) Log.i(TAG, "★ Posting report for smsId: " + id + " status: " + status);

        BoSpeaker.postSmsReport(id, address, status, date, path, context);

        return null;
    }
}
