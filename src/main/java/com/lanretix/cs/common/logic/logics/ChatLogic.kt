/*
 * Posts, hides and badges a chat message notification under one fixed notification id, so a new
 * message replaces the one already shown instead of stacking. showNotification first stores the
 * message id. It then builds the notification with a pending intent that opens TerminalActivity
 * with a push transition URI and marks the launch as coming from a chat notification.
 */
package com.lanretix.cs.common.logic.logics

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lanretix.auuqcommon.apputil.ChatUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.util.NotificationUtil
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.main.TerminalActivity

class ChatLogic{

    companion object {
        private const val MYAU_CHAT_PUSH_NOTIFICATION = "myau_chat_push_notification"
        val NOTIFICATION_ID = R.id.notification_id_chat_push

        /**
         * The optional completion is handed to ChatUtil unchanged, together with the application
         * instance and the shared id.
         */
        fun updateChatBadge(completion: ((Int) -> Unit)? = null) {
            ChatUtil.updateChatBadge(MyAuApplication.sharedInstance, NOTIFICATION_ID, completion)
        }

        fun showNotification(ctx: Context, message: String, from: String, messageId: String) {
            val notificationBuilder = NotificationUtil.createGeneralNotificationBuilder()
            log("[ProactiveMessaging] MessageIDを保存 ID= $messageId")
            // The message id is stored before the notification is built or posted, so it is
            // already saved if a later step throws.
            CommonDataProvider.saveLPMessageId(messageId)
            ChatUtil.setupNotificationBuilder(
                    notificationBuilder,
                    message,
                    from,
                    createPendingIntent(ctx),
                    R.drawable.icon_stat_notify)

            val builder = notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE)

            // Android Oより前のOSは通知の優先度を個別に設定する
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            }

            // Posting under the same NOTIFICATION_ID replaces any chat notification still showing;
            // hideNotification removes it by that same id.
            NotificationUtil.getNotificationManager().notify(NOTIFICATION_ID, builder.build())
        }

        fun hideNotification() {
            NotificationUtil.hideNotification(NOTIFICATION_ID)
        }

        private fun createPendingIntent(ctx: Context): PendingIntent {
            val intent = Intent(ctx, TerminalActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a notification
            // tap, outside any existing activity task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(transition().createUriWithPush("MAV005001"))
            // チャット通知からの起動であることを示す
            intent.putExtra(MYAU_CHAT_PUSH_NOTIFICATION, true)
            intent.putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)

            return NotificationUtil.createActivityPendingIntent(ctx, intent)
        }
    }
}
