/*
 * Reads and writes settings in AppHolder only when AppConfig is enabled, and checks whether a host
 * string is one fixed host.
 */
package settings

import app.config.AppConfig
import org.json.JSONException
import prefs.AppHolder

object RemoteSettings {

    @Throws(JSONException::class)
    fun isCheckEnabled(): Boolean {
        if (AppConfig.getInstance().isEnabled()) {
            val jsonObject = AppHolder.toJson()
            if (jsonObject.has("Picasso")) {
                val setting = jsonObject.getJSONObject("Picasso")
                // getJSONObject throws JSONException when "Picasso" is not an object, and so does
                // getBoolean when "check" is not a boolean.
                return setting.has("check") && setting.getBoolean("check")
            }
        }
        return false

    }

    fun putSetting(key: String, value: String) {
        if (!AppConfig.getInstance().isEnabled()) return

            AppHolder.put(key,value)

    }

    fun isSettingHost(host: String?): Boolean {
        return if (host.isNullOrEmpty()) {
            false
        } else host == "config-host.example"
    }
}
