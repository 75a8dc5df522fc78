/*
 * Keeps Epay access and refresh tokens in an app-private preferences file and fetches them over
 * HTTP when none are stored. ensureTokens picks the token base URL from the environment setting.
 * It clears stored tokens whenever that URL differs from the one they were fetched for, or when a
 * refresh is forced. It then either reports success at once or asks the token endpoint through a
 * lazily built Retrofit service. That service is cached in a static field, so ensureTokens must
 * reset it on a URL change for getApi to rebuild it on next use; results reach the caller only
 * through TokenCallback.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.service;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.epay_webecr.api.EpayWebEcrApi;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TokenResponse;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EpayCredentialsManager {
    private static final String TAG = "EpayCredentials";

    /**
     * Holds the tokens and the URL they were fetched for; the environment choice itself is read
     * from the default preferences instead.
     */
    public static final String PREFS_NAME = "EpayGlobalPrefs";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_BASE_URL_TOKEN = "base_url_token";
    public static final String KEY_BASE_URL_API = "base_url_api";

    /**
     * Shared by all callers and built once per token base URL; null means getApi must build it
     * again.
     */
    private static EpayWebEcrApi tokenApiService;

    /**
     * Builds the client on first use only; later calls return the cached service even if the
     * environment setting has changed, until ensureTokens clears the field.
     */
    private static EpayWebEcrApi getApi(android.content.Context context) {
        if (tokenApiService == null) {
            android.content.SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            // Any value other than PRODUCTION, compared ignoring case, selects the demo URL, and a
            // missing setting defaults to DEMO.
            String environment = settings.getString("einvoicing_environment", "DEMO");
            
            String baseUrlToken;
            if ("PRODUCTION".equalsIgnoreCase(environment)) {
                baseUrlToken = ConfigProvider.getBySlug(context, "provider_url", "epay_base_token_url", R.string.epay_base_token_url);
            } else {
                baseUrlToken = ConfigProvider.getBySlug(context, "provider_url", "epay_base_token_url_demo", R.string.epay_base_token_url_demo);
            }

            LogHelper.d(TAG, "Epay Token Base URL: " + baseUrlToken);

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Bodies carry credentials and tokens, so only request lines are logged
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        okhttp3.Request original = chain.request();
                        okhttp3.Request request = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Content-Type", "application/json")
                                .header("User-Agent", "EasyCash-Android")
                                .build();
                        return chain.proceed(request);
                    })
                    .addInterceptor(loggingInterceptor)
                    .build();

            // Gson turns TokenRequest into the JSON request body and the reply into TokenResponse.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrlToken)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            tokenApiService = retrofit.create(EpayWebEcrApi.class);
        }
        return tokenApiService;
    }

    public interface TokenCallback {
        void onTokensReady();
        void onTokensFailure(String error);
    }

    public static void ensureTokens(android.content.Context context, TokenCallback callback) {
        ensureTokens(context, false, callback);
    }

    /**
     * The callback may run before this method returns, when a token is already stored, or later
     * after a network fetch, so callers must handle both timings.
     */
    public static void ensureTokens(android.content.Context context, boolean forceRefresh, TokenCallback callback) {
        android.content.SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String environment = settings.getString("einvoicing_environment", "DEMO");
        
        String currentTokenUrl;
        if ("PRODUCTION".equalsIgnoreCase(environment)) {
            currentTokenUrl = ConfigProvider.getBySlug(context, "provider_url", "epay_base_token_url", R.string.epay_base_token_url);
        } else {
            currentTokenUrl = ConfigProvider.getBySlug(context, "provider_url", "epay_base_token_url_demo", R.string.epay_base_token_url_demo);
        }

        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        String storedTokenUrl = prefs.getString(KEY_BASE_URL_TOKEN, "");

        // The current URL is stored in the same edit that drops the tokens, so tokens are never
        // reused across a URL change, and later calls for the same environment keep the new ones.
        if (!currentTokenUrl.equals(storedTokenUrl) || forceRefresh) {
            LogHelper.d(TAG, "Epay URL changed or Force Refresh requested. Clearing old tokens.");
            prefs.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN).putString(KEY_BASE_URL_TOKEN, currentTokenUrl).apply();
            // Reset api instance to use new base URL
            tokenApiService = null;
        }

        // Only presence is checked, not expiry or validity; passing forceRefresh is the only way
        // here to discard a stored token.
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (accessToken != null && !accessToken.isEmpty()) {
            LogHelper.d(TAG, "Access token exists. Proceeding.");
            callback.onTokensReady();
        } else {
            LogHelper.d(TAG, "Fetching initial tokens...");
            fetchInitialTokens(context, callback);
        }
    }

    private static void fetchInitialTokens(android.content.Context context, TokenCallback callback) {
        // Each installation may keep its own account in the token file; the built-in one is the
        // default.
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        String username = prefs.getString("username", "YOUR_EPAY_USERNAME");
        String password = prefs.getString("password", "YOUR_EPAY_PASSWORD");

        TokenRequest request = new TokenRequest(username, password);
        // getApi runs after ensureTokens may have nulled the cache, so the request goes to the URL
        // just stored.
        getApi(context).getAccessToken(request).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // A 2xx reply with no body counts as failure, as does any non-2xx code; for
                // example a 401 reports "Failed to fetch initial Epay tokens. Code: 401".
                if (response.isSuccessful() && response.body() != null) {
                    TokenResponse tokens = response.body();
                    saveTokens(context, tokens.getAccess(), tokens.getRefresh());
                    LogHelper.i(TAG, "Epay tokens fetched successfully.");
                    callback.onTokensReady();
                } else {
                    String error = "Failed to fetch initial Epay tokens. Code: " + response.code();
                    android.util.Log.e(TAG, error);
                    callback.onTokensFailure(error);
                }
            }

            // Reached for transport errors such as no connection or a timeout, or when the body
            // cannot be converted; nothing is saved.
            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                android.util.Log.e(TAG, "Network error fetching tokens", t);
                callback.onTokensFailure("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following ensureTokens already sees the new token.
     */
    private static void saveTokens(android.content.Context context, String access, String refresh) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ACCESS_TOKEN, access);
        editor.putString(KEY_REFRESH_TOKEN, refresh);
        editor.apply();
    }
}
