/*
 * Small working replacement for cwac-wakeful's WakefulIntentService (not served by any reachable
 * registry): sendWakefulWork takes a partial wake lock and starts the service, which releases it once
 * doWakefulWork has run.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
        // Unlike cwac-wakeful, a redelivered intent does not retake the wake lock here.
        setIntentRedelivery(true);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        getLock(context).acquire();
        context.startService(intent);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(this);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
