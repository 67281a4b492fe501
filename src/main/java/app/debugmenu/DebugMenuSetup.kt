/*
 * Configures the app's developer menu by implementing DevMenuProvider as a single object. It
 * supplies the menu entries, log filters, resource paths, test links and permission list that the
 * shared dev-function code reads, and it routes a chosen DevFunction to DevFunctionActions or to
 * local handlers in runDevFunction. Login URL requests go through nested callbacks: a registered
 * login callback receives a device id, asks whether the device is registered, and then builds the
 * URL. The auto-update helpers reset the widget job's schedule and preferences before scheduling a
 * one-off run with a delay.
 */
package app.debugmenu

import app.action.ActionName
import app.action.ActionType
import app.action.BaseActionHandler
import app.animation.AnimationManager
import app.auth2.AppVersionUtils
import app.auth2.ResponseParser
import app.bridge.AppStateHelper
import app.bridge.ComponentBridge
import app.bridge.DialogBridge
import app.bridge.MobilePushManager
import app.bridge.PushTestData
import app.bridge2.RouteType
import app.connection.ConnectionManager
import app.devtools.DevFunction
import app.devtools.DevMenuProvider
import app.ifaction.IFAction
import app.ifaction.PageActionHandler
import app.json.JsonParser
import app.launch.ChatPushNotification
import app.logging.LogFilter
import app.notify.NotificationHelper
import app.permission.Permissions.Permission
import app.prefs.AppPrefs
import app.prefs.ScreenFragment
import app.bridge.PushMessageHelper
import app.response.ActionResult
import app.screen.LoginHandler
import app.sela.status.ActionContext
import app.update.ActionRequest
import app.update.SettingDataUpdateAction
import app.web.AppLog
import app.web.ApiRequest
import app.web.HttpClient
import app.web.ImageCache
import bridge.action.ActionHandler
import com.lanretix.auuqcommon.devfunction.DevFunctionActions
import com.lanretix.auuqcommon.devfunction.DevFunctionList
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import com.lanretix.auuqcommon.devfunction.LoginUrlBuilder
import com.lanretix.auuqcommon.devfunction.TabChecker
import com.lanretix.cs.common.logic.service.AutoUpdateJobs.Dispatcher.JobType
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler
import com.lanretix.cs.common.views.dialog.AlertDialogClickListener
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Response

/**
 * Has no fields, so each override either builds a new collection or delegates to another object on
 * every call.
 */
object DebugMenuSetup : DevMenuProvider {

