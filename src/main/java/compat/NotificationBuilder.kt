/*
 * Gathers a notification's fields in mutable properties, then build() copies them onto a fresh
 * platform Notification.Builder. From API 26 (O) it uses the constructor that takes the channel.
 * The small icon and sound come from the fields of the notification property, so set those before
 * calling build().
 */
package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build

class NotificationBuilder(private val context: Context, private val channelId: String) {

    /**
     * build() reads only icon, sound and audioAttributes from this object.
     */
    val notification = Notification()
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var contentIntent: PendingIntent? = null
    var priority = Notification.PRIORITY_DEFAULT
    var color = Notification.COLOR_DEFAULT
    private var autoCancel = false

    fun setAutoCancel(autoCancel: Boolean) {
        this.autoCancel = autoCancel
    }

    fun build(): Notification =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId) else Notification.Builder(context))
            .setSmallIcon(notification.icon).setContentTitle(contentTitle).setContentText(contentText)
            .setAutoCancel(autoCancel).setContentIntent(contentIntent).setPriority(priority).setColor(color)
            .setSound(notification.sound, notification.audioAttributes).build()

    companion object {
        /** Caps text at 5120 characters. */
        fun limitLength(text: CharSequence?) = if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
    }
}
