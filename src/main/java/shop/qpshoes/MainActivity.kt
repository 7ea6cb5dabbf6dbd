package shop.qpshoes

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/** The store's page: the intent's "url", else the store's home. */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "https://store.example/")
    }
}
