/*
 * Runs the launch sequence of the Cordova-hosted activity. onPreCreate sets the transition and
 * orientation. onCreate initialises the SDK, applies pending version-up work and directory swaps,
 * queues a StartAction and requests permissions. onResume decides whether to queue and run the
 * launch action chain on AppLaunchController and SubAppLaunchController. The isCreating flag
 * carries state from onCreate into the next onResume, so the calls must follow lifecycle order on
 * one instance. Companion functions rotate directories under the local CDX web path to swap in
 * downloaded web assets and yaml, and restart Cordova through reloadApp.
 */
package app.launch

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import app.action.ActionType
import app.action.ActionType2
import app.auth2.AppVersionUtils
import app.auth2.LogWriter
import app.auth2.PermissionHelper
import app.auth2.SdkInitializer
import app.auth2.TraceManager
import app.bridge.SessionState
import app.config.AppConfig
import com.lanretix.auuqcommon.flux.action.AppVersionCheckAction as AppVersionCheckRequest
import app.ifaction.LolaLoginAction
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction
import prefs.AppHolder
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import app.sela.status.StartEvent
import com.lanretix.cs.common.flux.action.LoadResourceAction
import app.update.ReproMessageAction
import com.lanretix.cs.common.flux.action.MyauSettingDataUpdateAction as SettingDataUpdateParser
import com.lanretix.cs.common.flux.action.StartAction
import app.update.SyncAction
import app.web.AppLogger
import app.web.AppResources
import app.web.CookieHelper
import app.web.DeviceInfo
import app.web.LogLevel2
import com.lanretix.auuqcommon.apputil.IntervalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.logic.logics.AppVersionUpLogic
import com.lanretix.cs.common.logic.logics.ChatLogic
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.main.SubAppLaunchController
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import java.io.File

class AppLaunchLifecycle {
    /**
     * True from the start of onCreate until the end of the following onResume. It lets onResume
     * and appLaunchCommon tell a fresh creation apart from later resumes.
     */
    private var isCreating = false
    private var orientation = 0
    /**
     * Set through setAutoUpdateSyncAction and consumed by a plain resume, meaning one that is
     * neither the first after creation nor a launch resume. That resume runs it asynchronously and
     * then clears it, so each stored action runs at most once.
     */
    private var autoUpdateSyncAction: SyncAction? = null

    fun onPreCreate(activity: MyauCordovaActivity) {
        // アプリ起動アニメーションなし
        activity.overridePendingTransition(0, 0)

        // タブレットでない場合は縦固定
        if (!DeviceInfo.isTablet) {
            // Tablets keep their default orientation; other devices are locked to portrait.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        orientation = activity.resources.configuration.orientation
    }

    fun onCreate(activity: MyauCordovaActivity) {
        AppLogger.trace(activity.javaClass.simpleName, activity.javaClass.simpleName, LogLevel2.START)
        AppLogger.trace(activity.javaClass.simpleName, "10.onCreate", LogLevel2.START)
        AppLogger.debug("onCreate() start")
        // Set first so that the onResume following this creation is handled as the first launch
        // resume.
        isCreating = true

        // The application context is stored in AppHolder before the SDK is initialised on the next
        // lines.
        AppHolder.setApplicationContext(AppResources.getContext())
        AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "LOLaライブラリ初期化完了")
        SdkInitializer.initAppImpl(AppResources.getContext())
        (activity as? MyauCordovaActivity)?.let { 
            it.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LIBRARY_INIT)
        }
        LogWriter.checkLogFile()

        // Returns whether the solutions xml changed during version-up; when it did, the local
        // resource load below is skipped.
        val isChangedSolutionsXml = AppVersionUpLogic.processVersionUpIfNeeded(activity)

