/*
 * Hosts an in-app browser in a WebView, with a navigation footer, JavaScript bridges, URL
 * rewriting driven by remote config, a login hand-off and a timed session reset. setupWebView
 * builds the WebView and installs BrowserWebViewClient and BrowserChromeClient, whose callbacks
 * feed page state back into this fragment's fields: title, pending URL and footer button states.
 * onResume performs the first load once, and LolaLoginAction results come back through stored(),
 * which clears session cookies before reloading. Pop-up windows are caught by a throwaway child
 * WebView that sends the requested URL to the device browser, to a new browser tab, or to this
 * one. invokeOnClose and closeWithTimeout share onCloseCallback with onPageFinished and
 * onProgressChanged, so the close action runs from whichever of page finish or timeout comes
 * first.
 */
package app.browser

import actions.ActionContext
import actions.ActionReceiver
import actions.ActionType
import actions.ActionType2
import analytics.AnalyticsEvent.EventType2
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.webkit.CookieManager
import android.webkit.WebBackForwardList
import android.webkit.WebHistoryItem
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.fragment.app.FragmentTransaction
import androidx.viewbinding.ViewBinding
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.AlertDialogFragment
import com.lanretix.cs.common.views.dialog.ModalDialogBuilder
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import app.web.AgentType
import app.web.AppLogger
import app.web.AppResources
import app.web.LogLevel2
import app.web.TextUtils2
import app.web.UrlUtils
import app.config.AppConfig
import databinding.AppBrowserBinding
import login.LoginControlAction
import app.ifaction.LolaLoginAction
import app.prefs.AppPrefs
import app.config.RemoteConfig
import store.LoginControlStore
import app.bridge.DialogBridge
import app.bridge.ExternalBrowserLauncher
import app.theme.ColorRole
import app.auth2.ActionLogger
import util.AppUtils
import app.auth2.BrowserCheck
import app.auth2.KlopColors
import app.auth2.MessageProvider
import app.auth2.ViewUtils
import java.util.concurrent.TimeUnit

class BrowserFragment : WebViewFragment(), ActionReceiver {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Start URL taken from the fragment tag with the push marker removed; onResume and stored()
     * reload it, and handleUrlOverride compares links against it.
     */
    private var currentUrl: String? = null
    /**
     * Last value delivered by checkUrlAsync at page start; when set, invokeOnClose loads it before
     * closing instead of closing at once.
     */
    private var pendingUrl: String? = null
    private var pageTitle: String = ""
    /**
     * Makes onResume trigger the initial load only once per fragment instance.
     */
    private var loginChecked: Boolean = false
    /**
     * Non-null while a session-reset load is in flight; onPageFinished consumes it, and while it
     * is set, progress and page-finish UI updates are skipped.
     */
    private var onCloseCallback: (() -> Unit)? = null
    private var homeUrl: String = ""

    /**
     * Blocks further new tabs until a close transition animation is created for this fragment.
     */
    private var openingNewTab: Boolean = false
    /**
     * True when this fragment was itself opened as a new tab, in which case further new-tab links
     * load in place.
     */
    private var otherBrowserFlag: Boolean = false

    /**
     * Loads currentUrl once the base class reports the WebView ready; an empty or null URL is
     * ignored.
     */
    private fun loadPendingUrl() {
        val url = currentUrl
        if (!url.isNullOrEmpty()) {
            runWhenReady { loadUrl(url) }
            AppLogger.logInfo(">> start loadUrl $url webView ${getWebView()}")
        }
    }

    /**
     * Callback target for removeSessionCookies; the success flag is ignored, so the reload happens
     * whether or not cookies were removed.
     */
    private fun startPendingLoad(b: Boolean?) {
        loadPendingUrl()
    }

    private fun getBindingOrNull(): AppBrowserBinding? {
        return binding as? AppBrowserBinding
    }

    /**
     * Loads url with the view hidden and the header title cleared, then waits
     * SESSION_RESET_TIMEOUT seconds (default 1) in runInBackground. If onPageFinished has already
     * consumed the callback, nothing more happens; otherwise the callback is swapped for a
     * log-only one and the close action runs here. The swap keeps hasCloseCallback true, so a late
     * page finish only logs instead of running the close action a second time.
     */
    private fun closeWithTimeout(fragment: BrowserFragment, it: () -> Unit, url: String) {
        fragment.onCloseCallback = it
        fragment.loadUrl(url)
        fragment.view?.visibility = View.GONE
        fragment.activity?.findViewById<TextView>(R.id.header_title)?.text = ""
        val timeout = RemoteConfig.getInt("SESSION_RESET_TIMEOUT", 1)
        AppLogger.logInfo("タイムアウト実行開始 timeout=$timeout")
        AppUtils.runInBackground(
            { TimeUnit.SECONDS.sleep(timeout.toLong()) },
            {
                if (fragment.onCloseCallback == null) {
                    AppLogger.logInfo("${timeout}秒以内にセッションリセットが完了したため何もしない")
                } else {
                    fragment.onCloseCallback = { AppLogger.logInfo("タイムアウトしたため何もしない") }
                    AppLogger.logInfo("${timeout}秒待ってもレスポンスが返ってこなかったため、強制的にWebViewを閉じる")
                    it()
                }
            }
        )
    }

