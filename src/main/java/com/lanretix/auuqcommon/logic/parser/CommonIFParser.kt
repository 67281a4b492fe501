/*
 * Turns common interface responses into maps stamped with the current update time.
 */
package com.lanretix.auuqcommon.logic.parser

import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * 共通IFレスポンスの解析。
 */
object CommonIFParser {

    /**
     * 接客チャットお知らせ通知レスポンス（JSON）を解析する。解析できなければ更新日時のみ。
     */
    fun parseChatWelcomeMessage(content: String): Map<String, Any> {
        // Unparseable content gives an empty map, so the result always holds at least the two
        // timestamp keys; a response field with the same name is overwritten.
        val response = HashMap<String, Any>(JSONUtil.toJSONMapDirect(content) ?: HashMap())
        response["updateTime"] = DateUtil.createUpdateTime()
        response["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
        return response
    }
}
