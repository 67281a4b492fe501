/*
 * Builds and posts push notifications that open TerminalActivity when tapped, and supplies
 * PendingIntent and channel helpers. In showNotification, createBuilder makes a builder and
 * registers the channel on API 26 and later. buildPushIntent then wraps an Intent that carries the
 * route as a data URI, passing it through buildActivityIntent and withMutability, and the
 * notification is posted under notificationId. The shared state is the system NotificationManager,
 * which is looked up from AppResources on each access.
 */
package app.notify

import com.lanretix.auuqcommon.setting.transition
import com.lanretix.cs.setting.TransitionConst as RouteType
import app.web.AppResources
import com.lanretix.cs.app001.AppResourceIds
import com.lanretix.cs.main.TerminalActivity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat

abstract class NotificationHelper {
    companion object {
        val notificationManager: NotificationManager
            get() = AppResources.getContext().getSystemService("notification") as NotificationManager

        fun createBuilder(): NotificationCompat.Builder {
            val builder = newBuilder(AppResources.getContext())
            builder.setAutoCancel(true)
                .setSmallIcon(AppResourceIds.drawable.icon_stat_notify)
            // This must run before build. On API 26 and later it replaces the "MyAu" channel id
            // from newBuilder with the id defined in resources.
            createChannel(builder)
            return builder
        }

        fun newBuilder(context: Context): NotificationCompat.Builder {
            return NotificationCompat.Builder(context, "MyAu")
        }

        /**
         * The flag word always passes through withMutability, so callers give only the base flags.
         */
        fun buildActivityIntent(ctx: Context, intent: Intent, requestCode: Int = 0, flags: Int = 0x08000000, immutable: Boolean = true): PendingIntent {
            return with(ctx) {
                PendingIntent.getActivity(this, requestCode, intent, withMutability(flags, immutable))
            }
        }

        fun buildBroadcastIntent(ctx: Context, intent: Intent, requestCode: Int = 0, flags: Int = 0x08000000, immutable: Boolean = true): PendingIntent {
            return PendingIntent.getBroadcast(ctx, requestCode, intent, withMutability(flags, immutable))
        }

        /**
         * notificationId doubles as the request code, so notifications with different ids keep
         * separate PendingIntents.
         */
        private fun buildPushIntent(ctx: Context, routeType: RouteType?, notificationId: Int): PendingIntent {
            val intent = Intent(ctx, TerminalActivity::class.java)
                .setFlags(0x10000000)
                .apply {
                    // With a null route the Intent has no data URI.
                    if (routeType != null) {
                        data = Uri.parse(transition().createUri(routeType.name, emptyMap()))
                    }
                    putExtra("MyAu", true)
                    putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
                    putExtra("EXTRA_SHOULD_SET_MONITORING_ATTRIBUTE", true)
                    // Only the local-push id gets this extra; other ids leave it absent.
                    if (notificationId == AppResourceIds.id.notification_id_local_push) {
                        putExtra("EXTRA_IS_LOCAL_PUSH", true)
                    }
                }
            return buildActivityIntent(ctx, intent, notificationId)
        }

        fun cancelNotification(id: Int) {
            notificationManager.cancel(id)
        }

        fun createChannel(builder: NotificationCompat.Builder) {
            if (Build.VERSION.SDK_INT >= 26) {
                val id = AppResources.getString2(AppResourceIds.string.notification_channel_id)
                val res = AppResources.getString2(AppResourceIds.string.app_name)
                // This runs on every createBuilder call, always with the same id and with the app
                // name as the channel name.
                val notificationChannel = NotificationChannel(id, res, 4)
                notificationChannel.setShowBadge(false)
                notificationManager.createNotificationChannel(notificationChannel)
                builder.setChannelId(id)
            }
        }

        // Adds FLAG_IMMUTABLE, or FLAG_MUTABLE on API 31 and later.
        fun withMutability(flags: Int, immutable: Boolean): Int {
            // Immutable wins on every API level. A mutable request below API 31 returns the flags
            // unchanged: for example, (0x08000000, false) on API 30 gives 0x08000000.
            return when {
                immutable -> {
                    flags or 0x04000000
                }
                Build.VERSION.SDK_INT >= 31 -> {
                    flags or 0x02000000
                }
                else -> {
                    return flags
                }
            }
        }

        fun showNotification(ctx: Context, pushMessage: String, routeType: RouteType?, notificationId: Int) {
            val createBuilder = createBuilder()
            createBuilder.setContentIntent(buildPushIntent(ctx, routeType, notificationId))
                .setContentTitle(pushMessage)
                .setAutoCancel(true)
                .setDefaults(5)
                .setStyle(NotificationCompat.BigTextStyle())
            // On API 26 and later the channel from createBuilder governs priority, so these
            // builder settings only matter on older versions. The empty array is a vibration
            // pattern with no steps.
            if (Build.VERSION.SDK_INT < 26) {
                createBuilder.setPriority(1)
                    .setVibrate(LongArray(0))
            }
            notificationManager.notify(notificationId, createBuilder.build())
        }
    }
}
