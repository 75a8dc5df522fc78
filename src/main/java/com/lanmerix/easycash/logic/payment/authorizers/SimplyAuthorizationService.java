/*
 * Gets a payment authorization signature from the Simply provider for one sale and hands it back
 * through a callback. The environment preference picks a production or demo base URL, and a
 * Retrofit client is built lazily from it. The caller's generic request is then mapped to the
 * provider's request, with the amounts ordered by gateway type, and sent asynchronously. Every
 * outcome ends in exactly one call to onSuccess or onFailure. The client must be built before the
 * request is sent, and it is shared by all calls on the same instance.
 */
package com.lanmerix.easycash.logic.payment.authorizers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.common.AuthenticationInterceptor;
import com.lanmerix.easycash.fiscal.simply.payment.SimplyPaymentApiService;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.fiscal.simply.payment.models.Payload;
import com.lanmerix.easycash.fiscal.simply.payment.models.SimplyPaymentAuthRequest;
import com.lanmerix.easycash.fiscal.simply.payment.models.SimplyPaymentAuthResponse;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ProxyManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Requests payment authorization signatures from the Simply provider.
 * This class receives all data it needs from its caller and does not access the database itself.
 */
public class SimplyAuthorizationService implements IAuthorizationService {
    private static final String TAG = "SimplyAuthService";
    /**
     * Stays null until initSimplyCloudService builds it, then is reused by every later call on
     * this instance.
     */
    private SimplyPaymentApiService simplyPaymentApiService;

