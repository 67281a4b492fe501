package com.liveperson.infra.callbacks;

/**
 * Stand-in for the LivePerson messaging SDK's initialisation callback (LivePerson SDK, not served).
 */
public interface InitLivePersonCallBack {
    void onInitSucceed();

    void onInitFailed(Exception e);
}
