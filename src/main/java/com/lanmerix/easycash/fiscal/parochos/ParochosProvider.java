/*
 * Sends invoices to the Parochos e-invoicing service over Retrofit and turns each reply into a
 * JsonObject with a common shape: a status field, invoiceMark/invoiceUid, externalSystemId and a
 * numeric transactionFailure code (0 active, 1 failed, 2 pending mark, 3 duplicate) that
 * getTransactionFailureStatus reads back. Every network method first calls getValidAuth, which
 * returns a JWT and service URL cached in the "parochos_auth" shared preferences or logs in
 * against credentials.baseUrl and caches the pair. All later calls go to the returned url1, not to
 * baseUrl. A Send that comes back pending is followed by polling the Get endpoint with backoff;
 * lookups by external id or by mark, and payment proof submission, reuse the same auth cache and
 * header set.
 */
package com.lanmerix.easycash.fiscal.parochos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosAuthRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosAuthResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosGetRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosSendRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosSendResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosSubmitPaymentRequest;
import com.lanmerix.easycash.logic.DuplicateErrorClassifier;
import com.lanmerix.easycash.logic.ProviderRejectionClassifier;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ProxyManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no instance state; everything shared between calls lives in the "parochos_auth"
 * preferences file, so separate instances see the same cached token, service URL and stored retry
 * key.
 */
public class ParochosProvider implements EInvoicingProvider {
    private static final String TAG = "ParochosProvider";

    /**
     * These keys are always written together by login and read together by getValidAuth; the
     * retry key "parochos_current_ext_sys_id" shares the same file but is managed separately in
     * sendInvoice.
     */
    private static final String PREF_TOKEN = "parochos_jwt";
    private static final String PREF_URL1 = "parochos_url1";
    private static final String PREF_TOKEN_EXPIRY = "parochos_token_expiry";
    private static final String PREF_ACCOUNT_URL = "parochos_account_url";
    private static final String PREF_USERNAME = "parochos_username";

    /**
     * 8 * 60 * 1000 = 480,000 ms. A cached token is reused only while the current time is below
     * its login time plus this amount.
     */
    private static final long TOKEN_VALIDITY_MS = 8 * 60 * 1000L; // 8 minutes

    @Override
    public JsonObject sendInvoice(Object invoicePayload, ProviderCredentials credentials, Context context) {
        // Passes a null key, so the externalSystemId comes from the stored retry key if present,
        // otherwise from a fresh UUID.
        return sendInvoice(invoicePayload, credentials, context, null);
    }

