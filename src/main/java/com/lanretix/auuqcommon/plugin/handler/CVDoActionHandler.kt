/*
 * Passes a plugin request to the app's doAction on the UI thread and answers JS with the status
 * and message it returns.
 */
package com.lanretix.auuqcommon.plugin.handler

import android.app.Activity
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.JSONUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 画面遷移・コンポーネント操作（eventType / action など）を doAction に渡し、その結果を返すハンドラ
 */
class CVDoActionHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
    private val doAction: (HashMap<String, Any?>, Activity) -> Pair<CVCommonSendAppDataPluginLogic.CommandStatus, String>,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val activity = CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        // Converts the JSON request to a HashMap through its string form, mode key included;
        // unparseable data becomes an empty map.
        val componentData = HashMap<String, Any?>(JSONUtil.toJSONMapDirect(data.toString()) ?: hashMapOf())
        // doAction may touch views, so it runs on the UI thread; when handle is called off that
        // thread it returns before the reply is sent.
        activity.runOnUiThread {
            val (status, message) = doAction(componentData, activity)
            CVCommonSendAppDataPluginLogic.returnCallBack(status, message, callbackContext)
        }
    }
}
