/*
 * Builds and posts a system notification from a map whose entries under keys a to d supply an id,
 * a title, body text and a tap URL. Tapping the notification opens TerminalActivity with the URL
 * as intent data. Before that, the id is appended to the URL, and URLs that OpoUtil marks as
 * external-browser also get a fixed event-type parameter. Each call posts under a new id from
 * OpoUtil.createToNotificationId, so this code does not replace earlier notifications.
 */
package com.lanretix.cs.views.opo

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.OpoUtil
import com.lanretix.cs.common.util.NotificationUtil
import com.lanretix.cs.main.TerminalActivity

object OpoNotificationUI {
    fun showNotification(context: Context, content: HashMap<String, Any>) {
        val builder = NotificationUtil.createGeneralNotificationBuilder()

        // Missing or non-string entries fall back to empty text instead of throwing, so a
        // notification is still posted.
        val opoId = content["a"] as? String ?: ""
        val title = content["b"] as? String ?: ""
        val contentText = content["c"] as? String ?: ""
        val actionUrl = content["d"] as? String ?: ""
        val notification = builder
            .setContentIntent(getPendingIntent(
                context,
                (if (OpoUtil.isExternalBrowserUrl(actionUrl)) {
                    "$actionUrl&myauaplParam_eventType=\u5916\u90e8\u30d6\u30e9\u30a6\u30b6"
                } else actionUrl) + "&myauaplParam_opoId=$opoId"
            ))
            .setContentTitle(title)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
            .setSmallIcon(R.drawable.icon_stat_notify)
            .setStyle(setBigText(contentText))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        // Below Android O the priority controls heads-up display; from O on, the channel
        // importance is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification.setPriority(NotificationCompat.PRIORITY_HIGH)
        }
        getNotificationManager().notify(OpoUtil.createToNotificationId(), notification.build())
    }

    private fun getNotificationManager(): NotificationManager {
        return ContextUtil.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private fun getPendingIntent(context: Context, actionUrl: String): PendingIntent {
        val intent = Intent(context, TerminalActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(actionUrl)
            // Both extras are boolean flags set to true for the receiving activity to read.
            putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
            putExtra("EXTRA_SHOULD_SET_MONITORING_ATTRIBUTE", true)
        }
        return NotificationUtil.createActivityPendingIntent(context, intent)
    }

    private fun setBigText(contentText: String): NotificationCompat.Style {
        return NotificationCompat.BigTextStyle().bigText(contentText)
    }
}
