/*
 * Obtains a payment authorization signature for a fiscal document from a remote signing service
 * and reports the outcome through the supplied callback. getAuthorizationSignature runs on a
 * single background thread: it picks the account URL from the saved environment, gets a bearer
 * token and service base URL from getValidAuth, builds the payment-signature request (terminal and
 * NSP code come from setTerminalFields and resolveNspCode), sends it asynchronously and maps the
 * reply to an AuthorizationSignature. Auth state lives in the private "parochos_auth" preferences:
 * getValidAuth reuses a cached token, else refreshes, else logs in, and refreshToken falls back to
 * login on any failure. The same preferences file also tracks the generated external-system id and
 * signature of requests that arrive without one.
 */
package com.lanmerix.easycash.logic.payment.authorizers;

import android.content.Context;
import android.util.Log;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.parochos.ParochosApiService;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosAuthRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosAuthResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosGenericResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosPaymentSignatureRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosRefreshRequest;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ParochosAuthorizationService implements IAuthorizationService {
    private static final String TAG = "ParochosAuth";
    /**
     * A stored token counts as valid for 8 minutes after it is saved: 8 * 60 * 1000 = 480000 ms,
     * compared against System.currentTimeMillis() in getValidAuth.
     */
    private static final long TOKEN_VALIDITY_MS = 8 * 60 * 1000L;
    /**
     * Refresh window of 24 hours (86400000 ms), restarted from the moment of each successful login
     * or refresh.
     */
    private static final long REFRESH_VALIDITY_MS = 24 * 60 * 60 * 1000L;
    /**
     * Keys in the "parochos_auth" preferences file; getValidAuth reads them, and only refreshToken
     * and login write them, always as a full set in one edit.
     */
    private static final String PREF_TOKEN = "parochos_jwt";
    private static final String PREF_REFRESH_TOKEN = "parochos_refresh_token";
    private static final String PREF_URL1 = "parochos_url1";
    private static final String PREF_TOKEN_EXPIRY = "parochos_token_expiry";
    private static final String PREF_REFRESH_EXPIRY = "parochos_refresh_expiry";
    /**
     * Account URL and username the stored session was obtained with; login writes them and
     * getValidAuth compares them.
     */
    private static final String PREF_ACCOUNT_URL = "parochos_account_url";
    private static final String PREF_USERNAME = "parochos_username";

    /**
     * One worker thread runs the tasks one at a time, so two overlapping calls never run
     * getValidAuth's blocking requests or its preference writes side by side.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void getAuthorizationSignature(Context context, ProviderCredentials credentials,
                                           AuthorizationRequest request, AuthorizationCallback callback) {
        // The work runs off the caller's thread because getValidAuth makes synchronous network
        // calls, which Android rejects on the main thread; the callback may therefore fire on this
        // worker thread or on Retrofit's callback thread.
        executor.execute(() -> {
            try {
                android.content.SharedPreferences sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                // Only a case-insensitive "PRODUCTION" selects the production account URL; the
                // "DEMO" default and any other value select the demo URL.
                String env = sp.getString("einvoicing_environment", "DEMO");
                String accountUrl;
                if ("PRODUCTION".equalsIgnoreCase(env)) {
                    accountUrl = com.lanmerix.easycash.utils.ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url", R.string.parochos_account_url);
                } else {
                    accountUrl = com.lanmerix.easycash.utils.ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
                }

                // The result holds the token at index 0 and the service base URL at index 1; null
                // means credentials were missing or both refresh and login failed.
                String[] auth = getValidAuth(context, credentials, accountUrl);
                if (auth == null) {
                    callback.onFailure("Parochos authentication failed");
                    return;
                }

                String jwt = auth[0];
                String url1 = auth[1];

                // Retrofit rejects a base URL that does not end in "/", so a url1 ending in "/api"
                // is sent as "/api/".
                String serviceUrl = url1.endsWith("/") ? url1 : url1 + "/";

                // A fresh client per call, whose interceptor stamps the bearer token captured from
                // auth, plus the version and accept headers, onto every request it sends.
                OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        Request.Builder builder = original.newBuilder()
                            .header("Authorization", "Bearer " + jwt)
                            .header("X-Version", "3.0")
                            .header("Accept", "application/json");
                        return chain.proceed(builder.build());
                    })
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

                Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

                ParochosApiService apiService = retrofit.create(ParochosApiService.class);

                ParochosPaymentSignatureRequest sigRequest = new ParochosPaymentSignatureRequest();
                String companyVat = request.companyVatNumber;
                // Local device time with no zone offset; the same string is reused as
                // paymentTokenTimestamp below, so both fields always match.
                sigRequest.invoiceIssueDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new Date());
                // A missing branch becomes "0" and a missing series becomes empty text; present
                // values are trimmed.
                sigRequest.branch = request.companyBranchId != null ? request.companyBranchId.trim() : "0";
                sigRequest.invoiceType = request.docCode;
                sigRequest.invoiceSeries = request.docSeries != null ? request.docSeries.trim() : "";
                sigRequest.invoiceAA = request.docNumber;
                sigRequest.mark = null;
                sigRequest.uid = null;
                // Cents are turned into units by dividing by 100.0, e.g. 1234 becomes 12.34;
                // paymentAmount repeats the total, so the whole document amount is requested.
                sigRequest.netValue = request.netAmountCents / 100.0;
                sigRequest.vatAmount = request.vatAmountCents / 100.0;
                sigRequest.totalValue = request.totalAmountCents / 100.0;
                sigRequest.paymentAmount = request.totalAmountCents / 100.0;
                sigRequest.paymentMethod = null;
 
                // May be null; setTerminalFields decides whether this saved terminal id or the
                // request's own one is sent.
                String tid = sp.getString("mellon_tid", null);
                setTerminalFields(context, request, tid, sigRequest);
 
                sigRequest.companyVat = companyVat;
                // When the request brings no external id a random UUID is used, and the block
                // below saves it with an empty signature so the pending attempt can be found
                // later; the success path fills in the signature.
                sigRequest.externalSystemId = request.externalSystemId != null ? request.externalSystemId : UUID.randomUUID().toString();
                sigRequest.paymentTokenTimestamp = sigRequest.invoiceIssueDate;
                sigRequest.transmissionType = 5;

                if (request.externalSystemId == null) {
                    context.getSharedPreferences("parochos_auth", Context.MODE_PRIVATE)
                           .edit()
                           .putString("parochos_current_ext_sys_id", sigRequest.externalSystemId)
                           .putString("parochos_current_signature", "")
                           .apply();
                }

                final Gson gsonPrinter = new GsonBuilder().setPrettyPrinting().create();
                LogHelper.d(TAG, "RequestPayment FULL PAYLOAD SENT: " + gsonPrinter.toJson(sigRequest));
                LogHelper.d(TAG, "RequestPayment params summary: " +
                        "nspCode=" + sigRequest.nspCode +
                        ", terminal=" + sigRequest.terminalId +
                        ", externalSystemId=" + sigRequest.externalSystemId +
                        ", externalPaymentId=" + sigRequest.externalPaymentId +
                        ", transmissionType=" + sigRequest.transmissionType);

                // enqueue returns at once, ending this executor task; the reply is handled in the
                // callback below.
                apiService.requestPayment(sigRequest).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                // The body is read as raw text so it can be logged before parsing;
                                // it can only be read once.
                                String jsonStr = response.body().string();
                                LogHelper.d(TAG, "RequestPayment RAW JSON RESPONSE: " + jsonStr);
                                Gson gson = new Gson();
                                // An empty body makes fromJson return null, so the next statement
                                // throws and the catch below reports it as a parse error.
                                ParochosGenericResponse body = gson.fromJson(jsonStr, ParochosGenericResponse.class);

                                LogHelper.d(TAG, "RequestPayment parsed: uid=" + body.uid +
                                        ", signature=" + body.signature +
                                        ", clearText=" + body.clearText +
                                        ", status=" + body.status +
                                        ", error=" + (body.error != null ? body.error.message : "null") +
                                        ", errorCode=" + body.errorCode +
                                        ", errorMessage=" + body.errorMessage +
                                        ", paymentTokens=" + (body.paymentTokens != null ? body.paymentTokens.size() : 0));

                                // A status of "2" is reported as failure before any error fields
                                // are looked at; null or other status values go on to the checks
                                // below.
                                if (body.status != null && "2".equals(body.status)) {
                                    callback.onFailure("RequestPayment error: status=2 (Failed)");
                                    return;
                                }
                                // The message prefers error.message, then errorMessage, then fixed
                                // text; e.g. an errorCode with both messages null yields
                                // "RequestPayment error: RequestPayment failed".
                                if (body.error != null || body.errorCode != null) {
                                    String errMsg = body.error != null && body.error.message != null ? body.error.message
                                            : body.errorMessage != null ? body.errorMessage
                                            : "RequestPayment failed";
                                    callback.onFailure("RequestPayment error: " + errMsg);
                                    return;
                                }

                                // Null top-level fields become empty strings, so the fill-in
                                // checks below treat missing and empty alike.
                                String signature = body.signature != null ? body.signature : "";
                                String uid = body.uid != null ? body.uid : "";
                                String clearText = body.clearText != null ? body.clearText : "";
                                String timestamp = body.paymentTokenTimestamp != null ? body.paymentTokenTimestamp : "";

                                // Fill missing values from the single payment token, then from the token list
                                if (body.paymentToken != null) {
                                    if ((signature == null || signature.isEmpty()) && body.paymentToken.signature != null && !body.paymentToken.signature.isEmpty()) signature = body.paymentToken.signature;
                                    if ((uid == null || uid.isEmpty()) && body.paymentToken.uid != null) uid = body.paymentToken.uid;
                                    if ((clearText == null || clearText.isEmpty()) && body.paymentToken.signatureClearText != null) clearText = body.paymentToken.signatureClearText;
                                    if ((timestamp == null || timestamp.isEmpty()) && body.paymentToken.timestamp != null) timestamp = body.paymentToken.timestamp;
                                }

                                // Tokens are scanned in order and each field takes the first value
                                // found, but the loop stops once a signature is set; e.g. uid from
                                // token one and signature from token two, with later tokens never
                                // read.
                                if (body.paymentTokens != null && !body.paymentTokens.isEmpty()) {
                                    for (ParochosGenericResponse.ParochosPaymentToken pt : body.paymentTokens) {
                                        if ((signature == null || signature.isEmpty()) && pt.signature != null && !pt.signature.isEmpty()) signature = pt.signature;
                                        if ((uid == null || uid.isEmpty()) && pt.uid != null) uid = pt.uid;
                                        if ((clearText == null || clearText.isEmpty()) && pt.signatureClearText != null) clearText = pt.signatureClearText;
                                        if ((timestamp == null || timestamp.isEmpty()) && pt.timestamp != null) timestamp = pt.timestamp;
                                        if (signature != null && !signature.isEmpty()) break;
                                    }
                                }

                                // Signature is the only required field; uid, clear text and
                                // timestamp may stay empty.
                                if (signature == null || signature.isEmpty()) {
                                    callback.onFailure("RequestPayment returned empty signature");
                                    return;
                                }

                                // Turns the token timestamp into the compact yyyyMMddHHmmss form
                                // that is stored as the hash; an empty timestamp gives an empty
                                // hash.
                                String luhnTimestamp = convertToTimestampHash(timestamp);

                                AuthorizationSignature sigResult = new AuthorizationSignature();
                                sigResult.setUid(uid);
                                // The same signature text is stored both as the hex signature and
                                // as the plain signature.
                                sigResult.setSignatureHex(signature);
                                sigResult.setSignature(signature);
                                sigResult.setInputFormatted(clearText);
                                sigResult.setHash(luhnTimestamp);

                                // Only requests whose external id was generated here record the
                                // signature, stored together with that request's own id.
                                if (request.externalSystemId == null) {
                                    context.getSharedPreferences("parochos_auth", Context.MODE_PRIVATE)
                                           .edit()
                                           .putString("parochos_current_ext_sys_id", sigRequest.externalSystemId)
                                           .putString("parochos_current_signature", signature)
                                           .apply();
                                }

                                LogHelper.d(TAG, "RequestPayment FINAL EXPORT -> uid=" + uid +
                                        ", signature=" + signature +
                                        ", clearText=" + clearText +
                                        ", rawTimestamp=" + timestamp +
                                        ", convertedTimestamp=" + luhnTimestamp);

                                callback.onSuccess(sigResult);
                            } catch (Exception e) {
                                // Any exception while parsing or mapping, including one thrown by
                                // the success callback itself, ends as a parse-error failure
                                // carrying its message.
                                Log.e(TAG, "RequestPayment parse error", e);
                                callback.onFailure("RequestPayment parse error: " + e.getMessage());
                            }
                        } else {
                            try {
                                // The error body is read for the message; if reading it throws,
                                // the catch reports only the HTTP code.
                                String err = response.errorBody() != null ? response.errorBody().string() : "null";
                                Log.e(TAG, "RequestPayment failed. HTTP " + response.code() + " body=" + err);
                                callback.onFailure("RequestPayment failed: HTTP " + response.code() + ": " + err);
                            } catch (Exception e) {
                                callback.onFailure("RequestPayment failed: HTTP " + response.code());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Called when no HTTP response arrives at all, such as a connection
                        // failure or a timeout after 15 s connecting or 20 s reading.
                        Log.e(TAG, "RequestPayment network error", t);
                        callback.onFailure("Parochos network error: " + t.getMessage());
                    }
                });
            } catch (Exception e) {
                // Catches failures before the request is sent, such as a base URL Retrofit refuses
                // or a preference read that throws.
                Log.e(TAG, "RequestPayment error", e);
                callback.onFailure("Parochos error: " + e.getMessage());
            }
        });
    }

    /**
     * For the soft POS gateway the request's terminal id is always used and the NSP code comes
     * only from the resource list. Otherwise the saved tid wins only when it is non-empty and the
     * payment is not POS-driven; e.g. a gateway outside the three listed, no external id and tid
     * "T1" sends "T1", while setting an external id sends posTerminalId.
     */
    void setTerminalFields(Context context, AuthorizationRequest request, String tid,
                           ParochosPaymentSignatureRequest sigRequest) {
        if ("epaysoftpos".equals(request.gatewayType)) {
            sigRequest.terminalId = request.posTerminalId;
            sigRequest.nspCode = resolveNspCode(context, request.gatewayType, null);
        } else {
            // POS-driven payments use the request's terminal id instead of the saved one
            boolean isPosPayment = request.externalSystemId != null ||
                    "FINTECHIQ_WEBECR".equals(request.gatewayType) ||
                    "nexi_bridge".equals(request.gatewayType) ||
                    "nexi_pax".equals(request.gatewayType);
            sigRequest.terminalId = (isPosPayment || tid == null || tid.isEmpty()) ? request.posTerminalId : tid;
            // String.valueOf turns the request's NSP code into text; a value of 0 gives "0", which
            // resolveNspCode treats as unset and replaces with the resource lookup.
            sigRequest.nspCode = resolveNspCode(context, request.gatewayType,
                    String.valueOf(request.fiscalsignNspCode));
        }
    }

    /**
     * A non-empty fallback other than "0" is returned as is. Otherwise entries of the form
     * "gateway=code" are matched case-insensitively after trimming, e.g. " Foo = 12 " gives "12"
     * for gatewayType "foo"; entries that do not split into exactly two parts are skipped. No
     * match, or any exception such as a null gatewayType, gives "1".
     */
    private String resolveNspCode(Context context, String gatewayType, String fallback) {
        if (fallback != null && !fallback.isEmpty() && !"0".equals(fallback)) return fallback;
        try {
            String[] array = context.getResources().getStringArray(R.array.parochos_nsp_codes);
            String gateway = gatewayType.toLowerCase(java.util.Locale.US);
            for (String entry : array) {
                String[] parts = entry.split("=");
                if (parts.length == 2 && parts[0].trim().equalsIgnoreCase(gateway)) {
                    return parts[1].trim();
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "Could not resolve nspCode", e);
        }
        LogHelper.w(TAG, "No nspCode for gatewayType: " + gatewayType + ", default '1'");
        return "1";
    }

    /**
     * Returns def for null or non-numeric text, e.g. "12a" gives def, and the parsed value
     * otherwise.
     */
    private int parseInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Tries three parses in turn and always returns text: empty for null or empty input, otherwise
     * the digits of date and time.
     */
    private String convertToTimestampHash(String isoTimestamp) {
        if (isoTimestamp == null || isoTimestamp.isEmpty()) return "";
        try {
            // Input with an offset, e.g. a time of 10:15:30+02:00, keeps its wall-clock time in
            // that offset, giving ...101530 with no conversion to UTC; fractional seconds are
            // dropped by the pattern.
            java.time.OffsetDateTime odt = java.time.OffsetDateTime.parse(isoTimestamp);
            return odt.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss", java.util.Locale.US));
        } catch (Exception e) {
            try {
                java.time.format.DateTimeFormatter iso = java.time.format.DateTimeFormatter.ISO_DATE_TIME;
                // Handles ISO values without an offset, which the first parse rejects.
                java.time.LocalDateTime ldt = java.time.LocalDateTime.parse(isoTimestamp, iso);
                return ldt.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss", java.util.Locale.US));
            } catch (Exception e2) {
                LogHelper.w(TAG, "Failed parsing ISO timestamp with java.time, falling back to substring", e2);
                try {
                    // Assumes the date sits in the first ten characters and the time in characters
                    // 11 to 18, so a space-separated value also works; a string too short for that
                    // throws and is returned unchanged.
                    return isoTimestamp.substring(0, 10).replace("-", "") + isoTimestamp.substring(11, 19).replace(":", "");
                } catch (Exception e3) {
                    return isoTimestamp;
                }
            }
        }
    }

    /**
     * Returns [token, base URL] by trying in order the cached token, then a refresh, then a full
     * login, or null when all fail.
     */
    private String[] getValidAuth(Context context, ProviderCredentials credentials, String accountUrl) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("parochos_auth", Context.MODE_PRIVATE);
        String jwt = prefs.getString(PREF_TOKEN, null);
        String refreshToken = prefs.getString(PREF_REFRESH_TOKEN, null);
        String url1 = prefs.getString(PREF_URL1, null);
        long tokenExpiry = prefs.getLong(PREF_TOKEN_EXPIRY, 0);
        long refreshExpiry = prefs.getLong(PREF_REFRESH_EXPIRY, 0);
        boolean sameAccount = java.util.Objects.equals(accountUrl, prefs.getString(PREF_ACCOUNT_URL, null))
                && java.util.Objects.equals(credentials.username, prefs.getString(PREF_USERNAME, null));

        // The cached token is used only together with a stored url1, from the same account URL and
        // username, and before its expiry; an expiry never written reads as 0, so a missing entry
        // always fails this check.
        if (sameAccount && jwt != null && url1 != null && System.currentTimeMillis() < tokenExpiry) {
            LogHelper.d(TAG, "Using cached auth token");
            return new String[]{jwt, url1};
        }

        // Refresh needs the same account URL and username and an unexpired refresh window; login
        // stores 0 as that expiry when no refresh token came back, which skips this path.
        if (sameAccount && refreshToken != null && url1 != null && System.currentTimeMillis() < refreshExpiry) {
            LogHelper.i(TAG, "Token expired, attempting refresh");
            return refreshToken(context, credentials, refreshToken, url1, prefs);
        }

        LogHelper.i(TAG, "Token and/or refresh expired, performing full login");
        return login(context, credentials, accountUrl, prefs);
    }

    /**
     * Runs synchronously on the executor thread and sends the old token with the refresh token to
     * the url1 host; this client adds no Authorization header.
     */
    private String[] refreshToken(Context context, ProviderCredentials credentials, String refreshToken,
                                   String url1, android.content.SharedPreferences prefs) {
        try {
            String oldJwt = prefs.getString(PREF_TOKEN, null);
            String baseUrl = url1.endsWith("/") ? url1 : url1 + "/";
            OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder()
                        .header("X-Version", "3.0")
                        .header("Accept", "application/json");
                    return chain.proceed(builder.build());
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

            ParochosApiService apiService = retrofit.create(ParochosApiService.class);
            ParochosRefreshRequest refreshRequest = new ParochosRefreshRequest(oldJwt, refreshToken);
            Response<ParochosAuthResponse> response = apiService.refreshToken(refreshRequest).execute();

            if (response.isSuccessful() && response.body() != null) {
                String jwt = response.body().jwt;
                // A reply without url1 keeps the previous one, and a missing new refresh token
                // keeps the old one, yet both expiries restart from now, so each success extends
                // the refresh window by another 24 hours.
                String newUrl1 = response.body().url1 != null ? response.body().url1 : url1;
                if (jwt != null && !jwt.isEmpty()) {
                    String newRefreshToken = response.body().refreshToken != null ? response.body().refreshToken : refreshToken;
                    prefs.edit()
                        .putString(PREF_TOKEN, jwt)
                        .putString(PREF_REFRESH_TOKEN, newRefreshToken)
                        .putString(PREF_URL1, newUrl1)
                        .putLong(PREF_TOKEN_EXPIRY, System.currentTimeMillis() + TOKEN_VALIDITY_MS)
                        .putLong(PREF_REFRESH_EXPIRY, System.currentTimeMillis() + REFRESH_VALIDITY_MS)
                        .apply();
                    LogHelper.i(TAG, "Token refreshed successfully, url1=" + newUrl1);
                    return new String[]{jwt, newUrl1};
                }
            }

            LogHelper.w(TAG, "Refresh failed, falling back to login");
            // A non-2xx reply or an empty token leads to a full login; null accountUrl makes login
            // pick the URL from the environment again.
            return login(context, credentials, null, prefs);
        } catch (Exception e) {
            LogHelper.w(TAG, "Refresh exception", e);
            return login(context, credentials, null, prefs);
        }
    }

    /**
     * Requires non-empty username and password and returns null without any request otherwise; a
     * missing apiKey is sent as empty text.
     */
    private String[] login(Context context, ProviderCredentials credentials, String accountUrl,
                            android.content.SharedPreferences prefs) {
        if (credentials.username == null || credentials.username.isEmpty() || credentials.password == null || credentials.password.isEmpty()) {
            Log.e(TAG, "Missing credentials");
            return null;
        }

        // Only the refresh fallback passes null here; this repeats the environment choice made in
        // getAuthorizationSignature.
        if (accountUrl == null) {
            android.content.SharedPreferences sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            String env = sp.getString("einvoicing_environment", "DEMO");
            if ("PRODUCTION".equalsIgnoreCase(env)) {
                accountUrl = com.lanmerix.easycash.utils.ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url", R.string.parochos_account_url);
            } else {
                accountUrl = com.lanmerix.easycash.utils.ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
            }
        }

        try {
            // This client has no interceptor, so login requests carry none of the version, accept
            // or bearer headers the other clients add.
            OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(accountUrl.endsWith("/") ? accountUrl : accountUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

            ParochosApiService apiService = retrofit.create(ParochosApiService.class);
            ParochosAuthRequest authRequest = new ParochosAuthRequest(
                credentials.apiKey != null ? credentials.apiKey : "",
                credentials.username,
                credentials.password
            );

            Response<ParochosAuthResponse> response = apiService.login(authRequest).execute();
            if (response.isSuccessful() && response.body() != null) {
                String jwt = response.body().jwt;
                String url1 = response.body().url1;
                // Both token and url1 must be present and non-empty to succeed; the refresh token
                // is optional.
                if (jwt != null && !jwt.isEmpty() && url1 != null && !url1.isEmpty()) {
                    String refreshToken = response.body().refreshToken;
                    prefs.edit()
                        .putString(PREF_TOKEN, jwt)
                        .putString(PREF_REFRESH_TOKEN, refreshToken)
                        .putString(PREF_URL1, url1)
                        .putString(PREF_ACCOUNT_URL, accountUrl)
                        .putString(PREF_USERNAME, credentials.username)
                        .putLong(PREF_TOKEN_EXPIRY, System.currentTimeMillis() + TOKEN_VALIDITY_MS)
                        .putLong(PREF_REFRESH_EXPIRY, refreshToken != null ? System.currentTimeMillis() + REFRESH_VALIDITY_MS : 0)
                        .apply();
                    LogHelper.i(TAG, "Login successful, jwt and url1 cached. url1=" + url1 + ", refreshToken=" + (refreshToken != null ? "present" : "null"));
                    return new String[]{jwt, url1};
                }
            }

            // Reached on a non-2xx reply, an empty body or a missing token or url1; nothing stored
            // is changed.
            Log.e(TAG, "Login failed");
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Login error", e);
            // Network errors, timeouts and a base URL Retrofit refuses all end here, also
            // returning null.
            return null;
        }
    }
}
