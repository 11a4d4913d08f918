/*
 * Stand-in for Firebase's instance id (not served by any reachable registry). Not the real library:
 * the push token is one this stand-in generates once and keeps for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null; Firebase may return null.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
