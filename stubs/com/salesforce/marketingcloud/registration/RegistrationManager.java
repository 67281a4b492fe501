package com.salesforce.marketingcloud.registration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Marketing Cloud registration manager (marketingcloudsdk, not served): a device id
 * made once for this install, and the contact key and attributes the app commits, kept on the device.
 */
public class RegistrationManager {
    private static final String PREFS = "com.salesforce.marketingcloud.standin";
    private final SharedPreferences prefs;
    private String contactKey;
    private final Map<String, String> attributes = new HashMap<>();

    public RegistrationManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private String newContactKey;
        private final Map<String, String> newAttributes = new HashMap<>();

        public Editor setContactKey(String key) {
            newContactKey = key;
            return this;
        }

        public Editor setAttribute(String key, String value) {
            newAttributes.put(key, value);
            return this;
        }

        /**
         * In this stub the contact key and attributes live only in this object's memory, so they
         * are lost when the process ends and are never sent. The Marketing Cloud SDK stores them
         * and sends them with its registration.
         */
        public boolean commit() {
            synchronized (RegistrationManager.this) {
                if (newContactKey != null) contactKey = newContactKey;
                attributes.putAll(newAttributes);
            }
            return true;
        }
    }
}
