/*
 * Sends invoices to a REST JSON e-invoicing service with Retrofit and OkHttp, checks that the
 * service can be reached, cancels delivery notes and builds offline invoice payloads. Each network
 * method builds its own OkHttpClient: an interceptor adds the APIKey header, the timeouts are
 * fixed, and a proxy from ProxyManager is added when one applies. It then roots a Retrofit
 * instance at credentials.baseUrl and runs the call synchronously, so nothing is shared between
 * calls. Missing input gives null, and HTTP or I/O failures mostly come back as a JSON object with
 * status "error" and a message. The transactionFailure value 0 means a mark was confirmed, 2 means
 * the invoice was sent without a mark, and 1 is the offline or fallback value; sendInvoice,
 * buildOfflinePayload and getTransactionFailureStatus all share this meaning.
 */
package com.lanmerix.easycash.fiscal.simply;

import android.content.Context;
import android.util.Log;

import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;
import com.lanmerix.easycash.fiscal.simply.payment.SimplyPaymentApiService;
import com.lanmerix.easycash.fiscal.simply.payment.models.SimplyPaymentAuthResponse;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ProxyManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Provider for Simply (REST JSON).
 */
public class SimplyProvider implements EInvoicingProvider {

    private static final String TAG = "SimplyProvider";

    // --- Retrofit Interface for the send and test endpoints ---
    private interface GenericInvoiceService {

        /**
         * Retrofit resolves these relative paths against credentials.baseUrl, which must end in
         * "/" or Retrofit.Builder throws; any path segments in the base URL are kept in front of
         * "v1/provider/...".
         */
        @POST("v1/provider/Send")
        retrofit2.Call<JsonObject> send(@Body JsonObject invoice);

        /**
         * This POST carries no body, so only the APIKey header identifies the caller.
         */
        @POST("v1/provider/Test")
        retrofit2.Call<JsonObject> test();
    }

    @Override
    public JsonObject sendInvoice(Object invoicePayload, ProviderCredentials credentials, Context context) {
        // An empty apiKey is rejected here because the interceptor would otherwise send an empty
        // APIKey header.
        if (credentials == null || credentials.baseUrl == null || credentials.apiKey == null
                || credentials.apiKey.isEmpty()) {
            Log.e(TAG, "Missing credentials (baseUrl or apiKey).");
            return null;
        }

        Gson gson = new Gson();
        JsonObject invoiceJson;

        // A SimplyInvoice is cleaned by removeNullFields, while a String is sent exactly as
        // parsed, so nulls and empty strings in raw JSON reach the server.
        if (invoicePayload instanceof SimplyInvoice) {
            // It's a model object, convert it to a JSON tree for processing.
            invoiceJson = gson.toJsonTree(invoicePayload).getAsJsonObject();
            removeNullFields(invoiceJson); // Clean up the tree.
            LogHelper.d(TAG, "Payload after removeNullFields: " + invoiceJson.toString());
        } else if (invoicePayload instanceof String) {
            // It's a raw JSON string, parse it. No cleaning is done for raw strings.
            try {
                invoiceJson = gson.fromJson((String) invoicePayload, JsonObject.class);
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse raw JSON string.", e);
                return null;
            }
        } else {
            Log.e(TAG, "Invalid invoice payload type. Expected SimplyInvoice or String.");
            return null;
        }

        // This try covers client setup, Retrofit.Builder (which throws on a malformed baseUrl) and
        // the call itself, so all of them end in the error JSON below.
        try {
            // 1. Configure OkHttpClient with the specific API Key
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        // header() replaces any APIKey header already on the request instead of
                        // adding a second one.
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("APIKey", credentials.apiKey);
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    })
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            // Proxy integration
            if (ProxyManager.shouldUseProxy(context)) {
                httpClientBuilder
                        .proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
                LogHelper.d(TAG, "Proxy and ProxyAuthenticator APPLIED for sendInvoice.");
            } else {
                LogHelper.d(TAG, "Proxy NOT applied for sendInvoice.");
            }
            OkHttpClient okHttpClient = httpClientBuilder.build();

