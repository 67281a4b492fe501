package com.salesforce.marketingcloud.analytics;

import android.util.Log;

import com.salesforce.marketingcloud.messages.inbox.InboxMessage;

/** Stand-in for Marketing Cloud analytics (marketingcloudsdk, not served): events are only logged. */
public class AnalyticsManager {
    public void trackInboxOpenEvent(InboxMessage message) {
        Log.d("SFMC", "inbox open " + message.id());
    }
}
