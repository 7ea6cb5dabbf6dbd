/*
 * Runs the messaging service under Robolectric and checks what it posts. Each incoming message
 * gives one notification on the offers channel, and tapping one opens MainActivity on the page the
 * message names. Each new token is POSTed to a local HTTP server set as server_url.
 */
package shop.qpshoes

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import messaging.IncomingMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    val manager = service.getSystemService(NotificationManager::class.java)!!

    /**
     * Feeds each map to onMessageReceived as string extras of a bundle. Returns every notification
     * the shadow manager holds, including ones from earlier calls.
     */
    fun posted(vararg messages: Map<String, String>): List<Notification> {
        for (data in messages) {
            service.onMessageReceived(IncomingMessage(Bundle().apply { data.forEach(::putString) }))
            Thread.sleep(1)
        }
        return shadowOf(manager).allNotifications
    }

    fun opened(activity: MainActivity) = shadowOf(shadowOf(activity).contentView as WebView).lastLoadedUrl

    @Test
    fun eachMessageBecomesANotification() {
        // The first map uses payload keys, the second plain data keys, and the empty third falls
        // back to the default title and text checked below.
        val posted = posted(mapOf("gcm.notification.title" to "Sale", "gcm.notification.body" to "Half off"),
            mapOf("title" to "Boots", "body" to "New", "url" to "boots"), mapOf())
        // Compared as a set, so the order of posting does not matter.
        assertEquals(setOf("Sale Half off", "Boots New", "عرض جديد من متجر النجمة تصفح أحدث الموديلات المتوفرة الآن."),
            posted.map { "${it.extras.get(Notification.EXTRA_TITLE)} ${it.extras.get(Notification.EXTRA_TEXT)}" }.toSet())
        for (n in posted) assertEquals(listOf("qpshoes_offers_channel", service.getColor(R.color.maroon), Notification.FLAG_AUTO_CANCEL, R.mipmap.ic_launcher),
            listOf(n.channelId, n.color, n.flags and Notification.FLAG_AUTO_CANCEL, n.smallIcon.resId))
        // The channel must exist after posting and carry high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("qpshoes_offers_channel").importance)
    }

    @Test
    fun tappingANotificationOpensItsOwnPage() {
        // A leading slash and a bare path both resolve against the store's root, while a full
        // address is kept as given.
        val pages = posted(mapOf("url" to "/sale"), mapOf("url" to "boots"), mapOf("url" to "https://other.example/x")).map {
            // savedIntent is the intent wrapped in the PendingIntent; launching MainActivity with
            // it shows which URL it loads.
            val intent = shadowOf(it.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            opened(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
        }
        assertEquals(setOf("https://store.example/sale", "https://store.example/boots", "https://other.example/x"), pages.toSet())
        // Without a url extra, MainActivity loads the store's home.
        assertEquals("https://store.example/", opened(Robolectric.setupActivity(MainActivity::class.java)))
    }

    @Test
    fun newTokensReachTheServer() {
        val received = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free port, read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") {
            received.add(it.requestBody.readBytes().decodeToString())
            // A length of -1 sends the 200 with no body.
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        server.start()
        // commit() writes at once, so the sender reads the local address rather than the default.
        service.getSharedPreferences("settings", 0).edit().putString("server_url", "http://127.0.0.1:${server.address.port}").commit()
        service.onNewToken("tok-1")
        service.onNewToken("tok-2")
        // Tokens arrive off the test thread, so each poll waits up to 20 seconds. A timeout yields
        // null and fails the set comparison.
        assertEquals(setOf("token=tok-1", "token=tok-2"), List(2) { received.poll(20, SECONDS) }.toSet())
        server.stop(0)
    }
}
