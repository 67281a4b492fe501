/*
 * Runs a background auto-update chain in which each finished action comes back through stored(),
 * which checks its type and starts the next request. The chain goes from the app version check to
 * the setting-data download, then emergency info, then general info, and optionally daily data,
 * and ends by refreshing the widget. start() is the only entry point, and it stops early when
 * there is no network or no login. Every request is tagged with delegator() as its owner and with
 * the AUTO_UPDATE source, so stored() can ignore actions that other owners started. Each step that
 * fails reports through ErrorReporter and stops the chain.
 */
package app.navigation

import actions.ActionContext
import actions.ActionKey
import actions.ActionKind
import actions.ActionReceiver
import actions.ActionType
import android.content.Context
import app.auth2.ActionLogger
import app.auth2.AppVersionUtils
import app.auth2.VersionInfo
import app.bridge.AppStateHelper
import app.bridge.SessionState
import com.lanretix.cs.common.logic.widget.WidgetHelper
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import errors.ErrorReporter
import errors.RequestErrorResult
import ifaction.ActionFilters
import app.ifaction.AppVersionCheckRequest
import ifaction.SettingDataUpdateAction
import login.LoginControlStore
import app.config.RemoteConfig
import sdk.SdkManager
import app.sela.status.AppConstants
import status.CheckStep
import com.lanretix.auuqcommon.util.ErrorReason
import app.sela.status.ErrorType
import app.sela.status.LaunchSource
import app.update.ActionRequest
import update.RequestSetup
import update.SettingDataCallback
import app.web.AppLog
import app.web.DateUtils
import app.web.DeviceInfo
import web.StringUtils
import java.util.Date
import java.util.HashMap

/**
 * Acts as the receiver for every request it creates, so results return to stored() on this same
 * object.
 */
object AutoUpdateHandler : ActionReceiver {


    fun start(context: Context) {
        AppLog.logObject("自動更新開始", "自動更新")

        ActionLogger.logEvent("アラーム設定",  "自動更新",  DateUtils.formatter.format("HH:mm:ss", Date()))

        // ネットワーク接続状況
        if (!DeviceInfo.isNetworkAvailable(context)) {
            ErrorReporter.report(RequestErrorResult(
                LaunchSource.AUTO_UPDATE.code(),
                ErrorType.OS,
                CheckStep.CHECK_NETWORK,
                ErrorReason.NETWORK_OFF
            ))
            AppLog.debug("自動更新: ネットワークOFFエラー")
            return
        }

        // ログイン状況チェック
        if (!AppStateHelper.isLoggedIn()) {
            ErrorReporter.report(
                RequestErrorResult(
                LaunchSource.AUTO_UPDATE.code(),
                ErrorType.APP, CheckStep.CHECK_ACTIVE,
                ErrorReason.NO_LOGIN)
            )
            AppLog.debug("自動更新: 未ログインエラー")
            return
        }

        // A failed SDK initialise is only logged; the version check still runs.
        if (!SdkManager.client().loader().initialize(context)) {
            AppLog.debug("LOLa初期化 失敗")
        }

        // The handler must be added as a receiver before execute(), or the version-check result
        // would never reach stored().
        val request = AppVersionCheckRequest(ActionKind.AppVersionCheckAction, ActionType.APP_VERSION_CHECK, delegator(), context)
        request.receivers().add(this)
        request.setSource(LaunchSource.AUTO_UPDATE.code())
        request.params()["needCancelRequestDuringSELaAuth"] = true
        request.execute()    }



