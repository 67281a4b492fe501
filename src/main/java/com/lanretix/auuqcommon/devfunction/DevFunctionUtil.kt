package com.lanretix.auuqcommon.devfunction

import com.lanretix.auuqcommon.util.DateUtil

/**
 * 開発者メニューの共通処理。
 */
object DevFunctionUtil {

    /**
     * アクセス解析イベントを1行のログにする: "日時 [protocol] key=value, ..."。
     */
    fun parseAccessEventLog(protocol: String, params: Map<String, String>): String =
        "${DateUtil.createUpdateTimeWithSeconds()} [$protocol] " +
            params.entries.joinToString(", ") { "${it.key}=${it.value}" }

    /**
     * ウェルカムメッセージを初回のみ出す設定か（開発者メニューの設定、"1" で初回のみ）。
     */
    fun isWelcomeMessageFirstOnly(): Boolean = DevDataProvider.getDebugData("is_welcome_message_first_only") == "1"
}
