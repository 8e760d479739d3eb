/*
 * When Firebase reports a refresh, reads a string through FirebaseInstanceId.a().e(), logs the
 * event and stores the string under sp_key_gcm_token in the private SHAREDPERENCES_NAME
 * preferences, replacing any earlier value.
 */
package com.pelrelio.service;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelrelio.myutil.log.DebugLogger;

public class PwFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.a().e();
        DebugLogger.log("GCM Refreshed token received");
        saveToken(refreshedToken);
    }

    private void saveToken(String token) {
        // commit writes to disk synchronously on the calling thread and returns a success flag.
        getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit().putString("sp_key_gcm_token", token).commit();
    }
}
