/*
 * App-supplied Google Analytics entry point with custom dimensions keyed by Int index; trackPage
 * allows a null trackingId and no dimensions, while trackEvent needs a trackingId.
 */
package com.lanretix.auuqcommon.manager.protocol

import android.app.Activity

/**
 * Google Analytics の呼び出し口（アプリが実装する）。
 */
interface GoogleAnalyticsFrameworkWrapper {
    fun trackPage(title: String, customDimensionParams: Map<Int, String>?, trackingId: String?, activity: Activity?, callerLogText: String)
    fun trackEvent(title: String, pageParameters: Map<String, String>, customDimensionParams: Map<Int, String>?, trackingId: String, callerLogText: String)
    fun getGaClientId(): String
    fun setUserScope(params: Map<Int, String>, trackingId: String)
}
