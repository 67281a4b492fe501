package com.lanretix.cs.plugin.handler

import app.widget.data.WidgetDataMapper
import com.lanretix.auuqcommon.plugin.handler.CVUpdateCacheIfDataHandler
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

class MyauCVUpdateCacheIfDataHandler : PluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        CVUpdateCacheIfDataHandler(
            { contentType, saveData ->
                if (contentType == "json") {
                    WidgetDataMapper.parseJsonWithTimestamp(saveData)
                } else {
                    WidgetDataMapper.parseNonJsonData(saveData)
                }
            },

        ).handle(data, callbackContext)
    }
}
