/*
 * Sends analytics to Firebase Analytics through the shared application instance's
 * firebaseAnalytics. When that instance is null, nothing reaches Firebase, although the log lines
 * are still written. Callers use logEvent, or the public trackPage, which adds the screen name and
 * then calls logEvent. logEvent picks one of four private senders by event type. The other members
 * set the user ID from a URL, set user properties and fetch the app instance ID asynchronously.
 */
package com.lanretix.cs.wrapper

import android.app.Activity
import android.os.Bundle

import com.lanretix.auuqcommon.const_.CommonAccessTotalConst
import com.lanretix.auuqcommon.manager.protocol.FirebaseFrameworkWrapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.main.MyAuApplication

class MyauFirebase : FirebaseFrameworkWrapper {
    /**
     * functionName:     trackEvent     (Private)
     * overview:         select_content イベントを送る
     * parameters:
     * [return]           None                None
     */
    private fun trackEvent(parameters: Bundle) {
        MyAuApplication.sharedInstance.firebaseAnalytics?.logEvent("select_content", parameters)
    }


    /**
     * functionName:     trackCustomEvent     (Private)
     * overview:         カスタムイベントを送る
     * parameters:
     * parameters:		EVENT_NAME をイベント名として取り出し、残りをパラメータとして送る
     * [return]           None                None
     */
    private fun trackCustomEvent(parameters: Bundle) {
        // A missing event name becomes an empty string. The name key is then removed from the
        // caller's own bundle, so after the call that bundle no longer holds it.
        var eventName = parameters.getString(CommonAccessTotalConst.FirebaseParameter.EVENT_NAME.rawValue) ?: ""
        parameters.remove(CommonAccessTotalConst.FirebaseParameter.EVENT_NAME.rawValue)

        MyAuApplication.sharedInstance.firebaseAnalytics?.logEvent(eventName, parameters)
    }

    /**
     * functionName:     trackLogin     (Private)
     * overview:         login イベントを送る
     * parameters:
     * [return]           None                None
     */
    private fun trackLogin(parameters: Bundle) {
        MyAuApplication.sharedInstance.firebaseAnalytics?.logEvent("login", parameters)
    }

    /**
     * functionName:     trackPage     (Private)
     * overview:         screen_view イベントを送る
     * parameters:
     * parameter:        SCREEN_NAME
     * [return]           None                None
     */
    private fun trackPage(parameters: Bundle) {
        MyAuApplication.sharedInstance.firebaseAnalytics?.logEvent("screen_view", parameters)
    }

    /**
     * 画面遷移ログ送信
     */
    override fun trackPage (title: String, activity: Activity?, bundle: Bundle) {
        // Writes into the caller's bundle and overwrites any screen name already there.
        bundle.putString(CommonAccessTotalConst.FirebaseParameter.SCREEN_NAME.rawValue, title)

        logEvent(CommonAccessTotalConst.FirebaseEvent.SCREEN_VIEW, bundle)
    }

    /**
     * Firebaseイベントログ送信
     */
    override fun logEvent(event: CommonAccessTotalConst.FirebaseEvent, parameters: Bundle) {
        log("Firebase Analytics event=" + event + ", parameters=" + parameters, "LOG_ACCESS")

        // Event types other than these four are logged above but not sent.
        when (event) {
            CommonAccessTotalConst.FirebaseEvent.SCREEN_VIEW -> trackPage(parameters)
            CommonAccessTotalConst.FirebaseEvent.SELECT_CONTENT -> trackEvent(parameters)
            CommonAccessTotalConst.FirebaseEvent.LOGIN -> trackLogin(parameters)
            CommonAccessTotalConst.FirebaseEvent.CUSTOM -> trackCustomEvent(parameters)
            else -> {}
        }
    }

    /**
     * userID設定
     *（URL_AFTER_COCOA_LOGIN のURLからACSTを取得する。取得できない場合は設定しない）
     * 引数なし。
     */
    override fun setUserID() {
        val firebase = MyAuApplication.sharedInstance.firebaseAnalytics

        val url = ResourceManager.getURL("URL_AFTER_COCOA_LOGIN")

        // When the value read from that URL is empty by StringUtil.isEmpty, the current user ID is
        // left unchanged.
        var userID = MyauUtil.getACST(url)
        if (StringUtil.isEmpty(userID)) {
            return
        }

        firebase?.setUserId(userID)
    }

    /**
     * カスタムディメンション設定
     */
    override fun setUserProperty(params: Map<String, String>) {
        val firebase = MyAuApplication.sharedInstance.firebaseAnalytics
        // Each pair is logged and then set in the map's iteration order; with no analytics
        // instance, only the logging happens.
        for ((key, value) in params) {
            log("CustomDimension: キー：" + key + " 値：" + value, "LOG_ACCESS")

            firebase?.setUserProperty(key, value)
        }
    }

    /**
     * （Firebase専用）appInstanceID取得
     */
    override fun getAppInstanceId(completion: (String?) -> Unit) {
        // If firebaseAnalytics or its appInstanceId task is null, no listener is attached and
        // completion is never called. Otherwise, a failed task, or a successful one with a null
        // result, passes null to completion.
        MyAuApplication.sharedInstance.firebaseAnalytics?.appInstanceId?.addOnCompleteListener {
            val id = if (it.isSuccessful) it.result else null
            if (id == null) {
                log("Firebase getAppInstanceId 失敗")
            }
            completion(id)
        }
    }
}
