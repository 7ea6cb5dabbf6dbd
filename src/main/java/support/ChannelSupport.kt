package support

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.RingtoneManager
import android.net.Uri

/** The steps that make the offers' notification channel. */
object ChannelSupport {

    private var sound: Uri? = null

    fun prepare() {
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }

    fun create(channelId: String) = NotificationChannel(channelId, "عروض المتجر", NotificationManager.IMPORTANCE_HIGH)

    fun configure(channel: NotificationChannel) = channel.enableVibration(true)

    /** The default notification sound that prepare() looked up. */
    fun applyDefaults(channel: NotificationChannel) = channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
}
