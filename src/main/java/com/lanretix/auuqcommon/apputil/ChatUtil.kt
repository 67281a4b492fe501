package com.lanretix.auuqcommon.apputil

import com.liveperson.messaging.sdk.api.LivePerson

/**
 * チャット（LivePerson メッセージング）の共通処理。
 */
object ChatUtil {

    /** LivePerson SDK のバージョン */
    val version: String get() = LivePerson.getSDKVersion()
}
