/*
 * Turns each incoming push message into a shown notification that opens MainActivity at a store
 * URL, and sends new tokens to TokenSender on a separate thread. Title, body and url come from the
 * notification payload first, which is rebuilt from the message bundle when absent; then from the
 * data map; then from fixed defaults. The url is made absolute against the store base, placed in a
 * one-shot PendingIntent, and the notification is posted under a time-based id. On Android O and
 * later the channel is registered before posting.
 */
package shop.qpshoes

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import compat.NotificationBuilder
import messaging.IncomingMessage
import messaging.NotificationPayload
import params.BundlePayload
import support.ChannelSupport
import support.TokenSender

class MyFirebaseMessagingService : FirebaseMessagingService() {

    val channelId = "qpshoes_offers_channel"
    val logTag = "FCMService"

    /**
     * The payload is rebuilt from the bundle only when none is set and BundlePayload.isPayload
     * accepts the bundle; otherwise only data-map values and defaults are used.
     */
    override fun onMessageReceived(remoteMessage: IncomingMessage) {
        // Extract notification payload
        if (remoteMessage.notification == null) {
            val bundle = remoteMessage.bundle
            if (BundlePayload.isPayload(bundle)) {
                remoteMessage.notification = NotificationPayload(BundlePayload(bundle))
            }
        }
        val notification = remoteMessage.notification

        // Determine title and body (handle both data and notification payloads)
        val title = notification?.title ?: remoteMessage.dataMap()["title"] ?: "عرض جديد من متجر النجمة"
        if (remoteMessage.notification == null) {
            val bundle = remoteMessage.bundle
            if (BundlePayload.isPayload(bundle)) {
                remoteMessage.notification = NotificationPayload(BundlePayload(bundle))
            }
        }
        val bodyNotification = remoteMessage.notification
        val body = bodyNotification?.body ?: remoteMessage.dataMap()["body"] ?: "تصفح أحدث الموديلات المتوفرة الآن."
        val customUrl = remoteMessage.dataMap()["url"] ?: "https://store.example/"
        
        val baseUrl = "https://store.example"
        val targetUrl = when {
            customUrl.startsWith("/") -> baseUrl + customUrl
            !customUrl.startsWith("http") -> baseUrl + "/" + customUrl
            else -> customUrl
        }
        
        // Handle Deep Link
        val intent = Intent(this, MainActivity::class.java).apply {
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it are closed.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("url", targetUrl)
        }

        // ONE_SHOT lets the intent fire only once, and IMMUTABLE stops its url extra from being
        // changed by whoever sends it.
        val pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        
        // Use a unique ID for each notification to avoid overwriting
        val notificationId = System.currentTimeMillis().toInt()
        // A request code of its own keeps each notification's url.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, pendingIntentFlags)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationBuilder(this, channelId)
        notificationBuilder.notification.icon = R.mipmap.ic_launcher
        // Title and body go through limitLength before they are shown.
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(title)
        notificationBuilder.contentText = NotificationBuilder.limitLength(body)
        notificationBuilder.setAutoCancel(true)
        val baseNotification = notificationBuilder.notification
        // Sound, stream and audio attributes on the notification itself take effect before Android
        // O; from O onward the channel's settings decide sound.
        baseNotification.sound = defaultSoundUri // حقن الصوت
        // The default stream lets the audioAttributes below govern playback.
        baseNotification.audioStreamType = Notification.STREAM_DEFAULT
        baseNotification.audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
        notificationBuilder.contentIntent = pendingIntent
        // Priority likewise matters only before Android O; later the channel importance applies.
        notificationBuilder.priority = Notification.PRIORITY_HIGH
        notificationBuilder.color = resources.getColor(R.color.maroon, theme)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // On O and later a notification posted to an unregistered channel is not shown, so the
        // channel is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSupport.prepare()
            val channel = ChannelSupport.create(channelId)
            ChannelSupport.configure(channel)
            ChannelSupport.applyDefaults(channel)
            notificationManager.createNotificationChannel(channel)
        }
        // The id is the low 32 bits of the current millisecond time, so it can be negative, and
        // two messages in the same millisecond share an id and the later one replaces the earlier.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        // The token is sent on a new thread so the network work does not run on the calling
        // thread.
        Thread(TokenSender(this, 13, token)).start()
    }
}
