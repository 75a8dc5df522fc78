/*
 * Sends invoices to a remote e-invoicing service through Retrofit and OkHttp, and turns its
 * replies into JsonObjects for the EInvoicingProvider interface. Every network operation first
 * calls getValidToken, which reuses a token cached in SharedPreferences until its stored expiry
 * and otherwise logs in and caches a new one. An interceptor then adds that token as a "token"
 * header. sendInvoice returns a result with statusCode "Success", the mark and uid, a nested
 * payload holding an XML wrapper around a QR URL, and a transactionFailure flag that
 * getTransactionFailureStatus later reads back. Errors come back as {status, message} objects, as
 * statusCode objects, or as null, depending on the method.
 */
package com.lanmerix.easycash.fiscal.fiscalsign;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignAuthRequest;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignAuthResponse;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceDTO;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceResponse;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignRemainingTokens;
import com.lanmerix.easycash.utils.LogHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * FiscalSign eInvoicing provider implementation.
 * Handles authentication (token-based), invoice sending, connection checking,
 * token management, and remaining token queries.
 */
public class FiscalSignProvider implements EInvoicingProvider {
    private static final String TAG = "FiscalSignProvider";
    /**
     * getValidToken reads this key and the expiry and owner keys below from the "fiscalsign_auth"
     * preferences file, and login writes all of them together.
     */
    private static final String PREF_TOKEN = "fiscalsign_token";
    private static final String PREF_TOKEN_EXPIRY = "fiscalsign_token_expiry";
    private static final String PREF_TOKEN_OWNER = "fiscalsign_token_owner";
    /**
     * 8 * 60 * 1000 = 480000 ms. login stores its current time plus this value, so a token
     * obtained at time t is reused for any call before t + 480000.
     */
    private static final long TOKEN_VALIDITY_MS = 8 * 60 * 1000; // 8 minutes

