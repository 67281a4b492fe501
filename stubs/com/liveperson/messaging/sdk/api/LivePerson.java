package com.liveperson.messaging.sdk.api;

import com.liveperson.infra.ICallback;
import com.liveperson.infra.InitLivePersonProperties;
import com.liveperson.infra.auth.LPAuthenticationParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LivePerson messaging SDK's entry point (LivePerson SDK, not served), with the
 * members the app calls. It never contacts a server: the conversation pushes it is handed are its
 * unread messages, until the conversation screen is opened.
 */
public final class LivePerson {
    private static final String SDK_VERSION = "0.0.0-standin";

    private static InitLivePersonProperties initProperties;
    private static String pusherToken;
    private static boolean pushNotificationTapped;
    private static int unreadMessages;
    private static final List<String> sentMessages = new ArrayList<>();

    private LivePerson() {
    }

    /**
     * Keeps the brand/app ids for the other calls. There is no server to reach, so nothing can
     * fail and the callback is told at once that initialisation succeeded.
     */
    public static void initialize(android.content.Context context, InitLivePersonProperties properties) {
        initProperties = properties;
        if (properties.getInitCallBack() != null) {
            properties.getInitCallBack().onInitSucceed();
        }
    }

    public static boolean isInitialized() {
        return initProperties != null;
    }

    /**
     * The conversation screen. Without a server there is no conversation to show, so it is an
     * empty fragment.
     */
    public static androidx.fragment.app.Fragment getConversationFragment(LPAuthenticationParams authParams,
            ConversationViewParams viewParams) {
        // Opening this screen is the only thing that resets the stub's unread count to zero; only
        // "ams" pushes given to handlePushMessage raise it again. In the real SDK,
        // getUnreadMessagesCount gets its count from LivePerson's servers.
        unreadMessages = 0;
        return new androidx.fragment.app.Fragment();
    }

    /** Sends a text into the open conversation; the stand-in only keeps it (no server). */
    public static boolean sendTextMessage(String message) {
        synchronized (sentMessages) {
            sentMessages.add(message);
        }
        return true;
    }

    /** Registers the device's push token for the brand/app; the stand-in only keeps it. */
    public static void registerLPPusher(String brandId, String appId, String deviceToken) {
        pusherToken = deviceToken;
    }

    /** Tells the SDK that the user opened the app from a chat push notification. */
    public static void setPushNotificationTapped() {
        pushNotificationTapped = true;
    }

    /**
     * Reads a received push: a LivePerson push carries "backendService" ("ams" for a conversation
     * message, "prmsg/..." for a proactive one), at the top level or inside the "payload" JSON.
     * Anything else is not LivePerson's and gives null. The stand-in never posts a notification
     * itself, whatever showNotification says.
     */
    public static com.liveperson.infra.model.PushMessage handlePushMessage(android.content.Context context,
            java.util.Map<String, String> remoteMessage, String brandId, boolean showNotification) {
        if (remoteMessage == null) return null;
        org.json.JSONObject payload;
        try {
            payload = new org.json.JSONObject(remoteMessage.containsKey("payload") ? remoteMessage.get("payload") : "{}");
        } catch (org.json.JSONException e) {
            payload = new org.json.JSONObject();
        }
        String backendService = remoteMessage.containsKey("backendService")
                ? remoteMessage.get("backendService") : payload.optString("backendService", null);
        if (backendService == null || backendService.isEmpty()) return null;
        if ("ams".equals(backendService)) unreadMessages++;
        String id = remoteMessage.containsKey("id") ? remoteMessage.get("id") : payload.optString("id", "");
        String from = remoteMessage.containsKey("agentPid") ? remoteMessage.get("agentPid") : payload.optString("originatorId", "");
        String message = remoteMessage.containsKey("message") ? remoteMessage.get("message") : "";
        return new com.liveperson.infra.model.PushMessage(id, brandId, message, from, backendService);
    }

    public static String getSDKVersion() {
        // The real SDK reports its own release version here, but this stub always returns this
        // fixed string.
        return SDK_VERSION;
    }

    /** The conversation messages pushed since the conversation was last opened. */
    public static void getUnreadMessagesCount(String appId, ICallback<Integer, Exception> callback) {
        callback.onSuccess(unreadMessages);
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
