/*
 * Builds the Retrofit services of the app's REST backend. Every request carries
 * "Authorization: <type> <token>" with the user token when TokenManager holds one, else the device
 * token, read at the time of the request. The backend's base URL is the one setting
 * backend_base_url in the default shared preferences (read by backendUrl, which RetrofitClient and
 * SystemHealthManager use too), defaulting to the code's own URL; the proxy comes from ProxyManager.
 */
package com.lanmerix.easycash.network;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.network.services.ApiAuthService;
import com.lanmerix.easycash.utils.ProxyManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** Default shared preferences key holding the backend base URL (ending with a slash). */
    public static final String PREF_BACKEND_URL = "backend_base_url";

    private static final String BASE_URL = "https://api.pos-backend.example/";

    /** One connection pool and dispatcher for every service built here. */
    private static final OkHttpClient SHARED = new OkHttpClient();

    /** The backend base URL set in preferences, or codeUrl when none is set. */
    public static String backendUrl(Context context, String codeUrl) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_BACKEND_URL, codeUrl);
    }

    public static ApiAuthService getAuthService(Context context) {
        return createService(context, ApiAuthService.class);
    }

    public static <T> T createService(Context context, Class<T> serviceClass) {
        final TokenManager tokenManager = TokenManager.getInstance(context);
        OkHttpClient.Builder builder = SHARED.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    if (tokenManager.hasUserToken()) {
                        request.header("Authorization",
                                tokenManager.getUserTokenType() + " " + tokenManager.getUserAccessToken());
                    } else if (tokenManager.hasToken()) {
                        request.header("Authorization",
                                tokenManager.getTokenType() + " " + tokenManager.getAccessToken());
                    }
                    return chain.proceed(request.build());
                });
        if (ProxyManager.shouldUseProxy(context)) {
            builder.proxy(ProxyManager.getProxy())
                    .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
        }
        return new Retrofit.Builder()
                .baseUrl(backendUrl(context, BASE_URL))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