    /**
     * The menu depends on AppVersionUtils.utils.isDebugMode(): when it is true, 10 entries are
     * returned, otherwise 41. COPY_DATA is only in the first list and has no branch in
     * runDevFunction, so choosing it falls into the empty else there.
     */
    override fun getMenuItems(): List<DevFunction> {
        return if (AppVersionUtils.utils.isDebugMode()) {
            arrayListOf(
                DevFunction.DB_DUMP,
                DevFunction.RUNNING_JOBS,
                DevFunction.REPRO_PUSH,
                DevFunction.SHOW_WEBVIEW_UPDATE,
                DevFunction.COPY_DATA,
                DevFunction.DISPLAY_DATA,
                DevFunction.VARIOUS_LIBRARIES,
                DevFunction.CHECK_RESPONSE_DATA,
                DevFunction.TEST_SITE,
                DevFunction.PERMISSION_LIST,
            )
        } else {
            arrayListOf(
                DevFunction.URL_SETTING,
                DevFunction.VIRTUAL_AU_ID,
                DevFunction.LOG_FILTER,
                DevFunction.DELETE_DATA_REFRESH_INTERVAL,
                DevFunction.CLEAR_REFRESH_DATE,
                DevFunction.RESET_IF_CACHE,
                DevFunction.RESET_CLOSE_KEY,
                DevFunction.RESET_PERMISSION_AND_TUTORIAL,
                DevFunction.DETECT_DOZE,
                DevFunction.DB_DUMP,
                DevFunction.RUNNING_JOBS,
                DevFunction.IS_SHORT_SCHEDULE,
                DevFunction.CANCEL_HTTP_REQUEST,
                DevFunction.REPRO_PUSH,
                DevFunction.PUSH_TEST,
                DevFunction.SHOW_WEBVIEW_UPDATE,
                DevFunction.USE_APPEND_TEXT,
                DevFunction.SEND_CRASH,
                DevFunction.DL_CDX_ZIP,
                DevFunction.CLEAR_CDX_PICTURE_VER,
                DevFunction.CLEAR_CDX_NEWS_STATUS,
                DevFunction.DOWNGRADE_FILE,
                DevFunction.UPGRADE_ALL_FILE,
                DevFunction.DOWNGRADE_SCREEN_INFO,
                DevFunction.DOWNGRADE_WWW,
                DevFunction.CLEAR_VERSION_UP_ACTION_DATA,
                DevFunction.CLEAR_LOCATION_FLAG,
                DevFunction.CANCEL_AUTO_UPDATE,
                DevFunction.INVOKE_AUTO_UPDATE,
                DevFunction.CLEAR_COOKIE,
                DevFunction.INVALIDATE_VTKT_FOR_COOKIE_AUTH,
                DevFunction.DOWNGRADE_ALL_FILE,
                DevFunction.DISPLAY_DATA,
                DevFunction.VARIOUS_LIBRARIES,
                DevFunction.CHECK_RESPONSE_DATA,
                DevFunction.CHANGE_RESOURCE,
                DevFunction.TEST_SITE,
                DevFunction.CLEAR_RE_AGREED_SCREEN_VERSION,
                DevFunction.IF_UPLOAD,
                DevFunction.JWT_AUTHENTICATE_FLAG_SETTING,
                DevFunction.PERMISSION_LIST,
            )
        }
    }

    override fun getCarrierName(): String = "au"

    override fun getResourceBaseUrl(): String =
        "https://files.example/file/csapl/myauapp3/resources/"

    /**
     * Builds a new list of nine Permission values on each call, so callers can change their copy
     * without affecting later calls.
     */
    override fun getRequiredPermissions(): ArrayList<Permission> = arrayListOf(
        Permission.READ_PHONE_STATE,
        Permission.READ_PHONE_NUMBERS,
        Permission.ACCESS_FINE_LOCATION,
        Permission.ACCESS_COARSE_LOCATION,
        Permission.ACCESS_BACKGROUND_LOCATION,
        Permission.CAMERA,
        Permission.READ_EXTERNAL_STORAGE,
        Permission.READ_MEDIA_IMAGES,
        Permission.POST_NOTIFICATIONS,
    )

    /**
     * Passes every argument to DialogBridge.show in the same order, so the nullable labels and
     * listeners keep whatever meaning DialogBridge gives them.
     */
    override fun showConfirmDialog(
        activity: AppCompatActivity,
        title: String?,
        message: String,
        positiveLabel: String?,
        positiveListener: DialogInterface.OnClickListener,
        negativeLabel: String?,
        negativeListener: DialogInterface.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener?,
        neutralLabel: String?,
        neutralListener: DialogInterface.OnClickListener?,
        cancelable: Boolean,
    ) {
        DialogBridge.show(
            activity, title, message,
            positiveLabel, positiveListener,
            negativeLabel, negativeListener,
            dismissListener, neutralLabel, neutralListener,
            cancelable,
        )
    }

    /**
     * Wraps a no-argument lambda so that menu code can pass plain Kotlin functions where a
     * DialogInterface.OnClickListener is expected.
     */
    override fun createClickListener(onClick: () -> Unit): DialogInterface.OnClickListener =
        DialogClickListener(onClick)

    /**
     * Adapts a lambda to AlertDialogClickListener; only the single-argument onClick is overridden,
     * and it ignores the dialog it is given.
     */
    class DialogClickListener(private val action: () -> Unit) : AlertDialogClickListener() {
        override fun onClick(dialog: DialogInterface) {
            action.invoke()
        }
    }

