/*
 * Adds an APIKey header to each outgoing OkHttp request, taking the value from the default shared
 * preferences; the request is otherwise passed on unchanged.
 */
package com.lanmerix.easycash.fiscal.simply.common;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {

    private final String apiKey;

    public AuthenticationInterceptor(Context context) {
        // The key is read once here, so changing the stored key later affects only interceptors
        // built afterwards.
        this.apiKey = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("einvoicing_api_key", "");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        // A missing preference yields "", so no header is sent rather than an empty one.
        if (apiKey != null && !apiKey.isEmpty()) {
            builder.header("APIKey", apiKey);
        }

        Request newRequest = builder.build();

        return chain.proceed(newRequest);
    }
}
