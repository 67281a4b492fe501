package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (firebase-perf is not served by
 * Maven Central). Instrumentation only records timings, so the connection is handed back as is.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
