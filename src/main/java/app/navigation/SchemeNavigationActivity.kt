/*
 * Routes scheme strings to screens and handles launch, back, configuration and lifecycle events
 * for the activities built on it. handleSchemeLaunch takes the launch scheme stored in AppPrefs,
 * clears it, and queues start actions with AppLaunchController. startFragmentByScheme resolves a
 * scheme to a RouteType, builds a fragment whose arguments are the scheme's query parameters, and
 * replaces the wrapper container on the back stack. Routes that require auth first send a message
 * through PopBackStackHandler, which is paused in onPause and resumed with the activity in
 * onResume, to pop back to the bottom entry. Back presses work on the modal dialog's child back
 * stack when that dialog exists, otherwise on the activity's own back stack.
 */
package app.navigation

import app.action.ActionType
import app.action.ActionType2
import app.action.BaseActionHandler
import app.auth2.LaunchHelper
import app.auth2.MiniAppSchemeChecker
import app.auth2.ViewUtils
import app.base.BaseFragment
import app.bridge.DialogBridge
import app.bridge.PushMessageHelper
import app.bridge.SessionState
import app.bridge2.RouteType
import app.browser.BrowserFragment
import app.browser.MiniAppBrowserFragment
import app.handler.PauseHandler
import app.login.LoginControl
import app.modal.ModalScreenHandler
import app.prefs.AppPrefs
import app.store.JsonParser
import app.update.ActionRequest
import app.update.StartActionRequest
import app.view.ClosableFragment
import app.web.AppLog
import app.web.DeviceInfo
import app.web.LogLevel2
import app.web.TextUtils2
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.handler.MyauCVCallLoginActionHandler
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.reflect.InvocationTargetException
import java.util.Locale

/**
 * Subclasses supply the content setup and resume work, and the LocationListener callbacks store a
 * single location fix.
 */
abstract class SchemeNavigationActivity : AppCompatActivity(), LocationListener {

    /**
     * Called from onCreate after super.onCreate and before LaunchHelper.initialize.
     */
    abstract fun setupContent(savedInstanceState: Bundle?)
    /**
     * Called at the end of onResume, after messageHandler has been given this activity.
     */
    abstract fun onResumeAction()

    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0
     * (Configuration.ORIENTATION_UNDEFINED) unless setOrientation runs, so the first configuration
     * change with a real orientation counts as a change.
     */
    private var orientation = 0

    // onPause などのタイミングでリリースしないとメモリーリークとなる点にも注意
    private val messageHandler = PopBackStackHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupContent(savedInstanceState)

