/*
 * Looks up each requested key through CommonDataProvider and replies with the key-value pairs.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * SAVE_APP_DATA で保存したアプリデータ（appData: キーの配列）を [{"key", "value"}] で返すハンドラ。未保存の値は空文字。
 */
class MyauCVGetAppDataHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val keys = jsonArrayToArrayList(data.getJSONArray("appData"))
        // A null value becomes an empty string, and a key requested twice yields one entry.
        // Example: ["a","b"] with only a saved as 1 gives a="1", b="".
        val appData = keys.associateWith { CommonDataProvider.getValueForKey(it)?.toString() ?: "" }
        CVCommonSendAppDataPluginLogic.returnCallBackOk(parseMapToArray(appData), callbackContext)
    }
}