    /**
     * Keys are constant names and values are paths that start with "/"; the two CHUNK entries list
     * the same www archive in parts numbered 0 and 1.
     */
    override fun getResourceUrls(): HashMap<String, String> = hashMapOf(
        "URL_VERSION_CHECK" to "/myauversion.json",
        "URL_GET_ZIP_RESOURCE" to "/app2_a_screeninfo.zip",
        "URL_GET_ZIP_RESOURCE_DX" to "/app3_a_www.zip",
        "URL_GET_ZIP_RESOURCE_DX_CHUNK_0" to "/app3_a_www_0.zip",
        "URL_GET_ZIP_RESOURCE_DX_CHUNK_1" to "/app3_a_www_1.zip",
    )

    /**
     * The first two filters group several tags under one label, and the filters after them match
     * single tags, so ImageCache and "Picasso" can be chosen alone or as part of a group. The
     * escaped dollar in the last entry gives a literal "$", so that tag reads like a nested
     * class's binary name.
     */
    override fun getLogFilters(): ArrayList<LogFilter?> = arrayListOf(
        LogFilter(
            "画像ローディング (フィルタセット)",
            hashSetOf(ImageCache::class.java.simpleName, "Picasso"),
        ),
        LogFilter(
            "通信関連 (フィルタセット)",
            hashSetOf(
                HttpClient::class.java.simpleName, ApiRequest::class.java.simpleName,
                ConnectionManager::class.java.simpleName,
                ActionRequest::class.java.simpleName, ActionHandler::class.java.simpleName,
                BaseActionHandler::class.java.simpleName,
            ),
        ),
        LogFilter(ImageCache::class.java.simpleName),
        LogFilter("Picasso"),
        LogFilter(ComponentBridge::class.java.simpleName),
        LogFilter(BaseActionHandler::class.java.simpleName),
        LogFilter(ConnectionManager::class.java.simpleName),
        LogFilter(ActionRequest::class.java.simpleName),
        LogFilter(ActionHandler::class.java.simpleName),
        LogFilter(JsonParser::class.java.simpleName),
        LogFilter(ScreenFragment::class.java.simpleName),
        LogFilter(HttpClient::class.java.simpleName),
        LogFilter(ApiRequest::class.java.simpleName),
        LogFilter(AnimationManager::class.java.simpleName),
        LogFilter(AnimationManager::class.java.simpleName + "\$AnimationManageListener"),
    )

    /**
     * Only stores a callback with MobilePushManager; nothing runs until it supplies a device id,
     * and then requestLoginUrl and deliverLoginUrl pass the finished URL to the caller's callback.
     */
    override fun registerLoginCallback(callback: (String) -> Unit) {
        MobilePushManager.instance.setLoginCallback { deviceId ->
            requestLoginUrl(callback, deviceId)
        }
    }

    /**
     * Hands AppVersionUtils two lambdas: one sleeps the running thread for 500 ms, and the other
     * finishes the current activity only if it is a MyauCordovaActivity.
     */
    override fun registerLifecycleHooks() {
        AppVersionUtils.utils.executeWithFallback(
            { Thread.sleep(500L) },
            { finishCordovaActivity() },
        )
    }

    /**
     * Always creates the action with ActionType.IFAction; only the name, target and context come
     * from the caller.
     */
    override fun createIfAction(
        actionName: ActionName,
        target: String,
        context: Context,
    ): IFAction = ActionRequest(ActionType.IFAction, actionName, target, context)

    /**
     * actionName is accepted to satisfy the interface but is not passed to
     * ResponseParser.parseResponse.
     */
    override fun executeAction(
        content: String,
        ifActionContext: ActionContext?,
        responseType: String,
        url: String,
        actionName: String,
    ): ActionResult = ResponseParser.parseResponse(content, ifActionContext, responseType, url)

    override fun decodeResponseBody(response: Response?, body: ByteArray?): String =
        ResponseParser.decodeBody(response, body)

    override fun createActionHandler(): PageActionHandler = SettingDataUpdateAction()