        LaunchHelper.initialize()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        //NOP
    }

    /**
     * Returns false when no scheme is stored or the screen id is LOGIN, and true once a start
     * action is queued.
     */
    fun handleSchemeLaunch(): Boolean {
        val prefs = AppPrefs.accessor
        var callSchema = prefs.getIntentScheme()
        if (callSchema.isBlank()) {
            return false
        }

        // The stored scheme is cleared before any handling, so each launch scheme is processed
        // only once and a repeat call returns false.
        prefs.setIntentScheme("")

        // This case queues its own start action and returns at once, skipping push handling, the
        // session override and the drawer closing below.
        if (callSchema.contains("MAV004005_5")) {
            AppLog.debug("【アプリ起動】 MyauActivity.onSchemeLaunch() webView更新案内画面を表示 callSchema=$callSchema")
            AppLaunchController.instance.addAction(
                StartActionRequest(
                    ActionType2.StartAction,
                    ActionType.START_ACTION_BY_SCHEME,
                    AppLaunchController.instance.delegator(),
                    this,
                    callSchema
                ),
                2
            )
            return true
        }

        if (extractScreenId(callSchema) == "LOGIN") {
            // 新ＵＩログイン画面表示処理
            if (this is NewUIMyauActivity) {
                AppLog.debug("【アプリ起動】 MyauActivity.onSchemeLaunch() かんたんログイン画面を表示 callSchema=$callSchema")
                DialogBridge.showLoginScreen(this, callSchema, true)
                return false
            } else {
                // 後続探索処理を阻止
                return false
            }
        }

        // There is no return here, so the chat setting action is queued in addition to the start
        // action below.
        if (callSchema.contains("MAV005002")) {
            AppLaunchController.instance.addAction(
                ActionRequest(
                    ActionType2.IFAction,
                    ActionType.CHAT_SETTING,
                    AppLaunchController.instance.delegator(),
                    this
                )
            )
        }

        // A push scheme may queue an extra action, or none when createAction returns null. Only
        // NewUIMyauActivity decodes an http-prefixed scheme, and the decoded value is what the
        // start action receives.
        if (PushMessageHelper.isPushScheme(callSchema)) {
            val action = OpoReceiveController.createAction(
                callSchema,
                AppLaunchController.instance.delegator(),
                this
            )
            if (action != null) {
                AppLaunchController.instance.addAction(action)
            }
            if (this is NewUIMyauActivity) {
                // 新UI の場合は http から始まるスキームをデコードする
                if (callSchema.startsWith("http")) {
                    callSchema = TextUtils2.decodeUrlScheme(callSchema)
                }
            }
        }

        // An active session with a stored new UI app scheme replaces callSchema entirely,
        // discarding any decoding done above.
        val cPlApp = prefs.getNewUiAppScheme()
        if (SessionState.isActive() && cPlApp.isNotEmpty()) {
            callSchema = "myauaplcall://p=$cPlApp"
        }

        AppLog.debug("【アプリ起動】 MyauActivity.onSchemeLaunch() StartActionをaddAction callSchema=$callSchema")

        // アプリ起動時間計測
        AppLog.perf("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)

        AppLaunchController.instance.addAction(
            StartActionRequest(
                ActionType2.StartAction,
                ActionType.START_ACTION_BY_SCHEME,
                AppLaunchController.instance.delegator(),
                this,
                callSchema
            ),
            2
        )

        //300ｍsec後にサイドメニューを閉じる。
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 300 ms later on the main looper, so any alert and the open side menu are
            // dismissed after the start action has been queued.
            closeDrawer(this)
        }, 300)

        return true
    }

    /**
     * super.onKeyDown still runs for every key, but for BACK its result is dropped and false is
     * returned after handleBackPress.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val res = super.onKeyDown(keyCode, event)

        // back ボタン押下時の処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return false
        }

        return res
    }

    protected fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * Looks up the modal by its simple class name. A modal without its own back stack is removed
     * outright; otherwise the search walks its child back stack.
     */
    open fun handleBackPress() {
        if (supportFragmentManager.findFragmentByTag(ModalDialogFragment::class.simpleName) != null) {
            val fragment =
                supportFragmentManager.findFragmentByTag(ModalDialogFragment::class.simpleName) as ModalDialogFragment
            if (!fragment.hasBackStack()) {
                supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
                return
            }
            val fragmentManager = fragment.childFragmentManager

            // ModalDialogFragment以外のfragmentに対しbackStackをpopBackStackする
            var count = fragmentManager.backStackEntryCount
            // The loop runs while count > 0 and walks the entries from the top down. It calls
            // goBack on the first entry whose tag resolves to a BaseFragment; if none does, the
            // press is ignored.
            while (count >= 0 && count > 0) {
                val fm = fragmentManager.getBackStackEntryAt(count - 1)
                val f = fragmentManager.findFragmentByTag(fm.name)
                if (f is BaseFragment) {
                    f.goBack(BaseFragment.BackStackType.DIALOG_POP_BACK_STACK)
                    return
                }
                count--
            }
        } else {
            // A ClosableFragment can consume the press by returning true from interceptBackPress.
            val fragment = ViewUtils.getCurrentFragment(this)
            if (fragment is ClosableFragment) {
                if (fragment.interceptBackPress()) {
                    AppLog.debug("Fragment 終了しない")
                    return
                } else {
                    AppLog.debug("Fragment 終了する")
                }
            }
            // With exactly one entry the activity finishes. With zero entries the loop below never
            // runs and nothing happens. For example, 3 entries are checked as indexes 2, 1 and 0.
            if (supportFragmentManager.backStackEntryCount == 1) {
                // Back Stackの最初のエントリであれば、アプリを終了
                finish()
            } else {
                var count = supportFragmentManager.backStackEntryCount
                while (count >= 0 && count > 0) {
                    val fm = supportFragmentManager.getBackStackEntryAt(count - 1)
                    val f = supportFragmentManager.findFragmentByTag(fm.name)
                    if (f is BaseFragment) {
                        f.goBack(BaseFragment.BackStackType.POP_BACK_STACK)
                        return
                    }
                    count--
                }
            }
        }
    }

    /**
     * The orientation notice is posted rather than called so the fragment handles it after this
     * callback returns. The new orientation is also stored under lastDeviceOrientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation != orientation) {
            orientation = newConfig.orientation
            Handler(Looper.getMainLooper()).post { notifyOrientationChanged(this) }
            JsonParser.putValue(
                "lastDeviceOrientation",
                DeviceInfo.orientationToString(orientation)
            )
        }
        val uiMode = resources.configuration.uiMode
        val prefs = AppPrefs.accessor
        // When the UI mode differs from the stored one, it is saved and the activity restarts
        // itself with the same intent. This also happens on the first change if the stored value
        // never matched.
        if (uiMode != prefs.getLastUiMode()) {
            prefs.setLastUiMode(newConfig.uiMode)
            finish()
            startActivity(intent)
        }
    }

    /**
     * Removes the login control info and drops receivers that are fragments no longer added.
     */
    override fun onDestroy() {
        super.onDestroy()
        JsonParser.remove("loginControlInfo")
        BaseActionHandler().removeReceivers { it is Fragment && !it.isAdded }
    }

    /**
     * Pauses message handling so back-stack changes are not processed in the background. It also
     * marks the login control info as paused, creating a new Info when none of that type is
     * stored.
     */
    override fun onPause() {
        AppLog.debug("【アプリ起動】 MyauActivity.onPause()")
        super.onPause()

        messageHandler.pause()

        val controlInfo = JsonParser
        val info = controlInfo.getMap("loginControlInfo")?.get("info") as? LoginControl.Info
            ?: LoginControl.Info()
        info.setPaused(true)
        controlInfo.putMap("loginControlInfo", mapOf("info" to info))
        AppPrefs.accessor.setCrearNewsDataFlag(true)

        // Location updates requested elsewhere with this listener are stopped whenever the
        // activity pauses.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        locationManager?.removeUpdates(this)
    }

    override fun onResume() {
        super.onResume()

        // The handler is resumed and given this activity before onResumeAction runs.
        messageHandler.attach(this)
        onResumeAction()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results are forwarded only when the call-login handler singleton exists.
        val webMyAuCVCallActionHandler = MyauCVCallLoginActionHandler.getInstance()
        webMyAuCVCallActionHandler?.onRequestPermissionsResult(
            this,
            requestCode,
            grantResults
        )
    }

    override fun onStart() {
        AppLog.debug("【アプリ起動】 MyauActivity.onStart()")
        // アプリ起動時間計測
        AppLog.perf("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
        super.onStart()

    }

    /**
     * Both the transaction tag and the back-stack name are the full scheme. handleBackPress and
     * PopBackStackHandler rely on this when they look up a fragment by an entry's name.
     */
    private fun addFragment(
        fm: FragmentManager,
        callScheme: String,
        params: ArrayList<String>? = null
    ) {
        val routeType =
            findScreen(callScheme)
        // Only MAV005001 is skipped when it is already showing; any other screen is added again
        // even if it is current.
        if (isCurrentScreen(extractScreenId(callScheme))) {
            // 同じ画面 (MAV005001) であれば処理を行わない
            return
        }

        val fragment = getFragmentFromScreen(
            callScheme,
            routeType,
            params
        )
        val trans = fm.beginTransaction()
        // Mini-app browsers go into a separate wrapper container.
        val wrapperId = if (fragment is MiniAppBrowserFragment) {
            R.id.navigation_wrappers
        } else {
            R.id.navigation_wrapper
        }
        trans.replace(wrapperId, fragment, callScheme)
        trans.addToBackStack(callScheme)
        // The open animation is used only for fragments marked to open as another browser.
        if (isOtherBrowserFragment(fragment, params)) {
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
        trans.commitAllowingStateLoss()
    }

    /**
     * 現在表示しようとしているfragmentが現在表示されているfragmentと同じかどうかを判定する
     */
    private fun isCurrentScreen(screenId: String?): Boolean {
        // The current fragment's tag is a scheme, so its screen id is derived again and compared.
        if (!isCurrentTag(screenId)) {
            return false
        }
        if (screenId == "MAV005001") {
            return true
        }

        return false
    }

    /**
     * 別ブラウザで開くwebviewfragmentかどうかを判定する
     */
    private fun isOtherBrowserFragment(fragment: Fragment, params: ArrayList<String>?): Boolean {
        // A BrowserFragment is marked by a literal "isOtherBrowser" entry in params. A
        // MiniAppBrowserFragment is marked by its argument string being exactly "true".
        if (fragment is BrowserFragment) {
            return if (params != null) {
                params.contains("isOtherBrowser")
            } else {
                false
            }
        } else if (fragment is MiniAppBrowserFragment) {
            return fragment.arguments?.getString("myauminiaplParam_isOtherBrowser") == "true"
        }
        return false
    }

    /**
     * The screen id is upper-cased with Locale.ROOT and must name a RouteType constant. For
     * example, "https" must match HTTPS and "miniApp" must match MINIAPP. An unknown or empty id
     * falls back to MODAL_DEFAULT when modal=true, otherwise it is logged and returns null.
     */
    private fun findScreen(scheme: String): RouteType? {
        val screenId = extractScreenId(scheme)
        return try {
            RouteType.valueOf(screenId.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            if (Uri.parse(scheme).getQueryParameter("modal") == "true") {
                RouteType.MODAL_DEFAULT
            } else {
                AppLog.error("TransitionConst に screenId に紐づく列挙型が定義されていません。", throwable = e)
                null
            }
        }
    }

    /**
     * スキームから画面IDを取り出す
     */
    fun extractScreenId(scheme: String): String {
        val uri = Uri.parse(scheme)
        val uriScheme = uri.scheme
        if (MiniAppSchemeChecker.isMiniAppScheme(scheme) || scheme.contains("myauminiaplParam_isOtherBrowser")) {
            return "miniApp"
        }
        // http(s)/file はスキーム名、それ以外は p パラメーターを画面IDとする
        val screenId = when (uriScheme) {
            "http", "https", "file" -> uriScheme
            else -> uri.getQueryParameter("p")
        }
        return screenId ?: ""
    }

    /**
     * Needs a public no-argument constructor. Unwrapping InvocationTargetException rethrows the
     * constructor's own exception, while other reflection failures propagate unchanged.
     */
    private fun createFragment(route: RouteType): Fragment {
        return try {
            route.handlerClass.getConstructor().newInstance() as Fragment
        } catch (e:InvocationTargetException){
            throw e.targetException
        }
    }

    private fun isCurrentTag(screenId: String?): Boolean {
        val fragment = ViewUtils.getCurrentFragment(this@SchemeNavigationActivity)
        return fragment != null && fragment.tag?.let { extractScreenId(it) == screenId } == true
    }

    /**
     * 画面を指定してFragmentを追加する
     */
    fun startFragmentByScheme(scheme: String, params: ArrayList<String>? = null) {
        AppLog.debug("【アプリ起動】MyAuActivity.startFragmentByScheme()")
        AppLog.debug("startFragmentByScheme=$scheme")
        // Returns early for opaque URIs such as "x:abc", whose getQueryParameter would throw
        // UnsupportedOperationException.
        if (Uri.parse(scheme).isOpaque) {
            return
        }
        // Modal schemes are shown only by NewUIMyauActivity; other subclasses drop them.
        if (Uri.parse(scheme).getQueryParameter("modal") == "true") {
            (this as? NewUIMyauActivity)?.let { DialogBridge.showModal(it, scheme) }
            return
        }
        startFragmentBySchemeAndFragmentManager(scheme, supportFragmentManager, params)
    }

    fun startFragmentBySchemeAndFragmentManager(
        scheme: String,
        fragmentManager: FragmentManager,
        params: ArrayList<String>? = null
    ) {
        // For an auth-requiring route with a BaseFragment at the bottom of the back stack, the pop
        // and add are deferred through messageHandler. If that fragment has no tag, nothing is
        // added at all. Otherwise the fragment is added directly.
        val routeType = findScreen(scheme)
        if (routeType?.requiresAuth == true) {
            // ルート画面の場合はバックスタックの先頭まで戻してから追加する
            if (fragmentManager.backStackEntryCount > 0) {
                val baseFm = fragmentManager.getBackStackEntryAt(0)
                val firstFragment = fragmentManager.findFragmentByTag(baseFm.name)
                if (firstFragment is BaseFragment) {
                    val tag = firstFragment.tag ?: return
                    val args = Bundle()
                    args.putString("popBackStackTag", tag)
                    args.putString("addFragmentTagAfterPopBackStackTag", scheme)
                    val msg = messageHandler.obtainMessage()
                    msg.data = args
                    messageHandler.sendMessage(msg)
                    return
                }
            }
        }
        addFragment(fragmentManager, scheme, params)
    }

    /**
     * A route that cannot be resolved gets a ModalScreenHandler without arguments. Each query
     * parameter is copied as a string, using the first value when a name repeats, and appParams
     * may be null.
     */
    private fun getFragmentFromScreen(
        callScheme: String,
        routeType: RouteType?,
        params: ArrayList<String>?
    ): Fragment {
        if (routeType == null) {
            return ModalScreenHandler()
        }

        val fragment = createFragment(routeType)
        val args = Bundle()

        val uri = Uri.parse(callScheme)
        for (param in uri.queryParameterNames) {
            args.putString(param, uri.getQueryParameter(param))
        }
        if (routeType.requiresAuth) {
            args.putString("transType", "root")
        }
        args.putStringArrayList("appParams", params)
        fragment.arguments = args
        return fragment
    }

    /**
     * Stores the coordinates as strings, then stops updates so only one fix is recorded. A
     * SecurityException is ignored.
     */
    @SuppressLint("MissingPermission")
    override fun onLocationChanged(location: Location) {
        try {
            val latitude = location.latitude
            val lang = location.longitude
            val prefs = AppPrefs.accessor
            prefs.setLastLocationLatitude(latitude.toString())
            prefs.setLastLocationLongitude(lang.toString())

            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            locationManager?.removeUpdates(this)
        } catch (e: SecurityException) {
        }

    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    /**
     * Carries the pop-then-add request from startFragmentBySchemeAndFragmentManager.
     */
    class PopBackStackHandler : PauseHandler() {
        private var activity: SchemeNavigationActivity? = null

        /**
         * Uses the modal's child manager only when the modal is added and the destination has no
         * route. The flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the named entry is
         * popped too, leaving the new fragment at the bottom.
         */
        override fun processMessage(msg: Message) {
            // activity未設定の場合は処理しない
            val activity = this.activity
            if (activity != null) {
                val dialog = activity.supportFragmentManager
                    .findFragmentByTag(ModalDialogFragment::class.simpleName)
                val addFragmentTagAfterPopBackStackTag =
                    msg.data.getString("addFragmentTagAfterPopBackStackTag") ?: ""
                val destFragmentRoute =
                    activity.findScreen(addFragmentTagAfterPopBackStackTag)
                val fm = if (dialog != null && dialog.isAdded && destFragmentRoute == null) {
                    dialog.childFragmentManager
                } else {
                    activity.supportFragmentManager
                }
                fm.popBackStackImmediate(msg.data.getString("popBackStackTag"), 1)
                // The add happens only when a non-blank destination scheme was sent.
                if (msg.data.containsKey("addFragmentTagAfterPopBackStackTag") && !addFragmentTagAfterPopBackStackTag.isBlank()) {
                    activity.addFragment(fm, addFragmentTagAfterPopBackStackTag)
                }
            }
        }

        /**
         * Every message is accepted for processing.
         */
        override fun shouldHandle(msg: Message): Boolean {
            return true
        }

        /**
         * Resumes the handler first, then sets the activity used by processMessage.
         */
        fun attach(activity: SchemeNavigationActivity) {
            super.resume()
            this.activity = activity
        }
    }

    companion object {

        /**
         * 画面の向きが変更された場合にコールする
         */
        private fun notifyOrientationChanged(activity: SchemeNavigationActivity) {
            (ViewUtils.getCurrentFragment(activity) as? BaseFragment)?.onOrientationChanged()
        }

        /**
         * アラートを閉じ、Drawerがオープンだった場合はサイドメニュー表示を閉じる。
         */
        private fun closeDrawer(activity: SchemeNavigationActivity) {
            // The alert is dismissed first. The drawer is closed only when the root view exists
            // and the side menu is open.
            DialogBridge.dismissAlert(activity)

            val drawer =
                activity.findViewById<View>(R.id.root) as DrawerLayout?
            if (drawer != null && drawer.isDrawerOpen(activity.findViewById<View>(R.id.sidemenu))) {
                drawer.closeDrawer(activity.findViewById<View>(R.id.sidemenu))
            }
        }
    }
}
