package com.lanretix.auuqcommon.apputil

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.util.log
import com.liveperson.infra.ICallback
import com.liveperson.messaging.sdk.api.LivePerson
import com.liveperson.messaging.sdk.api.callbacks.LogoutLivePersonCallback

/**
 * チャット（LivePerson メッセージング）の共通処理。
 */
object ChatUtil {

    /** LivePerson SDK のバージョン */
    val version: String get() = LivePerson.getSDKVersion()

    /**
     * チャットの未読数を取得して保存する。未読が無ければチャット通知（notificationId）を消す。
     * completion には未読数を渡す（取得失敗時は呼ばない）。
     */
    fun updateChatBadge(context: Context, notificationId: Int, completion: ((Int) -> Unit)? = null) {
        LivePerson.getUnreadMessagesCount(context.packageName, object : ICallback<Int, Exception> {
            override fun onSuccess(value: Int) {
                CommonDataProvider.saveChatUnreadMessage(value)
                if (value == 0) NotificationManagerCompat.from(context).cancel(notificationId)
                completion?.invoke(value)
            }

            override fun onError(exception: Exception) {
                log("チャット未読数の取得失敗 ${exception.message}")
            }
        })
    }

    /** チャットプッシュ通知の内容（送信者・本文・タップ時の遷移・アイコン）を設定する */
    fun setupNotificationBuilder(builder: NotificationCompat.Builder, message: String, from: String, intent: PendingIntent, icon: Int) {
        builder.setContentTitle(from).setContentText(message).setContentIntent(intent).setSmallIcon(icon)
    }

    /** チャット（LivePerson）のアカウントをログアウトする */
    fun livePersonLogout(context: Context, brandId: String, appId: String) {
        LivePerson.logOut(context, brandId, appId, object : LogoutLivePersonCallback {
            override fun onLogoutSucceed() = log("LivePersonログアウト成功")

            override fun onLogoutFailed() = log("LivePersonログアウト失敗")
        })
    }
}
