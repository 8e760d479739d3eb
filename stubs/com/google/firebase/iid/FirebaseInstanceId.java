// Stand-in for Firebase's FirebaseInstanceId (not available here), under the short method names
// the app calls: this app instance's push token, made once per process (no push server here).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private String mToken;

    /** The instance. */
    public static FirebaseInstanceId a() {
        return sInstance;
    }

    /** The push token. */
    public synchronized String e() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
