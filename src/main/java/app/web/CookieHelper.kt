/*
 * Reads, parses, sets and deletes WebView cookies through the shared CookieManager. getCookies
 * turns the cookie string stored for a URL into a name-to-value map, and hasCookie, logCookies and
 * removeCookies all build on that map. Each method that writes calls flush afterwards so the
 * change is pushed to persistent storage.
 */
package app.web

import android.webkit.CookieManager

abstract class CookieHelper  {
    companion object {

        /** Cookie削除 */
        fun clearCookies() {
            // removeAllCookies works asynchronously and is given no callback here. flush is called
            // straight after it.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

        /** Cookie解析 */
        fun parseCookie(cookie: String): Map<String, String> {
            // The lazy groups capture only the first "name=value;" pair, so "a=1; b=2;" gives
            // {a=1}. Text with no ';' after the value, such as "a=1", gives an empty map. The name
            // is not trimmed.
            val pattern = "(.*?)=(.*?);".toRegex()
            val list = pattern.find(cookie)
            val name = list?.groups?.get(1)
            val value = list?.groups?.get(2)
            return mapOf(
                Pair(
                    name?.value ?: return emptyMap(),
                    value?.value ?: return emptyMap()
                )
            )
        }

        // Cookie取得
        fun getCookies(url: String): HashMap<String, String> {
            val webCookies = HashMap<String, String>()
            // A null cookie string for the URL leaves the map empty.
            CookieManager.getInstance().getCookie(url)?.let { cookie ->
                cookie.split(";".toRegex()).apply {
                    if (!this.any()) {
                        return@let
                    }
                    this.forEach {
                        // For example, an entry " =x" is dropped because it has no name.
                        if (it.trim().startsWith("=")) { // 先頭が「=」の場合キーなし
                            return@forEach
                        }
                        // Each entry is split on the first '=', so "k=a=b" stores k as "a=b", and an
                        // entry with no '=' is skipped. A later cookie with the same name overwrites an earlier one.
                        val parts = it.trim().split("=".toRegex(), 2)
                        if (parts.size < 2) {
                            return@forEach
                        }
                        val (key, value) = parts
                        webCookies[key.trim()] = value.trim()
                    }
                }
            }
            return webCookies
        }

        // Cookie有無
        fun hasCookie(name: String, url: String): Boolean {
            getCookies(url).let {
                if (!it.any()) {
                    return false
                }


                it.keys.forEach { k ->
                    if (k.startsWith(name, true)) {
                        return true
                    }
                }
            }
            return false
        }

        /** Cookie設定 */
        fun setCookie(url: String, cookie: String) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie(url, cookie)
            cookieManager.flush()
        }

        // Cookieログ出力
        fun logCookies(url: String) {
            AppLogger.logObject(
                getCookies(url),
                "CookieLog"
            )

        }

        // Cookie削除
        fun removeCookies(urlDatas: HashMap<String, String>, key: String) {
            val cookieManager = CookieManager.getInstance()
            urlDatas.forEach {
                // Only URLs whose parsed cookies already hold the key are written. An empty value
                // with Max-Age=0 expires the cookie, and Path=/ means it replaces the cookie
                // stored for the root path.
                cookieManager.getCookie(it.value)?.let { _ ->
                    if (!getCookies(it.value).containsKey(key)) {
                        return@let
                    }
                    cookieManager.setCookie(it.value, "$key=; Max-Age=0; Path=/;")
                    cookieManager.flush()
                }
            }
        }

    }
}
