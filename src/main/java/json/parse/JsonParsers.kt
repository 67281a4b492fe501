/*
 * Builds ActionItem values from org.json objects. parseAction reads the literal keys text,
 * action.value and action.metadata, falling back to empty values when a key is absent.
 * toObjectList passes each array element through it in index order.
 */
package json.parse

import org.json.JSONArray
import org.json.JSONObject

object JsonParsers {
    fun parseAction(json: JSONObject): ActionItem = ActionItem(
        json.optString("text"),
        json.optString("action.value"),
        json.optJSONArray("action.metadata") ?: JSONArray(),
        ItemMetadata.from(json)
    )

    fun JSONArray.toObjectList(): List<ActionItem> =
        (0 until this.length())
            .asSequence()
            .map { getJSONObject(it) }
            .map(::parseItem)
            .toList()

    private fun parseItem(json: JSONObject): ActionItem = with(json) {
        parseAction(json)
    }
}
