/*
 * Blocks the calling thread for timeout seconds when invoked; a zero or negative timeout returns
 * at once.
 */
package com.lanretix.cs.views.webview

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Lambda

class App3BrowserViewFragmentCloseWebViewWithSessionReset11 (private val timeout:Int): Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        TimeUnit.SECONDS.sleep(timeout.toLong())
    }
}
