package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Repro のユーザープロフィールを設定するハンドラ。
 * userProfile は キー → {"param": 値, "dataType": "string" / "int" / "double" / "date"}
 */
class CVSetReproUserProfileHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val profile = data.getJSONObject("userProfile")
        val dict = LinkedHashMap<String, Map<String, String>>()
        profile.keys().forEach { key ->
            val entry = profile.getJSONObject(key)
            dict[key] = entry.keys().asSequence().associateWith { entry.getString(it) }
        }
        AccessTotalUtil.setReproUserProfile(dict)
        CVCommonSendAppDataPluginLogic.returnCallBackOk("Reproユーザープロフィールを設定", callbackContext)
    }
}
