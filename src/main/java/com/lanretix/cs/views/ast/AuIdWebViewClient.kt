/*
 * Watches navigation and page loads inside the au ID login web view and turns a finished
 * easy-login page into follow-up work in the app. Each URL change first goes through an analytics
 * check. Setting-app schemes and k3-domain URLs are then sent to the external browser instead of
 * being loaded. When a page finishes on the post-login URL, the client reads loginControlInfo from
 * DataMapper and records flags in CommonDataProvider. It then pops the login fragment and sends a
 * completion action to the caller fragment found by tag, or to
 * MyauCVCallLoginActionHandler.instance. Any other finished page is faded in.
 */
package com.lanretix.cs.views.ast

import android.view.View
import android.view.animation.AlphaAnimation
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.LoginProcessingUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.ifaction.LolaLoginAction as LOLaLoginAction
import com.lanretix.auuqcommon.flux.action.LOLaLoginCompleteAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.apputil.NazsUtil
import com.lanretix.cs.common.apputil.StartingAppUtil
import com.lanretix.cs.common.const_.AstConst
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.action.configureForCustomerInfo
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.handler.MyauCVCallLoginActionHandler
import com.lanretix.cs.views.webview.BaseFragmentWebViewClient
import com.lanretix.cs.views.webview.MiniAppViewFragment
import org.apache.cordova.CallbackContext

/**
 * au ID用 WebViewClient
 */
class AuIdWebViewClient : WebViewClient {

    /*--------------------------------------
     *  インスタンス変数
     *--------------------------------------*/
    /**
     * WebBrowserAuIdFragment
     */
    var fragment: WebBrowserAuIdFragment? = null

    /**
     * Fragment タグ
     */
    private var callerFragmentTag = ""


    /*--------------------------------------
     *  コンストラクタ
     *--------------------------------------*/
    /**
     * デフォルトコンストラクタ
     */
    constructor() : super()

    /**
     * コンストラクタ
     *
     * @param fragment WebBrowserAuIdFragment
     * @param callerFragmentTag 呼び出し元FragmentのTag
     */
    constructor(fragment: WebBrowserAuIdFragment, callerFragmentTag: String = "") : this() {
        // These two values are only set here, so with the no-argument constructor fragment stays
        // null and onPageFinished skips everything after the success log, while callerFragmentTag
        // stays empty.
        this.fragment = fragment
        this.callerFragmentTag = callerFragmentTag
    }


    /*--------------------------------------
     *  オーバーライド：コールバック
     *--------------------------------------*/
    /**
     * Web Viewに対するHTTP要求の処理を上書きします。この処理中に、
     * host applicationは、URLへのアクセスを許可するか、putllcユーザーエージェント
     * がそれらを処理するようにするかを選ぶことができます。
     *
     * @param webView WebView
     * @param url URL
     * @return Boolean
     */
    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {

        // 特定ページ遷移時のイベント送信
        sendEventTargetUrlIfNeeded(url)

        // au ID設定アプリのスキーマは外部で開く
        if (BaseFragmentWebViewClient.isAuIdSettingAppSchema(url)) {
            // Stopping the load and returning true keeps the WebView on its current page while the
            // scheme URL goes to the external browser; without a context the URL is dropped but
            // still reported as handled.
            webView?.stopLoading()
            webView?.context?.let {
                StartingAppUtil.startExternalBrowser(it, url)
            }
            return true
        }

        // k3ドメインは外部ブラウザで開く
        if (AstConst.isK3Domain(url)) {
            // Unlike the schema branch, loading is not stopped here; returning true alone tells
            // the WebView not to navigate to the k3 URL.
            webView?.context?.let {
                StartingAppUtil.startExternalBrowser(it, url)
            }
            return true
        }

        // Every other URL falls through to the default WebViewClient behaviour, so the WebView
        // loads it itself.
        return super.shouldOverrideUrlLoading(webView, url)
    }

