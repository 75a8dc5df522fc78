/*
 * Stand-in for Firebase's com.google.firebase.auth.FirebaseUser: a signed-in user's id.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
