/*
 * Stand-in for Firebase's instance id service (not served by any reachable registry). Not the real
 * library: starting the service calls onTokenRefresh on its worker thread.
 */
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public abstract class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onTokenRefresh();
    }

    public void onTokenRefresh() {
    }
}
