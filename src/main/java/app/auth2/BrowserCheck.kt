/*
 * Answers environment questions before web content is shown. It checks which custom-scheme
 * preferences are set, whether a Chrome or Android System WebView package is installed and
 * enabled, whether the installed engine's major version is below a remotely configured minimum,
 * and whether a URL matches a remote list. Every check is a stateless companion function that
 * rereads AppPrefs, RemoteConfig or the PackageManager on each call, so results follow config
 * changes at once. The private helpers parseMajorVersion and isPackageEnabled back the version and
 * package checks.
 */
package app.auth2

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import app.config.RemoteConfig
import app.prefs.AppPrefs
import app.web.AppLog
import app.web.AppResources
import app.web.TextUtils2

/**
 * ブラウザ / WebView まわりの判定ヘルパ。
 */
abstract class BrowserCheck {

    companion object {

        /**
         * Exact, case-sensitive match; a null or any other scheme value gives false.
         */
        fun isTempSchemeEnabled(): Boolean = AppPrefs.getNewUiAppScheme() == "tempScheme"

        fun isBrowserAvailable(): Boolean {
            // At API 28 and below, any enabled Chrome variant counts; above that, only the WebView
            // package and its variants are checked.
            if (Build.VERSION.SDK_INT <= 28) {
                if (isPackageEnabled("com.android.chrome")) return true
                if (isPackageEnabled("com.chrome")) return true
            }
            return isPackageEnabled("com.google.android.webview")
        }

        /**
         * Devices at or above the remote minimum API level (default 26) are never outdated. Below
         * it, Chrome is consulted first and WebView second, each compared by major version with
         * the remote minimum (default 51); if neither gives a verdict, the result is true.
         */
        fun isWebViewVersionOutdated(): Boolean {
            val minWebViewSupportedOsVersion =
                RemoteConfig.getInt("MIN_WEB_VIEW_SUPPORTED_OS_VERSION", 26)
            val apiLevel = Build.VERSION.SDK_INT
            AppLog.debug("APIレベル：$apiLevel minWebViewSupportedOsVersion：$minWebViewSupportedOsVersion")
            if (apiLevel >= minWebViewSupportedOsVersion) {
                return false
            }
            val minWebViewVersion2 =
                RemoteConfig.getInt("MIN_WEB_VIEW_VERSION", 51)
            val chromeInfo = AppVersionUtils.getAppInfo("com.android.chrome")
            if (chromeInfo != null) {
                val chromeVerstr = chromeInfo.first
                if (chromeInfo.second) {
                    val chromeVer = parseMajorVersion(chromeVerstr)
                    AppLog.debug("インストール済み Chrome バージョン：$chromeVer minWebViewVersion：$minWebViewVersion2")
                    // A Chrome major below 51, including an unparsable version read as 0, gives no
                    // verdict here and falls through to the WebView check. Example: Chrome 107
                    // against a minimum of 60 returns false.
                    if (chromeVer >= 51) {
                        return chromeVer < minWebViewVersion2
                    }
                } else {
                    AppLog.debug("Chrome 無効")
                }
            }
            val webViewInfo = AppVersionUtils.getAppInfo("com.google.android.webview")
            if (webViewInfo != null) {
                val webViewVerstr = webViewInfo.first
                if (webViewInfo.second) {
                    val webViewVer = parseMajorVersion(webViewVerstr)
                    AppLog.debug("インストール済み WebView バージョン：$webViewVer minWebViewVersion：$minWebViewVersion2")
                    // Example: WebView 49 against a minimum of 51 returns true.
                    return webViewVer < minWebViewVersion2
                } else {
                    AppLog.debug("WebView 無効")
                }
            }
            // Reached when the WebView info is missing or its second value is false, whatever
            // Chrome gave short of a verdict.
            return true
        }

        fun isHttpsConvertUrl(urlStr: String): Boolean {
            AppLog.debug("urlStr: $urlStr")
            val httpsConvertList = RemoteConfig.getList("URL_HTTPS_CONVERT_LIST")
            if (httpsConvertList == null || httpsConvertList.isEmpty()) {
                return false
            } else {
                // Substring match anywhere in the URL, not a prefix test; an entry "/pay" matches
                // any URL containing "/pay".
                return httpsConvertList.any { urlStr.contains(it) }
            }
        }

        fun isWebViewUnsupported(): Boolean {
            // True when either scheme preference holds a non-empty value.
            return !TextUtils2.isNullOrEmpty(AppPrefs.getNewUiAppScheme())
                    || !TextUtils2.isNullOrEmpty(AppPrefs.getNewUiExternalBrowserScheme())
        }

        /**
         * バージョン文字列 ("107.0.x" など) の先頭のドット区切り部分を Int にパースする。
         */
        private fun parseMajorVersion(version: String): Int {
            // split always yields at least one element, so first() cannot throw; "107.0.5304"
            // gives 107, while "" or "beta.1" gives 0.
            val parsed = version.split(".").first().toIntOrNull()
            return parsed ?: 0
        }

        /**
         * 指定パッケージ（.beta / .dev / .canary 版を含む）が端末にインストールされており、
         * 有効になっている場合に true を返す。
         */
        private fun isPackageEnabled(packageName: String): Boolean {
            val pm = AppResources.getContext().packageManager

            // Scans the full installed-application list on each call, using the flags overload on
            // API 33 (TIRAMISU) and above and the deprecated int overload below it.
            val packages: List<ApplicationInfo> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0L))
                } else {
                    @Suppress("DEPRECATION")
                    pm.getInstalledApplications(0)
                }
            for (packageInfo in packages) {
                try {
                    if (packageInfo.packageName == packageName ||
                        packageInfo.packageName == packageName + ".beta" ||
                        packageInfo.packageName == packageName + ".dev" ||
                        packageInfo.packageName == packageName + ".canary"
                    ) {
                        // A disabled match does not end the scan, so an enabled .beta copy still
                        // counts when the stable package is disabled.
                        if (packageInfo.enabled) {
                            return true
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            return false
        }
    }
}
