/*
 * OkHttp calls authenticate after an unauthorized response. Like EdpsTokenAuthenticator, it trades
 * the stored refresh token for a new access token and returns the failed request with a new Bearer
 * header, or returns null to give up. Tokens live in the store InssCredentialsManager.tokenPrefs
 * opens for the current environment and VAT, under access_token and refresh_token, and the refresh
 * goes to api/token/refresh on the same base URL InssCredentialsManager uses.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.inss_webecr.api.InsseftposApi;
import com.lanmerix.easycash.eftpos.inss_webecr.models.LoginResponse;
import com.lanmerix.easycash.eftpos.inss_webecr.models.RefreshRequest;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InssTokenAuthenticator implements Authenticator {
    private static final String TAG = "InssAuthenticator";
    private final Context context;

    public InssTokenAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * One call tries at most two refreshes: the third 401 in a row returns null and OkHttp hands
     * the 401 to the caller.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        if (responseCount(response) >= 3) {
            return null;
        }
        LogHelper.d(TAG, "401 Detected. Attempting to refresh INSS token...");

        synchronized (InssTokenAuthenticator.class) {
            SharedPreferences prefs = InssCredentialsManager.tokenPrefs(context);
            String refreshToken = prefs.getString(InssCredentialsManager.KEY_REFRESH_TOKEN, "");
            if (refreshToken.isEmpty()) {
                Log.e(TAG, "No refresh token available. Cannot refresh.");
                return null;
            }

            // An earlier thread may have refreshed while this one waited for the lock
            String current = prefs.getString(InssCredentialsManager.KEY_ACCESS_TOKEN, "");
            String rejected = response.request().header("Authorization");
            if (!current.isEmpty() && rejected != null && !rejected.equals("Bearer " + current)) {
                return response.request().newBuilder()
                        .header("Authorization", "Bearer " + current)
                        .build();
            }

            // The refresh client has no authenticator, so a 401 from the refresh call comes back
            // as an unsuccessful response instead of re-entering this method.
            OkHttpClient refreshClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("Accept", "application/json")
                            .header("Content-Type", "application/json")
                            .header("User-Agent", "EasyCash-Android")
                            .build()))
                    .build();
            InsseftposApi api = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(refreshClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(InsseftposApi.class);

            try {
                retrofit2.Response<LoginResponse> refreshed =
                        api.refreshToken(new RefreshRequest(refreshToken)).execute();
                LoginResponse body = refreshed.body();
                if (refreshed.isSuccessful() && body != null && body.getAccessToken() != null
                        && !body.getAccessToken().isEmpty()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(InssCredentialsManager.KEY_ACCESS_TOKEN, body.getAccessToken());
                    // A reply without a refresh token keeps the stored one
                    if (body.getRefreshToken() != null && !body.getRefreshToken().isEmpty()) {
                        editor.putString(InssCredentialsManager.KEY_REFRESH_TOKEN, body.getRefreshToken());
                    }
                    editor.apply();
                    LogHelper.i(TAG, "INSS token refreshed successfully.");
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + body.getAccessToken())
                            .build();
                }
                Log.e(TAG, "INSS refresh failed. Clearing tokens. Code: " + refreshed.code());
                // With both tokens gone the next ensureTokens logs in again
                prefs.edit()
                        .remove(InssCredentialsManager.KEY_ACCESS_TOKEN)
                        .remove(InssCredentialsManager.KEY_REFRESH_TOKEN)
                        .apply();
            } catch (IOException e) {
                // A network failure keeps the tokens, so the next 401 tries again
                Log.e(TAG, "Network error during refresh", e);
            }
        }
        return null;
    }

    /** Same environment choice as InssCredentialsManager: anything but PRODUCTION is the demo. */
    private String baseUrl() {
        String env = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("einvoicing_environment", "DEMO");
        if ("PRODUCTION".equalsIgnoreCase(env)) {
            return ConfigProvider.getBySlug(context, "provider_url", "inss_api_url", R.string.inss_api_url);
        }
        return ConfigProvider.getBySlug(context, "provider_url", "inss_api_url_demo", R.string.inss_api_url_demo);
    }

    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }
}
