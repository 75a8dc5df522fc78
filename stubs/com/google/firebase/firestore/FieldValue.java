/*
 * Stand-in for Firebase's com.google.firebase.firestore.FieldValue: the server-timestamp marker,
 * which the in-memory store replaces with the time of the write.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    /** The value to store for a written value: markers become their value at write time. */
    static Object resolve(Object value) {
        return value == SERVER_TIMESTAMP ? Timestamp.now() : value;
    }
}
