package com.google.firebase.remoteconfig;

/** Stand-in for one Firebase Remote Config value (firebase-config, not served). */
public interface FirebaseRemoteConfigValue {
    String asString();
}
