/*
 * Converts between org.json values and Kotlin collections, and wraps results in JsonOutput with a
 * JsonResult status. toMap and toList call each other, so nested objects and arrays become HashMap
 * and ArrayList at every depth. parseResult strips a "callback(...)" wrapper and line breaks
 * before parsing, and parseToResult builds on it to return a map. The list, map and string helpers
 * report a failed conversion as PARSE_ERROR, null or an empty string instead of passing on the
 * JSONException.
 */
package app.web

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON変換ユーティリティクラス
 *
 */
abstract class JsonUtil {
    companion object Parser {

        /**
         * JSONP除去
         */
        private fun stripJsonp(message: String): String {
            // Removes the 9-character "callback(" prefix and only a final ")". For example,
            // callback({"a":1}) becomes {"a":1}, but if text such as ";" follows the closing
            // parenthesis, the ")" stays in the result.
            if (message.startsWith("callback(")) {
                var msg = message.substring(9)
                if (msg.endsWith(")")) {
                    msg = msg.substring(0, msg.length - 1)
                }
                return msg
            }
            return message
        }

        /**
         * JSONArrayをArrayListへ変換
         */
        @Throws(JSONException::class)
        fun toList(jsonArray: JSONArray): ArrayList<Any> {
            val list: ArrayList<Any> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                // A JSON null comes back as JSONObject.NULL and is added as that object, not as a
                // Kotlin null.
                val value: Any = jsonArray[i]
                if (value is JSONObject) {
                    list.add(toMap(value as JSONObject))
                } else if (value is JSONArray) {
                    list.add(toList(value))
                } else {
                    list.add(jsonArray[i])
                }
            }
            return list
        }

        /**
         * JSONObjectをHashMapへ変換
         */
        @Throws(JSONException::class)
        fun toMap(jsonObject: JSONObject): HashMap<String, Any> {
            val map: HashMap<String, Any> = HashMap()
            // Keys are read in the JSONObject's iterator order, but the HashMap does not keep that
            // order.
            val keysItr: Iterator<String> = jsonObject.keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                val value: Any = jsonObject.get(key)
                when (value) {
                    is JSONObject -> {
                        map[key] = toMap(value as JSONObject)
                    }
                    is JSONArray -> {
                        map[key] = toList(value as JSONArray)
                    }
                    else -> {
                        map[key] = value
                    }
                }
            }
            return map
        }

        /**
         * JSON文字列をJsonOutput結果オブジェクトへ変換
         */
        fun parseResult(str: String): JsonOutput {
            val message: String = stripJsonp(str)
            // Line breaks are removed before parsing. Input that is empty after this is SUCCESS
            // with null data, while input of only spaces still fails to parse.
            val replace: String = message.replace("\r", "")
            val jsonText: String = replace.replace("\n", "")
            if (jsonText.isEmpty()) {
                return JsonOutput(JsonResult.SUCCESS, null)
            }
            try {
                // Only a JSON object is accepted; array text such as "[1]" throws here and becomes
                // PARSE_ERROR.
                val obj = JSONObject(jsonText)
                return JsonOutput(JsonResult.SUCCESS, obj)
            } catch (e: JSONException) {
                return JsonOutput(JsonResult.PARSE_ERROR, null)
            }
        }

        /**
         * リストをJsonOutput結果オブジェクトへ変換
         */
        fun listToResult(list: List<*>?): JsonOutput {
            try {
                // A null list gives PARSE_ERROR, the same status as a failed conversion.
                if (list != null) {
                    val jsonArray = JSONArray(list)
                    return JsonOutput(JsonResult.SUCCESS, jsonArray)
                }
            } catch (e: JSONException) {
            }
            return JsonOutput(JsonResult.PARSE_ERROR, null)
        }

        /**
         * マップをJsonOutput結果オブジェクトへ変換
         */
        fun mapToResult(map: Map<*, *>?): JsonOutput {
            try {
                // A null map gives PARSE_ERROR, the same status as a failed conversion.
                if (map != null) {
                    val jsonObject = JSONObject(map)
                    return JsonOutput(JsonResult.SUCCESS, jsonObject)
                }
            } catch (e: JSONException) {
            }
            return JsonOutput(JsonResult.PARSE_ERROR, null)
        }

        /**
         * JSON文字列をJsonOutput結果オブジェクトで変換（Map）
         */
        fun parseToResult(str: String): JsonOutput {
            try {
                val res: JsonOutput = parseResult(str)
                if (res.result === JsonResult.PARSE_ERROR) {
                    return JsonOutput(JsonResult.PARSE_ERROR, null)
                }
                // parseResult only returns a JSONObject or null as data, so the cast holds. Null,
                // from empty input, becomes an empty map with SUCCESS.
                val jsonObject: JSONObject = if (res.data == null) JSONObject() else res.data as JSONObject
                val map: HashMap<String, Any> = toMap(jsonObject)
                return JsonOutput(JsonResult.SUCCESS, map)
            } catch (e: JSONException) {
            }
            return JsonOutput(JsonResult.PARSE_ERROR, null)
        }

        /**
         * JSON文字列をHashMapへ変換
         */
        fun parseToMap(str: String): HashMap<String, Any>? {
            try {
                // Unlike parseToResult, this removes no callback wrapper, and a failure returns
                // null instead of a status.
                val jsonObject = JSONObject(str)
                return toMap(jsonObject)
            } catch (e: JSONException) {
            }
            return null
        }

        /**
         * オブジェクトをJSON文字列へ変換
         */
        fun toJsonString(data: Any): String {
            val json: String
            try {
                // A Map is converted directly. Any other value is turned into text and reparsed,
                // so only values whose toString is a JSON object succeed, e.g. a JSONObject or a
                // String that already holds object JSON.
                json = if (data is Map<*, *>) {
                    val jsonObject = JSONObject(data as Map<*, *>)
                    jsonObject.toString()
                } else {
                    val jsonObject = JSONObject(data.toString())
                    jsonObject.toString()
                }
            } catch (e: JSONException) {
                // A failed conversion is logged and returns an empty string.
                AppLogger.error(null,  null ,e)
                return ""
            }
            return json
        }
    }
}
