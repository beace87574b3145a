/*
 * Firebase service that logs the device's messaging token when it is refreshed, while its
 * companion run subscribes to three fixed topics without needing a service instance.
 */
package com.telretor.foxinteraction.service.firebase

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.firebase.messaging.FirebaseMessaging

class InstanceIdService: FirebaseInstanceIdService () {
    companion object {
        private var TAG = "InstanceIdService"
        private var TOPIC_MESSAGE = "message"
        private var TOPIC_NEW_INTERACTION_MODEL = "new_interaction_model"
        private var TOPIC_SYNC = "sync"

        /**
         * Static entry point; calling it repeatedly only repeats the same three subscriptions.
         */
        fun run() {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_MESSAGE)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NEW_INTERACTION_MODEL)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_SYNC)
        }
    }

    override fun onTokenRefresh () {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // Throws if Firebase has no token yet, because refreshedToken is forced non-null here.
        Log.d(TAG, "FCM Token: " + refreshedToken!!)
    }
}
