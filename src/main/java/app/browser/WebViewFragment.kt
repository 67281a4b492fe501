/*
 * Hosts a WebView in a fragment. setupWebView applies settings through configureWebView and
 * installs GeoChromeClient, which routes page confirm dialogs and geolocation prompts back to the
 * app. A geolocation prompt goes to checkLocationPermission, which grants at once, denies, shows
 * an explanatory alert, or asks the system for fine location. In that last case the origin and
 * callback are parked in pendingLocation until onRequestPermissionsResult answers them through
 * sendLocationCallbacks. closeWebView pops the host's back stack at most once through the
 * overridable invokeOnClose hook, and onDestroy detaches and destroys the WebView.
 */
package app.browser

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
import androidx.fragment.app.FragmentActivity
import app.auth2.PermissionHelper
import app.base.BaseFragment
import app.bridge.DialogBridge
import app.config.AppConfig
import app.prefs.AppPrefs
import app.sela.status.AppConstants.PermissionRequest
import app.web.AppLogger
import app.web.AppResources
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.AlertDialogClickListener
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import java.lang.ref.WeakReference

open class WebViewFragment : BaseFragment() {

    var intent: Intent? = null

    // 権限要求中の位置情報リクエスト (origin, callback)
    private var pendingLocation: Pair<String?, GeolocationPermissions.Callback>? = null

    var client: BrowserClient? = null
    var webView: WebView? = null
        private set
    var url: String = "about:blank"
    /**
     * Set once closing has started, so repeated close calls pop the back stack only once.
     */
    private var closeRequested = false

    override fun getFragmentTitle() = "ブラウザ"

    override fun getLayoutId() = R.layout.fragment_webview

    open fun setupWebView(view: View) {

        BrowserClient.setFlag(false)

        val webView = view.findViewById<WebView>(R.id.webView)
        this.webView = webView
        // Throws if the layout has no view with this id.
        configureWebView(webView!!)
        // Replaces the WRAP_CONTENT params set by configureWebView, so the view fills the
        // remaining space with weight 1.
        webView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
        )
        intent = null
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.webViewClient = WebViewClient()

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Holds the fragment weakly, so the WebView that owns this client does not keep the fragment
     * alive. Once the fragment is gone, prompts are not answered here.
     */
    class GeoChromeClient(fragment: WebViewFragment) : WebChromeClient() {

        private val fragmentRef = WeakReference(fragment)

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)

