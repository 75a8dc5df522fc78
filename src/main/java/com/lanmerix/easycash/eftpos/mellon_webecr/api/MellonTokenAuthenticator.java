/*
 * Refreshes a bank's access token when an OkHttp call comes back with 401, then rebuilds the
 * failed request with the new bearer token. authenticate reads the bank's refresh token from the
 * "MellonGlobalPrefs" shared preferences and posts it to the token/refresh/ endpoint of
 * MellonWebEcrApi through a separate client. It stores the returned access token under the bank's
 * access key and returns the rebuilt request. Returning null makes OkHttp stop retrying and hand
 * the 401 to the caller. Refreshes are serialized per instance, so concurrent 401s refresh one
 * after another rather than in parallel.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanmerix.easycash.eftpos.mellon_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.service.MellonCredentialsManager;
import com.lanmerix.easycash.utils.LogHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * An OkHttp Authenticator that automatically refreshes an expired access token.
 * It intercepts HTTP 401 Unauthorized responses and uses the refresh token
 * to get a new access token, then retries the original failed request.
 */
public class MellonTokenAuthenticator implements Authenticator {

    private static final String TAG = "MellonTokenAuthenticator";
    private final Context context;
    /**
     * Selects which per-bank preference keys and token base URL are used; the one-argument
     * constructor passes "GBL".
     */
    private final String bank;
    private final SharedPreferences mellonPrefs;

    public MellonTokenAuthenticator(Context context) {
        this(context, "GBL");
    }

    public MellonTokenAuthenticator(Context context, String bank) {
        // Keeps the application context rather than the one passed in, so the authenticator does
        // not hold on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.bank = bank;
        this.mellonPrefs = context.getSharedPreferences(MellonCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // If the response is not 401, we don't need to authenticate.
        if (response.code() != 401) {
            return null;
        }
        // The third 401 in a row gives up, as the Epay and INSS authenticators do: a refused API
        // key otherwise refreshes until OkHttp's follow-up limit and surfaces as a network error.
        if (response.priorResponse() != null && response.priorResponse().priorResponse() != null) {
            return null;
        }

        // Only one refresh runs at a time on this instance; a thread that waits here still
        // performs its own refresh afterwards, using whatever refresh token is stored by then.
        synchronized (this) {
            LogHelper.d(TAG, "Authentication required. Attempting to refresh token for bank " + bank + ".");

            // Keys come from MellonCredentialsManager per bank; a missing or empty refresh token
            // means no refresh call is made and the original 401 is returned to the caller.
            String refreshToken = mellonPrefs.getString(MellonCredentialsManager.refreshTokenKey(bank), null);
            if (refreshToken == null || refreshToken.isEmpty()) {
                Log.e(TAG, "No refresh token available for bank " + bank + ". Cannot refresh.");
                return null; // Give up
            }

            // Retrofit resolves relative paths such as "token/refresh/" against this URL, so it
            // must end in "/" or Retrofit.Builder.baseUrl throws.
            String baseUrl = MellonCredentialsManager.getTokenBaseUrl(context, bank);

            // Use a new Retrofit instance without this authenticator to avoid a loop
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MellonWebEcrApi refreshApi = retrofit.create(MellonWebEcrApi.class);
            Call<RefreshTokenResponse> call = refreshApi.refreshToken(new RefreshTokenRequest(refreshToken));

            try {
                // Runs synchronously on the thread OkHttp uses for authenticate, so with the
                // 60-second timeouts above a slow token server can hold the original call for
                // minutes.
                retrofit2.Response<RefreshTokenResponse> refreshResponse = call.execute();
                if (refreshResponse.isSuccessful() && refreshResponse.body() != null) {
                    String newAccessToken = refreshResponse.body().getAccess();
                    // Only the access token is replaced; the refresh token stays as stored. apply
                    // updates the in-memory preferences at once and writes to disk later, so later
                    // reads see the new token immediately.
                    mellonPrefs.edit().putString(MellonCredentialsManager.accessTokenKey(bank), newAccessToken).apply();

                    LogHelper.d(TAG, "Token refreshed successfully for bank " + bank + ". Retrying original request.");

                    // Retry the original request with the new token
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + newAccessToken)
                            .build();
                } else {
                    // errorBody().string() reads the body and can itself throw IOException, which
                    // lands in the catch below.
                    Log.e(TAG, "Token refresh failed for bank " + bank + ". Code: " + refreshResponse.code() + ", Body: " + (refreshResponse.errorBody() != null ? refreshResponse.errorBody().string() : "Unknown error"));
                    return null;
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException during token refresh for bank " + bank + ".", e);
                return null; // Give up, network error
            }
        }
    }
}
