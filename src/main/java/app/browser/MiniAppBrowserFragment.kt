/*
 * Hosts a mini app in a WebView and sends each navigation to one of four places: this view, a new
 * in-app browser screen, the device browser, or an intent handler. setupWebView installs
 * BrowserWebViewClient for normal navigation and BrowserChromeClient for pop-up windows and title
 * updates, and exposes a JsBridge under three script names. onResume then loads the start URL
 * taken from the fragment tag exactly once. A login URL starts LolaLoginAction, and the DataStore
 * entry "loginControlInfo" holds back that first load until stored() gets login completion or the
 * fragment detaches.
 */
package app.browser

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import app.action.ActionContext
import app.action.ActionReceiver
import app.action.ActionType
import app.action.ActionType2
import app.auth2.ActionLogger
import app.auth2.KlopColors
import app.auth2.LinkOpener
import app.auth2.MessageProvider
import app.auth2.UrlHandler
import app.auth2.ViewUtils
import app.bridge.AppStateHelper
import app.bridge.ExternalBrowserLauncher
import app.config.AppConfig
import app.ifaction.LolaLoginAction
import app.store.DataStore
import app.theme.ColorRole
import app.web.AgentType
import app.web.AppLog
import app.web.AppResources
import app.web.LogLevel2
import app.web.UrlUtils
import com.lanretix.cs.app001.R
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.auuqcommon.R as CommonR

/**
 * ミニアプリ用のWebViewフラグメント
 */
class MiniAppBrowserFragment : WebViewFragment(), ActionReceiver {

    // ================== 状態管理 ==================

    private var startUrl: String? = null
    /**
     * Set just before the first load in onResume, so later resumes never load startUrl again; it
     * is never reset to false.
     */
    private var urlLoaded: Boolean = false

    /** 別ブラウザモード（myauminiaplParam_isOtherBrowser=true）の場合のフラグ */
    private var isOtherBrowser: Boolean = false

    /** 閉じるダイアログ表示済みかどうか */
    private var dialogShown: Boolean = false

    /**
     * Page title shown in the header and returned by fragmentTitle; the getter turns a
     * whitespace-only value such as "  " into "".
     */
    var title: String = ""
        get() =
            if (field.isBlank()) "" else field
        protected set

    private var lastUrl: String = ""

    private val mainHandler = Handler(Looper.getMainLooper())

    // ================== UI基本設定 ==================

    override fun getLayoutId(): Int = R.layout.fragment_app3_browser

    /**
     * Mirrors title, so whatever updateTitle last accepted is what the base fragment sees.
     */
    override val fragmentTitle: String
        get() = this.title

    /**
     * The fragment tag doubles as the start URL and as this delegator name; a missing tag becomes
     * "".
     */
    override fun delegatorForAst() = tag.orEmpty()

    // ================== 初期化 ==================

