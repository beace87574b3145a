/*
 * Firebase messaging service that only logs each incoming message's id, notification payload and
 * data map, and takes no further action on them.
 */
package com.telretor.foxinteraction.service.firebase

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telretor.foxinteraction.system.extensions.TAG

class MessagingService: FirebaseMessagingService () {
    override fun onMessageReceived (remoteMessage: RemoteMessage?) {
        // A null message throws here before anything is logged.
        Log.d(TAG, "FCM Message Id: " + remoteMessage!!.messageId)
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.notification)
        Log.d(TAG, "FCM Data Message: " + remoteMessage.data)
    }
}