    /**
     * Moves the chain forward on each completed action. Actions owned by any other delegator are
     * logged and dropped.
     */
    override fun stored(action: ActionContext) {
        if (action.owner() != delegator()) {
            AppLog.logObject(
                "" + action.owner() + " - " + action.kind() + " - " + action.type(),
                "action実行対象外"
            )
            return
        }
        AppLog.debug()
        when (action.type()) {
            ActionType.APP_VERSION_CHECK ->  {
                val errorResult = action.error()
                // An OPTIONAL_VERSION_CHECK error does not stop the chain; any other error ends it
                // here.
                if (errorResult != null
                    && errorResult.reason() != ErrorReason.OPTIONAL_VERSION_CHECK
                ) {
                    ErrorReporter.report(errorResult)
                    AppLog.debug("バージョンチェックエラー、reason: " + errorResult.reason())
                    return
                }

                // If the value is missing or of another type, the safe cast gives null, none of
                // the blocking statuses match, and the chain goes on.
                val status =
                    action.value(ActionKey.VER_UP_ERROR) as? AppConstants.VersionCheckStatus

                // Forced update, forced stop and unsupported version all end the chain, and the
                // widget is redrawn with the version-error flag set.
                if (status == AppConstants.VersionCheckStatus.FORCE_UPDATE ||
                  status == AppConstants.VersionCheckStatus.FORCE_STOP ||  status == AppConstants.VersionCheckStatus.UNSUPPORTED_VERSION) {
                AppLog.debug("バージョンチェックエラー、reason: " + status) // 警告エラーか強制エラー発生
                WidgetHelper.updater.update(action.context(), isVersionError = true)
                return
            }

                if (!checkPermitVersion(action)) return

                // The download is skipped while app startup processing is still running, so the
                // two do not overlap.
                if (SessionState.isStartupRunning()) {
                    AppLog.debug("自動更新: アプリ起動時処理実行中のためZipファイルダウンロード処理中断")
                    return
                }

                AppLog.debug("Zipファイルダウンロード開始")
                // The callback is bound to the action it was passed to before execute() runs.
                val callback = SettingDataCallback()
                val updateAction = SettingDataUpdateAction(ActionKind.SettingDataUpdateAction, ActionType.SETTING_DATA_UPDATE,
                    delegator(), action.context(), callback)
                callback.bind(updateAction)
                updateAction.setSource(LaunchSource.AUTO_UPDATE.code())
                updateAction.params()["needCancelRequestDuringSELaAuth"] = true
                updateAction.execute()
            }

            ActionType.SETTING_DATA_UPDATE-> {
                if (action.error() != null) {
                    val errorResult = action.error()!!
                    ErrorReporter.report(errorResult)
                    AppLog.debug("Zipファイルダウンロードエラー、reason: " + action.error()?.reason())
                    return
                }
                // A remote value of exactly "1" stops the chain after the download. Any other
                // value, or none at all, lets it continue to emergency info.
                val autoUpdateStopFlg =
                    RemoteConfig.getString("AUTO_UPDATE_STOP_FLAG")
                if (autoUpdateStopFlg == "1") {
                    AppLog.debug("自動更新: 強制停止フラグによる中断 autoUpdateStopFlg = $autoUpdateStopFlg")
                    ErrorReporter.report(RequestErrorResult(
                        LaunchSource.AUTO_UPDATE.code(),
                        ErrorType.OS,
                        CheckStep.CHECK_FORCE_STOP,
                        ErrorReason.BACKGROUND_FORCE_STOP
                    ))
                    return
                } else {
                    val ei = createCheckAction(ActionType.EMERGENCY_INFO, action.context())
                    ei.params()["needCancelRequestDuringSELaAuth"] = true
                    ei.execute()
                }

            }

            ActionType.EMERGENCY_INFO -> {
                if (action.error() != null) {
                    val errorResult = action.error()!!
                    ErrorReporter.report(errorResult)
                    AppLog.debug("緊急告知 エラー、reason: " + action.error()?.reason())
                    return
                }
                // When the key is absent the value defaults to "true", so only an explicit "false"
                // stops the chain.
                val notifyMsgInfoFlgStr = LoginControlStore.getValue("EMERGENCY_INFO.fvGeneral.notificationActiveFlg") ?: "true"

                if (notifyMsgInfoFlgStr == "false") {
                    AppLog.debug("自動更新: 緊急停止フラグによる中断 notifyMsgInfoFlgStr = $notifyMsgInfoFlgStr")
                    return
                } else {
                    val request = createCheckAction(ActionType.GENERAL_ACTION, action.context())
                    (request as? ActionRequest)?.let { RequestSetup.setupGeneralInfo(it) }
                    request.params()["needCancelRequestDuringSELaAuth"] =
                        true
                    request.execute()
                }
            }

            ActionType.GENERAL_ACTION -> {
                 // Results that ActionFilters does not accept are ignored, because the daily-data
                 // request comes back here under the same type.
                 if (!ActionFilters.isTarget(action)) {
                    return
                }

                 // This holds only whether an error happened, not the error itself. An error is
                 // reported but does not stop the steps below.
                 val errorResult = action.error() != null


                if (errorResult) {
                    ErrorReporter.report(action.error()!!)
                    AppLog.debug(ActionFilters.apiName(action) + "一覧取得エラー、reason: " + action.error()?.reason())
                }
                // A daily-data result ends the chain through handleDailyDataResult. Otherwise,
                // when a chart widget is in use, one more daily-data request is made; if not, the
                // widget is updated at once.
                if (ActionFilters.isDailyData(action)) {
                    AppLog.debug("IF0013日次データ利用取得完了")
                    handleDailyDataResult(action)
                } else if (WidgetHelper.updater.isChartWidgetInUse()) {
                    // ウィジェット：グラフ表示のみ日別データ取得
                    val request = createCheckAction(ActionType.GENERAL_ACTION, action.context())
                    (request as? ActionRequest)?.let { RequestSetup.setupDailyData(it) }
                    val data = request.params()
                    // The general-info error flag travels with the daily request, so
                    // handleDailyDataResult can read it back from params().
                    data["ifApiCustomerInfoIsError"] = errorResult
                    data["needCancelRequestDuringSELaAuth"] = true
                    request.execute()
                } else {
                    WidgetHelper.updater.update(action.context(),errorResult)
                }

            }

            // Calls the activity's finish hook only when the action's context is that activity,
            // then refreshes JsonParser in every case.
            ActionType.SYNC_UPDATE_ACTION -> {
                // アップデート後処理開始
                val activity: Context? = action.context()
                if (activity is MyauCordovaActivity) {
                    AppLog.debug("自動更新: アップデート後処理開始")
                    activity.onAutoUpdateFinished()
                }
                JsonParser.refresh()
            }

            else -> {}
        }

    }

