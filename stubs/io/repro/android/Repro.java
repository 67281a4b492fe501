package io.repro.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.repro.android.newsfeed.NewsFeedCampaignType;
import io.repro.android.newsfeed.NewsFeedEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Repro SDK (io.repro.android.Repro), which no public repository serves. It keeps
 * what the app hands it (key, user id, profile, push token) on this device only and sends nothing.
 * A Repro push is one whose data carries the "repro" id; received ids are kept so a repeat delivery
 * is seen as already received. No news feed is delivered to this stand-in.
 */
public final class Repro {
    private static final String TAG = "Repro";
    private static final String PREFS = "io.repro.android.standin";
    private static final String KEY_RECEIVED = "received_push_ids";

    private static int logLevel = Log.INFO;
    private static String sdkKey;
    private static String userId;
    private static String pushRegistrationId;
    private static boolean pushEnabled;
    private static boolean inAppMessagesOnForeground = true;
    private static final Map<String, String> userProfile = new HashMap<>();

    private Repro() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void disableInAppMessagesOnForegroundTransition() {
        inAppMessagesOnForeground = false;
    }

    /** Lets in-app messages held back since setup show again; this stand-in has none to show. */
    public static void enableInAppMessagesOnForegroundTransition() {
        inAppMessagesOnForeground = true;
        log("in-app messages on foreground enabled");
    }

    /**
     * The application argument is ignored and only the key is kept. Repro's setup uses the
     * application to start tracking the app's sessions.
     */
    public static void setup(Application application, String key) {
        sdkKey = key;
        log("setup");
    }

    public static void enablePushNotification() {
        pushEnabled = true;
    }

    public static void setStringUserProfile(String key, String value) {
        userProfile.put(key, value);
    }

    public static void setIntUserProfile(String key, int value) {
        userProfile.put(key, String.valueOf(value));
    }

    public static void setDoubleUserProfile(String key, double value) {
        userProfile.put(key, String.valueOf(value));
    }

    public static void setDateUserProfile(String key, java.util.Date value) {
        userProfile.put(key, String.valueOf(value.getTime()));
    }

    /** Records an event; the stand-in sends nothing, it only logs the name. */
    public static void track(String eventName) {
        log("track: " + eventName);
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static void setPushRegistrationID(String token) {
        pushRegistrationId = token;
    }

    public static boolean applicationShouldHandlePushNotification(Context context, Map<String, String> data) {
        return data != null && data.containsKey("repro");
    }

    public static boolean isAlreadyReceivedPushNotification(Context context, Map<String, String> data) {
        return data != null && received(context).contains(data.get("repro"));
    }

    public static void markPushNotificationReceived(Context context, Map<String, String> data) {
        if (data == null || data.get("repro") == null) return;
        Set<String> ids = new HashSet<>(received(context));
        ids.add(data.get("repro"));
        prefs(context).edit().putStringSet(KEY_RECEIVED, ids).apply();
    }

    public static void trackNotificationOpened(String reproId) {
        log("notification opened: " + reproId);
    }

    /** Throws before setup, like a call that cannot reach the service; afterwards the feed is empty. */
    public static List<NewsFeedEntry> getNewsFeeds(int limit, NewsFeedCampaignType campaignType) throws IOException {
        if (sdkKey == null) throw new IOException("Repro is not set up");
        return new ArrayList<>();
    }

    private static Set<String> received(Context context) {
        return prefs(context).getStringSet(KEY_RECEIVED, new HashSet<String>());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (logLevel <= Log.DEBUG) Log.d(TAG, message);
    }
}
