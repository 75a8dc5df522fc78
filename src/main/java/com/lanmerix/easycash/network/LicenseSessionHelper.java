/*
 * Persists everything a successful license login returns, in a fixed order. Tokens go to
 * TokenManager's own preferences file, while company, reseller and e-invoicing settings go to the
 * default shared preferences. Device settings are then pulled from or pushed to the backend
 * through SyncRepository, and backend users are copied into the local Room user table. Two markers
 * in the default preferences let each login tell whether the backend's device settings or
 * configuration changed since the last one seen, and announce that with a toast. Only the user
 * seeding runs asynchronously.
 */
package com.lanmerix.easycash.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.dto.ConfigurationResponse;
import com.lanmerix.easycash.network.dto.DeviceLicenseResponse;
import com.lanmerix.easycash.network.dto.LicenseLoginResponse;
import com.lanmerix.easycash.network.dto.StoreResponse;
import com.lanmerix.easycash.network.dto.UserSummary;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class for saving complete license session data from login response.
 * Stores tokens and settings in SharedPreferences for offline access.
 */
public class LicenseSessionHelper {
    private static final String TAG = "LicenseSessionHelper";
    /**
     * A single background thread, so seeding jobs from successive logins run one after another in
     * submission order and never overlap their database writes.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Save complete license session from login response.
     * Saves tokens to TokenManager and settings to SharedPreferences.
     * Also seeds backend users into local Room DB for offline login and user switching.
     *
     * @param context Application context
     * @param loginResponse Complete login response
     */
    public static void saveLicenseSession(Context context, LicenseLoginResponse loginResponse) {
        // Without a license nothing at all is saved: tokens, preferences and users stay as they
        // were.
        if (loginResponse == null || loginResponse.getLicense() == null) {
            Log.e(TAG, "Cannot save license session: response or license is null");
            return;
        }

        DeviceLicenseResponse license = loginResponse.getLicense();
        LogHelper.d(TAG, "Login response license: " + (license != null ? "present" : "null"));
        if (license != null) {
            LogHelper.d(TAG, "License store: " + (license.getStore() == null ? "null" : "present"));
            if (license.getStore() != null) {
                LogHelper.d(TAG, "Store resellerName: " + license.getStore().getResellerName());
                LogHelper.d(TAG, "Store resellerId: " + license.getStore().getResellerId());
            }
        }
        StoreResponse store = license.getStore();
        // Store and configuration may each be null; their blocks below are skipped independently,
        // so either set of keys can be written without the other.
        ConfigurationResponse configuration = license.getConfiguration();

        // Save tokens to TokenManager
        TokenManager tokenManager = TokenManager.getInstance(context);
        // Tokens and IDs go to a separate file before any preference is written, so clearing
        // TokenManager never removes the company settings saved below.
        tokenManager.saveTokenInfo(
                loginResponse.getAccessToken(),
                loginResponse.getTokenType(),
                loginResponse.getExpiresAt(),
                license.getId(),
                license.getStoreId(),
                license.getDeviceId()
        );

        // Save license and store settings to SharedPreferences for offline access
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // All license and company keys go through this one editor and are applied together at the
        // end.
        SharedPreferences.Editor editor = prefs.edit();

        // License expiry — explicit null check with logging
        if (license.getSubscriptionExpiresAt() != null) {
            editor.putString("license_expiry", license.getSubscriptionExpiresAt());
            LogHelper.d(TAG, "License expiry saved: " + license.getSubscriptionExpiresAt());
        } else {
            // A missing expiry leaves any previously stored license_expiry unchanged rather than
            // clearing it.
            LogHelper.w(TAG, "subscription_expires_at is NULL in login response");
        }

        // Store info
        if (store != null) {
            // Null fields are skipped rather than written, so a value from an earlier login
            // survives when the backend omits it.
            if (store.getName() != null) editor.putString("company_name", store.getName());
            if (store.getVatNumber() != null) editor.putString("company_vat_number", store.getVatNumber());
            if (store.getAddress() != null) editor.putString("company_street", store.getAddress());
            if (store.getPhone() != null) editor.putString("company_phone", store.getPhone());
            if (store.getProfession() != null) editor.putString("company_profession", store.getProfession());
            if (store.getCommercialTitle() != null) editor.putString("company_title", store.getCommercialTitle());
            // The reseller name comes from the first non-null of three sources: the store's own
            // field, then the license's field, then the nested reseller object. For example, a
            // null store name with a license name present stores the license's name.
            String resellerName = store.getResellerName();
            if (resellerName == null && license.getResellerName() != null) {
                resellerName = license.getResellerName();
            }
            if (resellerName == null && store.getReseller() != null) {
                resellerName = store.getReseller().getName();
            }
            if (resellerName != null) {
                editor.putString("reseller_name", resellerName);
            }

            // The reseller ID uses the same three-step fallback; if all three sources are null,
            // the old reseller_id is kept.
            String resellerId = store.getResellerId();
            if (resellerId == null) {
                resellerId = license.getResellerId();
            }
            if (resellerId == null && store.getReseller() != null) {
                resellerId = store.getReseller().getId();
            }
            if (resellerId != null) {
                editor.putString("reseller_id", resellerId);
            }
        }

        // Configuration info
        if (configuration != null) {
            // Configuration is written after store on the same editor. For company_name,
            // company_title, company_profession and company_phone, a non-null configuration value
            // therefore overrides the store's; store name A with configuration name B leaves B.
            if (configuration.getCompanyName() != null) editor.putString("company_name", configuration.getCompanyName());
            if (configuration.getCommercialTitle() != null) editor.putString("company_title", configuration.getCommercialTitle());
            if (configuration.getProfession() != null) editor.putString("company_profession", configuration.getProfession());
            if (configuration.getStreet() != null) editor.putString("company_street", configuration.getStreet());
            if (configuration.getStreetNumber() != null) editor.putString("company_street_number", configuration.getStreetNumber());
            if (configuration.getCity() != null) editor.putString("company_city", configuration.getCity());
            if (configuration.getPostalCode() != null) editor.putString("company_postal_code", configuration.getPostalCode());
            if (configuration.getTaxOffice() != null) editor.putString("company_tax_office", configuration.getTaxOffice());
            if (configuration.getPhone() != null) editor.putString("company_phone", configuration.getPhone());
            if (configuration.getEmail() != null) editor.putString("company_email", configuration.getEmail());
            
            // E-invoicing provider credentials
            if (configuration.getProviderName() != null) editor.putString("einvoicing_provider", configuration.getProviderName());
            if (configuration.getEinvoicingEnvironment() != null) 
                editor.putString("einvoicing_environment", configuration.getEinvoicingEnvironment());
            if (configuration.getEinvoicingUsername() != null) 
                editor.putString("einvoicing_username", configuration.getEinvoicingUsername());
            if (configuration.getEinvoicingPassword() != null) 
                editor.putString("einvoicing_password", configuration.getEinvoicingPassword());
            if (configuration.getEinvoicingApiKey() != null) 
                editor.putString("einvoicing_api_key", configuration.getEinvoicingApiKey());
            
            // Default document type ID
            if (configuration.getDefaultDocTypeId() != null)
                editor.putString("default_doc_type_id", configuration.getDefaultDocTypeId());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the reads of prefs just below already see these values.
        editor.apply();
        LogHelper.d(TAG, "License session saved successfully for device: " + license.getDeviceId());

        // Check for backend settings updates on every login
        if (license.getUpdatedAt() != null && !license.getUpdatedAt().isEmpty()) {
            // Reached only when the license has a non-empty updatedAt; the marker reads as empty
            // when it was never saved.
            String lastSync = prefs.getString("last_device_settings_updated_at", "");
            // Timestamps are compared as strings by character order. An empty stored marker, as on
            // the first login, always counts as older, so that login always shows the toast.
            if (lastSync.isEmpty() || license.getUpdatedAt().compareTo(lastSync) > 0) {
                // Toast needs a Looper thread, so it is posted to the main looper in case this
                // method runs on a background thread.
                new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "Backend settings have been updated. Pull to refresh.", Toast.LENGTH_LONG).show());
                // Saving the new marker shows the toast only once per backend change; a repeat
                // login with the same updatedAt compares equal and stays silent.
                prefs.edit().putString("last_device_settings_updated_at", license.getUpdatedAt()).apply();
            }
        }

