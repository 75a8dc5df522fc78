/*
 * Recovers from rejected Epay calls. When OkHttp reports an authentication challenge, authenticate
 * trades the stored refresh token for a new access token and returns the failed request with the
 * new token attached. It returns null instead to hand the failing response back to the caller.
 * Tokens live in the private "EpayGlobalPrefs" store, and the environment flag in the default
 * preferences chooses the token server. The refresh goes through a separate client without this
 * authenticator, so it cannot re-enter authenticate.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.epay_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.service.EpayCredentialsManager;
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

public class EpayTokenAuthenticator implements Authenticator {

    private static final String TAG = "EpayAuthenticator";
    private final Context context;

    public EpayTokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        // Failsafe: prevent infinite loop if the refreshed token is also invalid
        if (responseCount(response) >= 3) {
            // The count includes the current response. The first challenge counts 1, a retry that
            // is challenged again counts 2, and a third challenge counts 3 and stops here, so at
            // most two refreshes happen per original call.
            return null;
        }

        LogHelper.d(TAG, "401 Detected. Attempting to refresh Epay token...");

        // Synchronized block to prevent multiple threads from trying to refresh at the same time
        synchronized (this) {
            // Any value other than "PRODUCTION", compared ignoring case, selects the demo token
            // URL; this includes a missing key, which falls back to "DEMO". The lock is on this
            // instance, so only calls sharing one authenticator are serialized.
            String env = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("einvoicing_environment", "DEMO");
            SharedPreferences prefs = context.getSharedPreferences(EpayCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE);
            String refreshToken = prefs.getString("refresh_token", "");

            if (refreshToken.isEmpty()) {
                Log.e(TAG, "No refresh token available. Cannot refresh.");
                return null; // No token to refresh, give up.
            }

            // 1. Build a temporary, clean Retrofit instance for the refresh call
            // We must NOT use the authenticated client to prevent recursion
            String baseUrl = "PRODUCTION".equalsIgnoreCase(env) ? ConfigProvider.getBySlug(context, "provider_url", "epay_base_token_url", R.string.epay_base_token_url) : ConfigProvider.getBySlug(context, "provider_url", "epay_base_token_url_demo", R.string.epay_base_token_url_demo);

            // Setup Logging for debug (bodies carry tokens, so they are not logged)
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // 2. Create a clean client with headers
            OkHttpClient refreshClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        // header() replaces any existing value for each name rather than adding a
                        // second one.
                        Request request = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Content-Type", "application/json")
                                .header("User-Agent", "EasyCash-Android")
                                .build();
                        return chain.proceed(request);
                    })
                    .addInterceptor(logging)
                    .build();

            // Retrofit rejects a base URL whose path does not end in "/", so the configured URL
            // must carry the trailing slash for build() to succeed.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(refreshClient) // Use the clean client
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            EpayWebEcrApi api = retrofit.create(EpayWebEcrApi.class);

            try {
                // 3. Synchronous call to refresh token
                retrofit2.Response<RefreshTokenResponse> refreshResponse = api.refreshToken(new RefreshTokenRequest(refreshToken)).execute();

                // A 2xx status alone is not enough; an empty body is handled as a failed refresh.
                if (refreshResponse.isSuccessful() && refreshResponse.body() != null) {
                    String newAccessToken = refreshResponse.body().getAccess();
                    // Only the access token is written, and the stored refresh token keeps its old
                    // value. apply() writes in the background, but the retried request carries the
                    // new token directly, so it does not wait on the write.
                    LogHelper.i(TAG, "Epay token refreshed successfully.");

                    // 4. Save new token
                    prefs.edit().putString("access_token", newAccessToken).apply();

                    // 5. Retry the original request with the new token
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + newAccessToken)
                            .build();

                } else {
                    // Once both tokens are removed, later challenges end at the empty-token check
                    // without any network call until a new token pair is stored.
                    Log.e(TAG, "Epay refresh failed. Code: " + refreshResponse.code());
                    // Clear the stored tokens only when the refresh is rejected; a server error or
                    // overload status keeps them so a later challenge can try again.
                    int refreshCode = refreshResponse.code();
                    if (refreshCode < 500 && refreshCode != 429) {
                        prefs.edit().remove("access_token").remove("refresh_token").apply();
                    }
                    return null;
                }

            } catch (IOException e) {
                // Tokens are kept on a network error, so a later challenge can try the refresh
                // again.
                Log.e(TAG, "Network error during refresh", e);
                return null;
            }
        }
    }

    private int responseCount(Response response) {
        int result = 1;
        // Each step goes one response back in the chain OkHttp keeps for this call.
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }
}
