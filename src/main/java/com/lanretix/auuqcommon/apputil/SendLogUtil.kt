package com.lanretix.auuqcommon.apputil

import com.lanretix.auuqcommon.devfunction.DevDataProvider

/**
 * ログ送信の設定。
 */
object SendLogUtil {

    /**
     * 送信ログを追記モードで書くか（開発者メニューの「追記」設定、"1" で有効）。
     */
    fun getUseAppendText(): Boolean = DevDataProvider.getDebugData("use_append_text") == "1"
}
