/*
 * Posts the stored Firebase push id from a background thread by calling
 * MyFirebaseInstanceIDService.postIfNotEmpty with the context given to the constructor.
 */
package fr.renteren.framework.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import fr.renteren.framework.fcm.MyFirebaseInstanceIDService;

public class PushIdSaverAsyncTask extends AsyncTask<Object, Void, Void> {

    Context   context;

    public PushIdSaverAsyncTask(Context ctx) {
        this.context = ctx;
    }

    /**
     * Needs no params; each call builds and starts a new task, since a task can run only once.
     */
    public static void runMe(Context ctx) {
        new PushIdSaverAsyncTask(ctx).execute();
    }

    @Override
    protected Void doInBackground(final Object... params) {
        MyFirebaseInstanceIDService.postIfNotEmpty(context);
        return null;
    }

}
