/*
 * Sends screen views and events to Google Analytics trackers that it gets from the shared
 * application instance. A missing or empty tracking ID falls back to a default for screen views
 * and for the client ID lookup. Before sending, each public send sets the sample rate to 100 and
 * copies the custom dimensions onto the tracker. trackEvent sends one event hit per page
 * parameter, using the title as category, the key as action and the value as label. Custom
 * dimensions are set on the tracker itself, so they also apply to later hits from that tracker.
 */
package com.lanretix.cs.wrapper

import android.app.Activity

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.devfunction.DevFunctionUtil
import com.lanretix.auuqcommon.manager.protocol.GoogleAnalyticsFrameworkWrapper
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.main.MyAuApplication

class MyauGoogleAnalytics : GoogleAnalyticsFrameworkWrapper {

    companion object {
        private const val DEFAULT_TRACKING_ID = "UA-00000000-0"
    }

    /**
     * 画面遷移ログ送信
     */
    override fun trackPage(
        title: String,
        customDimensionParams: Map<Int, String>?,
        trackingId: String?,
        activity: Activity?,
        callerLogText: String
    ) {
        log( "Screen:" + title + " tracker:" + DEFAULT_TRACKING_ID + " " + callerLogText + "}", "LOG_ACCESS" )

        // A null or empty trackingId selects the default; if the application returns no tracker,
        // nothing is sent.
        val tracker =
            if (trackingId.isNullOrEmpty()) {
                MyAuApplication.sharedInstance.getTracker(DEFAULT_TRACKING_ID)
            } else {
                MyAuApplication.sharedInstance.getTracker(trackingId)
            }
                ?: return

        // A rate of 100.0 keeps every hit, so none are sampled out.
        tracker.setSampleRate(100.0)

        addKddiCustomDimension(tracker, customDimensionParams)

        tracker.setScreenName(title)

        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * タグ済イベントログ送信
     */
    override fun trackEvent(
        title: String,
        pageParameters: Map<String, String>,
        customDimensionParams: Map<Int, String>?,
        trackingId: String,
        callerLogText: String
    ) {
        // There is no default here: a trackingId for which no tracker is returned drops the whole
        // call.
        val tracker = MyAuApplication.sharedInstance.getTracker(trackingId) ?: return

        tracker.setSampleRate(100.0)

        trackPage(title, pageParameters, tracker, customDimensionParams, trackingId, callerLogText)
    }

    /**
     * ClientIDを取得
     */
    override fun getGaClientId(): String {
        // Reads the "&cid" field of the default tracker, which holds the client ID, and returns an
        // empty string when no tracker is available.
        val tracker = (ContextUtil.getApplicationContext() as MyAuApplication)?.getTracker(DEFAULT_TRACKING_ID) ?: return ""

        return tracker.get("&cid")
    }

    /**
     * カスタムディメンション設定
     */
    override fun setUserScope(params: Map<Int, String>, trackingId: String) {
        val tracker = MyAuApplication.sharedInstance.getTracker(trackingId) ?: return
        addKddiCustomDimension(tracker, params)
    }

    // MARK: private methods
    /**
     * GAイベントログ送信
     */
    private fun trackPage( title: String, pageParameters: Map<String, String>, tracker: Tracker, customDimensionParams: Map<Int, String>?, trackingId: String, callerLogText: String ) {
        for (key in pageParameters.keys) {
            // Entries whose value is null are skipped and produce no hit.
            val value = pageParameters.get(key) ?: continue
            log("eventCategory:" + title + " withParameters: イベントアクション:" + key + " イベントラベル:" + value + " tracker:" + trackingId + " " + callerLogText, "LOG_ACCESS" )

            // イベントの記録
            if (CommonUtil.isUseDevResource()) {
                val shouldStartEventLog = CommonDataProvider.getValueForKey("shouldStartEventLog") as? String
                if (shouldStartEventLog != null && shouldStartEventLog.toBoolean()) {
                    val parameter: HashMap<String, String> = hashMapOf("eventCategory" to title, "eventAction" to key, "eventLabel" to value)
                    val accessEventLog = DevFunctionUtil.parseAccessEventLog("GAP", parameter )
                    DevDataProvider.saveAccessEventLog(accessEventLog)
                }

            }

            // The screen name and dimensions are set again for each entry before its hit is sent,
            // so every hit carries them.
            tracker.setScreenName(title)

            addKddiCustomDimension(tracker, customDimensionParams)

            tracker.send(HitBuilders.EventBuilder().setCategory(title).setAction(key).setLabel(value).build())
        }
    }

    /**
     * カスタムディメンション設定
     */
    private fun addKddiCustomDimension(tracker: Tracker, params: Map<Int, String>? = null) {
        // A null map leaves the tracker unchanged, and null is also the default when no map is
        // given.
        if (params == null) {
            return
        }

        for ((key, value) in params) {
            log("CustomDimension: キー：" + key + " 値：" + value, "LOG_ACCESS")
            // Each integer key becomes a "&cd" field name; for example, key 3 sets "&cd3" to its
            // value.
            tracker.set("&cd" + key, value)
        }
    }

}
