/*
 * Prepares push data and builds notification content. Incoming push maps can be checked and
 * trimmed, a shop notice is read from remote config, and a NotificationCompat builder is filled
 * from a PushNotice.
 */
package app.web

import android.app.Notification
import android.app.PendingIntent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.auth2.AppVersionUtils
import app.notice.PushNotice
import app.config.RemoteConfig
import java.util.HashMap

abstract class PushNotificationUtil {

    companion object PushDataHelper {

        fun isMyPremiumInfo(pushedData: HashMap<String, String>): Boolean {
            return pushedData["g"] == "myPremiumInfo"
        }

        /**
         * Changes the caller's map in place and returns that same instance. It drops three keys
         * and stamps today's date as yyyyMMdd under receivedDate.
         */
        fun cleanPushData(pushedData: HashMap<String, String>): HashMap<String, String> {
            pushedData.remove("d")
            pushedData.remove("e")
            pushedData.remove("KPPSerialID")

            val receivedDate = DateUtils.format2("yyyyMMdd")
            pushedData["receivedDate"] = receivedDate

            return pushedData
        }

        fun getShopNotice(): PushNotice? {
            val version = AppVersionUtils.utils.getAppVersionLabel()
            val settingValue = RemoteConfig.getString("SHOP_NOTICE_PAYLOAD")
            // The remote value is split on commas; the first part is the title and the second is
            // the text. "Sale, Open now" gives "Sale" and "Open now", any third part is ignored,
            // and a title containing a comma would be cut there.
            val payloadParts = settingValue.split(",")
            if (payloadParts.size < 2) {
                return null
            }
            val title = payloadParts[0].trim()
            val text = payloadParts[1].trim()
            if (version.isBlank() || title.isBlank() || text.isBlank()) {
                AppLog.logObject("固定値から表示データ取得できない")
                return null
            }
            return PushNotice(version, title, text)
        }

        fun applyNotice(
            contentIntent: PendingIntent,
            builder: NotificationCompat.Builder,
            notice: PushNotice
        ): NotificationCompat.Builder {
            // Changes and returns the passed builder; the full text is also set as BigTextStyle so
            // it can expand beyond one line.
            builder
                .setContentIntent(contentIntent)
                .setContentTitle(notice.title)
                .setContentText(notice.text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notice.text))
                .setCategory(Notification.CATEGORY_MESSAGE)

            // From Android O on, importance comes from the notification channel, so the priority
            // is set only on older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            }

            return builder
        }
    }
}
