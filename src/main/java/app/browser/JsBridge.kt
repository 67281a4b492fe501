/*
 * Exposes close and page-source hooks to page JavaScript. Calls arrive off the main thread, so
 * closing is posted to the main looper before it touches the fragment.
 */
package app.browser

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.web.AppLogger

class JsBridge(private val client: BrowserClient, private val webViewFragment: WebViewFragment) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var viewSourceListener: ((BrowserClient) -> Unit)? = null

    @JavascriptInterface
    fun close() {
        AppLogger.log("WebView 閉じる")
        // If the client has no fragment, the posted task does nothing.
        mainHandler.post { client.getWebViewFragment()?.closeWebView() }
    }

    @JavascriptInterface
    fun showAlertDisablePaychange() {
        AppLogger.log("TODO : showAlertDisablePaychange")
    }

    @JavascriptInterface
    fun viewSource(src: String) {
        // The source is stored on the client first, so the listener can read it back from the
        // client it receives.
        client.setSource(src)
        viewSourceListener?.invoke(client)
    }
}
