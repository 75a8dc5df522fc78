/*
 * Hands the firebaseHelpers classes the one Firestore instance they read and write client
 * profiles through.
 */
package com.lanmerix.easycash.firebaseHelpers;

import com.google.firebase.firestore.FirebaseFirestore;

public class FirebaseHelper {

    public static FirebaseFirestore getFirestoreInstance() {
        return FirebaseFirestore.getInstance();
    }
}
