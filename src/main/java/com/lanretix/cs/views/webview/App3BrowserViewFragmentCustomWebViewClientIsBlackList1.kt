/*
 * Predicate that first rewrites the URL with fragment.getReplacedUrl(url, false), then returns
 * what the wrapped isAuIdSettingAppSchemaList says about the rewritten form.
 */
package com.lanretix.cs.views.webview

import kotlin.jvm.internal.Lambda

class App3BrowserViewFragmentCustomWebViewClientIsBlackList1(private val isAuIdSettingAppSchemaList: (String) -> Boolean,
                                                             private val fragment: App3BrowserViewFragment,): Lambda<Boolean>(1), (String) -> Boolean{
    override fun invoke(it: String): Boolean {
        return this.isAuIdSettingAppSchemaList(fragment.getReplacedUrl(it, false))
    }
}
