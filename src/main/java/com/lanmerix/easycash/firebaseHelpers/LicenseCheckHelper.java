/*
 * Decides whether a client's license is still usable by reading its Firestore profile, checking
 * the expiry date and a clock-rollback rule, then stamping lastLogin with server time. Before the
 * read it sets or clears the JVM-wide https proxy properties according to ProxyManager, and clears
 * them once the read completes. The lastLogin written on each successful check is the reference
 * the next call compares the device clock against.
 */
package com.lanmerix.easycash.firebaseHelpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ProxyManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Date;

public class LicenseCheckHelper {
    private static final String TAG = "LicenseCheckHelper";
    /**
     * Serialises only the System property writes across threads; it is not held while the
     * Firestore request is pending.
     */
    private static final Object proxyLock = new Object();

    private static void applyProxySettings(Context context) {
        synchronized (proxyLock) {
            if (ProxyManager.shouldUseProxy(context)) {
                Proxy proxy = ProxyManager.getProxy();
                if (proxy != null && proxy.address() instanceof InetSocketAddress) {
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    System.setProperty("https.proxyHost", address.getHostName());
                    System.setProperty("https.proxyPort", String.valueOf(address.getPort()));
                    LogHelper.d(TAG, "Firebase: Using proxy " + address.getHostName() + ":" + address.getPort());
                }
            } else {
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
                LogHelper.d(TAG, "Firebase: Not using proxy.");
            }
        }
    }

    private static void clearProxySettings() {
        synchronized (proxyLock) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    public static Task<Boolean> isLicenseValid(String userId, Context context) {
        FirebaseFirestore db = FirebaseHelper.getFirestoreInstance();
        DocumentReference userDocRef = db.collection("client_profiles").document(userId);
        // Set just before the read and cleared in the continuation, so the properties stay in
        // place only while this request is outstanding.
        applyProxySettings(context);

        return userDocRef.get().continueWithTask(task -> {
            clearProxySettings();

            // Rethrowing keeps the original Firestore error as the cause of the returned Task's
            // failure.
            if (!task.isSuccessful()) throw task.getException();

            DocumentSnapshot userDoc = task.getResult();
            if (userDoc == null || !userDoc.exists()) {
                throw new Exception("Client profile not found for license check.");
            }

            Timestamp licenseExpiry = userDoc.getTimestamp("licenseExpiry");
            // A missing expiry counts as expired, and the result is a successful Task holding
            // false rather than a failure, so callers can tell an invalid license from an error.
            if (licenseExpiry == null || licenseExpiry.toDate().before(new Date())) {
                return Tasks.forResult(false);
            }

            // A device clock more than five minutes behind the last login counts as tampered.
            Timestamp lastLoginTs = userDoc.getTimestamp("lastLogin");
            if (lastLoginTs != null) {
                long lastLoginTime = lastLoginTs.toDate().getTime();
                long currentTime = System.currentTimeMillis();
                // Example: with lastLogin at 12:00:00, device times down to 11:55:00 pass; at
                // 11:54:59 the check throws and the Task fails with SecurityException, without
                // touching lastLogin.
                if (currentTime < lastLoginTime - 300000) {
                    throw new SecurityException("Device clock has been tampered with. Please set the correct time.");
                }
            }

            // The server sets this timestamp, so a wrong device clock cannot move the reference
            // used by the next check.
            return userDocRef.update("lastLogin", FieldValue.serverTimestamp()).continueWith(updateTask -> {
                clearProxySettings();
                if (!updateTask.isSuccessful()) {
                    String errorMsg = "Critical: Failed to update lastLogin timestamp. Anti-tamper check might not work.";
                    Log.e(TAG, errorMsg, updateTask.getException());
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show());
                    }
                }
                // A failed lastLogin write still yields true, since the license itself was valid;
                // only the next clock check loses its fresh reference. The toast is shown only
                // when context is an Activity, and posted to its UI thread.
                return true;
            });
        });
    }
}