    /**
     * Builds a plain IFAction request that has this handler as receiver and owner, with the
     * AUTO_UPDATE source. The caller adds params and calls execute().
     */
    private fun createCheckAction(type: ActionType, context: Context?): ActionContext {
        AppLog.debug()
        val request = ActionRequest(ActionKind.IFAction, type, delegator(), context)
        request.receivers().add(this)
        request.setSource(LaunchSource.AUTO_UPDATE.code())
        return request
    }

    /**
     * 自動更新：対象バージョン未満チェック
     */
    private fun checkPermitVersion(action: ActionContext): Boolean {
        // Stays empty when DATA is not a HashMap or holds no usable string. An empty value skips
        // the comparison, so the method returns true.
        var autoUpdatePermitVersion: String? = ""

        // 自動更新で取得した対象バージョンを取得
        val obj = action.value(ActionKey.DATA)
        if (obj is HashMap<*, *>) {
            autoUpdatePermitVersion = obj["auto_update_permit_version"] as? String
            if (autoUpdatePermitVersion.isNullOrEmpty()) {
                autoUpdatePermitVersion = ""
            }
        }

        // バージョン未満チェック
        if (autoUpdatePermitVersion!!.length > 0) {
            val appVersion = AppVersionUtils.getAppVersion()
            // The dot-free forms are only written to the log; the comparison below uses the dotted
            // strings.
            val numAutoUpdatePermitVersion: String = StringUtils.removeDots(autoUpdatePermitVersion)
            val numAppVersion: String = StringUtils.removeDots(appVersion)

            AppLog.debug("autoUpdatePermitVersion:" + numAutoUpdatePermitVersion + ",appVersion:" + numAppVersion)
            // The versions are compared numerically, dot-separated part by part. For example,
            // "2.1.0" against "2.0.5" is positive, so the update is refused and false is returned.
            if (VersionInfo(autoUpdatePermitVersion) > VersionInfo(appVersion)) {
                AppLog.logObject("対象バージョン未満なので未実施", "autoUpdatePermitVersion")
                ErrorReporter.report(RequestErrorResult(
                    LaunchSource.AUTO_UPDATE.code(),
                    ErrorType.OS,
                    CheckStep.CHECK_PERMIT_VERSION,
                    ErrorReason.BACKGROUND_PERMIT_VERSION
                ))
                AppLog.debug("バージョンチェックエラー")
                return false
            }
        }
        return true
    }

    /**
     * Passes two separate flags to the widget update: the general-info error carried in params,
     * and this daily request's own error. For example, a general-info failure followed by daily
     * success gives (true, false).
     */
    private fun handleDailyDataResult(action: ActionContext) {

        val isResultError = action.params()["ifApiCustomerInfoIsError"] as? Boolean ?: false
        val isUpErrorTypeResult = action.error() != null
        if (isUpErrorTypeResult) {
            // エラー処理
            ErrorReporter.report(action.error()!!)
            AppLog.debug(ActionFilters.dailyApiName(action) + "日別データ利用一覧取得エラー、reason: " + action.error()?.reason())
        }

        WidgetHelper.updater.update(action.context(),isResultError, isUpErrorTypeResult)
    }


    /**
     * Adds nothing of its own; it just returns the interface's default.
     */
    override fun delegatorForAst(): String {
        return super.delegatorForAst()
    }

    // Simple class name of this handler
    override fun delegator(): String {
        // Keeps only the text after the last dot of the qualified name, so
        // "app.navigation.AutoUpdateHandler" gives "AutoUpdateHandler".
        return AutoUpdateHandler::class.java.name
            .split(".").last()
    }

}
