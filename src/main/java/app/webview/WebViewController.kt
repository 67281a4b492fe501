/*
 * Hosts a single WebView inside a SwipeRefreshLayout, loads a start URL once and tracks whether
 * back navigation and pull-to-refresh are allowed. createView goes through ensureWebView, which
 * builds the WebView on first use and attaches the JavaScript bridges and both inner clients.
 * WebViewClientImpl updates canGoBack, canReload, pageUrl and pendingUrl as pages load, and
 * WebChromeClientImpl handles popup windows, location prompts, progress and titles. Closing with a
 * session reset loads pendingUrl, hides the view and parks the close callback in onClose, which
 * the next finished page or a timeout then runs. setCallbacks must come before createView, because
 * the page client captures the callbacks when it is built.
 */
package app.webview

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.os.Message
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.alert.AlertLogic
import app.config.AppConfig
import app.login.LoginControl.LoginControlInfo
import app.config.RemoteConfig
import app.web.AgentType
import app.web.AppLog
import app.web.WebViewHelper
import app.auth2.ActionLogger
import app.auth2.AppVersionUtils
import app.sela.bridge.LoginControlStore
import java.util.concurrent.TimeUnit

class WebViewController(private val webViewParams: WebViewParams) {
    companion object

    private var refreshLayout: SwipeRefreshLayout? = null
    private var webView: WebView? = null
    private var client: WebViewClientImpl? = null

    /**
     * Set once by setupWebView and loaded by loadCurrentUrl; pageUrl instead follows each finished
     * page and feeds screen-view names.
     */
    private var currentUrl: String? = null
    private var pageUrl: String = "about:blank"

    /**
     * Filled by findResetUrl in onPageStarted; while it is non-null, resetAndClose resets the
     * session before closing instead of closing at once.
     */
    private var pendingUrl: String? = null
    private var canGoBack = false
    private var canReload = false
    private var visible = false
    /**
     * Keeps the first load to one call, even when ensureWebView runs again for a later createView.
     */
    private var loadRequested = false

    private var callbacks: WebViewCallbacks? = null
    /**
     * Non-null while a session reset waits for its page to finish; hasPendingClose reads it to
     * block repeated resets and progress updates.
     */
    private var onClose: (() -> Unit)? = null


    /**
     * インターフェース
     */
    interface WebViewCallbacks : TitleListener {
        /**
         * A true result means the host handles the URL, so handleNewPageUrl does not load it into
         * this WebView.
         */
        fun shouldOverride(url: String): Boolean
        fun setLoading(isLoading: Boolean)
        fun onProgress(progress: Int)
        fun onPermissionRequest(request: (Array<String>, Int) -> Unit)

        fun setTitle(title: String)
    }


    interface TitleListener : BaseWebViewClient.Listener.CloseListener {
        /**
         * Defaults to the unchanged title; updateTitle calls it only for titles that WebViewHelper
         * reports as non-http.
         */
        fun titleFor(title: String, url: String?): String {
            return title
        }
    }

    /**
     * パラメータ
     */
    data class WebViewParams(
        val alertLogic: AlertLogic,
        val appScheme: String,
        val noInstallAppError: String,
        val unknownErrorResId: Int
    )


    /**
     * An existing WebView is reused and the url argument is then ignored; only the first call
     * configures it.
     */
    private fun ensureWebView(c: Context, url: String): WebView {
        var ensureWebView = webView
        if (ensureWebView == null) {
            ensureWebView = WebView(c)
            setupWebView(ensureWebView, url)
        }

        /**
         * A missing map, a missing entry or an entry of another type all count as false, so the
         * load goes ahead; when the flag is true, loadRequested stays false and a later call may
         * still load.
         */
        val isLocalUse =
            (LoginControlStore.getInfoMap("loginControlInfo")?.get("info") as? LoginControlInfo)?.isInvalidVtkt == true
        if (!isLocalUse && !loadRequested) {
            loadRequested = true
            loadCurrentUrl()
        }

        return ensureWebView
    }

    fun createView(context: Context, startUrl: String): SwipeRefreshLayout {
        return createRefreshLayout(context, ensureWebView(context, startUrl))
    }


