/*
 * Starts scheduled-SMS handling, with an optional bundle under "the_bundle", in one of two ways.
 * startNormalVersion starts ScheduledSmsIntentService as a foreground service. startWakefulVersion
 * sends the intent to this class through CWAC's sendWakefulWork, and doWakefulWork then runs
 * ScheduledSmsWorkhorse.labor.
 */
package fr.renteren.framework.intentService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class ScheduledSmsWakefulIntentService extends WakefulIntentService  {

    // TAG
    private static final String TAG = ScheduledSmsWakefulIntentService.class.getSimpleName();


    // ****************************************************************************** CONSTRUCTOR...
    public ScheduledSmsWakefulIntentService () {
        super(TAG);
    }

    // ****************************************************************************** PUBLIC METHOD...
    public static void start(Context ctx, Bundle bundleNullable) {
        // start always takes the normal foreground path, never this wakeful class.
        ScheduledSmsWakefulIntentService.startNormalVersion(ctx, bundleNullable);
    }

    public static void startNormalVersion(Context ctx, Bundle bundleNullable) {
        // The target is ScheduledSmsIntentService, not this class, so doWakefulWork is not reached
        // on this path.
        final Intent i = new Intent(ctx, ScheduledSmsIntentService.class);
        // With a null bundle, "the_bundle" is left unset, so the workhorse looks up the next
        // scheduled SMS instead of a specific one.
        if (bundleNullable != null) i.putExtra("the_bundle", bundleNullable);
        ContextCompat.startForegroundService(ctx, i);
    }

    public static void startWakefulVersion(Context ctx, Bundle bundleNullable) {
        final Intent i = new Intent(ctx, ScheduledSmsWakefulIntentService.class);
        if (bundleNullable != null) i.putExtra("the_bundle", bundleNullable);
        WakefulIntentService.sendWakefulWork(ctx, i);
    }

    // ****************************************************************************** QUASI-LIFECYCLE...
    @Override
    protected void doWakefulWork(Intent intent) {
        ScheduledSmsWorkhorse.labor(intent, this);
    }

}