    /**
     * Builds the footer menu dialog; each row's action is held in an ActionItem and looked up by
     * the clicked position.
     */
    private fun showOptionsMenu(activity: AppCompatActivity, currentUrl: String) {
        val items = mutableListOf<ActionItem>()

        items.add(ActionItem(
            MessageProvider.get("Webview.Message.Message6", AppResources.getString(com.lanretix.auuqcommon.R.string.webview_Message_Message6))
        ) { openInBrowserAction(this, currentUrl) })

        items.add(ActionItem(
            MessageProvider.get("Webview.Message.Message2", AppResources.getString(com.lanretix.auuqcommon.R.string.webview_Message_Message2))
        ) { openPrecautionAction(this) })

        items.add(ActionItem(
            MessageProvider.get("Common.Message.Message2", AppResources.getString(com.lanretix.auuqcommon.R.string.common_message_message2))
        ) { emptyAction() })

        // The info row goes just before the last (cancel) row: with three rows, size - 1 is 2, so
        // info becomes index 2 and cancel moves to index 3.
        if (AppUtils.isInfoMenuEnabled()) {
            items.add(items.size - 1, ActionItem(
                MessageProvider.get("Webview.Message.Message4", AppResources.getString(com.lanretix.auuqcommon.R.string.webview_Message_Message4))
            ) { showInfoAction(this, activity) })
        }

        // SimpleAdapter binds each map's "title" key to the R.id.title view of the row layout.
        val data = items.map { hashMapOf("title" to it.title) }
        val adapter = SimpleAdapter(
            activity, data, R.layout.dlg_view_list_item,
            arrayOf("title"), intArrayOf(R.id.title)
        )

        val listView = ListView(activity).apply { this.adapter = adapter }

        val dialog = ModalDialogBuilder(activity)
            .setTitle("")
            .setView(listView)
            .setCancelable(true)
            .create()
        dialog.showOn(activity)

        // A click runs the row's action first and dismisses the dialog after.
        listView.setOnItemClickListener { _, _, position, _ ->
            onMenuItemClick(items, dialog, position)
        }
    }

    /** 特殊スキーム処理 (アプリ呼び出し / mailto / tel) */
    fun handleSpecialScheme(view: WebView, url: String): Boolean {
        // Checks are substring matches anywhere in the URL, tested in this order, so a URL
        // containing both an app-call marker and mailto: is opened as an app call. Each match
        // starts an external handler, stops the current load and returns true; startActivity can
        // throw ActivityNotFoundException, which handleUrlOverride turns into a toast.
        return when {
            url.contains("csaplcall") || url.contains("myauaplcall") -> {
                val appIntent = Intent(Intent.ACTION_VIEW, url.toUri())
                view.context.startActivity(appIntent)
                view.stopLoading()
                true
            }
            url.contains("mailto:") -> {
                val intent = Intent(Intent.ACTION_SENDTO, url.toUri())
                view.context.startActivity(intent)
                view.stopLoading()
                true
            }
            url.contains("tel:") -> {
                ExternalBrowserLauncher.dialPhoneNumber(view.context, url)
                view.stopLoading()
                true
            }
            else -> false
        }
    }

    /**
     * A whitespace-only title is returned as an empty string.
     */
    fun getTitleOrEmpty(): String = pageTitle.ifBlank { "" }

    override fun getFragmentTitle(): String = getTitleOrEmpty()

    override fun getLayoutId(): Int = R.layout.fragment_app3_browser

