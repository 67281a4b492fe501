/*
 * Looks up a stored interface response by name for JS after mapping the requested name through
 * convertApiNameToNewName.
 */
package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 保存済みの IF 応答（ifName、旧 IF 名は新しい名前で引く）を返すハンドラ。未保存なら空文字。
 */
class CVGetCacheIFDataHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val ifName = convertApiNameToNewName(data.getString("ifName"))
        // The stored value goes back as it is; if getIFData returns null, the reply is OK with no
        // payload.
        CVCommonSendAppDataPluginLogic.returnCallBackOk(IFDataProvider.getIFData(ifName), callbackContext)
    }
}
