/*
 * Does the same engine-info posting as PostRelayAppInfoIntentService, but through the CWAC
 * WakefulIntentService. The library holds a wake lock while doWakefulWork passes each intent to
 * PostRelayAppInfoWorkhorse.labor.
 */
package fr.renteren.framework.intentService;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class PostRelayAppInfoWakefulIntentService extends WakefulIntentService {


    // TAG
    final private static String TAG = PostRelayAppInfoWakefulIntentService.class.getSimpleName();



    // ****************************************************************************** CONSTRUCTOR(S)...
    public PostRelayAppInfoWakefulIntentService() {
        super(TAG);
    }

    // ****************************************************************************** LIFECYCLE METHODS...
    @Override
    protected void doWakefulWork(Intent intent) {
        PostRelayAppInfoWorkhorse.labor(intent, this);
    }
}
