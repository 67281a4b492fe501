package com.salesforce.marketingcloud.notifications;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/** Stand-in for the Marketing Cloud notification helpers (marketingcloudsdk, not served). */
public final class NotificationManager {
    public interface NotificationBuilder {
        NotificationCompat.Builder setupNotificationBuilder(Context context, NotificationMessage message);
    }

    private NotificationManager() {
    }

    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context context, NotificationMessage message,
                                                                           String channelId, int smallIcon) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(message.title())
                .setContentText(message.alert())
                .setAutoCancel(true);
    }

    /** No open tracking in the stand-in: the app's own intent is used as it is. */
    public static PendingIntent redirectIntentForAnalytics(Context context, PendingIntent intent,
                                                           NotificationMessage message, boolean autoCancel) {
        return intent;
    }
}
