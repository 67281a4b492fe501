package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document snapshot (firebase-firestore, not served).
 */
public final class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The document's fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }
}
