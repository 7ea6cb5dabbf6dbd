// Stand-in for FCM's service base class, which can't be had here: a plain Service with the
// callbacks FCM calls for a message and for a new token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import messaging.IncomingMessage

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?) = null
    open fun onMessageReceived(remoteMessage: IncomingMessage) {}
    open fun onNewToken(token: String) {}
}
