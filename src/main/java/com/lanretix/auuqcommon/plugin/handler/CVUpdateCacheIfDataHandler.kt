package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.JSONUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Web が取得した IF 応答（ifName, contentType, saveData）を parse で変換して IF キャッシュに保存し、保存した内容を返すハンドラ
 */
class CVUpdateCacheIfDataHandler(
    private val parse: (contentType: String, saveData: String) -> Map<String, Any?>,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val ifName = convertApiNameToNewName(data.getString("ifName"))
        val cacheData = parse(data.optString("contentType"), data.getString("saveData"))
        IFDataProvider.saveIFData(ifName, JSONUtil.toString(cacheData))
        CVCommonSendAppDataPluginLogic.returnCallBackOk(cacheData, callbackContext)
    }
}
