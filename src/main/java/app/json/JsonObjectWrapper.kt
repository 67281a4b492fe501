/*
 * Wraps a JSONObject as a JsonConfigBase whose summary and toString are empty and whose applyTo
 * leaves the target unchanged.
 */
package app.json

import app.target.Target
import org.json.JSONObject

class JsonObjectWrapper(val jsonObject: JSONObject) : JsonConfigBase(jsonObject) {
    override fun summary(): String {
        return ""
    }

    override fun toString(): String {
        return ""
    }

    override fun applyTo(target: Target) {
    }
}
