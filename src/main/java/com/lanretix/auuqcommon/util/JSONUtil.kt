/*
 * Converts between JSON text and plain collections. fromJson turns JSONObject into HashMap and
 * JSONArray into ArrayList recursively, and toJson walks Maps, Collections and arrays the other
 * way. The result is wrapped in ToJSONOutput so a failure is distinguishable from a null value.
 */
package com.lanretix.auuqcommon.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * JSON変換結果。
 */
enum class ToJSONResult {
    SUCCESS,
    PARSE_ERROR,
}

/**
 * JSON変換結果とデータ（HashMap / ArrayList / 値）。
 */
data class ToJSONOutput(val result: ToJSONResult, val data: Any?)

/**
 * JSON文字列と HashMap / ArrayList の相互変換。
 */
object JSONUtil {

    /**
     * JSON文字列を HashMap（配列なら ArrayList）に変換する。
     */
    @JvmStatic
    fun toJSONMap(str: String?): ToJSONOutput {
        // Null or empty input is reported as PARSE_ERROR without parsing.
        if (str.isNullOrEmpty()) return ToJSONOutput(ToJSONResult.PARSE_ERROR, null)
        return try {
            // nextValue accepts any top-level value. For example, "[1,2]" gives an ArrayList and
            // "42" gives an Int, both with SUCCESS, which toJSONMapDirect then turns into null.
            ToJSONOutput(ToJSONResult.SUCCESS, fromJson(JSONTokener(str).nextValue()))
        } catch (e: JSONException) {
            ToJSONOutput(ToJSONResult.PARSE_ERROR, null)
        }
    }

    /**
     * JSON文字列を HashMap に変換する。変換できない場合は null。
     */
    @JvmStatic
    fun toJSONMapDirect(str: String?): HashMap<String, Any>? {
        @Suppress("UNCHECKED_CAST")
        return toJSONMap(str).data as? HashMap<String, Any>
    }

    /**
     * Map / List / 値を JSON文字列にする。
     */
    @JvmStatic
    fun toString(data: Any?): String = when (val json = toJson(data)) {
        is JSONObject, is JSONArray -> json.toString()
        else -> JSONObject.quote(json?.toString() ?: "")
    }

    /**
     * Nulls become JSONObject.NULL, so keys and list positions are kept. Map keys are converted
     * with toString.
     */
    private fun toJson(data: Any?): Any? = when (data) {
        is Map<*, *> -> JSONObject().also { obj -> data.forEach { (k, v) -> obj.put(k.toString(), toJson(v) ?: JSONObject.NULL) } }
        is Collection<*> -> JSONArray().also { arr -> data.forEach { arr.put(toJson(it) ?: JSONObject.NULL) } }
        is Array<*> -> toJson(data.toList())
        else -> data
    }

    /**
     * JSON nulls become null and are then left out. For example, {"a":null} becomes an empty map
     * and [1,null] becomes [1].
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any>().also { map ->
            value.keys().forEach { key -> fromJson(value.get(key))?.let { map[key] = it } }
        }
        is JSONArray -> ArrayList<Any>().also { list ->
            for (i in 0 until value.length()) fromJson(value.get(i))?.let { list.add(it) }
        }
        JSONObject.NULL -> null
        else -> value
    }
}
