/*
 * Stand-in for Firebase's com.google.firebase.firestore.DocumentReference: reads and writes one
 * document of the in-memory store, each call giving a completed Task.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Already complete on return, unlike Firestore's get, which completes later.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, firestore.read(path)));
    }

    public Task<Void> set(Object data, SetOptions options) {
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) data;
        firestore.write(path, fields, options.isMerge());
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        try {
            firestore.update(path, Collections.singletonMap(field, value));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
