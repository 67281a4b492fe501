/*
 * Turns a Web analytics request into an AccessTotalUtil call and always answers OK once that call
 * returns.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Web 画面のアクセス解析を送るハンドラ。title だけなら画面表示、eventAction があればイベント
 * （eventLabel、type: NONE / CLICK / IMP / ERR、customDimension: 番号 → 値）として送る。
 */
class MyauCVAccessTotalHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // getString throws when title is missing, so no tracking happens and no reply is sent from
        // here.
        val title = data.getString("title")
        // Keys become ints: {"3":"gold"} gives {3="gold"}; a non-numeric key throws.
        val customDimension = data.optJSONObject("customDimension")?.let { dimensions ->
            dimensions.keys().asSequence().associateTo(HashMap()) { it.toInt() to dimensions.getString(it) }
        }
        // A missing eventAction reads as an empty string, which selects the page-view branch.
        val eventAction = data.optString("eventAction")
        if (eventAction.isEmpty()) {
            AccessTotalUtil.trackPage(title, customDimension, activity = pluginCallback.activity)
        } else {
            // Only the page-view branch passes the activity. An unknown type string makes valueOf
            // throw.
            AccessTotalUtil.trackPage(
                title,
                eventAction,
                data.optString("eventLabel"),
                AppConst.AccessTotalType.valueOf(data.optString("type", AppConst.AccessTotalType.NONE.name)),
                customDimension,
            )
        }
        CVCommonSendAppDataPluginLogic.returnCallBackOk("アクセス解析を送信", callbackContext)
    }
}
