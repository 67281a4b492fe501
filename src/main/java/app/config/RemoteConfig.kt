package app.config

import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's master data (bundled, then replaced by the downloaded copy): URL keys (URL_*) and
 * setting keys, each a string, number, list or nested object. A key that is not in the data reads
 * as "" (or the given default).
 */
object RemoteConfig {

    private val data = HashMap<String, Any?>()

    /** Replaces the master data with the entries of [json]. */
    @Synchronized
    fun load(json: JSONObject) {
        data.clear()
        json.keys().forEach { key -> data[key] = toPlain(json.opt(key)) }
    }

    @Synchronized
    fun getValue(key: String): Any? = data[key]

    /** Set when the launch has gone through the KLoP update check (KlopLauncher.startKlop). */
    var isLaunchCompleted: Boolean = false
        private set

    fun setLaunchCompleted(completed: Boolean) { isLaunchCompleted = completed }

    /** Set while an OPO message from the KPP receiver is being handled (OpoNewAstReceiver). */
    var receiving: Boolean = false

    fun getString(key: String): String = getValue(key)?.toString() ?: ""

    fun getStringOrDefault(key: String, default: String): String = getValue(key)?.toString() ?: default

    fun getUrl(key: String): String = getString(key)

    fun getConfigUrl(key: String): String = getString(key)

    fun getInt(key: String, default: Int): Int = getString(key).toIntOrNull() ?: default

    fun getLong(key: String, default: Long): Long = getString(key).toLongOrNull() ?: default

    /** A list entry, or a comma-separated string split into its parts. */
    fun getList(key: String): List<String> {
        val value = getValue(key) ?: return emptyList()
        if (value is List<*>) return value.map { it.toString() }
        return value.toString().split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** A nested object entry (e.g. "myauversion"), or null. */
    @Suppress("UNCHECKED_CAST")
    fun getConfigMap(key: String): HashMap<String, Any?>? = (getValue(key) as? Map<String, Any?>)?.let { HashMap(it) }

    private fun toPlain(value: Any?): Any? = when (value) {
        is JSONObject -> LinkedHashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = toPlain(value.opt(it)) } }
        is JSONArray -> (0 until value.length()).map { toPlain(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
