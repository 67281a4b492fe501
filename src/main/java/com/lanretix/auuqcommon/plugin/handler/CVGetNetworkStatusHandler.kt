/*
 * Reports network connectivity to JS as an object, e.g. {"networkStatus":"1"} when connected.
 */
package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DeviceUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * ネットワークに接続できるか（"1" / "0"）を返すハンドラ
 */
class CVGetNetworkStatusHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val connected = DeviceUtil.isNetworkConnected(ContextUtil.getApplicationContext())
        // Unlike the other yes/no handlers, this wraps the flag in a map, which returnCallBack
        // turns into a JSONObject.
        CVCommonSendAppDataPluginLogic.returnCallBackOk(mapOf("networkStatus" to if (connected) "1" else "0"), callbackContext)
    }
}
