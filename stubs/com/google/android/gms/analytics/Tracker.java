package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Analytics v4 tracker (see GoogleAnalytics): it keeps the fields the app
 * sets ("&tid" tracking id, "&cid" client id, "&cd<n>" custom dimensions, ...) and logs each hit
 * with them instead of sending it.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private double sampleRate = 100.0;

    Tracker(String trackingId, String clientId) {
        fields.put("&tid", trackingId);
        fields.put("&cid", clientId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    /**
     * The rate is only shown in the log here, while Google Analytics v4 drops that share of hits
     * at random.
     */
    public void setSampleRate(double rate) {
        sampleRate = rate;
    }

    public void setScreenName(String name) {
        fields.put("&cd", name);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.d("GAv4", "hit (sample rate " + sampleRate + "): " + all);
    }
}
