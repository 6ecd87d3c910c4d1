/*
 * Stand-in for Cloud Firestore (firebase-firestore, not served): an in-memory document store for
 * this process; documents are kept as JSON trees of the objects written.
 */
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, JsonObject> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized JsonObject read(String path) {
        JsonObject data = documents.get(path);
        return data == null ? null : data.deepCopy();
    }

    synchronized void write(String path, JsonObject data) {
        documents.put(path, data);
    }
}
