/*
 * Keeps the title and body that a BundlePayload read.
 */
package messaging

import params.BundlePayload

class NotificationPayload(payload: BundlePayload) {
    val title = payload.title
    val body = payload.body
}
