package com.liveperson.messaging.sdk.api;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.liveperson.infra.ConversationViewParams;
import com.liveperson.infra.ICallback;
import com.liveperson.infra.InitLivePersonProperties;
import com.liveperson.infra.auth.LPAuthenticationParams;
import com.liveperson.infra.model.PushMessage;
import com.liveperson.messaging.sdk.api.callbacks.LogoutLivePersonCallback;

import java.util.Map;

/**
 * Stand-in for the LivePerson messaging SDK's entry point (LivePerson SDK, not served). It never
 * contacts a server: it keeps what it is given (account, app id, authentication, push token, push
 * messages), counts the chat push messages handed to it as unread until the conversation view is
 * opened, and its conversation view is an empty fragment.
 */
public final class LivePerson {
    private static final String SDK_VERSION = "0.0.0-standin";

    private static String brandId;
    private static String appId;
    private static LPAuthenticationParams authParams;
    private static String pushToken;
    private static String tappedPushMessageId;
    private static int unreadCount;

    private LivePerson() {
    }

    public static synchronized void initialize(Context context, InitLivePersonProperties properties) {
        if (properties.getBrandId() == null || properties.getBrandId().isEmpty()) {
            if (properties.getInitCallBack() != null) {
                properties.getInitCallBack().onInitFailed(new IllegalArgumentException("brandId is empty"));
            }
            return;
        }
        brandId = properties.getBrandId();
        appId = properties.getAppId();
        if (properties.getInitCallBack() != null) {
            properties.getInitCallBack().onInitSucceed();
        }
    }

    public static synchronized boolean isValidState() {
        return brandId != null;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Opening the conversation shows its messages, so the unread count goes back to 0. */
    public static synchronized Fragment getConversationFragment(LPAuthenticationParams lpAuthenticationParams,
                                                                ConversationViewParams params) {
        if (!isValidState()) {
            return null;
        }
        authParams = lpAuthenticationParams;
        unreadCount = 0;
        return new Fragment();
    }

    public static synchronized void registerLPPusher(String brandId, String appId, String gcmToken,
                                                     LPAuthenticationParams authenticationParams,
                                                     ICallback<Void, Exception> registrationCompletedCallback) {
        if (!isValidState()) {
            if (registrationCompletedCallback != null) {
                registrationCompletedCallback.onError(new IllegalStateException("not initialized"));
            }
            return;
        }
        pushToken = gcmToken;
        if (authenticationParams != null) {
            authParams = authenticationParams;
        }
        if (registrationCompletedCallback != null) {
            registrationCompletedCallback.onSuccess(null);
        }
    }

    /**
     * A push carrying a "message" is a chat message for this account: it is counted as unread and
     * handed back; any other push gives null. The stand-in posts no notification itself.
     */
    public static synchronized PushMessage handlePushMessage(Context context, Map<String, String> remoteMessage,
                                                             String brandId, boolean showNotification) {
        String message = remoteMessage == null ? null : remoteMessage.get("message");
        if (message == null) {
            return null;
        }
        unreadCount++;
        return new PushMessage(remoteMessage.get("id"), brandId, message, remoteMessage.get("from"));
    }

    public static synchronized void setPushNotificationTapped(String pushMessageId) {
        tappedPushMessageId = pushMessageId;
    }

    public static synchronized void getUnreadMessagesCount(String appId, ICallback<Integer, Exception> callback) {
        callback.onSuccess(unreadCount);
    }

    /** Forgets everything kept for the account. */
    public static synchronized void logOut(Context context, String brandId, String appId,
                                           LogoutLivePersonCallback logoutCallback) {
        LivePerson.brandId = null;
        LivePerson.appId = null;
        authParams = null;
        pushToken = null;
        tappedPushMessageId = null;
        unreadCount = 0;
        if (logoutCallback != null) {
            logoutCallback.onLogoutSucceed();
        }
    }
}
