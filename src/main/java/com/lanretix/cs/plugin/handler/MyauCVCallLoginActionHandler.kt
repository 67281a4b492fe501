/*
 * Handles a login request from a Cordova plugin call by passing the data to
 * CVCallLoginActionHandler and giving it four callbacks: LOLa login with a processing overlay,
 * re-login for an invalid VTKT, OPO permission with pending report retries, and KLoP agreement.
 * Every action started here registers this handler as an observer of its store and runs through
 * executeActionWrapper, so its result comes back to stored(). stored() ignores actions whose
 * target is not delegator() and routes the rest by action name. For login flows, the
 * CallbackContext is saved in DataMapper under "callbackContext"; returnCallBackLogin later reads
 * it, answers once and clears it.
 */
package com.lanretix.cs.plugin.handler

import app.action.ActionContext
import app.action.ActionKey
import app.action.ActionReceiver
import app.action.ActionType
import app.action.ActionType2
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.bridge.DialogBridge
import app.bridge.MobilePushManager
import app.bridge.PushMessageHelper
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.plugin.handler.CVCallLoginActionHandler
import com.lanretix.cs.app001.R as AppR
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.logic.widget.WidgetHelper
import com.lanretix.cs.common.views.dialog.AlertDialogClickListener
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import app.config.AppConfig
import app.web.AppLog
import app.web.AppResources
import app.sela.status.AppConstants
import model.ActionEventInfo
import model.LolaEvent
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.error.ErrorManager
import com.lanretix.auuqcommon.error.ErrorInfo as RequestErrorResult
import app.auth2.BrowserCheck
import app.bridge.ExternalBrowserLauncher
import app.auth2.KlopLauncher
import com.lanretix.auuqcommon.apputil.LoginProcessingViewContent as LoginProcessingStyle
import com.lanretix.auuqcommon.apputil.LoginProcessingUtil
import app.auth2.MessageProvider
import com.lanretix.auuqcommon.apputil.IntervalUtil
import app.auth2.ResponseParser
import app.auth2.KlopColors
import com.lanretix.auuqcommon.flux.action.LOLaLoginCompleteAction
import com.lanretix.auuqcommon.flux.action.isCustomerInfoApi
import app.ifaction.LolaLoginAction
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import com.lanretix.cs.common.logic.parser.IFParser
import plugin.LemonadeRetryable
import plugin.PluginDispatcher
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.cs.common.flux.action.IFAction as ActionRequest
import com.lanretix.cs.common.flux.action.configureForCustomerInfo
import com.lanretix.auuqcommon.manager.FactoryManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.theme.ColorRole
import app.sela.status.AgreementState

/**
 * logoutPlugin is a factory, so each call builds a fresh MyauCVLogoutHandler by default.
 * executeActionWrapper defaults to calling action() directly, and passing a different function
 * changes how every action started by this class is run.
 */
class MyauCVCallLoginActionHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
    private val logoutPlugin: () -> MyauCVLogoutHandler = { MyauCVLogoutHandler(pluginCallback) },
    private val executeActionWrapper: (ActionContext) -> Unit = { it.action() },
) : PluginHandler, ActionReceiver, LemonadeRetryable {

    companion object {
        /**
         * Holds the most recently constructed handler. init overwrites it on every construction
         * and nothing here clears it.
         */
        var instance: MyauCVCallLoginActionHandler? = null
    }

    init {
        instance = this
    }

    // The first callback shows the overlay and then starts a normal login. The second starts a
    // login with isInvalidVtkt set to true and shows no overlay. The third runs the OPO permission
    // flow and the fourth runs the KLoP agreement flow.
    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        CVCallLoginActionHandler(
            { _ ->
                showLoginProcessingView()
                callLolaLogin(callbackContext)
            },
            { _ -> callLolaLogin(callbackContext, true) },
            { callOpoPermission(callbackContext) },
            { callKlopPermission(callbackContext) }
        ).callLoginAction(data, callbackContext)
    }

    /**
     * 【OPO】OPO許諾通知APIを呼び出す。
     */
    private fun callIfApiOpoAppPermission() {

        // iF実施：OPO許諾通知Action
        if (AppPrefs.isOpoPermissionRequired() && !BrowserCheck.isBrowserAvailable()) {
            // Runs only when the OPO permission flag is set and BrowserCheck reports no browser.
            // Otherwise the call does nothing.
            AppLog.debug("【アプリ起動】CVSendAppDataPluginLogic.callIfApiOpoAppPermission() OPOの許諾通知Actionを実行")
            // With a stored access token, the permission API is called at once. Without one, and
            // only when no au ID is active, a token action runs first, and stored() calls the
            // permission API after LOLA_OPO_ACCESS_TOKEN completes. With an active au ID but no
            // token, nothing is started.
            if (FactoryManager.lolaLoginFactory.createLOLaWrapper().getSecureString(LOLaAuthTokenKeyType.ACCESS_TOKEN) != null) {
                // アクセストークンあり（アクセストークンで許諾OK）

                // OPO_許諾通知Action Actionクラスを生成
                ActionRequest(
                    ActionType2.IFAction,
                    ActionType.IF_API_OPO_APP_PERMISSION,
                    delegator(),
                    AppResources.getContext()
                ).apply {
                    // Action実行結果をPluginで受け取れるようにする
                    this.store.addObserver(this@MyauCVCallLoginActionHandler)
                    // The observer is added before execution so that a result delivered during
                    // execution still reaches stored().
                    executeActionWrapper(this)
                }
            } else {
                // アクセストークンなし（LOLAログインで許諾OK）
                if (!MyauUtil.isAuIdActive()) {
                    // 未ログインの場合

                    // OPO_アクセストークン取得Action Actionクラスを生成
                    LolaLoginAction(
                        ActionType2.LOLaLoginAction,
                        ActionType.LOLA_OPO_ACCESS_TOKEN,
                        delegator(),
                        pluginCallback.activity as Context,
                        this@MyauCVCallLoginActionHandler
                    ).apply {
                        // Actionの実行結果をPluginで受け取れるようにする
                        this.store.addObserver(this@MyauCVCallLoginActionHandler)
                        // When this action completes, stored() handles it in the
                        // LOLA_OPO_ACCESS_TOKEN branch, which then calls the permission API.
                        executeActionWrapper(this)
                    }
                }
            }
        }
    }

    /**
     * KLoP認証フローを実施
     * @param context CallbackContext
     */
    private fun callKlopPermission(context: CallbackContext) {
        // 認証実行フラグをON状態に設定
        AppPrefs.klopAgreeFlag = AgreementState.AGREED
        // 起動回数を０に設定
        AppLog.debug("KLoPアプリ最新化ダイアログ表示判定用のアプリ起動回数初期化")
        // The log message says this counter decides when the KLoP update dialog appears; setting
        // it to 0 makes the count start again from this agreement.
        AppPrefs.showKlopUpdateDialogCount = 0

        // プラグイン側にコールバック呼出
        CVCommonSendAppDataPluginLogic.returnCallBackOk("KLop認証フロー実施", context)
    }

    /**
     *  LOLaログイン処理
     *  @param context CallbackContext
     *  @param isInvalidVtkt VTKTが無効か否か。デフォルトはfalse:無効ではない
     */
    private fun callLolaLogin(context: CallbackContext, isInvalidVtkt: Boolean = false) {

        // Already logged in: only the customer-info action runs, and stored() answers the plugin
        // callback when that action finishes.
        if (MyauUtil.isAuIdActive()) {
            // LOLaにログイン済みの場合

            // ログイン途中フラグ設定
            AppPrefs.setLoginProcessing(true)

            // 認証画面表示時に使用するコールバック関数を保持
            val funcMap = hashMapOf("callbackContext" to context)
            // The callback is saved before the action runs so that returnCallBackLogin can find it
            // whenever the result arrives.
            DataMapper.saveData("callbackContext", funcMap)

            // iF：後処理実施Action
            ActionRequest(
                ActionType2.IFAction,
                ActionType.GENERAL_ACTION,
                delegator(),
                pluginCallback.activity as Context
            ).apply {
                // Action実行結果をPluginで受け取れるようにする
                this.store.addObserver(this@MyauCVCallLoginActionHandler)
                // stored() reads this flag back in its else branch; without it the result is not
                // treated as part of a login flow and the plugin callback is never answered.
                this.args.put("isLoginProcess", true) // 新規ログイン画面からのログインフラグ
                // Asks for the customer-info request with the full widget display option and the
                // au/UQ retrieval option.
                configureForCustomerInfo(
                    if0248RequestOption = hashMapOf(
                        AppConst.If0248RequestWidgetdispkb.PARAM_NAME.rawValue to AppConst.If0248RequestWidgetdispkb.APP2_ALL.rawValue,
                        AppConst.AuUqGetKb.PARAM_NAME.rawValue to AppConst.AuUqGetKb.AU_UQ.rawValue
                    )
                )

                // stored() reads this entry only to check that a callback exists; the answer
                // itself goes through the CallbackContext saved in DataMapper.
                this.args["context"] = context

                executeActionWrapper(this)
            }
        } else {
            // LOLaにログインしていない場合

            LolaLoginAction(
                ActionType2.LOLaLoginAction,
                ActionType.LOLA_LOGIN,
                delegator(),
                pluginCallback.activity as Context,
                this@MyauCVCallLoginActionHandler
            ).apply {
                // 認証画面表示時に使用するコールバック関数を保持
                val funcMap = hashMapOf("callbackContext" to context)
                // The callback is saved inside apply before execution, for the same reason as in
                // the logged-in branch.
                DataMapper.saveData("callbackContext", funcMap)

                // isInvalidVtkt is carried in LoginControlInfo, which is stored so that later
                // steps can tell a VTKT re-login from a normal one.
                val loginControlInfo = LolaLoginAction.LoginControlInfo(isInvalidVtkt)

                // ログイン・ログアウトのプロセス判定用パラメータを保持
                DataMapper.saveData("loginControlInfo", hashMapOf("info" to loginControlInfo))

                // Action実行結果をPluginで受け取れるようにする
                this.store.addObserver(this@MyauCVCallLoginActionHandler)
                // The close listener is attached after execution starts, so pressing the cancel
                // button on the overlay is tied to this same action.
                executeActionWrapper(this)
                // 「キャンセル」選択用の hook を追加
                setLoginProcessingCloseClickListener(this)
            }

            // ログイン画面へ遷移 UBF 送信
            val authRequestLog = ActionEventInfo(LolaEvent.LOLA_REQUEST_AUTHENTICATION)
            // Sends an access-tracking click event for moving to the login screen, using the
            // request-authentication event's category and label, with the action text suffixed by
            // the login-screen marker.
            AccessTotalUtil.trackPage(
                authRequestLog.category,
                "${authRequestLog.action}（ログイン画面）",
                authRequestLog.label,
                AppConst.AccessTotalType.CLICK
            )
        }
    }

    // Only a MyauCordovaActivity provides loginProcessingContainer. With any other activity type,
    // or none, no listener is attached.
    private fun setLoginProcessingCloseClickListener(action: LolaLoginAction) {
        (pluginCallback.activity as? MyauCordovaActivity?)?.let { activity ->
            LoginProcessingUtil.setCloseButtonClickListener(activity, activity.loginProcessingContainer, action)
        }
    }

    // Builds the overlay's colors and icons from KlopColors roles and shows it in
    // loginProcessingContainer. It does nothing when the activity is not a MyauCordovaActivity.
    private fun showLoginProcessingView() {
        (pluginCallback.activity as? MyauCordovaActivity?)?.let { activity ->
            val loginProcessingViewContent = object : LoginProcessingStyle {
                override var headerColor: Int = KlopColors.resolveColor(activity, ColorRole.HEADER_BG)
                override var headerBottomColor: Int = KlopColors.resolveColor(activity, ColorRole.AU_ORANGE)
                override var titleColor: Int = KlopColors.resolveColor(activity, ColorRole.HEADER_TITLE)
                override var centerIcon: Drawable =
                    activity.resources.getDrawable(AppR.drawable.icon_myau, null)
                override var indicatorColor: Int = KlopColors.resolveColor(activity, ColorRole.AU_ORANGE)
                override var closeIcon: Drawable =
                    activity.resources.getDrawable(AppR.drawable.ic_icon_close, null).apply {
                        // Tints the close icon with the header button color so it stays visible
                        // against the header background.
                        DrawableCompat.setTint(this, KlopColors.resolveColor(activity, ColorRole.HEADER_BTN))
                    }
                override var textColor: Int? = KlopColors.resolveColor(activity, ColorRole.MAIN_TEXT)
                override var backGroundColor: Int? = KlopColors.resolveColor(activity, ColorRole.APP_BG)
            }
            LoginProcessingUtil.show(
                activity,
                activity.loginProcessingContainer,
                loginProcessingViewContent
            )
        }
    }

    /**
     * OPO許諾APIコール/再試行実施
     * @param context CallbackContext
     */
    private fun callOpoPermission(context: CallbackContext) {

        // プラグイン側にコールバック呼出
        CVCommonSendAppDataPluginLogic.returnCallBackOk("OPO許諾、リトライ処理実施", context)

        // APIコール
        callIfApiOpoAppPermission()

        // リトライ処理
        callOpoRetryAction()
    }

    /**
     * OPOリトライ処理
     */
    private fun callOpoRetryAction() {
        /**
         * まずは送達通知を実行
         */
        AppPrefs.getPendingReports(ActionType.IF_API_OPO_PUSH_RESULT_REPORTING.rawValue)
            .takeIf { it.isNotEmpty() }
            ?.let { poReports ->
                AppLog.debug("OPO送達結果通知APIのリトライ対象有り。件数： ${poReports.size}")

                // iF実行
                poReports.forEach { (key, value) ->
                    ActionRequest(
                        ActionType2.IFAction,
                        ActionType.IF_API_OPO_PUSH_RESULT_REPORTING,
                        delegator(),
                        AppResources.getContext()
                    ).apply {
                        args.putAll(
                            PushMessageHelper.createPushParamsWithSetting(
                                key,
                                value
                            )
                        )
                        store.addObserver(this@MyauCVCallLoginActionHandler)
                        executeActionWrapper(this@apply)
                    }
                }
            }


        /**
         * その後、クリックスルーレポート送信を実行
         * 直前に通知処理を行ったものは除外する
         */
        AppPrefs.getPendingReports(ActionType.IF_API_OPO_CLICK_THROUGH_REPORT.rawValue)
            .takeIf { it.isNotEmpty() }
            ?.let { poReports ->
                // 直前に通知処理を行ったパラメータを取得
                val lastPushParams = PushMessageHelper.getLastUrl()

                // 直前に通知処理を行ったパラメータがある場合、除外
                val reportApis = if (!lastPushParams.isNullOrBlank()) {
                    poReports.filterNot { it.key == lastPushParams }
                } else {
                    poReports
                }

                AppLog.debug("OPOユーザ反応APIのリトライ対象有り。件数： ${reportApis.size}")

                // iF実行
                reportApis.forEach { (key, value) ->
                    ActionRequest(
                        ActionType2.IFAction,
                        ActionType.IF_API_OPO_CLICK_THROUGH_REPORT,
                        delegator(),
                        AppResources.getContext()
                    ).apply {
                        args.putAll(PushMessageHelper.createPushParams(key, value))
                        store.addObserver(this@MyauCVCallLoginActionHandler)
                        executeActionWrapper(this@apply)
                    }
                }
            }
    }

    /**
     * エラー情報をhashMap形式で返す
     * @param info エラー情報
     */
    private fun createErrorInfo(info: RequestErrorResult): HashMap<String, Any> {
        // Every null source value becomes "" so that the returned map never holds nulls.
        // "response" is always present, but it can be an empty map.
        val errorInfoHM = HashMap<String, Any>()
        // 顔認証画面に表示するエラーコードと、エラー内容。
        errorInfoHM["faceErrorId"] = info.faceErrorId ?: ""
        errorInfoHM["errorMessage"] = info.errorMessage
        errorInfoHM["errorReason"] = info.reasonId?.rawValue ?: ""
        // 失敗の原因となったAPi通信のレスポンス情報。
        val errorApiMap = HashMap<String, Any>()
        // statusCode, url and headers are added only when an HTTP response exists.
        val errorResponse = info.errorResponse?.response
        errorResponse?.let {
            errorApiMap["statusCode"] = it.code
            errorApiMap["url"] = it.request.url.toString()
            errorApiMap["headers"] = it.headers.toMultimap()
        }
        // The body is added only when decodeBody returns a non-empty string, so a failure with no
        // decodable body sends no "body" key.
        val summary = ResponseParser.decodeBody(errorResponse, info.errorResponse?.data)
        if (summary.isNotEmpty()) {
            errorApiMap["body"] = summary
        }
        errorInfoHM["response"] = errorApiMap
        return errorInfoHM
    }

    private fun dismissLoginProcessingView() {
        (pluginCallback.activity as? MyauCordovaActivity?)?.let { activity ->
            LoginProcessingUtil.dismiss(activity, activity.loginProcessingContainer)
        }
    }

    /**
     * 許諾されていない権限を案内するダイアログのメッセージを作成する。
     */
    private fun getRequestPermissionDialogMessage(activity: AppCompatActivity): String {
        // Maps each display name to true when that permission is not granted. There is a single
        // entry, for READ_PHONE_STATE.
        val permissionMissingNames = hashMapOf(
            MessageProvider.getMessage(
                "Login.Message.Message9",
                AppResources.getString2(R.string.login_message_message9)
            ) to (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED)
        )
        // Names go into two strings: one joined with "、" and one with each name in 【】 joined with
        // "・". For one missing name X these are "X" and "【X】"; for two names A and B they would be
        // "A、B" and "【A】・【B】".
        var permissionMissingNamesStr = ""
        var permissionMissingBcsBoxStr = ""
        var isFirstMissingName = true
        // Despite its name, hasPermission is true when the permission is missing, so only missing
        // permissions are appended. When the permission is granted, both strings stay empty.
        for ((packageName, hasPermission) in permissionMissingNames) {
            if (hasPermission) {
                if (!isFirstMissingName) {
                    permissionMissingNamesStr += "、"
                    permissionMissingBcsBoxStr += "・"
                } else {
                    isFirstMissingName = false
                }

                permissionMissingNamesStr += packageName
                permissionMissingBcsBoxStr += "【$packageName】"
            }
        }

        /**
         * % 1s 許諾されていない権限
         * % 2s 許諾されていない権限の箇条書き
         */
        return MessageProvider.getMessage(
            "Login.Message.Message7",
            AppResources.getString2(R.string.login_message_message7)
        ).format(
            permissionMissingNamesStr,
            permissionMissingBcsBoxStr
        )
    }

    /**
     * エラー情報を記録し、必要に応じてアラートダイアログを表示する
     */
    private fun handleError(
        errorInfo: RequestErrorResult,
        showDialog: Boolean = true,
        actionClicked: (() -> Unit)? = null,
    ) {
        // The error is always logged. sendError and the dialog run only when an activity is
        // present.
        AppLog.debug(errorInfo)
        pluginCallback.activity?.let { activity ->
            ErrorManager.sendError(errorInfo)
            // No dialog appears for an empty message. actionClicked runs only when the positive
            // button is pressed, never on dismissal.
            if (showDialog && errorInfo.errorMessage.isNotEmpty()) {
                DialogBridge.DialogActions.showAlert(
                    activity = activity as AppCompatActivity,
                    message = errorInfo.errorMessage,
                    positiveText = MessageProvider.getMessage(
                        "Common.Message.Message1",
                        AppResources.getString2(R.string.common_message_message1)
                    ),
                    positiveListener = object : AlertDialogClickListener() {
                        override fun onClick(dialog: DialogInterface?) {
                            actionClicked?.invoke()
                        }
                    },
                )
            }
        }
    }

    /**
     * IF名が設定されたActionを実行完了した場合の処理を行います
     */
    private fun onIFActionStoredSuccess(actionName: String) {
        // Only "IF_OIFWBMAA0013" causes a widget refresh; every other name, including "", is
        // ignored.
        when (actionName) {
            "IF_OIFWBMAA0013" -> pluginCallback.activity?.let { activity ->
                WidgetHelper.refreshActivity(activity)
            }
        }
    }

    /**
     * ログイン完了通知が処理された後の処理
     */
    private fun processAfterLogin() {
        // Sets the OPO permission flag so that a later callIfApiOpoAppPermission sends the
        // permission request. It also saves the news-receive flag as "1" and schedules the next
        // recommendation-dialog interval, with 86400 as the default.
        AppPrefs.setOpoPermissionRequired(true)
        IFDataProvider.saveNewsReceiveFlg("1")

        IntervalUtil.saveNextTimeInterval(
            AppConst.MyauIntervalType.NOTIFICATION_RECOMMEND_DIALOG,
            fixedValueKey = "NOTIFICATION_RECOMMEND_DIALOG_INTERVAL", defaultValue = 86400
        )
    }

    /**
     * LOLaログインApp3新規ログインフロー実行時の処理
     * @param action アクション
     */
    private fun processAfterLoginCompleteAction(action: ActionContext) {

        // Reached from stored() for AST_LOGIN_COMPLETE. The result and data come from the states
        // that stored() copied onto this action.
        AppLog.debug("LOLaログイン後処理 開始 action.name=${action.type}")

        // 処理結果の取得
        val result: String = action.getState(ActionKey.RESULT_OPTION) as? String ?: ""
        val data: HashMap<String, Any> = (action.getState(ActionKey.DATA) as? HashMap<String, Any>
            ?: hashMapOf())

        // A missing or non-Boolean entry counts as a normal login rather than a VTKT re-login.
        val isInvalidVtkt: Boolean = data["isInvalidVtkt"] as? Boolean ?: false

        // resultが空の場合の処理
        if (result.isEmpty()) {
            // With no result, the function returns without answering the callback and without
            // dismissing the overlay.
            AppLog.debug("LOLaログイン後 処理結果の取得に失敗")
            return
        }

        // With VTKT re-login: LOGIN answers LOGIN, and CANCEL or any other result answers CANCEL.
        // Without it: LOGIN does nothing here, CANCEL logs out and then dismisses the overlay, and
        // any other result shows the error and dismisses.
        when (result) {
            "LOGIN" -> {
                if (isInvalidVtkt) {
                    returnCallBackLogin(loginProcessState = "LOGIN")
                }
            }

            "CANCEL" -> {
                if (isInvalidVtkt) {
                    returnCallBackLogin(loginProcessState = "CANCEL")
                } else {
                    // ログインキャンセル時はログアウトを実施
                    logoutPlugin().logout(true) {
                        dismissLoginProcessingView()
                    }

                }
            }

            else -> {
                // エラーハンドル
                action.errorInfo?.let { handleError(it) }

                // The error is reported first. A VTKT re-login then still gets an answer, but as
                // CANCEL rather than ERROR.
                if (isInvalidVtkt) {
                    returnCallBackLogin(loginProcessState = "CANCEL")
                } else {
                    dismissLoginProcessingView()
                }
            }
        }
    }

    /** 戻り値をコールバックに格納
     * @param loginProcessState LOGIN、CANCEL、ERROR
     * @param errorInfo ERRORの場合のみ設定。エラーに関するfaceとresponseを設定する
     */
    fun returnCallBackLogin(
        loginProcessState: String,
        errorInfo: HashMap<String, Any>? = null,
    ) {
        // The overlay is dismissed 500 ms later on the main looper, even when no saved callback
        // exists.
        Handler(Looper.getMainLooper()).postDelayed({
            dismissLoginProcessingView()
        }, 500)
        // 保持しておいたコールバックを取得
        val callBackFunc = DataMapper.getDataMap("callbackContext")

        // callBackCont が null以外の時のみ実行する
        (callBackFunc?.let { it["callbackContext"] } as? CallbackContext)?.let { callBackCont ->
            // 返却情報の作成
            val returnData = hashMapOf<String, Any>(
                "loginProcessState" to loginProcessState
            )

            errorInfo?.let {
                returnData["errorInfo"] = it
            }

            AppLog.debug("App3ログイン画面からの新規ログイン loginProcessState = $loginProcessState")

            // プラグイン側にコールバック呼出
            CVCommonSendAppDataPluginLogic.returnCallBackOk(hashMapOf("data" to returnData), callBackCont)
            // 解放
            DataMapper.clearData("callbackContext")
        }
    }

    // Starts at 0 and changes only through the LemonadeRetryable overrides below.
    private var lemonadeRetryCount: Int = 0

    override fun stored(action: ActionContext) {

        // delegator() is the class name, so actions started by any instance of this class pass
        // this check, not only those started by this instance.
        if (action.target != this.delegator()) {
            AppLog.debug("${action.actionName} - ${action.target} - ${action.type} action実行対象外")
            return
        }

        AppLog.debug("-- stored start --")
        AppLog.debug("Actionの情報をログに出力")
        AppLog.debug("IF名称: ${action.type}")
        AppLog.debug("エラー情報: ${action.errorInfo}")
        AppLog.debug("パラメータ: ${action.args}")
        AppLog.debug("レスポンス: ${action.getState(ActionKey.DATA)}")

        when (action.actionName) {
            ActionType.LOLA_LOGIN -> {
                AppLog.debug("LOLa: ログイン後フロー")

                // Only a non-LOGIN result, such as a cancel or a failure, builds a completion
                // action. Its result, data and errorInfo are copied so that
                // processAfterLoginCompleteAction sees them. Without an activity, the function
                // returns with nothing done.
                if (action.getState(ActionKey.RESULT_OPTION) != "LOGIN") {
                    // 【ログイン失敗時】
                    val mainActivity = pluginCallback.activity ?: return
                    AppLog.debug("ログインまたはVTKT無効後の再ログインに失敗した場合の後処理")
                    LOLaLoginCompleteAction(
                        ActionType2.AstLoginCompleteAction,
                        ActionType.AST_LOGIN_COMPLETE,
                        delegator(),
                        mainActivity
                    ).apply {
                        // エラーActionをセット
                        setState(ActionKey.RESULT_OPTION, action.getState(ActionKey.RESULT_OPTION))
                        setState(ActionKey.DATA, action.getState(ActionKey.DATA))
                        errorInfo = action.errorInfo
                        store.addObserver(this@MyauCVCallLoginActionHandler)
                        executeActionWrapper(this)
                    }
                }
            }

            ActionType.AST_LOGIN_COMPLETE -> {
                processAfterLoginCompleteAction(action)
            }

            // The access token has just been obtained, so the permission API is called directly,
            // without rechecking the flag or browser conditions.
            ActionType.LOLA_OPO_ACCESS_TOKEN -> {
                AppLog.debug("アクセストークン取得action実行済み")

                // OPO許諾API実行
                ActionRequest(
                    ActionType2.IFAction,
                    ActionType.IF_API_OPO_APP_PERMISSION,
                    delegator(),
                    AppResources.getContext()
                ).apply {
                    store.addObserver(this@MyauCVCallLoginActionHandler)
                    executeActionWrapper(this)
                }
            }

            ActionType.IF_API_OPO_APP_PERMISSION -> {
                // A missing or non-string response is parsed as "", so code and status become
                // empty as well.
                val jsonResult = action.getState(ActionKey.DATA) as? String ?: ""
                val responseMap = IFParser.parseFaceCommon(jsonResult)
                val errorCode = responseMap["code"] as? String ?: ""

                // 成功時
                if (PushMessageHelper.isSuccessResult(responseMap["status"] as? String)) {
                    // Clearing the flag stops further permission calls from
                    // callIfApiOpoAppPermission.
                    AppPrefs.setOpoPermissionRequired(false)
                    AppLog.debug("許諾通知成功")
                    return
                }

                // アクセストークン有効期限切れのエラーが返却された場合の処理
                if (PushMessageHelper.isSpecificErrorCode(errorCode)) {
                    // Re-saves the tokens with only the stored ID token kept and the other two
                    // arguments null. The next permission attempt therefore has no access token
                    // and takes the token-acquisition path.
                    FactoryManager.lolaLoginFactory.createLOLaWrapper().let { it.saveTokens(null, it.getSecureString(LOLaAuthTokenKeyType.ID_TOKEN), null) }
                    AppLog.debug("アクセストークン有効期限切れ")
                    // Outside production the flag is cleared, which stops retries. In production
                    // it stays set, so a later call retries with a new token.
                    if (!PushMessageHelper.isProduction()) {
                        AppPrefs.setOpoPermissionRequired(
                            false
                        )
                        AppLog.debug("OPO受信不可の環境のため、許諾要否フラグを倒す")
                    }
                    return
                }

                // 【致命的エラーの処理】
                if (PushMessageHelper.isRetryableError(action.errorInfo?.errorResponse, errorCode)) {
                    AppLog.debug("OPO許諾通知処理 致命的エラー")
                    AppPrefs.setOpoPermissionRequired(false)
                    return
                }

                // Any other error leaves the flag set, so the next callIfApiOpoAppPermission tries
                // again.
                AppLog.debug("致命的エラー以外のエラー")
            }

            ActionType.IF_API_OPO_PUSH_RESULT_REPORTING,
            ActionType.IF_API_OPO_CLICK_THROUGH_REPORT -> {
                val responseData = action.getState(ActionKey.DATA) as? String ?: ""
                val responseMap = IFParser.parseFaceCommon(responseData)
                // args["a"] holds the report key that was put in by the createPushParams helpers;
                // it identifies which pending report to update.
                val pushParameters = action.args["a"] as? String ?: ""
                val responseCode = responseMap["code"] as? String ?: ""

                // 正常終了
                if (PushMessageHelper.isSuccessResult(responseMap["status"] as? String)) {
                    // The pending report is marked both on success and when isRetryableError is
                    // true. Any other error leaves it pending for the next callOpoRetryAction.
                    AppPrefs.updateReportResult(action.actionName.rawValue, pushParameters)
                    AppLog.debug("OPOリトライ処理成功")
                    return
                }

                // 【致命的エラーの処理】
                if (PushMessageHelper.isRetryableError(action.errorInfo?.errorResponse, responseCode)) {
                    AppLog.debug("OPO送達結果通知API処理 致命的エラー")
                    AppPrefs.updateReportResult(action.actionName.rawValue, pushParameters)
                    AppLog.debug("OPO送達結果送信処理 致命的エラー")
                    return
                }
                AppLog.debug("OPO送達結果送信処理 致命的エラー以外のエラー")
            }

            else -> {
                // All other actions are dispatched first. The widget refresh and the login-flow
                // checks run only after that.
                PluginDispatcher.dispatch(action, delegator(), MobilePushManager, this)

                // IF名が設定されたActionを実行完了した後の処理
                onIFActionStoredSuccess((action.args["actionName"] as? String) ?: "")

                val actionName = action.args["actionName"] as? String ?: ""
                val isLoginProcess = action.args["isLoginProcess"] as? Boolean ?: false
                // 共通Action以外はデフォルトで通す
                if (actionName.isEmpty()) {
                    // Actions without actionName end here, after dispatch and the widget check.
                    return
                }
                // ログインフローでなければ return
                if (!action.isCustomerInfoApi() || !isLoginProcess) {
                    // Only a customer-info API result whose action was started with isLoginProcess
                    // set continues to the plugin callback.
                    return
                }

                val callBackCont = action.args["context"] as? CallbackContext

                val error = action.errorInfo
                if (error != null) {
                    (pluginCallback.activity as? AppCompatActivity)?.runOnUiThread {
                        callBackCont?.let {
                            returnCallBackLogin("ERROR", errorInfo = createErrorInfo(error))
                        }
                        // エラー時はログアウト処理
                        logoutPlugin().logout(false)
                    }
                } else {
                    // Success: the OPO flag, news flag and interval are updated before LOGIN is
                    // returned to the plugin.
                    processAfterLogin()
                    // ログイン画面からのログイン完了を返却
                    returnCallBackLogin("LOGIN")
                }
            } // End Else
        }
    }

    // Every action created here uses this value as its target; stored() compares against it to
    // filter actions.
    override fun delegator(): String {
        // クラス名で比較
        return MyauCVCallLoginActionHandler::class.java.name
    }

    // The count is per instance, and reset only through resetLemonadeRetryCount.
    override fun getLemonadeRetryCount(): Int {
        return lemonadeRetryCount
    }

    override fun incrementLemonadeRetryCount() {
        lemonadeRetryCount++
    }

    override fun resetLemonadeRetryCount() {
        lemonadeRetryCount = 0
    }

    /**
     * requestPermissions コールバック時に呼び出されるメソッド
     * @param activity アクティビティ
     * @param requestCode リクエストコード
     * @param grantResults 権限ごとの許諾状態
     */
    fun onRequestPermissionsResult(
        activity: AppCompatActivity?,
        requestCode: Int,
        grantResults: IntArray
    ) {
        // A live activity with any request code other than LOGIN_PERMISSION returns silently. A
        // null or finishing activity falls through to the ERROR callback.
        activity?.let { activity ->
            if (!activity.isFinishing) {
                if (requestCode == AppConstants.RequestCode.LOGIN_PERMISSION.code) {

                    // On denial, the settings dialog is shown and ERROR is returned at once,
                    // without waiting for the user's choice.
                    if (!verifyPermissions(grantResults)) {
                        showRequestPermissionDialog(activity)
                        returnCallBackLogin(loginProcessState = "ERROR")
                    } else {
                        // ログイン時
                        this.pluginCallback.activity?.let { pluginCallback ->
                            val action = LolaLoginAction(
                                ActionType2.LOLaLoginAction,
                                ActionType.LOLA_LOGIN,
                                delegator(),
                                pluginCallback,
                                this@MyauCVCallLoginActionHandler
                            )
                            // The new login reuses the CallbackContext already saved in
                            // DataMapper; no new callback or LoginControlInfo is stored here.
                            action.store.addObserver(this@MyauCVCallLoginActionHandler)
                            executeActionWrapper(action)
                        }
                    }
                }
                return
            }
        }

        // アクティビティがないと何もできないのでエラーバック
        returnCallBackLogin(loginProcessState = "ERROR")
    }

    /**
     * 権限画面の許諾後、パーミッションに許諾が下りているか確認します
     * 配列の要素ごとにすべて許諾されてるかチェックして判定します。
     */
    private fun verifyPermissions(grantResults: IntArray): Boolean {
        // Verify that each required permission has been granted, otherwise return false.
        for (result in grantResults) {
            // Any single denied entry makes the result false. An empty array returns true.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun showRequestPermissionDialog(activity: AppCompatActivity) {

        // The positive button opens this app's details page in system settings through a
        // "package:" URI. The negative listener has an empty onClick.
        DialogBridge.DialogActions.showAlert(
            activity = activity,
            message = getRequestPermissionDialogMessage(activity),
            positiveText = MessageProvider.getMessage(
                "Login.Message.Message6",
                AppResources.getString2(R.string.login_message_message6)
            ),
            positiveListener = object : AlertDialogClickListener() {
                override fun onClick(dialog: DialogInterface?) {
                    ExternalBrowserLauncher.startIntentSafely(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
                }
            },
            negativeListener = object : AlertDialogClickListener() {
                override fun onClick(dialog: DialogInterface?) {
                }
            },
        )
    }
}
