/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (not served): the fields of one document as read
 * from the in-memory store, or none when the document does not exist.
 */
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DocumentSnapshot {
    private final JsonObject data;

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        JsonElement value = data == null ? null : data.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
