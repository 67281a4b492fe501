/*
 * Reads a LOLa token through the factory's LOLa wrapper and returns it to the Web app as {"token":
 * value}.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * LOLa のトークン（tokenType: "accessToken" / "idToken"）を返すハンドラ。トークンがなければ ERROR。
 */
class MyauCVGetLOLaAuthTokenHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // Any tokenType other than the ID token's raw value selects the access token; a missing
        // tokenType makes getString throw.
        val keyType = when (data.getString("tokenType")) {
            AppConst.TokenType.IDTOKEN.rawValue -> LOLaAuthTokenKeyType.ID_TOKEN
            else -> LOLaAuthTokenKeyType.ACCESS_TOKEN
        }
        val token = FactoryManager.lolaLoginFactory.createLOLaWrapper().getSecureString(keyType)
        // A null token and an empty token both answer ERROR, so an OK reply always carries a
        // non-empty token.
        if (token.isNullOrEmpty()) {
            CVCommonSendAppDataPluginLogic.returnCallBack(CVCommonSendAppDataPluginLogic.CommandStatus.ERROR, "トークンがない", callbackContext)
            return
        }
        CVCommonSendAppDataPluginLogic.returnCallBackOk(mapOf("token" to token), callbackContext)
    }
}
