/*
 * Hosts a mini app page in a WebView and decides where each URL it meets is opened. initView sets
 * up the WebView with script interfaces, a CustomWebViewClient for in-page navigation and a chrome
 * client that sends popup windows to a throwaway WebView; onResume then loads startUrl once, by
 * GET or POST. Links go to the PDF viewer, a new-page fragment or the external browser, or stay in
 * place, by isPdfUrl and the MiniAppUtil checks. The DataMapper entry "loginControlInfo" is shared
 * state: it is saved before re-login, checked by onResume to hold off loading, and cleared on
 * login completion and on detach.
 */
package com.lanretix.cs.views.webview

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.AppUIUtil
import com.lanretix.auuqcommon.apputil.CommonStartingAppUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.apputil.MiniAppUtil
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.ifaction.LolaLoginAction as LOLaLoginAction
import app.auth2.ViewUtils
import app.auth2.AppVersionUtils
import app.web.TextUtils2
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.UserAgent
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.apputil.StartingAppUtil
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class MiniAppViewFragment : BaseWebBrowserFragment(), StoreDelegate {
    val handler = Handler(Looper.getMainLooper())

    /**
     * The fragment tag with its first "&transType=push" removed; startUrl() loads it a single
     * time.
     */
    protected var startUrl: String? = null
    /**
     * Set to true before the first load so that later onResume calls do not load the start URL
     * again.
     */
    private var isStartedLoadingUrl = false

    /**
     * The last page title that passed isValidWebViewTitle; getHeaderTitle returns it.
     */
    protected var title: String = ""

    var url: String = ""

    /**
     * True only when the arguments carry myauminiaplParam_isOtherBrowser set to "true", as
     * openOtherBrowser adds; onClose then closes without asking.
     */
    private var isOtherBrowser = false

    /**
     * The first close tap sets this and shows the confirm alert. Cancelling the alert does not
     * reset it, so the next tap closes directly unless setCloseButtonClicked(false) is called.
     */
    private var isCloseButtonClicked = false

    override fun delegator(): String {
        return super<StoreDelegate>.delegator()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_app3_browser
    }

    override fun initView(view: View) {
        // The tag is read as the start URL; a null tag becomes "".
        val url = tag ?: ""
        super.initView(view)

        // 別ブラウザ起動したURLかを判定
        val otherBrowser = arguments?.getString("myauminiaplParam_isOtherBrowser")
        isOtherBrowser = otherBrowser == "true"

        webView?.let { webView ->
            webView.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f
                )
            transIntent = null
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true
            startUrl = url.replaceFirst("&transType=push", "")
            log(">> startUrl $startUrl")
            // A blank URL pops the back stack, but setup still runs. startUrl() later returns
            // early because the URL is empty.
            if (url.isBlank()) {
                popBackStack()
            }
            val settings: WebSettings = webView.getSettings()
            val client = CustomWebViewClient(this)
            this.client = client
            // The "activity" and "csapp" names share this one instance; "parent" gets its own
            // instance built from the same client and fragment.
            val wvi = WebViewInterface(client, this)
            webViewInterface = wvi
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webView.addJavascriptInterface(wvi, "activity")
            webView.addJavascriptInterface(WebViewInterface(client, this), "parent")
            webView.addJavascriptInterface(wvi, "csapp")
            webView.webViewClient = client
            settings.userAgentString = env().getUserAgent(UserAgent.WEBVIEW)
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            // Multiple windows are enabled so window.open and target=_blank links reach
            // onCreateWindow below instead of loading in place.
            webView.getSettings().setSupportMultipleWindows(true)
            val mainKddiWebViewFragment = this
            webView.webChromeClient = object : BaseWebBrowserFragment.BaseWebChromeClient(mainKddiWebViewFragment) {
                // The title is re-read on every progress step, so the header follows the page as
                // it loads.
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    setTitle(view)
                }

                private fun setTitle(getWebView: WebView?) {
                    log("setTitle")
                    val activity: FragmentActivity = getActivity() ?: return
                    if (!isAdded) {
                        return
                    }
                    val title = getWebView?.title ?: ""
                    if (isValidWebViewTitle(title)) {
                        this@MiniAppViewFragment.title = title
                        // The header view belongs to the activity layout, and the !! throws if
                        // that layout lacks it.
                        activity.findViewById<TextView>(R.id.header_title_mini_app)!!.text = title
                    }
                }

                // A popup gets a hidden WebView that is never shown. The first real URL it starts
                // is sent to the matching handler and the hidden view is destroyed. When the
                // fragment is detached this returns false and no window is created.
                override fun onCreateWindow(
                    view: WebView,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message
                ): Boolean {
                    val context: Context = getActivity() ?: return false

                    val dummyWebView = WebView(context)
                    dummyWebView.webViewClient = object : WebViewClient() {
                        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                            // The first about:blank load is ignored and the hidden view is kept,
                            // waiting for the real target URL.
                            if (url == "about:blank") {
                                log("WebViewClient.onPageStarted() 無効なURL $url")
                            } else {
                                if (isPdfUrl(url)) {
                                    openPdfViewer(url)
                                } else if (isOpenNewPage(url)) {
                                    openNewPage(url)
                                } else if (isExternalBrowser(url)) {
                                    openExternalBrowser(url)
                                } else {
                                    // Here webView is the fragment's main WebView from the outer
                                    // let, so an ordinary popup URL replaces the current page.
                                    webView.loadUrl(url)
                                }
                                destroyDummyWebView(dummyWebView)
                            }
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest?
                        ): Boolean {
                            val uri = request?.url
                            val url = uri?.toString()
                            if (uri != null && uri.scheme == "intent") {
                                // The result of MiniAppUtil is returned as is, so it decides
                                // whether the hidden view still loads the intent URL.
                                return MiniAppUtil.openIntentScheme(uri, getContext())
                            } else if (isPdfUrl(url)) {
                                openPdfViewer(url)
                                return true
                            } else if (isExternalBrowser(url)) {
                                openExternalBrowser(url)
                                destroyDummyWebView(dummyWebView)
                                return true
                            }
                            // Other URLs keep loading in the hidden view, so its onPageStarted
                            // above dispatches them.
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }

                    (resultMsg.obj as WebView.WebViewTransport).webView = dummyWebView
                    resultMsg.sendToTarget()
                    return true
                }

                internal fun destroyDummyWebView(dummyWebView: WebView) {
                    dummyWebView.stopLoading()
                    dummyWebView.destroy()
                }

            }
        }
    }

    fun isValidWebViewTitle(title: String?): Boolean {
        return title != null && title.isNotBlank() && !title.startsWith("http://") && !title.startsWith(
            "https://"
        )
    }

    override fun onResume() {
        super.onResume()
        getActivity() ?: return
        // initView runs again only when the view exists but no WebView was set up.
        view?.takeIf { webView == null }?.let { initView(it) }
        ViewUtils.setBackKeyListener(webView) {
        }
        // The return inside this inline let returns from onResume, so loading is held off while
        // the stored info is a LoginControlInfo with isInvalidVtkt set.
        DataMapper.getDataMap("loginControlInfo")?.get("info")
            .let {
                if (it !is LOLaLoginAction.LoginControlInfo || !it.isInvalidVtkt) return@let
                return
            }
        if (isStartedLoadingUrl.not() && startUrl != null) {
            isStartedLoadingUrl = true
            startUrl()
        }
    }

    private fun startUrl() {
        val url = startUrl
        if (url.isNullOrEmpty()) return

        val uri = AppVersionUtils.extractFragment(url)
        val pureUrl = url.replace(uri.toString(), "")
        // The map is a HashMap, so the original parameter order is not kept.
        val params: MutableMap<String, String> = HashMap()
        val parsedUri = Uri.parse(pureUrl)
        // getQueryParameter returns only the first value, so "a=1&a=2" keeps a=1 alone.
        for (urlParameterKey in parsedUri.getQueryParameterNames()) {
            params.put(urlParameterKey, parsedUri.getQueryParameter(urlParameterKey) ?: "")
        }
        var queryUrl = TextUtils2.stripUrlSuffix(parsedUri.toString())
        // The parameter is removed so it is never forwarded to the page. When it is missing the
        // value is "", which means GET.
        val methodType = params.remove("myauaplParam_methodType") ?: ""
        val postParams = TextUtils2.buildQueryString(params, "")
        // The comparison is exact, so "POST" in upper case also takes the GET branch.
        if (methodType == "post") {
            queryUrl += Uri.decode(uri)
            log(">> start postUrl $queryUrl postParams $postParams webView ${webView}")
            // webView is read again inside the async block; if it is null by then, nothing loads.
            async {
                webView?.postUrl(queryUrl, postParams.toByteArray())
            }
        } else {
            // "?" is added only when parameters remain, so an empty map leaves the URL without a
            // trailing "?".
            queryUrl +=
                if (postParams.isNotEmpty()) {
                    "?" + postParams
                } else {
                    ""
                }
            queryUrl += Uri.decode(uri)
            async {
                webView?.loadUrl(queryUrl)
            }
            log(">> start loadUrl $queryUrl webView ${webView}")
        }
    }

    override fun getHeaderTitle(): String {
        return getCustomTitle()
    }

    fun getCustomTitle(): String {
        return if (title.isBlank()) {
            ""
        } else {
            title
        }
    }

    override fun getCustomHeaderCloseListener(): View.OnClickListener {
        return View.OnClickListener {
            onClose()
        }
    }

    override fun getCustomHeaderBackListener(): View.OnClickListener {
        return View.OnClickListener {
            onPageBack()
        }
    }

    override fun getCustomHeaderReloadListener(): View.OnClickListener {
        return View.OnClickListener {
            onRefresh()
        }
    }

    /**
     * The flag is saved before the action runs, so an onResume during re-login skips loading.
     * Registering as an observer before action() lets stored receive the completion.
     */
    private fun executeLolaReLoginAction() {
        val target = activity ?: return
        val action = LOLaLoginAction(
            ActionType.LOLaLoginAction,
            ActionName.LOLA_LOGIN,
            delegator(),
            target,
            this
        )
        val params = hashMapOf(
            "info" to LOLaLoginAction.LoginControlInfo(true)
        )
        DataMapper.saveData("loginControlInfo", params)
        action.store.addObserver(this)
        action.action()
    }

    /**
     * Only actions whose target equals this fragment's delegator(), and only while the fragment is
     * added, are handled. AST_LOGIN_COMPLETE clears the flag and shows an alert whose button
     * closes the mini app; other names are ignored.
     */
    override fun stored(action: BaseAction) {
        log(
            AccessTotalUtil.getElementCategory(action.screenId),
            AccessTotalUtil.getElementVariable("reload", action),
            Measure.START
        )
        if (action.target != delegator()) {
            log("${action.target} - ${action.type} - ${action.actionName}", "action実行対象外")
            return
        }
        log("-- stored start --")
        if (isAdded.not()) {
            log("stored cancel. target: ${action.target} actionName: ${action.actionName}")
            return
        }

        when (action.actionName) {
            // 再ログイン
            ActionName.AST_LOGIN_COMPLETE -> {
                DataMapper.clearData("loginControlInfo")
                createVtktAlert()?.show()
            }

            else -> {
            }
        }
    }

    /**
     * The tag, which is the start URL, names this fragment for AST actions; a null tag becomes "".
     */
    override fun delegatorForAst(): String {
        return tag ?: ""
    }

    override fun onDetach() {
        super.onDetach()
        // The flag is cleared here so a re-login left pending does not block the next instance's
        // onResume.
        DataMapper.clearData("loginControlInfo")
    }

    inner class CustomWebViewClient(fragment: MiniAppViewFragment) :
        BaseFragmentWebViewClient(fragment) {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            // Stopping the page and clearing the cache and history before re-login means back
            // navigation cannot return to pages loaded before the login.
            if (MyauUtil.isCocoaLoginURL(url)) {
                // re-login
                webView?.stopLoading()
                webView?.clearCache(true)
                webView?.clearHistory()
                executeLolaReLoginAction()
                return true
            }
            // The checks run in the order intent scheme, PDF, new page, then external browser.
            // Returning false keeps any other URL in this WebView.
            if (request.url.scheme == "intent") {
                return MiniAppUtil.openIntentScheme(request.url, getContext())
            } else if (isPdfUrl(url)) {
                openPdfViewer(url)
                return true
            } else if (isOpenNewPage(url)) {
                openNewPage(url)
                return true
            } else if (isExternalBrowser(url)) {
                openExternalBrowser(url)
                return true
            }
            return false
        }

        // ClientRedirectに対応
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // A hit-test type at or below UNKNOWN_TYPE (no tapped element) counts as a redirect
            // and loads in the WebView. A tapped link makes this return true, and WebView does not
            // load it.
            return !isRedirect(view)
        }

        private fun isRedirect(view: WebView): Boolean {
            return view.hitTestResult.type <= WebView.HitTestResult.UNKNOWN_TYPE
        }

        override fun onPageFinished(view: WebView, url: String) {
            // ViewSourceCallbackLambda reads this URL of the last finished page.
            this@MiniAppViewFragment.currentUrl = url

            if (MiniAppUtil.shouldAuPayMarketAutoLogin(url, "autoLogin")) {
                MiniAppUtil.autoLogin(view)
            }

            isAlreadyDisplayTargetPage = true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            log("ページ読み込み開始")
            // PDF links are also caught when a load starts, but the main page load is not stopped
            // here.
            if (isPdfUrl(url)) {
                openPdfViewer(url)
            }
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)

            // Only main-frame errors hide the WebView; onRefresh makes it visible again.
            if (request.isForMainFrame) {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Opening slides in, closing uses the fragment animation, and any other transit uses the
     * default.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                ViewUtils.getSlideAnimation(enter, view)
            }

            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                ViewUtils.getFragmentAnimation(enter)
            }

            else -> {
                super.onCreateAnimation(transit, enter, nextAnim)
            }

        }
    }

    /**
     * Back walks the WebView history first and closes the mini app only at the first page. It does
     * nothing when no WebView exists.
     */
    private fun onPageBack() {
        webView?.let { webView ->
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                closeMiniApp()
            }
        }
    }

    private fun onClose() {
        webView ?: return
        if (isOtherBrowser) {
            closeMiniApp()

        } else if (isCloseButtonClicked) {
            closeMiniApp()

        } else {
            isCloseButtonClicked = true
            createCloseAlert()?.show()
        }
    }

    private fun onRefresh() {
        webView?.visibility = View.VISIBLE
        webView?.reload()
    }

    fun isCloseButtonClicked(): Boolean {
        return isCloseButtonClicked
    }

    fun setCloseButtonClicked(isClicked: Boolean) {
        isCloseButtonClicked = isClicked
    }

    private fun openOtherBrowser(url: String?) {
        val activity = activity as? NewUIMyauActivity ?: return
        if (url == null) return

        val schemeUri = Uri.parse(url).buildUpon()
            .appendQueryParameter(
                "myauminiaplParam_isOtherBrowser",
                "true"
            )
            .build()
        activity.startFragmentByScheme(schemeUri.toString())
    }

    fun openNewPage(url: String?) {
        if (url == null) return
        log("別タブのブラウザ起動 $url")

        openOtherBrowser(url)
    }

    fun openExternalBrowser(url: String?) {
        if (url == null) return
        log("通常のブラウザ起動 $url")
        StartingAppUtil.startExternalBrowser(activity, url)
    }

    fun openPdfViewer(url: String?) {
        val activity = activity as? NewUIMyauActivity ?: return
        if (url == null) return

        // PDF表示アプリが無い場合は外部起動
        if (CommonStartingAppUtil.canOpenPdfViewer().not()) {
            CommonStartingAppUtil.startExternalPdfFile(activity, url)
            return
        }

        val schemeUri = Uri.parse(url).buildUpon()
            .appendQueryParameter(
                "myauaplParam_isPdfViewer",
                "true"
            )
            .appendQueryParameter(
                "myauaplParam_fromMiniApp",
                "true"
            )
            .build()
        activity.startFragmentByScheme(schemeUri.toString())
    }

    /**
     * The same MiniAppUtil check is used with the key "externalBrowser"; isOpenNewPage uses
     * "newWindow".
     */
    fun isExternalBrowser(url: String?): Boolean {
        if (url == null) return false
        return MiniAppUtil.shouldAuPayMarketAutoLogin(url, "externalBrowser")
    }

    fun isOpenNewPage(url: String?): Boolean {
        if (url == null) return false
        return MiniAppUtil.shouldAuPayMarketAutoLogin(url, "newWindow")
    }

    fun isPdfUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false

        val postfixIndex = url.lastIndexOf(".")
        if (postfixIndex < 0) return false

        val postfix = url.substring(postfixIndex)
        return postfix.equals(".pdf", ignoreCase = true)
    }

    /**
     * This does nothing when the fragment has no activity.
     */
    private fun closeMiniApp() {
        (activity as NewUIMyauActivity?)?.backFragment()
    }

    /**
     * Returns null when detached. Its only button dismisses the dialog and then closes the mini
     * app.
     */
    private fun createVtktAlert(): Dialog? {
        return activity?.let { parentActivity ->
            val dialog = Dialog(requireContext())
            val view =
                parentActivity.layoutInflater.inflate(R.layout.vtkt_alert, null, false)
            view.findViewById<TextView>(R.id.title)!!.setText(R.string.vtkt_alert_title)
            view.findViewById<TextView>(R.id.message)!!.setText(R.string.vtkt_alert_message)

            val positiveButton = view.findViewById<Button>(R.id.positive_button)!!
            positiveButton.setText(R.string.dlg_msg_return)
            positiveButton.setOnClickListener {
                dialog.dismiss()
                closeMiniApp()
            }
            dialog.setContentView(view)
            dialog.setAlertLayout()
        }
    }

    /**
     * OK closes the mini app; cancel only dismisses, leaving isCloseButtonClicked set.
     */
    private fun createCloseAlert(): Dialog? {
        return activity?.let { parentActivity ->
            val dialog = Dialog(requireContext())
            val view = parentActivity.layoutInflater.inflate(R.layout.close_alert, null, false)
            view.findViewById<TextView>(R.id.title)!!.setText(R.string.close_alert_message)

            val ok = view.findViewById<Button>(R.id.positive_button)!!
            val cancel = view.findViewById<TextView>(R.id.negative_button)!!
            ok.setText(R.string.dlg_msg_ok)
            ok.setOnClickListener {
                dialog.dismiss()
                closeMiniApp()
            }
            cancel.setText(R.string.dlg_msg_cancel)
            cancel.setOnClickListener {
                dialog.dismiss()
            }

            dialog.setContentView(view)
            dialog.setAlertLayout()
        }
    }

    /**
     * The dialog cannot be cancelled, so back and outside taps do not dismiss it. Its window is
     * full-screen and transparent so the inflated layout draws its own frame.
     */
    private fun Dialog.setAlertLayout(): Dialog {
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return this
    }

}
