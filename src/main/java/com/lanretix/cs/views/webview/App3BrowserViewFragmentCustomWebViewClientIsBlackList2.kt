/*
 * Predicate that applies fragment.getReplacedUrl(url, false) to the URL and returns onBlackList's
 * verdict on the result.
 */
package com.lanretix.cs.views.webview

import kotlin.jvm.internal.Lambda

class App3BrowserViewFragmentCustomWebViewClientIsBlackList2(private val onBlackList: (String) -> Boolean,
                                                             private val fragment: App3BrowserViewFragment,): Lambda<Boolean>(1), (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return onBlackList(fragment.getReplacedUrl(it, false))
    }
}
