/*
 * Runs the checks a session must pass before the app proceeds, on one shared background thread,
 * and reports progress, success or failure through a ValidationCallback. validate follows a
 * Firebase-backed path: device authorization, client profile, license, then settings sync.
 * validateApiSession follows a REST path: it executes configuration and device-license calls with
 * the stored token and builds a ClientProfile from their bodies. Both paths end in checks that a
 * 401 response or an expired subscription date is handled by clearing tokens, and they persist
 * license details into default SharedPreferences. quickValidateToken and checkLicenseExpiry are
 * synchronous, so callers must run them off the main thread, and quickValidateToken shares a
 * short-lived result cache with invalidateQuickValidateCache.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.firebaseHelpers.DeviceLockHelper;
import com.lanmerix.easycash.firebaseHelpers.LicenseCheckHelper;
import com.lanmerix.easycash.firebaseHelpers.SettingsSyncHelper;
import com.lanmerix.easycash.models.ClientProfile;
import com.lanmerix.easycash.network.ApiClient;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.network.dto.ConfigurationResponse;
import com.lanmerix.easycash.network.dto.DeviceLicenseResponse;
import com.lanmerix.easycash.network.services.ConfigApiService;
import com.lanmerix.easycash.network.services.DeviceApiService;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.android.gms.tasks.Tasks;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shared session validation logic.
 */
public class SessionValidationUseCase {

    private static final String TAG = "SessionValidation";

    /**
     * Every method is invoked on the executor thread, not the UI thread, so implementations that
     * touch views must post back themselves.
     */
    public interface ValidationCallback {
        void onProgress(String message);
        void onSuccess(ClientProfile profile);
        void onFailure(String errorMessage);
    }

    /**
     * One static thread serves both validate and validateApiSession, so their tasks run strictly
     * one after another in submission order and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final long QUICK_VALIDATE_CACHE_TTL_MS = 30_000L; // 30 seconds

    // Volatile ensures visibility across threads.
    private static volatile String quickValidateCacheResult = null;
    /**
     * The result and its timestamp are two separate volatile writes, so a reader can briefly see
     * one updated without the other.
     */
    private static volatile long quickValidateCacheTime = 0L;

