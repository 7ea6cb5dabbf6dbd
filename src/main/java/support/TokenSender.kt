/*
 * Sends a new token to the server from whatever thread runs it. The address comes from the
 * service's "settings" preferences, the token is URL-encoded into the request body, and the
 * response code is logged.
 */
package support

import android.content.Context
import android.util.Log
import shop.qpshoes.MyFirebaseMessagingService
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** POSTs the token as form field "token" to the "server_url" setting, the store by default. */
class TokenSender(val service: MyFirebaseMessagingService, val timeoutSeconds: Int, val token: String) : Runnable {

    override fun run() {
        val address = service.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getString("server_url", "https://store.example")
        try {
            val connection = URL(address).openConnection() as HttpURLConnection
            // HttpURLConnection takes milliseconds, so 10 seconds becomes 10000; 0 waits without
            // limit.
            connection.connectTimeout = timeoutSeconds * 1000
            connection.readTimeout = timeoutSeconds * 1000
            connection.doOutput = true
            connection.outputStream.use { it.write(("token=" + URLEncoder.encode(token, "UTF-8")).toByteArray()) }
            Log.i(service.logTag, "Token sent, server answered HTTP ${connection.responseCode}")
        } catch (e: IOException) {
            // Network and bad-address errors end here: the token is logged as unsent and not
            // retried.
            Log.w(service.logTag, "Token not sent to $address", e)
        }
    }
}
