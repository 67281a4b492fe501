/*
 * Chrome client for the browser fragment's WebView that updates the progress bar and header title
 * and handles pages that open new windows. Each new window gets a throwaway WebView whose client
 * catches the first real URL and passes it to openNewPage. openNewPage tries the fragment's custom
 * schemes, then the external browser, then an in-tab load or a new browser tab. While the fragment
 * reports a session reset in progress, progress and title updates are skipped.
 */
package com.lanretix.cs.views.webview

import android.graphics.Bitmap
import android.os.Message
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R

internal class App3BrowserViewFragmentInitView4(private val fragment: App3BrowserViewFragment,
                                                private val client: App3BrowserViewFragment.CustomWebViewClient,
                                                private val webView: WebView,) : BaseWebBrowserFragment.BaseWebChromeClient(fragment) {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (fragment.isSessionResetRunning()) {
            log("セッションリセット中のため何もしない")
            return
        }
        fragment.binding?.viewBrowserProgressbar?.progressBar?.progress = newProgress
        setTitle(view)
    }

    private fun setTitle(webView: WebView?) {
        log("setTitle")
        val activity = fragment.activity ?: return
        if (!fragment.isAdded) return
        webView?.title?.takeIf { it.isNotBlank() }?.also {
            if (!it.startsWith("http://") && !it.startsWith("https://")) {
                fragment.title = it
                activity.findViewById<TextView>(R.id.header_title)?.text = it
            }
        }
    }

    override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
        val activity = fragment.activity ?: return false
        val dummyWebView = WebView(activity)
        dummyWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // about:blank is ignored so the dummy WebView stays alive for the next URL it
                // starts.
                if (url == "about:blank") {
                    log("WebViewClient.onPageStarted() 無効なURL $url")
                    return
                }

                openNewPage(url)
                // The dummy is destroyed after the first URL it hands on, so each created window
                // passes on at most one page.
                destroyDummyWebView(dummyWebView)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                if (isOpenExternalBrowser(url)) {
                    destroyDummyWebView(dummyWebView)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        ((resultMsg.obj) as WebView.WebViewTransport).webView = dummyWebView
        resultMsg.sendToTarget()
        return true
    }

    /**
     * 外部ブラウザで開くURLであれば外部ブラウザを起動する
     * @param url 開こうとしているURL
     * @return 外部ブラウザを起動した場合はtrue
     */
    fun isOpenExternalBrowser(url: String?): Boolean {
        url ?: return false
        // Scheme and blacklist matches are checked on the raw URL but opened in replaced form;
        // otherwise a non-null getReplacedUrlOrNull(url, true) result is also opened externally.
        if (isExternalBrowser(url)) {
            val replacedUrl = fragment.getReplacedUrl(url, false)
            log("通常のブラウザ起動 $replacedUrl")
            client.startExternalBrowser(fragment.activity, replacedUrl)
            return true
        } else {
            fragment.getReplacedUrlOrNull(url, true)?.also {
                log("通常のブラウザ起動 $it")
                client.startExternalBrowser(fragment.activity, it)
                return true
            }
        }
        return false
    }

    fun openNewPage(url: String?) {
        url ?: return
        // Order matters: custom schemes win over external-browser rules, and only URLs that
        // neither handles are loaded in this tab or a new one.
        if (fragment.executeCustomScheme(webView, url)) return
        if (isOpenExternalBrowser(url)) return
        log("別タブのブラウザ起動 $url")
        if (fragment.isOtherBrowser) {
            log("別タブ内のページ遷移 $url")
            fragment.loadUrlWithExtraHeaderIfNeeded(url)
        } else {
            fragment.openOtherBrowser(url)
        }
    }

    /**
     * 事前に外部ブラウザ判定となるかのチェック
     * @param[url] 開こうとしているURL
     * @return 外部ブラウザで開く対象であればtrue
     */
    private fun isExternalBrowser(url: String?): Boolean {
        url ?: return false
        return client.run {
            BaseFragmentWebViewClient.isAuIdSettingAppSchema(url) || client.isBlackListForAfterTargetPageDisplayed(url)
        }
    }
    fun destroyDummyWebView(dummyWebView: WebView) {
        dummyWebView.stopLoading()
        dummyWebView.destroy()
    }
}
