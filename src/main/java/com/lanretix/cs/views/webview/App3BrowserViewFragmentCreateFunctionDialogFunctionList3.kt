/*
 * Zero-argument callback that does nothing when invoked.
 */
package com.lanretix.cs.views.webview

import kotlin.jvm.internal.Lambda

object App3BrowserViewFragmentCreateFunctionDialogFunctionList3 : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // 何もしない
    }
}
