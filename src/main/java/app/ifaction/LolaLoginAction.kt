/*
 * Runs a LOLa-based login or device (KPP) provisioning for an activity, then reports the outcome
 * by dispatching this action through the flux Dispatcher. action() picks a flow from actionName.
 * The login and OPO access-token flows try refreshAuthToken first and can fall back to
 * requestAuthentication followed by getAuthToken. The KPP flow provisions the device using an ID
 * token and a device token. Failure helpers set RESULT_OPTION and errorInfo before they invoke the
 * completion, so the dispatched action carries them. A companion flag, shared by all instances,
 * blocks a second login until the flow ends or 30 seconds pass.
 */
package app.ifaction

import app.action.ActionContext
import app.action.ActionKey
import app.action.ActionReceiver
import app.action.ActionType
import app.action.ActionType2
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import app.auth2.AppVersionUtils
import errors.RequestErrorMapper
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import model.ActionEventInfo
import model.ErrorCategory
import model.LolaEvent
import app.sela.status.ResultEvent
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.manager.FactoryManager
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.web.AppLog
import app.web.DateUtils

/**
 * When delegator is null, useToken receives an empty string in place of delegator().
 */
class LolaLoginAction(
    type: ActionType2,
    actionName: ActionType,
    target: String,
    context: Context,
    private val delegator: ActionReceiver? = null
) : ActionContext(type, actionName, target, context) {

    /**
     * Each instance builds its own three wrappers from lolaLoginFactory. lolaLauncher handles
     * permissions, token use and device tokens, lolaAuthManager handles auth tokens, and
     * kppManager handles provisioning.
     */
    private val lolaLauncher = FactoryManager.lolaLoginFactory.createLOLaLogin()
    private val lolaAuthManager = FactoryManager.lolaLoginFactory.createLOLaWrapper()
    private val kppManager = FactoryManager.lolaLoginFactory.createKPPWrapper()

    /**
     * ログイン制御情報を保持するクラス。
     */
    data class LoginControlInfo(
        val isInvalidVtkt: Boolean = false,
        var forOpo: Boolean = false,
        var mIsPausing: Boolean = false
    )

    override fun action() {
        super.action()
        // If the context is not an AppCompatActivity, nothing runs and nothing is dispatched.
        val activity = context as? AppCompatActivity ?: return
        // Initialisation comes first because every flow below calls lolaAuthManager.
        initLola(activity)

        when (actionName) {
            ActionType.LOLA_LOGIN -> {
                // The "LOGIN" default applies only when no failure helper has already stored
                // CANCEL or ERROR. For example, a user cancel leaves "CANCEL" in place, and that
                // is what gets dispatched.
                startLoginFlow(activity, false) { result ->

                    if (getState(ActionKey.RESULT_OPTION) == null) {
                        setState(ActionKey.RESULT_OPTION, "LOGIN")
                    }

                    Dispatcher.dispatch(this@LolaLoginAction)

                }
            }

            ActionType.LOLA_KPP_PROVISIONING -> {

                // Passing true lets a provisioning error that needs a token refresh retry once
                // through startLoginFlow(isRetry = true).
                startKppProvisioningIfNeeded(activity, true) { result ->

                    setState(ActionKey.RESULT_OPTION, "NONE")

                    // RESULT_OPTION has just been forced to "NONE", replacing any CANCEL or ERROR
                    // from a retried login. Only errorInfo still describes a failure.
                    Dispatcher.dispatch(this@LolaLoginAction)

                }
            }

            ActionType.LOLA_OPO_ACCESS_TOKEN -> {

                // With isRetry = true, a missing or failed refresh token is reported as a failure
                // instead of falling back to full authentication. forOpo is stored as true.
                startLoginFlow(activity, true) { result ->

                    if (getState(ActionKey.RESULT_OPTION) == null) {

                        setState(ActionKey.RESULT_OPTION, "LOGIN")
                    }

                    Dispatcher.dispatch(this@LolaLoginAction)

                }
            }

            else -> {
            }
        }
    }

    /**
     * Returns a new empty BaseStore on every call.
     */
    override fun getStore(): BaseStore = BaseStore()

    /** Whether the stored login control info marks this login as an OPO call (set in startLoginFlow). */
    private fun loginForOpo(): Boolean =
        (DataMapper.getDataMap("loginControlInfo")?.get("info") as? LoginControlInfo)?.forOpo ?: false

    companion object {
        /**
         * Shared by every instance. It is true from startTimeoutGuard until a success path,
         * notifyEasyLoginFailure or the 30-second timer sets it false.
         */
        private var startedGetAuthToken = false
    }


    private fun startLoginFlow(
        activity: AppCompatActivity,
        isRetry: Boolean,
        completion: (ResultEvent) -> Unit
    ) {
        AppLog.logMessage("LOLaLogin start startedGetAuthToken = $startedGetAuthToken")
        // This return, and the one after the permission request, never call completion, so
        // action() dispatches nothing for that run.
        if (startedGetAuthToken) {

            AppLog.logMessage("LOLaLogin２重起動のため処理中断")
            return
        }

        // The permission request returns before the guard is set, so the flag stays false and a
        // later call can start the flow again.
        if (lolaLauncher.shouldShowPermissions(activity)) {
            lolaLauncher.requestPermissions(activity)
            return
        }

        // The flag must be set before any asynchronous LOLa call so that a second call made
        // meanwhile is rejected above.
        startTimeoutGuard()

        // OPO用の呼び出しかどうかをログイン制御情報に保存する
        val map = DataMapper.getDataMap("loginControlInfo")

        // Reuses any stored info so that only forOpo changes, then saves it back under
        // "loginControlInfo". loginForOpo() reads it later when the token is used.
        val info = map?.get("info") as? LoginControlInfo ?: LoginControlInfo()
        info.forOpo = isRetry
        DataMapper.saveData("loginControlInfo", hashMapOf("info" to info))

        // Without a refresh token, the OPO path ends in failure while a normal login starts full
        // authentication.
        if (!lolaAuthManager.hasRefreshToken()) {
            if (isRetry) {
                AppLog.logMessage("refreshTokenExists: false 且つ OPO_ACCESS_TOKENまたはKPPプロビジョニング処理のため処理終了")

                // A null error makes the helper store the unknown-error message and "ERROR", run
                // the block that reports REFRESH_AUTH_TOKEN_FAILURE, and then clear the flag.
                notifyEasyLoginFailure(
                    null
                ) {
                    onRefreshAuthTokenFailure(completion)
                }

                return
            }

            // The flag stays set here, because the authentication callbacks are the ones that
            // clear it.
            startAuthentication(activity, completion)

            AppLog.logMessage("refreshTokenExists失敗後")

            return
        }


        AppLog.logMessage("LOLa: refreshAuthToken start")
        // Success saves the tokens and uses them. onError leaves the choice between failure and
        // full authentication to handleRefreshAuthResult.
        lolaAuthManager.refreshAuthToken(
            onSuccess = { lolaResult, accessToken, appToken, authorization, auoneUrl ->

                onRefreshAuthTokenSuccess(
                    activity,
                    completion,
                    lolaResult,
                    accessToken,
                    appToken,
                    authorization,
                    auoneUrl
                )
            },
            onError = { lolaResult, error ->

                handleRefreshAuthResult(isRetry, activity, completion, lolaResult, error)
            })
    }

    private fun onRefreshAuthTokenFailure(
        completion: (ResultEvent) -> Unit
    ) {

        completion(ResultEvent.REFRESH_AUTH_TOKEN_FAILURE)
    }


    private fun onRefreshAuthTokenSuccess(
        activity: AppCompatActivity,
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent,
        accessToken: String?,
        appToken: String?,
        authorization: String?,
        auoneUrl: String?
    ) {
        AppLog.logMessage("refreshAuthToken.onSuccess")
        AppLog.logMessage("LOLa: refreshAuthToken success")

        // Tokens are saved before the URL check, so they are kept even when an empty URL turns
        // this into a failure.
        lolaAuthManager.saveTokens(accessToken, appToken, authorization)
        lolaLauncher.setKlopIdTokenIfNeeded(appToken)

        if (auoneUrl.isNullOrEmpty()) {

            AppLog.logMessage("かんたんログインURLが空")

            notifyEasyLoginFailure(null) {
                notifyRefreshAuthTokenFailure(
                    completion
                )
            }

        } else {

            // The forOpo value passed here is the one startLoginFlow stored for this run.
            lolaLauncher.useToken(delegator?.delegator() ?: "", activity, auoneUrl, loginForOpo())
            // Provisioning runs with a no-op completion and no retry, so its result never reaches
            // this login's completion. A provisioning failure still overwrites errorInfo.
            startKppProvisioningIfNeeded(
                activity,
                false
            ) { result -> }

            AppLog.logMessage("LOLaLogin startedGetAuthToken falseにする")
            startedGetAuthToken = false
            completion(lolaResult)
        }

        // This runs on both branches; on the empty-URL branch notifyEasyLoginFailure has already
        // cleared the flag.
        startedGetAuthToken = false
    }


    private fun notifyRefreshAuthTokenFailure(
        completion: (ResultEvent) -> Unit
    ) {

        completion(ResultEvent.REFRESH_AUTH_TOKEN_FAILURE)
    }

    /**
     * Three cases: an error with isRetry reports lolaResult as a failure; an error without isRetry
     * starts full authentication; onError with a null error still reports a failure, using the
     * unknown-error message.
     */
    private fun handleRefreshAuthResult(
        isRetry: Boolean,
        activity: AppCompatActivity,
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent,
        error: Pair<Int, String>?
    ) {
        if (error != null) {

            if (isRetry) {
                notifyEasyLoginFailure(null) {
                    notifyResult(completion, lolaResult)
                }
            } else {
                AppLog.logMessage("トークンリフレッシュ失敗")

                // The same completion is passed on, so the dispatch waits for the authentication
                // result.
                startAuthentication(activity, completion)

                AppLog.logMessage("refreshAuthToken失敗後")
            }
        } else {
            notifyEasyLoginFailure(null) {
                notifyResult(completion, lolaResult)
            }
        }
    }

    private fun notifyResult(completion: (ResultEvent) -> Unit, lolaResult: ResultEvent) {

        completion(lolaResult)
    }

    private fun startAuthentication(activity: AppCompatActivity, completion: (ResultEvent) -> Unit) {
        // Stored LOLa data is cleared before a fresh authentication.
        lolaAuthManager.clearData()

        // Marks deprovisioning as pending, so the next provisioning first runs
        // checkDeviceRegistration.
        if (kppManager.isKppAvailable()) {
            AppLog.logMessage("デプロビ要否フラグを立てる")
            AppPrefs.isNeedKppDeprovisioning = true
        }

        AppLog.logMessage("[SFMC] SMC連携フラグリセット")
        // The flags set through setSmcLinked and setLemonadeRequested are reset to false whenever
        // full authentication starts.
        AppPrefs.setSmcLinked(false)

        AppLog.logMessage("[SFMC] Lemonadeリクエストフラグリセット")
        AppPrefs.setLemonadeRequested(false)

        // Success continues into getAuthToken, and an error is reported through
        // onRequestAuthenticationError.
        lolaAuthManager.requestAuthentication(
            activity = activity,
            onSuccess = { lolaResult ->

                startGetAuthTokenFlow(activity, completion, lolaResult)
            },
            onError = { lolaResult, error ->

                onRequestAuthenticationError(completion, lolaResult, error)

            }
        )

    }

    private fun startGetAuthTokenFlow(
        activity: AppCompatActivity,
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent
    ) {

        AppLog.logMessage("LOLa: getAuthToken start")

        lolaAuthManager.getAuthToken(
            onSuccess = { getAuthTokenResult, accessToken, appToken, authorization, auoneUrl ->
                onGetAuthTokenSuccess(
                    activity,
                    completion,
                    getAuthTokenResult,
                    accessToken,
                    appToken,
                    authorization,
                    auoneUrl
                )
            },

            onError = { getAuthTokenResult, error ->

                onGetAuthTokenError(completion, getAuthTokenResult, error)
            }
        )

        // This tracks the preceding requestAuthentication success, and it is recorded right after
        // getAuthToken is issued, not after getAuthToken finishes.
        val actionEventInfo = ActionEventInfo(LolaEvent.LOLA_REQUEST_AUTHENTICATION)
        AccessTotalUtil.trackPage(
            actionEventInfo.category,
            actionEventInfo.action + "（成功）",
            actionEventInfo.label,
            AppConst.AccessTotalType.CLICK
        )
    }

    private fun onGetAuthTokenSuccess(
        activity: AppCompatActivity,
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent,
        accessToken: String?,
        appToken: String?,
        authorization: String?,
        auoneUrl: String?
    ) {

        lolaAuthManager.saveTokens(accessToken, appToken, authorization)
        lolaLauncher.setKlopIdTokenIfNeeded(appToken)
        // An empty URL is reported as GET_AUTH_TOKEN_FAILURE, and tracking adds
        // RequestErrorMapper.toMessage(null) to the label.
        if (auoneUrl.isNullOrEmpty()) {

            AppLog.logMessage("かんたんログインURLが空")

            notifyEasyLoginFailure(null) {
                notifyGetAuthTokenFailure(completion)
            }

            val actionEventInfo = ActionEventInfo(LolaEvent.LOLA_GET_AUTH_TOKEN)
            AccessTotalUtil.trackPage(
                actionEventInfo.category,
                actionEventInfo.action + "（" + RequestErrorMapper.toMessage(
                    null
                ) + "）",
                actionEventInfo.label,
                AppConst.AccessTotalType.CLICK
            )
        } else {

            lolaLauncher.useToken(delegator?.delegator() ?: "", activity, auoneUrl, loginForOpo())
            // As in the refresh path, the provisioning outcome is not passed to completion and is
            // never retried.
            startKppProvisioningIfNeeded(activity, false) { result -> }

            val actionEventInfo = ActionEventInfo(LolaEvent.LOLA_GET_AUTH_TOKEN)
            AccessTotalUtil.trackPage(
                actionEventInfo.category,
                actionEventInfo.action + "（成功）",
                actionEventInfo.label,
                AppConst.AccessTotalType.CLICK
            )

            // completion runs before the flag is cleared, so a startLoginFlow call made
            // synchronously inside it would still be rejected.
            completion(lolaResult)

            startedGetAuthToken = false
            AppLog.logMessage("getAuthToken成功 startedGetAuthToken falseにする")
        }
    }

    private fun notifyGetAuthTokenFailure(completion: (ResultEvent) -> Unit) {

        completion(ResultEvent.GET_AUTH_TOKEN_FAILURE)
    }

    private fun onGetAuthTokenError(
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent,
        error: Pair<Int, String>?
    ) {
        // The error code picks CANCEL or ERROR and may clear data before completion receives
        // lolaResult.
        notifyEasyLoginFailure(error) {
            invokeCompletion(completion, lolaResult)
        }

        val actionEventInfo = ActionEventInfo(LolaEvent.LOLA_GET_AUTH_TOKEN)
        // The tracking label gets the message that RequestErrorMapper maps from the error code, or
        // from null.
        AccessTotalUtil.trackPage(
            actionEventInfo.category,
            actionEventInfo.action + "（" + RequestErrorMapper.toMessage(
                error?.first
            ) + "）",
            actionEventInfo.label,
            AppConst.AccessTotalType.CLICK
        )
    }

    private fun invokeCompletion(
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent
    ) {

        completion(lolaResult)
    }

    private fun onRequestAuthenticationError(
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent,
        error: Pair<Int, String>?
    ) {
        AppLog.logMessage("LOLa: requestAuthentication 失敗")

        // Handled the same way as a getAuthToken error, but tracked under
        // LOLA_REQUEST_AUTHENTICATION.
        notifyEasyLoginFailure(error) {
            invokeCompletionWithResult(completion, lolaResult)
        }

        val actionEventInfo = ActionEventInfo(LolaEvent.LOLA_REQUEST_AUTHENTICATION)
        AccessTotalUtil.trackPage(
            actionEventInfo.category,
            actionEventInfo.action + "（" + RequestErrorMapper.toMessage(
                error?.first
            ) + "）",
            actionEventInfo.label,
            AppConst.AccessTotalType.CLICK
        )
    }

    private fun invokeCompletionWithResult(
        completion: (ResultEvent) -> Unit,
        lolaResult: ResultEvent
    ) {

        completion(lolaResult)
    }

    // 二重起動防止フラグを立て、30秒後に解除する
    private fun startTimeoutGuard() {
        startedGetAuthToken = true
        // Runs waitThirtySeconds and then clearStartedFlag. The flag is cleared 30 s later whether
        // or not the flow has finished.
        AppVersionUtils.runAsyncWithPost(
            { waitThirtySeconds() },
            { clearStartedFlag() }
        )
    }

    private fun waitThirtySeconds() {
        // Blocks whichever thread runs it for 30,000 ms.
        Thread.sleep(30000L)
    }

    private fun clearStartedFlag() {
        AppLog.logMessage("LOLaLogin startedGetAuthToken falseにする(30秒経過)")
        startedGetAuthToken = false
    }

    fun initLola(context: Context) {
        // Initialisation happens only once. A failure is only logged, and the flows still go
        // ahead.
        if (!lolaAuthManager.isInitialized()) {
            AppLog.logMessage("LOLa: init start")
            val result = lolaAuthManager.createLolaWithInit(context)
            if (!result) {
                AppLog.logMessage("LOLa初期化 失敗")
            }
        }
    }


    private fun startKppProvisioningFlow(
        activity: AppCompatActivity,
        isRefreshed: Boolean,
        completion: (ResultEvent) -> Unit
    ) {
        // A null token becomes "", so the single empty check covers both null and empty.
        val idToken = lolaAuthManager.getSecureString(LOLaAuthTokenKeyType.ID_TOKEN) ?: ""

        if (idToken.isEmpty()) {
            AppLog.logMessage("[KPPプロビジョニング] idToken取得失敗")

            notifyKppProvisioningFailure(
                "idToken取得失敗",
                completion
            )
            return
        }

        val deviceToken = AppPrefs.deviceToken

        // A cached device token is used directly. Otherwise one is fetched asynchronously, cached
        // with a timestamp, and provisioning continues inside the callback.
        if (deviceToken.isEmpty()) {
            AppLog.logMessage("[KPPプロビジョニング] deviceToken取得失敗/取得処理呼び出し")

            lolaLauncher.getDeviceToken { token ->
                if (token.isNullOrEmpty()) {
                    AppLog.logMessage("[KPPプロビジョニング] deviceToken取得失敗")

                    notifyKppProvisioningFailure(
                        "deviceToken取得失敗",
                        completion
                    )
                } else {
                    DevSettingsStore.setDeviceTokenDate(DateUtils.formatNow())

                    // token is non-null here because of the isNullOrEmpty check above.
                    AppPrefs.deviceToken = token!!
                    startKppProvisioning(idToken, token, activity, isRefreshed, completion)
                }
            }

            // This log can appear before the device-token callback runs.
            AppLog.logMessage("end")
            return
        }

        startKppProvisioning(idToken, deviceToken, activity, isRefreshed, completion)
    }


    /**
     * Unlike notifyEasyLoginFailure, this changes neither RESULT_OPTION nor the login guard flag.
     * It only sets errorInfo and reports KPP_PROVISIONING_FAILURE.
     */
    fun notifyKppProvisioningFailure(
        error: String?,
        completion: (ResultEvent) -> Unit
    ) {
        AppLog.logObject(
            "start didFailedKppProvisioning",
            "didFailedKppProvisioning"
        )
        AppLog.logObject(error, "error")

        val info = ErrorInfo(screenId, SysId.LOLA, FuncId.LOLA_LOGIN, ReasonId.LOLA)

        // A null error leaves ErrorInfo's own default message unchanged.
        error?.let { info.errorMessage = it }

        errorInfo = info
        completion(ResultEvent.KPP_PROVISIONING_FAILURE)

        AppLog.logObject(
            "end didFailedKppProvisioning",
            "didFailedKppProvisioning"
        )
    }

    /**
     * Order matters: ErrorInfo and RESULT_OPTION are set, then completion runs (usually leading to
     * a dispatch), and only then is the guard flag cleared.
     */
    fun notifyEasyLoginFailure(error: Pair<Int, String>?, completion: () -> Unit) {
        AppLog.logObject(
            "start",
            "didFailedAuIDEasyLogin"
        )
        AppLog.logObject(error?.second, "error")

        val info = ErrorInfo(screenId, SysId.LOLA, FuncId.LOLA_LOGIN, ReasonId.LOLA)

        if (error != null) {

            val code = error.first

            val message = error.second

            info.errorMessage = message

            // The numeric code is stored as text; for example, code 1001 becomes "1001".
            info.faceErrorId = code.toString()

            // Data is cleared for some error kinds before the cancel/error classification below.
            handleNeedDeleteData(
                code.toInt()
            )
            when (lolaAuthManager.getErrorKind(code.toInt())) {
                // Only a user cancel maps to "CANCEL" and records the survey event. Every other
                // kind maps to "ERROR".
                ErrorCategory.USER_CANCEL -> {
                    AppLog.logObject(message, "USER_CANCEL")

                    setState(ActionKey.RESULT_OPTION, "CANCEL")

                    val actionEventInfo = ActionEventInfo(LolaEvent.LOLA_SURVEY)
                    AccessTotalUtil.trackPage(
                        actionEventInfo.category,
                        actionEventInfo.action,
                        actionEventInfo.label,
                        AppConst.AccessTotalType.CLICK
                    )
                }

                else -> {
                    AppLog.logObject(message, "Default")
                    setState(ActionKey.RESULT_OPTION, "ERROR")
                }
            }
        } else {
            // With no error pair, the message comes from the launcher's unknown-error text.
            info.errorMessage = lolaLauncher.getUnknownErrorMessage()
            setState(ActionKey.RESULT_OPTION, "ERROR")
        }

        // errorInfo is assigned before completion so that the dispatched action carries it.
        errorInfo = info
        completion()

        AppLog.logObject(
            "end",
            "didFailedAuIDEasyLogin"
        )
        startedGetAuthToken = false
        AppLog.logMessage("LOLaLogin startedGetAuthToken falseにする")
    }

    private fun handleNeedDeleteData(errorCode: Int) {
        AppLog.logMessage("LOLa: needDeleteData errorCode=$errorCode")
        // NEED_DELETE_DATA and DISPLAY_TEXT both wipe stored LOLa data, so the next login has no
        // refresh token and needs full authentication.
        when (lolaAuthManager.getErrorKind(errorCode)) {
            ErrorCategory.NEED_DELETE_DATA,
            ErrorCategory.DISPLAY_TEXT -> {
                lolaAuthManager.clearData()
            }

            else -> {
            }
        }
    }

    /**
     * skipIfShouldUpgrade is passed on as isRefreshed, which decides whether a refresh-required
     * error retries the login.
     */
    private fun startKppProvisioningIfNeeded(
        activity: AppCompatActivity,
        skipIfShouldUpgrade: Boolean,
        completion: (ResultEvent) -> Unit
    ) {
        AppLog.logMessage("start")

        // A pending deprovisioning first runs checkDeviceRegistration. The flag is cleared in its
        // callback, so the check runs only once.
        if (AppPrefs.isNeedKppDeprovisioning && kppManager.isKppAvailable()) {
            kppManager.checkDeviceRegistration {

                AppPrefs.isNeedKppDeprovisioning = false

                startKppProvisioningFlow(activity, skipIfShouldUpgrade, completion)
            }
        } else {
            startKppProvisioningFlow(activity, skipIfShouldUpgrade, completion)
        }

        // This can be logged before the provisioning callbacks run.
        AppLog.logMessage("end")
    }


    private fun notifyKppProvisioningSuccess(completion: (ResultEvent) -> Unit) {
        AppLog.logObject(
            "start didFinishedKppProvisioning",
            "didFinishedKppProvisioning"
        )

        completion(ResultEvent.KPP_PROVISIONING_SUCCESS)

        AppLog.logObject(
            "end didFinishedKppProvisioning",
            "didFinishedKppProvisioning"
        )
    }

    private fun startKppProvisioning(
        idToken: String,
        deviceToken: String,
        activity: AppCompatActivity,
        isRefreshed: Boolean,
        completion: (ResultEvent) -> Unit
    ) {
        AppLog.logMessage("[KPPプロビジョニング] 処理呼び出し開始")

        // Success reports KPP_PROVISIONING_SUCCESS, and any error is sorted by
        // handleRefreshAuthResultForKpp.
        kppManager.provisionDevice(idToken, deviceToken, {

            onKppProvisioningSuccess(completion)
        }, { error ->

            handleRefreshAuthResultForKpp(isRefreshed, activity, completion, error)

        })
    }

    private fun onKppProvisioningSuccess(completion: (ResultEvent) -> Unit) {
        AppLog.logMessage("[KPPプロビジョニング] プロビジョニングに成功しました")

        notifyKppProvisioningSuccess(completion)
    }

    /**
     * Example: the KPP action provisions with isRefreshed = true, gets a refresh-required error,
     * and calls startLoginFlow(isRetry = true). If the refresh succeeds, provisioning runs again
     * with false, so a second such error is not retried.
     */
    private fun handleRefreshAuthResultForKpp(
        isRefreshed: Boolean,
        activity: AppCompatActivity,
        completion: (ResultEvent) -> Unit,
        error: Pair<Int, String>?
    ) {
        if (kppManager.isRefreshRequired(error?.first)) {
            AppLog.logMessage("[KPPプロビジョニング] トークンの再取得が必要なエラーが発生")
            if (isRefreshed) {

                AppLog.logMessage("リトライ requestRefreshToken")

                // The same completion receives the login result rather than a KPP result. It is
                // never called if the guard flag is still set.
                startLoginFlow(activity, true, completion)
            } else {

                AppLog.logMessage("ログイン時のプロビのため リトライしない")

                // During a login, the failure is reported without a retry, so provisioning cannot
                // start another login.
                notifyKppProvisioningFailure(
                    error?.second,
                    completion
                )
            }
        } else {

            // Any error that does not need a refresh fails at once, with the error text as the
            // message.
            AppLog.logMessage("[KPPプロビジョニング] その他エラーが発生")

            notifyKppProvisioningFailure(
                error?.second,
                completion
            )
        }
    }
}
