package com.salesforce.marketingcloud.messages.push;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import java.util.Map;

/**
 * Stand-in for the Marketing Cloud push message manager (marketingcloudsdk, not served). A
 * Marketing Cloud push carries "_sid" = "SFMC"; such a message is shown through the app's
 * notification builder. The push token is kept here only.
 */
public class PushMessageManager {
    private final Context context;
    private final NotificationCustomizationOptions options;
    private String pushToken;

    public PushMessageManager(Context context, NotificationCustomizationOptions options) {
        this.context = context;
        this.options = options;
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && "SFMC".equals(message.getData().get("_sid"));
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message) || options == null) return false;
        Map<String, String> data = message.getData();
        NotificationMessage notification = new NotificationMessage(
                data.get("_m"), data.get("title"), data.get("alert"), data.get("_od"), data);
        NotificationManagerCompat.from(context).notify(String.valueOf(data.get("_m")).hashCode(),
                options.getNotificationBuilder().setupNotificationBuilder(context, notification).build());
        return true;
    }
}