    override fun setupWebView(view: View) {
        // The fragment tag carries the start URL; a missing tag becomes empty, which closes the
        // browser below.
        val url = tag ?: ""

        // The base class must create the WebView before getWebView() below can return it.
        super.setupWebView(view)
        setupFooterButtons()

        var isOtherBrowser = false
        // The "isOtherBrowser" marker is added by openInNewTab, so a browser opened as a new tab
        // knows to keep further new-tab links in itself.
        arguments?.getStringArrayList("appParams")?.let {
            isOtherBrowser = it.contains("isOtherBrowser")
        }

        otherBrowserFlag = isOtherBrowser
        view.setOnKeyListener { v, keyCode, event ->
            onBackKey(v, keyCode, event)// 戻るキーの設定処理
        }

        getWebView()?.let {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
            )
            it.layoutParams = params

            setIntent(null)

            it.isFocusable = true
            it.isFocusableInTouchMode = true
            // 通常のwebview用戻るキーの設定処理
            it.setOnKeyListener { v, keyCode, event ->
                onWebViewBackKey(it, v, keyCode, event)
            }
            currentUrl = url.replace("&transType=push", "")
            AppLogger.logInfo(">> startUrl $currentUrl")

            // After closeWebView is called for a blank URL, the WebView is still configured by the
            // steps below.
            if (url.isBlank()) {
                closeWebView()
            }
            val settings = it.settings
            val client = BrowserWebViewClient(this)
            setClient(client)
            // The same bridge instance is exposed as "activity" and "csapp"; "parent" gets its own
            // instance and is the object the script from injectCloseOverride calls when the page
            // runs window.close.
            val bridge = JsBridge(client, this)
            setJsBridge(bridge)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // webview のウェブページから呼び出し用にブリッジを作成
            it.addJavascriptInterface(bridge, "activity")
            it.addJavascriptInterface(JsBridge(client, this), "parent")
            it.addJavascriptInterface(bridge, "csapp")
            it.webViewClient = client
            settings.userAgentString = AppConfig.instance.getAgentType(AgentType.WEBVIEW)
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            if (AppConfig.instance.isDebug()) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            // With multiple windows supported, window.open and target links reach
            // BrowserChromeClient.onCreateWindow instead of replacing the current page.
            it.settings.setSupportMultipleWindows(true)
            it.webChromeClient = BrowserChromeClient(this, client, it)

        }

    }

    override fun delegator(): String {
        // Both supertypes declare delegator, so the ActionReceiver default is named explicitly;
        // stored() compares each action's target against this value.
        return super<ActionReceiver>.delegator()
    }

    override fun delegatorForAst(): String = tag ?: ""

    protected fun getPageTitle(): String = pageTitle

    protected fun getCurrentUrl(): String? = currentUrl

    fun sendClickLog() {
        // Only sends when debug logging is on and the title is displayable, and only if the
        // WebView currently has a URL.
        if (AppPrefs.isDebugLogging() && pageTitle.isDisplayableTitle()) {
            getWebView()?.url?.let { url ->
                val actionName = ActionLogger.getActionName(pageTitle, url)
                ActionLogger.sendEvent(
                    ActionLogger.getScreenName(pageTitle, url),
                    actionName,
                    "",
                    EventType2.CLICK
                )
            }
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return AppBrowserBinding.inflate(inflater, container, false)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                ViewUtils.getSlideAnimation(enter, view)
            }
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                // A closing transition frees openInNewTab to open another tab.
                if (openingNewTab) {
                    openingNewTab = false
                }
                ViewUtils.getFragmentAnimation(enter)
            }
            else -> super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the shared login-control entry so a later fragment does not read this one's login
        // state.
        LoginControlStore.remove("loginControlInfo")
    }

    override fun onResume() {
        super.onResume()
        // Recreates the WebView if it was released while the fragment was away.
        view?.let { v ->
            if (getWebView() == null) {
                setupWebView(v)
            }
        }
        val loginControlInfo =
            LoginControlStore.get("loginControlInfo")?.get("info") as? LolaLoginAction.LoginControlInfo
        // The first resume with a start URL loads it, unless stored login info flags
        // isInvalidVtkt; loginChecked keeps later resumes from reloading.
        if ((loginControlInfo?.isInvalidVtkt != true) && !loginChecked && currentUrl != null) {
            loginChecked = true
            loadPendingUrl()
        }
    }

    fun openInNewTab(url: String?) {
        val activity = getActivity() as? NewUIMyauActivity
        // Requires the hosting activity to be NewUIMyauActivity; a second call before a close
        // transition resets the flag is dropped.
        if (activity == null || openingNewTab) {
            return
        }
        openingNewTab = true
        url?.let {
            // Parsing and rebuilding re-serializes the URL through Uri before handing it to the
            // activity.
            val encodedUrl = Uri.parse(it).buildUpon().build().toString()
            activity.startFragmentByScheme(encodedUrl, arrayListOf("isOtherBrowser"))
        }
    }

    override fun getActionPriority(): Int? = 0

    override fun getLoginPriority(): Int? = 8

    override fun stored(action: ActionContext) {
        // Every received action is logged before filtering, including ones meant for other
        // receivers.
        AppLogger.logEvent(
            ActionLogger.getEventName(action.logKey),
            ActionLogger.getEventDetail("reload", action),
            LogLevel2.START
        )
        // Only actions addressed to this fragment's delegator are handled.
        if (action.target != delegator()) {
            AppLogger.logWarning(
                "${action.target} - ${action.type} - ${action.actionName}",
                "action実行対象外"
            )
            return
        }

        AppLogger.logInfo("-- stored start --")

        // A detached fragment cannot reach its activity or WebView, so the result is dropped.
        if (!isAdded) {
            AppLogger.logInfo(
                "stored cancel. target: ${action.target} actionName: ${action.actionName}"
            )
            return
        }

        if (action is LoginControlAction) {
            LoginControlStore.remove("loginControlInfo")
            // A login error backs out of the browser; success resets redirect state, clears
            // session cookies and reloads the start URL from the cookie callback, so the reload
            // runs after the clearing finishes.
            if (action.error != null) {
                (getActivity() as? NewUIMyauActivity)?.handleBackPress()
            } else {
                getClient()?.onAuthRedirect()
                CookieManager.getInstance().removeSessionCookies { b ->
                    startPendingLoad(b)
                }
            }
        }
    }

    protected fun setPageTitle(title: String) {
        this.pageTitle = title
    }

    /**
     * A title that is null, blank or contains a URL scheme is not displayable.
     */
    private fun String?.isDisplayableTitle(): Boolean {
        return !(this.isNullOrBlank() || this.contains("http://") || this.contains("https://"))
    }

    private fun onMenuItemClick(items: MutableList<ActionItem>, dialog: AlertDialogFragment, position: Int) {
        items[position].onClicked()
        dialog.dismiss()
    }

    private fun resolveUrlOrOriginal(url: String, isInternal: Boolean): String {
        return findInternalMapping(url, isInternal) ?: url
    }

    /**
     * Mappings come from RemoteConfig in order and the first prefix match wins; the whole URL is
     * replaced by the mapped value rather than just the prefix, so with prefix P mapped to M, any
     * URL beginning with P becomes exactly M. Returns null when nothing matches.
     */
    private fun findInternalMapping(url: String, isInternal: Boolean): String? {
        for ((prefix, mapped) in RemoteConfig.getUrlMappings(isInternal)) {
            if (url.startsWith(prefix)) {
                AppLogger.logInfo("URL変換 isInternal: $isInternal url: $url -> $mapped")
                return mapped
            }
        }
        return null
    }

    /**
     * One menu row: its label and the action run on click.
     */
    class ActionItem(val title: String, val onClicked: () -> Unit)

    inner class BrowserWebViewClient(fragment: BrowserFragment) : BrowserClient(fragment) {

        init {
            setTrackingEnabled(false)
        }

        /**
         * Looks one entry back in the history; on the first entry there is no previous page, so it
         * reports false.
         */
        private fun isPreviousPageFlagged(view: WebView): Boolean {
            val history: WebBackForwardList = view.copyBackForwardList()
            val index = history.currentIndex - 1
            if (index < 0) return false
            val item: WebHistoryItem = history.getItemAtIndex(index)
            return isNonActiveTarget(item.url)
        }

        /**
         * On a flagged page nothing is changed here, leaving the disabled state set by
         * interceptNavigation. Otherwise back follows canGoBack unless the previous page is
         * flagged, forward follows canGoForward, and refresh is always re-enabled.
         */
        private fun updateNavButtons(view: WebView, url: String) {
            if (isNonActiveTarget(url)) {
                AppLogger.logInfo("フッターボタン非活性対象ページのため、戻る・進む・更新ボタン無効")

                return
            }
            // 一つ前の画面に戻る
            if (isPreviousPageFlagged(view)) {
                AppLogger.logInfo("戻り先がフッターボタン非活性対象ページのため、戻るボタン無効")
            } else {
                getBindingOrNull()?.footerInclude?.backButton?.isEnabled = view.canGoBack()
            }
            // 進む
            getBindingOrNull()?.footerInclude?.forwardButton?.isEnabled = view.canGoForward()
            // 更新
            getBindingOrNull()?.footerInclude?.refreshButton?.isEnabled = true
        }

        override fun onPageCommitted(view: WebView, url: String) {
            super.onPageCommitted(view, url)
            // Callbacks can arrive after the fragment's view is gone; nothing is touched then.
            if (this@BrowserFragment.view == null) return

            this@BrowserFragment.view?.requestFocus()
            // Auth URLs only reset redirect state and skip the login check and the loading flag.
            if (BrowserClient.isAuthUrl(url)) {
                onAuthRedirect()
                return
            }
            // The setting is a comma-separated list of URL prefixes; trailing empty entries are
            // dropped so an empty or comma-terminated value adds no empty prefix, which startsWith
            // would match for every URL.
            val validURLList =
                RemoteConfig.getList("URL_AUID_COCOA_LOGIN_URLS").split(",")
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
            // ログイン対象URLの場合はLOLaログインを実行
            for (cocoaUrl in validURLList) {
                if (url.startsWith(cocoaUrl)) {
                    // Without an activity the login cannot start, so the method returns and
                    // setLoading is skipped.
                    val activity = getActivityOrNull() ?: return
                    onAuthRedirect()

                    // The host fragment is registered as observer, so the login result comes back
                    // through its stored(), which reloads the start URL after clearing cookies.
                    val hostFragment = getHostFragment() as BrowserFragment
                    val loginAction = LolaLoginAction(
                        ActionType2.LOLaLoginAction,
                        ActionType.LOLA_LOGIN,
                        hostFragment.delegator(),
                        activity,
                        hostFragment
                    )
                    val info = LolaLoginAction.LoginControlInfo(true)
                    // Stored under the key that onResume reads and that stored() and onDetach
                    // remove.
                    LoginControlStore.put("loginControlInfo", hashMapOf<String, Any>("info" to info))
                    loginAction.getObservers().register(hostFragment)
                    loginAction.execute()
                    return
                }
            }
            // Reached only when the URL matched no login prefix.
            setLoading(true)
        }

        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
            val context = view?.context
            // When the context is not an AppCompatActivity no dialog is shown and neither message
            // is sent.
            if (context is AppCompatActivity) {
                DialogBridge.showAlert(
                    context = context,
                    message = "フォーム再送信の確認",
                    positiveText = AppResources.getString(R.string.dlg_msg_yes),
                    positiveListener = { _, _ -> onResubmitConfirm(resend) },
                    negativeText = MessageProvider.get("Common.Message.Message2", AppResources.getString(com.lanretix.auuqcommon.R.string.common_message_message2)),
                    negativeListener = { _, _ -> onResubmitCancel() }
                )
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // A pending close callback means this load is the session-reset page: the callback is
            // cleared before it runs, so the timeout in closeWithTimeout finds null and does
            // nothing, and the usual footer, title and logging updates are skipped.
            val callback = onCloseCallback
            if (callback != null) {
                onCloseCallback = null
                AppLogger.logInfo("セッションリセット完了")
                callback.invoke()
                return
            }

            this@BrowserFragment.setUrl(url)
            getBindingOrNull()?.footerInclude?.openButton?.isEnabled = true
            // footerボタンが非活性になる画面の場合は対処する
            updateNavButtons(view, url)
            // インジケータを非表示
            getBindingOrNull()?.footerProgressInclude?.footerProgress?.visibility = View.INVISIBLE

            onPageFinishedHook(view, url)

            if (AppPrefs.isDebugLogging() && getPageTitle().isDisplayableTitle()) {
                // データチャージエラーログ取得処理
                if (getPageTitle() == "データチャージ | au") {
                    getCurrentWebView()?.evaluateJavascript("document.body.innerHTML") { html ->
                        val result = TextUtils2.findAll("[A-Z]-[A-Z][0-9]{4}|[A-Z]-[A-Z]{2}[0-9]{3}", html)
                        if (result.isNotEmpty()) {
                            ActionLogger.sendEvent(
                                "データチャージエラー",
                                "データチャージボタン",
                                "データチャージ | au" + "（${result[0]}）",
                                EventType2.CLICK
                            )
                        }
                    }
                }

                // Reports the screen only while debug logging is on and the title is displayable.
                this@BrowserFragment.reportScreen(
                    ActionLogger.getScreenName(getPageTitle(), this@BrowserFragment.getUrl())
                )
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The result becomes pendingUrl, which invokeOnClose loads before closing.
            checkUrlAsync(url) { pendingUrl = it }
            // スピナー表示
            getBindingOrNull()?.footerProgressInclude?.footerProgress?.visibility = View.VISIBLE
            // Re-injected at every page start, since each new document gets a fresh window object.
            injectCloseOverride(view)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // Only main-frame failures hide the WebView; subresource errors leave it visible.
            // reloadPage makes it visible again.
            if (request.isForMainFrame) {
                view.visibility = View.GONE
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val urlString = request.url.toString()
            // HTTPSに変換可能な場合は変換してロード
            if (BrowserCheck.needsHttpsConversion(urlString)) {
                // If convertToHttps returns null, the original URL continues through the checks
                // below.
                UrlUtils.convertToHttps(urlString)?.let { httpsUrl ->
                    AppLogger.logInfo("convertToHttps 変換後 url = $httpsUrl")
                    view.loadUrl(httpsUrl)
                    return true
                }
            }
            val handled = super.shouldOverrideUrlLoading(view, request)
            // appuserinfo 付与（GET & 対象ドメイン & ヘッダーなし）
            val hasAppUserInfo = !handled &&
                request.method == "GET" &&
                shouldAppendUserInfo(urlString) &&
                request.requestHeaders?.containsKey("appuserinfo") != true
            // The header is attached only to GET requests the base client did not handle, whose
            // URL is a target for it and that do not already carry appuserinfo; the URL is loaded
            // again with the header and the original navigation cancelled.
            if (hasAppUserInfo) {
                val headers = mapOf("appuserinfo" to AppConfig.instance.getAgentType(AgentType.WEBVIEW))
                view.loadUrl(urlString, headers)
                return true
            }
            return handleUrlOverride(view, urlString, handled)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The base client is always consulted first; its answer only matters if
            // handleUrlOverride gets that far.
            val handled = super.shouldOverrideUrlLoading(view, url)

            // HitTest未定義の場合は処理しない
            if (isEmptyHitTest(view)) {
                // A hit test type of 0 or less means the navigation did not come from a tapped
                // element, so it is left to the WebView.
                return false
            }
            return handleUrlOverride(view, url, handled)
        }

        /**
         * Returns handled only for http URLs other than the start URL while the client is active;
         * special schemes return true, and everything else, failures included, returns false so
         * the WebView loads the URL itself.
         */
        private fun handleUrlOverride(view: WebView, urlString: String, handled: Boolean): Boolean {
            try {
                if (isActive()) {
                    if (handleSpecialScheme(view, urlString)) return true
                    if (urlString.contains("http") && urlString != getCurrentUrl()) {
                        return handled
                    }
                }
            } catch (e: ActivityNotFoundException) {
                // Shown when no app can take a special-scheme intent.
                ViewUtils.showToast(
                    view.context,
                    MessageProvider.get("Common.Message.Message7",
                    view.context.getString(com.lanretix.auuqcommon.R.string.common_message_message7))
                )
            } catch (e: Exception) {
                AppLogger.logInfo("システムエラーが発生しました。")
                ViewUtils.showToast(view.context, view.context.getString(R.string.msg_err_unknown))
            }
            return false
        }

        private fun isEmptyHitTest(view: WebView): Boolean {
            // 0 is HitTestResult.UNKNOWN_TYPE.
            return view.hitTestResult.type <= 0
        }

        private fun injectCloseOverride(view: WebView) {
            // The script keeps the page's own window.close and calls the "parent" bridge's close
            // first, so the app is told before the page's close runs; the script's result is
            // ignored.
            view.evaluateJavascript(
                "\n                 javascript:(function () {\n                  var _close = window.close;\n                  window.close = function () {\n                    parent.close();\n                    _close();\n                  };\n                })();\n                "
            ) { _ ->

            }
        }

        /**
         * Sending resend tells the WebView to submit the form again.
         */
        private fun onResubmitConfirm(msg2: Message?) { msg2?.sendToTarget() }
        private fun onResubmitCancel() { /* ignore */ }

        /**
         * Order matters: base rules first, with candidate URLs mapped through the non-internal
         * table, then internal mappings, then new-tab URLs, then footer state for pages that will
         * load here. Returning false lets the WebView continue.
         */
        override fun interceptNavigation(view: WebView, url: String, isAuIdSettingAppSchemaList: (String) -> Boolean, onBlackList: (String) -> Boolean): Boolean {

            if (super.interceptNavigation(
                view,
                url,
                { x -> isAuIdSettingAppSchemaList(resolveUrlOrOriginal(x, false)) },
                { x -> onBlackList(resolveUrlOrOriginal(x, false)) }
            )) {
                return true
            }

            // 内部URL
            findInternalMapping(url, true)?.let {
                // An internally mapped URL is passed to onBlackList as its mapped value and the
                // navigation is consumed.
                onBlackList(it)
                return true
            }

            // 別タブ遷移
            if (isOtherBrowserUrl(url)) {
                AppLogger.logInfo("別タブのブラウザ起動 $url")

                // Inside a tab already opened by openInNewTab, another new-tab link loads in place
                // instead of stacking tabs.
                if (otherBrowserFlag) {
                    AppLogger.logInfo("別タブ内のページ遷移 $url")
                    return false
                } else {
                    openInNewTab(url)

                    return true
                }
            }

            // Disables footer buttons before the flagged page loads; updateNavButtons leaves them
            // disabled once it finishes.
            if (isNonActiveTarget(url)) {
                AppLogger.logInfo("フッターボタン非活性対象ページ $url")
                // footer非活性
                getBindingOrNull()?.footerInclude?.backButton?.isEnabled = false
                getBindingOrNull()?.footerInclude?.forwardButton?.isEnabled = false
                getBindingOrNull()?.footerInclude?.refreshButton?.isEnabled = false
            } else if (isPreviousPageFlagged(view)) {
                // Only back is disabled here, since going back would land on a flagged page.
                AppLogger.logInfo("一つ前の画面がフッターボタン非活性対象ページ $url")
                getBindingOrNull()?.footerInclude?.backButton?.isEnabled = false
            }
            return false
        }
    }

    inner class BrowserChromeClient(
        fragment: BrowserFragment,
        private val webViewClient: BrowserWebViewClient,
        private val webView: WebView
    ) : WebViewFragment.GeoChromeClient(fragment) {
        override fun onCreateWindow(
            view: WebView,
            dialog: Boolean,
            userGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // Without an activity no window is created and the WebView is told so by false.
            val context = getActivity() ?: return false
            // The child WebView is never shown; its client takes the first real URL and then
            // destroys it.
            val newWebView = WebView(context).apply {
                webViewClient = ChildWindowClient(newWebView = this)
            }

            // Handing the new WebView through the transport and sending the message is how the
            // WebView completes window creation.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.setWebView(newWebView)
            resultMsg.sendToTarget()
            return true
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
            // During a session reset the view is hidden, so progress and title updates are
            // skipped.
            if (hasCloseCallback()) {
                AppLogger.logInfo("セッションリセット中のため何もしない")
                return
            }
            getBindingOrNull()?.footerProgressInclude?.footerProgress?.setProgress(progress)
            updateTitle(view)
        }

        private fun updateTitle(view: WebView?) {
            AppLogger.logInfo("setTitle")

            val activity = getActivity()
            if (activity != null && isAdded) {
                // Same displayable-title rule as isDisplayableTitle; a title that fails it leaves
                // both pageTitle and the header unchanged.
                view?.title?.takeIf { it.isNotBlank() && !it.contains("http://") && !it.contains("https://") } ?.let {
                    this@BrowserFragment.setPageTitle(it)
                    activity.findViewById<TextView>(R.id.header_title).text = it
                }
            }
        }

        private fun destroyChildWebView(newWebView: WebView) {
            // Stopping before destroy ends any load the child started.
            newWebView.stopLoading()
            newWebView.destroy()
        }

        /**
         * True for auth URLs and for schemes the client treats as external.
         */
        private fun isInternalUrl(url: String?): Boolean {
            if (url == null) return false
            return BrowserClient.isAuthUrl(url) || webViewClient.isExternalScheme(url)
        }

        /**
         * URLs matching isInternalUrl go to the device browser after the non-internal mapping;
         * otherwise an internally mapped URL goes there as its mapped value. Returns false for
         * null or unmatched URLs.
         */
        private fun handleChildUrl(url: String?): Boolean {
            if (url == null) return false

            if (isInternalUrl(url)) {
                val normalUrl = resolveUrlOrOriginal(url, false)
                AppLogger.logInfo("通常のブラウザ起動 $normalUrl")
                webViewClient.openUrlInBrowser(getActivity(), normalUrl)
                return true
            }
            findInternalMapping(url, true)?.let {
                AppLogger.logInfo("通常のブラウザ起動 $it")
                webViewClient.openUrlInBrowser(getActivity(), it)
                return true
            }
            return false
        }

        /**
         * Special schemes come first, then device-browser URLs; any remaining URL loads here when
         * this is already a new tab, or opens a new tab.
         */
        private fun handleNewWindowUrl(url: String?) {
            if (url == null) return
            if (handleSpecialScheme(webView, url)) return
            if (handleChildUrl(url)) return
            AppLogger.logInfo("別タブのブラウザ起動 $url")

            if (otherBrowserFlag) {
                AppLogger.logInfo("別タブ内のページ遷移 $url")

                this@BrowserFragment.loadUrl(url)

            } else {
                openInNewTab(url)
            }

            return
        }

        inner class ChildWindowClient(private val newWebView: WebView): WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Pop-up windows commonly start at about:blank before the real URL, so that start
                // is ignored and the child kept alive for the next one.
                if (url == "about:blank") {
                    AppLogger.logInfo("WebViewClient.onPageStarted() 無効なURL $url")
                } else {
                    handleNewWindowUrl(url)
                    // The child has done its job once the URL is routed.
                    destroyChildWebView(newWebView)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                // Device-browser URLs end the child window; others fall back to WebViewClient's
                // default.
                if (handleChildUrl(url)) {
                    destroyChildWebView(newWebView)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    private fun onBackKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down event acts, so one press does not go back and then close again on
        // key-up.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        // 4 is KeyEvent.KEYCODE_BACK. The footer back button's enabled state decides: when enabled
        // the page goes back in history, otherwise the browser closes.
        if (keyCode == 4) {
            if (getBindingOrNull()?.footerInclude?.backButton?.isEnabled == true) {
                getWebView()?.goBack()
                return true
            }
        }

        if (keyCode == 4) {
            closeWebView()
            return true
        }
        return false
    }

    /**
     * Same rule as onBackKey, applied to the WebView's own key events and to the given WebView.
     */
    private fun onWebViewBackKey(view: WebView,v: View, keyCode: Int, event: KeyEvent): Boolean {
        if(event.action != KeyEvent.ACTION_DOWN) return false
        if (keyCode == 4) {
            if (getBindingOrNull()?.footerInclude?.backButton?.isEnabled == true) {
                view.goBack()
                return true
            }
        }
        if (keyCode == 4) {
            closeWebView()
            return true
        }
        return false
    }

    private fun setupFooterButtons() {
        getBindingOrNull()?.footerInclude?.footerBackground?.visibility = View.VISIBLE
        // Back, forward and menu start disabled until the first page finishes; refresh keeps its
        // layout state.
        getBindingOrNull()?.footerInclude?.backButton?.isEnabled = false
        getBindingOrNull()?.footerInclude?.forwardButton?.isEnabled = false
        getBindingOrNull()?.footerInclude?.openButton?.isEnabled = false

        getBindingOrNull()?.footerInclude?.backButton?.setOnClickListener { onBackClick() }
        getBindingOrNull()?.footerInclude?.forwardButton?.setOnClickListener { onForwardClick() }
        getBindingOrNull()?.footerInclude?.refreshButton?.setOnClickListener { onRefreshClick() }
        getBindingOrNull()?.footerInclude?.openButton?.setOnClickListener { onMenuClick() }

        // Accessibility labels are set on views looked up in the activity, not through the
        // binding.
        getActivity()?.findViewById<View>(R.id.rewindButton)?.contentDescription = MessageProvider.get("Common.Accessibility.Message2", AppResources.getString(com.lanretix.auuqcommon.R.string.common_accessibility_message2))
        getActivity()?.findViewById<View>(R.id.forwardButton)?.contentDescription = MessageProvider.get("Common.Accessibility.Message4", AppResources.getString(com.lanretix.auuqcommon.R.string.common_accessibility_message4))
        getActivity()?.findViewById<View>(R.id.refreshButton)?.contentDescription = MessageProvider.get("Common.Accessibility.Message6", AppResources.getString(com.lanretix.auuqcommon.R.string.common_accessibility_message6))
        getActivity()?.findViewById<View>(R.id.openFunction)?.contentDescription = MessageProvider.get("Common.Accessibility.Message8", AppResources.getString(com.lanretix.auuqcommon.R.string.common_accessibility_message8))

        getActivity()?.let { ctx -> applyFooterTint(ctx) }
    }

    private fun applyFooterTint(context: Context) {
        // ColorStateList picks the first matching state, so the empty default state must come
        // last; pressed and default use the active color and disabled uses the disabled color.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),             // 押下
            intArrayOf(-android.R.attr.state_enabled),            // 無効状態
            intArrayOf()                                          // 通常状態
        )
        val colors = intArrayOf(
            KlopColors.resolveColor(context, ColorRole.FOOTER_BTN_ACTIVE),
            KlopColors.resolveColor(context, ColorRole.FOOTER_BTN_DISABLED),
            KlopColors.resolveColor(context, ColorRole.FOOTER_BTN_ACTIVE)
        )
        val stateList = ColorStateList(states, colors)
        getBindingOrNull()?.footerInclude?.backIcon?.imageTintList     = stateList
        getBindingOrNull()?.footerInclude?.forwardIcon?.imageTintList  = stateList
        getBindingOrNull()?.footerInclude?.refreshIcon?.imageTintList  = stateList
        getBindingOrNull()?.footerInclude?.openIcon?.imageTintList     = stateList

        val footerBackground = getBindingOrNull()?.footerInclude?.footerBackground
        // mutate() gives this view its own drawable state, so recoloring layer 0 does not change
        // other views sharing the same background resource.
        if (footerBackground != null) {
            (footerBackground.background.mutate() as? LayerDrawable)?.let { ld ->
                (ld.getDrawable(0) as? GradientDrawable)?.setColor(
                    KlopColors.resolveColor(context, ColorRole.FOOTER_BG)
                )
            }
        }
    }

    private fun onBackClick() { goBackInHistory() }
    private fun onForwardClick() { goForwardPage() }
    private fun onRefreshClick() { reloadPage() }
    private fun onMenuClick() { openMenu() }

    private fun openMenu() {
        val activity = getActivity() as? AppCompatActivity ?: return
        showOptionsMenu(activity, TextUtils2.formatUrl(getUrl()))
    }

    /**
     * Goes back to the nearest earlier entry whose URL does not start with an internal mapping
     * prefix. steps drops by one per entry: with currentIndex 3, a mapped entry 2 and an unmapped
     * entry 1, steps reaches -2 and goBackOrForward(-2) lands on entry 1. If every earlier entry
     * is mapped, nothing happens.
     */
    private fun goBackInHistory() {
        getWebView()?.let { wv ->
            if (wv.canGoBack()) {
                val list = wv.copyBackForwardList()
                val internalUrls = RemoteConfig.getUrlMappings(true)
                var steps = 0
                // 内部URLへの変換対象ページは飛ばして戻る
                for (index in (0 until list.currentIndex).reversed()) {
                    steps--
                    val item = list.getItemAtIndex(index).url
                    if (internalUrls.none { item.startsWith(it.first) }) {
                        wv.goBackOrForward(steps)
                        return
                    }
                }
            }
        }
    }

    private fun goForwardPage() {
        getWebView()?.let { if (it.canGoForward()) it.goForward() }
    }

    private fun reloadPage() {
        // A main-frame error hides the WebView in onReceivedError; refresh makes it visible again
        // before reloading.
        getWebView()?.visibility = View.VISIBLE
        getWebView()?.reload()
    }

    private fun openInExternalBrowser(url: String) {
        // Applies the non-internal mapping before handing off to the device browser.
        val convertedUrl = resolveUrlOrOriginal(url, false)
        val webpage = convertedUrl.toUri()
        val intent = Intent(Intent.ACTION_VIEW, webpage).apply {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        AppLogger.logInfo("ブラウザで開く $convertedUrl")
        ExternalBrowserLauncher.startIntentSafely(AppResources.getContext(), intent)
    }

    private fun openPrecautionPage() {
        // Round-trips the configured string through Uri, then loads it in this WebView.
        val url = RemoteConfig.getString("URL_MY_AU_PRECAUTION").toUri().toString()
        loadUrlDirect(url)
    }

    private fun showInfoDialog(activity: AppCompatActivity) {
        // Shows the URL of the current page as plain text.
        val textView = TextView(activity).apply { text = this@BrowserFragment.getUrl() }

        val dialog = ModalDialogBuilder(activity)
            .setTitle(
                MessageProvider.get("Webview.Message.Message5",
                AppResources.getString(com.lanretix.auuqcommon.R.string.webview_Message_Message5))
            )
            .setView(textView)
            .setCancelable(true)
            .create()
        dialog.showOn(activity)
    }

    private fun openInBrowserAction(fragment: BrowserFragment, url: String) {
        fragment.openInExternalBrowser(url)
    }

    private fun openPrecautionAction(fragment: BrowserFragment) {
        fragment.openPrecautionPage()
    }

    private fun showInfoAction(fragment: BrowserFragment, activity: AppCompatActivity) {
        fragment.showInfoDialog(activity)
    }

    private fun emptyAction() = Unit

    private fun loadUrlDirect(url: String) {
        loadUrl(url)
    }

    /**
     * Upgrades to HTTPS when possible, keeping the original if conversion returns null, then
     * attaches the appuserinfo header when the client marks the URL as a target. Nothing loads if
     * the WebView is gone.
     */
    private fun loadUrl(url: String) {
        var targetUrl = url
        if (BrowserCheck.needsHttpsConversion(targetUrl)) {
            UrlUtils.convertToHttps(targetUrl)?.let { targetUrl = it }
        }
        val client = getClient()
        if (client != null && client.shouldAppendUserInfo(targetUrl)) {
            val headers = mapOf("appuserinfo" to AppConfig.instance.getAgentType(AgentType.WEBVIEW))
            getWebView()?.loadUrl(targetUrl, headers)
        } else {
            getWebView()?.loadUrl(targetUrl)
        }
    }

    /** 同一遷移の多重実行防止フラグ */
    private fun hasCloseCallback(): Boolean {
        return onCloseCallback != null
    }

    /**
     * While a reset is running, a second close request is dropped. With a pending URL the close is
     * deferred: closeWithTimeout loads it on the UI thread and onClose runs from onPageFinished or
     * the timeout, whichever comes first. Without one, onClose runs at once.
     */
    override fun invokeOnClose(onClose: () -> Unit) {
        if (hasCloseCallback()) { // 多重実行防止
            AppLogger.logInfo("セッションリセット中のため多重実行防止")
            return
        }
        pendingUrl?.let {
            activity ?.runOnUiThread { closeWithTimeout(this, onClose, it) }
            return
        }
        onClose()
    }
}
