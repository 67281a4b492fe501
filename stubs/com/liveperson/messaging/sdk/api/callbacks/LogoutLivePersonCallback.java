package com.liveperson.messaging.sdk.api.callbacks;

/**
 * Stand-in for the LivePerson messaging SDK's logout callback (LivePerson SDK, not served).
 */
public interface LogoutLivePersonCallback {
    void onLogoutSucceed();

    void onLogoutFailed();
}
