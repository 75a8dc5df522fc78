/*
 * Obtains EDPS access and refresh tokens and keeps them in a private preferences file, together
 * with the token base URL they came from. ensureTokens picks that URL from the environment
 * setting. When the URL changes or a refresh is forced, it wipes the stored tokens and the cached
 * Retrofit client. It then either reports ready at once or posts a token request and saves the
 * reply before calling back. getApi lazily builds one shared static client, and the URL choice
 * there and in ensureTokens must stay the same.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.edps_webecr.api.EdpsWebEcrApi;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TokenResponse;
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

public class EdpsCredentialsManager {

    private static final String TAG = "EdpsCredentials";
    // Global preferences holding the EDPS tokens
    public static final String PREFS_NAME = "EdpsGlobalPrefs";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * Records which base URL issued the stored tokens, so switching environment invalidates them.
     */
    public static final String KEY_BASE_URL_TOKEN = "base_url_token";

    /**
     * Built once by getApi and reset only by ensureTokens, so a changed environment reaches the
     * client only after ensureTokens notices it.
     */
    private static EdpsWebEcrApi tokenApiService;

    private static EdpsWebEcrApi getApi(Context context) {
        if (tokenApiService == null) {
            // Read Environment from Settings
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
            String baseUrl;
            // Any value other than PRODUCTION, in any letter case, selects the demo URL, as does a
            // missing setting.
            if ("PRODUCTION".equalsIgnoreCase(env)) {
                baseUrl = ConfigProvider.getBySlug(context, "provider_url", "edps_base_token_url",
                        R.string.edps_base_token_url);
            } else {
                baseUrl = ConfigProvider.getBySlug(context, "provider_url", "edps_base_token_url_demo",
                        R.string.edps_base_token_url_demo);
            }

            LogHelper.d(TAG, "EDPS Token Base URL: " + baseUrl);

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Bodies carry credentials and tokens, so only the request line and status are logged
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // header() replaces any same-named header, so these three values always reach the
            // server, and this runs before the logging interceptor sees the request.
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

            // Retrofit.Builder throws if the configured URL lacks a trailing slash, and the error
            // only surfaces when a client is built.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            tokenApiService = retrofit.create(EdpsWebEcrApi.class);
        }
        return tokenApiService;
    }

    /**
     * Each ensureTokens call ends in exactly one of these. The call is synchronous when a token is
     * already stored and comes later from Retrofit when a fetch is needed.
     */
    public interface TokenCallback {
        void onTokensReady();

        void onTokensFailure(String errorMessage);
    }

    /**
     * Ensures that valid tokens exist.
     * If Base URL changed, clears existing tokens.
     * Then fetches initial tokens if missing.
     */
    public static void ensureTokens(Context context, TokenCallback callback) {
        ensureTokens(context, false, callback);
    }

    /**
     * Ensures that valid tokens exist.
     *
     * @param callback The callback to notify when tokens are ready
     * @param force    If true, clears existing tokens and fetches new ones
     *                 immediately.
     */
    public static void ensureTokens(Context context, boolean force, TokenCallback callback) {
        // 1. Check for Base URL change based on Environment
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
        String currentBaseUrl;
        // Same selection as getApi; the two must stay in step so the stored URL names the host the
        // rebuilt client calls.
        if ("PRODUCTION".equalsIgnoreCase(env)) {
            currentBaseUrl = ConfigProvider.getBySlug(context, "provider_url", "edps_base_token_url",
                    R.string.edps_base_token_url);
        } else {
            currentBaseUrl = ConfigProvider.getBySlug(context, "provider_url", "edps_base_token_url_demo",
                    R.string.edps_base_token_url_demo);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // When nothing has been saved yet, the comparison below fails, so the first call always
        // clears the tokens and records the URL.
        String storedBaseUrl = prefs.getString(KEY_BASE_URL_TOKEN, "");

        // Example: moving the setting from DEMO to PRODUCTION changes currentBaseUrl, so demo
        // tokens are dropped and the new URL is stored before any fetch.
        if (!currentBaseUrl.equals(storedBaseUrl) || force) {
            LogHelper.d(TAG, "EDPS URL changed or Force Refresh requested. Clearing old tokens.");
            prefs.edit()
                    .remove(KEY_ACCESS_TOKEN)
                    .remove(KEY_REFRESH_TOKEN)
                    .putString(KEY_BASE_URL_TOKEN, currentBaseUrl)
                    .apply();
            // Without this, getApi would keep the client built for the old URL, and the new tokens
            // would be requested from the wrong host.
            tokenApiService = null; // Force recreation of API client
        }

        // 2. Fetch/Check Tokens
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        // Only presence is checked, not the token's age or validity. force fetches even when a
        // token exists.
        if (accessToken == null || accessToken.isEmpty() || force) {
            LogHelper.d(TAG, "Fetching initial tokens...");
            fetchInitialTokens(context, callback);
        } else {
            LogHelper.d(TAG, "Access token exists. Proceeding.");
            callback.onTokensReady();
        }
    }

    private static void fetchInitialTokens(Context context, TokenCallback callback) {
        // Each installation may keep its own account in the token file; the built-in one is the
        // default.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String user = prefs.getString("username", "user@company.example");
        String pass = prefs.getString("password", "YOUR_EDPS_PASSWORD");

        LogHelper.d(TAG, "Fetching tokens for user: " + user);

        TokenRequest req = new TokenRequest(user, pass);

        // The request is asynchronous, so ensureTokens returns before either callback fires.
        getApi(context).getAccessToken(req).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // A 2xx reply with no parsed body also goes to the failure branch.
                if (response.isSuccessful() && response.body() != null) {
                    TokenResponse resp = response.body();
                    // Saved before onTokensReady so the callback can read them. A null value
                    // removes its key, so the next ensureTokens fetches again.
                    saveTokens(context, resp.getAccess(), resp.getRefresh());
                    LogHelper.i(TAG, "EDPS tokens fetched and saved successfully.");
                    callback.onTokensReady();
                } else {
                    // The error body can be read only once; if reading fails, the message carries
                    // an empty body.
                    String errorBody = "";
                    try {
                        if (response.errorBody() != null) {
                            errorBody = response.errorBody().string();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    String msg = "Failed to fetch initial EDPS tokens. Code: " + response.code() + " Body: "
                            + errorBody;
                    Log.e(TAG, msg);
                    callback.onTokensFailure(msg);
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.e(TAG, "Network error fetching tokens", t);
                // getMessage can be null, which yields "Network error: null".
                callback.onTokensFailure("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * apply() updates memory immediately and writes to disk in the background, so readers in this
     * process see the tokens at once.
     */
    private static void saveTokens(Context context, String access, String refresh) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ACCESS_TOKEN, access);
        editor.putString(KEY_REFRESH_TOKEN, refresh);
        editor.apply();
    }
}
