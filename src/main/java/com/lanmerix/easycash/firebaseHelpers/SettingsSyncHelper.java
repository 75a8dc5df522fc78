/*
 * Moves the client profile between Firestore and local storage: updateFCMToken merges the push
 * token into the profile document, fetchClientProfile returns it as a ClientProfile, and
 * syncAllSettings copies it into default SharedPreferences. syncAllSettings stores the whole
 * profile as Gson JSON plus flat keys for company and e-invoicing settings. getLocalSettings reads
 * that JSON back, so it only returns data after a successful sync on this device.
 */
package com.lanmerix.easycash.firebaseHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.ClientProfile;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SettingsSyncHelper {

    private static final String TAG = "SettingsSyncHelper";
    /**
     * Key written by syncAllSettings and read by getLocalSettings; renaming it leaves profiles
     * already saved under the old key unreadable.
     */
    private static final String PREF_CLIENT_PROFILE_JSON = "client_profile_json";

    public static Task<Void> updateFCMToken(String userId, String token) {
        FirebaseFirestore db = FirebaseHelper.getFirestoreInstance();
        DocumentReference userDocRef = db.collection("client_profiles").document(userId);

        Map<String, Object> updates = new HashMap<>();
        updates.put("fcmToken", token);

        // merge() creates the document if it is absent and leaves its other fields untouched; the
        // listeners only log, and the Task returned is the set's own.
        return userDocRef.set(updates, com.google.firebase.firestore.SetOptions.merge())
                .addOnSuccessListener(aVoid -> LogHelper.d(TAG, "FCM Token successfully updated/set for user: " + userId))
                .addOnFailureListener(e -> Log.e(TAG, "Error updating/setting FCM Token for user: " + userId, e));
    }

    public static Task<ClientProfile> fetchClientProfile(Context context, String userId) {
        FirebaseFirestore db = FirebaseHelper.getFirestoreInstance();
        DocumentReference userDocRef = db.collection("client_profiles").document(userId);

        // A failed read, a missing document and a null mapping all become a failed Task, so a
        // successful result always holds a non-null profile.
        return userDocRef.get()
                .continueWith(task -> {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    DocumentSnapshot document = task.getResult();
                    if (document == null || !document.exists()) {
                        throw new Exception("Client profile not found in Firestore.");
                    }

                    ClientProfile profile = document.toObject(ClientProfile.class);
                    if (profile == null) {
                        throw new IllegalStateException("ClientProfile deserialized to NULL.");
                    }
                    return profile;
                });
    }

    public static Task<Void> syncAllSettings(Context context, String userId) {
        FirebaseFirestore db = FirebaseHelper.getFirestoreInstance();
        DocumentReference userDocRef = db.collection("client_profiles").document(userId);

        LogHelper.d(TAG, "Attempting to sync settings for user: " + userId);

        // onSuccessTask skips this block when the read fails, passing that failure on to the
        // returned Task and to the logging listener below.
        return userDocRef.get().<Void>onSuccessTask(documentSnapshot -> {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                ClientProfile profile = documentSnapshot.toObject(ClientProfile.class);
                if (profile != null) {
                    LogHelper.d(TAG, "ClientProfile successfully deserialized from Firestore: " + profile.businessName);
                    if (profile.licenseExpiry != null) {
                        LogHelper.d(TAG, "License Expiry from Firestore: " + profile.licenseExpiry.toDate().toString());
                    } else {
                        LogHelper.w(TAG, "License Expiry is NULL in Firestore for user: " + userId);
                    }

                    // Wrapping the writes in Tasks.call makes the returned Task complete only
                    // after apply() has been called, and an exception thrown inside fails it.
                    return Tasks.call(() -> {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("company_name", profile.businessName);
                        editor.putString("company_vat_number", profile.afm);

                        Gson gson = new Gson();
                        String profileJson = gson.toJson(profile);
                        editor.putString(PREF_CLIENT_PROFILE_JSON, profileJson);

                        // Provider name, environment and credentials are written only when a
                        // credentials map exists. Each credential key is prefixed, e.g. key apiKey
                        // is stored as einvoicing_apiKey; a null value is skipped, so any value
                        // saved earlier under that key stays as it was.
                        if (profile.providerCredentials != null) {
                            editor.putString("einvoicing_provider", profile.providerName);
                            editor.putString("einvoicing_environment", profile.providerEnvironment);
                            for (Map.Entry<String, String> entry : profile.providerCredentials.entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue();
                                if (value != null) {
                                    editor.putString("einvoicing_" + key, value);
                                }
                            }
                        }
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so a getLocalSettings call right after sees the new
                        // JSON.
                        editor.apply();
                        LogHelper.d(TAG, "ClientProfile JSON saved to SharedPreferences.");
                        return null;
                    });

                } else {
                    Log.e(TAG, "ClientProfile deserialized to NULL for user: " + userId);
                    return Tasks.forException(new IllegalStateException("ClientProfile deserialized to NULL."));
                }
            } else {
                return Tasks.forException(new IllegalStateException("Failed to parse client profile from Firestore or document does not exist."));
            }
        }).addOnFailureListener(e -> Log.e(TAG, "Error syncing settings: ", e));
    }

    public static ClientProfile getLocalSettings(Context context) {
        LogHelper.d(TAG, "Attempting to retrieve local settings.");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The null default tells a device that has never synced apart from one holding stored
        // data.
        String json = prefs.getString(PREF_CLIENT_PROFILE_JSON, null);
        if (json != null) {
            LogHelper.d(TAG, "ClientProfile JSON found in SharedPreferences.");
            Gson gson = new Gson();
            ClientProfile profile = gson.fromJson(json, ClientProfile.class);
            if (profile != null && profile.licenseExpiry != null) {
                LogHelper.d(TAG, "Local ClientProfile loaded. License Expiry: " + profile.licenseExpiry.toDate().toString());
            } else if (profile != null) {
                LogHelper.w(TAG, "Local ClientProfile loaded, but licenseExpiry is NULL.");
            }
            // A profile is returned even when licenseExpiry is null; that case is only marked by a
            // logged warning.
            return profile;
        }
        Log.e(TAG, "Failed to deserialize ClientProfile from local JSON.");
        // Null here means no profile JSON has been stored on this device.
        return null;
    }
}
