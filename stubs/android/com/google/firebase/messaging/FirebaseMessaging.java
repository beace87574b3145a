// Stand-in for Firebase Cloud Messaging topics: remembers the subscribed topics in SharedPreferences (no push server here).
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Records the topic in the preferences file "firebase_messaging" (key "topic_<name>" = true). */
    public void subscribeToTopic(String topic) {
        // No topic-name check here; the library rejects invalid names with an exception.
        Context context = ActivityThread.currentApplication();
        if (context != null) {
            context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                    .edit().putBoolean("topic_" + topic, true).apply();
        }
        Log.d("FirebaseMessaging", "Subscribed to topic " + topic);
    }
}
