/*
 * Base activity that turns scheme strings into fragment screens, handles the back key across modal
 * dialogs and the main back stack, and keeps login-pause, orientation and UI-mode state in shared
 * stores. A scheme goes from startFragmentByScheme to startFragmentBySchemeAndFragmentManager.
 * There it either rewinds the back stack through a message to ActivityPauseHandler, or goes to
 * addFragment, which resolves a TransitionConst from the screen id, builds the fragment and
 * replaces the container. Subclasses supply the create, resume and launch hooks. The pause handler
 * is bound to the activity in onResume and paused in onPause, so queued rewinds are tied to that
 * window.
 */
package com.lanretix.cs.main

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
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lanretix.auuqcommon.action.ViewPartsAction
import url.scheme.SchemeUrls
import com.lanretix.auuqcommon.apputil.AppUIUtil
import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.apputil.MiniAppUtil
import com.lanretix.auuqcommon.apputil.protocol.OnBackFragmentProtocol
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.ifaction.LolaLoginAction as LOLaLoginAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.fragment.PauseHandler
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.app001.R
import app.bridge.DialogBridge as AlertUtil
import com.lanretix.cs.common.apputil.LoadingImageUtil
import com.lanretix.cs.common.apputil.OpoUtil
import app.navigation.OpoReceiveController
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.action.StartAction
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.common.views.dialog.ModalDialogFragment as CommonModalL
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic
import com.lanretix.cs.setting.TransitionConst
import com.lanretix.cs.views.general.GeneralFragment
import com.lanretix.cs.views.webview.App3BrowserViewFragment
import com.lanretix.cs.views.webview.MiniAppViewFragment
import com.lanretix.cs.views.webview.PDFViewFragment
import java.lang.reflect.InvocationTargetException
import java.util.Locale

/**
 * Subclasses must implement onCreateInternal, onResumeInternal and appLaunchCommon. The activity
 * registers itself as a LocationListener so that location updates can be removed by passing this.
 */
abstract class MyAuActivity : AppCompatActivity(), LocationListener {

    /**
     * Carries back-stack rewind requests from startFragmentBySchemeAndFragmentManager to
     * processMessage. Its activity reference is set only by resume(this) in onResume.
     */
    private val pauseHandler = ActivityPauseHandler()

    /** 前回のデバイス向き情報  */
    protected var lastDeviceOrientation: Int = 0

