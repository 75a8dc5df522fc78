/*
 * OkHttp calls authenticate after an unauthorized response from the Viva Cloud API. The cached
 * client-credentials token is dropped and VivaCloudCredentialsManager fetches a new one (blocking
 * this OkHttp thread); the failed request is returned with the new Bearer header, or null gives
 * the 401 back to the caller.
 */
package com.lanmerix.easycash.fiscal.viva_cloud;

import android.content.Context;

import com.lanmerix.easycash.utils.LogHelper;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class VivaCloudTokenAuthenticator implements Authenticator {
    private static final String TAG = "VivaCloudAuthenticator";

    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private final boolean isDemo;

    public VivaCloudTokenAuthenticator(Context context, String clientId, String clientSecret, boolean isDemo) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.isDemo = isDemo;
    }

    /**
     * Only one new token per call: a 401 on a request that already carried a refreshed token
     * returns null instead of looping.
     */
    @Override
    public Request authenticate(Route route, Response response) {
        if (response.priorResponse() != null) {
            return null;
        }
        String rejected = response.request().header("Authorization");
        String token;
        synchronized (VivaCloudTokenAuthenticator.class) {
            String cached = context.getSharedPreferences(VivaCloudCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(VivaCloudCredentialsManager.KEY_ACCESS_TOKEN, null);
            // Drop the cached token only when it is the one just refused; a newer one saved by
            // another thread is reused as it is.
            if (cached != null && ("Bearer " + cached).equals(rejected)) {
                context.getSharedPreferences(VivaCloudCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE)
                        .edit().remove(VivaCloudCredentialsManager.KEY_ACCESS_TOKEN).commit();
            }
            LogHelper.d(TAG, "401 Detected. Fetching a new Viva Cloud token...");
            token = VivaCloudCredentialsManager.getValidTokenSync(context, clientId, clientSecret, isDemo);
        }
        if (token == null || token.isEmpty()) {
            return null;
        }
        return response.request().newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
    }
}