        // Pull device settings from backend, or push local settings if backend has none
        JsonObject deviceSettings = license.getSettings();
        // A non-empty settings object from the backend is pulled into the device. A null or empty
        // object means the backend has none, so the local settings are pushed instead.
        if (deviceSettings != null && deviceSettings.size() > 0) {
            SyncRepository.pullDeviceSettings(context, deviceSettings);
        } else {
            SyncRepository.pushDeviceSettings(context);
        }

        // Check for backend configuration updates on every login
        if (configuration != null && configuration.getUpdatedAt() != null && !configuration.getUpdatedAt().isEmpty()) {
            String lastConfigUpdate = prefs.getString("last_config_updated_at", "");
            // Same marker logic as above, kept under its own key so that settings changes and
            // configuration changes are tracked separately.
            if (lastConfigUpdate.isEmpty() || configuration.getUpdatedAt().compareTo(lastConfigUpdate) > 0) {
                new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "Backend configuration has been updated. Pull to refresh.", Toast.LENGTH_LONG).show());
                prefs.edit().putString("last_config_updated_at", configuration.getUpdatedAt()).apply();
            }
        }

        // Seed backend users into local Room DB for offline authentication and user switching
        seedUsers(context, license.getUsers());
    }

    /**
     * Seed users from the login response into the local Room database.
     * Runs on a background thread. Updates users that already exist (by name) and inserts the rest.
     *
     * @param context Application context
     * @param users   List of UserSummary objects from the backend
     */
    private static void seedUsers(Context context, List<UserSummary> users) {
        // A null or empty list leaves local users untouched and schedules no background job.
        if (users == null || users.isEmpty()) {
            LogHelper.d(TAG, "No backend users to seed");
            return;
        }

        // The work runs on the executor, so saveLicenseSession returns before any user is written,
        // and callers cannot wait for it.
        executor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getDatabase(context);
                // Existing users are loaded once before the loop. Rows inserted during this run
                // are not in that list, so two backend entries with the same name each insert a
                // new user.
                List<User> existingUsers = db.userDao().getAll();

                for (UserSummary userSummary : users) {
                    String name = userSummary.getName();
                    String pin = userSummary.getPin();
                    String role = normalizeRole(userSummary.getRole());

                    // Entries without a name cannot be matched and are skipped, but they still
                    // count in the size logged below.
                    if (name == null || name.isEmpty()) continue;

                    // Update the existing local user with the same name, if any
                    boolean found = false;
                    for (User existingUser : existingUsers) {
                        // Matching is by exact, case-sensitive name; the first local user with
                        // that name is updated and the search stops.
                        if (name.equals(existingUser.getName())) {
                            // A null backend PIN keeps the local PIN, while role, active flag and
                            // remote ID are always overwritten from the backend.
                            existingUser.setPin(pin != null ? pin : existingUser.getPin());
                            existingUser.setRole(role);
                            existingUser.setActive(true);
                            existingUser.setRemoteId(userSummary.getId());
                            db.userDao().update(existingUser);
                            found = true;
                            break;
                        }
                    }

                    // New users are created active with the normalized role and linked to the
                    // backend by remote ID. Local users missing from the backend list are never
                    // deactivated here.
                    if (!found) {
                        User newUser = new User(name, pin, role, true);
                        newUser.setRemoteId(userSummary.getId());
                        db.userDao().insert(newUser);
                    }
                }
                LogHelper.d(TAG, "Seeded " + users.size() + " backend user(s) into Room");
            } catch (Exception e) {
                // Any failure ends the job with a log entry only, and users updated or inserted
                // before the failure stay written.
                Log.e(TAG, "Failed to seed backend users", e);
            }
        });
    }

    /**
     * Maps a backend role string to the local roles "MANAGER" or "CASHIER".
     */
    private static String normalizeRole(String backendRole) {
        // Matching is a case-insensitive substring test, so "store_manager" and "Manager" map to
        // MANAGER, while "admin" or a null role falls back to CASHIER.
        if (backendRole == null || backendRole.isEmpty()) {
            return "CASHIER";
        }
        if (backendRole.toUpperCase().contains("MANAGER")) {
            return "MANAGER";
        }
        return "CASHIER";
    }
}
