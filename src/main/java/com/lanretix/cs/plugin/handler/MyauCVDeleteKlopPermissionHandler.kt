/*
 * Handles the KLoP permission-deletion command: it ignores the request data, asks KlopUtil to
 * delete, and replies OK once that call returns.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * KLoP のアプリ権限（au ID トークンと利用同意）を削除するハンドラ
 */
class MyauCVDeleteKlopPermissionHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        KlopUtil.deleteKlopAppPermssion()
        CVCommonSendAppDataPluginLogic.returnCallBackOk("KLoP権限を削除", callbackContext)
    }
}