    /**
     * Returns before the provider answers, so the result arrives only through the callback.
     */
    @Override
    public void getAuthorizationSignature(Context context, ProviderCredentials credentials, AuthorizationRequest authRequest, final AuthorizationCallback callback) {
        // --- Read the environment setting to build the correct URL ---
        String env = PreferenceManager.getDefaultSharedPreferences(context).getString("einvoicing_environment", "DEMO");
        String urlSlug;
        int urlDefaultResId;

        // The match ignores case, so "production" also selects production, while a missing
        // setting, "DEMO" or any other text such as "STAGING" selects the demo URL.
        if ("PRODUCTION".equalsIgnoreCase(env)) {
            urlSlug = "simply_base_url";
            urlDefaultResId = R.string.simply_base_url;
        } else { // Default to DEMO for any other value
            urlSlug = "simply_base_url_demo";
            urlDefaultResId = R.string.simply_base_url_demo;
        }

        // The slug and the fallback string resource are chosen together above, so both always
        // point at the same environment.
        String baseUrl = ConfigProvider.getBySlug(context, "provider_url", urlSlug, urlDefaultResId);
        // Must run before the enqueue below, which dereferences the field this call fills in.
        initSimplyCloudService(context, baseUrl); // Initialize the service with the environment-specific URL

        // Map the generic request to the specific Simply request.
        // VIVA, EDPS and nexi_pax gateways receive the amounts in a different order
        // than the other terminals (Mellon, Epay).

        SimplyPaymentAuthRequest simplyRequest;

        // VIVA and EDPS match in any case, but nexi_pax only in exactly this spelling. A null
        // gatewayType matches none of them and takes the standard branch.
        if ("VIVA".equalsIgnoreCase(authRequest.gatewayType) || "EDPS".equalsIgnoreCase(authRequest.gatewayType) || "nexi_pax".equals(authRequest.gatewayType)) {
            // Amounts passed as: Total, Total, Net, VAT
            simplyRequest = new SimplyPaymentAuthRequest(
                    authRequest.companyVatNumber,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                    authRequest.companyBranchId,
                    authRequest.docCode,
                    authRequest.docSeries,
                    authRequest.docNumber,
                    null,
                    "",
                    authRequest.timestamp,

                    authRequest.totalAmountCents,
                    authRequest.totalAmountCents,
                    authRequest.netAmountCents,
                    authRequest.vatAmountCents,
                    authRequest.posTerminalId,
                    "1");
            LogHelper.d(TAG, "Preparing Auth Request for VIVA/EDPS sequence: Total, Net, VAT, Total");
        } else {
            // Amounts passed as: Total, Net, VAT, Total
            simplyRequest = new SimplyPaymentAuthRequest(
                    authRequest.companyVatNumber,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                    authRequest.companyBranchId,
                    authRequest.docCode,
                    authRequest.docSeries,
                    authRequest.docNumber,
                    null,
                    "",
                    authRequest.timestamp,

                    authRequest.totalAmountCents,
                    authRequest.netAmountCents,
                    authRequest.vatAmountCents,
                    authRequest.totalAmountCents,
                    authRequest.posTerminalId,
                    "1");
            LogHelper.d(TAG, "Preparing Standard Auth Request (Mellon/Epay)");
        }

        // Log the JSON for debugging
        LogHelper.d(TAG, "Simply Auth Request JSON: " + new Gson().toJson(simplyRequest));

        // Runs the HTTP call in the background, and the Callback methods below receive the
        // outcome.
        simplyPaymentApiService.createAuthorizationSignature(simplyRequest).enqueue(new Callback<SimplyPaymentAuthResponse>() {
            @Override
            public void onResponse(Call<SimplyPaymentAuthResponse> call, Response<SimplyPaymentAuthResponse> response) {
                // A 2xx reply with no parsed body also falls through to the error branch, where
                // Retrofit gives no error body for a successful response, so the caller gets the
                // fixed "Unknown error" text.
                if (response.isSuccessful() && response.body() != null) {
                    LogHelper.d(TAG, "Auth Signature Response Successful. Body is not null.");

                    Payload payload = response.body().getPayload();
                    LogHelper.d(TAG, "Payload object: " + (payload != null ? "OK" : "NULL"));

                    // Each missing level of the response gives its own failure message, so the
                    // caller can tell an empty payload from a payload without a signature.
                    if (payload != null) {
                        // Get the signature from the payload and send it back
                        AuthorizationSignature signature = payload.getAuthorizationSignature();
                        LogHelper.d(TAG, "AuthorizationSignature object: " + (signature != null ? "OK" : "NULL"));

                        if (signature != null) {
                            LogHelper.d(TAG, "Signature UID: " + signature.getUid());
                            LogHelper.d(TAG, "Signature Hex: " + signature.getSignatureHex());
                            LogHelper.d(TAG, "Signature Input: " + signature.getInputFormatted());
                            callback.onSuccess(signature);
                        } else {
                            callback.onFailure("Auth signature object within payload is null.");
                        }
                    } else {
                        callback.onFailure("Payload of auth signature response is null.");
                    }
                } else {
                    // Read and log the error body
                    try {
                        // string() consumes the error body, which can be read only once, so it is
                        // kept in a local for both the log and the callback.
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "Unknown error creating auth signature";
                        Log.e(TAG, "Auth Signature Failed: " + errorBody);
                        callback.onFailure(errorBody);
                    } catch (IOException e) {
                        // If reading the error body fails, the exception message is passed on, and
                        // that message may be null.
                        callback.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<SimplyPaymentAuthResponse> call, Throwable t) {
                // Covers failures with no HTTP response, such as timeouts, refused connections or
                // a body that cannot be converted.
                Log.e(TAG, "Auth Signature Network Failure: " + t.getMessage(), t);
                // The callback may receive null here if the Throwable has no message.
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Synchronized so that two concurrent first calls build only one client. Once the service
     * exists, the baseUrl argument is ignored, so the URL from the first call stays in use for
     * this instance.
     */
    private synchronized void initSimplyCloudService(Context context, String baseUrl) {
        if (simplyPaymentApiService == null) { // --- LOGGING INTERCEPTOR ---
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // In debuggable builds, at BODY level, full request and response bodies, including
            // signature data, go to the log. Other builds log nothing.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            loggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // OkHttp runs application interceptors in the order they were added, so the logging
            // interceptor sees the request as it leaves the authentication interceptor.
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(new AuthenticationInterceptor(context))
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            // Add proxy configuration if enabled
            if (ProxyManager.shouldUseProxy(context)) {
                httpClientBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
            }

            OkHttpClient okHttpClient = httpClientBuilder.build();
            // Retrofit throws IllegalArgumentException if a base URL that has path segments does
            // not end in "/".
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build();
            simplyPaymentApiService = retrofit.create(SimplyPaymentApiService.class);
        }
    }
}
