// Stand-in for FCM's RemoteMessage: message id, optional notification and data map, read from an intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final Notification notification;
    private final Map<String, String> data;

    /**
     * Extras: "google.message_id"; "gcm.notification.title" / "gcm.notification.body" (the
     * notification is null if both are absent); every other string extra not starting with
     * "google." or "gcm." goes into the data map.
     */
    public RemoteMessage(Bundle extras) {
        Bundle b = extras != null ? extras : new Bundle();
        messageId = b.getString("google.message_id");
        String title = b.getString("gcm.notification.title");
        String body = b.getString("gcm.notification.body");
        notification = (title == null && body == null) ? null : new Notification(title, body);
        Map<String, String> map = new HashMap<>();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            // Keeps "from", "collapse_key" and "message_type" in the data map, which FCM's
            // getData() leaves out.
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                map.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
