/*
 * Timeout check for closing the WebView after a session reset. If the fragment's
 * onSessionResetAfterClose is already null, it does nothing. Otherwise it swaps that callback for
 * a no-op that only logs, then closes the view itself.
 */
package com.lanretix.cs.views.webview

import com.lanretix.auuqcommon.util.log

import kotlin.jvm.internal.Lambda

class App3BrowserViewFragmentCloseWebViewWithSessionReset12 (private val fragment: App3BrowserViewFragment,
                                                             private val timeout:Int,
                                                             private val onClose: () -> Unit): Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (fragment.onSessionResetAfterClose == null) {
            log("${timeout}秒以内にセッションリセットが完了したため何もしない")
            return
        }
        // 無効化しておく
        fragment.onSessionResetAfterClose = App3BrowserViewFragmentCloseWebViewWithSessionReset121
        // セッションリセットの完了を待たずに(強制的に)WebViewを閉じる
        log("${timeout}秒待ってもレスポンスが返ってこなかったため、強制的にWebViewを閉じる")
        onClose()
    }
}