    /**
     * super.onCreate runs first, then the subclass setup, and only then the launch notice, so the
     * notice follows the subclass's own initialisation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateInternal(savedInstanceState)

        // アプリ起動通知.
        KlopUtil.noticeApplicationLaunched()
    }

    abstract fun onCreateInternal(savedInstanceState: Bundle?)

    override fun onStart() {
        log("【アプリ起動】 MyauActivity.onStart()")
        // Logs a HALFWAY checkpoint of the startup speed measurement under the same label that
        // onSchemeLaunch uses.
        log("", "新UIアプリ起動時速度計測", Measure.HALFWAY)

        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // ポーズタスクの制御開始.
        pauseHandler.resume(this)

        // The pause handler is resumed before the subclass hook, so the activity reference is
        // already bound when subclass code triggers transitions.
        onResumeInternal()
    }

    abstract fun onResumeInternal()

    override fun onPause() {

        log("【アプリ起動】 MyauActivity.onPause()")

        super.onPause()

        // ポーズタスクの制御終了.
        pauseHandler.pause()

        // Marks the shared login control info as pausing; the flag lives in DataMapper and is not
        // held in this activity.
        var info: LOLaLoginAction.LoginControlInfo?

        // 情報の取得.
        val dataMap = DataMapper.getDataMap("loginControlInfo")
        // The as? cast yields null both when nothing is stored and when the stored object has
        // another type; either case falls through to a fresh instance.
        info = dataMap?.get("info") as? LOLaLoginAction.LoginControlInfo

        // 情報が取得できない場合は新たに生成する.
        if (null == info) {
            info = LOLaLoginAction.LoginControlInfo()
        }

        info.mIsPausing = true
        // Saving back is required because a freshly created instance would otherwise never reach
        // the store, and it replaces the whole map under this key.
        DataMapper.saveData("loginControlInfo", hashMapOf("info" to info))

        // ニュースデータのクリアフラグを保存
        CommonDataProvider.saveClearNewsDataFlg(true)

        // 位置情報の更新停止
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager?
        if (locationManager != null) {
            // Stops the updates this listener receives, so no location callback arrives while
            // paused.
            locationManager.removeUpdates(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // ログイン制御情報のクリア.
        DataMapper.clearData("loginControlInfo")

        // 追加されていないFragmentのオブザーバを削除
        val s = BaseStore()
        // The predicate removes only observers that are Fragments not currently added; observers
        // of any other type are kept.
        s.removeObserverAll { f -> f is Fragment && !f.isAdded }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 回転したらリロードする.
        if (resources.configuration.orientation != lastDeviceOrientation) {
            // lastDeviceOrientation starts at 0 (Configuration.ORIENTATION_UNDEFINED), so the
            // first change to portrait (1) or landscape (2) always counts as a rotation and
            // triggers a reload.
            lastDeviceOrientation = newConfig.orientation
            // Posted to the main looper so the reload runs after this callback returns; nothing is
            // reloaded when the current fragment is not a BaseFragment.
            Handler(Looper.getMainLooper()).post(fun() {
                val f = AppUIUtil.getCurrentFragment(this as FragmentActivity)
                val baseFragment = f as? BaseFragment ?: return
                baseFragment.reloadView()
            })

            DataMapper.saveData(
                "lastDeviceOrientation",
                DeviceUtil.getLastDeviceOrientation(lastDeviceOrientation)
            )
        }

        // ダークモードをon/offしたらactivityを再起動する.
        if (resources.configuration.uiMode != CommonDataProvider.getLastUiMode()) {
            CommonDataProvider.saveLastUiMode(newConfig.uiMode)
            finish()
            startActivity(intent)
        }
    }

    /**
     * For the back key the result is always false after backFragment runs, whatever super
     * returned; other keys return super's result unchanged.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val res = super.onKeyDown(keyCode, event)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backFragment()
            return false
        }
        return res
    }

    /**
     * back fragment
     */
    fun backFragment() {
        // An open modal takes the back key first. A modal with its own child back stack pops its
        // topmost BaseFragment; otherwise the whole modal is removed, using
        // commitAllowingStateLoss so removal still works after state is saved.
        if (null != supportFragmentManager.findFragmentByTag(CommonModalL::class.simpleName)) {
            val modal =
                supportFragmentManager?.findFragmentByTag(CommonModalL::class.simpleName) as CommonModalL
            if (modal.hasBackStack()) {
                // ダイアログ内の画面遷移
                for (i: Int in modal.childFragmentManager.backStackEntryCount - 1 downTo 0) {
                    val entry = modal.childFragmentManager.getBackStackEntryAt(i)
                    val f = modal.childFragmentManager.findFragmentByTag(entry.name)
                    if (f is BaseFragment) {
                        f.doAction(BaseFragment.FragmentAction.DIALOG_POP_BACK_STACK)
                        break
                    }
                }
            } else {
                // ダイアログのクローズ
                supportFragmentManager
                    ?.beginTransaction()
                    ?.remove(modal)
                    ?.commitAllowingStateLoss()
            }
        } else {
            // 画面遷移
            var currentFragment = AppUIUtil.getCurrentFragment(this)
            // A current fragment implementing OnBackFragmentProtocol can consume the key by
            // returning true, and then nothing is popped.
            if (currentFragment is OnBackFragmentProtocol) {
                if (currentFragment.onBackFragment()) {
                    log("Fragment 終了しない")
                    return
                }
                log("Fragment 終了する")
            }

            // Exactly one entry finishes the activity, more than one pops a fragment, and an empty
            // back stack does nothing. Example: for a stack [A, B, C] where C is not a
            // BaseFragment, B receives POP_BACK_STACK.
            if (supportFragmentManager.backStackEntryCount == 1) {
                // Activity の終了
                finish()
            } else if (supportFragmentManager.backStackEntryCount > 1) {
                // Fragmentの終了 -- バックスタックの末尾から最初に見つかったBaseFragmentを戻す
                for (i: Int in supportFragmentManager.backStackEntryCount - 1 downTo 0) {
                    val entry = supportFragmentManager.getBackStackEntryAt(i)
                    currentFragment = supportFragmentManager.findFragmentByTag(entry.name)
                    if (currentFragment is BaseFragment) {
                        currentFragment.doAction(BaseFragment.FragmentAction.POP_BACK_STACK)
                        break
                    }
                }
            }
        }
    }