    private fun createRefreshLayout(context: Context, webView: WebView): SwipeRefreshLayout {

        // A View can have only one parent, so the WebView is detached from any earlier layout
        // before being added to the new one.
        val refreshLayout = SwipeRefreshLayout(context)
        (webView.parent as? ViewGroup)?.removeView(webView)

        refreshLayout.addView(
            webView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Pull-to-refresh goes through reloadPage, which clears the spinner itself when reloading
        // is not yet allowed.
        refreshLayout.setOnRefreshListener { reloadPage() }
        this@WebViewController.refreshLayout = refreshLayout
        return refreshLayout
    }

    private fun setupWebView(webView: WebView, startUrl: String) {
        this@WebViewController.webView = webView
        this@WebViewController.currentUrl = startUrl
        val alertLogic = webViewParams.alertLogic


        webView.isFocusable = true
        webView.isFocusableInTouchMode = true

        AppLog.info(">> startUrl $startUrl")
        /* startUrlが空の場合は閉じる */
        if (startUrl.isBlank()) {
            // A blank start URL asks the host to close, but the setup below still runs.
            callbacks?.onClose()
        }

        val settings = webView.settings
        // Reads callbacks when it is invoked, unlike the page client, which keeps the listener it
        // was given at construction.
        val closeAction: () -> Unit = {
            callbacks?.onClose()
        }


        // ImageCacheManagerクライアントの作成
        val client = WebViewClientImpl(startUrl, callbacks)
        this@WebViewController.client = client
        val bridge = JsBridge(client, closeAction)


        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Pages can reach the bridge under three names; "activity" and "csapp" share one instance,
        // while "parent" gets its own, built from the same client and close action.
        webView.addJavascriptInterface(bridge, "activity")
        webView.addJavascriptInterface(JsBridge(client, closeAction), "parent")
        webView.addJavascriptInterface(bridge, "csapp")
        webView.webViewClient = client


        // ユーザーエージェントを設定する
        settings.userAgentString = AppConfig.getInstance().getUserAgent(AgentType.WEBVIEW)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Remote inspection of page content is switched on only in the debug configuration.
        if (AppConfig.getInstance().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // With multiple windows enabled, window.open and target links reach onCreateWindow below
        // instead of loading in place.
        webView.settings.setSupportMultipleWindows(true)


        webView.webChromeClient =
            WebChromeClientImpl(alertLogic, this@WebViewController, webView, client)
    }

    /**
     * クライアント
     */
    inner class WebViewClientImpl(startUrl: String, private val listener: WebViewCallbacks?) :
        ImageCacheManager(startUrl, webViewParams, listener) {

        /**
         * Registers every client instance with its start URL as soon as it is built.
         */
        init {
            WebViewHelper.registerClient(this, startUrl)
        }

        override fun onPageCommit(view: WebView, url: String) {
            super.onPageCommit(view, url)
            (view.parent as? View)?.requestFocus()

            // A close URL ends the screen right away, so the view is not made visible for that
            // page.
            if (WebViewHelper.isCloseUrl(url)) {
                onCloseFromPage()
                return
            }

            setSettingVisible(true)
        }


        override fun onHistoryGained() {
            canGoBack = true
        }

        override fun onHistoryLost() {
            canGoBack = false
        }

        /**
         * A reset disables both back and reload until notifyNavigation runs again.
         */
        override fun onHistoryReset() {
            canGoBack = false
            canReload = false
        }

        override fun shouldOverrideUrl(url: String): Boolean {
            return listener?.shouldOverride(url) ?: false
        }


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            if (isSettingUrlCheck())  {
                WebViewHelper.removeHeaderFooter(view)
            }


            // The spinner is stopped before the reset check, so it also stops when the finished
            // page completes a session reset.
            refreshLayout?.isRefreshing = false

            // The first page to finish after resetSession consumes the stored callback. The field
            // is cleared before invoking it, so it runs once, and the method returns without
            // updating pageUrl, the loading state or screen views.
            onClose?.also {
                onClose = null
                AppLog.info("セッションリセット完了")
                it.invoke()
                return
            }

            pageUrl = url

            // Posting defers the history check until this callback has returned.
            view.post { notifyNavigation(this, view, url) }
            listener?.setLoading(false)
            onUrlChangedCheck(view, url)

            val pageTitle =
                view.title ?: ""
            // The screen name is built from the page title, empty when the WebView has none, and
            // the URL just stored in pageUrl.
            if (canReloadCheck() ) {
                sendScreenView(ActionLogger.buildScreenName(pageTitle, pageUrl))
            }

        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            findResetUrl(url) { pendingUrl = it }
            listener?.setLoading(true)

            // The close hook is injected again on every page start.
            WebViewHelper.injectCloseHook(view)
        }

        private fun notifyNavigation(
            client: WebViewClientImpl,
            view: WebView,
            url: String
        ) {
            client.checkHistory(view, url) { updateBack -> onPageLoadedCheck(view, updateBack) }
        }

        /**
         * Reload becomes allowed once any page has finished; canGoBack is refreshed from the
         * WebView only when checkHistory passes true.
         */
        private fun onPageLoadedCheck(view: WebView, updateBack: Boolean) {
            if (updateBack) {
                canGoBack = view.canGoBack()
            }
            canReload = true
        }
    }



    fun setCallbacks(value: WebViewCallbacks?) {
        callbacks = value
    }

    /**
     * Without this branch, a refresh on a page that cannot reload would leave the spinner running,
     * because no onPageFinished would follow.
     */
    private fun reloadPage() {
        if (canReload) {
            webView?.reload()
        } else {
            AppLog.info("戻るボタン無効対象ページのため、更新操作無効")
            refreshLayout?.isRefreshing = false
        }
    }

    /**
     * A null or empty start URL loads nothing.
     */
    private fun loadCurrentUrl() {
        val url = currentUrl
        if (!url.isNullOrEmpty()) {
            loadUrl(url)
            AppLog.info(">> start loadUrl $url webView $webView")
        }
    }

    fun setVisible(value: Boolean) {
        visible = value
    }

    fun isVisible(): Boolean = visible

    /**
     * The log call runs through runAsync; blank names are dropped before sending.
     */
    fun sendScreenView(screenView: String) {
        AppVersionUtils.runAsync {
            sendScreenViewAsync(screenView)
        }
    }

    private fun sendScreenViewAsync(screenView: String) {
        if (!screenView.isBlank()) {
            // debugパッケージでは送信しない
            if (javaClass.`package`?.name?.contains("debug") != true) {
                ActionLogger.sendScreenView(screenView, activityOf())
            }
        }
    }

    fun onKeyEvent(keyCode: Int): Boolean {
        // Only the back key (keyCode 4) is consumed; any other code returns false so the caller
        // keeps handling it.
        if (keyCode == 4) {
            onBack()
            return true
        }
        return false
    }

    /**
     * With no history, or when the helper cannot step back, the back key closes the screen
     * instead.
     */
    fun onBack() {
        if (!canGoBack || !WebViewHelper.goBackIfPossible(webView, client)) {
            callbacks?.onClose()
        }
    }

    /**
     * While a reset is pending, further calls return early, so the reset URL is loaded only once.
     */
    fun resetAndClose(onClose: () -> Unit) {
        if (hasPendingClose()) {
            AppLog.info("セッションリセット中のため多重実行防止")
            return
        }

        val resetUrl = pendingUrl
        if (resetUrl != null) {
            val activity = activityOf()
            activity?.runOnUiThread {
                resetSession(onClose, resetUrl)
            }
        } else {
            onClose.invoke()
        }
    }

    /**
     * With the remote default of 1, the fallback branch runs after a one-second sleep. If
     * onPageFinished has already cleared onClose, nothing happens. Otherwise the pending slot is
     * swapped for the logging no-op, so the late page finish cannot call the caller's callback a
     * second time, and that callback is invoked here directly.
     */
    private fun resetSession(onClose: () -> Unit, s: String) {
        this.onClose = onClose
        WebViewHelper.loadUrlWithUserInfo(s, webView, client)
        hideView()

        callbacks?.setTitle("")
        val timeoutSeconds = RemoteConfig.getInt("SESSION_RESET_TIMEOUT", 1)
        AppLog.info("タイムアウト実行開始 timeout=" + timeoutSeconds)
        AppVersionUtils.runWithFallback(
            {
                TimeUnit.SECONDS.sleep(timeoutSeconds.toLong())
            },
            {
                if (this@WebViewController.onClose == null) {
                    AppLog.info(timeoutSeconds.toString() + "秒以内にセッションリセットが完了したため何もしない")
                } else {
                    this@WebViewController.onClose = {
                        onTimeoutReset()
                    }
                    AppLog.info(timeoutSeconds.toString() + "秒待ってもレスポンスが返ってこなかったため、強制的にWebViewを閉じる")
                    onClose.invoke()
                }
            }
        )
    }

    private fun onTimeoutReset() {
        AppLog.info("タイムアウトしたため何もしない")
    }

    /**
     * Null when there is no WebView yet or its context is not an AppCompatActivity.
     */
    private fun activityOf(): AppCompatActivity? {
        val activity = this@WebViewController.webView?.context
        return (activity as? AppCompatActivity)
    }

    private fun parentView(): View? {
        val parent = this@WebViewController.webView?.parent as? View
        return (parent)
    }

    private fun hideView() {
        callbacks?.setLoading( false);
        // Hides the WebView's parent, which is the refresh layout from createRefreshLayout.
        parentView()?.visibility = View.GONE
    }


    fun getCallbacks(): WebViewCallbacks? = callbacks


    private fun hasPendingClose(): Boolean = (onClose != null)


    inner class WebChromeClientImpl(
        private val alertLogic: AlertLogic,
        private val controller: WebViewController,
        private val webView: WebView,
        private val client: WebViewClientImpl
    ) : BaseChromeClient(alertLogic) {

        private fun stopAndDestroy(
            view: WebView
        ) {
            view.stopLoading()
            view.destroy()
        }

        // URLs carrying the external-browser parameter open with the flag set to true, setting
        // URLs open with it set to false, and null or any other URL returns false so the caller
        // keeps handling it.
        private fun handleCustomScheme(url: String?): Boolean {

            if (url == null) {
                return false
            }

            if (WebViewHelper.hasExternalBrowserParam(url)) {
                AppLog.info("強制ブラックリストのURL：$url")
                client.openUrl(controller.activityOf(), url, true)
                return true
            }
            if (WebViewHelper.isSettingUrl(client, url)) {
                AppLog.info("通常のブラウザ起動 $url")
                client.openUrl(controller.activityOf(), url, false)
                return true
            }
            return false
        }

        private fun updateTitle(
            view: WebView?,
        ) {

            AppLog.info("setTitle")
            // The title is pushed only while the controller is visible and the helper reports a
            // non-http title; any other case leaves the shown title unchanged.
            if (controller.isVisible()) {
                var title: String = view?.title ?: ""
                if (WebViewHelper.isNonHttpTitle(title)) {
                    controller.getCallbacks()?.also {
                        title = it.titleFor(title, view?.url);
                    }
                    controller.getCallbacks()?.setTitle(title)
                }
            }
        }


        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // 新しいWebViewを作成する
            val context = view.context ?: return false
            // The popup WebView is never shown; it exists to catch the first real URL, pass it on
            // and then be destroyed.
            val newWebView = WebView(context)
            newWebView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(
                    newView: WebView,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    // A popup starts on about:blank before its real URL arrives, so that start is
                    // only logged.
                    if (url == "about:blank") {
                        AppLog.info("WebViewClient.onPageStarted() 無効なURL $url")
                    } else {
                        handleNewPageUrl(
                            url
                        )
                        stopAndDestroy(newWebView)
                    }
                }

                override fun shouldOverrideUrlLoading(
                    newView: WebView,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url?.toString()
                    // Handled URLs destroy the popup and return true; any other URL falls back to
                    // the default WebViewClient behaviour.
                    if (!handleCustomScheme(url)) {
                        return super.shouldOverrideUrlLoading(
                            newView,
                            request
                        )
                    }
                    stopAndDestroy(newWebView)
                    return true
                }
            }
            // WebView requires the new window to be handed back through the message's transport
            // before the message is sent to its target.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            return true
        }

