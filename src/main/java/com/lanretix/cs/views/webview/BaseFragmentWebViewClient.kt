/*
 * Decides, for each navigation in an in-app browser fragment, whether the WebView stays hidden,
 * whether the fragment closes, or whether the URL goes to an external browser or PDF viewer. Both
 * shouldOverrideUrlLoading overloads and onPageStarted run the same steps: set visibility from
 * isAlreadyDisplayTargetPage, close the fragment once on a force-exit URL, then route auID-setting
 * schemes and black-listed URLs through isBlackList with actions the caller supplies. The URL
 * lists are read once, when the client is built, from comma-separated ResourceManager general
 * data. setViewSource captures the page HTML through JavaScript, unescapes it, stores it in
 * viewSource and then calls viewSourceCallback, which pops the fragment when the captured page is
 * empty.
 */
package com.lanretix.cs.views.webview

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.auuqcommon.apputil.CommonStartingAppUtil
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.auuqcommon.util.log
import app.web.TextUtils2
import com.lanretix.cs.app001.R
import app.bridge.DialogBridge as AlertUtil
import com.lanretix.cs.common.apputil.StartingAppUtil
import com.lanretix.cs.newui.activty.NewUIMyauActivity

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The fragment may be null; then fragment and activity stay null, and every popBackStack, async
 * and PDF-viewer step that goes through them is skipped.
 */
open class BaseFragmentWebViewClient(fragment: BaseWebBrowserFragment?) : WebViewClient() {

    companion object {
        const val MIME_TYPE_PDF = "application/pdf"

        /**
         * Lives in the companion, so all instances share it; it starts true, and
         * viewSourceCallback does nothing while it is true.
         */
        var webLogoutFlg = true

        fun isAuIdSettingAppSchema(url: String?): Boolean {
            var flg = false
            url?.let {
                val urlList = ResourceManager.getGeneralData("URL_AUIDSETTING_APPS")
                if (urlList.isNotBlank()) {
                    val schemaList = urlList.split(",")
                    for (urlSchemaConst in schemaList) {
                        if (urlSchemaConst.isNotBlank() && it.startsWith(urlSchemaConst, true)) {
                            flg = true
                            log("auID設定URLを検知：$url")
                            break
                        }
                    }
                }
            }
            return flg
        }
    }

    var fragment: BaseWebBrowserFragment? = null
    /**
     * Holds the view from the latest callback; clearHistory and isOtherTabList read it, so before
     * any callback they see null.
     */
    var webView: WebView? = null
    var viewSource: String? = null
    /**
     * Makes the force-exit popBackStack happen at most once per client, even when both
     * shouldOverrideUrlLoading and onPageStarted see the same URL.
     */
    private var didAlreadyPopBackStack = false

    /**
     * 目的ページ表示前はWebViewを非表示にするかどうか
     */
    protected var shouldInvisibleWebviewIfBeforeTargetPageDisplay = true

    /**
     * 目的ページ到達後にトップページを表示しているのみのページに到達していないかのチェック
     * 到達している場合は内部ブラウザ画面を閉じるかのチェック
     */
    protected var shouldForceExitCheckAfterTargetPageDisplayed = true

    var activity: NewUIMyauActivity? = null

    /**
     * These lists are built during construction, so later changes to the general data are not seen
     * by this instance.
     */
    private val forceExitUrlListForAfterTargetPageDisplayed = getRestrictionList("URL_BROWSER_FORCE_EXIT")

    private val blackListUrlForAfterTargetPageDisplayed = getRestrictionList("URL_BLACK_LIST")

    protected var shouldBlackListCheck = true

    private val otherTabList = getRestrictionList("URL_OTHER_TAB_LIST")

    private val footerButtonDisableBlackListUrl = getRestrictionList("URL_BROWSER_FOOTER_BUTTON_DISABLE_BLACK_LIST")

    /**
     * This class only reads it; while it is false and
     * shouldInvisibleWebviewIfBeforeTargetPageDisplay is true, every navigation hides the view.
     */
    var isAlreadyDisplayTargetPage = false

