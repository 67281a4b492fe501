package com.lanretix.auuqcommon.plugin.handler

import android.app.Activity
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * RLL 設定画面を（アプリが渡した openRllScreen で）開くハンドラ
 */
class CVOpenRLLSettingScreenHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
    private val openRllScreen: (Activity) -> Unit,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val activity = CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        activity.runOnUiThread {
            openRllScreen(activity)
            CVCommonSendAppDataPluginLogic.returnCallBackOk("RLL設定画面を表示", callbackContext)
        }
    }
}
