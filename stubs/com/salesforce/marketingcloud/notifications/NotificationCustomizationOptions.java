package com.salesforce.marketingcloud.notifications;

/** Stand-in for Marketing Cloud notification options (marketingcloudsdk, not served). */
public final class NotificationCustomizationOptions {
    private final NotificationManager.NotificationBuilder builder;

    private NotificationCustomizationOptions(NotificationManager.NotificationBuilder builder) {
        this.builder = builder;
    }

    /**
     * Only the builder form exists here; the real class also takes a small-icon resource.
     */
    public static NotificationCustomizationOptions create(NotificationManager.NotificationBuilder builder) {
        return new NotificationCustomizationOptions(builder);
    }

    public NotificationManager.NotificationBuilder getNotificationBuilder() {
        return builder;
    }
}
