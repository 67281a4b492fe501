package com.liveperson.messaging.sdk.api;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the LivePerson messaging SDK's conversation events (LivePerson SDK, not served).
 * The SDK sends them as local broadcasts; the agent-details event carries the agent's name.
 * The stand-in has no server, so no agent ever joins and the event is never sent by it.
 */
public final class LivePersonIntents {
    public interface ILivePersonIntentAction {
        String LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION = "com.liveperson.messaging.sdk.api.AGENT_DETAILS_CHANGED";
    }

    public static final String EXTRA_AGENT_NAME = "agent_name";

    private LivePersonIntents() {
    }

    public static IntentFilter getIntentFilterForAllEvents() {
        return new IntentFilter(ILivePersonIntentAction.LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION);
    }

    /** The agent's name carried by an agent-details event ("" when none). */
    public static String getAgentName(Intent intent) {
        String name = intent.getStringExtra(EXTRA_AGENT_NAME);
        return name == null ? "" : name;
    }
}
