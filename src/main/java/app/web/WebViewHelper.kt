/*
 * Static helpers for an app WebView: history navigation, script injection, URL and query-parameter
 * checks, custom headers and the geolocation permission flow. Query strings are split by
 * parseQueryParams, and its key/value pairs drive both AppWebClient flag settings and the
 * external-browser check. For a page's location request, checkLocationPermission picks one of
 * three paths: allow at once, show a one-time explanation dialog, or request the OS permission. In
 * every path the WebView callback is eventually answered with retain=false. The permission path
 * first hands a result handler to the caller through onLocationRequestPermissionsResult and only
 * then issues the request.
 */
package app.web

import android.Manifest
import android.net.Uri
import android.os.Build
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.auth2.PermissionHelper
import app.prefs.AppPrefs
import app.webview.AppWebClient

/** WebView関連処理群 */
abstract class WebViewHelper {
    companion object {

        /** 位置情報許可要求 */
        private fun allowLocationRequest(
            activity: AppCompatActivity,
            origin: String?,
            callback: GeolocationPermissions.Callback,
            onResult: ((Array<String>, IntArray) -> Unit) -> Unit,
        ) {
            // This is reached only from the dialog's allow button, so the OS permission request
            // starts after the user has read the explanation.
            AppLogger.log("WebView位置情報:許可する")
            requestLocationPermission(activity, origin, callback, onResult)
        }

        /** 位置情報許可しない */
        private fun denyLocation(callback: GeolocationPermissions.Callback, origin: String?) {
            AppLogger.log("WebView位置情報:許可しない")
            // The third argument, retain=false, means WebView does not remember the answer, so the
            // page can ask again on a later request.
            callback.invoke(origin, false, false)
        }

        /** 位置情報許可 */
        private fun allowLocation(callback: GeolocationPermissions.Callback, origin: String?) {
            callback.invoke(origin, true, false)
        }

        /** 戻れる場合は1つ前のページに戻る */
        fun goBackIfPossible(webView: WebView?, appWebClient: AppWebClient?): Boolean {
            // A null webView also returns false here, because the safe call yields null rather
            // than true.
            if (webView?.canGoBack() != true) {
                return false
            }

            val historyList = webView.copyBackForwardList()
            // The loop body returns on its first pass, so only the entry just before the current
            // one is checked. For example, with currentIndex 3, item 2's URL is tested: if the
            // client marks it as back-disabled, nothing moves and false is returned; otherwise the
            // view steps back one page. A null client or null URL counts as not skipped.
            for (current in (0 until historyList.currentIndex).reversed()) {
                val beforePageUrl = historyList.getItemAtIndex(historyList.currentIndex - 1)?.url
                val isSkipped = beforePageUrl?.let { appWebClient?.isBackDisabledUrl(it) } ?: false

                // 戻り先が戻るボタン無効対象のページの場合
                if (isSkipped) {
                    AppLogger.log("戻り先が戻るボタン無効対象のページのため抑制 $beforePageUrl")
                    return false
                }

                webView.goBackOrForward(-1)
                return true
            }
            return false
        }

        /** Header/Footer非表示 */
        fun removeHeaderFooter(webView: WebView) {
            // Each querySelector removes only the first matching element. The script runs
            // asynchronously and its result is not read.
            webView.evaluateJavascript(
                """
                    document.querySelector('header').remove();
                    document.querySelector('footer').remove();
                    document.querySelector('h1').remove();
                """,
                null
            )
        }

        /** window.close() にフック */
        fun injectCloseHook(webView: WebView) {
            // The page's window.close is wrapped so that calling it first calls parent.close() and
            // then the saved original close. The empty result callback ignores the returned value.
            webView.evaluateJavascript(
                """
                 javascript:(function () {
                  var _close = window.close;
                  window.close = function () {
                    parent.close();
                    _close();
                  };
                })();
                """
            ) {
                /*解析結果通知なし*/
            }
        }

        /** スキーマURLからUrlApを分離 */
        fun extractAppUrl(schemaUrl: String, appScheme: String): String? {
            if (!schemaUrl.startsWith(appScheme)) {
                AppLogger.log("アプリUI型WebView非対応スキーマ：$schemaUrl")
                return null
            }

            // パラメータ取得
            val urlAp = Uri.parse(schemaUrl).getQueryParameter("url_ap")

            // パラメータなし
            if (urlAp == null) {
                AppLogger.log("url_apのパラメータがないため起動不可 schemaUrl=$schemaUrl")
                return null
            }

            // パラメータ不正
            if (!urlAp.startsWith("https://")) {
                AppLogger.log("url_apのURLが正常なURLではないため起動不可 urlAp=$urlAp")
                return null
            }

            return urlAp
        }

        /** WebView#loadUrl */
        fun loadUrlWithUserInfo(url: String, webView: WebView?, appWebClient: AppWebClient?) {
            // The extra "appuserinfo" header is sent only when the client asks for it for this
            // URL. A null client gets a plain load, and a null webView loads nothing.
            if (appWebClient?.needsUserInfoHeader(url) == true) {
                val headers = mapOf(
                    "appuserinfo" to AppConfig.userInfoProvider().getUserInfo(ClientType.WEBVIEW)
                )
                webView?.loadUrl(url, headers)
            } else {
                webView?.loadUrl(url)
            }
        }

        /** auID設定URLかどうか */
        fun isAuIdSettingUrl(url: String?): Boolean {
            if (url == null) {
                return false
            }

            // The remote value is a comma-separated list of fragments, each matched as a
            // case-insensitive substring of the URL. Entries are not trimmed, so "a.com, b" checks
            // for " b" with a leading space.
            val auIdSet = RemoteConfig.getString(
                "URL_AUIDSETTING_APPS"
            )
            if (!auIdSet.isBlank()) {
                val list: List<String> = auIdSet.split(",")
                for (i in list) {
                    // Blank entries are skipped because contains("") is always true, so "a,,b"
                    // would otherwise match every URL.
                    if (i.isBlank()) continue
                    if (url.contains(i, true)) {
                        AppLogger.log("auID設定URLを検知：$url")
                        return true
                    }
                }
            }
            return false
        }

        /** 設定URLかどうか */
        fun isSettingUrl(client: AppWebClient, url: String?): Boolean {
            if (url == null) {
                return false
            }

            return isAuIdSettingUrl(url) || client.isSettingPageUrl(url)
        }

        /**
         * URLパラメータ反映
         *
         * @param url URL
         */
        fun applyParams(client: AppWebClient, url: String) {
            // Each key=value pair is passed to applyUrlParam in order. Flags whose keys are absent
            // are left as they were, and unknown keys are ignored. For example, "?ap_wl=1&ap_ga=0"
            // calls setApWl(true) and then setApGa(false).
            parseQueryParams(url) { key, value ->
                applyUrlParam(client, key, value)
            }
        }

        /**
         * パラメータからboolean設定
         * @param key キー ap_wl ap_ga ap_hfskip
         * @param value "1"ならtrue
         */
        private fun applyUrlParam(appWebClient: AppWebClient, key: String, value: String) {
            when (key) {
                "ap_wl" -> {
                    // Only the exact value "1" enables a flag. "true", "01" or an empty value all
                    // set it to false.
                    appWebClient.setApWl(value == "1")
                }
                "ap_ga" -> {
                    appWebClient.setApGa(value == "1")
                }
                "ap_hfskip" -> {
                    appWebClient.setApHfSkip(value == "1")
                }
            }
        }

        /**
         * パラメータ解析
         *  &:分割 key=value:=分割
         */
        private fun parseQueryParams(url: String, onParam: (String, String) -> Unit) {
            // With no '?', substringAfter returns the whole URL, which then becomes one pair; a
            // piece with no '=' uses the whole piece as both key and value. A fragment is not
            // stripped, so "?ap_wl=1#top" yields the value "1#top". Nothing is percent-decoded.
            url.substringAfter('?')
                .split("&")
                .forEach {
                    val key = it.substringBefore("=")
                    val value = it.substringAfter("=")

                    onParam(key, value)
                }
        }

        /**
         * 外部ブラウザUrlであるかを検査。（パラメータに外部ブラウザパラメータが設定されているかチェック）
         *
         * @param url 検査対象URL
         */
        fun hasExternalBrowserParam(url: String): Boolean {
            // The last externalBrowser pair wins, so "?externalBrowser=1&externalBrowser=0"
            // returns false, and a URL without that key returns false.
            var isExternalBrowser = false
            parseQueryParams(url) { key, value ->
                isExternalBrowser = parseExternalBrowserParam(isExternalBrowser, key, value)
            }
            return isExternalBrowser
        }

        /** 外部ブラウザパラメータを取得
         *
         * @param key キー externalBrowser
         * @param value "1"ならtrue
         */
        private fun parseExternalBrowserParam(
            isExternalBrowser: Boolean,
            key: String,
            value: String,
        ): Boolean {
            // Any key other than externalBrowser returns the incoming value unchanged, which lets
            // the caller fold over every pair.
            var isExternalBrowser1 = isExternalBrowser
            when (key) {
                "externalBrowser" -> {
                    isExternalBrowser1 = (value == "1")
                }
            }
            return isExternalBrowser1
        }

        // 位置情報ダイアログ表示制御
        fun checkLocationPermission(
            activity: AppCompatActivity?,
            view: WebView?,
            alertLogic: AlertLogic,
            origin: String?,
            callback: GeolocationPermissions.Callback,
            onLocationRequestPermissionsResult: ((Array<String>, IntArray) -> Unit) -> Unit,
        ) {
            // With a null activity or view, the method returns without answering the geolocation
            // callback.
            if (activity == null || view == null) {
                return
            }

            // Fine location already granted allows the request. Otherwise, on API 31 and later
            // with only coarse location granted, the one-time dialog branch applies. In all
            // remaining cases the OS permission is requested.
            if (PermissionHelper.hasPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                // アプリ許可
                AppLogger.log("App位置情報:[許可する]")
                // The allow call is posted on the view's message queue, so it runs later on the UI
                // thread rather than inside this call.
                view.postDelayed({ allowLocation(callback, origin) }, 500) // 500ms後に許可処理
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && PermissionHelper.hasPermission(
                    activity, Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { // 概算位置情報式 設定済

                // 正確な位置情報設定ダイアログ表示有無
                val appPrefs = AppPrefs
                // When the preference is false, the request is denied at once with no dialog. When
                // it is true, the preference is cleared before the dialog is shown, so later
                // requests reaching this branch deny without asking.
                if (!appPrefs.isShouldShowWebViewLocationDialog())  {
                    AppLogger.log("App位置情報:[許可する(正確な位置情報OFF)] WebView位置情報ダイアログ:表示しない")
                    callback.invoke(origin, false, false)
                    return
                } else {
                    appPrefs.setShouldShowWebViewLocationDialog(false)

                    // ダイアログ表示
                    AppLogger.log("App位置情報:[許可する(正確な位置情報OFF)] WebView位置情報ダイアログ:表示する")
                    // The dialog is shown with an empty title. Its allow button leads to the OS
                    // permission request, and its deny button answers the page with false.
                    alertLogic.showAlert(
                        activity,
                        "",
                        "正確な位置情報がオフになっている場合、次の画面で「正確な位置情報に切り替える」または「今回のみ」を選択してください。",
                        buttonText1 = "許可する",
                        buttonCallback1 = {
                            allowLocationRequest(
                                activity,
                                origin,
                                callback,
                                onLocationRequestPermissionsResult
                            )
                        },
                        buttonText2 = "許可しない",
                        buttonCallback2 = {
                            denyLocation(callback, origin)
                        }
                    )
                }
            } else { // app未許可：未許可を都度確認する場合
                AppLogger.log("App位置情報:[許可しない or 毎回確認]")

                // This covers both a permission the user denied and one that is asked for every
                // time; both go through the OS request.
                requestLocationPermission(
                    activity,
                    origin,
                    callback,
                    onLocationRequestPermissionsResult
                )
            }
        }

        // 位置情報許可要求
        private fun requestLocationPermission(
            activity: AppCompatActivity,
            origin: String?,
            callback: GeolocationPermissions.Callback,
            onResult: ((Array<String>, IntArray) -> Unit) -> Unit,
        ) {
            // コールバック仕込む
            onResult.invoke { permissions, grantResults ->
                handlePermissionResult(permissions, grantResults) { allow ->
                    forwardLocationResult(origin, callback, allow)
                }
            }

            // コールバック仕込んだ状態で、位置情報ダイアログ出す
            PermissionHelper.requestPermissionsFor(
                activity, null, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                false, PermissionCode.WEB_VIEW_LOCATION_PERMISSION
            )

        }

        /** 位置情報許可結果を適用 */
        private fun sendLocationCallbacks(
            origin: String?,
            callback: GeolocationPermissions.Callback,
            allow: Boolean,
        ) {
            // As in denyLocation, retain=false leaves WebView asking again on later requests.
            AppLogger.log("sendLocationCallbacks allow:$allow")
            callback.invoke(origin, allow, false)
        }

        // 権限要求結果を位置情報コールバックへ反映
        private fun forwardLocationResult(
            origin: String?,
            callback: GeolocationPermissions.Callback,
            allow: Boolean,
        ) {
            // Permission results are routed to the WebView through this one method.
            sendLocationCallbacks(origin, callback, allow)
        }

        // アプリ権限許可するかの選択結果が反映されたとき
        private fun handlePermissionResult(
            permissions: Array<String>,
            grantResults: IntArray,
            onResult: (Boolean) -> Unit,
        ) {
            // The callback is kept in a nullable variable so it fires at most once. The first
            // granted ACCESS_FINE_LOCATION entry calls it with true and then clears it. If it has
            // not been cleared when notifyPermissionResults returns, false is sent. For example,
            // permissions [FINE, COARSE] with grants [denied, granted] ends in false.
            var appPermissionCallback: ((Boolean) -> Unit)? = onResult

            PermissionHelper.notifyPermissionResults(permissions, grantResults) { permission, granted ->
                if (permission != Manifest.permission.ACCESS_FINE_LOCATION || !granted ) {
                    return@notifyPermissionResults
                }
                AppLogger.log("onRequestPermissionsResult App位置情報:許可された")
                appPermissionCallback?.invoke(true)
                appPermissionCallback = null // 以降処理しない
            }
            // 実行されなかった場合許可しない
            appPermissionCallback?.invoke(false)
        }

        fun isNonHttpTitle(title: String): Boolean {
            return title.isNotBlank()
                && !title.startsWith("http://")
                && !title.startsWith("https://")
        }

        fun isHitTestEmpty(webView: WebView): Boolean {
            // UNKNOWN_TYPE is the lowest hit-test type, so this is true only when the touched spot
            // was not recognised as a link, image, editable field or other known target.
            return webView.hitTestResult.type <= WebView.HitTestResult.UNKNOWN_TYPE
        }
    }
}
