package params

import android.os.Bundle

/** The notification payload a bundle carries under keys starting with PREFIX. */
class BundlePayload(bundle: Bundle) {
    val title: String? = bundle.getString(PREFIX + "title")
    val body: String? = bundle.getString(PREFIX + "body")

    companion object {
        const val PREFIX = "gcm.notification."
        fun isPayload(bundle: Bundle) = bundle.keySet().any { it.startsWith(PREFIX) }
    }
}
