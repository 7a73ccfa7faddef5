// Stand-in for Firebase Cloud Messaging (RemoteMessage), with the obfuscated accessors the app calls: a() sender,
// c() data payload, d() notification (its a() the body).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String a() {
        return bundle.getString("from");
    }

    public Map<String, String> c() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            boolean reserved = key.equals("from") || key.equals("message_type") || key.equals("collapse_key")
                    || key.startsWith("google.") || key.startsWith("gcm.");
            if (value instanceof String && !reserved) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification d() {
        String body = bundle.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    /**
     * Only the body is kept here, while the SDK's RemoteMessage.Notification also carries title,
     * icon, click action and more.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
