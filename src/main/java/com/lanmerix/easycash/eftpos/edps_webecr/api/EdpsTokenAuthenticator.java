/*
 * OkHttp calls authenticate after an unauthorized response. It trades the stored refresh token for
 * a new access token and returns the failed request with a new Bearer header, or returns null to
 * give up. Tokens are kept in the private "EdpsGlobalPrefs" file under "access_token" and
 * "refresh_token", and the "einvoicing_environment" default preference chooses the production or
 * demo token URL. The refresh call goes through EdpsWebEcrApi.refreshToken on a Retrofit instance
 * of its own.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.edps_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.service.EdpsCredentialsManager;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EdpsTokenAuthenticator implements Authenticator {
    private static final String TAG = "EdpsAuthenticator";
    private final Context context;

    public EdpsTokenAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * Each 401 on the same call adds one prior response: the first gives a count of 1 and triggers
     * a refresh, a 401 on the retried request gives 2 and refreshes again, and a third gives 3 and
     * returns null, so one call tries at most two refreshes before OkHttp hands the 401 to the
     * caller.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        // Retry limits
        if (responseCount(response) >= 3) {
            return null;
        }

        LogHelper.d(TAG, "401 Detected. Attempting to refresh EDPS token...");

        // Threads that hit a 401 at once refresh one at a time, and each reads the refresh token
        // only inside the lock, so a later thread uses whatever an earlier one saved.
        synchronized (this) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String environment = defaultPrefs.getString("einvoicing_environment", "DEMO");
            SharedPreferences prefs = context.getSharedPreferences(EdpsCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE);
            String currentRefreshToken = prefs.getString("refresh_token", "");

            if (currentRefreshToken.isEmpty()) {
                Log.e(TAG, "No refresh token available. Cannot refresh.");
                return null;
            }

            // ==========================================
            // --- 1. ΔΥΝΑΜΙΚΗ ΑΝΑΚΑΛΥΨΗ URL ---
            // ==========================================
            String baseUrl;
            // Any value other than "PRODUCTION", in any letter case, picks the demo token URL;
            // that includes the default "DEMO".
            if ("PRODUCTION".equalsIgnoreCase(environment)) {
                baseUrl = ConfigProvider.getBySlug(context, "provider_url", "edps_base_token_url", R.string.edps_base_token_url);
            } else {
                baseUrl = ConfigProvider.getBySlug(context, "provider_url", "edps_base_token_url_demo", R.string.edps_base_token_url_demo);
            }

            // ==========================================
            // --- 2. BUILD CLIENT & LOGGING ---
            // ==========================================
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Bodies carry the tokens, so only the request line and status are logged
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // A new client is built for every refresh and has no authenticator, so a 401 from the
            // refresh endpoint comes back as an unsuccessful response instead of calling this
            // method again.
            OkHttpClient refreshClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Content-Type", "application/json")
                                .header("User-Agent", "EasyCash-Android")
                                .build();
                        return chain.proceed(request);
                    })
                    .addInterceptor(loggingInterceptor)
                    .build();

            // ==========================================
            // --- 3. BUILD RETROFIT DYNAMICALLY ---
            // ==========================================
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(refreshClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            EdpsWebEcrApi service = retrofit.create(EdpsWebEcrApi.class);

            try {
                // execute blocks the thread that is running authenticate, so the original request
                // waits until the refresh finishes.
                retrofit2.Response<RefreshTokenResponse> refreshResponse =
                        service.refreshToken(new RefreshTokenRequest(currentRefreshToken)).execute();

                if (refreshResponse.isSuccessful() && refreshResponse.body() != null) {
                    String newAccessToken = refreshResponse.body().getAccess();
                    String newRefreshToken = refreshResponse.body().getRefresh();

                    LogHelper.i(TAG, "EDPS token refreshed successfully.");

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("access_token", newAccessToken);
                    // A missing or empty refresh token in the reply keeps the stored one.
                    if (newRefreshToken != null && !newRefreshToken.isEmpty()) {
                        editor.putString("refresh_token", newRefreshToken);
                    }
                    editor.apply();

                    // Copies the failed request, keeping its method, URL and body, and replaces
                    // only the Authorization header.
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + newAccessToken)
                            .build();
                } else {
                    Log.e(TAG, "EDPS refresh failed. Code: " + refreshResponse.code());
                    // Only a rejected refresh removes both tokens, so later 401s stop at the
                    // empty-token check; a server error or overload status keeps them.
                    if (refreshResponse.code() < 500 && refreshResponse.code() != 429) {
                        prefs.edit().remove("access_token").remove("refresh_token").apply();
                    }
                }

            } catch (IOException e) {
                // A network failure leaves the stored tokens as they are, so the next 401 tries
                // the refresh again.
                Log.e(TAG, "Network error during refresh", e);
            }
        }
        return null;
    }

    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }
}
