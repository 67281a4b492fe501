package app.auth2

import com.lanretix.auuqcommon.resource.ResourceManager

/** Message texts from the master data, for the device language; [defaultValue] (the bundled string) when the master has none. */
object MessageProvider {
    fun getMessage(key: String, defaultValue: String): String = ResourceManager.getLocalizedGeneralData(key, defaultValue)
}
