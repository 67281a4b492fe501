package com.lanretix.auuqcommon.error

import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId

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
}
