package com.liveperson.messaging.sdk.api;

import com.liveperson.infra.ICallback;

/**
 * Stand-in for the LivePerson messaging SDK's entry point (LivePerson SDK, not served), with the
 * members the app calls. It never contacts a server, so no conversation ever has unread messages.
 */
public final class LivePerson {
    private static final String SDK_VERSION = "0.0.0-standin";

    private LivePerson() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Without a server there are no messages, so nothing is unread. */
    public static void getUnreadMessagesCount(String appId, ICallback<Integer, Exception> callback) {
        callback.onSuccess(0);
    }

    /**
     * Logs the brand/app account out. The stand-in keeps no account or conversation data, so
     * there is nothing to remove and the logout always completes.
     */
    public static void logOut(android.content.Context context, String brandId, String appId,
            com.liveperson.messaging.sdk.api.callbacks.LogoutLivePersonCallback callback) {
        callback.onLogoutSucceed();
    }
}
