/*
 * Hosts a WebView inside a fragment, configures it, and answers the page's geolocation and
 * JavaScript confirm prompts. BaseWebChromeClient forwards geolocation prompts to the fragment.
 * The fragment then grants, denies, shows an explanatory dialog, or requests fine location from
 * the system. A pending origin and callback pair is parked in locationCallbacks between
 * checkLocationPermission and onRequestPermissionsResult, which resolves it once. initView must
 * run on the inflated view before webView is non-null, and onDestroy detaches and destroys the
 * WebView.
 */
package com.lanretix.cs.views.webview

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import app.auth2.PermissionHelper
import app.sela.status.AppConstants
import com.lanretix.auuqcommon.apputil.NewUIPermissionUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import app.bridge.DialogBridge as AlertUtil
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.common.views.dialog.AlertCloseDialogClickListener
import com.lanretix.cs.newui.activty.NewUIMyauActivity

import java.lang.ref.WeakReference

/**
 * WebView Fragment.
 *
 */
open class BaseWebBrowserFragment : BaseFragment() {
    /**
     * Starts as about:blank; this class never reassigns it.
     */
    var currentUrl: String = "about:blank"
    /**
     * Null until initView runs; initView reassigns it on each call, including calls from
     * onConfigurationChanged.
     */
    var webView: WebView? = null
    protected var webViewInterface: WebViewInterface? = null
    var transIntent: Intent? = null
    var client: BaseFragmentWebViewClient? = null
    /**
     * Set once popBackStack starts closing, so repeated back presses cannot start a second close;
     * this class never resets it.
     */
    var backPressed = false
    protected var startedProgress = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_webview
    }

    override fun getHeaderTitle(): String {
        return "ブラウザ"
    }

    /**
     * Sets the WebView's layout params twice: initWebView sets MATCH_PARENT by WRAP_CONTENT, then
     * the apply block replaces them with MATCH_PARENT both ways and weight 1.
     */
    open fun initView(view: View) {
        BaseFragmentWebViewClient.webLogoutFlg = false

        webView = view.findViewById<View>(R.id.webView) as WebView
        webView?.apply {
            initWebView(this)
            this.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
            )

            transIntent = null

            isFocusable = true
            isFocusableInTouchMode = true
            // This replaces any client set earlier, so a subclass needing its own client has to
            // assign it after calling super.initView.
            webViewClient = WebViewClient()
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    /**
     * In layout edit mode it returns right after the layout params, leaving the settings and the
     * chrome client untouched.
     */
    private fun initWebView(webView: WebView) {
        webView.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (webView.isInEditMode) {
            return
        }
        webView.settings.apply {
            setGeolocationEnabled(true)
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true

            useWideViewPort = true//webViewで表示しきれない部分は、小さく表示
            loadWithOverviewMode = true//幅が収まるように広げた後に、更に余白があれば小さく表示

            allowFileAccess = true
            loadsImagesAutomatically = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }

        webView.apply {
            setInitialScale(1)
            isScrollContainer = false
            isHorizontalScrollBarEnabled = false
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // The chrome client keeps only a weak reference, so the WebView does not hold the
            // fragment alive.
            webChromeClient = BaseWebChromeClient(this@BaseWebBrowserFragment)
        }

    }

    /**
     * Re-runs initView on the existing view, which reapplies the settings and layout and resets
     * the WebViewClient and transIntent.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.also {
            if (newConfig.orientation == newConfig.orientation) {
                initView(it)
            }
        }
    }

    /**
     * The WebView is removed from its parent before its cache is cleared and it is destroyed; the
     * webView field keeps its reference afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.clearCache(true)
            webView?.destroy()
        }
        "TODO: onDestroy".log()
    }

    /**
     * Acts only when the host is NewUIMyauActivity and no close is in progress; the backFragment
     * navigation runs whenever closeWebViewWithSessionReset invokes its callback.
     */
    fun popBackStack() {
        if (!backPressed) {
            val activity = activity
            if(activity != null && activity is NewUIMyauActivity) {
                backPressed = true
                closeWebViewWithSessionReset {
                    "popBackStack WebViewを閉じる".log()
                    activity.backFragment()
                }
            }
        }
    }

    /**
     * By default onClose runs at once; an override chooses when, or whether, to call it.
     */
    open fun closeWebViewWithSessionReset(onClose: () -> Unit) {
        onClose()
    }

    /**
     * Returns an empty map by default.
     */
    open fun getCustomDimensionParamsForSearch(searchWord: String): HashMap<Int, String> {
        return HashMap();
    }

    /**
     * If the helper calls back before returning, a fine-location grant sends true and clears the
     * pending pair, so the later false call returns early. Without a grant, only the false call
     * reaches the callback.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            AppConst.RequestCode.WEB_VIEW_LOCATION_PERMISSION.rawValue -> {
                PermissionHelper.notifyPermissionResults(permissions as Array<String>, grantResults) { permission, isResult ->
                    // Appの位置情報
                    if (permission == Manifest.permission.ACCESS_FINE_LOCATION && isResult) {
                        "onRequestPermissionsResult App位置情報:許可された".log()
                        sendLocationCallbacks(true)
                    }
                }
                sendLocationCallbacks(false)
            }
        }
    }

    /**
     * Holds at most one pending prompt; a second checkLocationPermission before a result
     * overwrites the first pair.
     */
    private var locationCallbacks: Pair<String?, GeolocationPermissions.Callback>? = null

    /**
     * The pair is cleared before invoking, so each callback is answered once; passing false for
     * retain means the WebView does not remember the decision.
     */
    private fun sendLocationCallbacks(allow: Boolean) {
        val (origin, callback) = locationCallbacks ?: return
        locationCallbacks = null
        "sendLocationCallbacks allow:$allow".log()
        callback.invoke(origin, allow, false)
    }

    open class BaseWebChromeClient(fragment: BaseWebBrowserFragment) : WebChromeClient() {

        private val fragmentRef: WeakReference<BaseWebBrowserFragment> = WeakReference(fragment)

        /**
         * If the fragment has already been collected, the prompt goes no further than the base
         * implementation.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            fragmentRef.get()?.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        /**
         * Returning true tells the WebView the result will be supplied later. Without an
         * AppCompatActivity context the confirm is cancelled at once, so the page's confirm sees
         * false.
         */
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val activity = view.context
            if (activity is AppCompatActivity) {
                AlertUtil.showAlert(
                    activity,
                    null,
                    message,
                    ContextUtil.getString(android.R.string.ok),
                    object : AlertCloseDialogClickListener() {
                        override fun onClick(dialog: DialogInterface) {
                            result.confirm()
                        }
                    }, ContextUtil.getString(android.R.string.cancel),
                    object : AlertCloseDialogClickListener() {
                        override fun onClick(dialog: DialogInterface) {
                            result.cancel()
                        }
                    })
            } else {
                result.cancel()
            }
            return true;
        }
    }

    /**
     * Does nothing if the fragment has no AppCompatActivity.
     */
    private fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        val context = activity as? AppCompatActivity ?: return

        when {
            // すでにアプリ位置情報 のすべての権限を許可済みの場合
            NewUIPermissionUtil.isPermissionAgreed(context, Manifest.permission.ACCESS_FINE_LOCATION) -> {
                "App位置情報:[許可する]".log()
                // The grant is delivered 500 ms later through the WebView's message queue; if
                // webView is null, nothing is posted.
                webView?.postDelayed({
                    callback.invoke(origin, true, false)
                }, 500) ?: null
            }
            // Applies on API levels above R when only coarse location is granted.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.R &&
                    NewUIPermissionUtil.isPermissionAgreed(context, Manifest.permission.ACCESS_COARSE_LOCATION) -> {
                // The explanatory dialog appears at most once, because the flag is saved as false
                // before the dialog is shown. Later prompts in this state are denied silently.
                if (!CommonDataProvider.getShouldShowWebViewLocationDialogFlg()) {
                    "App位置情報:[許可する(正確な位置情報OFF)] WebView位置情報ダイアログ:表示しない".log()
                    callback.invoke(origin, false, false)
                } else {
                    CommonDataProvider.saveShouldShowWebViewLocationDialogFlg(false)
                    "App位置情報:[許可する(正確な位置情報OFF)] WebView位置情報ダイアログ:表示する".log()
                    AlertUtil.showAlert(
                        context,
                        "",
                        "正確な位置情報がオフになっている場合、次の画面で「正確な位置情報に切り替える」または「今回のみ」を選択してください。",
                        "許可する",
                        object : AlertCloseDialogClickListener() {
                            override fun onClick(dialog: DialogInterface) {
                                "WebView位置情報:許可する".log()
                                checkLocationPermission(origin, callback)
                            }
                        },
                        "許可しない",
                        object : AlertCloseDialogClickListener() {
                            override fun onClick(dialog: DialogInterface) {
                                "WebView位置情報:許可しない".log()
                                callback.invoke(origin, false, false)
                            }
                        },
                    )
                }
            }
            else -> {
                "App位置情報:[許可しない or 毎回確認]".log()
                // Neither location permission is granted, so fine location is requested from the
                // system.
                checkLocationPermission(origin, callback)
            }
        }
    }

    private fun checkLocationPermission(origin: String?, callback: GeolocationPermissions.Callback) {
        // Stored before the request so that onRequestPermissionsResult can find and answer this
        // prompt.
        locationCallbacks = origin to callback
        PermissionHelper.requestPermissionsFor(
            activity,
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            false,
            AppConstants.RequestCode.WEB_VIEW_LOCATION_PERMISSION,
        )
    }
}
