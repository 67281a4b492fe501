/*
 * Helpers for in-app browser pages: a URL-prefix match against a configured list, a check for a
 * query key, a JavaScript call into the loaded page, and launching intent: URLs with fallbacks.
 */
package com.lanretix.auuqcommon.apputil

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.lanretix.auuqcommon.resource.ResourceManager

/**
 * ミニアプリ（アプリ内のミニアプリ用ブラウザで開くURL）の判定と遷移。
 */
object MiniAppUtil {

    /** ミニアプリのURLか（汎用データ MINI_APP_URL_LIST（カンマ区切りのURL前方一致）に当たるか） */
    fun isMiniApp(scheme: String): Boolean =
        ResourceManager.getGeneralData("MINI_APP_URL_LIST").split(",").map { it.trim() }
            .any { it.isNotEmpty() && scheme.startsWith(it) }

    /** URLのクエリに key（autoLogin / externalBrowser / newWindow）の指定があるか */
    fun shouldAuPayMarketAutoLogin(url: String, key: String): Boolean =
        Uri.parse(url).getQueryParameterNames().contains(key)

    /** autoLogin 指定のページの読み込み完了時、ページ側の自動ログイン（autoLogin()）を呼ぶ */
    fun autoLogin(view: WebView) = view.evaluateJavascript("autoLogin();", null)

    /**
     * intent: スキームのURLを起動する。対応アプリがなければ browser_fallback_url を、
     * それもなければパッケージのストアページを開く。
     */
    fun openIntentScheme(uri: Uri, context: Context?): Boolean {
        // Returns false only when there is no context or the URI cannot be parsed; once parsed it
        // returns true whether or not anything opened.
        context ?: return false
        val intent = try {
            Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            return false
        }
        // Adding BROWSABLE and clearing component and selector stop the parsed URI from naming a
        // specific component, so only activities that accept links from a browser can receive it.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val fallback = intent.getStringExtra("browser_fallback_url")
                ?: intent.`package`?.let { "market://details?id=$it" } ?: return true
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback)))
            } catch (e: ActivityNotFoundException) {
            }
        }
        return true
    }
}
