package com.salesforce.marketingcloud.messages;

/**
 * Stand-in for Marketing Cloud geofence messaging (marketingcloudsdk, not served): it can be turned
 * on only when the app's config enables geofencing; no regions are monitored.
 */
public class RegionMessageManager {
    private final boolean geofencingAllowed;
    private boolean enabled;

    public RegionMessageManager(boolean geofencingAllowed) {
        this.geofencingAllowed = geofencingAllowed;
    }

    public boolean enableGeofenceMessaging() {
        enabled = geofencingAllowed;
        return enabled;
    }

    public void disableGeofenceMessaging() {
        enabled = false;
    }

    public boolean isGeofenceMessagingEnabled() {
        return enabled;
    }
}
