/*
 * Obtains a client-credentials access token for Viva Cloud and caches it in SharedPreferences,
 * together with the client id and demo flag it was issued for. getValidToken and getValidTokenSync
 * reuse the cached token only when both match; otherwise they call fetchNewToken. fetchNewToken
 * posts with Basic authentication and stores the token through saveToken on success. The sync
 * variant blocks its caller until the asynchronous callback fires or fifteen seconds pass.
 */
package com.lanmerix.easycash.fiscal.viva_cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.lanmerix.easycash.BuildConfig;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTokenResponse;
import com.lanmerix.easycash.utils.LogHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VivaCloudCredentialsManager {

    private static final String TAG = "VivaCloudCredentials";

    /**
     * These keys are public so other code can read or clear the same cache. saveToken always
     * writes all three together.
     */
    public static final String PREFS_NAME = "VivaCloudGlobalPrefs";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_IS_DEMO = "is_demo";

    /**
     * Exactly one method is called per request. On a cache hit it runs on the caller's thread;
     * otherwise it runs on Retrofit's callback thread, which is the Android main thread by
     * default.
     */
    public interface TokenCallback {
        void onTokensReady(String accessToken);
        void onTokensFailure(String error);
    }

    /**
     * Returns a valid access token.
     * If a cached token exists for the same credentials and environment, returns it immediately.
     * Otherwise fetches a new token from the accounts service.
     */
    public static void getValidToken(Context context, String clientId, String clientSecret,
                                     boolean isDemo, TokenCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cachedToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        String cachedClientId = prefs.getString(KEY_CLIENT_ID, "");
        boolean cachedIsDemo = prefs.getBoolean(KEY_IS_DEMO, false);

        // All conditions must hold. For example, a token cached for demo is not reused when isDemo
        // is false, even with the same client id, and a null clientId never matches because
        // equals(null) is false. On a hit the callback runs before this method returns.
        if (cachedToken != null && cachedClientId.equals(clientId)
                && cachedIsDemo == isDemo && !cachedToken.isEmpty()) {
            callback.onTokensReady(cachedToken);
            return;
        }

        fetchNewToken(context, clientId, clientSecret, isDemo, callback);
    }

    /** Always fetch a fresh token, ignoring cache. The result is delivered asynchronously. */
    public static void fetchNewToken(Context context, String clientId, String clientSecret,
                                     boolean isDemo, TokenCallback callback) {
        LogHelper.d(TAG, "Fetching new Viva Cloud token. ClientId: " + clientId + " isDemo: " + isDemo);
        
        // Client id and secret are joined by a colon and Base64-encoded. NO_WRAP prevents a
        // trailing newline, which would corrupt the header value.
        String authString = clientId + ":" + clientSecret;
        String encodedAuth = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);

        // Setup Logging Interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies, including the returned token, are logged only in debug builds. The logging
        // interceptor is added after the one that sets Authorization, so it sees that header;
        // redactHeader masks it.
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor.redactHeader("Authorization");

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .header("Authorization", encodedAuth)
                            .header("User-Agent", "EasyCash-Android")
                            .build();
                    return chain.proceed(request);
                })
                .addInterceptor(loggingInterceptor)
                .build();

        // The trailing slash is required because Retrofit resolves the relative path connect/token
        // against this base URL.
        String baseUrl = com.lanmerix.easycash.utils.ConfigProvider.getBySlug(context, "provider_url",
                isDemo ? "viva_cloud_accounts_url_demo" : "viva_cloud_accounts_url", 0);
        if (baseUrl.isEmpty()) baseUrl = isDemo ? "https://demo-accounts.vivapayments.com/" : "https://accounts.vivapayments.com/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        VivaCloudApiService api = retrofit.create(VivaCloudApiService.class);
        api.getAccessToken("client_credentials").enqueue(new Callback<VivaCloudTokenResponse>() {
            @Override
            public void onResponse(Call<VivaCloudTokenResponse> call, Response<VivaCloudTokenResponse> response) {
                // A success status with no body counts as failure. The token is saved before the
                // callback so that code running inside the callback already finds it cached.
                if (response.isSuccessful() && response.body() != null) {
                    String token = response.body().getAccessToken();
                    saveToken(context, token, clientId, isDemo);
                    LogHelper.i(TAG, "Token received successfully.");
                    callback.onTokensReady(token);
                } else {
                    // Reading the error body can throw. That error is ignored so the failure
                    // callback still fires, for example with "Token fetch failed (401): " and an
                    // empty detail.
                    String errorMsg = "";
                    try {
                        errorMsg = response.errorBody() != null ? response.errorBody().string() : "";
                    } catch (Exception ignored) {}
                    String msg = "Token fetch failed (" + response.code() + "): " + errorMsg;
                    Log.e(TAG, msg);
                    callback.onTokensFailure(msg);
                }
            }

            @Override
            public void onFailure(Call<VivaCloudTokenResponse> call, Throwable t) {
                // Covers transport errors and response-parsing exceptions, as opposed to HTTP
                // error statuses, and leaves the cache untouched.
                Log.e(TAG, "Network error", t);
                callback.onTokensFailure("Network error: " + t.getMessage());
            }
        });
    }

    /** Blocking token fetch for background threads. Returns null on failure or timeout. */
    public static String getValidTokenSync(Context context, String clientId, String clientSecret,
                                           boolean isDemo) {
        // Check cache first
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cachedToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        String cachedClientId = prefs.getString(KEY_CLIENT_ID, "");
        boolean cachedIsDemo = prefs.getBoolean(KEY_IS_DEMO, false);

        if (cachedToken != null && cachedClientId.equals(clientId)
                && cachedIsDemo == isDemo && !cachedToken.isEmpty()) {
            return cachedToken;
        }

        // Fetch new token synchronously
        final String[] result = {null};
        // One-element arrays let the anonymous callback hand back values. done catches a callback
        // that fires before the wait starts; without it that notify would be missed and the thread
        // would wait the full timeout.
        final boolean[] done = {false};
        Object lock = new Object();

        // Must not be called on the main thread. Retrofit delivers the callback there, so blocking
        // it stalls for the 15-second timeout and then returns null.
        fetchNewToken(context, clientId, clientSecret, isDemo, new TokenCallback() {
            @Override
            public void onTokensReady(String accessToken) {
                synchronized (lock) {
                    result[0] = accessToken;
                    done[0] = true;
                    lock.notifyAll();
                }
            }

            @Override
            public void onTokensFailure(String error) {
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                // Waits once, for at most 15000 ms. If the callback has not run by then, null is
                // returned, though the request continues and may still cache a token later.
                if (!done[0]) {
                    lock.wait(15000);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller. result[0] is returned as it stands,
                // normally null.
                Thread.currentThread().interrupt();
            }
        }

        return result[0];
    }

    /**
     * Overwrites the single cached entry in one edit so token, client id and flag stay consistent.
     * apply writes to disk later, but later reads see the values at once.
     */
    private static void saveToken(Context context, String token, String clientId, boolean isDemo) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(KEY_ACCESS_TOKEN, token)
                .putString(KEY_CLIENT_ID, clientId)
                .putBoolean(KEY_IS_DEMO, isDemo)
                .apply();
    }
}
