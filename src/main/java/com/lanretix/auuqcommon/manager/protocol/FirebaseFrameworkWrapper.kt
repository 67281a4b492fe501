/*
 * App-supplied Firebase Analytics entry point for page views, events and user properties;
 * getAppInstanceId answers through a callback, possibly with null.
 */
package com.lanretix.auuqcommon.manager.protocol

import android.app.Activity
import android.os.Bundle
import com.lanretix.auuqcommon.const_.CommonAccessTotalConst

/**
 * Firebase Analytics の呼び出し口（アプリが実装する）。
 */
interface FirebaseFrameworkWrapper {
    fun trackPage(title: String, activity: Activity?, bundle: Bundle)
    fun logEvent(event: CommonAccessTotalConst.FirebaseEvent, parameters: Bundle)
    fun setUserID()
    fun setUserProperty(params: Map<String, String>)
    fun getAppInstanceId(completion: (String?) -> Unit)
}