        // The checks run in order: static override, then custom scheme, then the host's
        // shouldOverride; the URL loads into the main WebView only when all three decline it.
        private fun handleNewPageUrl(
            url: String?,
        ) {
            if (url == null) {
                return
            }

            if (client.shouldOverrideStatic(webView, url)) {
                return
            }

            if (handleCustomScheme(url)) {
                return
            }
            AppLog.info("別タブのブラウザ起動 $url")
            if (!client.shouldOverrideUrl(url)) {
                AppLog.info("別タブ内のページ遷移 $url")
                WebViewHelper.loadUrlWithUserInfo(
                    url,
                    webView,
                    client
                )
            }
        }


        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback
        ) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)


            // Permission requests from the helper are passed on to the host, which receives the
            // permission array and a request code.
            WebViewHelper.checkLocationPermission(
                controller.activityOf(),
                webView,
                alertLogic,
                origin,
                callback,
                { request ->
                    controller.getCallbacks()?.onPermissionRequest(request)
                }
            )

        }


        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // During a session reset, progress and title updates are skipped because the view is
            // hidden.
            if (controller.hasPendingClose()) {
                AppLog.info("セッションリセット中のため何もしない")
                return
            }
            controller.getCallbacks()?.onProgress(newProgress)
            updateTitle(view)
        }

    }


    /**
     * webviewに対してリクエストを送る
     */
    private fun loadUrl(url: String) {
        val helper = client

        // URLs that need user info get an appuserinfo header carrying the WebView user agent;
        // other URLs load without extra headers.
        if (helper?.needsUserInfoHeader(url) == true) {
            val headers =
                mapOf("appuserinfo" to AppConfig.getInstance().getUserAgent(AgentType.WEBVIEW))
            webView?.loadUrl(url, headers)
        } else {
            webView?.loadUrl(url)
        }
    }
}