    /**
     * ページ読み込み終了時イベント
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // ロード先のURLがかんたんログイン後URLと一致する場合
        if (url == ResourceManager.getURL("URL_AFTER_COCOA_LOGIN")) {
            log("かんたんログイン Success")
            // ログインコントロール情報を取得
            val loginControlInfo = DataMapper.getDataMap("loginControlInfo")?.get("info") as? LOLaLoginAction.LoginControlInfo
            // Returning early when the fragment is detached or not hosted by NewUIMyauActivity
            // leaves the web view hidden, because the fade-in only runs in the else branch.
            if (fragment?.activity != null) {
                // Myauアクティビティ以外は処理しない
                val activity = fragment?.activity as? NewUIMyauActivity ?: return

                if (loginControlInfo != null) {
                    // Worked cases: with isInvalidVtkt false the 0248 flag is saved whatever
                    // forOpo is; with isInvalidVtkt true it is saved only when forOpo is also
                    // true.
                    if (!loginControlInfo.isInvalidVtkt || loginControlInfo.forOpo) {
                        // 0248を実行する必要がある場合
                        CommonDataProvider.saveIf0248ProcessingFlg(true)
                    }
                    // ログイン処理中でなく、VTKTフローでもOPOフローでもない場合はキャンセル扱い
                    if (!LoginProcessingUtil.isProcessing && !loginControlInfo.isInvalidVtkt && !loginControlInfo.forOpo) {
                        // When no login is in progress and neither flow flag is set, the page
                        // counts as a cancellation. The login fragment is popped and, if that
                        // empties the back stack, the activity closes, without saving login state
                        // or sending any action.
                        log("かんたんログインキャンセル")
                        activity.backFragment()
                        if (activity.supportFragmentManager.backStackEntryCount == 0) {
                            activity.finish()
                        }
                        return
                    }
                }

                // Reaching here means the login counts as completed, so the au ID login flag,
                // analytics, the Nazs request and the cookie flush all run before the fragment is
                // removed.
                CommonDataProvider.saveAuIdLogin(true)
                // AccessTotalへ情報を送信
                AccessTotalUtil.sendTenzinInfo()

                // Nazs APIを呼び出し
                NazsUtil.requestApi(activity)
                // Cookieの反映を行う
                CookieManager.getInstance().flush()

                // FragmentをBackStackする
                activity.backFragment()

                // BackStackにFragmentがない場合は終了
                if (activity.supportFragmentManager.backStackEntryCount == 0) {
                    // finish() does not end this method; the caller lookup and action dispatch
                    // below still run while the activity is finishing.
                    activity.finish()
                }

                // 呼び出し元Fragmentの取得
                val findFragment = activity.supportFragmentManager.findFragmentByTag(callerFragmentTag)
                // A MiniAppViewFragment found under callerFragmentTag receives the result. Any
                // other match, no match or an empty tag falls back to the shared handler instance,
                // and if that is null the method stops without dispatching.
                val delegate: StoreDelegate = (if (findFragment is MiniAppViewFragment) {
                    findFragment
                } else {
                    MyauCVCallLoginActionHandler.instance
                }) ?: return

                // 開いているFragmentが表示されている場合のみ実行
                if (delegate !is Fragment || delegate.isVisible) {
                    // A delegate that is not a Fragment always passes the visibility check above,
                    // while a hidden fragment gets no action. The branch order means a
                    // loginControlInfo with both isInvalidVtkt and forOpo true takes the VTKT
                    // completion path, not the OPO no-op.
                    if (loginControlInfo != null && loginControlInfo.isInvalidVtkt) {
                        // VTKT無効時のログイン完了
                        log("ast: VTKTフロー callerFragmentTag=$callerFragmentTag")
                        // アクション生成
                        LOLaLoginCompleteAction(
                            ActionType.AstLoginCompleteAction,
                            ActionName.AST_LOGIN_COMPLETE,
                            delegate.delegator(),
                            activity,
                            hashMapOf("isInvalidVtkt" to true)
                        )
                            .also { action -> action.store.addObserver(delegate) }
                            .action()
                    } else if (loginControlInfo != null && loginControlInfo.forOpo) {
                        // OPOフローでは何もしない
                        log("ast: OPOフロー 何もしない")
                    } else {
                        // This path covers both a null loginControlInfo and one with neither flag
                        // set. It builds an IFAction with method GET, customer-info settings
                        // carrying the 0248 widget and au/UQ options, and the login-process
                        // marker, observed by the delegate.
                        log("ast: ログイン後フロー")
                        // VTKTでのフロー以外の場合
                        IFAction(
                            ActionType.IFAction,
                            ActionName.GENERAL_ACTION,
                            delegate.delegator(),
                            activity
                        )
                            .also { action -> action.store.addObserver(delegate) }
                            .also { action -> action.args["method"] = "GET" }
                            .also { action ->
                                action.configureForCustomerInfo(
                                    if0248RequestOption = hashMapOf(
                                        AppConst.If0248RequestWidgetdispkb.PARAM_NAME.rawValue to AppConst.If0248RequestWidgetdispkb.APP2_ALL.rawValue,
                                        AppConst.AuUqGetKb.PARAM_NAME.rawValue to AppConst.AuUqGetKb.AU_UQ.rawValue
                                    )
                                )
                            }
                            .also { action -> action.args["isLoginProcess"] = true }
                            .also { action ->
                                // Fragment側でコールバックできるよう、保持しているCallbackContextを渡す
                                val dataMap = DataMapper.getDataMap("callbackContext")
                                // Only a value that really is a CallbackContext is forwarded under
                                // the context key; otherwise the key stays unset and the action
                                // runs without one.
                                val callbackContext: CallbackContext? = if (dataMap?.get("callbackContext") is CallbackContext) dataMap["callbackContext"] as CallbackContext else null
                                callbackContext?.let {
                                    action.args["context"] = it
                                }
                            }
                            .also { action -> action.action() }
                    }
                }
            }
        } else {
            // 通常時は表示にする
            val alphaAnimation = AlphaAnimation(0f, 1f)
            // Any other finished page, redirects included, fades from transparent to opaque over
            // 400 ms and is made visible, undoing the GONE set by the fragment before loading.
            alphaAnimation.duration = 400
            view?.startAnimation(alphaAnimation)
            view?.visibility = View.VISIBLE
        }
    }


    /*--------------------------------------
     *  プライベートメソッド
     *--------------------------------------*/
    /**
     * 特定のページ遷移時にイベントを送る必要があるかチェックし、送る必要があれば送る
     */
    private fun sendEventTargetUrlIfNeeded(url: String?) {
        url ?: return
        // Only URLs containing this exact path send the tracking event, labelled with the current
        // web build version; a null URL returns at once.
        if (url.contains("portal.example/aus/FwbInApi/rest/SesnMkResource/SesnMk")) {
            val version = CommonDataProvider.webBuildVersion
            AccessTotalUtil.trackPage("ログイン中", "かんたんログインURLリダイレクト調査:$version", "")
        }
    }
}
