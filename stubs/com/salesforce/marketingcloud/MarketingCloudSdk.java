package com.salesforce.marketingcloud;

import com.salesforce.marketingcloud.analytics.AnalyticsManager;
import com.salesforce.marketingcloud.messages.RegionMessageManager;
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

/**
 * Stand-in for the Marketing Cloud push module (marketingcloudsdk, not served): the managers the
 * app reaches through PushModuleInterface, built from the app's MarketingCloudConfig.
 */
public final class MarketingCloudSdk implements PushModuleInterface {
    private final PushMessageManager pushMessageManager;
    private final RegistrationManager registrationManager;
    private final InboxMessageManager inboxMessageManager = new InboxMessageManager();
    private final AnalyticsManager analyticsManager = new AnalyticsManager();
    private final RegionMessageManager regionMessageManager;

    /**
     * Here the app builds the SDK object with new, and every manager exists once the constructor
     * returns. In the real SDK the app does not construct this class; the push module is handed
     * over after SFMCSdk configuration completes.
     */
    public MarketingCloudSdk(MarketingCloudConfig config) {
        pushMessageManager = new PushMessageManager(config.context, config.notificationOptions);
        registrationManager = new RegistrationManager(config.context);
        regionMessageManager = new RegionMessageManager(config.geofencingEnabled);
    }

    @Override public PushMessageManager getPushMessageManager() { return pushMessageManager; }
    @Override public RegistrationManager getRegistrationManager() { return registrationManager; }
    @Override public InboxMessageManager getInboxMessageManager() { return inboxMessageManager; }
    @Override public AnalyticsManager getAnalyticsManager() { return analyticsManager; }
    @Override public RegionMessageManager getRegionMessageManager() { return regionMessageManager; }
}
