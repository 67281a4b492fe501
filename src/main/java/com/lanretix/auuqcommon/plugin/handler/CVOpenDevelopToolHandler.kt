package com.lanretix.auuqcommon.plugin.handler

import android.content.Intent
import com.lanretix.auuqcommon.devfunction.DevActivity
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 開発者メニュー（DevActivity）を開くハンドラ
 */
class CVOpenDevelopToolHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val activity = CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        activity.startActivity(Intent(activity, DevActivity::class.java))
        CVCommonSendAppDataPluginLogic.returnCallBackOk("開発者メニューを表示", callbackContext)
    }
}