    /**
     * Each step throws on failure, so the first failing check ends the task and its message
     * reaches onFailure; later steps never run.
     */
    public static void validate(Context context, String userFirebaseUid, ValidationCallback callback) {
        executor.execute(() -> {
            try {
                // 1. Check Device Authorization
                String deviceId = DeviceLockHelper.getDeviceId(context);
                callback.onProgress("Verifying Device...");

                // Tasks.await blocks this worker thread until the task completes; a null result
                // counts the same as false.
                Boolean isDeviceAuthorized = Tasks.await(DeviceLockHelper.isDeviceAuthorized(userFirebaseUid, deviceId));
                if (isDeviceAuthorized == null || !isDeviceAuthorized) {
                    throw new Exception("Device not authorized. Please contact administrator.");
                }

                // 2. Fetch Profile (to check if blocked)
                callback.onProgress("Fetching User Profile...");
                ClientProfile profile = Tasks.await(SettingsSyncHelper.fetchClientProfile(context, userFirebaseUid));

                if (profile == null) {
                    throw new Exception("Failed to retrieve client profile. Please try again.");
                }

                // A profile that loads but is flagged blocked stops validation before the license
                // check.
                if (profile.isBlocked) {
                    throw new Exception("Your account has been blocked. Please contact support.");
                }

                // 3. Check License / Subscription
                callback.onProgress("Checking License...");
                Boolean isLicenseValid = Tasks.await(LicenseCheckHelper.isLicenseValid(userFirebaseUid, context));
                if (isLicenseValid == null || !isLicenseValid) {
                    throw new Exception("Your license has expired or is invalid. Please contact support.");
                }

                // 4. Sync Settings
                callback.onProgress("Syncing Settings...");
                // The sync result is discarded; only a failure, which Tasks.await rethrows as an
                // exception, changes the outcome.
                Tasks.await(SettingsSyncHelper.syncAllSettings(context, userFirebaseUid));

                callback.onSuccess(profile);

            } catch (SecurityException e) {
                Log.e(TAG, "Security error during validation", e);
                callback.onFailure("Security Error: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Validation failed", e);
                // The exception message may be null, in which case onFailure receives null.
                callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Unlike validate, each failure here calls onFailure and returns rather than throwing, and
     * only unexpected exceptions fall through to the catch block.
     */
    public static void validateApiSession(Context context, ValidationCallback callback) {
        executor.execute(() -> {
            try {
                TokenManager tokenManager = TokenManager.getInstance(context);

                // 1. Check if we have a valid token
                if (!tokenManager.hasToken()) {
                    callback.onFailure("No valid API token found. Please log in.");
                    return;
                }

                callback.onProgress("Verifying EasyCash Session...");

                // 2. Get License ID
                String licenseId = tokenManager.getLicenseId();
                // The license id is needed as the path parameter for the device lookup, so
                // validation cannot continue without it.
                if (licenseId == null || licenseId.isEmpty()) {
                    callback.onFailure("Missing license id. Please log in again.");
                    return;
                }

                // 3. Define Services
                ConfigApiService configService = ApiClient.createService(context, ConfigApiService.class);
                DeviceApiService deviceService = ApiClient.createService(context, DeviceApiService.class);

                // 4. Create Calls
                Call<ConfigurationResponse> configCall = configService.getConfiguration();
                Call<DeviceLicenseResponse> deviceCall = deviceService.getDevice(licenseId);

                // Execute synchronously (we are already in a background thread)
                Response<ConfigurationResponse> configResponse = configCall.execute();
                // Both calls are made before either response is inspected, so a failing
                // configuration call still costs a device request whose result is then ignored.
                Response<DeviceLicenseResponse> deviceResponse = deviceCall.execute();

                // 5. Validate Responses
                if (!configResponse.isSuccessful() || configResponse.body() == null) {
                    // A 401 means the token was rejected, so stored tokens are cleared and the
                    // user must log in again; any other failure code keeps the tokens.
                    if (configResponse.code() == 401) {
                        tokenManager.clearTokens();

                        callback.onFailure("Session expired. Please log in again.");
                    } else {
                        callback.onFailure("Configuration check failed (Code " + configResponse.code() + ")");
                    }
                    return;
                }

                if (!deviceResponse.isSuccessful() || deviceResponse.body() == null) {
                    if (deviceResponse.code() == 401) {
                        tokenManager.clearTokens();

                        callback.onFailure("Session expired. Please log in again.");
                    } else {
                        callback.onFailure("License check failed (Code " + deviceResponse.code() + ")");
                    }
                    return;
                }

                // 6. Map Data to ClientProfile
                ConfigurationResponse config = configResponse.body();
                DeviceLicenseResponse license = deviceResponse.body();

                // VAT number is read from preferences, not from config
                SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                // Read before saveLicenseData runs, so the profile gets the VAT number stored by
                // an earlier session, or an empty string on first login.
                String vatNumber = prefs.getString("company_vat_number", "");

                ClientProfile profile = new ClientProfile();
                profile.businessName = config.getCompanyName();
                profile.afm = vatNumber;
                profile.providerName = config.getProviderName();
                profile.providerEnvironment = config.getEinvoicingEnvironment();
                // The API path has no blocked flag, so the profile is always marked not blocked
                // here.
                profile.isBlocked = false;

                // 7. Check license subscription expiry from server data
                String subscriptionExpiresAt = license.getSubscriptionExpiresAt();
                // A missing or empty expiry date skips the check entirely and the session is
                // accepted.
                if (subscriptionExpiresAt != null && !subscriptionExpiresAt.isEmpty()) {
                    String expiryError = checkLicenseExpiryFromDate(subscriptionExpiresAt);
                    if (expiryError != null) {
                        tokenManager.clearTokens();
                        callback.onFailure(expiryError);
                        return;
                    }
                }

                // Reached only after expiry passes, so an expired license never overwrites the
                // stored license details.
                saveLicenseData(context, license);

                callback.onSuccess(profile);

            } catch (Exception e) {
                Log.e(TAG, "API Validation error", e);
                // Network and parsing exceptions both land here and are reported as connection
                // errors.
                callback.onFailure("Connection error: " + e.getMessage());
            }
        });
    }

    /**
     * Nothing is written unless the corresponding value is non-null, so existing preferences
     * survive partial responses; the VAT number and reseller fields are saved only when the store
     * object is present, even if top-level reseller fields exist.
     */
    private static void saveLicenseData(Context context, DeviceLicenseResponse license) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (license.getSubscriptionExpiresAt() != null) {
            editor.putString("license_expiry", license.getSubscriptionExpiresAt());
        }
        if (license.getStore() != null) {
            if (license.getStore().getVatNumber() != null) {
                editor.putString("company_vat_number", license.getStore().getVatNumber());
            }
            // Reseller name fallback order is the store's own field, then the license's top-level
            // field, then the store's nested reseller object.
            String resellerName = license.getStore().getResellerName();
            if (resellerName == null && license.getResellerName() != null) {
                resellerName = license.getResellerName();
            }
            if (resellerName == null && license.getStore().getReseller() != null) {
                resellerName = license.getStore().getReseller().getName();
            }
            if (resellerName != null) {
                editor.putString("reseller_name", resellerName);
            }

            // Same fallback order as the name: store field, top-level license field, then nested
            // reseller id.
            String resellerId = license.getStore().getResellerId();
            if (resellerId == null) resellerId = license.getResellerId();
            if (resellerId == null && license.getStore().getReseller() != null) {
                resellerId = license.getStore().getReseller().getId();
            }
            if (resellerId != null) {
                editor.putString("reseller_id", resellerId);
            }
        }
        // apply queues the write asynchronously, so an immediate read elsewhere may still see the
        // old values in memory only after the editor commits its in-memory changes.
        editor.apply();
    }

    /**
     * Quick token validation for the sale flow.
     * Calls getConfiguration() to verify the JWT is valid.
     * Returns an error message if invalid, or null if OK.
     *
     * <p>Non-null results are cached for {@value #QUICK_VALIDATE_CACHE_TTL_MS}ms.
     */
    public static String quickValidateToken(Context context) {
        long now = System.currentTimeMillis();
        // Only a non-null result is served from the cache, so a successful check is repeated on
        // every call while an error message is reused for up to 30 seconds.
        if (quickValidateCacheResult != null && (now - quickValidateCacheTime) < QUICK_VALIDATE_CACHE_TTL_MS) {
            LogHelper.d(TAG, "Using cached quickValidateToken result");
            return quickValidateCacheResult;
        }
        try {
            TokenManager tokenManager = TokenManager.getInstance(context);
            // Returned without touching the cache, so the next call checks the token again.
            if (!tokenManager.hasToken()) {
                return "No valid API token found. Please log in.";
            }

            ConfigApiService configService = ApiClient.createService(context, ConfigApiService.class);
            Response<ConfigurationResponse> response = configService.getConfiguration().execute();

            String result = null;
            // Only a 401 produces an error; the cache is cleared first and then refilled with the
            // expiry message below.
            if (response.code() == 401) {
                tokenManager.clearTokens();
                invalidateQuickValidateCache();
                result = "Session expired. Please log in again.";
            } else if (!response.isSuccessful()) {
                // Other failure codes leave result null, letting the sale continue.
                LogHelper.w(TAG, "Token check returned " + response.code() + " — allowing sale to proceed");
                result = null;
            }
            // Records the result with the time taken at entry, so the 30-second window starts
            // before the network call.
            quickValidateCacheResult = result;
            quickValidateCacheTime = now;
            return result;
        } catch (Exception e) {
            // On error, don't block the sale — just log and proceed
            LogHelper.w(TAG, "Token check failed: " + e.getMessage() + " — allowing sale to proceed");
            // Exceptions are not cached, so every call after a network failure retries the
            // request.
            return null;
        }
    }

    /**
     * Invalidates the {@link #quickValidateToken} cache.
     */
    public static void invalidateQuickValidateCache() {
        // Resetting the time to zero as well ensures the next call treats any result as stale.
        quickValidateCacheResult = null;
        quickValidateCacheTime = 0L;
    }

    /**
     * Checks the license expiry date using {@code subscription_expires_at} from the
     * DeviceLicenseResponse, and stores the license data in preferences.
     *
     * @return error message string if the subscription has expired or the check failed,
     *         null if valid (or date missing)
     * @throws Exception if the network call fails
     */
    public static String checkLicenseExpiry(Context context, TokenManager tokenManager) throws Exception {
        // Runs the network call on the caller's thread and throws if it fails, so it must not be
        // called from the main thread.
        String licenseId = tokenManager.getLicenseId();
        if (licenseId == null || licenseId.isEmpty()) {
            return "Missing license id. Please log in again.";
        }

        DeviceApiService deviceService = ApiClient.createService(context, DeviceApiService.class);
        Response<DeviceLicenseResponse> response = deviceService.getDevice(licenseId).execute();

        // Preferences are updated from the body even when the expiry check below ends up rejecting
        // the license.
        if (response.isSuccessful() && response.body() != null) {
            DeviceLicenseResponse license = response.body();

            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            if (license.getStore() != null && license.getStore().getVatNumber() != null) {
                prefs.edit().putString("company_vat_number", license.getStore().getVatNumber()).apply();
            }

            // Fallback order here starts with the top-level license field, then the store's field,
            // then the nested reseller object.
            String resellerName = null;
            if (license.getResellerName() != null) {
                resellerName = license.getResellerName();
            } else if (license.getStore() != null && license.getStore().getResellerName() != null) {
                resellerName = license.getStore().getResellerName();
            } else if (license.getStore() != null && license.getStore().getReseller() != null) {
                resellerName = license.getStore().getReseller().getName();
            }

            // Same top-level-first order as the name, falling back to the store and then to its
            // nested reseller.
            String resellerId = null;
            if (license.getResellerId() != null) {
                resellerId = license.getResellerId();
            } else if (license.getStore() != null && license.getStore().getResellerId() != null) {
                resellerId = license.getStore().getResellerId();
            } else if (license.getStore() != null && license.getStore().getReseller() != null) {
                resellerId = license.getStore().getReseller().getId();
            }

            SharedPreferences.Editor editor = prefs.edit();
            if (resellerName != null) editor.putString("reseller_name", resellerName);
            if (resellerId != null) editor.putString("reseller_id", resellerId);
            editor.apply();

            String subscriptionExpiresAt = license.getSubscriptionExpiresAt();
            if (subscriptionExpiresAt == null || subscriptionExpiresAt.isEmpty()) {
                LogHelper.w(TAG, "subscription_expires_at is null for license: " + licenseId);
                // Unlike an expired date, a missing one is accepted so the license is treated as
                // valid.
                return null; // null date = assume valid
            }

            // Cache for display, then check expiry
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString("license_expiry", subscriptionExpiresAt).apply();

            // The stored expiry is written before the check, so it is saved even when the result
            // is an expiry error.
            return checkLicenseExpiryFromDate(subscriptionExpiresAt);
        } else if (response.code() == 401) {
            // Returns the message only; stored tokens are left untouched here.
            return "Session expired. Please log in again.";
        } else {
            return "License check failed (Code " + response.code() + ")";
        }
    }

    /**
     * Checks expiry from a date string.
     *
     * @return error message if expired, null if still valid (or date missing or unparseable)
     */
    public static String checkLicenseExpiryFromDate(String subscriptionExpiresAt) {
        // Missing dates are treated as valid rather than expired.
        if (subscriptionExpiresAt == null || subscriptionExpiresAt.isEmpty()) {
            LogHelper.w(TAG, "subscription_expires_at is null — cannot verify expiry");
            return null;
        }

        // An unparseable string also returns null, so malformed dates never block the user.
        Date expiry = parseServerDate(subscriptionExpiresAt);
        if (expiry == null) {
            LogHelper.w(TAG, "Cannot parse subscription_expires_at: " + subscriptionExpiresAt);
            return null;
        }

        // Compared against the current device clock; an expiry moment exactly equal to now is not
        // yet expired.
        if (expiry.before(new Date())) {
            // Formatted day/month/year in the device's default locale and zone for the
            // Greek-language message returned to the user.
            String formatted = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(expiry);
            return "Η άδεια σας έχει λήξει (" + formatted + "). Παρακαλώ ανανεώστε τη συνδρομή σας.";
        }
        return null;
    }

    /**
     * Tries formats from most to least specific and returns the first that parses, or null if none
     * do.
     */
    private static Date parseServerDate(String value) {
        try {
            // ISO date-time with an offset keeps its own offset, independent of the device zone.
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (Exception ignored) { }
        try {
            // An ISO date-time without an offset is read in the device's default time zone.
            return Date.from(LocalDateTime.parse(value).atZone(ZoneId.systemDefault()).toInstant());
        } catch (Exception ignored) { }
        try {
            // A plain ISO date becomes midnight local time, so the license counts as expired from
            // the start of that day.
            return Date.from(LocalDate.parse(value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (Exception ignored) { }
        try {
            // Last fallback for a space-separated date and time, interpreted in the default time
            // zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value);
        } catch (Exception ignored) { }
        return null;
    }
}
