/*
 * Callback that calls the given client's viewSourceCallback with the captured WebView and the
 * fragment's currentUrl, read when invoked rather than when built.
 */
package com.lanretix.cs.views.webview

import android.webkit.WebView

import kotlin.jvm.internal.Lambda

internal class App3BrowserViewFragmentInitView3(private val webView: WebView,
                                                private val fragment: App3BrowserViewFragment,) : Lambda<Unit>(1), (BaseFragmentWebViewClient) -> Unit {
    override fun invoke(client1: BaseFragmentWebViewClient) {
        client1.viewSourceCallback(webView, fragment.currentUrl)
    }
}