    @Override
    public JsonObject sendInvoice(Object invoicePayload, ProviderCredentials credentials, Context context, String idempotencyKey) {
        // startTime is only logged; nothing later compares against it.
        long startTime = System.currentTimeMillis();
        LogHelper.d(TAG, "sendInvoice start at " + startTime);

        // Checked before auth because login builds its Retrofit base from baseUrl; the result is
        // an errorResponse, which carries no transactionFailure and so maps to FAILED.
        if (credentials == null || credentials.baseUrl == null || credentials.baseUrl.isEmpty()) {
            Log.e(TAG, "Missing base URL");
            return errorResponse("Missing base URL");
        }

        // The JsonObject is attached unchanged as the request's source, so any other type is
        // refused here rather than serialized in an unknown shape.
        if (!(invoicePayload instanceof JsonObject)) {
            Log.e(TAG, "Invalid payload type. Expected JsonObject.");
            return errorResponse("Invalid payload type");
        }

        try {
            // Step 1: Get or refresh auth token
            String[] auth = getValidAuth(context, credentials);
            if (auth == null) {
                return errorResponse("Authentication failed");
            }
            String jwt = auth[0];
            String url1 = auth[1];

            JsonObject source = (JsonObject) invoicePayload;

            // Step 2: Prepare Send request
            // Use caller-provided idempotency key for retry safety, otherwise generate new
            String externalSystemId;
            // Priority order: caller's key, then the stored retry key, then a new UUID. Reusing
            // the same id across attempts is what lets the provider report a duplicate instead of
            // accepting a second copy.
            if (idempotencyKey != null && !idempotencyKey.isEmpty()) {
                externalSystemId = idempotencyKey;
            } else {
                // Fall back to a stored retry key, which is consumed once
                SharedPreferences authPrefs = context.getSharedPreferences("parochos_auth", Context.MODE_PRIVATE);
                String storedKey = authPrefs.getString("parochos_current_ext_sys_id", null);
                if (storedKey != null && !storedKey.isEmpty()) {
                    externalSystemId = storedKey;
                    // The stored key is removed before the Send request is made, so it is used by
                    // at most one call whatever the outcome; apply() writes the removal
                    // asynchronously.
                    authPrefs.edit().remove("parochos_current_ext_sys_id").apply();
                } else {
                    // Without any key each call gets a different externalSystemId, so the provider
                    // sees two calls as two distinct transmissions.
                    externalSystemId = java.util.UUID.randomUUID().toString();
                }
            }

            ParochosSendRequest sendRequest = new ParochosSendRequest();
            sendRequest.externalSystemId = externalSystemId;
            sendRequest.identifier = "parochos";
            // Fixed values sent as they stand for every invoice.
            sendRequest.transmissionType = 5;
            sendRequest.source = source;

            // Step 3: Build HTTP client
            // Create a final reference for use in lambda
            final String jwtForInterceptor = jwt;

            // The interceptor adds the bearer token, X-Version and Accept headers to every request
            // this client makes; each network method in this class builds its own client with the
            // same header set.
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        okhttp3.Request original = chain.request();
                        okhttp3.Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", "Bearer " + jwtForInterceptor)
                                .header("X-Version", "3.0")
                                .header("Accept", "application/json");
                        if (ProxyManager.shouldUseProxy(context)) {
                            return chain.proceed(requestBuilder.build());
                        }
                        return chain.proceed(requestBuilder.build());
                    })
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);

            // Proxy and proxy authenticator are set on the builder, so they apply to every request
            // of the built client.
            if (ProxyManager.shouldUseProxy(context)) {
                httpBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
            }

            // url1 is resolved from Login response.
            // For Transmission (Send) and Get, use url1 directly as base URL.
            String serviceUrl = url1.endsWith("/") ? url1 : url1 + "/";
            LogHelper.d(TAG, "Using serviceUrl: " + serviceUrl + " for Send API call. externalSystemId=" + externalSystemId);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .client(httpBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ParochosApiService apiService = retrofit.create(ParochosApiService.class);
            // execute() is synchronous and blocks the calling thread until a reply or a timeout,
            // so the whole method must run off the Android main thread.
            retrofit2.Response<ParochosSendResponse> response = apiService.sendInvoice(sendRequest).execute();

            // Covers both a non-2xx status and a 2xx with an empty or unparseable body; in the
            // latter case errorBody() is null and the text falls back to "Unknown error".
            if (!response.isSuccessful() || response.body() == null) {
                String errorBody = response.errorBody() != null ? response.errorBody().string() : "Unknown error";
                Log.e(TAG, "Send failed. HTTP " + response.code() + ": " + errorBody);
                // Try to parse structured error from body
                ParochosSendResponse errorResp = parseErrorBody(errorBody);
                String errCode = errorResp != null ? errorResp.errorCode : null;
                String errCategory = errorResp != null ? errorResp.errorCategory : null;
                // Prefers the provider's errorMessage and falls back to the raw body text, so the
                // classifiers always get some description.
                String errDesc = (errorResp != null && errorResp.errorMessage != null && !errorResp.errorMessage.isEmpty())
                        ? errorResp.errorMessage : errorBody;

                // Duplicate is tested before data rejection, so if both classifiers would match,
                // the DUPLICATE result (code 3) wins over REJECTED (code 1).
                if (DuplicateErrorClassifier.isDuplicate(errCode, errDesc)) {
                    LogHelper.i(TAG, "Duplicate invoice detected (errorCode=" + errCode + "). Returning DUPLICATE for resolution.");
                    return duplicateResponse(errCode, errDesc, externalSystemId);
                }
                if (ProviderRejectionClassifier.isDataRejection(errCode, errCategory)) {
                    LogHelper.i(TAG, "Invoice rejected by provider (errorCode=" + errCode + ", category=" + errCategory + ")");
                    return rejectedResponse(errCode, errCategory, errDesc, externalSystemId);
                }
                // Anything unclassified becomes a plain error response, which
                // getTransactionFailureStatus maps to FAILED.
                return errorResponse(errDesc, errCode, errCategory);
            }

            ParochosSendResponse body = response.body();

            // Diagnostic: log raw response completely
            try {
                // Serialization only feeds the debug log; any exception is swallowed so logging
                // can never fail an invoice that was already accepted.
                String rawJson = new com.google.gson.Gson().toJson(body);
                LogHelper.d(TAG, "Send response raw: " + rawJson);
            } catch (Exception ignored) {
            }

            // Extract signing fields (accessed multiple times below)
            String bodyUid = body.signing != null ? body.signing.uid : "";
            Long bodyMark = body.signing != null ? body.signing.mark : null;
            String bodyQrCode = body.signing != null ? body.signing.qrCode : null;
            String bodyQrUrlAADE = body.signing != null ? body.signing.qrUrlAADE : null;
            boolean bodyUidEmpty = (bodyUid == null || bodyUid.isEmpty());

            // Fail fast on provider errors (status==2)
            if (body.status == 2) {
                String errMsg = body.errorMessage != null ? body.errorMessage : "Send failed (status=2)";
                Log.e(TAG, "Send failed: " + errMsg);
                // Supplier rejected the invoice before signing — no UID assigned.
                if (bodyUidEmpty) {
                    // failureFromBody re-runs the duplicate and rejection checks on the body's own
                    // error fields.
                    return failureFromBody(body, errMsg, externalSystemId);
                }
                // Provider signed the invoice (UID assigned) but failed to upload to AADE.
                LogHelper.i(TAG, "Provider signed invoice (uid=" + bodyUid + ") but AADE offline. "
                        + "status=2 treated as PENDING_AADE_MARK");
            }

            // If status is pending, poll using Get
            if (body.status == 0 && body.processId != null && !body.processId.isEmpty()) {
                LogHelper.i(TAG, "Send returned status=0, polling Get with processId=" + body.processId);
                body = pollForCompletion(context, jwt, serviceUrl, body.processId);
                // pollForCompletion returns null after ten attempts with no terminal status, or
                // when every attempt failed.
                if (body == null) {
                    return errorResponse("Transmission did not complete in time");
                }
                bodyUid = body.signing != null ? body.signing.uid : "";
                bodyMark = body.signing != null ? body.signing.mark : null;
                bodyQrCode = body.signing != null ? body.signing.qrCode : null;
                bodyQrUrlAADE = body.signing != null ? body.signing.qrUrlAADE : null;
                bodyUidEmpty = (bodyUid == null || bodyUid.isEmpty());
            }

            // Check again (status may have changed to 2 during polling)
            if (body.status == 2) {
                String errMsg = body.errorMessage != null ? body.errorMessage : "Send failed (status=2)";
                Log.e(TAG, "Transmission failed: " + errMsg);
                if (bodyUidEmpty) {
                    return failureFromBody(body, errMsg, externalSystemId);
                }
                // Provider signed (UID assigned) but AADE upload failed.
                LogHelper.i(TAG, "After polling: Provider signed invoice (uid=" + bodyUid + ") but AADE offline. "
                        + "status=2 treated as PENDING_AADE_MARK");
            }

            // Build result. AADE MARK may be null for offline/pending path.
            // Caller must check invoiceMark/statusCode to decide completed vs pending.
            LogHelper.i(TAG, "Send completed. processId=" + body.processId
                    + ", uid=" + bodyUid + ", mark=" + bodyMark + ", status=" + body.status
                    + ", qrUrlAADE=" + (bodyQrUrlAADE != null ? "present" : "null"));

            // statusCode is "Success" even for the pending case; callers tell active from pending
            // by invoiceMark or transactionFailure.
            JsonObject result = new JsonObject();
            result.addProperty("statusCode", "Success");
            // A mark of 400001 becomes "400001"; a missing mark becomes "", which also feeds the
            // generic QR link below.
            String markVal = bodyMark != null ? String.valueOf(bodyMark) : "";
            result.addProperty("invoiceMark", markVal);
            result.addProperty("invoiceUid", bodyUid != null ? bodyUid : "");
            result.addProperty("externalSystemId", externalSystemId);

            // Build a minimal MyData response for compatibility with existing flows.
            // Use provider's qrUrlAADE if available, then qrCode, then the generic AADE QR.
            String qrUrl = (bodyQrUrlAADE != null && !bodyQrUrlAADE.isEmpty())
                    ? bodyQrUrlAADE
                    : (bodyQrCode != null ? bodyQrCode : "https://www.aade.gr/MyData/qr?MARK=" + markVal);

            // qrUrl is XML-escaped and concatenated into the XML, producing a single Response
            // element holding qrUrl.
            String mydataXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SendInvoicesResponse>"
                    + "<Response><qrUrl>" + qrUrl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</qrUrl></Response></SendInvoicesResponse>";

            // payload.data repeats mark and uid because getTransactionFailureStatus reads
            // invoiceMark from there when no explicit transactionFailure is present.
            JsonObject payload = new JsonObject();
            payload.addProperty("mydataResponse", mydataXml);

            JsonObject data = new JsonObject();
            data.addProperty("statusCode", "Success");
            data.addProperty("invoiceMark", markVal);
            data.addProperty("invoiceUid", bodyUid != null ? bodyUid : "");
            payload.add("data", data);
            result.add("payload", payload);

            // Explicit transaction failure status.
            // mark > 0 means invoice has a real MARK (active). mark = 0 or null means pending.
            if (bodyMark != null && bodyMark > 0) {
                result.addProperty("transactionFailure", 0);  // ACTIVE
            } else {
                result.addProperty("transactionFailure", 2);  // PENDING_AADE_MARK
            }
            result.addProperty("externalSystemId", externalSystemId);

            return result;

        } catch (Exception e) {
            Log.e(TAG, "Exception during sendInvoice", e);
            return errorResponse("Exception: " + e.getMessage());
        }
    }

    /** Try to deserialize an error-body JSON matching {@link ParochosSendResponse}. Returns null on failure. */
    private ParochosSendResponse parseErrorBody(String errorBody) {
        // An empty or null body skips Gson entirely; non-JSON text such as an HTML error page
        // throws inside fromJson and is reported as null, while JSON with unrelated fields yields
        // an object whose fields are all null.
        if (errorBody == null || errorBody.isEmpty()) return null;
        try {
            return new Gson().fromJson(errorBody, ParochosSendResponse.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "Could not parse error body: " + e.getMessage());
            return null;
        }
    }

    /** @deprecated Delegates to shared utility. Use {@link DuplicateErrorClassifier#isDuplicate(String, String)} directly. */
    @Deprecated
    public static boolean isDuplicateError(String errorCode, String message) {
        return DuplicateErrorClassifier.isDuplicate(errorCode, message);
    }

    /**
     * Always reports errorCategory "BED" regardless of the provider's own category; the errorCode
     * is added only when non-empty, and the message defaults when null.
     */
    private JsonObject duplicateResponse(String errorCode, String message, String externalSystemId) {
        JsonObject result = new JsonObject();
        result.addProperty("statusCode", "Duplicate");
        result.addProperty("duplicate", true);
        result.addProperty("message", message != null ? message : "Duplicate invoice");
        if (errorCode != null && !errorCode.isEmpty()) {
            result.addProperty("errorCode", errorCode);
        }
        result.addProperty("errorCategory", ProviderRejectionClassifier.CATEGORY_BED);
        result.addProperty("externalSystemId", externalSystemId != null ? externalSystemId : "");
        result.addProperty("transactionFailure", 3); // DUPLICATE
        return result;
    }

    /**
     * Handles status 2 bodies that carry no uid; applies the same duplicate-then-rejection order
     * as the HTTP error path, with a default message so the duplicate classifier never sees null
     * or empty text.
     */
    private JsonObject failureFromBody(ParochosSendResponse body, String message, String externalSystemId) {
        String errorCode = body != null ? body.errorCode : null;
        String errorCategory = body != null ? body.errorCategory : null;
        String safeMessage = (message != null && !message.isEmpty()) ? message : "Send failed (status=2)";

        if (DuplicateErrorClassifier.isDuplicate(errorCode, safeMessage)) {
            return duplicateResponse(errorCode, safeMessage, externalSystemId);
        }
        if (ProviderRejectionClassifier.isDataRejection(errorCode, errorCategory)) {
            LogHelper.i(TAG, "Invoice rejected by provider (errorCode=" + errorCode + ", category=" + errorCategory + ")");
            return rejectedResponse(errorCode, errorCategory, safeMessage, externalSystemId);
        }
        return errorResponse(safeMessage, errorCode, errorCategory);
    }

    /**
     * Returns transactionFailure 1 like a plain error, but with statusCode "Rejected" and
     * rejected=true so callers can distinguish data rejections from transport or server failures.
     */
    private JsonObject rejectedResponse(String errorCode, String errorCategory, String message, String externalSystemId) {
        JsonObject result = new JsonObject();
        result.addProperty("statusCode", "Rejected");
        result.addProperty("rejected", true);
        result.addProperty("message", message != null ? message : "Invoice rejected");
        if (errorCode != null && !errorCode.isEmpty()) {
            result.addProperty("errorCode", errorCode);
        }
        if (errorCategory != null && !errorCategory.isEmpty()) {
            result.addProperty("errorCategory", errorCategory);
        }
        result.addProperty("externalSystemId", externalSystemId != null ? externalSystemId : "");
        result.addProperty("transactionFailure", 1); // FAILED
        return result;
    }

    @Override
    public JsonObject checkConnection(ProviderCredentials credentials, Context context) {
        try {
            String[] auth = getValidAuth(context, credentials);
            if (auth == null) {
                return errorResponse("Authentication failed");
            }
            JsonObject ok = new JsonObject();
            // statusCode is the number 200 here, not "Success", so getTransactionFailureStatus
            // maps this object to FAILED.
            ok.addProperty("statusCode", 200);
            ok.addProperty("message", "Connected");
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "Connection check failed", e);
            return errorResponse("Connection check failed: " + e.getMessage());
        }
    }

    @Override
    public String getProviderName() {
        return "PAROCHOS";
    }

    @Override
    public int getTransactionFailureStatus(JsonObject response) {
        if (response == null) {
            return 1; // FAILED
        }

        // Explicit status — trust it
        if (response.has("transactionFailure") && response.get("transactionFailure").isJsonPrimitive()) {
            return response.get("transactionFailure").getAsInt();
        }

        // Duplicate — provider detected duplicate invoice
        if (response.has("duplicate") && response.get("duplicate").isJsonPrimitive()
                && response.get("duplicate").getAsBoolean()) {
            return 3; // DUPLICATE
        }

        // Success response — check for actual MARK to distinguish active vs pending
        if (response.has("statusCode") && "Success".equals(response.get("statusCode").getAsString())) {
            if (response.has("payload") && response.get("payload").isJsonObject()) {
                JsonObject payload = response.get("payload").getAsJsonObject();
                if (payload.has("data") && payload.get("data").isJsonObject()) {
                    JsonObject data = payload.get("data").getAsJsonObject();
                    if (data.has("invoiceMark")) {
                        // Examples: "400001" gives 0, "0" or "-5" gives 2, "abc" gives 0 through
                        // the NumberFormatException branch, while "" or "N/A" skip parsing and
                        // reach the ACTIVE return below.
                        String markStr = data.get("invoiceMark").getAsString();
                        if (markStr != null && !markStr.isEmpty() && !"N/A".equals(markStr)) {
                            try {
                                long markVal = Long.parseLong(markStr);
                                if (markVal > 0) {
                                    return 0; // ACTIVE — real MARK
                                }
                                // 0 or negative = provider pending
                                return 2; // PENDING_AADE_MARK
                            } catch (NumberFormatException ignored) {
                                // If MARK isn't numeric, still consider active
                                return 0;
                            }
                        }
                    }
                }
            }
            // No usable MARK in the payload: treated as active
            return 0; // ACTIVE
        }

        // Objects built by errorResponse have none of the keys tested above, so they always land
        // here.
        return 1; // FAILED — error response
    }

    @Override
    public boolean isProviderReachable(ProviderCredentials credentials, Context context) {
        try {
            // Parochos is reachable if we can authenticate via Login.
            // If we have cached/valid token+url, we're reachable.
            String[] auth = getValidAuth(context, credentials);
            return auth != null && auth[0] != null && auth[1] != null;
        } catch (Exception e) {
            Log.e(TAG, "isProviderReachable failed", e);
            return false;
        }
    }

    @Override
    public String buildOfflinePayload(Invoice invoice) {
        // For offline path, we build a wrapper JSON with the invoice + metadata.
        try {
            // The Gson round trip turns the Invoice into a tree; Gson omits null fields by
            // default, so they do not appear in the payload or its hash.
            com.google.gson.JsonObject offlinePayload = new com.google.gson.Gson()
                    .fromJson(new com.google.gson.Gson().toJson(invoice), com.google.gson.JsonObject.class);

            offlinePayload.addProperty("transactionFailure", 1); // FAILED
            // LocalHash: SHA-256 of the payload for tamper detection
            offlinePayload.addProperty("localHash", calculateLocalHash(offlinePayload.toString()));
            // offlineGenerated: Indicates this payload was created locally
            offlinePayload.addProperty("offlineGenerated", true);
            // offlineTimestamp: Local device time when payload was generated
            offlinePayload.addProperty("offlineTimestamp", System.currentTimeMillis());

            return offlinePayload.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildOfflinePayload failed", e);
            return "{}";
        }
    }

    /**
     * Look up a previously sent invoice by its externalSystemId and return its provider-confirmed
     * invoiceMark. Returns null for an empty id or when the provider reports one of the known
     * "not found" error codes; throws IOException when the lookup is inconclusive.
     */
    @Override
    public JsonObject fetchInvoiceByExternalId(String externalSystemId,
            ProviderCredentials credentials, Context context) throws IOException {
        // An empty id returns null, the same result as a provider "not found" reply.
        if (externalSystemId == null || externalSystemId.isEmpty()) {
            return null;
        }
        // Missing credentials throw rather than return null, so the caller treats the lookup as
        // inconclusive instead of not found.
        if (credentials == null || credentials.baseUrl == null || credentials.baseUrl.isEmpty()) {
            throw new IOException("Missing Parochos lookup credentials");
        }

        try {
            Response<ParochosSendResponse> response = requestExistingInvoice(externalSystemId, credentials, context);
            LogHelper.d(TAG, "fetchInvoiceByExternalId(" + externalSystemId + ") HTTP " + response.code());

            ParochosSendResponse body = response.body();
            // Only 4xx replies with an error body are parsed, so their error codes can be checked;
            // a 5xx leaves body null and ends in the IOException below.
            if (!response.isSuccessful() && response.code() >= 400 && response.code() < 500
                    && response.errorBody() != null) {
                body = parseErrorBody(response.errorBody().string());
            }

            // Either of these two provider error codes is treated as "not found" and returns null;
            // any other error code leads to the inconclusive path.
            if (body != null && ("00010005".equals(body.errorCode)
                    || DuplicateErrorClassifier.PAROCHOS_SAME_INVOICE_CODE.equals(body.errorCode))) {
                return null;
            }
            // A confirmed result needs all of: a 2xx reply, status 1 and a signing mark above
            // zero. For example, status 1 with mark 0 still throws.
            if (!response.isSuccessful()
                    || body == null
                    || body.status != 1
                    || body.signing == null
                    || body.signing.mark == null
                    || body.signing.mark <= 0) {
                throw new IOException("Parochos has not confirmed a MARK");
            }

            String mark = String.valueOf(body.signing.mark);
            // Unlike sendInvoice, an empty qrCode is skipped here as well, so the generic link is
            // used unless one of the provider's QR fields has text.
            String qr = (body.signing.qrUrlAADE != null && !body.signing.qrUrlAADE.isEmpty())
                    ? body.signing.qrUrlAADE
                    : (body.signing.qrCode != null && !body.signing.qrCode.isEmpty()
                            ? body.signing.qrCode
                            : "https://www.aade.gr/MyData/qr?MARK=" + mark);
            // qrUrl is placed at the top level, not inside a payload.data object as sendInvoice
            // does, and transactionFailure is always 0 on this path.
            JsonObject result = new JsonObject();
            result.addProperty("statusCode", "Success");
            result.addProperty("invoiceMark", mark);
            result.addProperty("invoiceUid", body.signing.uid != null ? body.signing.uid : "");
            result.addProperty("qrUrl", qr);
            result.addProperty("externalSystemId", externalSystemId);
            result.addProperty("transactionFailure", 0); // ACTIVE
            return result;
        } catch (Exception e) {
            // The catch also wraps the IOExceptions thrown above, so callers always receive the
            // "inconclusive" message with the specific reason as its cause.
            throw new IOException("Parochos invoice lookup is inconclusive", e);
        }
    }

    /**
     * Package-private helper that authenticates, builds a 15 s client with the standard headers
     * and proxy, and sends one Get request with the id in the second argument of
     * ParochosGetRequest; it throws instead of returning null when auth is unavailable.
     */
    Response<ParochosSendResponse> requestExistingInvoice(String externalSystemId,
            ProviderCredentials credentials, Context context) throws Exception {
        String[] auth = getValidAuth(context, credentials);
        if (auth == null) {
            throw new IOException("Parochos authentication unavailable");
        }
        final String jwt = auth[0];
        String url1 = auth[1];
        String serviceUrl = url1.endsWith("/") ? url1 : url1 + "/";

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", "Bearer " + jwt)
                            .header("X-Version", "3.0")
                            .header("Accept", "application/json");
                    return chain.proceed(requestBuilder.build());
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);

        if (ProxyManager.shouldUseProxy(context)) {
            httpBuilder.proxy(ProxyManager.getProxy())
                    .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serviceUrl)
                .client(httpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ParochosApiService apiService = retrofit.create(ParochosApiService.class);
        return apiService.getTransmissionStatus(new ParochosGetRequest(null, externalSystemId)).execute();
    }

    /**
     * Query Parochos provider for AADE MARK of a previously submitted invoice.
     * Uses POST /api/Get with the id as externalSystemId, retrying it as processId
     * on HTTP 400, and extracts the MARK from the Signing object.
     * @param providerUid The externalSystemId (or processId) of the invoice
     * @param credentials Provider credentials
     * @param context Android context (for proxy support)
     * @return MARK string if found, null otherwise
     */
    @Override
    public String fetchAadeMark(String providerUid, ProviderCredentials credentials, Context context) {
        LogHelper.d(TAG, "=== fetchAadeMark START ===");
        LogHelper.d(TAG, "  providerUid=" + providerUid);
        LogHelper.d(TAG, "  credentials.baseUrl=" + (credentials != null ? credentials.baseUrl : "null"));
        
        // Credentials are checked up front; the method never throws, and every failure path below
        // ends in the null return.
        if (credentials == null || credentials.baseUrl == null || credentials.baseUrl.isEmpty()) {
            Log.e(TAG, "fetchAadeMark: Missing base URL");
            return null;
        }

        try {
            String[] auth = getValidAuth(context, credentials);
            if (auth == null) {
                Log.e(TAG, "fetchAadeMark: Authentication failed");
                return null;
            }
            final String jwt = auth[0];
            final String url1 = auth[1];
            LogHelper.d(TAG, "  Auth OK, url1=" + url1);

            String serviceUrl = url1.endsWith("/") ? url1 : url1 + "/";
            LogHelper.d(TAG, "  serviceUrl=" + serviceUrl);

            // Same header interceptor as the other calls, with 15 s connect and read timeouts.
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        okhttp3.Request original = chain.request();
                        okhttp3.Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", "Bearer " + jwt)
                                .header("X-Version", "3.0")
                                .header("Accept", "application/json");
                        if (ProxyManager.shouldUseProxy(context)) {
                            return chain.proceed(requestBuilder.build());
                        }
                        return chain.proceed(requestBuilder.build());
                    })
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS);

            if (ProxyManager.shouldUseProxy(context)) {
                httpBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
            }

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .client(httpBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ParochosApiService apiService = retrofit.create(ParochosApiService.class);
            
            // Query by externalSystemId first
            LogHelper.d(TAG, "  Calling POST /api/Get with identifier=" + providerUid);
            
            // The first query places the id in the second argument of ParochosGetRequest, the same
            // form requestExistingInvoice uses.
            retrofit2.Response<ParochosSendResponse> response = 
                    apiService.getTransmissionStatus(new ParochosGetRequest(null, providerUid)).execute();
            
            LogHelper.d(TAG, "  Response code: " + response.code());
            
            // If validation error about externalSystemId, try as processId fallback
            if (response.code() == 400) {
                LogHelper.d(TAG, "  externalSystemId validation failed, trying as processId");
                response = apiService.getTransmissionStatus(new ParochosGetRequest(providerUid, null)).execute();
                LogHelper.d(TAG, "  Response code after processId: " + response.code());
            }

            if (response.isSuccessful() && response.body() != null) {
                ParochosSendResponse body = response.body();
                
                // Log full response for debugging
                LogHelper.d(TAG, "  Response body: status=" + body.status 
                        + ", processId=" + body.processId
                        + ", externalSystemId=" + body.externalSystemId
                        + ", errorCode=" + body.errorCode
                        + ", errorMessage=" + body.errorMessage
                        + ", signing=" + (body.signing != null ? "present" : "null"));
                
                if (body.signing != null) {
                    LogHelper.d(TAG, "    signing.uid=" + body.signing.uid);
                    LogHelper.d(TAG, "    signing.mark=" + body.signing.mark);
                    LogHelper.d(TAG, "    signing.qrCode=" + body.signing.qrCode);
                    LogHelper.d(TAG, "    signing.authenticationCode=" + body.signing.authenticationCode);
                }
                
                // Return mark if available in signing object, regardless of status.
                if (body.signing != null && body.signing.mark != null && body.signing.mark > 0) {
                    String mark = String.valueOf(body.signing.mark);
                    LogHelper.d(TAG, "  Returning mark: " + mark);
                    return mark;
                }
                LogHelper.d(TAG, "  No valid mark in response (signing=" + (body.signing != null)
                        + ", mark=" + (body.signing != null ? body.signing.mark : "null") + ")");
            } else {
                // The error body is read only for the log; a failure to read it is ignored so the
                // method still reaches its null return.
                String errorBody = "";
                try {
                    if (response.errorBody() != null) errorBody = response.errorBody().string();
                } catch (Exception ignored) {}
                LogHelper.w(TAG, "fetchAadeMark HTTP error: " + response.code() + " body=" + errorBody);
            }
        } catch (Exception e) {
            // Exceptions from auth, client setup or the calls end here and produce the null return
            // below.
            Log.e(TAG, "fetchAadeMark exception", e);
        }

        LogHelper.d(TAG, "=== fetchAadeMark END (returning null) ===");
        return null;
    }

    /**
     * Returns a 64-character lowercase hex SHA-256 of the UTF-8 bytes, or the text "HASH_ERROR" if
     * hashing fails.
     */
    private String calculateLocalHash(String input) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff makes the byte unsigned: -5 becomes 251, giving "fb"; a value
                // such as 10 gives "a", which is padded to "0a" so each byte is always two
                // characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e(TAG, "calculateLocalHash failed", e);
            return "HASH_ERROR";
        }
    }

    /**
     * Attach payment proof to a previously-sent Parochos invoice.
     *
     * @param mark AADE invoice MARK
     * @param externalSystemId the externalSystemId of the sent invoice
     * @param signature optional payment signature string (or null)
     * @param posDetails POS transaction details for payment info
     * @param credentials provider credentials
     * @param context Android context
     * @return true if payment proof was accepted; false on any failure
     */
    public boolean submitPayment(long mark, String externalSystemId, String signature, POSTransactionDetails posDetails, ProviderCredentials credentials, Context context) {
        // Any exception, including a null posDetails or a network failure, is caught below and
        // reported as false.
        try {
            String[] auth = getValidAuth(context, credentials);
            if (auth == null) {
                Log.e(TAG, "submitPayment: authentication failed");
                return false;
            }
            final String jwt = auth[0];
            String url1 = auth[1];

            ParochosSubmitPaymentRequest req = new ParochosSubmitPaymentRequest();
            req.mark = mark;
            req.externalSystemId = externalSystemId;
            ParochosSubmitPaymentRequest.PaymentSubmitInfo paymentInfo = new ParochosSubmitPaymentRequest.PaymentSubmitInfo();
            // Fixed type value sent as it stands; tipAmount, paymentMethodInfo and
            // endToEndReferenceId are also fixed.
            paymentInfo.type = 7;
            // The amount is divided by 100.0, so 1250 becomes 12.5.
            paymentInfo.amount = posDetails.getAmount() / 100.0;
            paymentInfo.tipAmount = 0.0;
            paymentInfo.signature = signature != null ? signature : "";
            paymentInfo.transactionId = posDetails.getTransactionId();
            paymentInfo.terminalId = posDetails.getTid();
            paymentInfo.paymentMethodInfo = "";
            paymentInfo.endToEndReferenceId = null;
            // Exactly one payment entry is sent per call.
            req.paymentInfo = java.util.Collections.singletonList(paymentInfo);

            // Diagnostic: log the payment request body.
            try {
                // Pretty-printed only for the debug log; a serialization failure is ignored so it
                // cannot block the request.
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
                String prettyJson = gson.toJson(req);
                LogHelper.d(TAG, "SubmitPayment request body:\n" + prettyJson);
            } catch (Exception e) {
                // ignore
            }

            String serviceUrl = url1.endsWith("/") ? url1 : url1 + "/";
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        okhttp3.Request original = chain.request();
                        okhttp3.Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", "Bearer " + jwt)
                                .header("X-Version", "3.0")
                                .header("Accept", "application/json");
                        if (ProxyManager.shouldUseProxy(context)) return chain.proceed(requestBuilder.build());
                        return chain.proceed(requestBuilder.build());
                    })
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS);

            if (ProxyManager.shouldUseProxy(context)) {
                httpBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
            }
            OkHttpClient client = httpBuilder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ParochosApiService apiService = retrofit.create(ParochosApiService.class);
            // The reply is taken as a raw ResponseBody, so no response model is parsed.
            retrofit2.Response<okhttp3.ResponseBody> resp = apiService.submitPayment(req).execute();

            if (resp.isSuccessful()) {
                // No strict parsing of the body — treat 2xx as success
                LogHelper.i(TAG, "SubmitPayment successful. mark=" + mark + " response=" + (resp.body() != null ? resp.body().string() : ""));
                return true;
            } else {
                // Non-2xx replies log the error body and return false; nothing is retried here.
                String err = resp.errorBody() != null ? resp.errorBody().string() : "";
                Log.e(TAG, "SubmitPayment failed. HTTP " + resp.code() + ": " + err);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "submitPayment exception", e);
            return false;
        }
    }

    // ==================== Private Helpers ====================

    /**
     * Get valid cached auth or perform Login.
     * Returns [jwt, url1] if valid, null on failure.
     */
    private String[] getValidAuth(Context context, ProviderCredentials credentials) {
        // The cache shares the "parochos_auth" file with the retry key that sendInvoice uses.
        SharedPreferences prefs = context.getSharedPreferences("parochos_auth", Context.MODE_PRIVATE);
        String cachedJwt = prefs.getString(PREF_TOKEN, null);
        String cachedUrl1 = prefs.getString(PREF_URL1, null);
        // A missing expiry reads as 0, so a cache without it is always treated as expired.
        long tokenExpiry = prefs.getLong(PREF_TOKEN_EXPIRY, 0);

        // All conditions are required: token, url1, an unexpired timestamp and the same account URL
        // and username. For example, with expiry 1,480,000 a call at 1,479,999 uses the cache and a
        // call at 1,480,000 logs in again.
        if (cachedJwt != null && cachedUrl1 != null && System.currentTimeMillis() < tokenExpiry
                && java.util.Objects.equals(credentials.baseUrl, prefs.getString(PREF_ACCOUNT_URL, null))
                && java.util.Objects.equals(credentials.username, prefs.getString(PREF_USERNAME, null))) {
            LogHelper.d(TAG, "Using cached auth");
            return new String[] {cachedJwt, cachedUrl1};
        }

        return login(context, credentials, prefs);
    }

    /**
     * Perform Login against the provider base URL.
     */
    private String[] login(Context context, ProviderCredentials credentials, SharedPreferences prefs) {
        // Empty or missing username or password fails without a network call; credentials itself
        // must be non-null here, as it is dereferenced before the try block.
        if (credentials.username == null || credentials.username.isEmpty()
                || credentials.password == null || credentials.password.isEmpty()) {
            Log.e(TAG, "Missing username or password");
            return null;
        }

        try {
            // A plain client with no header interceptor, since no token exists yet; it uses 15 s
            // timeouts and the proxy when one applies.
            OkHttpClient.Builder loginBuilder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS);
            if (ProxyManager.shouldUseProxy(context)) {
                loginBuilder.proxy(ProxyManager.getProxy())
                        .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
            }
            OkHttpClient client = loginBuilder.build();

            // Login goes to baseUrl; only the reply's url1 is used for every later call.
            String accountUrl = credentials.baseUrl.endsWith("/") ? credentials.baseUrl : credentials.baseUrl + "/";
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(accountUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ParochosApiService apiService = retrofit.create(ParochosApiService.class);
            // A null apiKey is sent as an empty string; username and password are passed as they
            // are.
            ParochosAuthRequest authReq = new ParochosAuthRequest(
                    credentials.apiKey != null ? credentials.apiKey : "",
                    credentials.username,
                    credentials.password
            );

            retrofit2.Response<ParochosAuthResponse> resp = apiService.login(authReq).execute();
            if (resp.isSuccessful() && resp.body() != null) {
                String jwt = resp.body().jwt;
                String url1 = resp.body().url1;
                // Only the first 20 characters of the token reach the log.
                LogHelper.d(TAG, "Login response: jwt=" + (jwt != null ? jwt.substring(0, Math.min(20, jwt.length())) + "..." : "null") + ", url1=" + url1);
                // The pair is cached only when both jwt and url1 are non-empty; otherwise the code
                // falls through to the final failure log and returns null.
                if (jwt != null && !jwt.isEmpty() && url1 != null && !url1.isEmpty()) {
                    // Expiry is login time plus 480,000 ms, for example a login at 1,000,000
                    // stores 1,480,000.
                    prefs.edit()
                            .putString(PREF_TOKEN, jwt)
                            .putString(PREF_URL1, url1)
                            .putString(PREF_ACCOUNT_URL, credentials.baseUrl)
                            .putString(PREF_USERNAME, credentials.username)
                            .putLong(PREF_TOKEN_EXPIRY, System.currentTimeMillis() + TOKEN_VALIDITY_MS)
                            .apply();
                    LogHelper.i(TAG, "Login successful, jwt and url1 cached. url1=" + url1);
                    return new String[] {jwt, url1};
                }
            } else {
                // Log HTTP error details
                try {
                    String errBody = resp.errorBody() != null ? resp.errorBody().string() : "null";
                    Log.e(TAG, "Login HTTP error: " + resp.code() + " body=" + errBody);
                } catch (Exception ignored) {
                    Log.e(TAG, "Login failed: HTTP " + resp.code());
                }
            }

            // Reached both on a non-2xx reply and on a 2xx reply missing jwt or url1.
            Log.e(TAG, "Login failed: " + (resp.errorBody() != null ? resp.errorBody().string() : "Login failed"));
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Login exception", e);
            return null;
        }
    }

    /**
     * Poll Get API until transmission is complete or max attempts reached.
     */
    private ParochosSendResponse pollForCompletion(Context context, String jwt, String serviceUrl, String processId) {
        // Used only to measure the elapsed time shown in the log.
        final long POLL_START = System.currentTimeMillis();
        LogHelper.d(TAG, "Poll started for processId=" + processId);

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", "Bearer " + jwt)
                            .header("X-Version", "3.0")
                            .header("Accept", "application/json");
                    if (ProxyManager.shouldUseProxy(context)) {
                        return chain.proceed(requestBuilder.build());
                    }
                    return chain.proceed(requestBuilder.build());
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);

        if (ProxyManager.shouldUseProxy(context)) {
            httpBuilder.proxy(ProxyManager.getProxy())
                    .proxyAuthenticator(ProxyManager.getProxyAuthenticator());
        }

        OkHttpClient client = httpBuilder.build();

        // The sleep runs before each request and doubles each time: 1 s, 2 s, 4 s up to 512 s,
        // about 1023 s of waiting in total across ten attempts, plus request time.
        int maxAttempts = 10;
        long delayMs = 1000;

        for (int i = 0; i < maxAttempts; i++) {
            try {
                Thread.sleep(delayMs);
                delayMs *= 2; // Exponential backoff

                // Retrofit is rebuilt on every attempt but shares one OkHttpClient.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(serviceUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                ParochosApiService apiService = retrofit.create(ParochosApiService.class);
                retrofit2.Response<ParochosSendResponse> resp =
                        apiService.getTransmissionStatus(new ParochosGetRequest(processId)).execute();

                if (resp.isSuccessful() && resp.body() != null) {
                    ParochosSendResponse body = resp.body();
                    long elapsed = System.currentTimeMillis() - POLL_START;
                    LogHelper.d(TAG, "Get status=" + body.status + " uid=" +
                            (body.signing != null ? body.signing.uid : "null") +
                            " (elapsed: " + elapsed + "ms)");
                    // Only status 1 or 2 ends polling; any other status, a non-2xx reply or an
                    // empty body moves on to the next attempt.
                    if (body.status == 1) {
                        return body;
                    }
                    if (body.status == 2) {
                        Log.e(TAG, "Transmission failed: " + body.errorMessage);
                        return body;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                // A failed attempt, including a timeout, is logged and the loop continues with the
                // already doubled delay.
                LogHelper.w(TAG, "Poll attempt " + i + " failed", e);
            }
        }

        // null tells sendInvoice the transmission did not finish within the attempts or polling was interrupted.
        return null;
    }

    // ==================== Response Builders ====================

    private JsonObject errorResponse(String message) {
        // Convenience overloads that fill the missing fields with null; null or empty code and
        // category are then omitted.
        return errorResponse(message, null, null);
    }

    private JsonObject errorResponse(String message, String errorCode) {
        return errorResponse(message, errorCode, null);
    }

    private JsonObject errorResponse(String message, String errorCode, String errorCategory) {
        // Error objects use "status":"error" rather than a statusCode and carry no
        // transactionFailure, which is why getTransactionFailureStatus always maps them to FAILED.
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("message", message);
        if (errorCode != null && !errorCode.isEmpty()) {
            error.addProperty("errorCode", errorCode);
        }
        if (errorCategory != null && !errorCategory.isEmpty()) {
            error.addProperty("errorCategory", errorCategory);
        }
        return error;
    }
}
