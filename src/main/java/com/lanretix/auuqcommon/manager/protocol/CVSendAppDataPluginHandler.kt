/*
 * Declares a Cordova plugin handler that takes a JSON object and a callback context. It also
 * supplies helper extensions that copy ResourceManager model data and turn JSON arrays into string
 * lists. Other helpers flatten maps into key/value or release-note entry lists and swap between
 * paired API names.
 */
package com.lanretix.auuqcommon.manager.protocol

import com.lanretix.auuqcommon.resource.ResourceManager
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/* 必要に応じて使用するhandle */
interface CVSendAppDataPluginHandler {
    @Throws(JSONException::class)
    fun handle(data: JSONObject, callbackContext: CallbackContext)

    /**
     * Returns a new HashMap holding ResourceManager's model entries, so changes to the result do
     * not touch the source map; null model data gives an empty map.
     */
    fun CVSendAppDataPluginHandler.getModelData(): Map<String, String> {
        val resourceData = ResourceManager.getModelData()
        val hashMap = hashMapOf<String, String>()
        resourceData?.let {
            for ((key, value) in it) {
                hashMap[key] = value
            }
        }
        return hashMap
    }

    /**
     * A null array gives an empty list; a JSONException from getString is passed on to the caller.
     */
    @Throws(JSONException::class)
    fun CVSendAppDataPluginHandler.jsonArrayToArrayList(stringArray: JSONArray?): ArrayList<String> {
        if (stringArray == null) {
            return arrayListOf()
        }
        val arrayList = ArrayList<String>()
        val len = stringArray.length()
        for (i in 0 until len) {
            arrayList.add(stringArray.getString(i))
        }
        return arrayList
    }

    /**
     * Each entry becomes its own two-entry map, e.g. {"a" to "1"} becomes [{key=a, value=1}]; list
     * order follows the input map's iteration order.
     */
    fun CVSendAppDataPluginHandler.parseMapToArray(map: Map<String, String>): ArrayList<Map<String, String>> {
        val tmpArrayList = ArrayList<Map<String, String>>()
        for ((key, value) in map) {
            val tmpHash = hashMapOf<String, String>()
            tmpHash["key"] = key
            tmpHash["value"] = value
            tmpArrayList.add(tmpHash)
        }
        return tmpArrayList
    }

    /**
     * Outer keys are dropped; only version, contents and explanationText are copied from each
     * inner map, and a missing one is stored as null.
     */
    fun CVSendAppDataPluginHandler.parseReleaseNoteMapToArray(map: Map<String, Map<String, Any?>>): ArrayList<Map<String, Any?>> {
        val tmpArrayList = ArrayList<Map<String, Any?>>()
        for ((_, value) in map) {
            val tmpHash = hashMapOf<String, Any?>()
            tmpHash["version"] = value["version"]
            tmpHash["contents"] = value["contents"]
            tmpHash["explanationText"] = value["explanationText"]
            tmpArrayList.add(tmpHash)
        }
        return tmpArrayList
    }

    /**
     * Maps four fixed names to their replacements and returns any other name unchanged;
     * convertApiNameToOldName is its exact inverse.
     */
    fun CVSendAppDataPluginHandler.convertApiNameToNewName(checkString: String): String {
        return when (checkString) {
            "OIFWBWOI0360" -> "OIFWBWII0895"
            "OIFWBWOI0248" -> "OIFWBWII0826"
            "OIFWBWOI0249" -> "OIFWBWII0827"
            "OIFWBWII0424" -> "OIFWBWII0916"
            else -> checkString
        }
    }

    /**
     * Reverses the table above, e.g. OIFWBWII0895 becomes OIFWBWOI0360, and unknown names pass
     * through.
     */
    fun CVSendAppDataPluginHandler.convertApiNameToOldName(checkString: String): String {
        return when (checkString) {
            "OIFWBWII0895" -> "OIFWBWOI0360"
            "OIFWBWII0826" -> "OIFWBWOI0248"
            "OIFWBWII0827" -> "OIFWBWOI0249"
            "OIFWBWII0916" -> "OIFWBWII0424"
            else -> checkString
        }
    }
}
