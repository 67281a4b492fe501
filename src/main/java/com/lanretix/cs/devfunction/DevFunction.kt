/*
 * Supplies the app-specific half of the developer menu as a stateless singleton that implements
 * DevFunctionProtocol. Shared developer-menu code asks it which entries and categories to list,
 * then calls didTapped with the chosen entry. Most branches hand the work to DevFunctionUtil and
 * pass this object back, so the utility can call the other members here, such as the alert
 * builder, response parsing, the URL tables, the log filters and the job-id map. Every lasting
 * effect goes through CommonDataProvider, DevDataProvider, the job scheduler or other helpers;
 * nothing is kept in this object.
 */
package com.lanretix.cs.devfunction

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

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import app.auth2.AppVersionUtils
import app.auth2.ResponseParser
import com.lanretix.auuqcommon.apputil.commonpageutil.CheckContentResult
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.devfunction.DevDialogFragment
import com.lanretix.auuqcommon.devfunction.DevFunctionConst
import com.lanretix.auuqcommon.devfunction.DevFunctionProtocol
import com.lanretix.auuqcommon.devfunction.DevFunctionUtil
import com.lanretix.auuqcommon.devfunction.DisplayDataCategoryConst
import com.lanretix.auuqcommon.devfunction.logFilterSetting.Filter
import com.lanretix.auuqcommon.flux.action.BaseIFAction
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateActionDelegate
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.fragment.AnimationManager
import com.lanretix.auuqcommon.util.HttpUtil
import app.web.ImageCache as ImageUtil
import com.lanretix.auuqcommon.util.RequestBuilder
import com.lanretix.auuqcommon.util.log
import app.bridge.DialogBridge as AlertUtil
import app.bridge.MobilePushManager as MobilePushUtil
import app.bridge.PushMessageHelper
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.apputil.OpoUtil
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.action.MyauSettingDataUpdateAction
import com.lanretix.cs.common.logic.logics.ChatLogic
import com.lanretix.cs.common.logic.service.AutoUpdateJobs
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler
import com.lanretix.cs.common.util.NotificationUtil
import com.lanretix.cs.common.views.dialog.AlertCloseDialogClickListener
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.setting.TransitionConst
import com.lanretix.cs.views.ast.WebBrowserAuIdFragment
import com.lanretix.cs.views.opo.OpoNotificationUI
import com.lanretix.cs.wrapper.MyauLOLa

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.Response

object DevFunction : DevFunctionProtocol {