    @Override
    public com.google.gson.JsonObject sendInvoice(Object invoicePayload, ProviderCredentials credentials, Context context) {
        // startTime is only used for the duration logged on the success path.
        long startTime = System.currentTimeMillis();
        LogHelper.d(TAG, "sendInvoice start at " + startTime);
        // Returns an error object before any token or client work begins. getRemainingTokens has
        // no such check and relies on its catch block instead.
        if (credentials == null || credentials.baseUrl == null || credentials.baseUrl.isEmpty()) {
            Log.e(TAG, "Missing base URL");
            return errorResponse("Missing base URL");
        }

        // The payload is cast to FiscalSignInvoiceDTO for apiService.sendInvoice, so any other
        // type is rejected here rather than failing at the cast.
        if (!(invoicePayload instanceof FiscalSignInvoiceDTO)) {
            Log.e(TAG, "Invalid payload type. Expected FiscalSignInvoiceDTO.");
            return errorResponse("Invalid payload type");
        }

        try {
            // This may log in over the network. A null result covers missing username or password,
            // a rejected login, and a login that threw.
            String token = getValidToken(context, credentials);
            if (token == null) {
                return errorResponse("Authentication failed");
            }

            // Build authenticated client
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    // header() replaces any existing "token" header. The captured token stays the
                    // same for every request made by this client.
                    okhttp3.Request.Builder builder = original.newBuilder()
                        .header("token", token);
                    if (com.lanmerix.easycash.utils.ProxyManager.shouldUseProxy(context)) {
                        return chain.proceed(builder.build());
                    }
                    return chain.proceed(builder.build());
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

            // This client, the one in getRemainingTokens and the login client are routed through
            // the proxy when it is enabled.
            if (com.lanmerix.easycash.utils.ProxyManager.shouldUseProxy(context)) {
                httpBuilder.proxy(com.lanmerix.easycash.utils.ProxyManager.getProxy())
                        .proxyAuthenticator(com.lanmerix.easycash.utils.ProxyManager.getProxyAuthenticator());
            }

            // A new client and Retrofit instance are built on every call. Only the token survives
            // between calls.
            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(credentials.baseUrl)
                .client(httpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

            FiscalSignApiService apiService = retrofit.create(FiscalSignApiService.class);

            // Send invoice synchronously
            Response<FiscalSignInvoiceResponse> response = apiService.sendInvoice((FiscalSignInvoiceDTO) invoicePayload).execute();
            // execute() runs synchronously on the caller's thread, so this method must be called
            // off the Android main thread.
            if (response.isSuccessful() && response.body() != null) {
                FiscalSignInvoiceResponse fsResponse = response.body();
                LogHelper.i(TAG, "Invoice sent successfully. Mark: " + fsResponse.mark + ", UID: " + fsResponse.uid);

                // Build normalized response
                com.google.gson.JsonObject result = new com.google.gson.JsonObject();
                // The string "Success" is the exact value getTransactionFailureStatus compares
                // against. Any other statusCode makes it report failure.
                result.addProperty("statusCode", "Success");
                // At the top level, a null mark or uid becomes "". The nested data object below
                // keeps them as JSON null.
                result.addProperty("invoiceMark", fsResponse.mark != null ? fsResponse.mark : "");
                result.addProperty("invoiceUid", fsResponse.uid != null ? fsResponse.uid : "");
                // A null authenticationCode is added as JSON null, with no "" default.
                result.addProperty("invoiceAuthenticationCode", fsResponse.authenticationCode);

                // Build qrUrl: local QR URL format for AADE myDATA validation
                String mark = fsResponse.mark != null ? fsResponse.mark : "";
                // The mark is appended directly, so an empty mark produces a URL ending in
                // "MARK=".
                String qrUrl = "https://www.aade.gr/MyData/qr?MARK=" + mark;
                // Wrap the qrUrl in a mydataResponse XML
                String mydataXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SendInvoicesResponse><Response><qrUrl>" + qrUrl + "</qrUrl></Response></SendInvoicesResponse>";
                // The payload object carries the XML string under "mydataResponse" together with a
                // data object of the raw response fields.
                com.google.gson.JsonObject payload = new com.google.gson.JsonObject();
                payload.addProperty("mydataResponse", mydataXml);
                com.google.gson.JsonObject data = new com.google.gson.JsonObject();
                data.addProperty("statusCode", "Success");
                data.addProperty("invoiceMark", fsResponse.mark);
                data.addProperty("invoiceUid", fsResponse.uid);
                data.addProperty("authenticationCode", fsResponse.authenticationCode);
                payload.add("data", data);
                result.add("payload", payload);

                // Handle transmission failure flag (2 = needs re-send)
                if (fsResponse.transmitionFailure != null && fsResponse.transmitionFailure == 2) {
                    // Only transmitionFailure == 2 produces transactionFailure 2 and the message.
                    // A null value, 1, or any other value yields 0.
                    result.addProperty("message", "Transmission failure with re-send required");
                    result.addProperty("transactionFailure", 2);
                } else {
                    result.addProperty("transactionFailure", 0);
                }
                long endTime = System.currentTimeMillis();
                // For example, a start of 1000 and an end of 1450 log duration=450ms.
                long duration = endTime - startTime;
                LogHelper.d(TAG, "sendInvoice finished at " + endTime + ", duration=" + duration + "ms");
                return result;

            } else {
                // string() consumes the error body and can throw an IOException, which the catch
                // below turns into an error object.
                String errorBody = response.errorBody() != null ? response.errorBody().string() : "Unknown error";
                Log.e(TAG, "Failed to send invoice. HTTP " + response.code() + ": " + errorBody);
                // errorResponse has "status" but no "statusCode", so getTransactionFailureStatus
                // returns 1 for every error built by it.
                return errorResponse("HTTP " + response.code() + ": " + errorBody);
            }

        } catch (Exception e) {
            // Timeouts, connection errors and conversion errors are all caught here and returned
            // as an error object, never propagated.
            Log.e(TAG, "Exception during invoice sending", e);
            return errorResponse("Exception: " + e.getMessage());
        }
    }

    @Override
    public com.google.gson.JsonObject checkConnection(ProviderCredentials credentials, Context context) {
        try {
            // With a cached, unexpired token, no request is sent at all, and "Connected" reflects
            // only the cache.
            String token = getValidToken(context, credentials);
            if (token == null) {
                com.google.gson.JsonObject error = new com.google.gson.JsonObject();
                // statusCode here is the number 401, unlike the string "Success" that sendInvoice
                // uses.
                error.addProperty("statusCode", 401);
                error.addProperty("message", "Authentication failed");
                return error;
            }

            // Obtaining a valid token serves as the connectivity check
            com.google.gson.JsonObject ok = new com.google.gson.JsonObject();
            ok.addProperty("statusCode", 200);
            ok.addProperty("message", "Connected");
            return ok;

        } catch (Exception e) {
            Log.e(TAG, "Connection check failed", e);
            // This can be reached, for example, when credentials is null, because login
            // dereferences it outside its own try. Callers must handle a null result.
            return null;
        }
    }

    @Override
    public String getProviderName() {
        return "FISCALSIGN";
    }

    @Override
    public int getTransactionFailureStatus(com.google.gson.JsonObject response) {
        // Both a null response and a response without "Success" count as failure 1.
        if (response == null) return 1;

        // Check success status
        if (!response.has("statusCode") || !"Success".equals(response.get("statusCode").getAsString())) {
            // A numeric statusCode such as 200 is read by getAsString as "200", which is not
            // "Success", so it also returns 1.
            return 1;
        }

        // Inspect payload data, if present
        if (response.has("payload") && response.get("payload").isJsonObject()) {
            com.google.gson.JsonObject payload = response.get("payload").getAsJsonObject();
            if (payload.has("data") && payload.get("data").isJsonObject()) {
                payload.get("data").getAsJsonObject();
            }
        }

        // Check transactionFailure flag from response
        if (response.has("transactionFailure")) {
            // sendInvoice always sets this flag to 0 or 2, so a success result carrying 2 returns
            // 2 here.
            return response.get("transactionFailure").getAsInt();
        }
        // This fallback handles objects that carry the raw "transmitionFailure" field instead. 2
        // maps to 2 and any other number maps to 0.
        if (response.has("transmitionFailure")) {
            return response.get("transmitionFailure").getAsInt() == 2 ? 2 : 0;
        }

        // A successful response that has neither flag is treated as no failure.
        return 0;
    }

    @Override
    public boolean isProviderReachable(ProviderCredentials credentials, Context context) {
        // Lightweight check: try to get a valid token (login if needed)
        try {
            String token = getValidToken(context, credentials);
            // An empty token counts as unreachable as well as a null one. Exceptions give false
            // rather than null, unlike checkConnection.
            return token != null && !token.isEmpty();
        } catch (Exception e) {
            Log.e(TAG, "isProviderReachable failed", e);
            return false;
        }
    }

    @Override
    public String buildOfflinePayload(com.lanmerix.easycash.fiscal.models.Invoice invoice) {
        // FiscalSign: offline payload marked with a SHA-256 local hash
        try {
            // The invoice is round-tripped through Gson to get a mutable JsonObject. Any exception
            // on the way makes the method return "{}".
            com.google.gson.JsonObject payload = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(invoice), com.google.gson.JsonObject.class);
            // transactionFailure 1 is added before hashing, so the hash covers it.
            payload.addProperty("transactionFailure", 1);
            // Offline signature: generate a local SHA-256 hash of the payload
            String localHash = calculateLocalHash(payload.toString());
            // The hash covers only the invoice fields and transactionFailure. To recompute it,
            // localHash, offlineGenerated and offlineTimestamp must be removed first, because they
            // are added after it.
            payload.addProperty("localHash", localHash);
            payload.addProperty("offlineGenerated", true);
            payload.addProperty("offlineTimestamp", System.currentTimeMillis());
            return payload.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildOfflinePayload failed", e);
            return "{}";
        }
    }

