package com.liveperson.infra;

/**
 * Stand-in for the LivePerson messaging SDK's conversation view options (LivePerson SDK, not
 * served). The stand-in's conversation view shows nothing, so it takes no options.
 */
public class ConversationViewParams {
}
