/*
 * Resolves Mellon token and API base URLs from the environment setting and per-bank string
 * resources, and keeps per-bank access and refresh tokens in a private SharedPreferences file.
 * Callers use ensureTokens, which first clears a bank's stored tokens when the token URL saved
 * with them differs from the current one or a refresh is forced. It then either reports ready at
 * once from the cache or requests new tokens through a Retrofit service. That service is held in
 * static fields and rebuilt whenever the resolved token URL changes. Results reach the caller only
 * through TokenCallback, asynchronously when a network fetch is needed.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.mellon_webecr.api.MellonWebEcrApi;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TokenResponse;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Manages retrieval and storage of Mellon API credentials.
 */
public class MellonCredentialsManager {

    private static final String TAG = "MellonCredentials";
    public static final String PREFS_NAME = "MellonGlobalPrefs";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_BASE_URL_TOKEN = "base_url_token";
    public static final String KEY_BASE_URL_API = "base_url_api";

    /**
     * Any environment value other than PRODUCTION (case-insensitive), including the DEMO default
     * when the setting is unset, selects the demo URL. In production a bank-specific string
     * resource is looked up by name: bank "ABC" looks for mellon_base_url_abc, and the global URL
     * is used when no such resource exists.
     */
    public static String getApiBaseUrl(Context context, String bankName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String env = prefs.getString("einvoicing_environment", "DEMO");

        if (!"PRODUCTION".equalsIgnoreCase(env)) {
            return ConfigProvider.getBySlug(context, "provider_url", "mellon_base_url_demo", R.string.mellon_base_url_demo);
        }

        // A null bank becomes an empty suffix. getIdentifier returns 0 when no resource has the
        // built name, which sends control to the global fallback.
        String bankPart = (bankName == null) ? "" : bankName.toLowerCase();
        int resId = context.getResources().getIdentifier("mellon_base_url_" + bankPart, "string", context.getPackageName());
        if (resId != 0) {
            return ConfigProvider.getBySlug(context, "provider_url", "mellon_base_url_" + bankPart, resId);
        }
        // Fallback to the global production API URL
        return ConfigProvider.getBySlug(context, "provider_url", "mellon_base_url_gbl", R.string.mellon_base_url_gbl);
    }

    /**
     * Uses the same selection as getApiBaseUrl, but over the token resource names. Its result is
     * the value stored under baseUrlTokenKey and compared in ensureTokens, so a switch of
     * environment or bank resource invalidates that bank's cached tokens.
     */
    public static String getTokenBaseUrl(Context context, String bankName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String env = prefs.getString("einvoicing_environment", "DEMO");

        if (!"PRODUCTION".equalsIgnoreCase(env)) {
            return ConfigProvider.getBySlug(context, "provider_url", "mellon_base_token_url_demo", R.string.mellon_base_token_url_demo);
        }

        String bankPart = (bankName == null) ? "" : bankName.toLowerCase();
        int resId = context.getResources().getIdentifier("mellon_base_token_url_" + bankPart, "string", context.getPackageName());
        if (resId != 0) {
            return ConfigProvider.getBySlug(context, "provider_url", "mellon_base_token_url_" + bankPart, resId);
        }
        return ConfigProvider.getBySlug(context, "provider_url", "mellon_base_token_url_gbl", R.string.mellon_base_token_url_gbl);
    }

    // --- Storage Key Helpers ---
    public static String accessTokenKey(String bank) { return KEY_ACCESS_TOKEN + "_" + bank; }
    /**
     * Keys are namespaced per bank by appending the name: bank "abc" gives refresh_token_abc. A
     * null bank gives refresh_token_null through string concatenation.
     */
    public static String refreshTokenKey(String bank) { return KEY_REFRESH_TOKEN + "_" + bank; }
    public static String baseUrlTokenKey(String bank) { return KEY_BASE_URL_TOKEN + "_" + bank; }
    // --- Public Token Accessors ---
    public static String getAccessToken(Context context, String bankName) {
        // Tokens live in the named MellonGlobalPrefs file, not in the default preferences that
        // hold the environment setting. A missing token reads as an empty string.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(accessTokenKey(bankName), "");
    }

    public static String getRefreshToken(Context context, String bankName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(refreshTokenKey(bankName), "");
    }

    /**
     * Static cache shared by every bank, paired with the URL it was built for in
     * tokenApiServiceBaseUrl.
     */
    private static MellonWebEcrApi tokenApiService;
    private static String tokenApiServiceBaseUrl = null;

