package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.analytics.AnalyticsManager;
import com.salesforce.marketingcloud.messages.RegionMessageManager;
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

/** Stand-in for SFMC SDK's push module interface (sfmcsdk, not served). */
public interface PushModuleInterface {
    /**
     * Only five managers here; the real interface also exposes notification and in-app message
     * managers.
     */
    PushMessageManager getPushMessageManager();
    RegistrationManager getRegistrationManager();
    InboxMessageManager getInboxMessageManager();
    AnalyticsManager getAnalyticsManager();
    RegionMessageManager getRegionMessageManager();
}