    fun startFragmentByScheme(scheme: String) {
        log("【アプリ起動】MyAuActivity.startFragmentByScheme()")
        log("startFragmentByScheme=$scheme")
        // Mini-app schemes are kept as is; other schemes go through SchemeUrls, and a blank
        // mapping falls back to the raw scheme.
        val mappedScheme: String =
            if (MiniAppUtil.isMiniApp(scheme)) scheme
            else SchemeUrls.getUrlForScheme(scheme).takeIf { it.isNotBlank() } ?: scheme

        // opaqueなURIは無視する
        if (Uri.parse(mappedScheme).isOpaque) {
            return
        }

        // The modal flag is read from the original scheme, not the mapped one. A modal request in
        // an activity other than NewUIMyauActivity returns without opening anything.
        if (Uri.parse(scheme).getQueryParameter("modal") == "true") {
            // モーダルで開く
            (this as? NewUIMyauActivity ?: return).also {
                AlertUtil.showModal(it, mappedScheme)
            }
        } else {
            // モーダル以外で開く
            startFragmentBySchemeAndFragmentManager(mappedScheme, supportFragmentManager)
        }
    }

    fun startFragmentBySchemeAndFragmentManager(scheme: String, fragmentManager: FragmentManager) {
        val transitInfo = createTransitConst(scheme)

        // A stack-root screen is not pushed on top. Instead a message asks the pause handler to
        // pop back to the bottom entry's tag, inclusively, and then add this scheme. If the stack
        // is empty or its bottom entry is not a BaseFragment, the scheme is added normally.
        if (transitInfo != null && transitInfo.isStackRootScreen) {
            // フラグメントのバックスタックの底を取得
            if (fragmentManager.backStackEntryCount > 0) {
                val entry = fragmentManager.getBackStackEntryAt(0)
                val f = fragmentManager.findFragmentByTag(entry.name)
                if (f is BaseFragment) {
                    val tag = f.tag ?: return
                    // フラグメントのバックスタックをrootFragmentTagに対して巻き戻し
                    val bundle = Bundle()
                    bundle.putString("popBackStackTag", tag)
                    bundle.putString("addFragmentTagAfterPopBackStackTag", scheme)
                    val message = pauseHandler.obtainMessage()
                    message.data = bundle
                    pauseHandler.sendMessage(message)
                    return
                }
            }
        }

        addFragment(fragmentManager, scheme)
    }

