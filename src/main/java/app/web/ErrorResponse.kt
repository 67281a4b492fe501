/*
 * Bundles an error outcome: optional HTTP response and exception, a reason, a message id and
 * optional extras.
 */
package app.web

import com.lanretix.auuqcommon.util.ErrorReason

import okhttp3.Response

data class ErrorResponse(
    val response: Response?,
    val error: Exception?,
    val reason: ErrorReason,
    val messageId: Int,
    val faceId: String = "",
    val data: ByteArray? = null,
    val errorCodeCps: String = "",
)