    /**
     * Unlike the restriction lists, these are single URLs from ResourceManager.getURL, one per
     * key, used as prefixes in checkNeedSessionResetUrl.
     */
    private var sessionResetTargetListForDataCharge = getMasterUrlList(arrayOf(
            "URL_SESSION_RESET_TARGET_DATA_CHARGE_OK",
            "URL_SESSION_RESET_TARGET_DATA_CHARGE_EXECUTE"
    ))

    private val userAgentCustomHeaderTargetUrlList = getRestrictionList("URL_USER_AGENT_CUSTOM_HEADER_TARGET_LIST")

    /**
     * Runs after the property initializers above it; activity is set only if the fragment's
     * activity is a NewUIMyauActivity at construction time, otherwise openPdfViewer can never open
     * a viewer.
     */
    init {
        if (fragment != null) {
            this.fragment = fragment
            val activity = fragment.activity
            if (activity is NewUIMyauActivity) {
                this.activity = activity
            }
        }
    }

    /**
     * (非推奨)
     */
    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // The deprecated string overload shares the same logic, so both API paths behave alike.
        return onShouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val urlString = request.url.toString()
        return onShouldOverrideUrlLoading(view, urlString)
    }

    private fun onShouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
        log("URL=$urlString")
        log("UA = " + view.settings.userAgentString)
        webView = view

        if (shouldInvisibleWebviewIfBeforeTargetPageDisplay) {
            if (!isAlreadyDisplayTargetPage) {
                // 初回ページ表示時にはlayout表示しない
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
            }
        } else {
            view.visibility = View.VISIBLE
        }

        // Returns true even after the pop has already happened, so the WebView never loads a
        // force-exit URL.
        if (shouldForceExitCheckAfterTargetPageDisplayed && isForceExitListForAfterTargetPageDisplayed(urlString)) {
            // 目的ページ到達後にトップページに到達したら、内部ブラウザ画面を閉じるページに該当の場合
            if (!didAlreadyPopBackStack) {
                didAlreadyPopBackStack = true
                log("目的ページ到達後にトップページに到達したら、内部ブラウザ画面を閉じる")
                fragment?.popBackStack()
            }
            return true
        }

        // Both actions return true, so an auID-setting scheme or a black-listed URL is consumed
        // here and the WebView does not load it.
        if (isBlackList(
                view = view,
                url = urlString,
                isAuIdSettingAppSchemaList = {
                    clearHistory()
                    true
                },
                onBlackList = {
                    log("通常のブラウザ起動 $it")
                    startExternalBrowser(activity, it)
                    true
                }
            )
        ) {
            return true
        }

        // The offline check only shows the dialog; the result is ignored and false is still
        // returned, so the WebView goes on loading.
        showAlertDialogIfKengai(view)

        return false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        log("URL=$url")
        log("UA = " + view.settings.userAgentString)
        webView = view

        if (shouldInvisibleWebviewIfBeforeTargetPageDisplay) {
            if (!isAlreadyDisplayTargetPage) {
                // 初回ページ表示時にはlayout表示しない
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
            }
        } else {
            view.visibility = View.VISIBLE
        }

        // Unlike the override path, once the pop has been done this falls through to the
        // black-list check instead of returning.
        if (shouldForceExitCheckAfterTargetPageDisplayed && isForceExitListForAfterTargetPageDisplayed(url)
            && !didAlreadyPopBackStack) {
            // 目的ページ到達後にトップページに到達したら、内部ブラウザ画面を閉じるページに該当の場合
            didAlreadyPopBackStack = true
            log("目的ページ到達後にトップページに到達したら、内部ブラウザ画面を閉じる")
            fragment?.popBackStack()
            return
        }

        // The result is ignored because the page has already started; the actions call stopLoading
        // to halt it.
        isBlackList(
            view = view,
            url = url,
            isAuIdSettingAppSchemaList = {
                clearHistory()
                view.stopLoading()
                true
            },
            onBlackList = {
                log("通常のブラウザ起動 $it")
                startExternalBrowser(activity, it)
                view.stopLoading()
                true
            }
        )
    }

    /**
     * The auID scheme is checked first and regardless of shouldBlackListCheck; whatever the chosen
     * action returns becomes the result, and false means neither list matched.
     */
    open fun isBlackList(
        view: WebView,
        url: String,
        isAuIdSettingAppSchemaList: (String) -> Boolean,
        onBlackList: (String) -> Boolean
    ): Boolean {
        return if (isAuIdSettingAppSchema(url)) {
            isAuIdSettingAppSchemaList(url)
        } else if (shouldBlackListCheck && isBlackListForAfterTargetPageDisplayed(url)) {
            onBlackList(url)
        } else {
            false
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        webView = view
        // Moves focus into the loaded page after each load finishes.
        view.requestFocus(View.FOCUS_DOWN)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Only the deprecated error overload is handled; it shows the offline alert when the
        // network is down.
        if (view != null) {
            showAlertDialogIfKengai(view)
        }
    }

    fun clearHistory() {
        // Runs through the fragment's async helper, and webView is read when that block runs, not
        // when it is scheduled.
        fragment?.async {
            webView?.clearHistory()
        }
    }

    /**
     * 指定URLが強制終了判定対象となるURLかどうか判定
     * @param urlString 判定対象URL
     * @return 判定結果（true=強制終了対象、false=強制終了対象ではない）
     */
    private fun isForceExitListForAfterTargetPageDisplayed(urlString: String): Boolean {
        var url2 = urlString
        if (url2.contains("?")) {
            url2 = url2.substring(0, url2.indexOf("?"))
        }
        url2 = TextUtils2.trimEndChars(url2, "/")
        for (endUrl in forceExitUrlListForAfterTargetPageDisplayed) {
            if (endUrl.equals(url2, true)) {
                return true
            }
        }
        return false
    }

    /**
     * 指定URLがブラックリストに含まれるかどうか判定
     * @param url 判定対象URL
     * @return 判定結果（true=ブラックリスト対象、false=ブラックリストではない）
     */
    open fun isBlackListForAfterTargetPageDisplayed(url: String): Boolean {
        // A case-sensitive substring match, unlike the force-exit check: any URL that contains an
        // entry anywhere matches.
        for (blackListUrl in blackListUrlForAfterTargetPageDisplayed) {
            if (blackListUrl.isNotBlank()) {
                if (url.contains(blackListUrl)) {
                    log("ブラックリストのURL：$url")
                    return true
                }
            }
        }
        return false
    }

    /**
     * 指定URLが別タブ識別子リストに含まれるかどうか判定
     * @param url 判定対象URL
     * @return 判定結果（true=別タブ対象、false=別タブ対象ではない）
     */
    fun isOtherTabList(url: String): Boolean {
        // The page currently shown is never treated as an other-tab target, even if it contains an
        // entry.
        if (url == webView?.url) {
            return false
        }
        for (otherTabUrl in otherTabList) {
            if (otherTabUrl.isNotBlank()) {
                if (url.contains(otherTabUrl)) {
                    log("別タブ識別子リストのURL：$url")
                    return true
                }
            }
        }
        return false
    }

    /**
     * 指定URLがフッターボタン非活性対象リストに含まれるかどうか判定
     * @param url 判定対象URL
     * @return 判定結果（true=非活性対象、false=非活性対象ではない）
     */
    @Suppress("unused")
    fun isFooterButtonDisableBlackListUrl(url: String): Boolean {
        for (disableBlackListUrl in footerButtonDisableBlackListUrl) {
            if (disableBlackListUrl.isNotBlank()) {
                if (url.contains(disableBlackListUrl)) {
                    log("フッターボタン非活性対象のURL：$url")
                    return true
                }
            }
        }
        return false
    }

    /**
     * 指定URLがユーザーエージェントのカスタムヘッダ付与対象リストに含まれるかどうか判定
     * @param url 判定対象URL
     * @return 判定結果（true=カスタムヘッダ付与対象、false=カスタムヘッダ付与対象ではない）
     */
    open fun isUserAgentCustomHeaderTargetUrl(url: String): Boolean {
        for (targetUrl in userAgentCustomHeaderTargetUrlList) {
            if (targetUrl.isNotBlank()) {
                if (url.contains(targetUrl)) {
                    log("UserAgentのカスタムヘッダ付与対象のURL：$url")
                    return true
                }
            }
        }
        return false
    }

    /**
     * ローディング中にオフラインになった場合にAlertDialogを表示
     * @param view WebView
     * @return 表示したかどうか
     */
    private fun showAlertDialogIfKengai(view: WebView): Boolean {
        // When offline, hides the view; the dialog is shown only when the view's context is an
        // AppCompatActivity, and its button pops the fragment.
        if (!DeviceUtil.isNetworkConnected(view.context)) {
            view.visibility = View.GONE
            view.context?.let {
                if (it is AppCompatActivity) {
                    AlertUtil.showAlert(
                        activity = it,
                        message = ContextUtil.getString(R.string.msg_err_unknown),
                        positiveText = ContextUtil.getString(R.string.dlg_msg_return),
                        positiveListener = { _, _ ->
                            fragment?.popBackStack()
                        }
                    )
                }
            }
            return true
        }
        return false
    }

    /**
     * PDFであれば".pdf"で終わるURL文字列に対応するPDFビューア画面表示、
     * PDF以外は外部ブラウザを起動する
     *
     * @param context Context
     * @param url URL文字列
     */
    fun startExternalBrowser(
        context: Context?,
        url: String
    ): Boolean {

        // URLs that end in ".pdf" go to the in-app viewer when available; all other URLs go to
        // StartingAppUtil's external browser.
        return if (isPdfUrl(url)) {
            log("PDF アプリ起動 $url")
            // When the viewer cannot be opened, CommonStartingAppUtil's PDF handling decides what
            // happens.
            if (!CommonStartingAppUtil.canOpenPdfViewer()) {
                // PDFビュアー起動不可の場合は CommonStartingAppUtil.startExternalPdfFile()に従う
                CommonStartingAppUtil.startExternalPdfFile(context, url)
            } else {
                openPdfViewer(url)
            }
        } else {
            StartingAppUtil.startExternalBrowser(context, url)
        }
    }

    /**
     * PDF URLに対応するPDFビューア画面を表示
     *
     * @param urlString URL文字列
     */
    private fun openPdfViewer(urlString: String): Boolean {
        if (urlString.isNotBlank()) {
            val activity = activity
            if (activity != null) {
                val url = Uri.parse(urlString).buildUpon()
                    .appendQueryParameter("myauaplParam_isPdfViewer", "true")
                    .build().toString()
                activity.startFragmentByScheme(url)
                return true
            }
        } else {
            log("url is NullOrBlank.")
        }
        return false
    }

    /**
     * PDFであれば".pdf"で終わるURL文字列に判定
     *
     * @param urlString URL文字列
     * @return true:pdfファイル判定
     */
    private fun isPdfUrl(urlString: String): Boolean {
        return if (urlString.isNotBlank()) {
            val index = urlString.lastIndexOf(".")
            if (index >= 0) {
                val fileType = urlString.substring(index)
                fileType.equals(".pdf", true)
            } else {
                false
            }
        } else {
            // urlの文字列が存在しないので、PDFでは無いと判定
            false
        }
    }

    /**
     * WebViewからHTMLソースを取得してviewSourceにセットし、viewSourceCallbackを呼ぶ
     *
     * @param view 取得対象WebView
     * @param url 対象URL
     */
    protected fun setViewSource(view: WebView, url: String) {
        // Cleared first so that, until the asynchronous result arrives, viewSource does not hold
        // the source of an earlier page.
        viewSource = null
        // evaluateJavascript passes the result to the callback as a JSON-encoded string literal,
        // with quotes and escapes, so the steps below undo that encoding before storing it.
        view.evaluateJavascript("javascript:document.documentElement.outerHTML;") { getSrc ->
            // エスケープされた改行・タブを元に戻す
            var scr = getSrc.replace("\\\\n".toRegex(), "\n").replace("\\\\t".toRegex(), "\t")
            scr = convertToOriginal(scr)
            // Unicode escapes are decoded first, because this step removes every remaining
            // backslash and would break them; the trim then strips the surrounding JSON quotes.
            scr = scr.replace("\\\\".toRegex(), "")
            scr = scr.trim('\"')
            viewSource = scr
            viewSourceCallback(view, url)
        }
    }

    /**
     * エンコードをもとに戻す
     * @param unicode エンコードしているもの
     * @return  戻った結果
     */
    private fun convertToOriginal(unicode: String): String {
        var targetString = unicode
        // Matches a backslash, "u" and four hex digits; the map keeps each distinct code once, for
        // example "003C" maps to 60, which is then written back as "<".
        val convertCodePattern = "\\\\u([a-fA-F0-9]{4})"
        val pattern = Pattern.compile(convertCodePattern, Pattern.DOTALL)
        val matcher: Matcher = pattern.matcher(unicode)

        val convertMap = HashMap<String, Int>()

        while (matcher.find()) {
            val key = matcher.group(1)
            val code = Integer.parseInt(key, 16)
            convertMap[key] = code
        }

        // String(IntArray, offset, count) builds the text from code points; if any step throws,
        // the escapes not yet replaced stay as they are.
        try {
            val values = IntArray(1)
            for ((key, value) in convertMap) {
                values[0] = value
                val stringValue = String(values, 0, values.size)
                targetString = targetString.replace("\\\\u$key".toRegex(), stringValue)
            }
        } catch (ex: Exception) {
            // 変換に失敗した場合は何もしない
        }
        return targetString
    }

    open fun viewSourceCallback(view: WebView, url: String) {
        // Acts only while the fragment is not being removed and webLogoutFlg is false; the
        // fragment is popped when the source is null, blank, or contains the empty-document
        // markup.
        fragment?.let { frg ->
            if (!frg.isRemoving && !webLogoutFlg) {
                // 空でないソースが取得できた場合のみ画面を維持する
                var isNativeEnable = false
                val str = viewSource
                if (str != null) {
                    if (str.isNotBlank()) {
                        if (!str.contains("<html><head></head><body></body></html>")) {
                            isNativeEnable = true
                        }
                    }
                }
                if (isNativeEnable) {
                    viewSource?.apply {
                        log("viewSource = $viewSource")
                    }
                } else {
                    log("null url = $url")
                    frg.popBackStack()
                }
            }
        }
    }

    /**
     * Adds one URL per key in key order; entries are not checked for blank values.
     */
    private fun getMasterUrlList(keyList: Array<String>) = ArrayList<String>().also {
        keyList.forEach { key ->
            it.add(ResourceManager.getURL(key))
        }
    }

    /**
     * Blank entries are skipped but entries are not trimmed, so "a, b" yields "a" and " b" with
     * its space.
     */
    private fun getRestrictionList(key: String) = ArrayList<String>().also {
        val restrictsString = ResourceManager.getGeneralData(key)
        if (restrictsString.isNotBlank()) {
            for (str in restrictsString.split(",")) {
                if (str.isNotBlank()) {
                    it.add(str)
                }
            }
        }
    }

    /**
     * Only the first prefix that matches triggers the callback, which receives the session-reset
     * request URL; if none match, nothing is called.
     */
    protected fun checkNeedSessionResetUrl(url: String, onSessionResetTarget: (String) -> Unit) {
        for (sessionResetTarget in sessionResetTargetListForDataCharge) {
            if (url.startsWith(sessionResetTarget)) {
                val sessionResetRequestUrl = ResourceManager.getURL("URL_SESSION_RESET_REQUEST_FOR_DATA_CHARGE")
                    .also { log("checkNeedSessionResetUrl　url:$url sessionResetRequestUrl:$it") }
                onSessionResetTarget.invoke(sessionResetRequestUrl)
                break
            }
        }
    }
}