    /**
     * A view-only build gets a fixed list of 9 entries. Any other build gets 40 entries. COPY_DATA
     * appears only in the view-only list. The lists are returned in the order written, as a new
     * ArrayList on each call.
     */
    override fun getDevFuncConstList() = if (DevFunctionUtil.isViewOnlyBuild()) {
        arrayListOf(
            DevFunctionConst.DB_DUMP,
            DevFunctionConst.RUNNING_JOBS,
            DevFunctionConst.REPRO_PUSH,
            DevFunctionConst.SHOW_WEBVIEW_UPDATE,
            DevFunctionConst.COPY_DATA,
            DevFunctionConst.DISPLAY_DATA,
            DevFunctionConst.CHECK_RESPONSE_DATA,
            DevFunctionConst.SALESFORCE,
            DevFunctionConst.TEST_SITE
        )
    } else {
        arrayListOf(
            DevFunctionConst.URL_SETTING,
            DevFunctionConst.VIRTUAL_AU_ID,
            DevFunctionConst.LOG_FILTER,
            DevFunctionConst.DELETE_DATA_REFRESH_INTERVAL,
            DevFunctionConst.CLEAR_REFRESH_DATE,
            DevFunctionConst.RESET_IF_CACHE,
            DevFunctionConst.RESET_CLOSE_KEY,
            DevFunctionConst.RESET_PERMISSION_AND_TUTORIAL,
            DevFunctionConst.DETECT_DOZE,
            DevFunctionConst.DB_DUMP,
            DevFunctionConst.RUNNING_JOBS,
            DevFunctionConst.IS_SHORT_SCHEDULE,
            DevFunctionConst.CANCEL_HTTP_REQUEST,
            DevFunctionConst.REPRO_PUSH,
            DevFunctionConst.PUSH_TEST,
            DevFunctionConst.SHOW_WEBVIEW_UPDATE,
            DevFunctionConst.USE_APPEND_TEXT,
            DevFunctionConst.SEND_CRASH,
            DevFunctionConst.DL_CDX_ZIP,
            DevFunctionConst.CLEAR_CDX_PICTURE_VER,
            DevFunctionConst.CLEAR_CDX_NEWS_STATUS,
            DevFunctionConst.DOWNGRADE_FILE,
            DevFunctionConst.UPGRADE_ALL_FILE,
            DevFunctionConst.DOWNGRADE_SCREEN_INFO,
            DevFunctionConst.DOWNGRADE_WWW,
            DevFunctionConst.CLEAR_VERSION_UP_ACTION_DATA,
            DevFunctionConst.CLEAR_LOCATION_FLAG,
            DevFunctionConst.CANCEL_AUTO_UPDATE,
            DevFunctionConst.INVOKE_AUTO_UPDATE,
            DevFunctionConst.CLEAR_COOKIE,
            DevFunctionConst.DOWNGRADE_ALL_FILE,
            DevFunctionConst.DELETE_LOLA_DATA,
            DevFunctionConst.DISPLAY_DATA,
            DevFunctionConst.CHECK_RESPONSE_DATA,
            DevFunctionConst.SALESFORCE,
            DevFunctionConst.CHANGE_RESOURCE,
            DevFunctionConst.TEST_SITE,
            DevFunctionConst.CLEAR_RE_AGREED_SCREEN_VERSION,
            DevFunctionConst.IF_UPLOAD,
            DevFunctionConst.SELECT_WELCOME_CONVERSATION
        )
    }

    /**
     * Nine categories are offered to the display-data screen; addDisplayData leaves each
     * category's map unchanged.
     */
    override fun getDisplayDataCategory() = arrayListOf(
        DisplayDataCategoryConst.CDX,
        DisplayDataCategoryConst.KLOP2,
        DisplayDataCategoryConst.OPO,
        DisplayDataCategoryConst.LIVE_ENGAGE,
        DisplayDataCategoryConst.PUSH,
        DisplayDataCategoryConst.LOLA,
        DisplayDataCategoryConst.NAZS,
        DisplayDataCategoryConst.GA,
        DisplayDataCategoryConst.SELa
    )

    /**
     * Each entry is a map with exactly two keys, "name" and "url"; only one site is listed.
     */
    override fun getTestSiteCategory(): ArrayList<java.util.HashMap<String, String>> {
            return arrayListOf(
                hashMapOf("name" to "スキーマテスト", "url" to "https://files.example/file/csapl/app2_test/testlink/schemaUrl.html"),
                )
    }