        AppPrefs.let { prefs -> 
            if (prefs.is800MigrateLogout()) {
                // The flag is cleared before the auId data is cleared, so this migration logout
                // happens only once.
                prefs.set800MigrateLogoutFlag(false)
                MyauUtil.clearAuIdData(activity)
            }
        }
        if (!isChangedSolutionsXml) {
            ResourceManager.loadResource(true)
            AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "ローカルのscreeninfoのデータをメモリへコピー完了")
            (activity as? MyauCordovaActivity)?.let { 
                it.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOAD_RESOURCE_COPY)
            }
        }

        // Queues the StartAction and schedules the periodic auto-update job before the update
        // swaps and the permission request.
        startLaunchAction(activity)
        AppLogger.trace(activity.javaClass.simpleName, "10.onCreate", LogLevel2.END, isEnd = true)
        AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "KPPプロビ完了")
        (activity as? MyauCordovaActivity)?.let { 
            it.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOLA_KPP_PROVISIONING)
        }

        val prefs = AppPrefs
        // A pending web asset update swaps the whole web directory first; a flagged screen info
        // update then swaps the yaml directory inside the newly active tree.
        if (prefs.isCdxWwwUpdate()) {
            applyStaticYamlUpdate()
        }

        if (prefs.isScreenInfoUpdated()) {
            swapStaticYamlResource()
        }

        // 権限系のリクエスト
        activity.initPermissions()
    }

    fun onResume(activity: MyauCordovaActivity) {
        // On the first resume after creation, the activity-level START trace was already written
        // in onCreate, so it is written here only for later resumes.
        if (!isCreating) {
            AppLogger.trace(activity.javaClass.simpleName, activity.javaClass.simpleName, LogLevel2.START)
        }
        AppLogger.trace(activity.javaClass.simpleName, "30.onResume", LogLevel2.START)
        AppLogger.debug("onResume() start")

        if (isCreating) {
            // The chat badge refresh runs only on the first resume after creation.
            getNumUnreadMessages(activity)
        }

        AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "メッセージ未読件数取得完了")
        (activity as? MyauCordovaActivity)?.let { 
            it.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_GET_UNREAD_MESSAGES)
        }

        // 一時停止フラグを下げる
        DataMapper.getDataMap("loginControlInfo")?.get("info")
            .let { it as? LolaLoginAction.LoginControlInfo }
            .let { (it ?: LolaLoginAction.LoginControlInfo()) }
            .let {
                it.mIsPausing = false
                // Loads the login control info from DataMapper and falls back to a new default
                // object when the entry is missing or of another type. It clears the pausing flag
                // and saves the object back under the same key.
                DataMapper.saveData("loginControlInfo", hashMapOf("info" to it))
            }

        // アプリ起動実行すべき条件を満たしているかどうか
        val isExecAppLaunch = AppPrefs.isNewUiExecAppLaunch() && !SessionState.isActive()
        appLaunchCommon(activity, isExecAppLaunch)
        AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "使用状況のGA送信完了")
        AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.END, "測定完了")

        // Creation or a launch resume runs the main controller and, if it has dispatch entries,
        // the sub controller asynchronously. Any other resume only runs a pending
        // autoUpdateSyncAction.
        if (!isCreating && !isExecAppLaunch) {
            autoUpdateSyncAction?.let {
                AppLogger.debug("【アプリ起動】 appLaunchCommon() autoUpdateSyncAction.action非同期実行")
                it.execAsync()
                autoUpdateSyncAction = null
            }
        } else {
            AppLogger.trace("", "【進捗率調査用】Main    ", LogLevel2.START, "測定開始")

            // アプリ起動時処理
            AppVersionUtils.runAsyncWithPost({
                AppLogger.debug("【アプリ起動】 appLaunchCommon() AppLaunchController.action非同期実行")
                AppLogger.trace("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
                AppLaunchController.instance.action(activity)
            }, {})

            // The sub controller runs only when its dispatch bean map has entries.
            if (SubAppLaunchController.instance.getDispatchBeanMap().isEmpty()) {
                AppLogger.debug("【アプリ起動】 appLaunchCommon() SubAppLaunchController.action実行不要")
            } else {
                AppLogger.trace("", "【進捗率調査用】     Sub", LogLevel2.START, "測定開始")

                // サブアプリ起動時処理
                AppVersionUtils.runAsyncWithPost({
                    AppLogger.debug("【アプリ起動】 appLaunchCommon() SubAppLaunchController.action非同期実行")
                    SubAppLaunchController.instance.action(activity)
                }, {})
            }
        }

        // Cleared last so that every later resume of this instance counts as a plain resume.
        isCreating = false
        AppLogger.trace(activity.javaClass.simpleName, "30.onResume", LogLevel2.END, isEnd = true)
    }

    // onResume で非同期実行する同期アクションを保持する
    fun setAutoUpdateSyncAction(action: SyncAction) {
        // The stored action runs on the next plain resume, not on creation or a launch resume.
        autoUpdateSyncAction = action
    }

    /**
     * アプリ・サブアプリ共通アプリ起動時処理
     */
    private fun appLaunchCommon(activity: MyauCordovaActivity, isExecAppLaunch: Boolean) {
        AppLogger.debug("【アプリ起動】 appLaunchCommon() アプリ起動時処理をするかどうか= ${isCreating || isExecAppLaunch}")

        AppLogger.trace("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)

        // True when the VER_CHECK interval is not in its period, with VERSION_CHECK_INTERVAL as
        // the fixed value key and 3600 as the default.
        val isVersionCheckRequired =
            !IntervalUtil.isIntervalPeriod(
                AppConst.MyauIntervalType.VER_CHECK, 
                fixedValueKey = "VERSION_CHECK_INTERVAL", 
                defaultValue = 3600)

        if (isCreating || isVersionCheckRequired) {
            // The APP_START_2 trace is removed on creation or whenever a version check is due.
            TraceManager.removeTrace(StartEvent.APP_START_2)
        }

        if (isCreating || isExecAppLaunch) {
            val appStatusRequired = isVersionCheckRequired
            val prefs = AppPrefs

            // The loading state and progress are reset before either branch below, including the
            // branch that only sets the status to NONE.
            prefs.setLoadingState(AppConstants.LoadingState.RUNNING.value)
            prefs.setLoadingProgress("0")
            // The full chain of version check, setting update, resource load and sync is queued on
            // create, or on a launch resume whose check interval has passed. A launch resume
            // with the interval not yet passed only resets the status to NONE.
            if (!isCreating && !appStatusRequired) {
                prefs.setVersionCheckStatus(AppConstants.VersionCheckStatus.NONE)
            } else {
                AppLogger.debug("【アプリ起動】 appLaunchCommon() バージョンチェック、Zipダウンロード要実行")
                val id = activity.javaClass.simpleName
                // いったんバージョンチェック中状態にしておく
                prefs.setVersionCheckStatus(AppConstants.VersionCheckStatus.SCHEDULED)

                // アプリバージョンチェック
                SubAppLaunchController.instance.addAction(
                    AppVersionCheckRequest(
                        ActionType2.AppVersionCheckAction, 
                        ActionType.APP_VERSION_CHECK, 
                        SubAppLaunchController.instance.delegator(), 
                        activity).apply {
                            screenId = id
                            appStartProcessId = 40
                            // The version check and the setting update actions both set these two
                            // cancel flags.
                            getArgs()["needCancelBackgroundRequest"] = true
                            getArgs()["needCancelRequestDuringSELaAuth"] = true
                        })

                // 設定データ更新チェック
                val parser = SettingDataUpdateParser()
                val isNewUiButtonScheme = prefs.isNewUiButtonSchemeFlag()
                SubAppLaunchController.instance.addAction(
                    SettingDataUpdateAction(
                        ActionType2.SettingDataUpdateAction, 
                        ActionType.SETTING_DATA_UPDATE, 
                        SubAppLaunchController.instance.delegator(), 
                        activity, 
                        parser).apply {
                            // A reload is requested on creation, or on a resume when the new UI
                            // button scheme flag is set.
                            setReloadRequested(isCreating || isNewUiButtonScheme)
                            screenId = id
                            appStartProcessId = 50
                            getArgs()["needCancelBackgroundRequest"] = true
                            getArgs()["needCancelRequestDuringSELaAuth"] = true
                        })

                // ===============================================================================
                // リソース読み込み
                // ===============================================================================
                val loadResourceAction = LoadResourceAction(
                    ActionType2.LoadResourceAction, 
                    ActionType.LOAD_RESOURCE, 
                    AppLaunchController.instance.delegator(), 
                    activity).apply {
                        screenId = id
                    }

                AppLaunchController.instance.addAction(
                    loadResourceAction
                )

                //===============================================================================
                // アプリ起動時同期
                //===============================================================================
                val action = SyncAction(
                    ActionType2.SyncAction,
                    ActionType.SYNC_LAUNCH_ACTION,
                    SubAppLaunchController.instance.delegator(),
                    activity
                ).apply {
                    screenId = id
                    appStartProcessId = 0
                    setLoadResourceAction(loadResourceAction)
                }

                SubAppLaunchController.instance.addAction(action)
                
                // Called only after the version check, setting update and sync actions are all
                // queued on the sub controller.
                SubAppLaunchController.instance.onAsyncAction()

                // On a button scheme resume, the loading state is marked CORDOVA_LOADED and the
                // SessionState resource loader is initialised again.
                if (isNewUiButtonScheme && !isCreating) {
                    prefs.setLoadingState(AppConstants.LoadingState.CORDOVA_LOADED.value)
                    initResourceLoader(activity)
                }
            }

            // When the auId login flag is not set, the code clears cookies, auId data and the LOLa
            // wrapper data. It then records the logged-out status and sets the flag to run the
            // shift to LOLa.
            if (!prefs.isAuIdLoggedIn()) {
                AppLogger.debug("lola: aST移行完了していないのでログアウトする")

                CookieHelper.clearCookies()
                MyauUtil.clearAuIdData(activity)
                FactoryManager.lolaLoginFactory.createLOLaWrapper().clearData()

                prefs.setAuIdLoginStatus(false)
                prefs.setExecShiftToLola(true)
            }

            // repro メッセージ表示
            AppLaunchController.instance.addAction(
                ReproMessageAction(
                    ActionType2.ReproShowMessage, 
                    ActionType.REPRO_SHOW_MESSAGE, 
                    AppLaunchController.instance.delegator(), 
                    activity))

            AppLaunchController.instance.addAction(
                LolaLoginAction(
                    ActionType2.LOLaLoginAction, 
                    ActionType.LOLA_KPP_PROVISIONING, 
                    AppLaunchController.instance.delegator(), 
                    activity))

            // The CDX image download starts only when both the bundle image update flag and the
            // download-required check are true.
            if (CommonDataProvider.getCdxBundleImageUpdateFlg() && ResourceManager.isCdxImageDownloadRequired()) {
                AppLogger.debug("アプリ起動時のCDXの画像ファイルのダウンロード開始")
                ResourceManager.downloadCdxImageIfNeeded()
            }
            AppLogger.trace("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "www画像ダウンロード(必要であれば)")
            (activity as? MyauCordovaActivity)?.let { 
                it.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_DOWNLOAD_IMAGE_IF_NEEDED)
            }
        }

        // The Lemonade flag is reset on creation or when the interval has not passed. A
        // non-creation call with the check due leaves it unchanged.
        if (isCreating || !isVersionCheckRequired) {
            // Lemonadeリクエストフラグリセット
            AppPrefs.setLemonadeRequested(false)
            AppLogger.debug("[SFMC] Lemonadeリクエストフラグリセット")
        }
    }

    private fun getNumUnreadMessages(context: Context) {
        AppLogger.trace(
            context.javaClass.simpleName, "getNumUnreadMessages", LogLevel2.START)

        // ChatLogic.updateChatBadge is wrapped in START and END traces keyed by the context class
        // name.
        ChatLogic.updateChatBadge()

        AppLogger.trace(
            context.javaClass.simpleName, "getNumUnreadMessages", LogLevel2.END)
    }

    private fun startLaunchAction(context: Context) {
        // <アプリ起動に伴う定期処理設定>
        PeriodicJobScheduler.scheduleAutoUpdate(context)

        val controller = AppLaunchController.instance
        val action = StartAction(
            ActionType2.StartAction,
            ActionType.NONE,
            controller.delegator(),
            context,
            isRetry = false)
        action.screenId = context.javaClass.simpleName
        action.appStartProcessId = 60
        // The StartAction is added with a second argument of 1, unlike the other addAction calls
        // in this class.
        controller.addAction(action, 1)
    }

    /**
     * パーミッションリクエスけとダイアログ表示制御
     */
    private fun MyauCordovaActivity.initPermissions() {
        // プロセスなし起動の場合は ダイアログを出さない
        val noProcessSchemeUrl = this.intent.extras?.getString("launch_no_process_scheme_url")
        // When the launch carries a no-process scheme URL that SdkInitializer recognises as a SELa
        // auth URL, the method returns before any permission dialog.
        if (noProcessSchemeUrl != null && SdkInitializer.isSelaAuthUrl(noProcessSchemeUrl)) {
            AppLogger.debug("SELaかつプロセスなし起動のためパーミッションダイアログを出さない")
            return
        }

        // パーミッションダイアログの表示 (通知パーミッション)
        // Android13 以上の場合は、パーミッションダイアログ表示
        val permissions: MutableList<String> = mutableListOf()
        // POST_NOTIFICATIONS is requested only at API 33 or higher. Below that the list stays
        // empty and no request is made.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (permissions.isNotEmpty()) {
            PermissionHelper.requestPermissionsFor(
                this,
                null,
                permissions.toTypedArray(),
                requestCode = AppConstants.RequestCode.PERMISSION_APP_START
            )
        }
    }

    companion object {
        /**
         * Returns true when Cordova was restarted. With a web update pending, the yaml is swapped
         * if flagged, then restartCordova(activity, true) rotates the web directory. Otherwise
         * applyUpdatedScreenInfoResource decides the result.
         */
        fun applyUpdatedResources(activity: MyauCordovaActivity): Boolean {
            val prefs = AppPrefs
            return if (prefs.isCdxWwwUpdate()) {
                if (prefs.isScreenInfoUpdated()) {
                    swapStaticYamlResource()
                }
                AppLogger.debug("applyUpdatedResourcesIfNeeded() バージョンアップして Cordova を再起動")
                restartCordova(activity, true)
                true
            } else {
                applyUpdatedScreenInfoResource(activity)
            }
        }

        /**
         * Restarts Cordova without the web swap only when a screen info update is flagged;
         * otherwise it returns false and changes nothing.
         */
        fun applyUpdatedScreenInfoResource(activity: MyauCordovaActivity): Boolean {
            val prefs = AppPrefs
            return if (prefs.isScreenInfoUpdated()) {
                swapStaticYamlResource()
                AppLogger.debug("applyUpdatedScreenInfoResourceIfNeeded() yaml 更新のため Cordova を再起動")
                restartCordova(activity, false)
                true
            } else {
                AppLogger.debug("applyUpdatedScreenInfoResourceIfNeeded() updateMasterData 実行しない")
                false
            }
        }

        fun callTabLaunchAction2(activity: MyauCordovaActivity) {
            val status = AppPrefs.getVersionCheckStatus()
            // The JS callTabLaunchAction runs for every status except SCHEDULED.
            if (status != AppConstants.VersionCheckStatus.SCHEDULED) {
                AppLogger.debug("callTabLaunchAction() tabLaunchAction実行する " + status)
                activity.callJsFunction("callTabLaunchAction")
            } else {
                AppLogger.debug("callTabLaunchAction() tabLaunchAction実行しない " + status)
            }
        }

        /**
         * [YAML外だし対応] 静的yamlディレクトリを更新する
         * yaml -> yaml_prev, yaml_new -> yaml に切り替え、yamlディレクトリを最新化する
         */
        fun swapStaticYamlResource() {
            AppLogger.debug("changeUpdatedStaticYamlResource" + " start")

            val baseDir = res().localCdxWebPath()
            val yamlDir = File(baseDir + "_static/assets/yaml")
            val yamlNewDir = File(baseDir + "_static/assets/yaml_new")
            val yamlPrevDir = File(baseDir + "_static/assets/yaml_prev")

            if (!yamlNewDir.exists()) {
                // With no yaml_new present, only the update flag is cleared, so the swap is not
                // tried again on the next launch.
                AppPrefs.setScreenInfoUpdateFlag(false)
                AppLogger.debug("yaml ディレクトリが存在しない場合は何もしない")
                return
            }

            // Rotation order: the old yaml_prev is deleted, the current yaml becomes yaml_prev,
            // then yaml_new becomes yaml. The log line reports whether yaml and yaml_prev exist
            // afterwards.
            yamlPrevDir.deleteRecursively()
            yamlDir.renameTo(yamlPrevDir)
            yamlNewDir.renameTo(yamlDir)
            AppPrefs.setScreenInfoUpdateFlag(false)
            AppLogger.debug("[YAML外だし対応] 静的yamlディレクトリの切り替え完了 yaml:" + yamlDir.exists() + " yaml_prev:" + yamlPrevDir.exists())
        }

        /**
         * 資材ディレクトリを更新する
         * 現行 -> _prev、_new -> 現行 に切り替える
         */
        fun applyStaticYamlUpdate() {
            AppLogger.debug("start")

            val baseDir = res().localCdxWebPath()
            val directoryPath = File(baseDir)
            // The new and previous trees are siblings named by appending _new and _prev to the
            // base path string.
            val directoryPathNew = File("${baseDir}_new")
            val directoryPathOld = File("${baseDir}_prev")

            // The same delete, current to _prev, _new to current rotation as the yaml swap,
            // applied to the whole web directory.
            directoryPathOld.deleteRecursively()
            directoryPath.renameTo(directoryPathOld)
            directoryPathNew.renameTo(directoryPath)

            // Both update flags are cleared after the renames, so a later onCreate does not apply
            // the update again.
            CommonDataProvider.saveLoadBundleYamlFlg(false)
            AppPrefs.setCdxWwwUpdateFlag(false)
        }

        fun restartCordova(activity: MyauCordovaActivity, isCdxUpdate: Boolean = false) {
            // The resource loader is initialised before the optional web directory swap and image
            // download, and the reload comes last.
            initResourceLoader(activity)

            if (isCdxUpdate) {
                applyStaticYamlUpdate()

                AppLogger.debug("web 資材のアップデート後のCDXの画像ファイルのダウンロード開始")
                ResourceManager.downloadCdxImageIfNeeded()
            }

            val prefs = AppPrefs
            // The loading state is set to FINISHED just before reloadApp.
            prefs.setLoadingState(AppConstants.LoadingState.FINISHED.value)
            activity.reloadApp()
        }

        fun initResourceLoader(activity: MyauCordovaActivity) {
            // Passes the activity and its app view to SessionState.initialize4App.
            SessionState.initialize4App(activity, activity.getAppView())
        }
    }
}
