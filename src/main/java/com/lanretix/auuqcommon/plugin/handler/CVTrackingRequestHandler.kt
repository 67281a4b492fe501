package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Firebase へカスタムイベント（eventName、任意で customDimension / userProperty）を送るハンドラ
 */
class CVTrackingRequestHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        AccessTotalUtil.trackCustomEventByFirebase(
            data.getString("eventName"),
            data.optJSONObject("customDimension")?.toStringMap(),
            data.optJSONObject("userProperty")?.toStringMap(),
        )
        CVCommonSendAppDataPluginLogic.returnCallBackOk("イベントを送信", callbackContext)
    }

    private fun JSONObject.toStringMap(): HashMap<String, String> =
        keys().asSequence().associateWithTo(HashMap()) { getString(it) }
}
