/*
 * Binds a client profile in Firestore to a single device and checks later requests against it.
 * getDeviceId reads the platform's ANDROID_ID, which callers pass as currentDeviceId to
 * isDeviceAuthorized, where reading activeDeviceId and binding it the first time happen in one
 * transaction.
 */
package com.lanmerix.easycash.firebaseHelpers;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

public class DeviceLockHelper {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static Task<Boolean> isDeviceAuthorized(String userId, String currentDeviceId) {
        FirebaseFirestore db = FirebaseHelper.getFirestoreInstance();
        DocumentReference userDocRef = db.collection("client_profiles").document(userId);

        // In a transaction, if two devices race to bind an empty profile, Firestore retries the
        // loser, which then reads the winner's id and gets false.
        return db.runTransaction(transaction -> {
            DocumentSnapshot userDoc = transaction.get(userDocRef);

            if (!userDoc.exists()) {
                // Throwing fails the returned Task instead of yielding false, so callers see a
                // missing profile as an error, not as an unauthorized device.
                throw new FirebaseFirestoreException("Client profile not found. Please contact support.", FirebaseFirestoreException.Code.NOT_FOUND);
            }

            String activeDeviceId = userDoc.getString("activeDeviceId");

            // No device bound yet: bind the current one.
            if (activeDeviceId == null || activeDeviceId.isEmpty()) {
                transaction.update(userDocRef, "activeDeviceId", currentDeviceId);
                return true;
            }

            return activeDeviceId.equals(currentDeviceId);
        });
    }
}
