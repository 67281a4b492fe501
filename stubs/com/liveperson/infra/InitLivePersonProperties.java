package com.liveperson.infra;

import com.liveperson.infra.callbacks.InitLivePersonCallBack;

/**
 * Stand-in for the LivePerson messaging SDK's initialisation parameters (LivePerson SDK, not
 * served): the brand (account) id, the app id and the callback told when initialisation ends.
 */
public class InitLivePersonProperties {
    private final String brandId;
    private final String appId;
    private final InitLivePersonCallBack initCallBack;

    public InitLivePersonProperties(String brandId, String appId, InitLivePersonCallBack initCallBack) {
        this.brandId = brandId;
        this.appId = appId;
        this.initCallBack = initCallBack;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getAppId() {
        return appId;
    }

    public InitLivePersonCallBack getInitCallBack() {
        return initCallBack;
    }
}
