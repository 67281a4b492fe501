/*
 * Wraps the LivePerson messaging SDK for chat. Unread counts are fetched asynchronously and saved
 * as the badge value in CommonDataProvider, which updateChatBadge and updateBadge both write.
 * Incoming pushes are classified by their backendService field, read directly or from the JSON
 * payload, and passed to the SDK. Push tokens, tap events and logout are forwarded as they are.
 */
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
import org.json.JSONObject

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
        // The count arrives later on the SDK callback, not as a return value; on error the saved
        // count and any notification stay as they were.
        LivePerson.getUnreadMessagesCount(context.packageName, object : ICallback<Int, Exception> {
            override fun onSuccess(value: Int) {
                CommonDataProvider.saveChatUnreadMessage(value)
                // Only a count of zero clears the notification; a positive count leaves an
                // existing one in place.
                if (value == 0) NotificationManagerCompat.from(context).cancel(notificationId)
                completion?.invoke(value)
            }

            override fun onError(exception: Exception) {
                log("チャット未読数の取得失敗 ${exception.message}")
            }
        })
    }

    /** チャットのバッジ（未読数）を count にする。0 でバッジを消す */
    fun updateBadge(count: Int) = CommonDataProvider.saveChatUnreadMessage(count)

    /** チャットのプッシュ通知から開かれたことを LivePerson に伝える */
    fun setPushNotificationTapped() = LivePerson.setPushNotificationTapped()

    /** チャットプッシュ通知の内容（送信者・本文・タップ時の遷移・アイコン）を設定する */
    fun setupNotificationBuilder(builder: NotificationCompat.Builder, message: String, from: String, intent: PendingIntent, icon: Int) {
        // Sets only title, text, tap intent and small icon; anything else already on the builder
        // is left as it was.
        builder.setContentTitle(from).setContentText(message).setContentIntent(intent).setSmallIcon(icon)
    }

    /** LivePerson のプッシュの送信元サービス（"ams": 会話メッセージ、"prmsg/...": プロアクティブ）。LivePerson のものでなければ null */
    private fun backendService(data: Map<String, String>): String? =
        (data["backendService"] ?: runCatching { JSONObject(data["payload"] ?: "{}").optString("backendService") }.getOrNull())
            ?.takeIf { it.isNotEmpty() }

    /** チャット（会話）メッセージのプッシュか */
    fun isChatMessage(data: Map<String, String>): Boolean = backendService(data) == "ams"

    /** プロアクティブメッセージ（お知らせ・リマインダー）のプッシュか */
    fun isReminderMessage(data: Map<String, String>): Boolean = backendService(data)?.startsWith("prmsg") == true

    /** プッシュを LivePerson に渡し、LivePerson のものなら通知に出す内容（本文・送信者・メッセージID）を show に渡す */
    fun handleChatPush(context: Context, data: Map<String, String>, brandId: String, show: (String, String, String) -> Unit) {
        // The SDK returns null for pushes that are not its own, so show runs only for chat pushes,
        // with missing fields passed as empty strings.
        val push = LivePerson.handlePushMessage(context, data, brandId, false) ?: return
        show(push.message ?: "", push.from ?: "", push.id ?: "")
    }

    /** プッシュのトークン（FCM）を LivePerson に登録する */
    fun registerToken(brandId: String, appId: String, token: String) = LivePerson.registerLPPusher(brandId, appId, token)

    /** チャット（LivePerson）のアカウントをログアウトする */
    fun livePersonLogout(context: Context, brandId: String, appId: String) {
        // The outcome is only logged; callers get no result and cannot wait for it.
        LivePerson.logOut(context, brandId, appId, object : LogoutLivePersonCallback {
            override fun onLogoutSucceed() = log("LivePersonログアウト成功")

            override fun onLogoutFailed() = log("LivePersonログアウト失敗")
        })
    }
}
