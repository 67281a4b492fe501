package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.setting.env
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * ビルド環境（ビルド種別・フレーバー・アプリID・デバッグ可否・AST接続先）を Web に返すハンドラ
 */
class CVSendBuildEnvHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val env = env()
        CVCommonSendAppDataPluginLogic.returnCallBackOk(
            mapOf(
                "buildConfig" to env.buildConfig().rawValue,
                "flavor" to env.flavor(),
                "applicationId" to env.applicationId(),
                "debugFlg" to env.debugFlg(),
                "astServerType" to env.astServerType().rawValue,
            ),
            callbackContext
        )
    }
}
