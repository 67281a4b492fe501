/*
 * Declares the analytics operations: building page-view, screen and WebView names from titles,
 * fragments and URLs, reporting app start type, update date and caller text, and sending scale-out
 * analytics.
 */
package com.lanretix.auuqcommon.manager.protocol

import android.content.Context
import androidx.fragment.app.Fragment

interface AccessTotal {

    fun getLastUpdateDt(): String

    fun addLoginKbnSuffixIfNeeded(title: String): String

    fun getCallerLogText(): String

    fun getAppStartType(context: Context?): String

    fun getPageViewTitle(view: Fragment?): String?

    fun screenNameToTrack(title: String): String?

    fun sendScaleOutAnalytics(url: String?)

    fun createWebViewAccessTotalName(title: String?, url: String?): String?
}
