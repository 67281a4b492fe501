package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's collection reference (firebase-firestore, not served).
 */
public final class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // Unlike Firestore, the path is not checked and the whole argument becomes the id.
        return new DocumentReference(firestore, path + "/" + documentPath, documentPath);
    }
}
