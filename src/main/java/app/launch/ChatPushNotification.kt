/*
 * Builds and posts the chat push notification, and saves the incoming message id to preferences
 * before posting. Tapping the notification opens TerminalActivity at a URL built by the navigation
 * handler. Posting, cancelling and dismissing all use the same fixed id, so only one chat
 * notification exists at a time.
 */
package app.launch

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.auth2.DeviceChecks
import app.config.AppConfig
import app.notify.NotificationHelper
import app.prefs.AppPrefs
import app.result.ResultCallback
import app.web.AppLog
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.main.TerminalActivity

abstract class ChatPushNotification {
    companion object {
        /**
         * The resource id doubles as the notification id, so each new chat message replaces the
         * earlier notification instead of stacking beside it.
         */
        @JvmStatic
        val id = R.id.notification_id_chat_push
        private fun createContentIntent(context: Context): PendingIntent {
            val intent = Intent(context, TerminalActivity::class.java)
            // NEW_TASK lets the activity start from the notification, outside any existing task of
            // the app.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data =
                Uri.parse(
                    AppConfig.navigationHandler().buildUrl(
                        "MAV005001"
                    )
                )
            intent.putExtra("myau_chat_push_notification", true)
            intent.putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
            return NotificationHelper.companion.createPendingIntent(context, intent)
        }

        fun cancelNotification() {
            NotificationHelper.companion.cancelNotification(id)
        }

        fun showChatNotification(ctx: Context, message: String, from: String, messageId: String) {
            with(NotificationHelper.companion) {
                val builder = createBuilder()
                AppLog.log("[ProactiveMessaging] MessageIDを保存 ID= $messageId")
                // Overwrites any earlier saved id each time a notification is shown.
                AppPrefs.accessor.setProactiveMessageId(messageId)
                DeviceChecks.applyNotificationContent(
                    builder, message, from, createContentIntent(ctx),
                    R.drawable.icon_stat_notify
                )
                builder.setCategory(Notification.CATEGORY_MESSAGE).also {
                    // Below Android O, urgency is set on the notification itself; from O on it
                    // belongs to the notification channel, so the deprecated call is skipped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        @Suppress("DEPRECATION")
                        it.setPriority(Notification.PRIORITY_HIGH)
                    }
                }.build().also { notificationManager.notify(id, it) }
            }
        }

        /**
         * Unlike cancelNotification, this goes through DeviceChecks with the application context
         * and an optional callback.
         */
        fun dismissNotification(callback: ResultCallback? = null) {
            DeviceChecks.cancelNotification(
                MyAuApplication.holder.getContext(),
                id,
                callback
            )
        }
    }

}
