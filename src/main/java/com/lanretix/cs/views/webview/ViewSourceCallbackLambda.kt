/*
 * Passes the WebView and the fragment's currentUrl, last set in onPageFinished, to the client's
 * viewSourceCallback.
 */
package com.lanretix.cs.views.webview

import android.webkit.WebView

internal class ViewSourceCallbackLambda(
    private val webView: WebView,
    private val fragment: MiniAppViewFragment
) : (BaseFragmentWebViewClient) -> Unit {
    override fun invoke(client: BaseFragmentWebViewClient) {
        client.viewSourceCallback(webView, fragment.currentUrl)
    }

}
