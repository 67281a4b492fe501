package com.liveperson.messaging.sdk.api;

/**
 * Stand-in for the LivePerson messaging SDK's conversation screen options (LivePerson SDK, not
 * served): whether the conversation is shown read only.
 */
public class ConversationViewParams {
    private final boolean readOnlyMode;

    public ConversationViewParams(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }
}
