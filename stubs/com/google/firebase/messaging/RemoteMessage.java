// Stand-in for Firebase Cloud Messaging's RemoteMessage (not available here), under the short
// accessor names the app calls: one push message, read from the extras of the intent that delivers
// it ("from" is the sender, "notification_body" the notification's body, every other text extra
// is the data payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    RemoteMessage(Bundle extras) {
        mFrom = extras.getString("from");
        String body = extras.getString("notification_body");
        mNotification = body == null ? null : new Notification(body);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("notification_body")) {
                mData.put(key, (String) value);
            }
        }
    }

    /** The sender. */
    public String a() {
        return mFrom;
    }

    /** The data payload. */
    public Map<String, String> b() {
        return mData;
    }

    /** The notification payload, or null. */
    public Notification c() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        /** The body text. */
        public String a() {
            return mBody;
        }
    }
}
