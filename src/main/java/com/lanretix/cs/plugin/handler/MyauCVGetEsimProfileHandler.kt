/*
 * Answers whether the device's eUICC manager reports itself enabled, as the string "1" or "0".
 */
package com.lanretix.cs.plugin.handler

import android.content.Context
import android.telephony.euicc.EuiccManager
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.ContextUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 端末で eSIM（eUICC）が使えるか（isEsimEnabled: "1" / "0"）を返すハンドラ
 */
class MyauCVGetEsimProfileHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // Falls back to the application context when the plugin has no activity.
        val context = pluginCallback.activity ?: ContextUtil.getApplicationContext()
        val euiccManager = context.getSystemService(Context.EUICC_SERVICE) as? EuiccManager
        // No EuiccManager (a null service or a different type) counts as not enabled, so the reply
        // is "0".
        val isEnabled = euiccManager?.isEnabled == true
        CVCommonSendAppDataPluginLogic.returnCallBackOk(mapOf("isEsimEnabled" to if (isEnabled) "1" else "0"), callbackContext)
    }
}
