/*
 * Refreshes the widget screen on request, using the activity held by the plugin callback. The
 * outcome shows only in the message text, because both paths call returnCallBackOk with either a
 * success message or an unavailable message.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.cs.common.logic.widget.WidgetHelper
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

class MyauCVUpdateWidgetViewHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : PluginHandler {

    /**
     * ウィジェット画面をアップデートする処理を呼び出す
     * @param context コールバックコンテキスト
     */
    private fun updateWidgetView(context: CallbackContext) {
        // Reads the activity into a local once, so the null check and the update use the same
        // value.
        val activity = pluginCallback.activity
        if (activity != null) {
            WidgetHelper.updateWidgetScreen(activity)
            CVCommonSendAppDataPluginLogic.returnCallBackOk(CALL_SUCCESS_MESSAGE, context)
            return
        }
        // Reached only when no activity is available. The widget is not updated, but the caller
        // still receives an OK callback carrying the failure message.
        CVCommonSendAppDataPluginLogic.returnCallBackOk(FAILED_CALL_MESSAGE, context)
    }

    /**
     * @see updateWidgetView
     */
    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        updateWidgetView(callbackContext)
    }

    private companion object {
        const val CALL_SUCCESS_MESSAGE = "ウィジェットの画面更新を実施成功"
        const val FAILED_CALL_MESSAGE = "ウィジェットの画面更新を実施不可"
    }
}
