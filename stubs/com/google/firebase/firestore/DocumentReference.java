/*
 * Stand-in for Cloud Firestore's DocumentReference (not served): reads and writes one document of
 * the in-memory store through completed gms Tasks.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

public class DocumentReference {
    private static final Gson GSON = new Gson();

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.read(path)));
    }

    /** Replaces the whole document with the fields of data. */
    public Task<Void> set(Object data) {
        firestore.write(path, GSON.toJsonTree(data).getAsJsonObject());
        return Tasks.forResult(null);
    }
}