    /**
     * Runs on the calling activity's thread. Constants without a branch here reach the empty else
     * and do nothing.
     */
    override fun didTapped(activity: FragmentActivity, devFunctionConst: DevFunctionConst) {
        when (devFunctionConst) {
            DevFunctionConst.URL_SETTING -> DevFunctionUtil.doUrlSetting(activity, this)
            DevFunctionConst.VIRTUAL_AU_ID -> DevFunctionUtil.doVirtualAuId(activity, this)
            DevFunctionConst.LOG_FILTER -> DevFunctionUtil.doLogFilter(activity, this)
            DevFunctionConst.DELETE_DATA_REFRESH_INTERVAL -> MyauUtil.clearAllIntervals()
            DevFunctionConst.CLEAR_REFRESH_DATE -> DevFunctionUtil.doClearRefreshDate(activity)

            // Clears every refresh interval, as DELETE_DATA_REFRESH_INTERVAL does, and then resets
            // the IF cache, so this entry covers both actions.
            DevFunctionConst.RESET_IF_CACHE -> {
                MyauUtil.clearAllIntervals()
                DevFunctionUtil.doResetIfCache(activity)
            }

            DevFunctionConst.RESET_CLOSE_KEY -> DevFunctionUtil.doResetCloseKey(activity)
            // Four flags are stored as the string "false", not as booleans. This happens before
            // the utility call, so they are already reset when it runs.
            DevFunctionConst.RESET_PERMISSION_AND_TUTORIAL -> {
                CommonDataProvider.saveNewUICoachMarkFlg("false")
                CommonDataProvider.saveNewUITutorialFlg("false")
                CommonDataProvider.saveCorrectAppData("pref_new_ui_splash_flg", "false")
                CommonDataProvider.saveCorrectAppData("pref_new_ui_popup_flg", "false")
                DevFunctionUtil.doResetPermissionAndTutorial(activity)
            }
            DevFunctionConst.DETECT_DOZE -> DevFunctionUtil.doDetectDoze(activity)
            DevFunctionConst.DB_DUMP -> DevFunctionUtil.doDbDump(activity)
            DevFunctionConst.RUNNING_JOBS -> DevFunctionUtil.doRunningJobs(activity, this)
            DevFunctionConst.IS_SHORT_SCHEDULE -> DevFunctionUtil.doIsShortSchedule(activity)
            DevFunctionConst.CANCEL_HTTP_REQUEST -> DevFunctionUtil.doCancelHttpRequest(activity)
            DevFunctionConst.REPRO_PUSH -> DevFunctionUtil.doDisplayPushDisperseRandomNum(activity)
            // Fires one of each notification kind in a row: a chat notification with an empty last
            // argument, a chat badge refresh, a local notification to MAV004001 with 0, and three
            // OPO notifications.
            DevFunctionConst.PUSH_TEST -> {
                activity.let {
                    ChatLogic.showNotification(
                        it,
                        "メッセージングPUSHのテスト",
                        "メッセージングFrom",
                        ""
                    )
                    ChatLogic.updateChatBadge()
                    NotificationUtil.showNotification(
                        it,
                        "ローカルPUSHのテスト",
                        TransitionConst.MAV004001,
                        0
                    )
                    // Each test payload is copied into a new HashMap<String, Any> before it is
                    // shown, so the three calls use three separate maps.
                    OpoNotificationUI.showNotification(
                        it,
                        HashMap<String, Any>(PushMessageHelper.buildTestData01())
                    )
                    OpoNotificationUI.showNotification(
                        it,
                        HashMap<String, Any>(PushMessageHelper.buildTestData02())
                    )
                    OpoNotificationUI.showNotification(
                        it,
                        HashMap<String, Any>(PushMessageHelper.buildTestData03())
                    )
                }
            }
            // The intent scheme is saved before the new activity is launched, so it is already
            // stored when NewUIMyauActivity starts. Finishing the menu activity afterwards leaves
            // only the new task on screen.
            DevFunctionConst.SHOW_WEBVIEW_UPDATE -> {
                CommonDataProvider.saveIntentScheme("myauaplcall://?p=MAV004005_5")
                val intent = Intent(activity, NewUIMyauActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }
            DevFunctionConst.USE_APPEND_TEXT -> DevFunctionUtil.doUseAppendText(activity)
            DevFunctionConst.SEND_CRASH -> DevFunctionUtil.doSendCrash()
            DevFunctionConst.DL_CDX_ZIP -> DevFunctionUtil.doDlCdxZip(activity, this)
            DevFunctionConst.CLEAR_CDX_PICTURE_VER -> DevFunctionUtil.doClearCdxPictureVer(activity)
            DevFunctionConst.CLEAR_CDX_NEWS_STATUS -> DevFunctionUtil.doClearCdxNewsStatus(activity)
            DevFunctionConst.DOWNGRADE_FILE -> DevFunctionUtil.doDowngradeFile(activity)
            DevFunctionConst.UPGRADE_ALL_FILE -> DevFunctionUtil.doUpgradeAllFile(activity)
            DevFunctionConst.DOWNGRADE_SCREEN_INFO -> DevFunctionUtil.doDowngradeScreenInfo(activity)
            DevFunctionConst.DOWNGRADE_WWW -> DevFunctionUtil.doDowngradeWww(activity)
            DevFunctionConst.CLEAR_VERSION_UP_ACTION_DATA -> DevFunctionUtil.doClearVersionUpActionData(activity)
            DevFunctionConst.CLEAR_LOCATION_FLAG -> DevFunctionUtil.doClearLocationFlag(activity)
            DevFunctionConst.CANCEL_AUTO_UPDATE -> {
                PeriodicJobScheduler.resetSchedule(activity, AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE)
                Toast.makeText(activity, "ウィジェット自動更新スケジュールをキャンセルしました", Toast.LENGTH_SHORT).show()
            }
            DevFunctionConst.INVOKE_AUTO_UPDATE -> {
                // Worked example: at 12:00:00 the shown time is 12:00:10, because 10 000 ms is
                // added to the current epoch milliseconds before formatting.
                val sdf = SimpleDateFormat("HH:mm:ss", Locale.JAPAN)
                val time = sdf.format(Date().time + 10 * 1000)
                // Evaluates as 10 * 1000L, giving a Long of 10 000 ms, which Handler.postDelayed
                // and schedulePeriodicJob both take.
                var delay = 10 * 1000.toLong()
                // When the debug value "is_short_schedule" is exactly "1", the delay becomes 10
                // 000 × 3600 = 36 000 000 ms, which is 10 hours. Any other value, or no value,
                // keeps 10 000 ms. The time shown to the user is always computed with 10 seconds.
                if (DevDataProvider.getDebugData("is_short_schedule") == "1") {
                    delay *= 3600
                }
                // The existing AUTO_UPDATE schedule is cancelled and the stored start time and
                // processing flag are cleared before the new one-shot schedule is made below.
                PeriodicJobScheduler.resetSchedule(activity, AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE)
                CommonDataProvider.saveAutoUpdateStartTime("")
                CommonDataProvider.saveAutoUpdateProcessing(false)
                log("10秒後にウィジェット自動更新を仮想実施します($time)")
                Toast.makeText(activity, "10秒後にウィジェット自動更新を仮想実施します($time)", Toast.LENGTH_LONG).show()
                // The toast runs on the main looper after the same delay given to the scheduler.
                // It only signals the start and does not watch the job itself.
                Handler(Looper.getMainLooper()).postDelayed(
                    { Toast.makeText(activity, "ウィジェット自動更新開始", Toast.LENGTH_SHORT).show() },
                    delay
                )
                PeriodicJobScheduler.schedulePeriodicJob(activity, AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE, true, delay)
            }
            DevFunctionConst.CLEAR_COOKIE -> DevFunctionUtil.doClearCookie(activity)
            DevFunctionConst.DOWNGRADE_ALL_FILE -> DevFunctionUtil.doDowngradeAllFile(activity)
            DevFunctionConst.DELETE_LOLA_DATA -> {
                // LOLa is initialised with this activity before the delete is attempted. The
                // Boolean result only chooses which toast is shown.
                MyauLOLa.createLolaWithInit(activity)
                if (MyauLOLa.deleteLOLaData()) {
                    Toast.makeText(
                        activity,
                        "LOLa情報を削除しました。",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        "LOLa情報を削除できませんでした。",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // The title passed here is the heading text for the per-IF response list.
            DevFunctionConst.CHECK_RESPONSE_DATA -> {
                DevFunctionUtil.doCheckResponseData(
                    activity,
                    this,
                    "各IFのレスポンス情報"
                )
            }
            DevFunctionConst.DISPLAY_DATA -> {
                // The instance id comes back through a callback, and a null id is stored as an
                // empty string. doDisplayData is called right after the callback is registered,
                // without waiting for it.
                AccessTotalUtil.getAppInstanceId { appInstanceId ->
                    DevDataProvider.saveAppInstanceId(appInstanceId ?: "")
                }
                DevFunctionUtil.doDisplayData(activity, this)
            }
            DevFunctionConst.SALESFORCE -> {
                // Two callbacks are nested: the device token arrives first, then the geofence
                // flag. The resource path is read, and doSalesforce runs, only inside the inner
                // callback, once both values are known.
                MobilePushUtil.fetchDeviceId { token ->
                    MobilePushUtil.getGeofenceEnabled { isAllowLocation ->
                        val resourcePath = MyauUtil.getACST("URL_AFTER_COCOA_LOGIN")
                        DevFunctionUtil.doSalesforce(
                            activity,
                            this,
                            token,
                            isAllowLocation,
                            resourcePath
                        )
                    }

                }
            }

            DevFunctionConst.TEST_SITE -> DevFunctionUtil.doTestSite(activity, this)
            DevFunctionConst.IF_UPLOAD -> DevFunctionUtil.doIfUpload(activity, this)
            DevFunctionConst.SELECT_WELCOME_CONVERSATION -> DevFunctionUtil.doWelcomeMessageStateChange(activity)

            DevFunctionConst.CHANGE_RESOURCE -> DevFunctionUtil.doChangeResource(activity, this)
            DevFunctionConst.CLEAR_RE_AGREED_SCREEN_VERSION -> {
                DevFunctionUtil.doClearReAgreedScreenVersion(activity)
            }
            else -> {}
        }
    }

    /**
     * Turns the raw body bytes into text by delegating to ResponseParser.decodeBody with the
     * response and data as given, either of which may be null.
     */
    override fun encodeContent(response: Response?, data: ByteArray?): String {
        return ResponseParser.decodeBody(response, data)
    }

    override fun checkContent(
        content: String,
        funcId: FuncId?,
        responseType: String,
        url: String,
        actionName: String
    ): CheckContentResult {
        // actionName is not used. Only the parse result's success flag and message are carried
        // into the returned CheckContentResult.
        return ResponseParser.parseResponse(
            content,
            funcId,
            responseType,
            url
        ).let { CheckContentResult(it.isSuccess(), it.message) }
    }

    /**
     * Passes every argument to the bridge's showAlert unchanged and in the same order. The
     * neutral, negative and dismiss parts may each be null.
     */
    override fun createAlertDialog(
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
        buttonIsAllCaps: Boolean
    ) {
        AlertUtil.showAlert(
            activity,
            title,
            message,
            positiveLabel,
            positiveListener,
            negativeLabel,
            negativeListener,
            dismissListener,
            neutralLabel,
            neutralListener,
            buttonIsAllCaps
        )
    }

    /**
     * Adapts a Kotlin lambda to a DialogInterface.OnClickListener. The override is the
     * one-argument onClick that AlertCloseDialogClickListener declares, so the lambda receives
     * neither the dialog nor the button.
     */
    override fun getAlertCloseDialogClickListener(onClick: () -> Unit): DialogInterface.OnClickListener {
        return object : AlertCloseDialogClickListener() {
            override fun onClick(dialog: DialogInterface) {
                onClick.invoke()
            }
        }
    }

    override fun getSettingDataUpdateActionDelegate(): SettingDataUpdateActionDelegate {
        // Returns a new MyauSettingDataUpdateAction on each call; no instance is shared.
        return MyauSettingDataUpdateAction()
    }

    override fun getResourceUrlBase(): String {
        // Base location for downloadable resources; it ends with a slash.
        return "https://files.example/file/csapl/myauapp3/resources/"
    }

    override fun getSelectUrlList(): HashMap<String, String> {
        // Keys are URL setting names and values are paths that each begin with "/". The www
        // archive is listed both whole and as chunks 0 and 1.
        return hashMapOf(
            "URL_VERSION_CHECK" to "/myauversion.json",
            "URL_GET_ZIP_RESOURCE" to "/app2_a_screeninfo.zip",
            "URL_GET_ZIP_RESOURCE_DX" to "/app3_a_www.zip",
            "URL_GET_ZIP_RESOURCE_DX_CHUNK_0" to "/app3_a_www_0.zip",
            "URL_GET_ZIP_RESOURCE_DX_CHUNK_1" to "/app3_a_www_1.zip"
        )
    }

    override fun getSendLogFileFullPath(): String {
        // The text log and its zip below are kept side by side in the same send_log folder under
        // the app's data directory.
        return "/data/data/com.lanretix.cs.app001/send_log/sendLog.txt"
    }

    override fun getSendLogZipFullPath(): String {
        return "/data/data/com.lanretix.cs.app001/send_log/sendLog.zip"
    }

    override fun getJobIdList(): HashMap<Int, String> {
        // Maps each JobType's jobId to its enum name. If two types shared a jobId, the later one
        // in values() would replace the earlier one.
        return hashMapOf<Int, String>().apply {
            for (jobId in AutoUpdateJobs.Dispatcher.JobType.values()) {
                put(jobId.jobId, jobId.name)
            }
        }
    }

    override fun getFILTER_MASTER_LIST(): ArrayList<Filter> {
        return ArrayList<Filter>().apply {
            // The first two entries are named sets that match several log tags at once; every
            // later entry matches one tag.
            add(
                Filter(
                    "画像ローディング (フィルタセット)", hashSetOf(
                        ImageUtil::class.java.simpleName, "Picasso"
                    )
                )
            )
            add(
                Filter(
                    "通信関連 (フィルタセット)",
                    hashSetOf(
                        HttpUtil::class.java.simpleName, RequestBuilder::class.java.simpleName,
                        Dispatcher::class.java.simpleName, "IFAction", "IFStore",
                        BaseStore::class.java.simpleName
                    )
                )
            )
            // Single-tag filters use class simpleName where the class is imported, so the tag
            // follows a class rename. Plain string literals are used for the other names.
            add(Filter(ImageUtil::class.java.simpleName))
            add(Filter("Picasso"))
            add(Filter("ViewPartsUtil"))
            add(Filter(BaseStore::class.java.simpleName))
            add(Filter(Dispatcher::class.java.simpleName))
            add(Filter("IFAction"))
            add(Filter("IFStore"))
            add(Filter(DataMapper::class.java.simpleName))
            add(Filter(Preference::class.java.simpleName))
            add(Filter(HttpUtil::class.java.simpleName))
            add(Filter(RequestBuilder::class.java.simpleName))
            add(Filter(AnimationManager::class.java.simpleName))
            // The escaped dollar sign forms the JVM name of the nested class, giving
            // "AnimationManager$AnimationManageListener" instead of a template reference.
            add(Filter("${AnimationManager::class.java.simpleName}\$AnimationManageListener"))
        }
    }

    override fun getCopyDataList(): LinkedHashMap<String, String> {
        // No data is offered for copying; a new empty map is returned each time.
        return LinkedHashMap()
    }

    /**
     * Only a WebBrowserAuIdFragment whose arguments hold the easy-login URL gets checked. Any
     * other fragment, null arguments or a missing URL yields false.
     */
    override fun isDebugAstToken(fragment: Fragment): Boolean {
        var isDebugAstToken = false
        if (fragment is WebBrowserAuIdFragment) {
            val easyPlgUrl = fragment.arguments?.getString(
                WebBrowserAuIdFragment.INTENT_KEY_EASY_LOGIN_URL
            )
            easyPlgUrl?.let {
                isDebugAstToken = DevDialogFragment.isDebugAstToken(it)
            }
        }
        return isDebugAstToken
    }

    override fun onChangedResource() {
        // The first block sleeps 500 ms on the worker side. The second block then finishes the
        // current activity, but only if it is a MyauCordovaActivity; any other activity, or none,
        // is left as is.
        AppVersionUtils.runAsyncWithPost(
            {
                Thread.sleep(500)
            },
            {
                val activity: Activity? = MyAuApplication.ActivityTracker.currentActivity
                if (activity is MyauCordovaActivity) {
                    activity.finish()
                }
            }
        )
    }

    override fun ifAction(actionName: ActionName, target: String, context: Context): BaseIFAction {
        // Every action built here has ActionType.IFAction; only the name, target and context vary.
        return IFAction(ActionType.IFAction, actionName, target, context)
    }

    override fun vAuIdPrefixForUploading(): String {
        // Fixed prefix for virtual IDs when they are uploaded.
        return "au"
    }

    override fun addDisplayData(category: DisplayDataCategoryConst, map: LinkedHashMap<String, String>): LinkedHashMap<String, String> {
        // Adds no extra rows; the caller's map is returned as the same object.
        return map
    }
}
