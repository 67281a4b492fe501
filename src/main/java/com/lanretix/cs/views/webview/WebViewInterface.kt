/*
 * Exposes methods that page JavaScript can call through the JavascriptInterface annotation.
 * viewSource stores the page source on the client and then runs the callback registered
 * beforehand. close pops the client's fragment back stack.
 */
package com.lanretix.cs.views.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.lanretix.auuqcommon.util.log

class WebViewInterface(
    val client: BaseFragmentWebViewClient,
    val webViewFragment: BaseWebBrowserFragment
) {

    val handler: Handler = Handler(Looper.getMainLooper())

    private var callbackRunnable: ((BaseFragmentWebViewClient) -> Unit)? = null

    fun setViewSourceCallbackRunnable(runnable: (BaseFragmentWebViewClient) -> Unit) {
        this.callbackRunnable = runnable
    }

    @JavascriptInterface
    fun viewSource(src: String) {
        client.viewSource = src
        // The callback runs on the JavaScript bridge thread, not the main thread.
        callbackRunnable?.let { it(client) }
    }

    @JavascriptInterface
    fun close() {
        log("WebView 閉じる")
        // JavaScript calls arrive off the main thread, so the pop is posted to the main looper.
        handler.post { client.fragment?.popBackStack() }
    }

    @JavascriptInterface
    fun showAlertDisablePaychange() {
        log("TODO : showAlertDisablePaychange")
    }

}
