/*
 * Reads a URL's WebView cookies into a name-to-value map and checks for a name prefix, ignoring
 * case.
 */
package com.lanretix.auuqcommon.util

import android.webkit.CookieManager

/**
 * WebView のクッキー（CookieManager）の参照。
 */
object CookieUtil {

    /**
     * URL のクッキー（名前 → 値）。"名前=値" でない項目は読み飛ばす。
     */
    fun getCookie(url: String): HashMap<String, String> {
        val cookies = HashMap<String, String>()
        CookieManager.getInstance().getCookie(url)?.split(";")?.forEach { item ->
            val pair = item.trim().split("=", limit = 2)
            // Limit 2 keeps any further '=' in the value, so "a=b=c" gives a → "b=c"; a repeated
            // name keeps its last value.
            if (pair.size == 2 && pair[0].isNotBlank()) cookies[pair[0].trim()] = pair[1].trim()
        }
        return cookies
    }

    /** name で始まる名前のクッキーがあれば true */
    fun isExistCookie(name: String, url: String): Boolean = getCookie(url).keys.any { it.startsWith(name, true) }
}
