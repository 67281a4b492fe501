package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config settings (firebase-config, not served). */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        // Firebase's documented default fetch interval: 12 hours.
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        /**
         * Any value is kept here, while Remote Config's builder throws IllegalArgumentException
         * for a negative interval.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
