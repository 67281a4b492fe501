/*
 * Resolves the URL to open for a custom scheme by reading its query parameters through
 * AppVersionUtils and choosing among them by the current id state.
 */
package url.scheme

import app.auth2.AppVersionUtils
import app.config.RemoteConfig
import com.lanretix.auuqcommon.setting.transition

abstract class SchemeUrls {

    companion object resolver {

        /**
         * スキーム用のフォールバック URL を返します。
         * @return string
         */
        private val commonUrl: String
            get() = RemoteConfig
                .getString("SCHEMA_FALLBACK_URL_NEW_UI")

        /**
         * 現在のスキームに基づいた URL を返します。
         * @param scheme string
         * @return string
         */
        fun getUrlForScheme(scheme: String): String {
            val appVersionUtils = AppVersionUtils
            val mapList = appVersionUtils.parseQuery(scheme)
            val fallbackUrl = commonUrl
            // Priority is url_c, then url_o, then url_ap, then url. A present url_c or url_o is
            // used only in the close or open id state respectively; otherwise the remote fallback
            // is returned and the later parameters are ignored, so url_o=X with url=Y outside the
            // open state yields the fallback.
            val urlC = mapList["url_c"] as String?
            if (urlC != null) {
                if (appVersionUtils.isCloseIdState()) {
                    return appVersionUtils.rewriteUrl(scheme, urlC)
                }
            } else {
                val urlO = mapList["url_o"] as String?
                if (urlO == null) {
                    val urlAp = mapList["url_ap"] as String?
                    if (urlAp != null) {
                        return appVersionUtils.rewriteUrl(scheme, urlAp)
                    }
                    val url = mapList["url"] as String?
                    return if (url != null) {
                        // With none of the four parameters the result is an empty string, not the
                        // fallback.
                        appVersionUtils.rewriteUrl(scheme, url)
                    } else {
                        ""
                    }
                }
                if (appVersionUtils.isOpenIdState()) {
                    return appVersionUtils.rewriteUrl(scheme, urlO)
                }
            }
            return fallbackUrl
        }

        /**
         * スキームのパラメータ "p" からプライマリ URL を取得します。無い場合はアプリ設定の既定値を返します。
         * @param scheme string
         * @return string
         */
        fun getPrimaryUrl(scheme: String): String {
            val appVersionUtils = AppVersionUtils
            val url = appVersionUtils.parseQuery(scheme)["p"] as String?
            return url ?: transition().defaultScreenId()
        }
    }
}
