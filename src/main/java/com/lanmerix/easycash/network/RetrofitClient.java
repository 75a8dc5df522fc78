/*
 * Builds the one Retrofit instance that all callers share on the first request. It is an OkHttp
 * client with basic logging, fixed timeouts, connection retry and, when ProxyManager says so, a
 * proxy with its authenticator, wrapped with the backend URL setting (ApiClient.backendUrl) and a
 * Gson converter. After that every call returns the cached instance until that setting changes.
 */
package com.lanmerix.easycash.network;

import android.content.Context;

import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ProxyManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides a configured Retrofit instance for API communication.
 */
public class RetrofitClient {
    private static final String TAG = "RetrofitClient";

    private static final String BASE_URL = "https://pos-backend.example/";
    /**
     * Null until first built and rebuilt only when the backend URL setting changes, so the proxy
     * choice made when it was built holds until then.
     */
    private static Retrofit retrofit = null;

    /**
     * Returns a singleton Retrofit client. Proxy settings are applied when the client is first built.
     *
     * @param context The application context.
     * @return A configured Retrofit instance.
     */
    public static Retrofit getClient(Context context) {
        String baseUrl = ApiClient.backendUrl(context, BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // --- Setup Logging ---
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Log only request lines and response codes so tokens and credentials stay out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // --- Setup OkHttpClient ---
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);

            boolean shouldUseProxy = ProxyManager.shouldUseProxy(context);
            LogHelper.d(TAG, "shouldUseProxy() returned: " + shouldUseProxy);
            if (shouldUseProxy) {
                // The proxy and its authenticator are set together so the client can answer the
                // proxy's authentication challenge.
                httpClientBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
                LogHelper.d(TAG, "Proxy and ProxyAuthenticator APPLIED.");
            } else {
                LogHelper.d(TAG, "Proxy NOT applied.");
            }

            // The built client fails a call after 15 seconds trying to connect or 20 seconds
            // waiting on a read or write, and it retries on connection failure first.
            OkHttpClient okHttpClient = httpClientBuilder.build();

            // --- Build Retrofit ---
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient) // Use the configured client
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
