/*
 * Deletes every stored interface response through IFDataProvider and answers OK with a fixed
 * message; the request data is ignored.
 */
package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 保存済みの IF 応答をすべて消すハンドラ
 */
class CVClearIFDataHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // Runs on the calling thread before the reply is sent.
        IFDataProvider.clearIFData()
        CVCommonSendAppDataPluginLogic.returnCallBackOk("IFデータを削除", callbackContext)
    }
}
