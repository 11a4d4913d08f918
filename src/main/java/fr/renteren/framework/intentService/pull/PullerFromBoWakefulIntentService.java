/*
 * Launch helpers for the back-office pull. Each builds an intent with the optional status receiver
 * and the PULL_WHAT selector, merges the caller's extras and starts it as a foreground service.
 * start uses the plain PullerFromBoIntentService. startTheWakefulVersion targets this
 * WakefulIntentService subclass, whose doWakefulWork runs the same PullerFromBoWorkhorse logic.
 */
package fr.renteren.framework.intentService.pull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class PullerFromBoWakefulIntentService extends WakefulIntentService {


    public static final String TAG = "PullerFromBoWakefulIntentService";

    public PullerFromBoWakefulIntentService() {
        super(TAG);
    }

    /**
     * Always takes the plain-service path. The receiver may be null, as it is when PullerOfJobs
     * queues a campaign-item pull.
     */
    public static void start(Context context, DetachableResultReceiver receiver, String PULL_WHAT, Bundle extras) {

        startTheNormalVersion(context, receiver, PULL_WHAT, extras);

    }



    public static void startTheNormalVersion(Context context, DetachableResultReceiver receiver, String PULL_WHAT, Bundle extras) {

        final Intent intent = new Intent(context, PullerFromBoIntentService.class);

        intent.putExtra("fr.renteren.extra.STATUS_RECEIVER", receiver);
        intent.putExtra("PULL_WHAT", PULL_WHAT);

        // Caller extras are merged after the two fixed extras, so a bundle carrying the same keys
        // replaces them.
        if(extras!=null){
            intent.putExtras(extras);
        }

        ContextCompat.startForegroundService(context, intent);


    }



    public static void startTheWakefulVersion(Context context, DetachableResultReceiver receiver, String PULL_WHAT, Bundle extras) {


            final Intent intent = new Intent(context, PullerFromBoWakefulIntentService.class);

            intent.putExtra("fr.renteren.extra.STATUS_RECEIVER", receiver);
        intent.putExtra("PULL_WHAT", PULL_WHAT);

        if(extras!=null){
            intent.putExtras(extras);
        }

            ContextCompat.startForegroundService(context, intent);


    }

    @Override
    protected void doWakefulWork(Intent originator) {
        PullerFromBoWorkhorse.labor(originator, getApplicationContext());

    }

}
