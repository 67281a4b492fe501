/*
 * Joins an ErrorInfo's ids and message into one space-separated line, then writes it both to the
 * debug log and to LogWriter.
 */
package com.lanretix.auuqcommon.error

import app.auth2.LogWriter
import com.lanretix.auuqcommon.util.log

/**
 * エラー情報の送信（画面・システム・機能・理由の各IDをエラーログに出力する）。
 */
object ErrorManager {

    fun sendError(errorInfo: ErrorInfo) {
        // Null reasonId and faceErrorId become empty strings, so the six fields keep their
        // positions. Example: with both null and an empty message, the line ends in four spaces.
        val message = listOf(errorInfo.screenId, errorInfo.sysId.rawValue, errorInfo.functionId.rawValue,
            errorInfo.reasonId?.rawValue ?: "", errorInfo.faceErrorId ?: "", errorInfo.errorMessage).joinToString(" ")
        log(message, "ErrorManager")
        LogWriter.write("error: $message")
    }
}
