/*
 * Sends a request through BoSpeaker.deletePushId, on a background thread, to remove the push id
 * tied to the given access token; runMe builds one task and starts it.
 */
package fr.renteren.framework.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import fr.renteren.core.speaker.BoSpeaker;

public class PushIdRemoverAsyncTask extends AsyncTask<Object, Void, Void> {

    String accessToken;
    Context   context;

    public PushIdRemoverAsyncTask(String access_token, Context ctx) {
        this.context = ctx;
        this.accessToken = access_token;
    }

    public static void runMe(String access_token, Context ctx) {
        new PushIdRemoverAsyncTask(access_token, ctx).execute();
    }

    @Override
    protected Void doInBackground(final Object... params) {

        // Both values come from the constructor, so the empty params that runMe passes to execute
        // are never read.
        BoSpeaker.deletePushId(accessToken, context);

        return null;
    }
}
