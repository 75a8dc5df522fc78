/*
 * Stand-in for Firebase's com.google.firebase.firestore.FirebaseFirestore (not served): an
 * in-memory document store in this process, keyed by document path. Reads and writes complete
 * at once as Tasks; a transaction runs its function under the store's lock and applies the
 * updates it staged only when the function returns. The store starts empty, so documents exist
 * only once the app has written them.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document path to a copy of its fields. */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (documents) {
            Transaction transaction = new Transaction(this);
            try {
                TResult result = updateFunction.apply(transaction);
                transaction.commit();
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** A copy of the document's fields, or null when it does not exist. */
    Map<String, Object> read(String path) {
        synchronized (documents) {
            Map<String, Object> data = documents.get(path);
            return data == null ? null : new HashMap<>(data);
        }
    }

    /** Writes the fields; with merge they are laid over the existing ones, else they replace them. */
    void write(String path, Map<String, Object> data, boolean merge) {
        synchronized (documents) {
            Map<String, Object> target = merge && documents.containsKey(path) ? documents.get(path) : new HashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                target.put(entry.getKey(), FieldValue.resolve(entry.getValue()));
            }
            documents.put(path, target);
        }
    }

    /** Updates fields of an existing document; fails with NOT_FOUND when there is none. */
    void update(String path, Map<String, Object> data) throws FirebaseFirestoreException {
        synchronized (documents) {
            if (!documents.containsKey(path)) {
                throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
            }
            write(path, data, true);
        }
    }
}
