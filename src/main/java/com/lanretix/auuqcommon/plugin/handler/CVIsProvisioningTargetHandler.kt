package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.ContextUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * KPP のプロビジョニング対象か（まだプロビジョニングされていなければ "1"、済みなら "0"）を返すハンドラ
 */
class CVIsProvisioningTargetHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val context = pluginCallback.activity ?: ContextUtil.getApplicationContext()
        val isTarget = !Kpp2LibClient.Factory.getInstance(context).isProvisioned
        CVCommonSendAppDataPluginLogic.returnCallBackOk(if (isTarget) "1" else "0", callbackContext)
    }
}
