/*
 * Hides the launch loading image when the Web app requests it.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.cs.common.apputil.LoadingImageUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 起動時のローディング画面を閉じるハンドラ（Web アプリの表示準備ができた時に呼ばれる）
 */
class MyauCVDismissLoadingViewHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // With no activity, handle returns here without replying itself.
        val activity = CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        activity.runOnUiThread {
            LoadingImageUtil.hide()
            // The reply is sent from the UI thread only after hide, so the Web app hears back once
            // the image is gone.
            CVCommonSendAppDataPluginLogic.returnCallBackOk("ローディング画面を閉じた", callbackContext)
        }
    }
}
