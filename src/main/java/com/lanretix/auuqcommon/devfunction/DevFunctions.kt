/*
 * Reads the virtual au ID and API version id from AppPrefs on every call, without caching.
 * doVirtualAuId prefills its input with getVauid.
 */
package com.lanretix.auuqcommon.devfunction

import app.prefs.AppPrefs
import com.lanretix.auuqcommon.const_.PreferenceConst

/**
 * Values the developer menu stores for requests to the auth hosts: the virtual au ID and API
 * version id that ApiRequest adds to them. Empty until the menu sets them.
 */
object DevFunctions {
    fun getVauid(): String = AppPrefs.getString(PreferenceConst.PREF_V_AU_ID)

    fun getApiVersionId(): String = AppPrefs.getString(PreferenceConst.PREF_V_API_VERSION_ID)
}
