/*
 * Stand-in for Firebase Cloud Messaging's service (push messaging is not served by any reachable
 * registry). Not the real library: a started intent's extras are handed to onMessageReceived as a
 * RemoteMessage, on the service's worker thread.
 */
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