    /**
     * Builds a new service when none exists or the resolved token URL differs from the recorded
     * one; otherwise it reuses the cached service. Connect, read and write timeouts are each 60
     * seconds. Retrofit rejects a base URL whose path does not end in a slash.
     */
    private static MellonWebEcrApi getApi(Context context, String bankName) {
        String currentUrl = getTokenBaseUrl(context, bankName);
        if (tokenApiService == null || !currentUrl.equals(tokenApiServiceBaseUrl)) {
            LogHelper.d(TAG, "Mellon Token Base URL: " + currentUrl);
            OkHttpClient tokenHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            Retrofit tokenRetrofit = new Retrofit.Builder()
                    .baseUrl(currentUrl)
                    .client(tokenHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            tokenApiService = tokenRetrofit.create(MellonWebEcrApi.class);
            tokenApiServiceBaseUrl = currentUrl;
        }
        return tokenApiService;
    }

    /**
     * Interface for the async callback after ensuring tokens are available.
     */
    public interface TokenCallback {
        /**
         * Each ensureTokens call ends in exactly one of these two methods. It happens
         * synchronously when a cached token exists, or later from the Retrofit callback when a
         * fetch is needed.
         */
        void onTokensReady();
        void onTokensFailure(String errorMessage);
    }

    /**
     * Ensures that valid API tokens are available.
     */
    public static void ensureTokens(Context context, String bankName, TokenCallback callback) {
        ensureTokens(context, bankName, false, callback);
    }

    public static void ensureTokens(Context context, String bankName, boolean forceRefresh, TokenCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 1. Check if URL configuration has changed (e.g. Production switch)
        String currentUrl = getTokenBaseUrl(context, bankName);
        // The empty default means the first call for a bank always counts as a URL change, which
        // records the current URL.
        String savedUrl = prefs.getString(baseUrlTokenKey(bankName), "");
        
        // Forcing also clears the tokens, so the read below finds none and a fetch follows.
        if (!currentUrl.equals(savedUrl) || forceRefresh) {
            LogHelper.d(TAG, "Mellon URL changed or Force Refresh requested for bank " + bankName + ". Clearing old tokens.");
            // apply() updates the in-memory preferences at once, so the getString below already
            // sees the removals.
            prefs.edit()
                 .remove(accessTokenKey(bankName))
                 .remove(refreshTokenKey(bankName))
                 .putString(baseUrlTokenKey(bankName), currentUrl)
                 .apply();
            
            // Reset API service instance to force re-creation with new URL
            if (tokenApiService != null && !currentUrl.equals(tokenApiServiceBaseUrl)) {
                // The service is dropped only when it was built for another URL; getApi would
                // rebuild it on that mismatch anyway.
                tokenApiService = null;
            }
        }

        // 2. Check if we have a token for this bank
        String accessToken = prefs.getString(accessTokenKey(bankName), null);

        // Only the presence of a non-empty access token is checked. The refresh token is not
        // consulted here.
        if (accessToken != null && !accessToken.isEmpty() && !forceRefresh) {
            LogHelper.d(TAG, "Cached Mellon token found for bank " + bankName + ". Reusing.");
            callback.onTokensReady();
        } else {
            LogHelper.d(TAG, "Fetching initial tokens for bank " + bankName + "...");
            fetchInitialTokens(context, bankName, callback);
        }
    }
    
    /**
     * Equivalent to ensureTokens with forceRefresh true, which wipes the stored tokens before
     * fetching new ones.
     */
    public static void forceFetchInitialTokens(Context context, String bankName, TokenCallback callback) {
        ensureTokens(context, bankName, true, callback);
    }

    private static void fetchInitialTokens(Context context, String bankName, TokenCallback callback) {
        // Each installation may keep its own account in the token file; the built-in one is the
        // default.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String mellonUsername = prefs.getString("username", "merchant@mellon.example");
        String mellonPassword = prefs.getString("password", "MELLON_PASSWORD_PLACEHOLDER");

        if (mellonUsername.equals("YOUR_MELLON_USERNAME") || mellonPassword.equals("YOUR_MELLON_PASSWORD")) {
            Log.e(TAG, "FATAL: Mellon credentials are not set in MellonCredentialsManager.java");
            callback.onTokensFailure("Mellon credentials are not configured in the application.");
            return;
        }

        // The request is sent asynchronously with enqueue, so this method returns before either
        // callback runs.
        TokenRequest request = new TokenRequest(mellonUsername, mellonPassword);
        getApi(context, bankName).getAccessToken(request).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // Success needs a 2xx code and a non-null body. Tokens are saved before
                // onTokensReady so that the callback can read them through getAccessToken.
                if (response.isSuccessful() && response.body() != null) {
                    TokenResponse tokenResponse = response.body();
                    saveTokens(context, bankName, tokenResponse.getAccess(), tokenResponse.getRefresh());
                    LogHelper.i(TAG, "Initial Mellon tokens fetched and saved for bank " + bankName + ".");
                    callback.onTokensReady();
                } else {
                    // The failure message carries the HTTP code, for example "Code: 401", followed
                    // by the error body text when it can be read.
                    String errorMsg = "Failed to fetch initial Mellon tokens. Code: " + response.code();
                    try {
                        if (response.errorBody() != null) {
                            // Reading errorBody().string() consumes the body. If reading throws,
                            // the message is still sent, just without the body.
                            errorMsg += " Body: " + response.errorBody().string();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing error body", e);
                    }
                    Log.e(TAG, errorMsg);
                    callback.onTokensFailure(errorMsg);
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // Reached for transport errors and for responses that could not be converted. The
                // caller receives the throwable's message with a "Network error: " prefix.
                Log.e(TAG, "Network error while fetching initial Mellon tokens.", t);
                callback.onTokensFailure("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Public, so other code can store tokens it obtains. Passing null to putString removes that
     * key.
     */
    public static void saveTokens(Context context, String bankName, String accessToken, String refreshToken) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(accessTokenKey(bankName), accessToken);
        editor.putString(refreshTokenKey(bankName), refreshToken);
        // Also save the base URL it was fetched from to detect environment changes
        editor.putString(baseUrlTokenKey(bankName), getTokenBaseUrl(context, bankName));
        editor.apply();
    }
}
