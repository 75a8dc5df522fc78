/*
 * Stand-in for Firebase's com.google.firebase.firestore.Transaction: reads documents of the
 * in-memory store and stages updates, which FirebaseFirestore.runTransaction applies together
 * once the transaction's function has returned.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    private final List<DocumentReference> updatedDocuments = new ArrayList<>();
    private final List<Map<String, Object>> updates = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.getPath(), firestore.read(documentRef.getPath()));
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        updatedDocuments.add(documentRef);
        updates.add(Collections.singletonMap(field, value));
        return this;
    }

    void commit() throws FirebaseFirestoreException {
        // Applied one by one, so a NOT_FOUND leaves earlier updates written; Firestore commits a
        // transaction's writes all or none.
        for (int i = 0; i < updatedDocuments.size(); i++) {
            firestore.update(updatedDocuments.get(i).getPath(), updates.get(i));
        }
    }
}
