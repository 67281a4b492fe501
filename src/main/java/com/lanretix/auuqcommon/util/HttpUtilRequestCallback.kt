/*
 * Adapts an OkHttp Callback to three Kotlin callbacks for one request. On a response it logs the
 * status, reads the body and asks HttpUtil for an error, using a separate checker for three
 * function IDs. It then calls failure or success. On an I/O failure it maps cancellation, timeout,
 * unknown host and other errors to ErrorReason values, sending cancellation to cancel and the rest
 * to failure.
 */
package com.lanretix.auuqcommon.util

import app.web.ErrorResponse
import app.web.SuccessResponse
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.setting.app
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class HttpUtilRequestCallback(
    private val funcId: FuncId,
    private val failure: (ErrorResponse) -> Unit,
    private val success: (SuccessResponse) -> Unit,
    private val cancel: (ErrorResponse) -> Unit
) : Callback {
    override fun onResponse(call: Call, response: Response) {
        log("HTTPステータス: ${response.code}")
        // The body is read fully once here, since an OkHttp body can be consumed only once; the
        // same bytes, or null when there is no body, go to the error check and to SuccessResponse.
        val responseBody = response.body?.bytes()
        val errorValue = if (funcId == FuncId.GET_API_MAP_0001 ||
            funcId == FuncId.GET_API_MAP_0002 ||
            funcId == FuncId.GENERAL_ACTION
        ) {
            HttpUtil.getErrorApp3(responseBody, response)
        } else {
            HttpUtil.getError(responseBody, response)
        }
        // Any non-null ErrorResponse leads to failure whatever the HTTP status; only a null result
        // reaches success.
        errorValue?.let {
            failure(it)
        } ?: run {
            success(SuccessResponse(response, responseBody, response.request.url, null))
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Cancellation is checked first, so a cancelled call that also timed out goes to cancel,
        // not failure; every branch uses the unknown-error message.
        if (call.isCanceled()) {
            cancel(
                ErrorResponse(
                    null,
                    e,
                    ErrorReason.CANCEL,
                    app().string(RConst.MSG_ERR_UNKNOWN),
                    "",
                    null,
                )
            )
        } else if (e is SocketTimeoutException) {
            failure(
                ErrorResponse(
                    null,
                    e,
                    ErrorReason.APP_TIMEOUT,
                    app().string(RConst.MSG_ERR_UNKNOWN),
                    "",
                    null,
                )
            )
        } else if (e is UnknownHostException) {
            failure(
                ErrorResponse(
                    null,
                    e,
                    ErrorReason.NOT_CONNECTED_TO_INTERNET,
                    app().string(RConst.MSG_ERR_UNKNOWN),
                    "",
                    null,
                )
            )
        } else {
            failure(
                ErrorResponse(
                    null,
                    e,
                    ErrorReason.NO_RESPONSE_EXCEPT_CANCEL,
                    app().string(RConst.MSG_ERR_UNKNOWN),
                    "",
                    null,
                )
            )
        }
    }
}