            fragmentRef.get()?.let { fragment ->
                fragment.checkLocationPermission(origin, callback)
            }
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            // Returning true means the page waits until one of the dialog buttons settles the
            // result; without an activity to show them, it is cancelled at once.
            if (view.context is AppCompatActivity) {
                DialogBridge.showAlert(view.context as AppCompatActivity,
                    message = message,
                    btn1Label = AppResources.getString2(android.R.string.ok),
                    btn1Listener = ConfirmClickListener(result),
                    btn2Label = AppResources.getString2(android.R.string.cancel),
                    btn2Listener = CancelClickListener(result))
                return true
            }
            result.cancel()
            return true
        }

        /**
         * Bound to one JsResult, so the page's confirm() returns true when this button is clicked.
         */
        class ConfirmClickListener(private val result: JsResult) : AlertDialogClickListener() {
            override fun onClick(dialog: DialogInterface?) {
                result.confirm()
            }
        }
        /**
         * Makes the page's confirm() return false.
         */
        class CancelClickListener(private val result: JsResult) : AlertDialogClickListener() {
            override fun onClick(dialog: DialogInterface?) {
                result.cancel()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // When location is granted, the lambda answers true and clears pendingLocation, so the
        // false call below returns without effect. On denial it is the false call that answers the
        // waiting page.
        if (requestCode == PermissionRequest.WEB_VIEW_LOCATION_PERMISSION.code()) {

            PermissionHelper.notifyPermissionResults(permissions, grantResults) { permission, grants ->

                if (permission == Manifest.permission.ACCESS_FINE_LOCATION && grants) {
                    AppLogger.log("onRequestPermissionsResult App位置情報:許可された")
                    // App位置情報ダイアログ 許可
                    sendLocationCallbacks(true)
                }
            }
            // WebView位置情報ダイアログ 不許可
            sendLocationCallbacks(false)
        }
    }

    /**
     * Clears the pending pair before invoking, so each parked request is answered at most once.
     * With nothing pending it returns silently. The last argument false means the WebView does not
     * remember the decision.
     */
    private fun sendLocationCallbacks(allow: Boolean) {
        val pending = pendingLocation ?: return
        val origin = pending.first
        val callback = pending.second
        pendingLocation = null
        AppLogger.log("sendLocationCallbacks allow:$allow")
        callback.invoke(origin, allow, false)
    }

    /**
     * Denies without retaining the decision and leaves pendingLocation untouched, since no system
     * request was made.
     */
    class DenyLocationClickListener(private val callback: GeolocationPermissions.Callback, private val origin: String?) : AlertDialogClickListener() {
        override fun onClick(dialog: DialogInterface?) {
            AppLogger.log("WebView位置情報:許可しない")
            callback.invoke(origin, false, false)
        }
    }

    /**
     * Acts only when the host is an AppCompatActivity; otherwise the callback is never invoked.
     */
    private fun checkLocationPermission(origin: String?, callback: GeolocationPermissions.Callback) {
        val appCompatActivity = if (activity is AppCompatActivity) activity as AppCompatActivity else null
        appCompatActivity?.let { activity ->
            // FINE_LOCATION 許可されている
            if (PermissionHelper.isPermissionGranted(appCompatActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppLogger.log("App位置情報:[許可する]")
                // The grant is sent 500 ms later on the WebView's message queue. If webView is
                // null, no answer is sent.
                webView?.postDelayed({
                    // ACCESS_FINE_LOCATION がすでに付与されているなら許可を応答
                    callback.invoke(origin, true, false)
                }, 500)
                return
            }
            // Android 12以上 AND COARSE_LOCATION あり
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && PermissionHelper.isPermissionGranted(
                    appCompatActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                val accessor = AppPrefs
                // The explanatory alert is shown only once. The flag is cleared before showing it,
                // so later prompts with coarse-only access are denied straight away without a
                // dialog.
                if (!accessor.isShouldShowWebViewLocationDialog) {
                    AppLogger.log("App位置情報:[許可する(正確な位置情報OFF)] WebView位置情報ダイアログ:表示しない")
                    callback.invoke(origin, false, false)
                    return
                }
                accessor.isShouldShowWebViewLocationDialog = false
                AppLogger.log("App位置情報:[許可する(正確な位置情報OFF)] WebView位置情報ダイアログ:表示する")
                DialogBridge.showAlert(appCompatActivity,
                    "",
                    "正確な位置情報がオフになっている場合、次の画面で「正確な位置情報に切り替える」または「今回のみ」を選択してください。",
                    btn1Label = "許可する",
                    btn1Listener = object : AlertDialogClickListener() {
                        override fun onClick(dialog: DialogInterface?) {
                            AppLogger.log("WebView位置情報:許可する")
                            // Approval leads to a system request for fine location.
                            requestLocationPermission(origin, callback)
                        }
                    },
                    btn2Label = "許可しない",
                    btn2Listener = DenyLocationClickListener(callback, origin)
                )
                return
            }
            // Reached when neither fine nor coarse location is granted, or on Android 11 and below
            // with only coarse access.
            AppLogger.log("App位置情報:[許可しない or 毎回確認]")
            requestLocationPermission(origin, callback)
        }
    }

    private fun requestLocationPermission(origin: String?, callback: GeolocationPermissions.Callback) {
        // Only one request is kept; a newer prompt replaces any earlier pair before it is
        // answered.
        pendingLocation = Pair(origin, callback)
        PermissionHelper.requestPermissionsFor(activity, this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), false, PermissionRequest.WEB_VIEW_LOCATION_PERMISSION)
    }

    private fun configureWebView(webView: android.webkit.WebView) {
        webView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Skips the settings when rendered in the layout editor preview.
        if (webView.isInEditMode) return

        val settings = webView.settings

        settings.setGeolocationEnabled(true)
        settings.javaScriptEnabled = true

        settings.javaScriptCanOpenWindowsAutomatically = true

        // Form data saving is set only below Android 8.0 and only when the app config enables it.
        if (AppConfig.getInstance().isSaveFormDataEnabled() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            settings.saveFormData = true
        }

        // A wide viewport with overview mode zooms out so the page's full width fits the view.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        settings.allowFileAccess = true
        settings.loadsImagesAutomatically = true

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // Requests a 1 percent initial scale, so the page starts as far zoomed out as the WebView
        // allows.
        webView.setInitialScale(1)
        webView.isScrollContainer = false

        webView.isHorizontalScrollBarEnabled = false
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

        // Routes geolocation prompts and JavaScript confirm dialogs through GeoChromeClient.
        webView.webChromeClient = GeoChromeClient(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is removed from its parent before destroy() and its cache is cleared,
        // including disk files.
        if (webView != null) {
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.clearCache(true)
            webView?.destroy()
        }

        AppLogger.log("TODO: onDestroy")
    }

    /**
     * By default runs onClose at once; subclasses can wrap or delay it.
     */
    open fun invokeOnClose(onClose: () -> Unit) {
        onClose.invoke()
    }

    fun closeWebView() {
        if (!closeRequested) {
            val action = activity
            // closeRequested is set only for a NewUIMyauActivity host. With any other host nothing
            // happens, and a later call can try again.
            if (action is NewUIMyauActivity) {
                closeRequested = true
                invokeOnClose {
                    closeActivityFromBack(action)
                }
            }
        }
    }
    companion object {
        /**
         * The caller has already checked the type. Any other activity passed here throws
         * ClassCastException at the cast.
         */
        private fun closeActivityFromBack(activity: FragmentActivity) {
            AppLogger.log("popBackStack WebViewを閉じる")
            (activity as NewUIMyauActivity).popBackStack()
        }
    }

    /**
     * Reruns setupWebView on the existing view, which reapplies all settings and replaces both
     * clients on the same WebView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.let {
            val orientation = newConfig.orientation
            setupWebView(it)
        }

    }

    /**
     * Left null here; subclasses can assign it.
     */
    protected var jsBridge: JsBridge? = null
}