    override fun setupWebView(view: View) {
        // Copied before super.setupWebView so the same tag value is used for both the start URL
        // and the blank check below.
        val tag = tag.orEmpty()

        super.setupWebView(view)

        // 別ブラウザモードの判定
        isOtherBrowser = arguments?.getString("myauminiaplParam_isOtherBrowser") == "true"

        // Everything below runs only when the base setup produced a WebView; if it is null,
        // startUrl stays null and onResume never loads anything.
        webView?.apply {
            // Weight 1 lets the WebView take all space left in its LinearLayout parent after the
            // header.
            this.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f,
            )

            setIntent(null)
            val webView = this
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true

            // Drops the push marker from the tag, so a tag ending in "?a=1&transType=push" loads
            // as "?a=1".
            startUrl = tag.replace("&transType=push", "")
            AppLog.debug(">> startUrl $startUrl")

            // A blank tag closes the view, but the client and bridge setup below still runs.
            if (tag.isBlank()) {
                closeWebView()
            }

            // The same BrowserWebViewClient instance is handed to the base class, to the JsBridge
            // and to the WebView, so they all share one client.
            webView.settings.let { settings ->
                val browserClient = BrowserWebViewClient(this@MiniAppBrowserFragment)
                setClient(browserClient)

                val jsBridge = JsBridge(browserClient, this@MiniAppBrowserFragment).also {
                    setJsBridge(it)
                }
                // JavaScript設定
                settings.javaScriptEnabled = true

                // ローカルストレージ使用可
                settings.domStorageEnabled = true

                // The page reaches the bridge under three global names; "activity" and "csapp"
                // share one instance, while "parent" gets its own JsBridge built from the same
                // client.
                webView.addJavascriptInterface(jsBridge, "activity")
                webView.addJavascriptInterface(JsBridge(browserClient, this@MiniAppBrowserFragment), "parent")
                webView.addJavascriptInterface(jsBridge, "csapp")

                webView.webViewClient = browserClient
                // The user agent comes from AppConfig, so server-side detection sees the app's
                // WebView agent and not the default.
                settings.userAgentString = AppConfig.getInstance().userAgent(AgentType.WEBVIEW)
                settings.cacheMode = WebSettings.LOAD_DEFAULT

                // Remote debugging is a process-wide WebView switch and is turned on only when the
                // app config reports a debug build.
                if (AppConfig.getInstance().isDebug()) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }

                // target="_blank"対応
                webView.settings.setSupportMultipleWindows(true)
                // onCreateWindow in BrowserChromeClient is only called because multiple windows
                // are enabled above; passing this WebView lets pop-up URLs be loaded back into it.
                webView.webChromeClient = BrowserChromeClient(webView)
            }
        }
    }

    // ================== ActionReceiver ==================

    override fun stored(action: ActionContext) {
        // Every incoming action is logged first, even ones that are then ignored.
        AppLog.logUser(
            ActionLogger.label(action.source()),
            ActionLogger.detail("reload", action),
            LogLevel2.START,
        )
        // Actions are delivered to many receivers, so only those whose target equals this
        // fragment's delegator are handled.
        if (action.target() != delegator()) {
            AppLog.logObject("${action.target()} - ${action.actionClass()} - ${action.actionName()}", "action実行対象外")
            return
        }

        AppLog.debug("-- stored start --")

        // The dialog below needs a context, so the action is dropped once the fragment is no
        // longer attached.
        if (!isAdded) {
            AppLog.debug("stored cancel. target: ${action.target()} actionName: ${action.actionName()}")
            return
        }

        when (action.actionName()) {
            // Login finished: removing the DataStore entry releases the load gate in onResume
            // before the completion dialog appears.
            ActionType.AST_LOGIN_COMPLETE -> {
                DataStore.removeData("loginControlInfo")
                val dialog = createLoginCompleteDialog()
                dialog?.show()
            }

            else -> {}
        }
    }

    // ================== ライフサイクル ==================

    override fun onResume() {
        super.onResume()
        // With no activity there is nothing to set up or show.
        activity ?: return

        view?.let {
            // Builds the WebView again when the base class holds none, while the fragment view
            // still exists.
            if (webView == null) {
                setupWebView(it)
            }
        }
        ViewUtils.resumeWebView(webView) {}

        // A LoginControlInfo stored by startLogin blocks the first load while its isLoggingIn()
        // reports true; a missing entry or another type counts as not logging in.
        val loginControlInfo =
            DataStore.getData("loginControlInfo")?.get("info") as? LolaLoginAction.LoginControlInfo
        val disFinishLoadUrl = loginControlInfo?.isLoggingIn() ?: false
        // All three must hold: no login in progress, not loaded before and a start URL set. For
        // example, a resume during login skips loading, and the next resume after completion loads
        // once.
        if (!disFinishLoadUrl && !urlLoaded && startUrl != null) {
            urlLoaded = true
            loadStartUrlIfSet()
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Clears the login gate so a stale entry cannot hold back the first load of the next mini
        // app screen.
        DataStore.removeData("loginControlInfo")
    }

    // ================== アニメーション ==================

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Only fragment open and close transitions get the custom animations; any other transit
        // falls back to the default.
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                ViewUtils.openAnimation(enter, view)
            }

            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                ViewUtils.closeAnimation(enter)
            }

            else -> {
                super.onCreateAnimation(transit, enter, nextAnim)
            }
        }
    }

    // ================== URL操作 ==================

    private fun goBackOrFinish() {
        // Back first walks the WebView history and closes the screen only when there is no earlier
        // page.
        val wv = webView ?: return
        if (wv.canGoBack()) {
            wv.goBack()
        } else {
            finishActivity()
        }
    }

    private fun reloadPage() {
        // Makes the view visible again after onReceivedError hid it for a main-frame failure.
        webView?.visibility = View.VISIBLE
        webView?.reload()
    }

    /**
     * The base fragment wires these listeners to the header back, close and reload buttons.
     */
    override val backClickListener: View.OnClickListener
        get() = View.OnClickListener { goBackOrFinish() }

    override val closeClickListener: View.OnClickListener
        get() = View.OnClickListener { showCloseDialog() }

    override val reloadClickListener: View.OnClickListener
        get() = View.OnClickListener { reloadPage() }

    /**
     * 閉じるボタン押下時の処理
     *
     * 1. webView null → 何もしない（return）
     * 2. 別ブラウザモード → 即座に閉じる（finish）
     * 3. ダイアログ表示済み → 即座に閉じる（finish）
     * 4. それ以外 → ダイアログ表示
     */
    private fun showCloseDialog() {
        // webViewがnullの場合は何もしない
        webView ?: return

        // 別ブラウザモードの場合は即座に閉じる
        if (isOtherBrowser) {
            // Screens opened by launchOtherBrowser close without asking.
            finishActivity()
            return
        }

        // 既にダイアログを表示済みの場合も即座に閉じる
        if (dialogShown) {
            // dialogShown is never reset, so after the first dialog every later close press
            // finishes at once, even if the user picked cancel.
            finishActivity()
            return
        }

        // ダイアログを表示済みとしてマーク
        dialogShown = true

        // createCloseAlertDialog returns null with no activity, and then nothing is shown.
        val alertDialog = createCloseAlertDialog()
        alertDialog?.show()
    }

    /** 遷移先URLが外部ブラウザ起動対象か（externalBrowser クエリ指定） */
    private fun isExternalBrowserUrl(url: String?): Boolean =
        url?.let { UrlHandler.hasQueryParam(it, "externalBrowser") } ?: false

    /** 遷移先URLが別タブ起動対象か（newWindow クエリ指定） */
    private fun isNewWindowUrl(url: String?): Boolean =
        url?.let { UrlHandler.hasQueryParam(it, "newWindow") } ?: false

    /** 別ブラウザモード指定でURLを開く */
    private fun launchOtherBrowser(url: String?) {
        // Both launchers need NewUIMyauActivity; under any other host activity the URL is silently
        // dropped.
        val activity = activity as? NewUIMyauActivity ?: return
        val target = url ?: return

        // Appends the flag as a query parameter, keeping the URL's existing query, so "?a=1"
        // becomes "?a=1&myauminiaplParam_isOtherBrowser=true".
        val uriWithFlag = Uri.parse(target)
            .buildUpon()
            .appendQueryParameter("myauminiaplParam_isOtherBrowser", "true")
            .build()
            .toString()

        // Opens the URL in a new in-app browser screen through the activity instead of in this
        // WebView.
        activity.showBrowser(uriWithFlag)
    }

    /** 外部ブラウザで開く */
    private fun launchExternalBrowser(url: String?) {
        val activity = activity as? NewUIMyauActivity ?: return
        val target = url ?: return
        // Hands the URL to LinkOpener, which opens it outside this WebView.
        LinkOpener.openLink(activity, target)
    }

    // ================== JavaScript連携 ==================

    /** ChromeClient（onCreateWindow / onProgressChanged等をオーバーライド） */
    inner class BrowserChromeClient(private val parentView: WebView) : GeoChromeClient() {
        /**
         * A target="_blank" link or window.open lands here; a throwaway WebView catches the first
         * URL, sends it to the right place and is then destroyed.
         */
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message,
        ): Boolean {
            // Returning false without an activity tells WebView that no window was created.
            val activity = activity ?: return false
            val newWebView = WebView(activity)
            newWebView.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val stringUrl = request?.url?.toString()
                    // intent: URLs go to UrlHandler, and its result decides whether WebView still
                    // loads them.
                    if (request != null && stringUrl != null && request.url.scheme == "intent") {
                        return UrlHandler.handleIntent(request.url, this@MiniAppBrowserFragment.context)
                    }
                    if (UrlUtils.isExternalLaunchUrl(stringUrl)) {
                        launchExternalBrowser(stringUrl)
                        return true
                    }
                    // This client checks externalBrowser but not newWindow; newWindow URLs are
                    // caught in onPageStarted below.
                    if (isExternalBrowserUrl(stringUrl)) {
                        openNormalBrowser(stringUrl)
                        destroyWebView(newWebView)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // The pop-up's first real page start is the routing point: external-launch URLs
                // first, then newWindow before externalBrowser, otherwise the URL loads in the
                // parent view.
                override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
                    url as String
                    // Pop-ups often start on about:blank before their real URL, so that page is
                    // skipped and the temporary view is kept for the next start.
                    if (url != "about:blank") {
                        if (UrlUtils.isExternalLaunchUrl(url)) {
                            launchExternalBrowser(url)
                            destroyWebView(newWebView)
                            return
                        }
                        when {
                            isNewWindowUrl(url) -> openInNewTab(url)
                            isExternalBrowserUrl(url) -> openNormalBrowser(url)
                            else -> parentView.loadUrl(url)
                        }
                        // The temporary view is destroyed after every routed URL, so it never
                        // shows content itself.
                        destroyWebView(newWebView)
                    } else {
                        AppLog.debug("WebViewClient.onPageStarted() 無効なURL $url")
                    }
                }
            }

            // resultMsg carries a WebViewTransport; setting the new view and sending the message
            // completes the window creation WebView asked for.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()

            return true
        }

        /** 破棄 */
        private fun destroyWebView(view: WebView) {
            // Stopping first ends any pending load before the view is destroyed.
            view.stopLoading()
            view.destroy()
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // The title is checked on every progress step, because the page title can appear
            // before loading ends.
            updateTitle(view)
        }

        private fun updateTitle(view: WebView?) {
            AppLog.debug("setTitle")
            val activity = activity
            // findViewById on the activity needs an attached fragment; otherwise the update is
            // skipped.
            if (activity != null && isAdded) {
                val pageTitle = view?.title ?: ""
                // Titles that are empty or just an http or https address are ignored, so the
                // header keeps its last real title.
                if (isPageTitle(pageTitle)) {
                    this@MiniAppBrowserFragment.title = pageTitle
                    activity
                        .findViewById<TextView>(R.id.header_title_mini_app)
                        .text = pageTitle
                }
            }
        }
    }

    /** ページタイトルかどうかを判定 */
    private fun isPageTitle(title: String?): Boolean =
        !title.isNullOrBlank() &&
            !title.startsWith("http://") &&
            !title.startsWith("https://")

    /**
     * Handles navigation inside the main WebView: load-finish tracking, login interception and URL
     * routing.
     */
    inner class BrowserWebViewClient(fragment: MiniAppBrowserFragment) : BrowserClient(fragment) {
        override fun onPageFinished(view: WebView, url: String) {
            // Records the finished URL on the base fragment before loading is marked complete.
            this@MiniAppBrowserFragment.url = url

            // autoLoginの場合
            if (UrlHandler.hasQueryParam(url, "autoLogin")) {
                // The page is logged in automatically only when the finished URL carries an
                // autoLogin query parameter.
                UrlHandler.autoLogin(view)
            }
            // ローディング終了
            setPageLoaded(true)
        }

        /** ヒットテスト結果がないかどうか */
        private fun hasNoHitTest(view: WebView): Boolean {
            // WebView reports type 0 (unknown) when the last touch hit no link or other known
            // element.
            if (
                view.hitTestResult.type <= 0
            ) {
                return true
            }
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val stringUrl = request.url.toString()
            // A login URL never loads here; the view is stopped, its cache and history are
            // cleared, and LolaLoginAction runs instead.
            if (AppStateHelper.isLoginUrl(stringUrl)) {
                currentWebView()?.stopLoading()
                currentWebView()?.clearCache(true)
                currentWebView()?.clearHistory()
                startLogin()
                return true
            }

            // Order matters: intent scheme, then external-launch URLs, then newWindow, then
            // externalBrowser. A URL with both newWindow and externalBrowser opens a new tab.
            when (request.url.scheme) {
                "intent" -> {
                    return UrlHandler.handleIntent(request.url, this@MiniAppBrowserFragment.context)
                }
                else -> {
                    if (UrlUtils.isExternalLaunchUrl(stringUrl)) {
                        launchExternalBrowser(stringUrl)
                        return true
                    }
                    if (isNewWindowUrl(stringUrl)) {
                        openInNewTab(stringUrl)
                        return true
                    }
                    return if (isExternalBrowserUrl(stringUrl)) {
                        openNormalBrowser(stringUrl)
                        true
                    } else {
                        // false lets the WebView load the URL itself.
                        false
                    }
                }
            }
        }

        /**
         * @param view WebView
         * @param url String
         * @return true リダイレクルを止める   false 実行する
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The older String overload only checks touch state: it returns true when the last
            // touch hit a known element, and false when there was none.
            return !hasNoHitTest(view)
        }

        override fun onPageStarted(
            view: WebView,
            url: String,
            favicon: Bitmap?,
        ) {
            AppLog.debug("ページ読み込み開始")
            // External-launch URLs are also handed to LinkOpener here; this method does not stop
            // the page from loading.
            if (UrlUtils.isExternalLaunchUrl(url)) {
                launchExternalBrowser(url)
            }
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError,
        ) {
            super.onReceivedError(view, request, error)
            // Only a main-frame failure hides the whole view; a failed image or script leaves it
            // visible. reloadPage shows it again.
            if (request.isForMainFrame) {
                view.visibility = View.GONE
            }
        }
    }

    // ================== ダイアログ ==================

    /**
     * 閉じる時のアラートを生成
     */
    private fun createCloseAlertDialog(): Dialog? {
        val activity = activity ?: return null
        // requireContext cannot throw here because the activity was checked just above.
        val dialog = Dialog(requireContext())
        val dialogView = activity.layoutInflater.inflate(R.layout.close_alert, null, false)

        // The three helpers fill and color the title, close button and cancel button before the
        // view is attached.
        styleCloseAlertTitle(dialogView, dialog)
        stylePositiveButton(dialogView, dialog)
        styleNegativeButton(dialogView, dialog)

        dialog.setContentView(dialogView)
        return applyDialogStyle(dialog)
    }

    /**
     * ログイン完了ダイアログ
     */
    private fun createLoginCompleteDialog(): Dialog? {
        // If setupLoginCompleteDialog finds no activity, it returns early, and this dialog is
        // still styled and shown without content.
        val dialog = Dialog(requireContext())
        setupLoginCompleteDialog(dialog)
        return applyDialogStyle(dialog)
    }

    // ================== ヘルパーメソッド ==================

    /**
     * ログイン処理開始
     */
    private fun startLogin() {
        // The action needs the host activity; without one no login starts and the DataStore gate
        // is left unset.
        val fragment = activity ?: return

        val action = LolaLoginAction(
            ActionType2.LOLaLoginAction,
            ActionType.LOLA_LOGIN,
            delegator(),
            fragment,
            this,
        )

        // loginControlInfo セット
        val loginControlInfo = hashMapOf(
            "info" to LolaLoginAction.LoginControlInfo(true),
        )
        // Must be stored before execute so that any onResume during the login sees the gate and
        // holds back the start URL load.
        DataStore.putData("loginControlInfo", loginControlInfo)

        // This fragment is added as a receiver on the action's renderer before execution.
        action.createRenderer().addReceiver(this)
        action.execute()
    }

    /**
     * ダイアログスタイル共通処理
     */
    private fun applyDialogStyle(dialog: Dialog): Dialog {
        // Back presses and outside touches cannot dismiss these dialogs, so the user must press a
        // button.
        dialog.setCancelable(false)
        // A transparent, full-screen window means only the inflated layout's own container
        // background is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * 開始URLを読み込む
     */
    private fun loadStartUrlIfSet() {
        // startUrl is read once into a local, so the lambda loads the value seen at this moment.
        val url = startUrl
        if (!url.isNullOrEmpty()) {
            // The load runs inside the base class's startLoading wrapper, and the null check on
            // the URL is repeated here.
            startLoading { webView?.loadUrl(url) }
            AppLog.debug(">> start loadUrl $url webView $webView")
        }
    }

    /**
     * 画面を閉じる
     */
    private fun finishActivity() {
        (activity as NewUIMyauActivity?)?.handleBackPress()
    }

    /**
     * 通常のブラウザ起動
     */
    private fun openNormalBrowser(url: String?) {
        // A null URL is ignored; otherwise ExternalBrowserLauncher opens it.
        val urlMethod = url ?: return
        AppLog.debug("通常のブラウザ起動 $url")

        ExternalBrowserLauncher.launch(activity, urlMethod)
    }

    /**
     * 別タブのブラウザ起動
     */
    private fun openInNewTab(url: String?) {
        // newWindow URLs open as a new in-app screen through launchOtherBrowser, which marks that
        // screen as other-browser mode.
        val urlMethod = url ?: return
        AppLog.debug("別タブのブラウザ起動 $url")

        launchOtherBrowser(urlMethod)
    }

    /**
     * ログイン完了ダイアログの設定
     */
    private fun setupLoginCompleteDialog(dialog: Dialog) {
        val activity = activity ?: return
        // The login completion dialog uses a different layout from the close alert and has only a
        // positive button.
        val dialogView = activity.layoutInflater.inflate(R.layout.vtkt_alert, null, false)

        // Each text comes from MessageProvider by key, with the bundled string resource as
        // fallback.
        dialogView.findViewById<TextView>(R.id.title).apply {
            text = MessageProvider.getMessage(
                "MiniApp.Message.Message1",
                AppResources.getString(CommonR.string.miniApp_message_message1),
            )
        }
        dialogView.findViewById<TextView>(R.id.message).apply {
            text = MessageProvider.getMessage(
                "MiniApp.Message.Message3",
                AppResources.getString(R.string.miniApp_message_message3),
            )
        }
        dialogView.findViewById<Button>(R.id.positive_button).apply {
            text = MessageProvider.getMessage(
                "Common.Message.Message4",
                AppResources.getString(CommonR.string.common_message_message4),
            )
        }

        // The title is looked up again to apply the theme color after its text is set.
        dialogView.findViewById<TextView>(R.id.title).apply {
            setTextColor(KlopColors.resolveColor(dialog.context, ColorRole.DIALOG_TEXT))
        }
        dialogView.findViewById<TextView>(R.id.message).apply {
            setTextColor(KlopColors.resolveColor(dialog.context, ColorRole.DIALOG_TEXT))
        }

        (dialogView.findViewById<LinearLayout>(R.id.container).background.mutate() as GradientDrawable)
            .setColor(KlopColors.resolveColor(dialog.context, ColorRole.DIALOG_BG))

        dialogView.findViewById<Button>(R.id.positive_button).apply {
            setTextColor(KlopColors.resolveColor(dialog.context, ColorRole.SECOND_BTN_TEXT))
            (background.mutate() as GradientDrawable).also {
                it.setColor(KlopColors.resolveColor(dialog.context, ColorRole.SECOND_BTN_BG))
                // The button border is drawn 2 pixels wide in the theme's line color.
                it.setStroke(2, KlopColors.resolveColor(dialog.context, ColorRole.SECOND_BTN_LINE))
            }
            // Closing this dialog also closes the mini app screen.
            setOnClickListener {
                dialog.dismiss()
                finishActivity()
            }
        }

        dialog.setContentView(dialogView)
    }

    /**
     * 閉じる時のアラートのタイトル文字列等の変更
     */
    private fun styleCloseAlertTitle(dialogView: View, dialog: Dialog) {
        // The close alert shows a title only; its message view is not filled in.
        dialogView.findViewById<TextView>(R.id.title).apply {
            text = MessageProvider.getMessage(
                "MiniApp.Message.Message2",
                AppResources.getString(R.string.miniApp_message_message2),
            )
        }
        dialogView.findViewById<TextView>(R.id.title).apply {
            setTextColor(KlopColors.resolveColor(dialog.context, ColorRole.DIALOG_TEXT))
        }
        (dialogView.findViewById<LinearLayout>(R.id.container).background.mutate() as GradientDrawable)
            .setColor(KlopColors.resolveColor(dialog.context, ColorRole.DIALOG_BG))
    }

    /**
     * 閉じる ボタンの設定
     */
    private fun stylePositiveButton(dialogView: View, dialog: Dialog) {
        // The confirm button uses the primary button colors, while cancel uses the secondary
        // colors.
        dialogView.findViewById<Button>(R.id.positive_button).apply {
            text = MessageProvider.getMessage(
                "Common.Message.Message1",
                AppResources.getString(CommonR.string.common_message_message1),
            )
        }
        dialogView.findViewById<Button>(R.id.positive_button).apply {
            setTextColor(KlopColors.resolveColor(dialog.context, ColorRole.PRIM_BTN_TEXT))
            (background.mutate() as GradientDrawable).also {
                it.setColor(KlopColors.resolveColor(dialog.context, ColorRole.PRIM_BTN_BG))
                it.setStroke(2, KlopColors.resolveColor(dialog.context, ColorRole.PRIM_BTN_LINE))
            }
            // Confirming dismisses the dialog first and then closes the screen through the
            // activity's back handling.
            setOnClickListener {
                dialog.dismiss()
                finishActivity()
            }
        }
    }

    /**
     * キャンセル ボタンの設定
     */
    private fun styleNegativeButton(dialogView: View, dialog: Dialog) {
        // Cancel only dismisses the dialog; dialogShown stays true, so the next close press
        // finishes the screen directly.
        dialogView.findViewById<Button>(R.id.negative_button).apply {
            this.text = MessageProvider.getMessage(
                "Common.Message.Message2",
                AppResources.getString(CommonR.string.common_message_message2),
            )
        }
        dialogView.findViewById<Button>(R.id.negative_button).let { button ->
            button.setTextColor(KlopColors.resolveColor(dialog.context, ColorRole.SECOND_BTN_TEXT))
            (button.background.mutate() as GradientDrawable).also {
                it.setColor(KlopColors.resolveColor(dialog.context, ColorRole.SECOND_BTN_BG))
                it.setStroke(2, KlopColors.resolveColor(dialog.context, ColorRole.SECOND_BTN_LINE))
            }
            // No other state changes on cancel, and the WebView keeps its current page.
            button.setOnClickListener {
                dialog.dismiss()
            }
        }
    }
}