    override fun getTestLinks(): ArrayList<HashMap<String, String>> = arrayListOf(
        hashMapOf(
            "name" to "スキーマテスト",
            "url" to "https://files.example/file/csapl/app2_test/testlink/schemaUrl.html",
        ),
    )

    /**
     * Maps each JobType's serviceName to its enum name. If two constants share a serviceName, the
     * later one in values() order overwrites the earlier entry.
     */
    override fun getServiceNameMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        for (jobType in JobType.values()) {
            map[jobType.serviceName] = jobType.name
        }
        return map
    }

    /**
     * Creates a new DevFunctionList on every call, so the returned items are not shared between
     * calls.
     */
    override fun getDevSettings(): ArrayList<Any> = DevFunctionList().getItems()

    /**
     * Entries that pass this provider to DevFunctionActions give the action access to the other
     * overrides here, such as the log filters, test links and resource URLs.
     */
    override fun runDevFunction(activity: FragmentActivity, devFunctionConst: DevFunction) {
        when (devFunctionConst) {
            DevFunction.URL_SETTING -> DevFunctionActions.showUrlSetting(activity, this)
            DevFunction.VIRTUAL_AU_ID -> DevFunctionActions.showVirtualAuId(activity, this)
            DevFunction.LOG_FILTER -> DevFunctionActions.showLogFilter(activity, this)
            // This entry only clears app state, while RESET_IF_CACHE below clears the same state
            // and then resets the cache.
            DevFunction.DELETE_DATA_REFRESH_INTERVAL -> AppStateHelper.clearAppState()
            DevFunction.CLEAR_REFRESH_DATE -> DevFunctionActions.clearRefreshDate(activity)
            DevFunction.RESET_IF_CACHE -> {
                // App state is cleared before the cache is reset, so the reset starts without the
                // old state values.
                AppStateHelper.clearAppState()
                DevFunctionActions.resetIfCache(activity)
            }
            DevFunction.RESET_CLOSE_KEY -> DevFunctionActions.resetCloseKey(activity)
            // The four flags are stored as the string "false", not as booleans, and they are
            // written before the shared reset action runs.
            DevFunction.RESET_PERMISSION_AND_TUTORIAL -> {
                val prefs = AppPrefs
                prefs.setNewUiCoachmarkFlag("false")
                prefs.setNewUiTutorialFlag("false")
                prefs.putValue("pref_new_ui_splash_flg", "false")
                prefs.putValue("pref_new_ui_popup_flg", "false")
                DevFunctionActions.resetPermissionAndTutorial(activity)
            }
            DevFunction.DETECT_DOZE -> DevFunctionActions.detectDoze(activity)
            DevFunction.DB_DUMP -> DevFunctionActions.dumpDb(activity)
            DevFunction.RUNNING_JOBS -> DevFunctionActions.showRunningJobs(activity, this)
            DevFunction.IS_SHORT_SCHEDULE -> DevFunctionActions.showShortSchedule(activity)
            DevFunction.CANCEL_HTTP_REQUEST -> DevFunctionActions.cancelHttpRequest(activity)
            DevFunction.REPRO_PUSH -> DevFunctionActions.triggerReproPush(activity)
            // The badge notification is shown and then cleared at once. After that, one local
            // notification is sent with route MAV004001 and 0, followed by three
            // earthquake-phase-1 pushes in the order of test data 01, 02 and 03.
            DevFunction.PUSH_TEST -> {
                ChatPushNotification.showBadgeNotification(
                    activity, "メッセージングPUSHのテスト", "メッセージングFrom", "",
                )
                ChatPushNotification.clearBadgeNotification()
                NotificationHelper.sendDebugNotification(
                    activity, "ローカルPUSHのテスト", RouteType.MAV004001, 0,
                )
                PushMessageHelper.performGfEarthquakePhase1Push(activity, PushTestData.buildTestData01())
                PushMessageHelper.performGfEarthquakePhase1Push(activity, PushTestData.buildTestData02())
                PushMessageHelper.performGfEarthquakePhase1Push(activity, PushTestData.buildTestData03())
            }
            DevFunction.SHOW_WEBVIEW_UPDATE -> {
                // The intent scheme is saved to preferences before NewUIMyauActivity starts and
                // before this activity finishes.
                AppPrefs.setIntentScheme("myauaplcall://?p=MAV004005_5")
                activity.startActivity(
                    Intent(activity, NewUIMyauActivity::class.java).apply {
                        // Assigning flags replaces any earlier flags, so FLAG_ACTIVITY_NEW_TASK is
                        // the only flag set on this intent.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    },
                )
                activity.finish()
            }
            DevFunction.USE_APPEND_TEXT -> DevFunctionActions.useAppendText(activity)
            DevFunction.SEND_CRASH -> DevFunctionActions.sendCrash()
            DevFunction.DL_CDX_ZIP -> DevFunctionActions.downloadCdxZip(activity, this)
            DevFunction.CLEAR_CDX_PICTURE_VER -> DevFunctionActions.clearCdxPictureVer(activity)
            DevFunction.CLEAR_CDX_NEWS_STATUS -> DevFunctionActions.clearCdxNewsStatus(activity)
            DevFunction.DOWNGRADE_FILE -> DevFunctionActions.downgradeFile(activity)
            DevFunction.UPGRADE_ALL_FILE -> DevFunctionActions.upgradeAllFile(activity)
            DevFunction.DOWNGRADE_SCREEN_INFO -> DevFunctionActions.downgradeScreenInfo(activity)
            DevFunction.DOWNGRADE_WWW -> DevFunctionActions.downgradeWww(activity)
            DevFunction.CLEAR_VERSION_UP_ACTION_DATA ->
                DevFunctionActions.clearVersionUpActionData(activity)
            DevFunction.CLEAR_LOCATION_FLAG -> DevFunctionActions.clearLocationFlag(activity)
            // Only resets the AUTO_UPDATE schedule; unlike invokeAutoUpdate, it does not touch the
            // auto-update preferences or schedule a new run.
            DevFunction.CANCEL_AUTO_UPDATE -> {
                PeriodicJobScheduler.resetSchedule(activity, JobType.AUTO_UPDATE)
                Toast.makeText(activity, "ウィジェット自動更新スケジュールをキャンセルしました", Toast.LENGTH_SHORT).show()
            }
            DevFunction.INVOKE_AUTO_UPDATE -> invokeAutoUpdate(activity)
            DevFunction.CLEAR_COOKIE -> DevFunctionActions.clearCookie(activity)
            // The literal true is passed through unchanged, so this entry always calls the shared
            // action with that flag set.
            DevFunction.INVALIDATE_VTKT_FOR_COOKIE_AUTH ->
                DevFunctionActions.invalidateVtktForCookieAuth(activity, true)
            DevFunction.DOWNGRADE_ALL_FILE -> DevFunctionActions.downgradeAllFile(activity)
            DevFunction.DISPLAY_DATA -> DevFunctionActions.displayData(activity, this)
            DevFunction.VARIOUS_LIBRARIES -> DevFunctionActions.showVariousLibraries(activity, this)
            DevFunction.CHECK_RESPONSE_DATA ->
                DevFunctionActions.checkResponseData(activity, this, "各IFのレスポンス情報")
            DevFunction.CHANGE_RESOURCE -> DevFunctionActions.changeResource(activity, this)
            DevFunction.CLEAR_RE_AGREED_SCREEN_VERSION ->
                DevFunctionActions.clearReAgreedScreenVersion(activity)
            DevFunction.TEST_SITE -> DevFunctionActions.testSite(activity, this)
            DevFunction.IF_UPLOAD -> DevFunctionActions.uploadIf(activity, this)
            DevFunction.JWT_AUTHENTICATE_FLAG_SETTING ->
                DevFunctionActions.jwtAuthenticateFlagSetting(activity)
            DevFunction.PERMISSION_LIST -> DevFunctionActions.showPermissionList(activity, this)
            else -> {}
        }
    }

    /**
     * Returns false when the fragment is not a LoginHandler, has no arguments, or has no string
     * under LoginHandler's argument key. Otherwise TabChecker decides based on that screen ID.
     */
    fun isDebugFragment(fragment: Fragment): Boolean {
        val screenID = (fragment as? LoginHandler)?.arguments?.getString(
            LoginHandler.getArgumentKey(),
        ) ?: return false
        return TabChecker.isDebugTab(screenID)
    }

    /**
     * Runs from the callback stored by registerLoginCallback, and then waits for a second callback
     * that reports whether the device is registered.
     */
    private fun requestLoginUrl(callback: (String) -> Unit, deviceId: String) {
        MobilePushManager.instance.checkDeviceRegistered { registered ->
            deliverLoginUrl(deviceId, callback, registered)
        }
    }

    /**
     * The stored "URL_AFTER_COCOA_LOGIN" value is read when the registration result arrives, not
     * when the login callback was registered.
     */
    private fun deliverLoginUrl(deviceId: String, callback: (String) -> Unit, registered: Boolean) {
        val urlAfterLogin = AppStateHelper.getStateValue("URL_AFTER_COCOA_LOGIN")
        callback.invoke(LoginUrlBuilder(deviceId, registered, urlAfterLogin).build())
    }

    /**
     * Reads whichever activity the tracker reports at call time; any other activity type, or none,
     * leaves everything unchanged.
     */
    private fun finishCordovaActivity() {
        val activity = MyAuApplication.ActivityTracker.currentActivity()
        if (activity is MyauCordovaActivity) {
            (activity as Activity).finish()
        }
    }

    // Reschedules the widget auto update to run once after the delay and toasts when it fires.
    private fun invokeAutoUpdate(activity: FragmentActivity) {
        // Locale.JAPAN only affects formatting symbols; the time zone is still the JVM default.
        val format = SimpleDateFormat("HH:mm:ss", Locale.JAPAN)
        val delaySec = 10
        val hour = 3600
        val milSec = 1000
        // With delaySec 10 and milSec 1000, targetTime is 10,000 ms after now. It is used only for
        // the time shown in the log and toast.
        val targetTime = Date(System.currentTimeMillis() + delaySec * milSec)
        val formattedTime = format.format(targetTime)
        val milSec2 = delaySec * milSec
        // When the "is_short_schedule" setting is "1", the delay is 10 × 3600 × 1000 = 36,000,000
        // ms. Any other value, including a missing one, gives 10 × 1000 = 10,000 ms. Both fit in
        // an Int before the toLong calls below.
        val delay = if (DevSettingsStore.getValue("is_short_schedule") == "1") delaySec * hour * milSec else milSec2

        val scheduler = PeriodicJobScheduler
        // The existing AUTO_UPDATE schedule is reset, and the start time and processing flag are
        // cleared, before the new job is scheduled at the end of this method.
        scheduler.resetSchedule(activity, JobType.AUTO_UPDATE)
        AppPrefs.apply {
            setAutoUpdateStartTime("")
            setAutoUpdateProcessing(false)
        }

        AppLog.logInfo("${delaySec}秒後にウィジェット自動更新を仮想実施します($formattedTime)")
        val message = "${delaySec}秒後にウィジェット自動更新を仮想実施します($formattedTime)"
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

        // This toast runs on the main looper after the same delay as the job. It is posted
        // separately from the scheduler, so it does not show whether the job actually ran.
        Handler(Looper.getMainLooper()).postDelayed(
            { showAutoUpdateToast(activity) },
            delay.toLong(),
        )
        // Uses the same delay value as the posted toast, converted to Long. The true argument is
        // passed unchanged to PeriodicJobScheduler.
        scheduler.schedulePeriodicJob(activity, JobType.AUTO_UPDATE, true, delay.toLong())
    }

    /**
     * Runs from the delayed Handler post, using the activity that was captured when the update was
     * invoked.
     */
    private fun showAutoUpdateToast(activity: FragmentActivity) {
        Toast.makeText(activity, "ウィジェット自動更新開始", Toast.LENGTH_SHORT).show()
    }
}
