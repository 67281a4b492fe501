/*
 * Handles launch-related actions once their results arrive, deciding whether to stop the launch,
 * show a storage error dialog, hand over version-check state, or go on to a screen transition.
 * stored() first drops actions not aimed at delegator() and returns early on a resource-copy I/O
 * error or an outdated WebView, in both cases clearing the queue. It then records the
 * version-check status in AppPrefs and passes it to the next queued action. A StartAction is
 * posted to the handler and routed by handleLaunch through resolveScheme or resolveUrl to a
 * Cordova or new-UI screen. When the running action is the last one queued, new-UI post-launch
 * processing runs instead, and the observer may be detached once the queue is empty.
 */
package com.lanretix.cs.main

import android.app.Activity
import android.content.Context
import android.os.UserManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.action.ActionController
import app.action.ActionContext
import app.action.ActionKey
import app.action.ActionType
import app.action.ActionType2
import app.auth2.AppVersionUtils
import app.auth2.BrowserCheck
import com.lanretix.cs.common.apputil.MyauUtil
import app.bridge.DialogBridge
import com.lanretix.cs.common.apputil.HeaderUtil
import app.bridge.PushMessageHelper
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction
import com.lanretix.cs.common.logic.logics.AppVersionUpLogic
import app.launch.AppLaunchLifecycle
import app.navigation.OpoReceiveController
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.manager.FactoryManager
import app.sela.status.AppConstants.VersionCheckStatus
import app.web.AppLog
import com.lanretix.auuqcommon.resource.ResourceManager
import app.web.CookieHelper
import app.web.LogLevel2
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.flux.base.delegateList
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.cs.common.apputil.LoadingImageUtil
import com.lanretix.cs.common.flux.action.StartAction
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic
import url.scheme.SchemeUrls

/**
 * A singleton, so the action queue, the delegator and the observer registration are shared by
 * every caller.
 */
object AppLaunchController : ActionController() {

    val instance: AppLaunchController get() = this

    /**
     * The steps run in a fixed order: the target check, error handling, the skip check, the
     * setting-data-update handling, the status hand-over, and then either the posted transition or
     * the launch-end processing.
     */
    override fun stored(action: ActionContext) {
        val eventName =
            AccessTotalUtil.getElementCategory(action.screenId)
        val eventParams =
            AccessTotalUtil.getElementVariable("stored", action)
        AppLog.logEvent(eventName, eventParams, LogLevel2.START)

        // 行うべきactionかどうかチェック
        if (action.target != delegator()) {
            AppLog.logObject("${action.target} - ${action.type} - ${action.actionName}", "action実行対象外")
            AppLog.logEvent(eventName, eventParams, LogLevel2.END, "action実行対象外", true)
            return
        }

        AppLog.logInfo("-- stored start --")
        AppLog.logInfo("【アプリ起動】AppLaunchController.stored() actionName=${action.actionName}")
        // Logged only for actions that pass the target check, as an intermediate point of the
        // startup timing measurement.
        AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)

        val context = action.context
        // Only a LOAD_RESOURCE failure with FILE_INPUT_OUTPUT on a Cordova activity ends
        // processing here; any other error falls through to the normal steps below.
        action.errorInfo?.let {
            when (action.actionName) {
                ActionType.LOAD_RESOURCE -> {
                    val reasonId = action.errorInfo?.reasonId
                    AppLog.logInfo("腹持ちコピー失敗時のエラー処理 reasonId=${reasonId}")
                    if (reasonId == ReasonId.FILE_INPUT_OUTPUT && context is MyauCordovaActivity) {
                        showCapacityErrorDialogOrPrompt(context)
                        return
                    }
                }
                ActionType.IF_API_OPO_CLICK_THROUGH_REPORT -> OpoReceiveController.handleClickThroughReport(action)
                else -> Unit
            }
        }

        val key = ActionKey.VER_UP_ERROR
        // Maps the stored AppConst status to the AppConstants enum through rawValue; the result is
        // null when no state is stored under the key or it has another type.
        val versionCheckStatus = (action.getState(key) as? AppConst.VersionCheckStatus)?.let { VersionCheckStatus.fromString(it.rawValue) }

        // The whole queue is cleared before returning, so no later action runs; a new-UI activity
        // is additionally sent to screen MAV004005_5.
        if (shouldSkipLaunch(context)) {
            clearActions()
            if(context is NewUIMyauActivity){
                openScreen(action.context, "MAV004005_5")
            }
            return
        }

