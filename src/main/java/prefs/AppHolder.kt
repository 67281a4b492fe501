/*
 * Keeps string settings for the life of the process in a map guarded by the AppHolder object's
 * lock, which all four synchronized members share. The application context is handed straight on
 * to AppConfig and is not stored here.
 */
package prefs

import android.content.Context
import app.config.AppConfig
import org.json.JSONObject

/**
 * Values held for the running process (settings put by the developer menu, tokens), and the
 * application context, which AppConfig keeps. Nothing here outlives the process.
 */
object AppHolder {

    private val values = LinkedHashMap<String, String>()

    fun setApplicationContext(context: Context) = AppConfig.setApplicationContext(context)

    @Synchronized
    fun put(key: String, value: String) {
        values[key] = value
    }

    @Synchronized
    fun getValue(key: String): String? = values[key]

    @Synchronized
    fun remove(key: String) {
        values.remove(key)
    }

    /** The held values as one JSON object; a value that is JSON object text is kept as an object. */
    @Synchronized
    fun toJson(): JSONObject {
        val json = JSONObject()
        // JSONObject(value) throws for text that is not a JSON object, so runCatching falls back
        // to the plain string. For example, {"a":1} nests as an object, while abc or [1] stays a
        // string. The LinkedHashMap yields keys in first-put order.
        values.forEach { (key, value) -> json.put(key, runCatching { JSONObject(value) }.getOrDefault(value)) }
        return json
    }
}
