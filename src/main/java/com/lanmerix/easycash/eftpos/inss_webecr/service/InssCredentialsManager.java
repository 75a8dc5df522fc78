/*
 * Obtains an Inss access token for the current environment and merchant VAT, and caches tokens in
 * one SharedPreferences file per environment/VAT pair. ensureTokens first validates the VAT. It
 * then returns the cached access token unless forced; otherwise it tries a refresh and, if the
 * server rejects that, a fresh login. Each path ends in exactly one TokenCallback call. Every
 * network call builds its own Retrofit client through getApi, whose base URL depends on the
 * environment setting.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.service;

import android.content.SharedPreferences;

import com.lanmerix.easycash.BuildConfig;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.inss_webecr.api.InsseftposApi;
import com.lanmerix.easycash.eftpos.inss_webecr.models.LoginRequest;
import com.lanmerix.easycash.eftpos.inss_webecr.models.LoginResponse;
import com.lanmerix.easycash.eftpos.inss_webecr.models.RefreshRequest;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Διαχειριστής ηλεκτρονικών πιστοποιητικών (Access & Refresh tokens) αποκλειστικά για την Inss.
 */
public class InssCredentialsManager {

    private static final String TAG = "InssCredentials";

    /**
     * Prefix of the token file name; tokenPrefs appends the environment and the VAT.
     */
    public static final String PREFS_NAME = "InssGlobalPrefs";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_VAT_NUMBER = "vat_number";

    /**
     * For example, environment PRODUCTION with VAT "123456789" opens
     * "InssGlobalPrefs_PRODUCTION_123456789". In DEMO the VAT is fixed, so all demo setups share
     * one file. Switching merchant or environment therefore starts from an empty token store
     * instead of reusing another merchant's tokens.
     */
    public static SharedPreferences tokenPrefs(android.content.Context ctx) {
        android.content.SharedPreferences global =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        String env = global.getString("einvoicing_environment", "DEMO");
        String vat = merchantVat(global);
        return ctx.getSharedPreferences(PREFS_NAME + "_" + env + "_" + vat, android.content.Context.MODE_PRIVATE);
    }

    private static String merchantVat(android.content.SharedPreferences global) {
        if ("DEMO".equalsIgnoreCase(global.getString("einvoicing_environment", "DEMO"))) {
            return "999999999";
        }
        // Outside DEMO this returns the trimmed company VAT, or an empty string when none is set.
        return global.getString("company_vat_number", "").trim();
    }

    private static InsseftposApi getApi(android.content.Context ctx) {
        android.content.SharedPreferences prefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        String env = prefs.getString("einvoicing_environment", "DEMO");

        // Both branches read the URL through ConfigProvider, with a string resource as the
        // fallback. Any environment value other than PRODUCTION uses the demo URL.
        String baseUrl;
        if ("PRODUCTION".equalsIgnoreCase(env)) {
            baseUrl = ConfigProvider.getBySlug(ctx, "provider_url",
                    "inss_api_url", R.string.inss_api_url);
        } else {
            baseUrl = ConfigProvider.getBySlug(ctx, "provider_url",
                    "inss_api_url_demo", R.string.inss_api_url_demo);
        }
        
        LogHelper.d(TAG, "INSS Base URL: " + baseUrl);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debug builds.
        logging.setLevel(BuildConfig.DEBUG ?
                HttpLoggingInterceptor.Level.BODY :
                HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .header("Accept", "application/json")
                            .header("Content-Type", "application/json")
                            .header("User-Agent", "EasyCash-Android")
                            .build();
                    return chain.proceed(request);
                })
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(InsseftposApi.class);
    }

    public interface TokenCallback {
        void onTokensReady(String accessToken);
        void onTokensFailure(String error);
    }

    public static void ensureTokens(android.content.Context ctx, TokenCallback callback) {
        ensureTokens(ctx, false, callback);
    }

    /**
     * force skips the cached access token but still prefers the stored refresh token over a full
     * login.
     */
    public static void ensureTokens(android.content.Context ctx, boolean force, TokenCallback callback) {
        android.content.SharedPreferences globalPrefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        String vat = merchantVat(globalPrefs);
        boolean isDemo = "DEMO".equalsIgnoreCase(globalPrefs.getString("einvoicing_environment", "DEMO"));
        // Outside DEMO, the fixed demo VAT and any VAT that fails AfmValidator stop here, before
        // any stored token or network call is used.
        if (!isDemo && ("999999999".equals(vat) || !com.lanmerix.easycash.utils.AfmValidator.isValid(vat))) {
            callback.onTokensFailure(ctx.getString(R.string.msg_vat_invalid));
            return;
        }

        SharedPreferences prefs = tokenPrefs(ctx);
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null);

        // An empty stored token is treated the same as a missing one.
        if (accessToken != null && !accessToken.isEmpty() && !force) {
            callback.onTokensReady(accessToken);
            return;
        }

        if (refreshToken != null && !refreshToken.isEmpty()) {
            LogHelper.d(TAG, "Attempting to refresh INSS token...");
            refreshInssToken(ctx, refreshToken, callback);
        } else {
            LogHelper.d(TAG, "Fetching initial INSS tokens...");
            fetchInitialTokens(ctx, callback);
        }
    }

    private static void fetchInitialTokens(android.content.Context ctx, TokenCallback callback) {
        android.content.SharedPreferences globalPrefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        // The VAT is read here again so the login uses the same value that names the token file.
        String vat = merchantVat(globalPrefs);
        
        // Each installation may keep its own account in its token file; the built-in one is the
        // default.
        String username = tokenPrefs(ctx).getString("username", "demo-account@example.com");
        String password = tokenPrefs(ctx).getString("password", "PASSWORD_PLACEHOLDER");

        LoginRequest request = new LoginRequest(username, password, vat);
        // The store is resolved before the call is queued. The response is therefore saved to the
        // file for the environment and VAT in force when the request was made, even if the
        // settings change meanwhile.
        SharedPreferences store = tokenPrefs(ctx);

        getApi(ctx).login(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    saveTokens(store, response.body().getAccessToken(), response.body().getRefreshToken());
                    callback.onTokensReady(response.body().getAccessToken());
                } else {
                    callback.onTokensFailure("Login failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onTokensFailure("Network error during login: " + t.getMessage());
            }
        });
    }

    private static void refreshInssToken(android.content.Context ctx, String refreshToken, TokenCallback callback) {
        SharedPreferences store = tokenPrefs(ctx);
        RefreshRequest request = new RefreshRequest(refreshToken);
        getApi(ctx).refreshToken(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    saveTokens(store, response.body().getAccessToken(), response.body().getRefreshToken());
                    callback.onTokensReady(response.body().getAccessToken());
                } else {
                    // A refresh rejected by the server falls back to a full login, whereas a
                    // network failure in onFailure is reported without retrying.
                    LogHelper.w(TAG, "Refresh failed, fetching initial tokens...");
                    fetchInitialTokens(ctx, callback);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onTokensFailure("Network error during refresh: " + t.getMessage());
            }
        });
    }

    /**
     * Writes are asynchronous through apply. A null refresh token leaves the previous one in
     * place. A null access token is passed to putString, which removes the key, so the next
     * ensureTokens goes on to refresh or log in.
     */
    private static void saveTokens(SharedPreferences prefs, String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        if (refreshToken != null) {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        editor.apply();
    }
}
