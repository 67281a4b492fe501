/*
 * Records each started page URL as the fragment's sessionResetRequestUrl, overwriting the previous
 * value.
 */
package com.lanretix.cs.views.webview

import kotlin.jvm.internal.Lambda

class App3BrowserViewFragmentCustomWebViewClientOnPageStarted1 (private val fragment: App3BrowserViewFragment) : Lambda<Unit>(1), (String) -> Unit {

    override fun invoke(it: String) {
        fragment.sessionResetRequestUrl = it
    }
}