            // 2. Build Retrofit
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(credentials.baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            GenericInvoiceService apiService = retrofit.create(GenericInvoiceService.class);

            // 3. Execute Call
            LogHelper.d(TAG, "Sending to API. Payload: " + invoiceJson.toString());
            retrofit2.Call<JsonObject> call = apiService.send(invoiceJson);
            // execute() blocks the calling thread until the reply arrives or a timeout of up to 15
            // seconds to connect and 20 to read or write is hit; the resulting IOException falls
            // to the outer catch.
            retrofit2.Response<JsonObject> response = call.execute();

            // A 2xx reply whose body Gson could not produce as an object (a null body) is treated
            // like an HTTP error.
            if (response.isSuccessful() && response.body() != null) {
                // Success! Return the raw JSON response from the provider.
                LogHelper.i(TAG, "Invoice sent successfully. Response: " + response.body().toString());

                JsonObject result = response.body();

                // A transactionFailure value that the provider already sent is kept. Otherwise
                // {"mark":"X"} becomes 0, while {"mark":null} or a reply with no mark becomes 2.
                if (!result.has("transactionFailure")) {
                    if (result.has("mark") && !result.get("mark").isJsonNull()) {
                        // Has mark -> Success
                        result.addProperty("transactionFailure", 0);
                    } else {
                        // No mark, but sent -> 2
                        result.addProperty("transactionFailure", 2);
                    }
                }

                return result;
            } else {
                // API returned an error (4xx, 5xx)
                String errorBodyString = "(Could not read error body)";
                if (response.errorBody() != null) {
                    try {
                        // string() reads and consumes the error body, so it can be read only once;
                        // a read failure leaves the placeholder text in place.
                        errorBodyString = response.errorBody().string();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while reading error body.", e);
                    }
                }
                Log.e(TAG, "Failed to send invoice. HTTP Status: " + response.code() + "\nError Body: "
                        + errorBodyString);
                // Return a JSON object representing the error.
                JsonObject errorJson = new JsonObject();
                errorJson.addProperty("status", "error");
                errorJson.addProperty("message", "Failed with HTTP " + response.code() + ": " + errorBodyString);
                // This object has no payload and no transactionFailure, so
                // getTransactionFailureStatus returns 1 for it.
                return errorJson;
            }
        } catch (Exception e) {
            // Handle connection timeouts, DNS errors, etc.
            Log.e(TAG, "Exception during API call", e);
            JsonObject errorJson = new JsonObject();
            errorJson.addProperty("status", "error");
            errorJson.addProperty("message", "Exception: " + e.getMessage());
            return errorJson;
        }
    }

    @Override
    public JsonObject checkConnection(ProviderCredentials credentials, Context context) {
        // Unlike sendInvoice, a missing apiKey is allowed here; it is sent as an empty header
        // value.
        if (credentials == null || credentials.baseUrl == null) {
            return null;
        }

        try {
            // 1. Configure OkHttpClient (the key is sent if available, otherwise empty)
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("APIKey", credentials.apiKey != null ? credentials.apiKey : "");
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    })
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            // Proxy integration
            if (ProxyManager.shouldUseProxy(context)) {
                httpClientBuilder
                        .proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
                LogHelper.d(TAG, "Proxy and ProxyAuthenticator APPLIED for checkConnection.");
            } else {
                LogHelper.d(TAG, "Proxy NOT applied for checkConnection.");
            }
            OkHttpClient okHttpClient = httpClientBuilder.build();

            // 2. Build Retrofit
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(credentials.baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            GenericInvoiceService apiService = retrofit.create(GenericInvoiceService.class);

            // 3. Execute Call (/v1/provider/Test)
            retrofit2.Call<JsonObject> call = apiService.test();
            retrofit2.Response<JsonObject> response = call.execute();

            if (response.isSuccessful() && response.body() != null) {
                // The body is returned unchanged; no status or statusCode field is added on
                // success.
                return response.body();
            } else {
                JsonObject errorJson = new JsonObject();
                errorJson.addProperty("status", "error");
                // response.code() is the HTTP status, for example 401 or 503, and message() is the
                // HTTP reason phrase.
                errorJson.addProperty("statusCode", response.code());
                errorJson.addProperty("message", response.message());
                return errorJson;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception during health check", e);
            // Unlike sendInvoice, an exception here gives null instead of an error object, so
            // callers cannot tell it apart from missing credentials.
            return null;
        }
    }

    @Override
    public String getProviderName() {
        return "SIMPLY";
    }

    @Override
    public int getTransactionFailureStatus(JsonObject response) {
        // A null response counts as offline or failed (1), the same as the final fallback.
        if (response == null)
            return 1;

        // 1. Check Success Condition (confirmed mark)
        // Look for 'payload' -> 'data' -> 'invoiceMark'
        if (response.has("payload") && response.get("payload").isJsonObject()) {
            JsonObject payload = response.get("payload").getAsJsonObject();
            if (payload.has("data") && payload.get("data").isJsonObject()) {
                JsonObject data = payload.get("data").getAsJsonObject();
                // A mark counts only when payload.data.invoiceMark is present, not JSON null and
                // not an empty string; "" falls through to the stored status.
                if (data.has("invoiceMark") && !data.get("invoiceMark").isJsonNull()
                        && !data.get("invoiceMark").getAsString().isEmpty()) {
                    return 0; // Success
                }
            }
        }

        // 2. No mark: use the status already stored in the response, if any.
        if (response.has("transactionFailure")) {
            // This reads the value that sendInvoice or buildOfflinePayload wrote, so a reply that
            // sendInvoice tagged 2 returns 2 here.
            return response.get("transactionFailure").getAsInt();
        }

        return 1; // Default fallback
    }

    @Override
    public boolean isProviderReachable(ProviderCredentials credentials, Context context) {
        try {
            JsonObject conn = checkConnection(credentials, context);
            // Returns true only when the returned object holds a statusCode field equal to 200; a
            // null result, a missing field or a non-numeric value gives false, and the catch turns
            // any parse exception into false.
            return conn != null && conn.has("statusCode") && conn.get("statusCode").getAsInt() == 200;
        } catch (Exception e) {
            Log.e(TAG, "isProviderReachable failed", e);
            return false;
        }
    }

    @Override
    public String buildOfflinePayload(Invoice invoice) {
        // Rebuilds the invoice as a JSON tree and tags it as offline (transactionFailure 1) with a
        // SHA-256 hash and a generation time.
        try {
            // 1. Convert Invoice object to JsonObject
            JsonObject offlinePayload = new Gson().fromJson(new Gson().toJson(invoice), JsonObject.class);

            // 2. Mark as Offline
            offlinePayload.addProperty("transactionFailure", 1);

            // 3. Generate local hash for integrity
            offlinePayload.addProperty("localHash", calculateLocalHash(offlinePayload.toString()));

            // 4. Add timestamp
            offlinePayload.addProperty("offlineGenerated", true);
            // The localHash above is computed over the invoice fields plus transactionFailure
            // only. To check it, remove localHash, offlineGenerated and offlineTimestamp and
            // serialise the rest in the same order.
            offlinePayload.addProperty("offlineTimestamp", System.currentTimeMillis());

            return offlinePayload.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildOfflinePayload failed", e);
            // An empty JSON object is returned instead of null, so callers always get parsable
            // JSON even when serialisation fails.
            return "{}";
        }
    }

    @Override
    public String fetchAadeMark(String providerUid, ProviderCredentials credentials, Context context) {
        LogHelper.w(TAG, "fetchAadeMark not yet implemented for Simply");
        return null;
    }

    /**
     * Cancels the delivery note identified by mark and returns the provider's reply as JSON, an
     * error object, or null for missing input.
     */
    public JsonObject cancelDeliveryNote(String mark, ProviderCredentials credentials, Context context) {
        // Both baseUrl and apiKey must be non-null, because the interceptor below passes apiKey
        // straight to header().
        if (credentials == null || credentials.baseUrl == null || credentials.apiKey == null) {
            Log.e(TAG, "Missing credentials for cancelDeliveryNote.");
            return null;
        }

        // A null or empty mark stops here, before any client is built.
        if (mark == null || mark.isEmpty()) {
            Log.e(TAG, "Mark is required for cancelDeliveryNote.");
            return null;
        }

        try {
            // 1. Configure OkHttpClient with Auth Header
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("APIKey", credentials.apiKey);
                        return chain.proceed(requestBuilder.build());
                    })
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            if (ProxyManager.shouldUseProxy(context)) {
                httpClientBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
            }

            OkHttpClient okHttpClient = httpClientBuilder.build();

            // 2. Build Retrofit with the payment service
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(credentials.baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // The cancel endpoint and its response type come from SimplyPaymentApiService, not
            // from GenericInvoiceService, but they share the same base URL and key header.
            SimplyPaymentApiService apiService = retrofit.create(SimplyPaymentApiService.class);

            // 3. Execute Cancel Call
            retrofit2.Call<SimplyPaymentAuthResponse> call = apiService.cancelDeliveryNote(mark);
            retrofit2.Response<SimplyPaymentAuthResponse> response = call.execute();

            if (response.isSuccessful() && response.body() != null) {
                LogHelper.i(TAG, "Delivery note cancelled successfully. Mark: " + mark);
                // The typed response is turned back into a JsonObject so this method returns the
                // same shape as the other provider calls.
                return new Gson().toJsonTree(response.body()).getAsJsonObject();
            } else {
                String errorStr = "(Could not read error body)";
                if (response.errorBody() != null) {
                    try {
                        errorStr = response.errorBody().string();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while reading error body.", e);
                    }
                }
                Log.e(TAG, "Failed to cancel delivery note. HTTP Status: " + response.code() + "\nError: " + errorStr);
                JsonObject error = new JsonObject();
                error.addProperty("status", "error");
                error.addProperty("message", "Failed with HTTP " + response.code() + ": " + errorStr);
                return error;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception during cancelDeliveryNote", e);
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("message", "Exception: " + e.getMessage());
            return error;
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters, or "HASH_ERROR" if
     * hashing fails.
     */
    private String calculateLocalHash(String input) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops sign extension: byte -1 becomes "ff" instead of
                // "ffffffff".
                String hex = Integer.toHexString(0xff & b);
                // Single-digit values are padded so each byte is two characters: 0x0a gives "a",
                // then "0a".
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e(TAG, "calculateLocalHash failed", e);
            return "HASH_ERROR";
        }
    }

    // Recursively removes null values, empty strings, and objects/arrays left empty.
    private void removeNullFields(JsonObject jsonObject) {
        // Members are removed through the key-set iterator, which deletes them from the object and
        // keeps the loop valid; calling jsonObject.remove here would break the iteration.
        Iterator<String> keys = jsonObject.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonElement value = jsonObject.get(key);

            if (value == null || value.isJsonNull()) {
                keys.remove();
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                if (value.getAsString().isEmpty()) {
                    keys.remove();
                }
            } else if (value.isJsonObject()) {
                removeNullFields(value.getAsJsonObject());
                // Objects that become empty after cleaning are removed as well, so
                // {"a":{"b":null}} becomes {}.
                if (value.getAsJsonObject().isEmpty()) {
                    keys.remove();
                }
            } else if (value.isJsonArray()) {
                JsonArray array = value.getAsJsonArray();
                // The array is walked backwards so removing index i does not shift elements still
                // to be visited. Only object elements are cleaned; nulls and empty strings inside
                // arrays stay.
                for (int i = array.size() - 1; i >= 0; i--) {
                    JsonElement item = array.get(i);
                    if (item.isJsonObject()) {
                        removeNullFields(item.getAsJsonObject());
                        if (item.getAsJsonObject().isEmpty()) {
                            array.remove(i);
                        }
                    }
                }
                // An array is dropped only when nothing is left in it, so [null] or [""] is kept,
                // while [{"x":null}] is removed.
                if (array.isEmpty()) {
                    keys.remove();
                }
            }
        }
    }
}
