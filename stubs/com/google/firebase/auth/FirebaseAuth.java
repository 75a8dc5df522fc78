/*
 * Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth (not served): the sign-in
 * service. Nothing here signs anyone in, so there is never a current user.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
