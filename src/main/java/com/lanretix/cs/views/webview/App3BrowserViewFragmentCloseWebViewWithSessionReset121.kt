/*
 * No-op callback installed after a timeout, so a late session-reset completion only logs.
 */
package com.lanretix.cs.views.webview

import com.lanretix.auuqcommon.util.log

import kotlin.jvm.internal.Lambda

object App3BrowserViewFragmentCloseWebViewWithSessionReset121 : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        log("タイムアウトしたため何もしない")
    }
}
