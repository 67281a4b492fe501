/*
 * Runs one remote-config-driven HTTP call per action type and reports the outcome through the
 * dispatcher. action() applies a debug-build host guard, then picks a request* method by
 * actionName; unmatched types fall through to requestGeneralAction, which builds the call from
 * args. Each sender validates the URL and, in most paths, checks background cancellation before
 * HttpClient.request2. request2 takes success, error and retry-error callbacks. On success a body
 * ends up in ActionKey.DATA; on failure errorInfo is set, and either way the action itself is
 * dispatched. handleResult writes response details into the shared args map before
 * checkResponseContent reads them back, so that order must hold.
 */
package app.ifaction

import app.config.RemoteConfig
import app.config.AppConfig
import app.web.ApiRequest
import app.web.AppLog
import app.web.AppResources
import app.web.BodyType
import app.web.CookieHelper
import app.web.ErrorResponse
import app.web.HttpClient
import app.web.HttpMethod
import app.web.JsonUtil
import app.web.JsonUtils
import app.web.SuccessResponse
import app.auth2.AppVersionUtils
import app.auth2.ResponseParser
import app.action.ActionResult
import app.sela.status.AppConstants
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.util.ErrorReason
import com.lanretix.auuqcommon.const_.SysId
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.error.ErrorInfo
import app.action.ActionKey
import app.action.ActionType
import app.action.ActionType2
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.HttpUtil
import app.web.JsonUtils.Companion.toStringKeyMap
import app.web.JsonUtils.Companion.toStringValueMap
import android.content.Context
import android.os.Build
import com.lanretix.auuqcommon.R
import java.util.HashMap

/**
 * IFアクションクラス
 *
 * @param type アクション種類
 * @param actionName アクション名
 * @param target 対象
 * @param context コンテキスト
 */
