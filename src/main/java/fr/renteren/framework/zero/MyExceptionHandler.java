package fr.renteren.framework.zero;

import android.app.Activity;
import android.util.Log;

import fr.renteren.framework.intentService.engine.Orchestrator;

/**
 * Resets the service orchestrator when any thread dies with an uncaught exception, then passes the
 * exception on to the handler that was the default before this one.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler{
    private static final String TAG = MyExceptionHandler.class.getSimpleName();
    private Activity activity;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public MyExceptionHandler(Activity a) {
        activity = a;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.i(TAG, "★ Running my exception handler");

        // start the service orchestrator again
        Orchestrator.start(RenterenApp.getInstance().getBaseContext());

        // The system's handler reports the crash and ends the process.
        if (previous != null) previous.uncaughtException(thread, exception);
    }


}
