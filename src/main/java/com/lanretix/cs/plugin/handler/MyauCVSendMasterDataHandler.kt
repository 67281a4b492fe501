/*
 * Answers a master-data request with only the sections named in the request's masterData array.
 * Each named section (urlData, generalData, modelData or releaseNoteData) is read, converted with
 * parseMapToArray or parseReleaseNoteMapToArray, and stored under the same key in one map. That
 * map is returned through returnCallBackOk, and unrecognised names are ignored.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import com.lanretix.auuqcommon.resource.ResourceManager
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

class MyauCVSendMasterDataHandler : PluginHandler {

    /**
     * 不要なURLデータとして「URL_IMAGE」と「URL_IF_API_」で始まるキーを削除する
     */
    private fun removeUnnecessaryUrlData(urlDatas: Map<String, String>): Map<String, String> {
        // Builds a new map, so the input map from ResourceManager is left untouched.
        val removedUrlData = mutableMapOf<String, String>()

        urlDatas.forEach {
            // Example: URL_IMAGE_TOP and URL_IF_API_LOGIN are dropped, while URL_HOME is kept. The
            // match is a case-sensitive prefix, so a key such as URL_IMAGES also counts as
            // unnecessary.
            if (
                it.key.startsWith("URL_IMAGE").not() &&
                it.key.startsWith("URL_IF_API_").not()
            ) {
                removedUrlData[it.key] = it.value
            }
        }

        return removedUrlData
    }

    private fun sendMasterData(data: JSONObject, callbackContext: CallbackContext) {
        // get throws JSONException when masterData is absent, and a value that is not a JSONArray
        // becomes null through as? before conversion.
        val masterDataList = jsonArrayToArrayList(data.get("masterData") as? JSONArray)
        val map = mutableMapOf<String, Any>()

        // Each check is independent, so a name listed twice still yields one entry. The result map
        // keeps this fixed insertion order rather than the order of the request.
        if (masterDataList.contains("urlData")) {
            val urlDatasMap =
                parseMapToArray(removeUnnecessaryUrlData(ResourceManager.getUrlData()))
            map["urlData"] = urlDatasMap
        }
        if (masterDataList.contains("generalData")) {
            val generalDatasMap = parseMapToArray(ResourceManager.getGeneralData())
            map["generalData"] = generalDatasMap
        }
        if (masterDataList.contains("modelData")) {
            val modelDatasMap = parseMapToArray(getModelData())
            map["modelData"] = modelDatasMap
        }
        if (masterDataList.contains("releaseNoteData")) {
            val releaseNoteDatas = ResourceManager.getReleaseNoteData()
            val releaseNoteDatasMap = parseReleaseNoteMapToArray(releaseNoteDatas)
            map["releaseNoteData"] = releaseNoteDatasMap
        }

        CVCommonSendAppDataPluginLogic.returnCallBackOk(map, callbackContext)
    }

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        sendMasterData(data, callbackContext)
    }
}
