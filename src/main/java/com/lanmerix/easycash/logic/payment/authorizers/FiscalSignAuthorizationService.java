/*
 * Obtains a FiscalSign payment signature for one request, off the caller's thread. A single-thread
 * executor picks a base URL from the stored environment and gets a session token, reusing a cached
 * token or logging in synchronously. It then resolves the nspCode, builds a token-header client
 * and enqueues the GetPayment call. Fields of the JSON response are mapped into an
 * AuthorizationSignature. Every failure path, from missing credentials to HTTP errors, ends in
 * callback.onFailure with a message. The token and its expiry are shared across calls through a
 * private SharedPreferences file.
 */
package com.lanmerix.easycash.logic.payment.authorizers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.fiscalsign.FiscalSignApiService;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignAuthRequest;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignAuthResponse;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignPaymentSignatureRequest;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FiscalSignAuthorizationService implements IAuthorizationService {

    private static final String TAG = "FiscalSignAuth";
    private static final String PREF_TOKEN = "fiscalsign_token";
    private static final String PREF_TOKEN_EXPIRY = "fiscalsign_token_expiry";
    private static final String PREF_TOKEN_OWNER = "fiscalsign_token_owner";
    /**
     * 480,000 ms is 8 minutes, measured from when the login response is stored.
     */
    private static final long TOKEN_VALIDITY_MS = 480_000L; // 8 minutes

    @Override
    public void getAuthorizationSignature(Context context, ProviderCredentials credentials,
            AuthorizationRequest request, AuthorizationCallback callback) {

        // A new executor is created per call, so the blocking login never runs on the caller's
        // thread, which Android forbids on the main thread for network work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing preference defaults to "DEMO". Any value other than "PRODUCTION",
                // ignoring case, selects the demo URL.
                String env = prefs.getString("einvoicing_environment", "DEMO");

                // Use env-aware base URL: PRODUCTION uses PROD, anything else uses DEMO
                String baseUrl;
                if ("PRODUCTION".equalsIgnoreCase(env)) {
                    // Retrofit rejects a base URL that does not end in "/". That exception is
                    // caught below and reported as a FiscalSign error.
                    baseUrl = ConfigProvider.getBySlug(context, "provider_url", "fiscalsign_base_url",
                            R.string.fiscalsign_base_url);
                } else {
                    baseUrl = ConfigProvider.getBySlug(context, "provider_url", "fiscalsign_base_url_demo",
                            R.string.fiscalsign_base_url_demo);
                }

                // The token is either a cached one or a fresh login result. Null means missing
                // credentials or a failed login, and no GetPayment request is sent.
                String token = getValidToken(context, credentials, baseUrl);
                if (token == null) {
                    callback.onFailure("FiscalSign authentication failed");
                    return;
                }

                // Resolve nspCode: use stored value or auto-resolve from gateway type
                int nspCode = resolveNspCode(context, request.gatewayType, request.fiscalsignNspCode);

                // Build API service with token interceptor
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain -> {
                            // The interceptor adds the session token as a "token" header on every
                            // request through this client, replacing any existing header of that
                            // name.
                            Request original = chain.request();
                            Request.Builder builder = original.newBuilder()
                                    .header("token", token);
                            return chain.proceed(builder.build());
                        })
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                FiscalSignApiService apiService = retrofit.create(FiscalSignApiService.class);

                FiscalSignPaymentSignatureRequest sigRequest = new FiscalSignPaymentSignatureRequest();
                // The issue date is the device's current date, not request.timestamp. Locale.US
                // keeps the digits ASCII, giving for example "2024-03-07".
                sigRequest.invoiceIssueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                // A non-numeric or null branch id becomes branch 0 instead of failing.
                sigRequest.companyBranch = parseInt(request.companyBranchId, 0);
                sigRequest.invoiceType = request.docCode;
                // The series is trimmed, and null is sent as an empty string.
                sigRequest.invoiceSeries = request.docSeries != null ? request.docSeries.trim() : "";
                sigRequest.invoiceAA = request.docNumber;
                // The mark is always sent empty in this request.
                sigRequest.mark = "";
                // Cents become euros by dividing by 100.0, so 1250 becomes 12.5. Dividing by the
                // integer 100 would drop the cents.
                sigRequest.netValue = request.netAmountCents / 100.0;
                sigRequest.vatValue = request.vatAmountCents / 100.0;
                sigRequest.totalValue = request.totalAmountCents / 100.0;
                // The payment value always equals the total, so the whole amount is signed as a
                // single payment.
                sigRequest.paymentValue = request.totalAmountCents / 100.0;
                sigRequest.terminalId = request.posTerminalId;
                sigRequest.nspCode = nspCode;

                LogHelper.d(TAG, "GetPayment request: nspCode=" + nspCode
                        + ", terminal=" + sigRequest.terminalId);

                // The call is asynchronous: the executor task finishes after enqueuing, and the
                // result arrives later on Retrofit's callback executor.
                apiService.getPaymentSignature(sigRequest).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Gson gson = new Gson();
                            // The body is declared as Object, so it is re-serialised to JSON and
                            // parsed as a JsonObject to read fields by name.
                            String responseJson = gson.toJson(response.body());
                            LogHelper.d(TAG, "GetPayment success: " + responseJson);

                            JsonObject obj = gson.fromJson(responseJson, JsonObject.class);
                            String signatureStr =
                                    obj.has("signature") ? obj.get("signature").getAsString() : "";
                            String uid = obj.has("uid") ? obj.get("uid").getAsString() : "";

                            // A successful HTTP response with no signature field, or an empty one,
                            // still counts as a failure. Missing fields are read as "".
                            if (signatureStr.isEmpty()) {
                                callback.onFailure("GetPayment returned empty signature");
                                return;
                            }

                            String clearText =
                                    obj.has("clearText") ? obj.get("clearText").getAsString() : "";
                            String paymentTimestamp =
                                    obj.has("paymentTokenTimestamp") ? obj.get("paymentTokenTimestamp").getAsString() : "";

                            AuthorizationSignature authSig = new AuthorizationSignature();
                            authSig.setUid(uid);
                            // The same signature string fills both signature fields. The payment
                            // token timestamp is stored in the hash field.
                            authSig.setSignatureHex(signatureStr);
                            authSig.setSignature(signatureStr);
                            authSig.setInputFormatted(clearText);
                            authSig.setHash(paymentTimestamp);

                            LogHelper.d(TAG, "GetPayment -> uid=" + uid
                                    + " signature=" + signatureStr
                                    + " clearText=" + clearText
                                    + " timestamp=" + paymentTimestamp);
                            callback.onSuccess(authSig);
                        } else {
                            try {
                                // If reading the error body throws, the catch below reports only
                                // the HTTP status code.
                                String error = response.errorBody() != null
                                        ? response.errorBody().string() : "Unknown";
                                Log.e(TAG, "GetPayment failed: HTTP " + response.code() + ": " + error);
                                callback.onFailure("GetPayment failed: " + error);
                            } catch (Exception e) {
                                callback.onFailure("GetPayment failed: HTTP " + response.code());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Log.e(TAG, "GetPayment network error", t);
                        // This covers transport failures, such as timeouts after 15 s connect or
                        // 20 s read, not HTTP error codes.
                        callback.onFailure("FiscalSign network error: " + t.getMessage());
                    }
                });

            } catch (Exception e) {
                // This catches failures in the setup before enqueueing, such as a bad base URL or
                // errors while building the request.
                Log.e(TAG, "GetPayment error", e);
                callback.onFailure("FiscalSign error: " + e.getMessage());
            }
        });
        // shutdown() lets the already submitted task run to completion and then lets the thread
        // end. It does not cancel the work.
        executor.shutdown();
    }

    /**
     * Resolves nspCode for GetPayment.
     * If stored value > 0, uses it. Otherwise resolves from gatewayType via
     * the fiscalsign_nsp_codes mapping ("gateway=code" entries).
     * Defaults to 1 if no mapping found.
     */
    private int resolveNspCode(Context context, String gatewayType, int storedNspCode) {
        // Any positive stored code wins. Only 0 or a negative value triggers lookup.
        if (storedNspCode > 0) return storedNspCode;

        // Auto-resolve from gateway type using config
        try {
            String[] mappings = context.getResources().getStringArray(R.array.fiscalsign_nsp_codes);
            // A null gatewayType throws here. The exception is caught below, so the code falls
            // through to the default of 1.
            String key = gatewayType.toLowerCase(Locale.US);
            for (String mapping : mappings) {
                String[] parts = mapping.split("=");
                // Entries must read "name=code" with exactly one "=". Both sides are trimmed, and
                // the name is compared ignoring case, so " Mellon = 4 " matches gatewayType
                // "MELLON" and yields 4.
                if (parts.length == 2 && parts[0].trim().equalsIgnoreCase(key)) {
                    // A non-numeric code throws NumberFormatException, which is caught, so the
                    // method returns the default 1.
                    return Integer.parseInt(parts[1].trim());
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "Could not resolve nspCode", e);
        }

        // No mapping found for this gateway type — default to 1 and log a warning
        LogHelper.w(TAG, "No nspCode for gatewayType: " + gatewayType + ", default 1");
        // This is reached when no entry matches or when lookup fails.
        return 1;
    }

    // ===== TOKEN MANAGEMENT =====

    private String getValidToken(Context context, ProviderCredentials credentials, String baseUrl) {
        // This uses a private preferences file, "fiscalsign_auth", separate from the default
        // preferences that hold the environment setting.
        SharedPreferences prefs = context.getSharedPreferences("fiscalsign_auth", Context.MODE_PRIVATE);
        String cachedToken = prefs.getString(PREF_TOKEN, null);
        long expiry = prefs.getLong(PREF_TOKEN_EXPIRY, 0);

        // The cached token is reused only while the current time is before the stored expiry and
        // it was issued for the same username and base URL, as FiscalSignProvider keys it. The
        // default expiry of 0 forces a login when nothing is cached.
        if (cachedToken != null && System.currentTimeMillis() < expiry
                && tokenOwner(credentials, baseUrl).equals(prefs.getString(PREF_TOKEN_OWNER, null))) {
            return cachedToken;
        }

        return login(context, credentials, baseUrl, prefs);
    }

    private String login(Context context, ProviderCredentials credentials,
            String baseUrl, SharedPreferences prefs) {
        // Null or empty username or password fails without any network call.
        if (credentials.username == null || credentials.username.isEmpty()
                || credentials.password == null || credentials.password.isEmpty()) {
            Log.e(TAG, "Missing credentials");
            return null;
        }

        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            FiscalSignApiService apiService = retrofit.create(FiscalSignApiService.class);
            // execute() blocks. That is only acceptable because this runs on the executor thread.
            Response<FiscalSignAuthResponse> response = apiService.login(
                    new FiscalSignAuthRequest(credentials.username, credentials.password)).execute();

            // A success response must carry a non-null token. Anything else falls through to the
            // failed-login path.
            if (response.isSuccessful() && response.body() != null && response.body().token != null) {
                String token = response.body().token;
                // apply() writes asynchronously. The expiry is the current time after login plus 8
                // minutes.
                prefs.edit()
                        .putString(PREF_TOKEN, token)
                        .putLong(PREF_TOKEN_EXPIRY, System.currentTimeMillis() + TOKEN_VALIDITY_MS)
                        .putString(PREF_TOKEN_OWNER, tokenOwner(credentials, baseUrl))
                        .apply();
                return token;
            }

            Log.e(TAG, "Login failed");
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Login error", e);
            return null;
        }
    }

    private String tokenOwner(ProviderCredentials credentials, String baseUrl) {
        return credentials.username + "|" + baseUrl;
    }

    /**
     * Returns defaultValue for null or non-numeric input. For example, "12" gives 12 and "A1"
     * gives 0.
     */
    private int parseInt(String value, int defaultValue) {
        if (value == null) return defaultValue;
        try { return Integer.parseInt(value); }
        catch (NumberFormatException e) { return defaultValue; }
    }
}
