/*
 * Holds one failed action's identifiers, plus the request and response details when the failure
 * came from HTTP. The companion builders copy the request URL and headers, the response reason and
 * Face id, and a message looked up from the response. ErrorManager later joins these fields into
 * one log line.
 */
package com.lanretix.auuqcommon.error

import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.util.ErrorReason
import app.web.ApiRequest
import app.web.AppResources
import app.web.ErrorResponse

/**
 * アクションのエラー情報（どの画面・システム・機能で、どの理由で失敗したか）。
 */
class ErrorInfo(
    val screenId: String,
    val sysId: SysId,
    val functionId: FuncId,
    val reasonId: ReasonId? = null,
) {
    /** 表示用メッセージ */
    var errorMessage: String = ""

    /** Face のエラーコード */
    var faceErrorId: String? = null

    /** 失敗したリクエストのURL・ヘッダ */
    var requestUrl: String = ""
    var requestHeaders: HashMap<String, String> = HashMap()

    /** HTTP通信の失敗理由と応答（通信エラーの場合） */
    var errorReason: ErrorReason? = null
    var errorResponse: ErrorResponse? = null

    companion object {
        /**
         * URL不正で送らなかったリクエストのエラー情報。
         */
        fun createUrlError(screenId: String, sysId: SysId, functionId: FuncId, request: ApiRequest): ErrorInfo =
            createFromResponse(screenId, sysId, functionId, ErrorResponse(null, null, ErrorReason.INVALID_URL_ERROR, 0), request)

        /**
         * 通信の失敗応答からエラー情報を作る。
         */
        fun createFromResponse(screenId: String, sysId: SysId, functionId: FuncId, result: ErrorResponse, request: ApiRequest): ErrorInfo =
            ErrorInfo(screenId, sysId, functionId).also {
                it.requestUrl = request.url
                // The headers are copied into a new map, so later changes to the request do not
                // alter this record. Null overrides become an empty map.
                it.requestHeaders = HashMap(request.headerOverrides.orEmpty())
                it.errorReason = result.reason
                it.errorResponse = result
                // An empty faceId is stored as null, so ErrorManager prints it as an empty field.
                it.faceErrorId = result.faceId.ifEmpty { null }
                // A failed message lookup leaves the message empty instead of throwing.
                it.errorMessage = runCatching { AppResources.getString2(result.messageId) }.getOrDefault("")
            }
    }
}
