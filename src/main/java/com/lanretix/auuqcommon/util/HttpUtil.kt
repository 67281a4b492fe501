/*
 * Sends OkHttp requests described by RequestBuilder and classifies responses into ErrorResponse
 * values. request turns a builder into an enqueued Call, or reports an unparsable URL straight to
 * onFailure. getError, reasonOf and getErrorApp3 form a chain: HTTP status first, then, for 2xx, a
 * JSON errorInfo block in the body. A volatile flag, set during the authentication step, lets
 * shouldCancelRequest decide which requests to stop.
 */
package com.lanretix.auuqcommon.util

import app.web.ErrorResponse
import app.web.SuccessResponse
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.setting.SettingManager
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * OkHttp によるHTTP通信。結果は HttpUtilRequestCallback を通して成功・失敗・キャンセルの関数に返す。
 */
object HttpUtil {

    /**
     * Shared by every request. Connecting and reading each give up after 30 seconds. Because it is
     * a var, replacing it affects only calls made afterwards.
     */
    var client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Every error built here carries this message resource. It falls back to 0 while no project
     * setting is registered.
     */
    private fun messageId(): Int = SettingManager.appProjectSetting?.string(RConst.MSG_ERR_UNKNOWN) ?: 0

    /**
     * リクエストを送る。URLが不正な場合は送らずに onFailure（INVALID_URL_ERROR）。
     */
    fun request(
        request: RequestBuilder,
        onSuccess: (SuccessResponse) -> Unit,
        onFailure: (ErrorResponse) -> Unit,
        onCancel: (ErrorResponse) -> Unit,
        funcId: FuncId = FuncId.GENERAL_ACTION,
    ): Call? {
        val okRequest = request.build()
        // build() returns null when OkHttp cannot parse url, so no call is created and the caller
        // receives null.
        if (okRequest == null) {
            onFailure(ErrorResponse(null, null, ErrorReason.INVALID_URL_ERROR, messageId()))
            return null
        }
        log("HTTPリクエスト: ${okRequest.method} ${okRequest.url}", "HttpUtil")
        return client.newCall(okRequest).also {
            // enqueue returns at once and the outcome arrives later through
            // HttpUtilRequestCallback. The returned Call lets the caller cancel it.
            it.enqueue(HttpUtilRequestCallback(funcId, onFailure, onSuccess, onCancel))
        }
    }

    /**
     * HTTPステータスが 2xx 以外ならエラー内容を返す。
     */
    fun getError(data: ByteArray?, response: Response): ErrorResponse? {
        // Any 2xx code counts as success regardless of the body. For example, 204 returns null,
        // while 302 becomes STATUS_ETC through reasonOf.
        if (response.code in 200..299) return null
        return ErrorResponse(response, null, reasonOf(response.code), messageId(), data = data)
    }

    /** 2xx 以外の HTTP ステータスのエラー理由 */
    fun reasonOf(code: Int): ErrorReason = when (code) {
        401 -> ErrorReason.STATUS_401
        403 -> ErrorReason.STATUS_403
        404 -> ErrorReason.STATUS_404
        408 -> ErrorReason.STATUS_408
        503 -> ErrorReason.STATUS_503
        504 -> ErrorReason.STATUS_504
        else -> ErrorReason.STATUS_ETC
    }

    /**
     * getError に加え、2xx の本文（JSON）の errorInfo を Face のエラーとして返す。
     * 本文がJSONでなければ PARSE_CONTENT_ERROR。
     */
    fun getErrorApp3(data: ByteArray?, response: Response): ErrorResponse? {
        // A non-2xx status takes priority, so the body is parsed only for 2xx responses.
        getError(data, response)?.let { return it }
        val json = try {
            // A null body becomes an empty string, which JSONObject rejects. A 2xx with no body
            // therefore ends as PARSE_CONTENT_ERROR, and so does a top-level JSON array.
            JSONObject(data?.toString(Charsets.UTF_8) ?: "")
        } catch (e: org.json.JSONException) {
            return ErrorResponse(response, e, ErrorReason.PARSE_CONTENT_ERROR, messageId(), data = data)
        }
        // A body without an errorInfo object counts as success.
        val errorInfo = json.optJSONObject("errorInfo") ?: return null
        // The id comes from errorCd, else from code, else is an empty string. For example,
        // {"errorInfo":{"code":"E1"}} gives faceId E1.
        val faceId = errorInfo.optString("errorCd", errorInfo.optString("code", ""))
        return ErrorResponse(response, null, ErrorReason.FACE_SYSTEM_ERROR, messageId(), faceId = faceId, data = data)
    }

    /** SE-LA 認証の間 true（認証処理が設定する） */
    @Volatile
    var isDuringSELaAuth: Boolean = false

    /**
     * SE-LA 認証中に止めるリクエスト（args の needCancelRequestDuringSELaAuth が true）なら true。
     */
    fun shouldCancelRequest(args: Map<String, Any?>): Boolean =
        isDuringSELaAuth && args[AppConst.NEED_CANCEL_REQUEST_DURING_SELA_AUTH] == true

    /**
     * バックグラウンドで止めたリクエストのエラー情報。
     */
    fun createBackgroundErrorInfo(screenId: String, funcId: FuncId, request: RequestBuilder): ErrorInfo {
        // Only logs and builds the ErrorInfo. It does not cancel any call itself.
        log("バックグラウンドのためキャンセル: ${request.url}", "HttpUtil")
        return ErrorInfo(screenId, SysId.APP, funcId, ReasonId.BACKGROUND_FORCE_STOP)
    }

    /**
     * https / http のURLなら true。
     */
    fun validateRequestUrl(url: String?): Boolean = url != null && (url.startsWith("https://") || url.startsWith("http://"))
}