        if (action.actionName == ActionType.SETTING_DATA_UPDATE) {
            AppLog.logInfo("【アプリ起動】AppLaunchController.stored() versionCheckStatus=${versionCheckStatus}")

            val context = action.context
            val myauAppCompatActivity = context as? NewUIMyauActivity
            AppVersionUpLogic.processVersionUpAfterResourceDownload(myauAppCompatActivity)
            // With no status delivered, the stored status is reset to NONE and no queue handling
            // or reload takes place.
            if (versionCheckStatus == null) {
                AppPrefs.accessor.setVersionCheckStatus(VersionCheckStatus.NONE)
            } else {
                // A pending new-UI button scheme means the queued actions are obsolete, so they
                // are cleared before the status is saved.
                if (AppPrefs.accessor.isNewUiButtonSchemeFlag()) {
                    //実行中も含め、以降のタスクをLaunchEndAction以外全てクリア
                    AppLog.logInfo("【アプリ起動】AppLaunchController.stored() 以降のタスクをLaunchEndAction以外全てクリア")
                    AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
                    clearActions()
                }
                AppPrefs.accessor.setVersionCheckStatus(versionCheckStatus)

                val settingDataUpdateAction =
                    action as? SettingDataUpdateAction
                // A reload request queues a new StartAction that performs the home transition;
                // without one, any new-UI activity currently in front is finished.
                if (settingDataUpdateAction?.isReloadRequested() == true) {
                    AppLog.logInfo("【アプリ起動】AppLaunchController.stored() 新UIかつプロセスなし起動なのでホーム画面へ遷移させるActionをaddAction")
                    addAction(StartAction(ActionType2.StartAction, ActionType.NONE, delegator(), action.context, "", false), 1)
                } else {
                    AppLog.logInfo("【アプリ起動】AppLaunchController.stored() 新UIかつプロセスあり起動なので何もしない")
                    val holder = MyAuApplication.ActivityTracker
                    if (holder.isNewUiActivity) {
                        holder.currentActivity.finish()
                    }
                }
            }
        }

        if (action.actionName == ActionType.IF_API_OPO_CLICK_THROUGH_REPORT) {
            OpoReceiveController.handleClickThroughReport(action)
        }

        // 実行中のActionがあれば versionCheckStatus を引き継ぐ
        val runningAction = getRunningAction()
        if (versionCheckStatus != null && runningAction != null) {
            // 結果の届いたアクションはまだ実行中扱いなので、その次に待っているアクションへ渡す
            getActionList().firstOrNull { it !== action }?.setState(key, action.getState(key))
        }

        // The last queued action (nothing waits behind it) is the launch action: it triggers the
        // new-UI post-launch processing and later gets an observer.
        val isLaunchAction = (runningAction != null && getActionList().size == 1)