    @Override
    public String fetchAadeMark(String providerUid, ProviderCredentials credentials, Context context) {
        LogHelper.w(TAG, "fetchAadeMark not yet implemented for FiscalSign");
        return null;
    }

    private String calculateLocalHash(String data) {
        try {
            // SHA-256 yields 32 bytes, which become a 64-character lowercase hex string.
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes 255 and
                // then "ff".
                String hex = Integer.toHexString(0xff & b);
                // Single-digit values are zero-padded, so 10 becomes "a" and then "0a", keeping
                // exactly two characters per byte.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e(TAG, "calculateLocalHash failed", e);
            // On failure this literal string is stored as localHash instead of a hex digest.
            return "HASH_ERROR";
        }
    }

    /**
     * FiscalSign-specific: Get remaining tokens.
     */
    public com.google.gson.JsonObject getRemainingTokens(ProviderCredentials credentials, Context context) {
        try {
            // This uses the same cached token as sendInvoice, so a recent send makes this call
            // skip login.
            String token = getValidToken(context, credentials);
            if (token == null) {
                com.google.gson.JsonObject error = new com.google.gson.JsonObject();
                error.addProperty("statusCode", 401);
                error.addProperty("message", "Authentication failed");
                return error;
            }

            // The timeouts here are shorter than sendInvoice's 30/60 seconds. The interceptor has
            // no proxy branch, but the proxy is still applied below.
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request.Builder builder = original.newBuilder()
                        .header("token", token);
                    return chain.proceed(builder.build());
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);

            if (com.lanmerix.easycash.utils.ProxyManager.shouldUseProxy(context)) {
                httpBuilder.proxy(com.lanmerix.easycash.utils.ProxyManager.getProxy())
                        .proxyAuthenticator(com.lanmerix.easycash.utils.ProxyManager.getProxyAuthenticator());
            }

            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(credentials.baseUrl)
                .client(httpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

            FiscalSignApiService apiService = retrofit.create(FiscalSignApiService.class);
            Response<List<FiscalSignRemainingTokens>> response = apiService.getRemainingTokens().execute();

            if (response.isSuccessful() && response.body() != null) {
                List<FiscalSignRemainingTokens> packages = response.body();
                // The total sums all packages, so packages with 100 and 250 remaining give 350. An
                // empty list gives 0 and an expiry of "".
                int totalRemaining = 0;
                String latestExpiry = "";
                for (FiscalSignRemainingTokens p : packages) {
                    totalRemaining += p.remainingTokens;
                    // Expiry dates are compared as strings, which gives the latest date only when
                    // all dates share one fixed-width, most-significant-first format. Null dates
                    // are skipped.
                    if (p.expiryDate != null && p.expiryDate.compareTo(latestExpiry) > 0) {
                        latestExpiry = p.expiryDate;
                    }
                }

                com.google.gson.JsonObject result = new com.google.gson.JsonObject();
                result.addProperty("statusCode", 200);
                result.addProperty("remainingTokens", totalRemaining);
                result.addProperty("expiryDate", latestExpiry);
                return result;

            } else {
                String errorBody = response.errorBody() != null ? response.errorBody().string() : "Unknown error";
                Log.e(TAG, "GetMyRemainingTokens failed. HTTP " + response.code() + ": " + errorBody);
                com.google.gson.JsonObject error = new com.google.gson.JsonObject();
                // statusCode carries the HTTP code and message carries the raw error body.
                error.addProperty("statusCode", response.code());
                error.addProperty("message", errorBody);
                return error;
            }

        } catch (Exception e) {
            Log.e(TAG, "GetMyRemainingTokens exception", e);
            // A null credentials object or baseUrl, or a network failure, ends here with null
            // rather than an error object.
            return null;
        }
    }

