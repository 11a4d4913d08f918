/*
 * Wakeful variant of the reporting service: the CWAC library calls doWakefulWork, which hands each
 * intent to ReportingWorkhorse.labor.
 */
package fr.renteren.framework.intentService;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class ReportingWakefulIntentService extends WakefulIntentService {

    // TAG
    public static final String TAG = ReportingWakefulIntentService.class.getSimpleName();





    public ReportingWakefulIntentService() {
        super(TAG);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        ReportingWorkhorse.labor(intent, this);
    }


}
