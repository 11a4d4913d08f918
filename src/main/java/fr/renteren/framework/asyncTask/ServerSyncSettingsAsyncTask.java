/*
 * Saves one preference key and value on the server through BoSpeaker.savePref, on a background
 * thread. There is no constructor that takes a context, so the caller must call setContext before
 * execute. The key and value go in as the first two params, and both must be Strings.
 */
package fr.renteren.framework.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.speaker.BoSpeaker;
import fr.renteren.model.response.Reply;

public class ServerSyncSettingsAsyncTask extends AsyncTask<Object, Void, Reply> {

    public static final String TAG = ServerSyncSettingsAsyncTask.class.getSimpleName();
    String prefKey;
    String prefValue;
    Context context;

    @Override
    protected Reply doInBackground(final Object... params) {

        return doOKHttp(params);
    }

    private Reply doOKHttp(final Object[] params) {

        prefKey = (String) params[0];
        prefValue = (String) params[1];

        if ( Profiles.DEBUG)
            Log.d(TAG, String.format("★ Async save pref. key=%s value= %s", prefKey, prefValue));

        BoSpeaker.savePref(prefKey, prefValue, context);

        // Always null, so onPostExecute gets no server reply and callers cannot tell whether the
        // save worked.
        return null;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
