package messaging

import android.os.Bundle
import params.BundlePayload

class IncomingMessage(val bundle: Bundle) {

    var notification: NotificationPayload? = null

    /** The data pairs; the notification payload's keys are not data. */
    fun dataMap() = bundle.keySet().filter { !it.startsWith(BundlePayload.PREFIX) }
        .mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
