/*
 * Hosts a WebView that loads a start URL taken from the fragment tag, with a footer of back,
 * forward, refresh and menu buttons. initView sets up the WebView, its JavaScript bridges and the
 * inner CustomWebViewClient. onResume then loads the start URL once, unless a saved login-control
 * entry marks the ticket as invalid. The client intercepts navigations for URL replacement,
 * other-tab URLs, custom schemes and header injection, and it updates the footer whenever a page
 * finishes loading. It can also start a login action; the fragment observes that action, and
 * stored() then clears session cookies and reloads the start URL. Closing can first load a
 * session-reset URL recorded in onPageStarted, and the pending close callback runs once, from
 * either onPageFinished or a timeout.
 */
package com.lanretix.cs.views.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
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
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.viewbinding.ViewBinding

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.AppUIUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.ifaction.LolaLoginAction as LOLaLoginAction
import app.auth2.ViewUtils
import app.auth2.AppVersionUtils
import app.web.TextUtils2
import com.lanretix.auuqcommon.flux.action.LOLaLoginCompleteAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.UserAgent
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.app001.databinding.FragmentApp3BrowserBinding
import app.bridge.DialogBridge as AlertUtil
import com.lanretix.cs.common.apputil.MyauColorUtil
import com.lanretix.cs.common.apputil.StartingAppUtil
import com.lanretix.cs.common.views.dialog.ModalDialogBuilder
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class App3BrowserViewFragment: BaseWebBrowserFragment(), StoreDelegate {

    /**
     * Null when the base binding is missing or is of another type, so every footer access below
     * uses safe calls and silently does nothing in that case.
     */
    internal val binding get() = _binding as? FragmentApp3BrowserBinding

    /**
     * Last page title reported by the WebChromeClient, empty until the first report; used for the
     * header and for analytics names.
     */
    internal var title: String = ""
    /**
     * Null until initView runs; onResume checks it before the first load.
     */
    protected var startUrl: String? = null
    var url: String = ""
    val handler = Handler(Looper.getMainLooper())

    /**
     * Set to true by startUrl() when the start URL carries an access screen name parameter.
     */
    var isTrackPageFinished: Boolean = false
    /**
     * True when this fragment was opened through openOtherBrowser; in that case other-tab URLs
     * navigate in place instead of opening yet another fragment.
     */
    internal var isOtherBrowser: Boolean = false
    /**
     * Stops openOtherBrowser from opening a second fragment; reset in onCreateAnimation on a close
     * transition.
     */
    private var isOtherBrowserOpened: Boolean = false
    /**
     * Makes onResume call startUrl() at most once per instance; later reloads come only from
     * stored().
     */
    private var isStartedLoadingUrl = false
    /**
     * A non-null value means a session reset is in progress, and the value is the close callback
     * still to run.
     */
    internal var onSessionResetAfterClose: (() -> Unit)? = null
    /**
     * Written by onPageStarted through checkNeedSessionResetUrl; while it is null,
     * closeWebViewWithSessionReset closes at once.
     */
    internal var sessionResetRequestUrl: String? = null

    override fun createViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): ViewBinding {
        return FragmentApp3BrowserBinding.inflate(inflater, container, false)
    }

    override fun getLayoutId(): Int = R.layout.fragment_app3_browser

    override fun getHeaderTitle(): String {
        return getCustomTitle()
    }

    /**
     * The header hides the back control and shows the close control on the left; back navigation
     * goes through the footer and the back key instead.
     */
    override fun getCustomHeaderBackVisibility(): Int? = View.GONE

    override fun getCustomHeaderCloseLeftVisibility(): Int? = View.VISIBLE

    override fun initView(rootView: View) {
        // The fragment tag carries the start URL and is read before super.initView; an empty tag
        // leads to popBackStack further down.
        val startUrl = (tag ?: "")
        super.initView(rootView)
        setupFooterToolBar()
        this.isOtherBrowser = arguments?.getString("myauaplParam_isOtherBrowser") == "true"

        // 前画面へのキー制御
        rootView.setOnKeyListener { v, keyCode, event ->
            when {
                event.action != KeyEvent.ACTION_DOWN -> { false }
                // The back key steps back in web history only while the footer rewind button is
                // enabled, so pages on which the footer disabled rewind pop the fragment instead.
                // Only ACTION_DOWN is handled, so one press acts once.
                keyCode == KeyEvent.KEYCODE_BACK && binding?.viewBrowserFooter?.rewindButton?.isEnabled == true -> {
                    webView?.goBack(); true
                }
                keyCode == KeyEvent.KEYCODE_BACK -> {
                    popBackStack(); true
                }
                else -> { false }
            }
        }

        val webView = this.webView
        if (webView != null) {
            // A weight of 1.0 lets the WebView fill the space left in the LinearLayout beside the
            // footer.
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
            this.webView?.layoutParams = lp
            this.transIntent = null
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true

            // 前画面へのキー制御
            webView.setOnKeyListener { _, keyCode, event ->
                when {
                    event.action != KeyEvent.ACTION_DOWN -> { false }
                    // Same rule as on the root view, because a focused WebView receives key events
                    // first.
                    keyCode == KeyEvent.KEYCODE_BACK && binding?.viewBrowserFooter?.rewindButton?.isEnabled == true -> {
                        webView.goBack(); true
                    }
                    keyCode == KeyEvent.KEYCODE_BACK -> {
                        popBackStack(); true
                    }
                    else -> { false }
                }
            }

            this.startUrl = startUrl.replaceFirst("&transType=push", "")
            log(">> startUrl " + this.startUrl)

            // URLの設定なし 不正な遷移
            if (startUrl.isBlank()) {
                // A blank tag means there is no URL to show, so the fragment is popped.
                popBackStack()
            }

            val settings = webView.settings
            val client = CustomWebViewClient(this)
            this.client = client
            // One interface instance serves the "activity" and "csapp" names; "parent" gets a
            // separate instance over the same client.
            val wvi = WebViewInterface(client, this)

            this.webViewInterface = wvi

            // javascriptの利用許可
            settings.javaScriptEnabled = true
            // DOMストレージの利用許可。localStorageを利用するため必要
            settings.domStorageEnabled = true

            // パラメータ情報の受け取り用にインターフェース設定
            webView.addJavascriptInterface(wvi, "activity")
            // The window.close override injected in addWindowCloseJs calls this "parent" bridge.
            webView.addJavascriptInterface(WebViewInterface(client, this), "parent")
            webView.addJavascriptInterface(wvi, "csapp")

            webView.webViewClient = client

            // ユーザーエージェントの付加
            settings.userAgentString = env().getUserAgent(UserAgent.WEBVIEW)

            // キャッシュの設定(通信時のキャッシュを利用)
            settings.cacheMode = WebSettings.LOAD_DEFAULT

            // 新規ウインドウ設定
            webView.settings.setSupportMultipleWindows(true)
            // Only the title is captured here; getHeaderTitle, onHeaderCloseClick and
            // onPageFinished read it.
            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    this@App3BrowserViewFragment.title = title ?: ""
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity == null) {
            // NPE対策
            return
        }

        // If the view survived but no WebView is set, initView runs again to rebuild the WebView
        // and its clients.
        if (this.view != null && this.webView == null) {
            initView(requireView())
        }
        val loginControlInfo =
            DataMapper.getDataMap("loginControlInfo")?.get("info") as? LOLaLoginAction.LoginControlInfo
        // Loading is held back while the saved entry says isInvalidVtkt. viewSourceCallback saves
        // that entry just before starting a login, and stored() clears it and loads the URL itself
        // once the login completes.
        if (loginControlInfo?.isInvalidVtkt != true
            && isStartedLoadingUrl.not() && startUrl != null
        ) {
            isStartedLoadingUrl = true
            startUrl()
        }
    }

    /**
     * 画面に読み込みするURLを呼び出す
     */
    private fun startUrl() {
        val startUrl = this.startUrl
        if (!startUrl.isNullOrEmpty()) {
            // The fragment part is cut off before parsing and appended again, decoded, after the
            // query is rebuilt.
            val urlFragment = AppVersionUtils.extractFragment(startUrl)
            val uri: Uri = Uri.parse(startUrl.replace(urlFragment.toString(), ""))
            val params: HashMap<String, String> = HashMap<String, String>()
            // getQueryParameter gives the decoded first value when a key repeats, so later values
            // of a duplicate key are dropped.
            for (key in uri.queryParameterNames) {
                params[key] = uri.getQueryParameter(key) ?: ""
            }
            val url = TextUtils2.stripUrlSuffix(uri.toString())
            // These two control keys are taken out of the map and steer how the URL is loaded.
            val urlMethodType = params.remove("myauaplParam_methodType") ?: ""
            val accessScreenName = params.remove("myauaplParam_accessScreenName") ?: ""
            if (StringUtil.isEmpty(accessScreenName).not()) {
                isTrackPageFinished = true
                accessTotalScreenView(accessScreenName)

            }

            // The loop walks the original names again, so the removed control keys still appear
            // here with an empty value, and parameter order is kept.
            var paramArray: Array<Pair<String, String>> = arrayOf()
            for (key in uri.queryParameterNames) {
                paramArray += Pair(key, params[key] ?: "")
            }


            // Each key and value is re-encoded; for example, x=1 and a="b c" give "x=1&a=b%20c".
            val urlParam = paramArray.joinToString("&") { "${Uri.encode(it.first)}=${Uri.encode(it.second)}" }
            // Only the exact lowercase "post" sends the parameters as a UTF-8 body; every other
            // value loads by GET.
            if (urlMethodType == "post") {
                val url = url + Uri.decode(urlFragment)
                log(">> start postUrl ${url} postParams ${urlParam} webView ${webView}")
                async {
                    webView?.postUrl(url, urlParam.toByteArray(Charsets.UTF_8))
                }

            } else {
                // A "?" is added only when at least one parameter remains.
                val url = if (urlParam.isNotEmpty()) {
                    "$url?$urlParam"
                } else {
                    url
                }
                val targetUrl = url + Uri.decode(urlFragment)
                async {
                    loadUrlWithExtraHeaderIfNeeded(targetUrl)
                }
                log(">> start loadUrl ${targetUrl} webView ${webView}")
            }
        }
    }

    fun getCustomTitle(): String {
        // Whitespace-only titles are returned as an empty string.
        if (title.isBlank()) {
            return ""
        } else {
            return title
        }
    }

    /**
     * 特殊Scheme対応
     *
     * @param view WebViewのView
     * @param url  対象のURL
     * @return カスタムスキーマURL：true otherURL：false
     */
    fun executeCustomScheme(view: WebView, url: String): Boolean {
        val context = view.context

        // Returning true tells the caller to cancel the WebView load. startActivity may throw
        // ActivityNotFoundException, which onShouldOverrideUrlLoading catches to show a toast.
        if (url.startsWith("csaplcall") || url.startsWith("myauaplcall")) {

            // カスタムスキーマの場合は他アプリに遷移（アプリで定義されているスキーマ）
            // 遷移先のアプリを起動
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
            // WebViewで読み込みしない
            view.stopLoading()
            return true
        } else if (url.startsWith("mailto:")) {
            // WebでのメールタグがクリックされたらメールアプリをSENDTOで起動する
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            val appContext = view.context
            appContext.startActivity(intent)
            // WebViewで読み込みしない
            view.stopLoading()
            return true
        } else if (url.startsWith("tel:")) {
            // WebでのTelタグがクリックされたら電話アプリを起動する
            StartingAppUtil.startCallPhone(view.context, url)
            // WebViewで読み込みしない
            view.stopLoading()
            return true
        }

        return false
    }

    /**
     * ユーザーエージェントを付加すべきURLへの遷移の場合はヘッダーに付加して読み込む
     */
    internal fun loadUrlWithExtraHeaderIfNeeded(url: String) {
        // The "appuserinfo" header is added only for URLs the client marks;
        // shouldOverrideUrlLoading skips requests that already carry this header name.
        if (client?.isUserAgentCustomHeaderTargetUrl(url) == true) {
            val headerMap =
                mapOf("appuserinfo" to env().getUserAgent(UserAgent.WEBVIEW))
            webView?.loadUrl(url, headerMap)
        } else {
            webView?.loadUrl(url)
        }
    }

    // <editor-fold desc="[ステートパターン]">

    override fun stored(action: BaseAction) {

        // The measurement start is logged for every action, before the target filter below.
        log(
            AccessTotalUtil.getElementCategory(action.screenId),
            AccessTotalUtil.getElementVariable("reload", action),
            Measure.START
        )

        // 自分以外のtargetは対象外
        if (action.target != delegator()) {
            // Actions addressed to another delegator are ignored.
            log(action.target + " - " + action.type + " - " + action.actionName, "action実行対象外")

            return
        }
        log("-- stored start --")

        // Once the fragment is detached there is nothing to update.
        if (isAdded.not()) {
            log("stored cancel. target: ${action.target} actionName: ${action.actionName}")
            return
        }

        when (action) {
            is LOLaLoginCompleteAction -> {
                // The entry is cleared first, whatever the result, so a later onResume is no
                // longer held back.
                DataMapper.clearData("loginControlInfo")
                // A failed login leaves the screen through the activity instead of reloading.
                if (action.errorInfo != null) {
                    val activity = activity as? NewUIMyauActivity
                    activity?.backFragment()
                    return
                }
                client?.clearHistory()
                // startUrl() runs in the removal callback, so the reload starts only after the old
                // session cookies are gone.
                CookieManager.getInstance().removeSessionCookies { startUrl() }
            }
            else -> {}
        }
    }

    override fun delegatorForAst(): String {
        // The fragment tag, which is the start URL, also serves as the analytics delegator id.
        return tag ?: ""
    }

    override fun onDetach() {
        super.onDetach()
        // The entry is cleared so that it cannot hold back loading in a later instance.
        DataMapper.clearData("loginControlInfo")
    }
    // </editor-fold>

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                // Any close transition that involves this fragment resets the flag, including the
                // one that shows it again when the fragment opened by openOtherBrowser is popped.
                if (isOtherBrowserOpened) {
                    this.isOtherBrowserOpened = false
                }
                ViewUtils.getFragmentAnimation(enter)
            }
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                ViewUtils.getSlideAnimation(enter, view)
            }
            else -> {
                super.onCreateAnimation(transit, enter, nextAnim)
            }
        }
    }

    /**
     * 外部ブラウザで開けない/行き先が存在しないURLを変換する
     */
    internal fun getReplacedUrl(url: String, isInternal: Boolean): String {
        // Falls back to the unchanged URL when no rule matches.
        return getReplacedUrlOrNull(url, isInternal) ?: url
    }

    /**
     * 外部ブラウザで開けない/行き先が存在しないURLを変換する
     */
    internal fun getReplacedUrlOrNull(url: String, isInternal: Boolean): String? {
        for ((org, replace) in ResourceManager.getUrlReplaceDatas(isInternal)) {
            if (url.contains(org).not()) {
                continue
            }
            log("URL変換 isInternal: ${isInternal} url: ${url} -> ${replace}")
            return replace
        }

        return null
    }

    /**
     * フッターボタン設定
     */
    private fun setupFooterToolBar() {
        /* Button back設定 */
        // Footer表示
        binding?.viewBrowserFooter?.browserFooter?.visibility = View.VISIBLE
        // 初期はボタン非活性
        binding?.viewBrowserFooter?.rewindButton?.isEnabled = false
        // Back, forward and menu stay disabled until onPageFinished works out their state; refresh
        // is left enabled.
        binding?.viewBrowserFooter?.forwardButton?.isEnabled = false
        binding?.viewBrowserFooter?.openFunction?.isEnabled = false

        // Listener設定
        binding?.viewBrowserFooter?.rewindButton?.setOnClickListener { onPageBack() }
        binding?.viewBrowserFooter?.forwardButton?.setOnClickListener { onPageForward() }
        binding?.viewBrowserFooter?.refreshButton?.setOnClickListener { onRefresh() }
        binding?.viewBrowserFooter?.openFunction?.setOnClickListener { onOpenFunction() }

        // CONTENT_DESCRIPTION設定
        activity?.findViewById<View>(R.id.rewindButton)?.contentDescription = ContextUtil.getString(R.string.common_sr_rewindButton)
        activity?.findViewById<View>(R.id.forwardButton)?.contentDescription = ContextUtil.getString(R.string.common_sr_forwardButton)
        activity?.findViewById<View>(R.id.refreshButton)?.contentDescription = ContextUtil.getString(R.string.common_sr_refreshButton)
        activity?.findViewById<View>(R.id.openFunction)?.contentDescription = ContextUtil.getString(R.string.common_sr_openFunction)

        // button icon設定
        isActiveButton(
            R.drawable.icon_webview_back,
            R.drawable.icon_webview_back_disabled,
            R.id.rewindButtonImage
        )
        // Only the back and forward images get state-dependent icons, because those are the
        // buttons toggled by history.
        isActiveButton(
            R.drawable.icon_webview_forward,
            R.drawable.icon_webview_forward_disabled,
            R.id.forwardButtonImage
        )
    }

    /**
     * Buttonの有効無効/押下時の処理
     */
    private fun isActiveButton(idActive: Int, idDisable: Int, imageId: Int) {
        // Exits without changes if the activity or image is missing.
        val mact = activity ?: return
        val imgView = mact.findViewById<ImageView?>(imageId) ?: return
        val context = imgView.context ?: return
        val states = StateListDrawable()

        var drawable: Drawable?
        // 押下時アイコン設定
        drawable = ContextCompat.getDrawable(context, idActive)
        drawable?.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, MyauColorUtil.getAuOrangeId(context)),
            PorterDuff.Mode.SRC_IN
        )
        // StateListDrawable uses the first state that matches, so pressed comes first, disabled
        // second and the empty default last. The active icon is tinted with SRC_IN in both its
        // pressed and default forms.
        states.addState(
            intArrayOf(android.R.attr.state_pressed), drawable
        )

        // 非活性アイコン設定
        drawable = ContextCompat.getDrawable(context, idDisable)
        // A negative attribute matches when the button is not enabled; this icon is left untinted.
        states.addState(
            intArrayOf(-android.R.attr.state_enabled), drawable
        )

        // ボタンのデフォルト状態（有効アイコン）設定
        drawable = ContextCompat.getDrawable(context, idActive)
        drawable?.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, MyauColorUtil.getAuOrangeId(context)),
            PorterDuff.Mode.SRC_IN
        )
        // An empty state set matches any state, so it must be added last.
        states.addState(
            intArrayOf(), drawable
        )
        imgView.setImageDrawable(states)
    }

    /**
     * 一つ前画面へ戻る
     */
    private fun onPageBack() {
        // Walks history backward from the previous entry, skips entries whose URL contains an
        // internal replacement key, and jumps by a negative offset. For example, with currentIndex
        // 3, entry 2 matching and entry 1 not, it calls goBackOrForward(1 - 3 = -2). If every
        // earlier entry matches, nothing happens.
        val webView = this.webView ?: return
        // 戻るFooter制御
        if (webView.canGoBack()) {
            val webBackForwardList = webView.copyBackForwardList()

            // リダイレクト制御（変換対象URLの履歴は飛ばして戻る）
            val urlReplaceList = ResourceManager.getUrlReplaceDatas(true)
            val urls = (0 until webBackForwardList.currentIndex).reversed()
            for (index in urls) {
                val url = webBackForwardList.getItemAtIndex(index).url

                if (urlReplaceList.any { (replaceUrl, _) -> url.contains(replaceUrl) }) {
                    continue
                }

                webView.goBackOrForward(index - webBackForwardList.currentIndex)
                return
            }
        }
    }

    /**
     * 一つ後ろの画面に進む
     */
    private fun onPageForward() {
        val webView = this.webView ?: return
        // 進むFooter制御
        if (webView.canGoForward()) {
            webView.goForward()
        }
    }

    /**
     * 画面をリロードする
     */
    private fun onRefresh() {
        // The WebView is made visible again because onReceivedError hides it after a main-frame
        // error.
        webView?.visibility = View.VISIBLE
        webView?.reload()
    }

    /**
     * 機能選択画面表示
     */
    private fun onOpenFunction() {
        val activity = activity as? AppCompatActivity ?: return
        // currentUrl is the one recorded in onPageFinished.
        createFunctionDialog(activity, StringUtil.getRemovedAppParamUrl(currentUrl))
    }

    /**
     * ブラウザで開くの機能の処理
     * @param url ブラウザで開くURL
     */
    private fun openInBrowser(url: String) {
        // URL変換制御
        val replaceUrl = getReplacedUrl(url, false)

        val uri = Uri.parse(replaceUrl)

        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK is needed because the activity is started from the application context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        log("ブラウザで開く $replaceUrl")
        StartingAppUtil.startActivity(ContextUtil.getApplicationContext(), intent)
    }

    /**
     * アプリの注意事項を開く
     */
    private fun openPrecautions() {
        // The precautions page opens inside this WebView, with the header rule applied.
        val uri = Uri.parse(ResourceManager.getURL("URL_MY_AU_PRECAUTION")).toString()
        loadUrlWithExtraHeaderIfNeeded(uri)
    }

    /**
     * 別ブラウザを開く
     */
    fun openOtherBrowser(url: String?) {

        val activity = activity as? NewUIMyauActivity ?: return

        // The flag is set before the null check, so a null URL also blocks later calls until a
        // close transition resets it.
        if (this.isOtherBrowserOpened) {
            return
        }
        this.isOtherBrowserOpened = true

        if (url == null) {
            return
        }

        val uri = Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("myauaplParam_isOtherBrowser", "true")
            .build()

        activity.startFragmentByScheme(uri.toString())
    }

    /**
     * 表示中のURL出力機能
     */
    private fun openShowUrlDialog(activity: AppCompatActivity) {
        // Shows currentUrl, which onPageFinished recorded, in a cancelable dialog.
        val title = "表示中のページのURL"
        val textContent = TextView(activity)
        textContent.text = currentUrl
        ModalDialogBuilder(activity).setTitle(title).setView(textContent).setCancelable(true)
            .create().showOn(activity)
    }

    /**
     * Pairs a menu label with its action; list positions in createFunctionDialog index into these
     * items.
     */
    class DialogItems(val title: String, val onClicked: () -> Unit)

    /**
     * 機能選択Dialog生成
     */
    private fun createFunctionDialog(activity: AppCompatActivity, url: String) {
        val context = activity
        val items = ArrayList<DialogItems>().apply {
            add(DialogItems("ブラウザで開く") { openInBrowser(url) })
            add(DialogItems("注意事項") { openPrecautions() })
            add(DialogItems("キャンセル") {})
            if (CommonUtil.isUseDevResource()) {
                // size - 1 is 2 here, so the URL item goes just before "キャンセル", keeping cancel
                // last.
                add(size - 1, DialogItems("URL表示") { openShowUrlDialog(activity) })
            }
        }

        val listViewTmp = ArrayList<HashMap<String, String>>()

        items.forEach {
            val item = HashMap<String, String>()
            item["title"] = it.title
            listViewTmp.add(item)
        }

        /**
         * Maps each item's "title" entry onto R.id.title, so list position equals the index into
         * items.
         */
        val adapter = SimpleAdapter(
            context,
            listViewTmp,
            R.layout.dlg_view_list_item,
            arrayOf("title"),
            intArrayOf(R.id.title)
        )

        val listView = ListView(context)
        listView.setAdapter(adapter)

        val dialog = ModalDialogBuilder(context).setTitle("").setView(listView).setCancelable(true)
            .create()

        dialog.showOn(activity)

        /**
         * Runs the chosen action and then dismisses; the cancel item has an empty action and only
         * dismisses.
         */
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            val func = items[position]

            func.onClicked()
            dialog.dismiss()
        }
    }

    /**
     * 閉じる処理前のセッションリセット（外部から呼び出し可能）
     */
    override fun closeWebViewWithSessionReset(onClose: () -> Unit) {
        // A second call while a reset is running is dropped, so the first onClose stays the only
        // one pending.
        if (isSessionResetRunning()) {
            log("セッションリセット中のため多重実行防止")
            return
        }
        // With no reset URL recorded, onClose runs at once.
        val request = sessionResetRequestUrl ?: return onClose()
        val activity = activity ?: return
        activity.runOnUiThread {
            // The callback is stored before the load, so onPageFinished for the reset page can
            // complete it.
            onSessionResetAfterClose = onClose

            // リクエストURL呼び出し
            loadUrlWithExtraHeaderIfNeeded(request)

            // The fragment view is hidden so the reset page is never seen.
            view?.visibility = View.GONE

            // タイトル文字をクリア
            this.activity?.findViewById<TextView>(R.id.header_title)?.text = ""

            // タイムアウト実行
            val timeout = ResourceManager.getGeneralDataInt("SESSION_RESET_TIMEOUT", 1)
            log("タイムアウト実行開始 timeout=${timeout}")
            // The timeout is in seconds, default 1, and is slept off in the background.
            // onPageFinished and the timeout both clear onSessionResetAfterClose before calling
            // onClose, so whichever comes first closes and the other does nothing.
            AppVersionUtils.runAsyncWithPost(
                { Thread.sleep(timeout * 1000L) },
                {
                    if (isSessionResetRunning()) {
                        onSessionResetAfterClose = null
                        onClose()
                    }
                }
            )
        }
    }

    /**
     * True exactly while a close callback is pending.
     */
    internal fun isSessionResetRunning(): Boolean {
        return onSessionResetAfterClose != null
    }

    /**
     * 閉じるボタン押下時の計測処理
     */
    fun onHeaderCloseClick() {
        // Tracks only when analytics is on and the title is usable.
        if (CommonDataProvider.getAccessTotalFlg().not() || isValidWebViewTitle(title).not()) {
            return
        }

        val url = webView?.url ?: return
        val eventName = AccessTotalUtil.createWebViewAccessEventName(title, url)
        AccessTotalUtil.trackPage(
            AccessTotalUtil.createWebViewAccessTotalName(title, url),
            eventName,
            "",
            AppConst.AccessTotalType.CLICK
        )
    }

    /**
     * Rejects null or blank titles and titles that are plain http or https URLs, so analytics
     * names always use a real page title.
     */
    private fun isValidWebViewTitle(title: String?): Boolean {
        return title != null
                && title.isBlank().not()
                && title.startsWith("http://").not()
                && title.startsWith("https://").not()
    }

    /**
     * An inner class, so it reads and writes the fragment's title, footer, start URL and
     * session-reset state directly.
     */
    inner class CustomWebViewClient(fragment: App3BrowserViewFragment) : BaseFragmentWebViewClient(fragment) {

        init {
            // Keeps the WebView visible before the target page is shown.
            this.shouldInvisibleWebviewIfBeforeTargetPageDisplay = false
        }

        override fun isBlackList(
            view: WebView,
            url: String,
            isAuIdSettingAppSchemaList: (url: String) -> Boolean,
            onBlackList: (url: String) -> Boolean
        ): Boolean {

            // Checks run in a fixed order: base rules, then internal URL replacement, then
            // other-tab URLs, then the footer lists. True means the navigation was handled here.
            if (super.isBlackList(
                    view,
                    url,
                    { isAuIdSettingAppSchemaList(it) },
                    { onBlackList(it) }
                )
            ) {
                return true
            }

            val replaceUrl = getReplacedUrlOrNull(url, true)
            if (replaceUrl != null) {
                // The replacement URL, not the original, is passed on to onBlackList.
                onBlackList(replaceUrl)
                return true
            }

            if (isOtherTabList(url)) {
                log("別タブのブラウザ起動 $url")
                // Inside an other-tab fragment, such URLs load in place.
                if (this@App3BrowserViewFragment.isOtherBrowser) {
                    log("別タブ内のページ遷移 $url")
                    return false
                }

                openOtherBrowser(url)
                return true
            } else if (isFooterButtonDisableBlackListUrl(url)) {
                log("フッターボタン非活性対象ページ $url")
                // The footer is disabled as soon as navigation is checked;
                // updateEnableFooterButtons keeps it that way for such pages when they finish.
                binding?.viewBrowserFooter?.rewindButton?.isEnabled = false
                binding?.viewBrowserFooter?.forwardButton?.isEnabled = false
                binding?.viewBrowserFooter?.refreshButton?.isEnabled = false
            } else if (canNotGoBackPreviousPage(view)) {
                log("一つ前の画面がフッターボタン非活性対象ページ $url")
                binding?.viewBrowserFooter?.rewindButton?.isEnabled = false
            }

            return false
        }

        override fun shouldOverrideUrlLoading(
            view: WebView, request: WebResourceRequest
        ): Boolean {
            val superIsInvalidUrl = super.shouldOverrideUrlLoading(view, request)
            val url = request.url.toString()

            // Only GET requests are reloaded with the header, because loadUrl issues a GET. The
            // header check skips requests that already carry it.
            if (superIsInvalidUrl.not() &&
                request.method == "GET" &&
                isUserAgentCustomHeaderTargetUrl(url) &&
                request.requestHeaders?.containsKey("appuserinfo") != true
            ) {
                // ユーザーエージェント付加
                view.loadUrl(
                    url,
                    mapOf("appuserinfo" to env().getUserAgent(UserAgent.WEBVIEW)))
                return true
            }

            return onShouldOverrideUrlLoading(view, url, superIsInvalidUrl)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView, url: String
        ): Boolean {
            // The base verdict is still computed so it can be passed on.
            val superIsInvalidUrl = super.shouldOverrideUrlLoading(view, url)
            // リダイレクト制御
            if (isRedirect(view)) {
                return false
            }

            return onShouldOverrideUrlLoading(view, url, superIsInvalidUrl)
        }

        private fun isRedirect(view: WebView): Boolean {
            val hitTestResult = view.hitTestResult
            // A hit-test type of 0 or less means no tapped element was found; such navigations are
            // treated as redirects and always load.
            return hitTestResult.type <= 0
        }

        private fun onShouldOverrideUrlLoading(view: WebView, url: String, superIsInvalidUrl: Boolean): Boolean {
            // URLでの遷移にのみ対応
            try {
                // Until viewSourceCallback marks the target page as shown, every navigation loads
                // normally.
                if (!isAlreadyDisplayTargetPage) {
                    return false
                }

                if (executeCustomScheme(view, url)) {
                    return true
                }

                // http and https URLs other than the start URL follow the base verdict; the start
                // URL and other unmatched schemes load.
                return if (url.startsWith("http") && url != startUrl) {
                    // http,httpsスキーマ時
                    superIsInvalidUrl
                } else {
                    false
                }
            } catch (e: ActivityNotFoundException) { // アプリ未インストール時のエラー
                // アプリがインストールされていない場合
                ViewUtils.showToast(
                    view.context,
                    view.context.getString(R.string.msg_err_no_install_appli)
                )
            } catch (e: Exception) {
                // Both catch branches show a toast and fall through to return false.
                log("システムエラーが発生しました。")
                ViewUtils.showToast(view.context, view.context.getString(R.string.msg_err_unknown))
            }
            return false
        }

        // 表示URLを記録する
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // A pending callback means this page was the session-reset request, so normal finish
            // handling is skipped.
            if (onSessionResetAfterClose != null) {
                // セッションリセット完了
                val callback = onSessionResetAfterClose!!
                onSessionResetAfterClose = null
                log("セッションリセット完了")
                callback()
                return
            }

            // Recorded for the menu and the URL dialog.
            currentUrl = url
            binding?.viewBrowserFooter?.openFunction?.isEnabled = true
            updateEnableFooterButtons(view, url)

            binding?.viewBrowserProgressbar?.progressBar?.visibility = View.INVISIBLE

            setViewSource(view, url)

            if (CommonDataProvider.getAccessTotalFlg() && isValidWebViewTitle(title)) {
                // Only this exact title triggers the error-code scrape, which is sent before the
                // screen-view event.
                if (title == "データチャージ | au") {
                    sendErrorCode()
                }

                accessTotalScreenView(AccessTotalUtil.createWebViewAccessTotalName(title, currentUrl))
            }
        }

        private fun sendErrorCode() {
            val webView = this.webView ?: return

            webView.evaluateJavascript("document.body.innerHTML") {
                // The page HTML arrives as a JavaScript-encoded string. Only the first match, an
                // uppercase letter and hyphen followed by one letter and four digits or two
                // letters and three digits, is added to the event label.
                val resultString = TextUtils2.findAll("[A-Z]-[A-Z][0-9]{4}|[A-Z]-[A-Z]{2}[0-9]{3}", it)
                if (resultString.isNotEmpty()) {
                    AccessTotalUtil.trackPage(
                        "データチャージエラー",
                        "データチャージボタン",
                        "データチャージ | au（${resultString[0]}）",
                        AppConst.AccessTotalType.CLICK
                    )
                }
            }
        }

        private fun canNotGoBackPreviousPage(wevView: WebView): Boolean {
            val webBackForwardList = wevView.copyBackForwardList()
            // At the first history entry the index is -1, and the result is false.
            val backPageIndex = (webBackForwardList.currentIndex - 1)
            if (backPageIndex < 0) {
                return false
            }
            val backPageUrl = webBackForwardList.getItemAtIndex(backPageIndex).url
            return isFooterButtonDisableBlackListUrl(backPageUrl)
        }

        private fun updateEnableFooterButtons(webView: WebView, currentUrl: String) {
            // A listed page keeps the disabled state set in isBlackList.
            if (isFooterButtonDisableBlackListUrl(currentUrl)) {
                // 対象ページではFooterの戻るボタン・進むボタン・更新ボタンの操作を禁止する
                log("フッターボタン非活性対象ページのため、戻る・進む・更新ボタン無効")
            } else {
                if (canNotGoBackPreviousPage(webView)) {
                    log("戻り先がフッターボタン非活性対象ページのため、戻るボタン無効")
                } else {
                    // When the previous page is listed, rewind keeps whatever state it had;
                    // otherwise it follows canGoBack.
                    binding?.viewBrowserFooter?.rewindButton?.isEnabled = webView.canGoBack()
                }
                binding?.viewBrowserFooter?.forwardButton?.isEnabled = webView.canGoForward()
                binding?.viewBrowserFooter?.refreshButton?.isEnabled = true
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Each started page may record a reset URL, and the last one recorded is used on
            // close.
            checkNeedSessionResetUrl(url) { requestUrl -> sessionResetRequestUrl = requestUrl }

            binding?.viewBrowserProgressbar?.progressBar?.visibility = View.VISIBLE
            // Injected on every page start so each document gets the window.close override.
            addWindowCloseJs(view)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Subresource errors are ignored; onRefresh makes the view visible again.
            if (request.isForMainFrame) {
                view.visibility = View.GONE
            }
        }

        override fun viewSourceCallback(view: WebView, url: String) {
            super.viewSourceCallback(view, url)
            // This is the fragment's root view, which shadows the WebView parameter.
            val view = this@App3BrowserViewFragment.view ?: return

            view.requestFocus()

            // The settings-app schema clears history and stops, without marking the target page as
            // shown.
            if (BaseFragmentWebViewClient.isAuIdSettingAppSchema(url)) {
                clearHistory()
                return
            }

            // Entries are comma-separated, and dropLastWhile removes empty entries left by a
            // trailing comma.
            ResourceManager.getGeneralData("URL_AUID_COCOA_LOGIN_URLS").split(",")
                .dropLastWhile { it.isEmpty() }.forEach {
                if (url.contains(it)) {

                    val newUiActivity = activity ?: return
                    clearHistory()

                    val browserFragment = fragment as App3BrowserViewFragment
                    val action = LOLaLoginAction(
                        ActionType.LOLaLoginAction,
                        ActionName.LOLA_LOGIN,
                        browserFragment.delegator(),
                        newUiActivity,
                        browserFragment
                    )

                    // Saved before the action starts, so onResume will not load the start URL
                    // while the login runs; stored() clears it.
                    DataMapper.saveData(
                        "loginControlInfo",
                        hashMapOf("info" to LOLaLoginAction.LoginControlInfo(isInvalidVtkt = true))
                    )
                    // The fragment observes the action's store, so completion comes back through
                    // stored().
                    action.store.addObserver(browserFragment)
                    action.action()
                    return
                }

            }
            // Reached only when no login URL matched; from here on onShouldOverrideUrlLoading
            // applies its rules.
            isAlreadyDisplayTargetPage = true
        }

        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {

            val context = view?.context ?: return
            if (context is AppCompatActivity) {
                // "Yes" resends the form; cancel sends neither message. When the context is not an
                // AppCompatActivity, no dialog is shown.
                AlertUtil.showAlert(
                    context,
                    null,
                    "フォーム再送信の確認",
                    ContextUtil.getString(R.string.dlg_msg_yes),
                    { di, i -> resend?.sendToTarget() },
                    ContextUtil.getString(R.string.dlg_msg_cancel),
                    { di, i -> }
                )
            }
        }

        private fun addWindowCloseJs(webView: WebView) {
            // Wraps window.close so a page closing itself first calls the "parent" bridge and then
            // the original close.
            val func = """
                 javascript:(function () {
                  var _close = window.close;
                  window.close = function () {
                    parent.close();
                    _close();
                  };
                })();
                """
            webView.evaluateJavascript(func) {
                // 実行結果は使用しない
            }
        }
    }
}
