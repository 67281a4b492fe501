package com.lanretix.cs.common.apputil

import app.auth2.AppVersionUtils

/**
 * OPO（お知らせプッシュ）の通知・起動URLの判定。
 */
object OpoUtil {

    /** アプリスキーム（myauaplcall://）でない http/https のURLは外部ブラウザで開く */
    fun isExternalBrowserUrl(url: String): Boolean =
        url.startsWith("https://", true) || url.startsWith("http://", true)

    /** 通知ID。通知ごとに別の値（時刻ミリ秒の下位桁）にして、前の通知を置き換えない */
    fun createToNotificationId(): Int = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()

    /** OPO通知のタップで起動したスキーム（myauaplParam_opoId を持つ）か */
    fun isOpoLaunchSchema(scheme: String): Boolean =
        AppVersionUtils.parseQuery(scheme, false).containsKey("myauaplParam_opoId")
}
