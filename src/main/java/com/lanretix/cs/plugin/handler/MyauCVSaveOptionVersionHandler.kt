package com.lanretix.cs.plugin.handler

import app.bridge.AppStateHelper
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import plugin.PluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 任意バージョンアップのバージョンを保存するハンドラ
 */
class MyauCVSaveOptionVersionHandler : PluginHandler {

    /**
     * 任意バージョンアップのバージョンを保存する処理を呼び出す
     * @param context コールバックコンテキスト
     */
    private fun saveOptionVersion(context: CallbackContext) {
        AppStateHelper.saveOptionVersion()
        // Always answers OK with the fixed message below; the saved version itself is not sent
        // back.
        CVCommonSendAppDataPluginLogic.returnCallBackOk(RETURN_VALUE, context)
    }

    /**
     * @see saveOptionVersion
     */
    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // The incoming data is not read.
        saveOptionVersion(callbackContext)
    }

    private companion object {
        const val RETURN_VALUE = "任意バージョンアップバージョンを保存"
    }
}
