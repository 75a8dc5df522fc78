/*
 * Obtains and caches bearer tokens for the ECR service and hands out Retrofit clients that attach
 * them to every call. The constructor reads the einvoicing_environment preference to pick
 * production or sandbox, which fixes both the base URL and a separate token store. In a client
 * built by authenticated, an interceptor asks access for a token before each request, and an
 * authenticator asks again, passing the refused header, after a 401. access runs under one static
 * lock and returns the cached token, else refreshes it, else logs in with the username and
 * password.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.api.FintechIqWebEcrApi;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TokenResponse;
import com.lanmerix.easycash.utils.LogHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Authenticates against FintechIQ with the ERP username/password and caches
 * the access/refresh token pair in its own SharedPreferences. Refreshes the
 * access token on demand and re-authenticates when the refresh token itself
 * has been rejected (HTTP 401 / 400 from /token/refresh/).
 */
public final class FintechIqCredentialsManager {

    private static final String TAG = "FintechIqAuth";
    /**
     * Static, so concurrent requests from every instance check, refresh or log in one at a time
     * instead of racing to overwrite the stored tokens.
     */
    private static final Object TOKEN_LOCK = new Object();

    private final Context context;
    private final SharedPreferences tokens;
    private final String baseUrl;
    /**
     * Plain client without the token interceptor, used only for login and refresh so that fetching
     * a token never re-enters access.
     */
    private final FintechIqWebEcrApi auth;

    public FintechIqCredentialsManager(Context context) {
        this.context = context.getApplicationContext();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String env = prefs.getString("einvoicing_environment", "DEMO");
        // Any value other than PRODUCTION, ignoring case and including the DEMO default, selects
        // the sandbox.
        boolean production = "PRODUCTION".equalsIgnoreCase(env);
        String url = com.lanmerix.easycash.utils.ConfigProvider.getBySlug(context, "provider_url", production ? "fintechiq_base_url" : "fintechiq_base_url_demo", 0);
        this.baseUrl = !url.isEmpty() ? url : production ? "https://ecr.prd.api-fintechiq.com/v1/" : "https://ecr-sandbox.prd.api-fintechiq.com/v1/";
        // Tokens are kept per environment in fintechiq_tokens_prod or fintechiq_tokens_sandbox, so
        // a token from one environment is never sent to the other.
        this.tokens = context.getSharedPreferences("fintechiq_tokens_" + (production ? "prod" : "sandbox"), Context.MODE_PRIVATE);
        this.auth = api(new OkHttpClient());
    }