        // 自分が処理すべきaction
        if (action is StartAction) {
            // Posting defers the transition until stored() has returned, so the queue updates made
            // above are complete when handleAction runs.
            getHandler().post {
                handleAction(action,runningAction)
            }

        // 画面遷移処理ではない
        } else {
            if(isLaunchAction){
                AppPrefs.accessor.setNewUiButtonSchemeFlag(false)
                AppLog.logInfo("【アプリ起動】AppLaunchController.stored() 最後のActionでかつStartActionでないので、新UI起動時処理を実施")
                //新UIアプリ起動時速度計測
                AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
                processLaunchedNewUi()
                // Posted so that the empty-queue check in shouldRemoveObserver sees the queue
                // after the running action has finished.
                getHandler().post {
                    if(runningAction!=null){
                        registerObserver(runningAction)
                    }
                }
            }

            AppLog.logInfo("画面遷移アクションでないため、アクションのみ実行して処理中断。 " + action.actionName)
            AppLog.logEvent(eventName, eventParams, LogLevel2.END, null, true)
        }
    }

    /**
     * With an OPO id parameter, http URLs, internal-browser URLs and new-UI contexts are resolved
     * by PushMessageHelper; otherwise the converted screen id is stored as the pending new-UI
     * scheme and the default screen URI is returned. A URL without the parameter is returned
     * unchanged.
     */
    private fun resolveUrl(request: StartAction): String {
        val url = request.url
        val screenId = convertScreenId(SchemeUrls.getPrimaryUrl(url))
        return if(PushMessageHelper.hasOpoIdParam(url)){
            when {
                PushMessageHelper.isHttpUrl(url) || MyauUtil.isInternalBrowserUrl(url) || request.context is NewUIMyauActivity -> {
                    PushMessageHelper.resolveUrl(url)
                }
                else -> {
                    AppPrefs.accessor.setNewUiAppScheme(screenId)
                    transition().createUri(transition().defaultScreenId())
                }
            }
        }else{
            request.url
        }
    }

    /**
     * Only ever removes this controller from the action's store, and only when
     * shouldRemoveObserver holds.
     */
    private fun registerObserver(action: ActionContext) {
        if (shouldRemoveObserver()) action.store.removeObserver(this)
    }

    /**
     * 実行中のActionがなく、ActionQueueに登録済みならtrue
     */
    private fun shouldRemoveObserver(): Boolean {
        val isEmpty = getActionList().isEmpty()
        val contains = delegateList.contains(this)
        AppLog.logInfo("【アプリ起動】AppLaunchController removeObserver() isEmpty=${isEmpty} contains=${contains}")
        // True only when no actions remain queued and this controller is still in delegateList.
        return isEmpty && contains
    }

    /**
     * サブユーザーなら専用ダイアログ、それ以外は容量不足エラーダイアログを表示
     */
    private fun showCapacityErrorDialogOrPrompt(activity: MyauCordovaActivity) {
        // A null UserManager is handled like the system user, so the storage dialog is shown.
        val userManager = ContextCompat.getSystemService(activity, UserManager::class.java)
        if (userManager != null && !userManager.isSystemUser) {
            showSubUserErrorDialog(activity)
            return
        }
        showCapacityErrorDialog(activity)
    }

    private fun showCapacityErrorDialog(activity: MyauCordovaActivity) {
        AppLog.logInfo("容量不足エラーダイアログを表示")
        // The dialog callback empties the queues of both launch controllers and hides the loading
        // image, so no further launch step runs after the dialog closes.
        MyauUtil.showLowStorageDialog(activity) {
            clearActions()
            SubAppLaunchController.clearActions()
            val loader = LoadingImageUtil
            loader.hide()
            AppLog.logInfo("アプリ終了前処理完了 actionList(main)=${getActionList()} actionList(sub)=${SubAppLaunchController.getActionList()} isLoading=${loader.isLoading()}")
        }
    }

    /**
     * Does the same cleanup as the storage dialog, but for a user who is not the system user.
     */
    private fun showSubUserErrorDialog(activity: MyauCordovaActivity) {
        AppLog.logInfo("サブユーザーエラーダイアログを表示")
        MyauUtil.showSubUserDialog(activity) {
            clearActions()
            SubAppLaunchController.clearActions()
            val loader = LoadingImageUtil
            loader.hide()
            AppLog.logInfo("アプリ終了前処理完了 actionList(main)=${getActionList()} actionList(sub)=${SubAppLaunchController.getActionList()} isLoading=${loader.isLoading()}")
        }
    }

    /**
     * The cast holds because stored() calls this only from its StartAction branch.
     */
    private fun handleAction(action: ActionContext,runningAction: ActionContext?) {
        handleLaunch(action as StartAction)
        if (runningAction != null && delegateList.contains(this)) {
            registerObserver(runningAction)
        }
    }

    /**
     * CordovaおよびNewUiの起動処理
     */
    private fun handleLaunch(action: StartAction) {
        // Contexts that are neither activity type are ignored, so no transition happens for them.
        when (val context = action.context) {
            is MyauCordovaActivity -> {
                DataMapper.clearData("loginControlInfo")
                AppLog.logEvent("", "【進捗率調査用】Main    ", LogLevel2.HALFWAY,"  Cordovaの起動開始  ")
                context.loadLaunchUrl()
            }
            is NewUIMyauActivity -> {
                // The login screen opens as a modal instead of a fragment.
                if(context.getScreenId(action.url)=="LOGIN"){
                    DialogBridge.showModal(context, action.url, true)
                }else{
                    // A null scheme means no transition at all; a blank one starts the default
                    // transition instead of a scheme fragment.
                    val scheme = resolveScheme(action)
                    scheme?.let { url ->
                        HeaderUtil.initHeader(context)
                        if (url.isNotBlank()) {
                            context.startFragmentByScheme(url)
                        }else{
                            transition().startCdxTransitionAction(context)
                        }
                        val eventName =
                            AccessTotalUtil.getElementCategory(action.screenId)
                        val eventParams =
                            AccessTotalUtil.getElementVariable("stored", action)
                        AppLog.logEvent(
                            eventName,
                            eventParams,
                            LogLevel2.END,
                            "画面遷移" + scheme,
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * Callers pass this only a NewUIMyauActivity; any other context makes the cast throw.
     */
    private fun openScreen(context: Context?, scheme: String) {
        val activity = context as NewUIMyauActivity
        activity.startFragmentByScheme(transition().createUri(scheme))
    }

    /**
     * 指定種別のアクションが実行中リストにあるかを確認
     */
    private fun hasAction(type: ActionType?): Boolean {
        // Locks on the controller while scanning, so that a concurrent clear or add does not
        // change the list during iteration.
        synchronized(this) {
            getActionList().forEach { action ->
                if (type == action.actionName) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Schemeより遷移先を解決
     */
    private fun resolveScheme(request: StartAction): String? {
        // IF0013取得中の場合、ログイン情報をクリア
        if (CommonDataProvider.getIf0248ProcessingFlg()) {
            AppLog.logInfo("IF0013取得中のため、ログイン情報をクリア")
            // Without an AppCompatActivity nothing is cleared and null is returned, so
            // handleLaunch does no transition.
            val launchActivity: AppCompatActivity = request.context as? AppCompatActivity ?: return null
            CookieHelper.clearCookies()
            MyauUtil.clearAuIdData(launchActivity)
            FactoryManager.lolaLoginFactory.createLOLaWrapper().clearData()
            AppPrefs.accessor.setAuIdLoginStatus(false)
            return transition().createUri(transition().defaultScreenId())
        }

        // On an OS without new-UI support the raw URL is used as is.
        if (!MyauUtil.isNewUISupportedOS()) return request.url
        if (request.url.isBlank())
            return transition().createUri(transition().defaultScreenId())
        val isNewUIActivity = request.context is NewUIMyauActivity
        if (!isNewUIActivity) {
            // Internal-browser URLs only store the pending scheme; returning null suppresses the
            // transition.
            if (MyauUtil.isInternalBrowserUrl(request.url)) {
                handleAplCall(request)
                return null
            } else {
                val screenId = SchemeUrls.getPrimaryUrl(request.url)
                // Stores the screen id if it has a native screen, otherwise stores "tempScheme",
                // unless the URL is the MODAL_DEFAULT URI.
                val appScheme = screenId.takeIf { transition().isAvailableNativeScreen(it) }
                if (appScheme != null) {
                    AppPrefs.accessor.setNewUiAppScheme(appScheme)
                } else {
                    if (request.url != transition().createUri("MODAL_DEFAULT")) {
                        AppPrefs.accessor.setNewUiAppScheme("tempScheme")
                    }
                }
                val newUiScreenId = convertScreenId(screenId)
                // Every occurrence of the old id in the URL is replaced; for example, an id
                // missing from the conversion list becomes MAV100001 wherever it appears.
                val newUrl = request.url.replace(screenId, newUiScreenId)
                AppPrefs.accessor.setShouldCheckSchemaUrlWhiteList(true)
                // In temp-scheme mode the converted id is only stored: URLs containing MAV004001
                // go to the default screen and others return null, so no transition happens.
                return if (BrowserCheck.isTempSchemeEnabled()) {
                    AppPrefs.accessor.setNewUiAppScheme(newUiScreenId)
                    if (request.url.contains("MAV004001")) {
                        transition().createUri(transition().defaultScreenId())
                    } else {
                        null
                    }
                } else {
                    newUrl
                }
            }
        }
        return resolveUrl(request)
    }

    // 対象Activityで読み込み系Actionが実行中でなければ、ブラウザの準備状態を返す
    private fun shouldSkipLaunch(context: Context?): Boolean {
        // Skips only when no loading action of the matching type is queued and the WebView is
        // outdated; while that loading action is queued, the outdated check is not made.
        when(context){
            is MyauCordovaActivity -> {
                if (!(hasAction(ActionType.LOAD_RESOURCE))) {
                    if (BrowserCheck.isWebViewVersionOutdated()) return true
                }
            }
            is NewUIMyauActivity -> {
                if (!(hasAction(ActionType.SETTING_DATA_UPDATE))) {
                    if (BrowserCheck.isWebViewVersionOutdated()) return true
                }
            }
            else -> return false
        }
        return false
    }

    /**
     * Finishes a new-UI activity in front so that the Cordova activity below it becomes visible.
     */
    private fun popToCordova() {
        val activity: Activity? = MyAuApplication.ActivityTracker.findCurrentActivity
        if (activity is NewUIMyauActivity) {
            AppLog.logInfo("【アプリ起動】WebUIUtil.popToMyauCordovaActivity() スキーマ起動前にNewUIMyauActivityをfinish")
            // 新UIアプリ起動時速度計測
            AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
            activity.finish()
        }
    }

    private fun handleAplCall(request: StartAction) {
        val aplScheme = SchemeUrls.getUrlForScheme(request.url)
        // For an aplcall URL only its primary part is stored as the pending scheme; otherwise the
        // whole resolved URL is stored.
        if (aplScheme.startsWith("myauaplcall://")) {
            AppPrefs.accessor.setNewUiAppScheme(SchemeUrls.getPrimaryUrl(aplScheme))
        } else {
            AppPrefs.accessor.setNewUiAppScheme(aplScheme)
        }
    }

    /**
     * 新UIアプリ起動時のWeb側イベント処理
     */
    private fun processLaunchedNewUi() {
        // Resources are loaded before anything else. The rest runs only while a MyAu activity is
        // tracked and, for the Cordova steps, only if the plugin's activity is a
        // MyauCordovaActivity.
        ResourceManager.loadResource(true)
        val holder = MyAuApplication.ActivityTracker
        if (holder.isMyAuActivity) {
            AppLog.logInfo("【アプリ起動】WebUIUtil.processLaunchedNewUI() 新UIのActivityが起動しているので、新UI起動時処理実施")
            // 新UIアプリ起動時速度計測
            AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
            val isBrowserCheckedOnLaunch = BrowserCheck.isWebViewUnsupported()
            if (isBrowserCheckedOnLaunch) {
                // スキーマ起動前にMyauCordovaActivityが前面に来るようにする
                AppLog.logInfo("【アプリ起動】WebUIUtil.processLaunchedNewUI() スキーマ起動前にMyauCordovaActivityが前面に来るようにする")
                // 新UIアプリ起動時速度計測
                AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
                popToCordova()
            }
            val cvPlugin =
                CVSendAppDataPluginLogic.getInstance()?.mPlugin
            val activity =
                cvPlugin?.activity as? MyauCordovaActivity
            activity?.let { cordovaActivity ->
                val hasUpdated = AppLaunchLifecycle.applyUpdatedResources(cordovaActivity)
                if (hasUpdated) {
                    AppLog.logInfo("【アプリ起動】WebUIUtil.processLaunchedNewUI() バージョンアップして Cordova を再起動")
                } else {
                    AppLog.logInfo("【アプリ起動】WebUIUtil.processLaunchedNewUI() WebのTabLaunchActionを実行")
                    //新UIアプリ起動時速度計測
                    AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
                    AppLog.logInfo("updateSupportUnreadBadge実行する")
                    cordovaActivity.callJsFunction("updateSupportUnreadBadge")
                    AppLaunchLifecycle.callTabLaunchAction2(cordovaActivity)
                }
            }
        }
    }

    /**
     * Empty or null ids give "". Ids starting with MAV1 are returned unchanged; others are looked
     * up in the config pairs, where the first match wins and a miss gives MAV100001. For example,
     * "MAV100010" stays as it is, and "MAV004001" becomes its paired id, or MAV100001 if no pair
     * exists.
     */
    fun convertScreenId(oldId: String?): String {
        if (oldId.isNullOrEmpty()) {
            return ""
        }

        if (oldId?.startsWith("MAV1") != true) {
            val convertList = AppVersionUtils.getConfigPairs(
                "SCREEN_ID_CONVERT_LIST_FROM_APP2_TO_APP3"
            )

            var newId = "MAV100001"
            for (result in convertList) {
                if (oldId == result.first) {
                    newId = result.second
                    break
                }
            }
            return newId
        }
        // oldId is non-null here because of the check at the top, so the fallback is never used.
        return oldId ?: ""
    }

    /**
     * Shows the current queue contents, which is what the log lines in the dialog callbacks print.
     */
    override fun toString(): String {
        return "AppLaunchController actionList=${getActionList()}"
    }
}
