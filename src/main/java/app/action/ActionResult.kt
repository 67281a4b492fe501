package app.action

import com.lanretix.auuqcommon.util.ErrorReason

/**
 * Outcome of checking an IF response body (ResponseParser.parseResponse): success, or the failure
 * reason with its message and the Face / CPS error codes found in the body.
 */
class ActionResult(
    private val success: Boolean,
    val reason: ErrorReason? = null,
    val message: String = "",
    val faceId: String = "",
    val errorCodeCps: String = "",
) {
    fun isSuccess(): Boolean = success
}
