/*
 * Keeps two independent token sets in a private preferences file of its own. One set is the device
 * token written at license login, with its type, expiry and license, store and device IDs. The
 * other is a separate user token with its type. One shared instance serves the whole process, and
 * each getter reads straight from preferences, so values saved by any caller are visible to all. A
 * missing token type always reads as "bearer".
 */
package com.lanmerix.easycash.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages storage and retrieval of the API tokens from license login.
 */
public class TokenManager {

    private static final String PREF_NAME = "easycash_api_tokens";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_TOKEN_TYPE = "token_type";
    private static final String KEY_EXPIRES_AT = "expires_at";
    private static final String KEY_LICENSE_ID = "license_id";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final String KEY_USER_ACCESS_TOKEN = "user_access_token";
    private static final String KEY_USER_TOKEN_TYPE = "user_token_type";

    private static TokenManager instance;
    private final SharedPreferences prefs;

    private TokenManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton never holds
        // on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; the context passed on
     * later calls is ignored.
     */
    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    /**
     * Save token information from successful license login.
     */
    public void saveTokenInfo(String accessToken, String tokenType, String expiresAt,
                              String licenseId, String storeId, String deviceId) {
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null to putString removes the key, so a login response without a token leaves
        // hasToken false.
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putString(KEY_TOKEN_TYPE, tokenType != null ? tokenType : "bearer");
        editor.putString(KEY_EXPIRES_AT, expiresAt);
        // Null IDs are skipped, so an earlier license, store or device ID survives a login that
        // omits it.
        if (licenseId != null) editor.putString(KEY_LICENSE_ID, licenseId);
        if (storeId != null) editor.putString(KEY_STORE_ID, storeId);
        if (deviceId != null) editor.putString(KEY_DEVICE_ID, deviceId);
        editor.apply();
    }

    /**
     * Get the stored access token.
     */
    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Get the token type (default "bearer").
     */
    public String getTokenType() {
        return prefs.getString(KEY_TOKEN_TYPE, "bearer");
    }

    /**
     * Get the expiration timestamp.
     */
    public String getExpiresAt() {
        return prefs.getString(KEY_EXPIRES_AT, null);
    }

    /**
     * Get the license ID.
     */
    public String getLicenseId() {
        return prefs.getString(KEY_LICENSE_ID, null);
    }

    /**
     * Get the store ID.
     */
    public String getStoreId() {
        return prefs.getString(KEY_STORE_ID, null);
    }

    /**
     * Get the device (terminal) ID.
     */
    public String getDeviceId() {
        return prefs.getString(KEY_DEVICE_ID, null);
    }

    /**
     * Check if a token is currently available.
     */
    public boolean hasToken() {
        String token = getAccessToken();
        // A whitespace-only token counts as no token.
        return token != null && !token.trim().isEmpty();
    }

    public void saveUserToken(String accessToken, String tokenType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USER_ACCESS_TOKEN, accessToken);
        editor.putString(KEY_USER_TOKEN_TYPE, tokenType != null ? tokenType : "bearer");
        editor.apply();
    }

    public String getUserAccessToken() {
        return prefs.getString(KEY_USER_ACCESS_TOKEN, null);
    }

    public String getUserTokenType() {
        return prefs.getString(KEY_USER_TOKEN_TYPE, "bearer");
    }

    public boolean hasUserToken() {
        String token = getUserAccessToken();
        return token != null && !token.trim().isEmpty();
    }

    /**
     * Removes only the user token and its type; the device token and IDs stay.
     */
    public void clearUserToken() {
        prefs.edit()
                .remove(KEY_USER_ACCESS_TOKEN)
                .remove(KEY_USER_TOKEN_TYPE)
                .apply();
    }

    /**
     * Clear all stored tokens (used during logout or device reset).
     */
    public void clearTokens() {
        // Wipes this file entirely, user token included; the company settings in the default
        // preferences are not touched.
        prefs.edit().clear().apply();
    }
}