abstract class IFAction(
    type: ActionType2,
    actionName: ActionType,
    target: String,
    context: Context
) : BaseAction(
    type, actionName, target, context
) {

    /**
     * プッシュ通知管理アクション処理
     */
    private fun requestPushManage() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_IF_PUSH_MANAGE"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET

        //リクエストを投げる
        val client = HttpClient.Companion
        // An invalid URL is reported and the method returns before any client call, so no callback
        // runs for this action.
        if (!HttpUtil.validateRequestUrl(request.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                    SysId.ETC_SERVER,
                    FuncId.IF_PUSH_MANAGE,
                    request
                )
            reportError(errorInfo)
            return
        }

        // request2 receives three callbacks: success, error and retry-error. Here the two error
        // callbacks build the same ErrorInfo, so listeners cannot tell them apart from errorInfo
        // alone.
        client.request2(
            request,
            { result -> handlePushManageSuccess(request, result) },
            { result -> reportPushManageError(request, result) },
            { result -> reportPushManageErrorRetry(request, result) }
        )
    }

    /**
     * Passing false for all three flags turns off checkResponseContent's login-URL, empty-body and
     * parse-failure checks. Any decoded body, even an empty one, is stored as DATA and dispatched.
     */
    private fun handlePushManageSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        handleResult(result, requestObj, FuncId.IF_PUSH_MANAGE, SysId.ETC_SERVER, false, false, false)
    }

    /**
     * Wraps the HTTP error in an ErrorInfo tagged with this function's ids and dispatches it
     * through reportError.
     */
    private fun reportPushManageError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.IF_PUSH_MANAGE,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error path; it reports exactly like reportPushManageError.
     */
    private fun reportPushManageErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.IF_PUSH_MANAGE,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * 重要情報アクション処理
     */
    private fun requestImportantNews() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_IMPORTANT_NEWS"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        // Validation, background-cancel check and the callbacks are all left to sendRequest. Its
        // success path calls handleResult with the default flags, so all three content checks
        // apply here.
        request.method = HttpMethod.GET

        //リクエストを投げる
        sendRequest(request,
            FuncId.IMPORTANT_INFO, SysId.ETC_SERVER
        )
    }

    /**
     * 情報取得アクション処理
     */
    private fun requestMyAuInfo() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_MY_AU_INFO"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        // Same path as requestImportantNews: sendRequest does the checks and handleResult runs
        // with every content check on.
        request.method = HttpMethod.GET

        //リクエストを投げる
        sendRequest(request,
            FuncId.MY_AU_INFO, SysId.ETC_SERVER
        )
    }

    /**
     * クリックスルー報告用OPOログ送信
     */
    private fun requestClickThroughReport() {

        //URL取得
        val baseUrlStr = RemoteConfig.getString(
            "URL_IF_API_OPO_CLICK_THROUGH_REPORT"
        )
        // The optional query suffix is appended to the configured base as is, with no separator
        // added. A missing or non-String value becomes "", so only the base URL is sent. For
        // example, base "B?" plus "a=1" gives "B?a=1".
        val paramsStr = args["paramString"] as? String ?: ""
        val urlStr = baseUrlStr + paramsStr

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.POST

        //リクエストを投げる
        val client = HttpClient.Companion
        // Validates the composed URL, so a bad suffix fails here just as a bad base would.
        if (!HttpUtil.validateRequestUrl(urlStr)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                    SysId.ETC_SERVER,
                    FuncId.GET_API_OPO,
                    request
                )
            reportError(errorInfo)
            return
        }

        // Sent as POST with no body parameters; all data travels in the URL suffix.
        client.request2(
            request,
            { result -> handleClickThroughSuccess(request, result) },
            { result -> reportClickThroughError(request, result) },
            { result -> reportClickThroughErrorRetry(request, result) }
        )
    }

    /**
     * All checks are off, as in handlePushManageSuccess; the decoded body is stored as DATA
     * whatever it holds.
     */
    private fun handleClickThroughSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        handleResult(result, requestObj, FuncId.GET_API_OPO, SysId.ETC_SERVER, false, false, false)
    }

    private fun reportClickThroughError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.GET_API_OPO,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error path; it reports the same ErrorInfo as reportClickThroughError.
     */
    private fun reportClickThroughErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.GET_API_OPO,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * プッシュ通知結果報告用OPOログ送信
     */
    private fun requestPushResultReporting() {

        //URL取得
        val baseUrlStr = RemoteConfig.getString(
            "URL_IF_API_OPO_PUSH_RESULT_REPORTING"
        )
        // Same suffix rule as requestClickThroughReport, read from the same "paramString" key but
        // under another config URL.
        val paramsStr = args["paramString"] as? String ?: ""
        val urlStr = baseUrlStr + paramsStr

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.POST

        //リクエストを投げる
        val client = HttpClient.Companion
        // URL errors are tagged with the same FuncId as the click-through report, so the two can
        // only be told apart by request URL.
        if (!HttpUtil.validateRequestUrl(urlStr)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                SysId.ETC_SERVER,
                FuncId.GET_API_OPO,
                request
            )
            reportError(errorInfo)
            return
        }

        // Success leads to handleResult with all content checks off.
        client.request2(
            request,
            { result -> handlePushResultSuccess(request, result) },
            { result -> reportPushResultError(request, result) },
            { result -> reportPushResultErrorRetry(request, result) }
        )
    }

    /**
     * Stores any decoded body as DATA without checking it.
     */
    private fun handlePushResultSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        handleResult(result, requestObj, FuncId.GET_API_OPO, SysId.ETC_SERVER, false, false, false)
    }

    private fun reportPushResultError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.GET_API_OPO,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error path; it reports the same way as reportPushResultError.
     */
    private fun reportPushResultErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.GET_API_OPO,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * チャット設定取得アクション処理
     */
    fun requestChatSetting() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_CHAT_SETTING"
        )

        // リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET

        // リクエストを投げる
        val client = HttpClient.Companion
        // Validation comes first, so an invalid URL is reported with SysId.ETC_SERVER even while a
        // background cancel is pending.
        if (!HttpUtil.validateRequestUrl(request.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                    SysId.ETC_SERVER,
                    FuncId.CHAT_SETTING,
                    request
                )
            reportError(errorInfo)
            return
        }
        // A cancelled request is reported with SysId.APP and BACKGROUND_FORCE_STOP, marking it as
        // an app-side stop rather than a server error.
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo = ErrorInfo(screenId, SysId.APP, FuncId.CHAT_SETTING, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }
        // Only sent once both guards have passed.
        client.request2(
            request,
            { result -> handleChatSettingSuccess(request, result) },
            { result -> reportChatSettingError(request, result) },
            { result -> reportChatSettingErrorRetry(request, result) }
        )
    }

    /**
     * Content checks are off; the decoded body goes straight into DATA.
     */
    private fun handleChatSettingSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        handleResult(result, requestObj, FuncId.CHAT_SETTING, SysId.ETC_SERVER, false, false, false)
    }

    private fun reportChatSettingError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.CHAT_SETTING,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error path, identical in effect to reportChatSettingError.
     */
    private fun reportChatSettingErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.CHAT_SETTING,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * チャットウェルカムメッセージ取得アクション処理
     */
    private fun requestChatWelcomeMessage() {
        //URL取得
        var urlStr = RemoteConfig.getString(
            "URL_CHAT_WELCOME_MESSAGE"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET

        // The empty-URL test runs before validateRequestUrl so the cached welcome data under this
        // action's rawValue key can be cleared first. Listeners then get both an error and an
        // empty cache.
        if (request.url.isEmpty()) {
            // URL未設定の場合キャッシュをクリア
            IFDataProvider.saveIFData(
                actionName.rawValue,
                ""
            )
            //URLが空の場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                    SysId.ETC_SERVER,
                    FuncId.WELCOME_MESSAGE,
                    request
                )
            reportError(errorInfo)
            return
        }

        //リクエストを投げる
        val client = HttpClient.Companion
        // A URL that is set but malformed is reported without clearing the cache, unlike the empty
        // case above.
        if (!HttpUtil.validateRequestUrl(request.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                    SysId.ETC_SERVER,
                    FuncId.WELCOME_MESSAGE,
                    request
                )
            reportError(errorInfo)
            return
        }
        // Background cancel is reported with SysId.APP, and the cache is left as it was.
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo = ErrorInfo(screenId, SysId.APP, FuncId.WELCOME_MESSAGE, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }
        client.request2(
            request,
            { result -> handleWelcomeMessageSuccess(request, result) },
            { result -> reportWelcomeMessageError(request, result) },
            { result -> reportWelcomeMessageErrorRetry(request, result) }
        )
    }

    /**
     * Content checks are off. This success path does not itself write the IFDataProvider cache; it
     * only sets DATA.
     */
    private fun handleWelcomeMessageSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        handleResult(result, requestObj, FuncId.WELCOME_MESSAGE, SysId.ETC_SERVER, false, false, false)
    }

    /**
     * After reporting, the cached entry is overwritten with "" so stale welcome data is not reused
     * after a failed fetch.
     */
    private fun reportWelcomeMessageError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.WELCOME_MESSAGE,
            result,
            requestObj
        )
        reportError(errorInfo)
        // エラーの場合キャッシュをクリア
        IFDataProvider.saveIFData(
            actionName.rawValue,
            ""
        )
    }

    /**
     * Same as reportWelcomeMessageError: it reports, then clears the cache entry.
     */
    private fun reportWelcomeMessageErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.WELCOME_MESSAGE,
            result,
            requestObj
        )
        reportError(errorInfo)
        // エラーの場合キャッシュをクリア
        IFDataProvider.saveIFData(
            actionName.rawValue,
            ""
        )
    }

    /**
     * Returns true only if no enabled check reports a failure. requireContentType gates the
     * login-URL test, decodeContent gates the empty-body test and logDebug gates the parse-failure
     * test. Each failure is sent through reportFailure, which dispatches, before false is
     * returned. The caller must then stop so the action is not dispatched a second time as a
     * success.
     */
    private fun checkResponseContent(
        result: SuccessResponse,
        requestObj : ApiRequest,
        funcId: FuncId,
        sysId: SysId,
        requireContentType: Boolean,
        decodeContent: Boolean,
        logDebug: Boolean
    ): Boolean {
        // response carries the final request and headers; data is the raw body that decodeBody
        // turns into text.
        val response = result.response
        val data = result.data

        // ログインURLへのレスポンスの場合はエラー
        if ( requireContentType && AppVersionUtils.isCocoaLoginUrl(response.request.url.toString()) ) {
            // Passing message "" is a non-null value, so reportFailure uses it as is and skips the
            // string-resource lookup for messageId 0.
            reportFailure(
                ErrorInfo(
                    screenId,
                    sysId,
                    funcId,
                    ReasonId.REPEAT_INVALID_VTKT
                ),
                ErrorResponse(
                    response,
                    null,
                    ErrorReason.FACE_INVALID_VTKT_ERROR,
                    0
                ),
                requestObj,
                message = ""
            )
            return false
        }

        // The body is decoded even when every flag is false, because parseResponse below needs the
        // text.
        val content = ResponseParser.decodeBody(response, data)
        // Logged only in debug builds, since the full body may be large.
        if (AppConfig.getInstance().isDebug()) {
            AppLog.log("IFAction#encodeContent after = $content")
        }

        // デコード後の文字列が空の場合はエラー
        if (decodeContent && content.isEmpty()) {
            // Message is null here, so reportFailure takes the text from R.string.msg_err_unknown.
            reportFailure(
                ErrorInfo(
                    screenId,
                    sysId,
                    funcId,
                    ReasonId.GENERAL_ERROR_CHECK
                ),
                ErrorResponse(
                    response,
                    null,
                    ErrorReason.ENCODE_CONTENT_ERROR,
                    R.string.msg_err_unknown
                ),
                requestObj,
                null
            )
            return false

        }

        // Reads the "type", "url" and "actionName" values from args. handleResult writes "type"
        // and "url" just before this call. A missing entry becomes the string "null" through
        // toString().
        val result = ResponseParser
            .parseResponse(
            content,
            funcId,
            args["type"].toString(),
            args["url"].toString(),
            args["actionName"].toString()
        )
        // エラーが発生した場合、エラー情報を格納する。
        if (logDebug && !result.isSuccess()) {
            // Parser-supplied reason, message, faceId and errorCodeCps are carried into the
            // failure. When the parser gives no reason, PARSE_CONTENT_ERROR is used.
            val reason = result.reason
            reportFailure(
                ErrorInfo(
                    screenId,
                    sysId,
                    funcId,
                    ReasonId.GENERAL_ERROR_CHECK
                ),
                ErrorResponse(
                    response,
                    null,
                    reason ?: ErrorReason.PARSE_CONTENT_ERROR,
                    0,
                    result.faceId,
                    data,
                    result.errorCodeCps
                ),
                requestObj,
                message = result.message
            )
            // With logDebug false, an unsuccessful parse result is ignored and the method still
            // returns true.
            return false
        }

        return true
    }
    /**
     * 災害時伝言版アクション処理
     */
    private fun requestDisasterMessageBoard() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_DISASTER_MESSAGE_BOARD"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET

        //リクエストを投げる
        val client = HttpClient.Companion
        // Same guard order as the other direct senders: URL validation first, then the
        // background-cancel check.
        if (!HttpUtil.validateRequestUrl(request.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                SysId.ETC_SERVER,
                FuncId.DISASTER_MSG_BOARD,
                request
            )
            reportError(errorInfo)
            return
        }
        // Reported with SysId.APP so a background stop is not counted as a server failure.
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo = ErrorInfo(screenId, SysId.APP, FuncId.DISASTER_MSG_BOARD, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }
        // リクエストを送信する
        client.request2(
            request,
            { result -> handleDisasterMessageBoardSuccess(request, result) },
            { result -> reportDisasterMessageBoardError(request, result) },
            { result -> reportDisasterMessageBoardErrorRetry(request, result) }
        )
    }

    /**
     * Does not go through handleResult, so args are not updated and checkResponseContent does not
     * run. Instead the response is accepted only when ResponseParser.isTextResponse approves it
     * for this function.
     */
    private fun handleDisasterMessageBoardSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        val response = result.response
        val data = result.data

        // 成功した場合の処理
        val content = ResponseParser.decodeBody(response, data)

        // If there is no body, the safe call yields null and toString() gives the string "null".
        // That value is still passed to isTextResponse.
        val contentType = response.body?.contentType().toString()
        val actionName = args["actionName"].toString()
        // The location URL likewise becomes "null" when result.location is absent.
        val url = result.location?.toUrl().toString()

        // A text response is stored as DATA and dispatched as a success.
        if (ResponseParser.isTextResponse(actionName, contentType, url, FuncId.DISASTER_MSG_BOARD)) {
            setState(ActionKey.DATA, content)
            Dispatcher.dispatch(this)
        } else {
            // A fixed parse-failure result is built so the failure report has the same shape as
            // checkResponseContent's parse branch.
            val cause = ActionResult(
                false,
                ErrorReason.PARSE_CONTENT_ERROR,
                AppResources.getString2(R.string.msg_err_unknown)
            )
            // The reason is always set just above, so the fallback repeats the same value.
            val reason = cause.reason ?: ErrorReason.PARSE_CONTENT_ERROR
            reportFailure(
                ErrorInfo(
                    screenId,
                    SysId.ETC_SERVER,
                    FuncId.DISASTER_MSG_BOARD,
                    ReasonId.GENERAL_ERROR_CHECK
                ),
                ErrorResponse(
                    response,
                    null,
                    reason,
                    0,
                    cause.faceId,
                    data,
                    cause.errorCodeCps
                ),
                requestObj,
                message = cause.message
            )
        }
    }

    /**
     * Error callback; it wraps the response in an ErrorInfo and dispatches it.
     */
    private fun reportDisasterMessageBoardError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.DISASTER_MSG_BOARD,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error callback; same effect as reportDisasterMessageBoardError.
     */
    private fun reportDisasterMessageBoardErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.DISASTER_MSG_BOARD,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * 災害時音声メッセージアクション処理
     */
    private fun requestDisasterVoiceMessage() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_DISASTER_VOICE_MESSAGE"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET

        //リクエストを投げる
        val client = HttpClient.Companion
        // URL validation, then background cancel, in the same order as
        // requestDisasterMessageBoard.
        if (!HttpUtil.validateRequestUrl(request.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                SysId.ETC_SERVER,
                FuncId.DISASTER_VOICE_DELIVERY,
                request
            )
            reportError(errorInfo)
            return
        }
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo = ErrorInfo(screenId, SysId.APP, FuncId.DISASTER_VOICE_DELIVERY, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }
        client.request2(
            request,
            { result -> handleDisasterVoiceSuccess(request, result) },
            { result -> reportDisasterVoiceError(request, result) },
            { result -> reportDisasterVoiceErrorRetry(request, result) }
        )
    }

    /**
     * Error callback for the voice message; it reports the response with this function's ids.
     */
    private fun reportDisasterVoiceError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.DISASTER_VOICE_DELIVERY,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    private fun reportDisasterVoiceErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.DISASTER_VOICE_DELIVERY,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Mirrors handleDisasterMessageBoardSuccess with FuncId.DISASTER_VOICE_DELIVERY.
     * isTextResponse decides between DATA and a parse failure, and args are not updated.
     */
    private fun handleDisasterVoiceSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        val response = result.response
        val data = result.data

        // 成功した場合の処理
        val content = ResponseParser.decodeBody(response, data)

        val contentType = response.body?.contentType().toString()
        val actionName = args["actionName"].toString()
        val url = result.location?.toUrl().toString()

        if (ResponseParser.isTextResponse(actionName, contentType, url, FuncId.DISASTER_VOICE_DELIVERY)) {
            setState(ActionKey.DATA, content)
            Dispatcher.dispatch(this)
        } else {
            // Fixed failure result, so the reason, message and empty faceId are the same on every
            // rejected response.
            val cause = ActionResult(
                false,
                ErrorReason.PARSE_CONTENT_ERROR,
                AppResources.getString2(R.string.msg_err_unknown)
            )
            val reason = cause.reason ?: ErrorReason.PARSE_CONTENT_ERROR
            reportFailure(
                ErrorInfo(
                    screenId,
                    SysId.ETC_SERVER,
                    FuncId.DISASTER_VOICE_DELIVERY,
                    ReasonId.GENERAL_ERROR_CHECK
                ),
                ErrorResponse(
                    response,
                    null,
                    reason,
                    0,
                    cause.faceId,
                    data,
                    cause.errorCodeCps
                ),
                requestObj,
                message = cause.message
            )
        }
    }

    /**
     * 緊急情報案内アクション処理
     */
    private fun requestEmergencyInfo() {
        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_EMERGENCY_INFO"
        )

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        // Delegated to sendRequest, so handleResult runs with all checks on.
        request.method = HttpMethod.GET

        //リクエストを投げる
        sendRequest(request,
            FuncId.EMERGENCY_INFO, SysId.ETC_SERVER
        )
    }

    /**
     * 失敗時のエラー情報設定処理
     */
    private fun reportFailure(
        errorInfo: ErrorInfo,
        result: ErrorResponse,
        requestObj: ApiRequest,
        message: String? = null
    ) {
        // Failure path for cases that have an ErrorResponse. Unlike reportError, it fills in the
        // request URL, headers and response details before dispatching.
        AppLog.log()
        val url = requestObj.url
        val reason = result.reason
        // An explicit message wins, even "". Otherwise the text comes from messageId, and if that
        // lookup throws the message is "". For example, message null with msg_err_unknown gives
        // that resource's text.
        val errorMessage = message ?: runCatching { AppResources.getString2(result.messageId) }.getOrDefault("")
        AppLog.log("failure url $url  reason $reason  errorMessage $errorMessage")
        errorInfo.requestUrl = requestObj.url
        // Headers are copied into a new HashMap, so later changes to the request's overrides do
        // not show in the error. A null map becomes empty.
        errorInfo.requestHeaders = HashMap(requestObj.headerOverrides.orEmpty())
        errorInfo.faceErrorId = result.faceId
        errorInfo.errorMessage = errorMessage
        errorInfo.errorReason = result.reason
        errorInfo.errorResponse = result
        // errorInfo must be set before dispatch, since listeners read it from this action.
        this.errorInfo = errorInfo
        Dispatcher.dispatch(this)
    }

    /**
     * 汎用IFアクション処理
     */
    private fun requestGeneralAction() {
        //アクション名取得
        val actionName = args["actionName"] as? String
        // Without an action name there is no key to resolve a URL from, so a bare error is
        // reported before any request is built.
        if (actionName == null) {
            reportError(
                ErrorInfo(
                    screenId,
                    SysId.ETC_SERVER,
                    FuncId.GENERAL_ACTION,
                    ReasonId.GENERAL_ERROR_CHECK
                )
            )
            return
        }
        val methodOriginal =
            args["method"] as? String ?: ""
        // Only the exact string "GET" selects GET. "POST_FORM", any other value, or a missing
        // value all use POST.
        val methodType = if (methodOriginal == "GET") {
            HttpMethod.GET
        } else {
            HttpMethod.POST
        }

        //URL取得
        var key = actionName
        // The URL lookup and all key comparisons below use the stripped key. actionNameVal further
        // down keeps the unstripped name.
        key = AppVersionUtils.stripWildcard(key)
        var urlStr = AppVersionUtils.getIfUrl(key)

        //FT環境起動時にのみ、パラメータ値と判定条件を使用
        val from_dev_func = args["fromDevFunc"] as? String ?: ""
        // Applies only when fromDevFunc is exactly "true" and the build type is not release. Then,
        // for one key, the URL's host prefix is swapped for the other configured host.
        if (from_dev_func == "true" && AppConfig.getInstance().buildType != AppConstants.BuildType.RELEASE.value) {
            //FT環境向けのURLに置き換える
            if (key == "IF_OIFWBMAA0013") {
                urlStr = urlStr.replace("https://member.example","https://staging.member.example")
            }
        }

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = methodType

        // For this key only, a token cookie is attached. It is fetched against the unmodified URL
        // from getIfUrl, even when urlStr was swapped above.
        if (key == "IF_OIFWBMAA0013") {
            val ccaauth =
                AppVersionUtils.getCcaauthToken(AppVersionUtils.getIfUrl("IF_OIFWBMAA0013"))
            request.additionalCookies["CCAAUTKT"] = ccaauth
        }

        // Hook for subclasses, called after URL, method and cookie are set. headerOverrides is
        // assigned afterwards, so any headers set here are replaced.
        prepareRequest(key, urlStr, request)
        val actionNameVal =
            args["actionName"] as? String ?: ""
        // 任意のヘッダーセット
        val header = (args["header"].toStringValueMap() as HashMap<String, String>?)
        // A missing or unconvertible "header" value is a hard failure. The request is reported
        // with CONNECTION and INVALID_URL_ERROR and never sent.
        if (header == null) {
            reportFailure(
                ErrorInfo(
                    screenId,
                    SysId.ETC_SERVER,
                    FuncId.GENERAL_ACTION,
                    ReasonId.CONNECTION
                ),
                ErrorResponse(
                    null,
                    null,
                    ErrorReason.INVALID_URL_ERROR,
                    R.string.msg_err_unknown
                ),
                request,
                null
            )
            return
        }

        // The caller's headers replace any overrides on the request.
        request.headerOverrides = header
        // For GET, "param" must convert to a string map. Its pairs become query items.
        if (methodType === HttpMethod.GET) {
            val param = (args["param"].toStringValueMap() as HashMap<String, String>?)
            if (param == null) {
                reportFailure(
                    ErrorInfo(
                        screenId,
                        SysId.ETC_SERVER,
                        FuncId.GENERAL_ACTION,
                        ReasonId.CONNECTION
                    ),
                    ErrorResponse(
                        null,
                        null,
                        ErrorReason.INVALID_URL_ERROR,
                        R.string.msg_err_unknown
                    ),
                    request,
                    null
                )
                return
            }

            // Each pair is added as a query item; a later duplicate key would overwrite an earlier
            // one.
            for ((key, value) in param) {
                val valueStr = value
                if (valueStr == null) {
                    continue
                }
                request.queryItems[key] = valueStr
            }
        } else {
            // "POST_FORM" sends "param" as form parameters. Any other non-GET method sends it as a
            // JSON string.
            if (methodOriginal == "POST_FORM") {
                val param = (args["param"].toStringValueMap() as HashMap<String, String>?)
                if (param == null) {
                    reportFailure(
                        ErrorInfo(
                            screenId,
                            SysId.ETC_SERVER,
                            FuncId.GENERAL_ACTION,
                            ReasonId.CONNECTION
                        ),
                        ErrorResponse(
                            null,
                            null,
                            ErrorReason.INVALID_URL_ERROR,
                            R.string.msg_err_unknown
                        ),
                        request,
                        null
                    )
                    return
                }
                // For form posts, the map is kept as requestParams.
                request.requestParams = param

                // The body type switches to FORM only when the raw action name has this prefix.
                // This is tested on actionNameVal, not on the stripped key.
                if (actionNameVal.startsWith("IF_CPS_")) {
                    // for CPS API : set bodyType to FORM
                    request.bodyType = BodyType.FORM
                }

            } else {
                // JSON posts use toStringKeyMap, so values can be other than strings. A null
                // result fails the same way as the other param paths.
                val param = args["param"].toStringKeyMap()
                if (param == null) {
                    reportFailure(
                        ErrorInfo(
                            screenId,
                            SysId.ETC_SERVER,
                            FuncId.GENERAL_ACTION,
                            ReasonId.CONNECTION
                        ),
                        ErrorResponse(
                            null,
                            null,
                            ErrorReason.INVALID_URL_ERROR,
                            R.string.msg_err_unknown
                        ),
                        request,
                        null
                    )
                    return
                }
                // The map is serialized into requestParamsStr as the request body text.
                request.requestParamsStr = JsonUtil.toJsonString(param)
            }
        }
        // This runs after the request is built and before sending. The JSESSIONID cookie is
        // removed only when the stored preference is exactly "true".
        if (key.startsWith("IF_CPS_")) {
            //CPSのAPIの場合、設定に応じてJSESSIONIDを削除する
            val shouldRemoveCpsCookie  = AppPrefs.getString(
                AppConst.CdxDataBaseKey.SHOULD_REMOVE_CPS_COOKIE_INFO.rawValue
            ) as? String ?: ""
            if (shouldRemoveCpsCookie == "true") {
                // Collects every URL entry whose key starts with "URL_IF_CPS_" so the cookie is
                // dropped for all of them, not only this request's URL.
                val cookies = HashMap(ResourceManager.getUrlData().filterKeys { it.startsWith("URL_IF_CPS_") })
                CookieHelper.removeCookies(cookies, "JSESSIONID")
            }
        }

        //リクエストを投げる
        sendRequest(request,
            FuncId.GENERAL_ACTION, SysId.ETC_SERVER
        )
    }

    /**
     * Appends device model and OS version to the configured URL. No "?" or "&" is added before
     * "model=", so the configured value must end with a separator. For example, base "B?" with
     * model M1 on OS 14 gives "B?model=M1&OSver=14".
     */
    private fun buildSelfCareUrl(): String {

        val interfaceUrl = RemoteConfig.getString("URL_IF_API_SELFCARE")
        val deviceInfo = ResourceManager.getModelData()
        var url: String = interfaceUrl

        // When model data is null, the base URL is returned unchanged.
        deviceInfo?.let {
            val model = it["model"];
            // A model map without a "model" entry interpolates as "model=null".
            url += "model=${model}"

            val osVer = Build.VERSION.RELEASE
            url += "&OSver=${osVer}"
        }

        return url;

    }

    private fun requestWii0592() {

        //URL取得
        val urlStr = RemoteConfig.getString(
            "URL_IF_API_OIFWBWII_0592"
        )

        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET
        // The same configured id is used as both issued and requesting system id.
        val id = RemoteConfig.getString("FACE_SYSTEM_ID")
        request.faceIssuedSystemId = id
        request.faceRequestSystemId = id

        // Sent with SysId.FACE_WEB, so errors are attributed to that system rather than
        // ETC_SERVER. Success goes through handleResult with all checks on.
        sendRequest(
            requestObj = request,
            funcId = FuncId.GET_API_WII_0592,
            sysId = SysId.FACE_WEB
        )
    }


    /**
     * The URL comes from buildSelfCareUrl, so validation checks the URL with model and OS version
     * already appended.
     */
    private fun requestSelfCare() {
        //URL取得
        val urlStr = buildSelfCareUrl()

        //リクエストパラメータ設定
        val request = ApiRequest()
        request.url = urlStr
        request.method = HttpMethod.GET

        //リクエストを投げる
        val client = HttpClient.Companion
        if (!HttpUtil.validateRequestUrl(request.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                SysId.ETC_SERVER,
                FuncId.GET_SELF_CARE,
                request
            )
            reportError(errorInfo)
            return
        }
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo = ErrorInfo(screenId, SysId.APP, FuncId.GET_SELF_CARE, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }
        client.request2(
            request,
            { result -> handleSelfCareSuccess(request, result) },
            { result -> reportSelfCareError(request, result) },
            { result -> reportSelfCareErrorRetry(request, result) }
        )
    }

    /**
     * Only logDebug is true, so parse failures are reported while the login-URL and empty-body
     * checks are skipped.
     */
    private fun handleSelfCareSuccess(requestObj: ApiRequest, result: SuccessResponse) {
        handleResult(result, requestObj, FuncId.GET_SELF_CARE, SysId.ETC_SERVER, false, false, true)
    }

    private fun reportSelfCareError(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.GET_SELF_CARE,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error path, same effect as reportSelfCareError.
     */
    private fun reportSelfCareErrorRetry(requestObj: ApiRequest, result: ErrorResponse) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            SysId.ETC_SERVER,
            FuncId.GET_SELF_CARE,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * リクエスト送信処理
     */
    protected fun sendRequest(
        requestObj: ApiRequest,
        funcId: FuncId,
        sysId: SysId
    ) {

        //リクエストを投げる
        val client = HttpClient.Companion
        if (!HttpUtil.validateRequestUrl(requestObj.url)) {
            //URLが無効な場合はエラー
            val errorInfo = ErrorInfo.createUrlError(
                screenId,
                sysId,
                funcId,
                requestObj
            )
            reportError(errorInfo)
            return
        }
        // The cancel check reads args after validation. A stop is tagged SysId.APP, while other
        // errors keep the caller's sysId.
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo =
                ErrorInfo(screenId, SysId.APP, funcId, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }
        // The callbacks capture funcId and sysId, so each response is attributed to the function
        // that sent it.
        client.request2(
            requestObj,
            { result -> handleGeneralSuccess(requestObj, funcId, sysId, result) },
            { result -> reportGeneralError(sysId, funcId, requestObj, result) },
            { result ->
                reportGeneralErrorRetry(
                    sysId,
                    funcId,
                    requestObj,
                    result
                )
            })
    }

    private fun handleGeneralSuccess(
        requestObj: ApiRequest,
        funcId: FuncId,
        sysId: SysId,
        result: SuccessResponse
    ) {
        // No flags are passed, so all three content checks in checkResponseContent are on.
        handleResult(result, requestObj, funcId, sysId)
    }

    private fun reportGeneralError(
        sysId: SysId,
        funcId: FuncId,
        requestObj: ApiRequest,
        result: ErrorResponse
    ) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            sysId,
            funcId,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * Retry-error path; same report as reportGeneralError.
     */
    private fun reportGeneralErrorRetry(
        sysId: SysId,
        funcId: FuncId,
        requestObj: ApiRequest,
        result: ErrorResponse
    ) {
        val errorInfo = ErrorInfo.createFromResponse(
            screenId,
            sysId,
            funcId,
            result,
            requestObj
        )
        reportError(errorInfo)
    }

    /**
     * レスポンスを正常に取得した場合の処理
     */
    protected fun handleResult(
        result: SuccessResponse,
        requestObj: ApiRequest,
        funcId: FuncId,
        sysId: SysId,
        requireContentType: Boolean = true,
        decodeContent: Boolean = true,
        logDebug: Boolean = true
    ) {
        // 成功しても失敗しても入れているのでレスポンス情報は削除していない
        args["type"] =
            result.response.body?.contentType().toString()
        // These args entries must be written before checkResponseContent, whose parseResponse call
        // reads "type" and "url". They are set whether the checks pass or fail.
        args["url"] = result.location?.toUrl().toString()
        args["requestUrl"] = requestObj.url
        args["response"] = result

        // レスポンスコンテンツ情報を確認
        val isValidContent = checkResponseContent(result, requestObj, funcId, sysId, requireContentType, decodeContent, logDebug)
        // Stopping here prevents a second dispatch after reportFailure.
        if (!isValidContent) {
            return
        }

        // 成功した場合の処理
        val response = result.response
        val data = result.data

        // The body is decoded again here; the text checked above is not passed back from
        // checkResponseContent.
        val content = ResponseParser.decodeBody(response, data)
        setState(ActionKey.DATA, content)
        Dispatcher.dispatch(this)
    }

    /**
     * アクション実行処理
     */
    override fun action() {
        // The base action runs first, before any guard or dispatch here.
        super.action()

        // Debug builds block two configured host prefixes before any request is built.
        if (AppConfig.getInstance().isDebug()) {
            AppLog.log("【API通信】Debugビルドのため"
                    + "Face商用・FT環境へのリクエスト不可。")

            val actionName = args["actionName"] as? String
                ?: this.actionName.name
            // The URL is resolved from args' actionName, falling back to the enum name, as in
            // requestGeneralAction.
            val ifUrl = AppVersionUtils.getIfUrl(actionName)
            // A blocked host is reported as an error, so listeners still receive a dispatch.
            if (ifUrl.startsWith("https://member.example") || ifUrl.startsWith("https://staging.member.example")) {
                reportError(
                    ErrorInfo(
                        screenId,
                        SysId.ETC_SERVER,
                        FuncId.GENERAL_ACTION,
                        ReasonId.GENERAL_ERROR_CHECK
                    )
                )
                return
            }

            // This return sends no dispatch and sets no error, so listeners get nothing for this
            // action.
            if (actionName == ActionType.LEMONADE.rawValue && ifUrl.startsWith("https://notify.example")) {
                    AppLog.log("[SFMC] 商用LemonadeURLでリクエストしない")
                return
            }
        } else {
            AppLog.log("【API通信】Debugビルド以外のためFace商用・FT環境へのリクエスト可能。")
        }


        val actionType = this.actionName
        // Dispatch by action type; any type not listed goes to requestGeneralAction, which reads
        // everything from args.
        when (actionType) {
            ActionType.IF_API_OPO_APP_PERMISSION -> requestAppPermission()
            ActionType.IF_API_OPO_PUSH_RESULT_REPORTING -> requestPushResultReporting()
            ActionType.IF_API_OPO_CLICK_THROUGH_REPORT -> requestClickThroughReport()
            ActionType.SCALEOUT_NEW_UI -> requestScaleoutNewUi()
            ActionType.IF_API_CHAT -> requestChat()
            ActionType.IMPORTANT_NEWS -> requestImportantNews()
            ActionType.MY_AU_INFO -> requestMyAuInfo()
            ActionType.DISASTER_MESSAGE_BOARD -> requestDisasterMessageBoard()
            ActionType.DISASTER_VOICE_MESSAGE -> requestDisasterVoiceMessage()
            ActionType.EMERGENCY_INFO -> requestEmergencyInfo()
            ActionType.CHAT_SETTING -> requestChatSetting()
            ActionType.CHAT_WELCOME_MESSAGE -> requestChatWelcomeMessage()
            ActionType.IF_PUSH_MANAGE -> requestPushManage()
            ActionType.SELF_CARE -> requestSelfCare()
            // NONE sends nothing and dispatches nothing.
            ActionType.NONE -> {}
            ActionType.IF_API_OIFWBWII_0592 -> requestWii0592()
            ActionType.REPRO_GET_NEWS_FEEDS -> requestNewsFeeds()
            else -> requestGeneralAction()
        }
    }

    /**
     * These four are supplied by subclasses and called from action() without any of the guards the
     * other branches use.
     */
    abstract fun requestScaleoutNewUi()
    abstract fun requestAppPermission()
    abstract fun requestChat()
    abstract fun requestNewsFeeds()
    /**
     * IFアクション固有処理のうち、リクエスト直前に必要であれば処理対応する。
     */
    open fun prepareRequest(ifName: String, urlString: String, requestObj: ApiRequest): Unit {
        // re-implemented if needed
    }

    /**
     * Minimal failure path: it only sets errorInfo and dispatches. Request URL, headers and
     * response are not attached, unlike reportFailure.
     */
    protected fun reportError(errorInfo: ErrorInfo) {
        this.errorInfo = errorInfo
        Dispatcher.dispatch(this)
    }

}
