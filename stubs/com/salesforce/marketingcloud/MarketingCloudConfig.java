package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

/**
 * Stand-in for the Salesforce Marketing Cloud push module's configuration (marketingcloudsdk, not
 * served). It holds the settings the app gives; the stand-in contacts no server.
 */
public final class MarketingCloudConfig {
    final Context context;
    final String applicationId;
    final String accessToken;
    final String serverUrl;
    final String mid;
    final boolean inboxEnabled;
    final boolean geofencingEnabled;
    final NotificationCustomizationOptions notificationOptions;

    /**
     * Only the application id, access token, server URL, MID, inbox and geofencing flags and
     * notification options reach the config. The analytics, PI analytics, proximity and
     * delayed-registration settings stay in the builder, so this stub never acts on them. The
     * Marketing Cloud SDK reads them to turn those features on.
     */
    private MarketingCloudConfig(Builder b, Context context) {
        this.context = context.getApplicationContext();
        this.applicationId = b.applicationId;
        this.accessToken = b.accessToken;
        this.serverUrl = b.serverUrl;
        this.mid = b.mid;
        this.inboxEnabled = b.inboxEnabled;
        this.geofencingEnabled = b.geofencingEnabled;
        this.notificationOptions = b.notificationOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String applicationId;
        private String accessToken;
        private String serverUrl;
        private String mid;
        private boolean analyticsEnabled;
        private boolean piAnalyticsEnabled;
        private boolean inboxEnabled;
        private boolean geofencingEnabled;
        private boolean proximityEnabled;
        private boolean delayRegistrationUntilContactKeyIsSet;
        private NotificationCustomizationOptions notificationOptions;

        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setAccessToken(String v) { accessToken = v; return this; }
        public Builder setMarketingCloudServerUrl(String v) { serverUrl = v; return this; }
        public Builder setMid(String v) { mid = v; return this; }
        public Builder setAnalyticsEnabled(boolean v) { analyticsEnabled = v; return this; }
        public Builder setPiAnalyticsEnabled(boolean v) { piAnalyticsEnabled = v; return this; }
        public Builder setInboxEnabled(boolean v) { inboxEnabled = v; return this; }
        public Builder setGeofencingEnabled(boolean v) { geofencingEnabled = v; return this; }
        public Builder setProximityEnabled(boolean v) { proximityEnabled = v; return this; }
        public Builder setDelayRegistrationUntilContactKeyIsSet(boolean v) { delayRegistrationUntilContactKeyIsSet = v; return this; }
        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions v) { notificationOptions = v; return this; }

        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig(this, context);
        }
    }
}