    // ========== Token Management ==========

    private String getValidToken(Context context, ProviderCredentials credentials) {
        // The token is kept in app-private preferences and fetched on every call, so all instances
        // and all methods share one cached token.
        SharedPreferences prefs = context.getSharedPreferences("fiscalsign_auth", Context.MODE_PRIVATE);
        String cachedToken = prefs.getString(PREF_TOKEN, null);
        // Default 0 means a missing expiry always counts as expired.
        long expiry = prefs.getLong(PREF_TOKEN_EXPIRY, 0);

        // The comparison is strict, so at exactly the expiry time a new login happens. The cache
        // is keyed by username and base URL, so a token cached under other credentials is not
        // reused.
        if (cachedToken != null && System.currentTimeMillis() < expiry
                && tokenOwner(credentials).equals(prefs.getString(PREF_TOKEN_OWNER, null))) {
            LogHelper.d(TAG, "Using cached token");
            return cachedToken;
        }

        // Token expired or not found — login
        return login(context, credentials, prefs);
    }

    private String tokenOwner(ProviderCredentials credentials) {
        return credentials.username + "|" + credentials.baseUrl;
    }

    private String login(Context context, ProviderCredentials credentials, SharedPreferences prefs) {
        // This runs outside the try, so a null credentials object throws a NullPointerException to
        // the caller instead of returning null.
        if (credentials.username == null || credentials.username.isEmpty() ||
            credentials.password == null || credentials.password.isEmpty()) {
            Log.e(TAG, "Missing username or password for FiscalSign auth");
            return null;
        }

        try {
            // This plain client has no token interceptor, since login is what produces the token.
            OkHttpClient.Builder loginBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);

            if (com.lanmerix.easycash.utils.ProxyManager.shouldUseProxy(context)) {
                loginBuilder.proxy(com.lanmerix.easycash.utils.ProxyManager.getProxy())
                        .proxyAuthenticator(com.lanmerix.easycash.utils.ProxyManager.getProxyAuthenticator());
            }

            OkHttpClient httpClient = loginBuilder.build();

            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(credentials.baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

            FiscalSignApiService apiService = retrofit.create(FiscalSignApiService.class);
            Response<FiscalSignAuthResponse> response = apiService.login(
                new FiscalSignAuthRequest(credentials.username, credentials.password)
            ).execute();

            // A success response that has no token is treated as failure. Token and expiry are
            // written in one edit so they never disagree. apply() updates memory at once and
            // persists in the background.
            if (response.isSuccessful() && response.body() != null && response.body().token != null) {
                String token = response.body().token;
                prefs.edit()
                    .putString(PREF_TOKEN, token)
                    .putLong(PREF_TOKEN_EXPIRY, System.currentTimeMillis() + TOKEN_VALIDITY_MS)
                    .putString(PREF_TOKEN_OWNER, tokenOwner(credentials))
                    .apply();
                LogHelper.i(TAG, "Login successful, token cached");
                return token;
            } else {
                // The error body is read only for logging. Every failure returns null, so callers
                // cannot tell a bad password from a network error.
                String error = response.errorBody() != null ? response.errorBody().string() : "Login failed";
                Log.e(TAG, "Login failed: " + error);
                return null;
            }

        } catch (Exception e) {
            Log.e(TAG, "Login exception", e);
            return null;
        }
    }

    private com.google.gson.JsonObject errorResponse(String message) {
        // These objects carry "status" rather than "statusCode", which is a different shape from
        // the 401 objects built elsewhere.
        com.google.gson.JsonObject error = new com.google.gson.JsonObject();
        error.addProperty("status", "error");
        error.addProperty("message", message);
        return error;
    }
}
