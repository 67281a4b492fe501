/*
 * Stores the optional-update version when the web layer asks for it, then answers with a fixed OK
 * message. The request data is ignored.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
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
        // Saving runs before the callback, so the caller is answered only after
        // saveOptionalVersion returns. If it throws, no OK is sent.
        MyauUtil.saveOptionalVersion()
        CVCommonSendAppDataPluginLogic.returnCallBackOk(RETURN_VALUE, context)
    }

    /**
     * @see saveOptionVersion
     */
    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        saveOptionVersion(callbackContext)
    }

    /**
     * Holds the fixed text that every successful call returns.
     */
    private companion object {
        const val RETURN_VALUE = "任意バージョンアップバージョンを保存"
    }
}