    private fun createTransitConst(scheme: String): TransitionConst? {
        val screenId = getScreenId(scheme)
        return try {
            // Locale.ROOT keeps uppercasing independent of the device language. Example: screen id
            // "https" becomes "HTTPS" before valueOf.
            TransitionConst.valueOf(screenId.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            // valueOf throws for an unknown name. Only schemes with modal=true fall back to
            // MODAL_DEFAULT; the rest get null, which later selects GeneralFragment.
            if (Uri.parse(scheme).getQueryParameter("modal") != "true") {
                log("TransitionConst に screenId に紐づく列挙型が定義されていません。", throwable = e)
                return null
            }
            TransitionConst.MODAL_DEFAULT
        }
    }

    private fun createTransitFragment(scheme: String, const: TransitionConst?): Fragment {
        // A GeneralFragment made here gets no arguments at all, not even the query parameters.
        if (const == null) {
            // 汎用のフラグメントを使う
            return GeneralFragment()
        }

        val fragment = createScreenFragment(const)

        // パラメータの格納.
        val bundle = Bundle()
        // Every query parameter is copied as a string argument. Example: "...?p=X&modal=true"
        // yields arguments p=X and modal=true.
        Uri.parse(scheme).queryParameterNames.forEach {
            bundle.putString(it, Uri.parse(scheme).getQueryParameter(it))
        }
        if (const.isStackRootScreen)
            bundle.putString("transType", "root")
        fragment.arguments = bundle

        return fragment
    }

    private fun createScreenFragment(const: TransitionConst): Fragment {
        try {
            // Needs a public no-argument constructor on transitionClass. The constructor's own
            // exception is unwrapped from InvocationTargetException and rethrown.
            return const.transitionClass.getConstructor().newInstance() as Fragment
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun addFragment(fm: FragmentManager, scheme: String) {
        // フラグメントの生成
        val transitInfo = createTransitConst(scheme)
        // Exits before any fragment is built when the same MAV005001 screen is already current.
        if (isNotAppendableFragment(getScreenId(scheme))) {
            return
        }
        val f = createTransitFragment(scheme, transitInfo)

        // フラグメント遷移
        val transaction = fm.beginTransaction()
        var ms = false
        if (f is MiniAppViewFragment) {
            ms = true
            // Mini-app fragments go into the navigation_wrappers container; all others go into
            // navigation_wrapper.
            transaction.replace(R.id.navigation_wrappers, f, scheme)
        } else {
            transaction.replace(R.id.navigation_wrapper, f, scheme)
        }
        // The scheme is both the fragment tag and the back-stack entry name, which lets
        // backFragment find fragments by entry.name and lets isSameCurrentFragment re-derive a
        // screen id from a tag.
        transaction.addToBackStack(scheme)

        // 別ブラウザ表示・PDF表示の場合だけ遷移アニメーションを指定する
        var doFade = false
        // These flags are the copied query parameters, so a scheme carrying
        // myauaplParam_isOtherBrowser=true gets the open transition.
        if (f is App3BrowserViewFragment
            && f.arguments?.getString("myauaplParam_isOtherBrowser") == "true"
        ) {
            doFade = true
        } else if (ms && f.arguments?.getString("myauminiaplParam_isOtherBrowser") == "true") {
            doFade = true
        }

        if (f is PDFViewFragment && f.arguments?.getString("myauaplParam_isPdfViewer") == "true") {
            doFade = true
        }

        if (doFade) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }

        // commitAllowingStateLoss lets the transition commit even if it runs after the activity
        // state has been saved.
        transaction.commitAllowingStateLoss()
    }

    // schemeからScreenIdを取得する.
    fun getScreenId(scheme: String) : String {
        val uri = Uri.parse(scheme)
        val uriScheme : String? = uri.getScheme()
        val lastPath : String? = uri.getLastPathSegment()
        val findPath : String? = lastPath?.split(".")?.lastOrNull()
        if (findPath == "pdf") {
            return "PDF"
        }
        if (MiniAppUtil.isMiniApp(scheme) ||
                scheme.contains("myauminiaplParam_isOtherBrowser")) {
            return "miniApp"
        }

        return when(uriScheme) {
            "https", "http", "file" -> uriScheme
            else -> uri.getQueryParameter("p")
        } ?: ""
    }
    private fun isSameCurrentFragment(screenId: String): Boolean {
        // Relies on the current fragment's tag being the scheme it was added with. A missing
        // fragment or tag counts as not the same.
        return AppUIUtil.getCurrentFragment(this)?.tag?.let { getScreenId(it) == screenId } ?: false
    }

    private fun isNotAppendableFragment(screenId: String): Boolean {
        // 現在と同じ MAV005001 画面は追加しない.
        if (isSameCurrentFragment(screenId)) {
            // Only MAV005001 is blocked when it is already current; any other screen id is added
            // again even if it matches the current one.
            return "MAV005001" == screenId
        }
        return false
    }

    /**
     * Runs back-stack rewinds from messages sent by startFragmentBySchemeAndFragmentManager
     * against the activity bound in resume.
     */
    class ActivityPauseHandler : PauseHandler() {
        private var activity: MyAuActivity? = null
        fun resume(activity: MyAuActivity) {
            super.resume()
            this.activity = activity
        }
        override fun processMessage(message: Message) {
            // Before the first resume no activity is bound, so the message is dropped.
            val a = activity ?: return
            // FragmentManagerの取得
            val modal = a.supportFragmentManager.findFragmentByTag(CommonModalL::class.simpleName)
            val tagAfter: String =
                message.data.getString("addFragmentTagAfterPopBackStackTag") ?: ""
            val transitInfo = a.createTransitConst(tagAfter)
            var fm = a.supportFragmentManager
            // モーダルが追加済みで遷移情報がない場合はモーダルのFragmentManagerを使う
            if (modal != null && modal.isAdded && transitInfo == null) {
                fm = modal.childFragmentManager
            }
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the named entry is popped
            // too. Example: stack [home, X, Y] popped at "home" and then S added leaves [S].
            fm.popBackStackImmediate(message.data.getString("popBackStackTag"), 1)
            if (message.data.containsKey("addFragmentTagAfterPopBackStackTag") && !tagAfter.isBlank()) {
                a.addFragment(fm, tagAfter)
            }
        }
        /**
         * Returns true for every message, so no message type is singled out.
         */
        override fun storeMessage(message: Message): Boolean {
            return true
        }
    }

    /**
     * Takes a single fix: the coordinates are stored as strings before updates are removed, so a
     * SecurityException from removeUpdates still leaves them saved.
     */
    override fun onLocationChanged(location: Location) {
        try {
            // 取得情報の保存.
            CommonDataProvider.saveLastGotLocationLatitude(location.latitude.toString())
            CommonDataProvider.saveLastGotLocationLongitude(location.longitude.toString())

            // 位置情報の更新停止
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager?
            if (locationManager != null) {
                locationManager.removeUpdates(this)
            }
        } catch (e: SecurityException) {
            // catchの処理なし
        }
    }

    /**
     * Required LocationListener callbacks with no handling here.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    /**
     * onSchemeLaunch()の共通処理
     *
     * @return true:ほかの処理をしない false:他の処理もする
     */
    fun onSchemeLaunch(): Boolean {
        // 状況に応じてスキーマを起動する.
        var callScheme = CommonDataProvider.getIntentScheme()
        // A blank stored scheme means nothing to launch. Otherwise the stored scheme is cleared
        // before any branch, so each scheme is handled at most once, even when a later branch
        // returns false.
        if (callScheme.isBlank()) {
            return false
        }

        // 保存済みのスキーマを消す.
        CommonDataProvider.saveIntentScheme("")

        // webView更新案内画面を表示
        if (callScheme.contains("MAV004005_5")) {
            log("【アプリ起動】 MyauActivity.onSchemeLaunch() webView更新案内画面を表示 callSchema=$callScheme")
            // The webview update guide screen is queued with the same second argument 2 as the
            // normal scheme start. Returning true stops all later checks, including the login
            // check.
            AppLaunchController.addAction(
                StartAction(
                    ActionType.StartAction,
                    ActionName.START_ACTION_BY_SCHEME,
                    AppLaunchController.delegator(),
                    this,
                    callScheme
                ),
                2
            )
            return true
        }

        // ログイン画面を表示
        if (getScreenId(callScheme) == "LOGIN") {
            // The login modal is shown only in NewUIMyauActivity. Returning false lets the caller
            // continue its own handling.
            if (this is NewUIMyauActivity) {
                log("【アプリ起動】 MyauActivity.onSchemeLaunch() かんたんログイン画面を表示 callSchema=$callScheme")
                AlertUtil.showModal(this, callScheme, true)
            }
            return false
        }

        // 未ログイン時の処理.
        if (!CommonDataProvider.isAuIdLogin()) {
            // When not logged in, the scheme has already been cleared, so it is dropped rather
            // than kept for later.
            return false
        }

        // MAV005002 を含む場合はチャット設定のアクションを追加する.
        if (callScheme.contains("MAV005002")) {
            // The chat-setting action is queued before the StartAction below, and processing
            // continues.
            val action = IFAction(
                ActionType.IFAction,
                ActionName.CHAT_SETTING,
                AppLaunchController.delegator(),
                this@MyAuActivity
            )
            AppLaunchController.addAction(action)
        }

        // OPO起動時はクリックスルーレポートを呼ぶ.
   		if (OpoUtil.isOpoLaunchSchema(callScheme)) {
       		val reportOpoAction = OpoReceiveController.createClickThroughAction(
       			callScheme,
       			AppLaunchController.delegator(),
       			this)
       		// A null click-through action is skipped. For http schemes in the new UI, the app
       		// parameters are then removed from the URL that is launched.
       		reportOpoAction?.apply {
           		AppLaunchController.addAction(this)
			}
            if (this is NewUIMyauActivity && callScheme.startsWith("http")) {
                callScheme = StringUtil.getRemovedAppParamUrl(callScheme)
            }
   		}

        // スケルトン表示中は新UIアプリのスキームで起動する.
        val iSchemeTmp = CommonDataProvider.getNewUIAppScheme()
        // While the skeleton view shows, the stored new-UI scheme replaces the one that was read,
        // overriding any changes made above.
        if (LoadingImageUtil.isShowingSkeletonView() && iSchemeTmp.isNotEmpty()) {
            callScheme = "myauaplcall://p=$iSchemeTmp"
        }

        log("【アプリ起動】 MyauActivity.onSchemeLaunch() StartActionをaddAction callSchema=$callScheme")
        log("", "新UIアプリ起動時速度計測", Measure.HALFWAY)
        // スキームで起動するアクションを追加する
        val action = StartAction(
            ActionType.StartAction,
            ActionName.START_ACTION_BY_SCHEME,
            AppLaunchController.delegator(),
            this,
            callScheme
        )
        AppLaunchController.addAction(action, 2)

        // 300ミリ秒後にダイアログ消す&&スライドメニューしまう
        Handler(Looper.getMainLooper()).postDelayed({
            AlertUtil.dismissAlert(this)
            findViewById<DrawerLayout?>(R.id.root)?.apply {
                if (isDrawerOpen(this@MyAuActivity.findViewById<View>(R.id.sidemenu)!!)) {
                    closeDrawer(this@MyAuActivity.findViewById<View>(R.id.sidemenu)!!)
                }
            }
        }, 300L)

        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The result is forwarded to the plugin singleton only when getInstance returns non-null.
        CVSendAppDataPluginLogic.getInstance()?.onRequestPermissionsResult(
            this,
            requestCode,
            grantResults
        )
    }

    abstract fun appLaunchCommon(): Boolean
}
