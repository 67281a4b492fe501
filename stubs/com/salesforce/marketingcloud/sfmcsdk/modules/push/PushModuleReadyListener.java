package com.salesforce.marketingcloud.sfmcsdk.modules.push;

/** Stand-in for SFMC SDK's push-module ready callback (sfmcsdk, not served). */
public interface PushModuleReadyListener {
    void ready(PushModuleInterface module);
}
