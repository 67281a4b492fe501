package com.salesforce.marketingcloud.messages.inbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Marketing Cloud inbox (marketingcloudsdk, not served). Inbox messages come from
 * the Marketing Cloud server, which the stand-in does not reach, so the inbox stays empty.
 */
public class InboxMessageManager {
    private final List<InboxMessage> messages = new ArrayList<>();

    public List<InboxMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public void setMessageRead(String id) {
        for (InboxMessage m : messages) {
            if (m.id().equals(id)) m.setRead(true);
        }
    }
}
