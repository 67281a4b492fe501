/*
 * Builds and posts notifications that open TerminalActivity, manages the notification channel, and
 * wraps PendingIntent creation with explicit mutability flags. showNotification starts from
 * createGeneralNotificationBuilder, which uses the application context, sets the small icon and on
 * O and later attaches the channel. It then gets the content intent from getPendingIntent, which
 * passes it through createActivityPendingIntent and createImmutableFlag. Finally it posts through
 * the NotificationManager. notificationId serves both as the notification's ID and as the
 * PendingIntent request code.
 */
package com.lanretix.cs.common.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.TerminalActivity
import com.lanretix.cs.setting.TransitionConst

class NotificationUtil {
    companion object {
        /**
         * Serves as the builder's initial channel ID and as a boolean extra key on the launch
         * intent; deleteNotificationChannel keeps only the channel whose ID equals this value.
         */
        private const val PUSH_NOTIFICATION = "MyAu"

        /**
         * Notification表示
         * @param ctx 起動元Context。
         * @param pushMessage 表示メッセージ
         * @param screenID 遷移先画面ID
         * @param notificationId NotificationID
         */
        fun showNotification(ctx: Context, pushMessage: String, screenID: TransitionConst? = null, notificationId: Int) {
            val builder = createGeneralNotificationBuilder()
            builder.setContentIntent(getPendingIntent(ctx, screenID, notificationId))
                .setContentTitle(pushMessage)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
                .setStyle(NotificationCompat.BigTextStyle())
            // Below O there are no channels, so priority and vibration are set on the builder
            // itself and a zero-length vibration pattern is passed; from O on, the channel's
            // IMPORTANCE_HIGH takes this role.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.priority = Notification.PRIORITY_HIGH // バージョン依存
                builder.setVibrate(LongArray(0)) // バージョン依存
            }
            // Posting again with the same notificationId replaces the notification already shown
            // under that ID.
            getNotificationManager().notify(notificationId, builder.build())
        }

        fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
            // On O and later this channel ID is replaced by setChannelId in
            // setNotificationChannel; below O it is kept.
            return NotificationCompat.Builder(context, PUSH_NOTIFICATION)
        }

        fun createGeneralNotificationBuilder(): NotificationCompat.Builder {
            val builder = createNotificationBuilder(ContextUtil.getApplicationContext())
            builder.setAutoCancel(true).setSmallIcon(R.drawable.icon_stat_notify)
            setNotificationChannel(builder)
            return builder
        }

        fun setNotificationChannel(builder: NotificationCompat.Builder) {
            // This runs on every notification build; creating a channel whose ID already exists
            // does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // stringsはまとめて別途定義
                val channelId =
                    ContextUtil.getString(R.string.notification_channel_id)
                val channelName =
                    ContextUtil.getString(R.string.app_name)
                val channel =
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(false) // バッジ非表示対応
                getNotificationManager().createNotificationChannel(channel)
                builder.setChannelId(channelId)
            }
        }

        /**
         * ステータスバーのMyAuアイコンを非表示にする
         *
         * @param notificationId NotificationID
         */
        fun hideNotification(notificationId: Int) {
            getNotificationManager().cancel(notificationId)
        }

        /**
         * PUSH_NOTIFICATION以外の通知チャンネルを削除する。
         */
        fun deleteNotificationChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val nm = getNotificationManager()
                // Walks every channel of this app and deletes each one whose ID differs from
                // PUSH_NOTIFICATION.
                nm.notificationChannels.forEach {
                    val id = it.id

                    if (id != PUSH_NOTIFICATION) {
                        nm.deleteNotificationChannel(id)
                    }
                }
            }
        }

        private fun getPendingIntent(
            ctx: Context,
            screenID: TransitionConst? = null,
            notificationId: Int
        ): PendingIntent {
            val intent = Intent(ctx, TerminalActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // With no screenID the intent carries no data URI; otherwise the enum constant's name
            // is turned into a URI by transition().createUri.
            if (screenID != null) {
                intent.data = Uri.parse(transition().createUri(screenID.name))
            }
            // Marks the launch as coming from a notification, using PUSH_NOTIFICATION as the extra
            // key.
            intent.putExtra(PUSH_NOTIFICATION, true)
            // スキームホワイトリストチェックスキップ有効化
            intent.putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
            // 送客Intent有効化
            intent.putExtra("EXTRA_SHOULD_SET_MONITORING_ATTRIBUTE", true)
            // 送客Intent(ローカルプッシュ用)有効化
            if (notificationId == R.id.notification_id_local_push) {
                intent.putExtra("EXTRA_IS_LOCAL_PUSH", true)
            }
            // PendingIntents that differ only in extras count as equal, so with
            // FLAG_UPDATE_CURRENT a shared request code would overwrite earlier extras; using
            // notificationId keeps different notifications apart.
            return createActivityPendingIntent(ctx, intent, notificationId)
        }

        /**
         * NotificationManagerの取得
         *
         * @return NotificationManager
         */
        fun getNotificationManager(): NotificationManager {
            return ContextUtil.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        /**
         * FLAG_IMMUTABLE対応のActivity用PendingIntentを生成する
         */
        @SuppressLint("NewApi")
        fun createActivityPendingIntent(
            ctx: Context,
            intent: Intent,
            requestCode: Int = 0,
            flags: Int = PendingIntent.FLAG_UPDATE_CURRENT,
            isImmutable: Boolean = true
        ): PendingIntent {
            return PendingIntent.getActivity(
                ctx,
                requestCode,
                intent,
                createImmutableFlag(flags, isImmutable)
            )
        }

        /**
         * FLAG_IMMUTABLE対応のBroadcast用PendingIntentを生成する
         */
        @SuppressLint("NewApi")
        fun createBroadcastPendingIntent(
            ctx: Context,
            intent: Intent,
            requestCode: Int = 0,
            flags: Int = PendingIntent.FLAG_UPDATE_CURRENT,
            isImmutable: Boolean = true
        ): PendingIntent {
            return PendingIntent.getBroadcast(
                ctx,
                requestCode,
                intent,
                createImmutableFlag(flags, isImmutable)
            )
        }

        /**
         * FLAG_IMMUTABLE分のフラグを追加する。
         * 生成するPendingIntentがIMMUTABLEの場合はこのメソッドを通すこと。
         * 既にisImmutableで挙動は判定するので、flagsにPendingIntent.FLAG_IMMUTABLEは追加しないこと。
         */
        fun createImmutableFlag(flags: Int = PendingIntent.FLAG_UPDATE_CURRENT, isImmutable: Boolean = true): Int {
            // Examples: isImmutable true gives flags | FLAG_IMMUTABLE, so the default is
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. false on API 31 (S) or later gives flags |
            // FLAG_MUTABLE, because S needs mutability stated. false below S returns flags
            // unchanged through the early return.
            val flag = if (isImmutable) PendingIntent.FLAG_IMMUTABLE else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else {
                    return flags
                }
            }
            return flags or flag
        }
    }
}