    private FintechIqWebEcrApi api(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FintechIqWebEcrApi.class);
    }

    /**
     * Each call builds a new OkHttpClient and API instance, and the interceptor captures apiKey to
     * add it to every request made through that instance.
     */
    public FintechIqWebEcrApi authenticated(String apiKey) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(msg -> 
            LogHelper.d(context, TAG, "HTTP: " + msg)).setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Keep credentials out of the HTTP log
        logging.redactHeader("Authorization");
        logging.redactHeader("X-Api-Key");
        // With retries and redirects disabled, OkHttp resends a request only through the
        // authenticator below. Reads may block for up to 195 seconds before failing.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .readTimeout(195, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    String bearer;
                    try {
                        bearer = access(null);
                    } catch (IOException error) {
                        LogHelper.e(context, TAG, "Failed to get access token in interceptor", error);
                        // The request still goes out with a bare Bearer prefix. A 401 then reaches
                        // the authenticator, which calls access once more and lets its exception
                        // fail the call.
                        bearer = ""; // Continue with an empty token
                    }
                    Request.Builder builder = chain.request().newBuilder()
                            .header("Authorization", "Bearer " + bearer);
                    if (apiKey != null && !apiKey.isEmpty()) {
                        builder.header("X-Api-Key", apiKey);
                        LogHelper.d(context, TAG, "Adding X-Api-Key header to request");
                    } else {
                        LogHelper.d(context, TAG, "No X-Api-Key provided for request");
                    }
                    LogHelper.d(context, TAG, "FintechIQ API request: " + chain.request().url() + ", Auth header present: " + !bearer.isEmpty());
                    return chain.proceed(builder.build());
                })
                .addInterceptor(logging)
                .authenticator((route, response) -> {
                    // This allows only one retry. If this response already follows an earlier one,
                    // returning null hands the 401 to the caller instead of looping.
                    if (response.priorResponse() != null) return null;
                    String rejected = response.request().header("Authorization");
                    LogHelper.d(context, TAG, "Authenticator triggered for HTTP " + response.code() + ", rejected auth: " + (rejected != null ? "yes" : "no"));
                    // Passing the refused header makes access skip the cached token when it is the
                    // one just refused. If another thread has meanwhile stored a newer token,
                    // access returns that one without a network call.
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + access(rejected))
                            .build();
                })
                .build();
        return api(client);
    }

    /**
     * access may run blocking refresh or login calls through execute, so this must not be called
     * on the Android main thread.
     */
    public void ensureAccess() throws IOException {
        access(null);
    }

    /**
     * Returns a usable access token. rejected is the full Authorization value the server refused,
     * or null. It tries the cached token unless it matches rejected, then a refresh, then a login.
     * Only refresh failures other than 400 and 401 throw before login is tried.
     */
    private String access(String rejected) throws IOException {
        synchronized (TOKEN_LOCK) {
            String access = tokens.getString("access", "");
            LogHelper.d(context, TAG, "access() called: cached token=" + (access.isEmpty() ? "empty" : "present") + ", rejected=" + (rejected != null ? "yes" : "no"));
            
            // If we have an access token and it hasn't been rejected by the server, use it
            if (!access.isEmpty() && !("Bearer " + access).equals(rejected)) {
                // Example: with abc cached, rejected Bearer abc skips the cache, while rejected
                // Bearer old or null returns abc.
                LogHelper.d(context, TAG, "Using cached access token");
                return access;
            }
            
            // Try to refresh the token
            String refresh = tokens.getString("refresh", "");
            // An empty stored refresh token skips straight to login.
            if (!refresh.isEmpty()) {
                LogHelper.d(context, TAG, "Refreshing FintechIQ ERP token...");
                Response<RefreshTokenResponse> refreshed = auth.refresh(new RefreshTokenRequest(refresh)).execute();
                if (refreshed.isSuccessful() && refreshed.body() != null && refreshed.body().getAccess() != null) {
                    String fresh = refreshed.body().getAccess();
                    // Only the access token is replaced here, and the stored refresh token is kept
                    // for the next renewal.
                    tokens.edit().putString("access", fresh).apply();
                    LogHelper.d(context, TAG, "FintechIQ ERP token refreshed successfully.");
                    return fresh;
                } else {
                    LogHelper.w(context, TAG, "FintechIQ ERP token refresh failed: HTTP " + refreshed.code() + ", errorBody=" + (refreshed.errorBody() != null ? refreshed.errorBody().string() : "null"));
                    if (refreshed.errorBody() != null) refreshed.errorBody().close();
                    // A 400 or 401 means the refresh token itself was refused, so login follows.
                    // Any other code, such as 500, throws and leaves the stored tokens untouched.
                    if (refreshed.code() != 401 && refreshed.code() != 400) {
                        throw new IOException("HTTP " + refreshed.code());
                    }
                    // Refresh token rejected, fall through to login below.
                }
            }
            
            // Try to login with credentials
            // Each installation may keep its own account beside its tokens; the built-in one is
            // the default.
            String username = tokens.getString("username", "YOUR_FINTECHIQ_USERNAME");
            String password = tokens.getString("password", "YOUR_FINTECHIQ_PASSWORD");
            if (username.isEmpty() || password.isEmpty()) {
                LogHelper.e(context, TAG, "FintechIQ ERP credentials are not configured.");
                throw new IOException(context.getString(R.string.fintechiq_missing_credentials));
            }
            
            LogHelper.d(context, TAG, "Authenticating with FintechIQ ERP user: " + username);
            Response<TokenResponse> login = auth.login(new TokenRequest(username, password)).execute();
            TokenResponse body = login.body();
            // An empty access token counts as a failed login, because an empty cache is treated as
            // having no token.
            if (login.isSuccessful() && body != null && body.getAccess() != null && !body.getAccess().isEmpty()) {
                LogHelper.d(context, TAG, "FintechIQ ERP token acquired successfully.");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next access call sees both new tokens immediately.
                tokens.edit()
                        .putString("access", body.getAccess())
                        .putString("refresh", body.getRefresh())
                        .apply();
                return body.getAccess();
            }
            LogHelper.e(context, TAG, "FintechIQ ERP login failed: HTTP " + login.code() + ", errorBody=" + (login.errorBody() != null ? login.errorBody().string() : "null"));
            if (login.errorBody() != null) login.errorBody().close();
            // A 401 means the credentials were refused and produces the localized auth-failed
            // message. Any other failure reports only the status code.
            if (login.code() == 401) {
                throw new IOException(context.getString(R.string.fintechiq_auth_failed));
            }
            throw new IOException("HTTP " + login.code());
        }
    }
}
