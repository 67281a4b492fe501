/*
 * Updates cached interface data through CVUpdateCacheIfDataHandler, supplying the parser that
 * turns each saved payload into cached data according to its content type.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.cs.common.logic.parser.IFParser
import com.lanretix.auuqcommon.plugin.handler.CVUpdateCacheIfDataHandler
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

class MyauCVUpdateCacheIfDataHandler : PluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        CVUpdateCacheIfDataHandler(
            { contentType, saveData ->
                if (contentType == "json") {
                    // Only an exact, case-sensitive "json" goes to parseFaceCommon. Any other
                    // type, such as "JSON" or "text", goes to parsePlainData along with the type.
                    IFParser.parseFaceCommon(saveData)
                } else {
                    IFParser.parsePlainData(saveData, contentType)
                }
            },

        ).handle(data, callbackContext)
    }
}
