/*
 * Hosts the web view for au ID easy login, builds the login URL from its arguments and hands page
 * events to AuIdWebViewClient. On every resume loadUrl attaches a new client carrying the caller
 * fragment tag, but isStartedLoad keeps the page from loading more than once per fragment
 * instance. Missing arguments or a missing caller tag stop loadUrl before any client is attached.
 * The view stays hidden until the client reports a finished page, and the header is hidden with an
 * empty title.
 */
package com.lanretix.cs.views.ast

import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.common.views.dialog.ModalDialogFragment as CommonModalL
import com.lanretix.cs.devfunction.DevFunction

/**
 * au ID 確認用 Web Viewブラウザクラス
 */
class WebBrowserAuIdFragment : BaseFragment(), CommonModalL.DialogAnimationListener {

    companion object {
        /** URL */
        val INTENT_KEY_EASY_LOGIN_URL = "intent_key_easy_login_url"

        /** 呼び出し元FragmentのTag */
        val INTENT_KEY_CALLER_FRAGMENT_TAG = "intent_key_caller_fragment_tag"
    }

    /** WebView */
    var webView: WebView? = null

    /** ロード済みか */
    var isStartedLoad = false

    /** ターゲットとして表示しているページURL */
    var targetPageUrl: String? = null

    /** ヘッダータイトル */
    override fun getHeaderTitle(): String {
            return ""
        }

    /** レイアウトID */
    override fun getLayoutId(): Int {
            return com.lanretix.cs.app001.R.layout.fragment_webview_auid
        }


    override fun onResume() {
        super.onResume()

        // URLロード
        loadUrl()
    }


    /**
     * URLロード
     */
    private fun loadUrl() {

        // 引数からURLを取得
        val arguments = arguments ?: return

        // 変数セットアップ
        webView = view?.findViewById(com.lanretix.cs.app001.R.id.webView)

        // 呼び出し元Fragmentのタグを取得
        val fragmentId = arguments.getString(INTENT_KEY_CALLER_FRAGMENT_TAG) ?: return

        // WebViewClientを設定する
        webView?.webViewClient = AuIdWebViewClient(this, fragmentId)

        // JavaScriptを有効にする
        webView?.settings?.javaScriptEnabled = true

        // 未ロードの場合
        if (!isStartedLoad) {

            log("URL読み込み開始")

            // かんたんログイン後URLを取得
            val doneUrl = ResourceManager.getURL("URL_AFTER_COCOA_LOGIN")

            // 読み込み完了まで非表示にする
            webView?.visibility = View.GONE

            // かんたんログインのURLにパラメータの付与を行う。
            val loginUrl =
                "${Uri.decode(arguments.getString(INTENT_KEY_EASY_LOGIN_URL))}&done=${Uri.encode(doneUrl)}&ccalg=true&permission=true"

            log(loginUrl, "SuperShip_Nazs")

            // ロード開始（デバッグ時は完了URLを直接読み込む）
            isStartedLoad = true
            // The flag is set before loading so later resumes only re-attach the client. When
            // DevFunction.isDebugAstToken is true, the post-login URL is loaded directly, and the
            // client then treats it as a completed login.
            webView?.loadUrl(if (DevFunction.isDebugAstToken(this)) doneUrl else loginUrl)
        }
    }

    /**
     * onResume時のAST処理を行わない
     */
    override fun shouldAstHandlingOnResume(): Boolean {
        // Returning false keeps the base class from running its resume-time AST handling, leaving
        // the login result to the web view client.
        return false
    }

    override fun getHeaderVisibility(): Int {
            return View.GONE
        }

    /** ダイアログのアニメーション種別 */
    override fun getWindowAnimations() = com.lanretix.cs.app001.R.style.DialogAnimationFade
}
