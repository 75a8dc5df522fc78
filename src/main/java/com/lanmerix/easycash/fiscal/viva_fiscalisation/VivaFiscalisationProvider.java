/*
 * Sends an invoice for fiscalisation through the Viva Cloud terminal API and turns the outcome
 * into a JSON result with a transactionFailure code. sendInvoice reads the environment and OAuth
 * client credentials from default shared preferences, gets a token, builds a Retrofit service, and
 * takes terminal, merchant and source codes from the first stored payment method whose behavior is
 * "viva_cloud". It then posts a "sale" request that carries the fiscalisation data and polls the
 * session status until an invoice mark appears, a failure message arrives, or the attempts run
 * out. The clientId, clientSecret, isDemo and terminalId fields are written by sendInvoice before
 * the helpers that read them run. Offline payloads, hashing and failure-status mapping are
 * separate entry points that do no network work.
 */
package com.lanmerix.easycash.fiscal.viva_fiscalisation;

import android.content.Context;
import android.util.Log;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudApiService;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudCredentialsManager;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudTokenAuthenticator;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionRequest;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionStatusResponse;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Viva Wallet Cloud fiscalisation provider.
 *
 * Sends fiscalisation data (invoice info as plain data) to the Viva Wallet Cloud API.
 *
 * The payment method (user-configured) provides terminal_id, merchant_id, and source_code.
 * OAuth credentials come from the general provider config (einvoicing_username/password).
 */
public class VivaFiscalisationProvider implements EInvoicingProvider {
    private static final String TAG = "VivaFiscalisation";
    /**
     * Polling budget for retrieveSessionResult: the first attempt runs at once and each later one
     * waits first, so 10 attempts add at most 9 × 2000 ms = 18 s of sleep on top of the request
     * times.
     */
    private static final int SESSION_RETRY_ATTEMPTS = 10;
    private static final long SESSION_RETRY_DELAY_MS = 2000;

    /**
     * These fields keep the values from the latest sendInvoice call that got a token.
     * initApiService reads clientId, clientSecret and isDemo for the token authenticator, and
     * retrieveSessionResult reads terminalId and apiService.
     */
    private String clientId;
    private String clientSecret;
    private boolean isDemo;
    private String terminalId;
    private VivaCloudApiService apiService;

    @Override
    public String getProviderName() {
        return "VIVA";
    }

    /**
     * Returns null for a wrong input type, missing credentials, a failed token fetch or a request
     * that could not be built. It returns a status "error" object for configuration, HTTP and
     * exception failures, and otherwise returns the polling result.
     */
    @Override
    public JsonObject sendInvoice(Object invoice, ProviderCredentials credentials, Context context) {
        // A null invoice also fails the instanceof test, so null input returns null here.
        if (!(invoice instanceof Invoice)) {
            Log.e(TAG, "Expected Invoice object, got: " + (invoice != null ? invoice.getClass() : "null"));
            return null;
        }
        Invoice inv = (Invoice) invoice;

        // Read environment and OAuth credentials from shared preferences
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String envStr = prefs.getString("einvoicing_environment", "DEMO");
        // Any stored value other than "DEMO", compared without case, selects production, including
        // an empty string.
        boolean isDemo = "DEMO".equalsIgnoreCase(envStr);
        LogHelper.d(TAG, "einvoicing_environment from prefs: '" + envStr + "'");
        String clientId = prefs.getString("einvoicing_username", "");
        String clientSecret = prefs.getString("einvoicing_password", "");
        LogHelper.d(TAG, "einvoicing_username: '" + clientId + "'");
        LogHelper.d(TAG, "einvoicing_password: '" + (clientSecret.isEmpty() ? "(empty)" : "(set)") + "'");

        // Credentials are checked before any network or database work, so an unconfigured setup
        // costs nothing but this lookup.
        if (clientId.isEmpty() || clientSecret.isEmpty()) {
            Log.e(TAG, "Viva fiscalisation credentials not configured");
            return null;
        }

        try {
            // Get OAuth token
            String token = VivaCloudCredentialsManager.getValidTokenSync(context, clientId, clientSecret, isDemo);
            // A null token ends the call with null, not with an error object, so callers see the
            // same result as for missing credentials.
            if (token == null) {
                Log.e(TAG, "Failed to get Viva Cloud token");
                return null;
            }
            // The fields must be assigned before initApiService, because the authenticator it
            // creates reads this.clientId and this.clientSecret, not the locals.
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.isDemo = isDemo;
            initApiService(token, isDemo, context);

            // Find a viva_cloud payment method to source terminal_id, merchant_id, source_code
            AppDatabase db = AppDatabase.getDatabase(context);
            // Only the first payment method with behavior "viva_cloud" in DAO order is used; any
            // later ones are ignored.
            java.util.List<PaymentMethod> allMethods = db.paymentMethodDao().getAllSync();
            PaymentMethod vivaMethod = null;
            for (PaymentMethod pm : allMethods) {
                if ("viva_cloud".equals(pm.getBehavior())) {
                    vivaMethod = pm;
                    break;
                }
            }

            // Determine terminal_id, merchant_id, source_code
            String pmTerminalId = "";
            String pmMerchantId = "";
            String pmSourceCode = "";

            if (vivaMethod != null) {
                // A null or malformed config JSON throws here and ends in the catch below as a
                // status "error" object. Missing keys fall back to empty strings.
                JSONObject pmConfig = new JSONObject(vivaMethod.getProviderConfigJson());
                pmTerminalId = pmConfig.optString("terminal_id", "");
                pmMerchantId = pmConfig.optString("merchant_id", "");
                pmSourceCode = pmConfig.optString("source_code", "");
            } else {
                Log.e(TAG, "No Viva Cloud payment method configured");
                JsonObject err = new JsonObject();
                err.addProperty("status", "error");
                // The user-facing message is returned as an error object, not null, so the caller
                // can show why fiscalisation did not start.
                err.addProperty("message", "Δεν βρέθηκε τρόπος πληρωμής Viva Cloud. Προσθέστε έναν από τις Ρυθμίσεις.");
                return err;
            }

            // A missing terminal_id stops the call. An empty merchant_id or source_code does not,
            // and the request builder substitutes a default source code.
            if (pmTerminalId.isEmpty()) {
                Log.e(TAG, "Viva Cloud payment method has no terminal_id");
                JsonObject err = new JsonObject();
                err.addProperty("status", "error");
                err.addProperty("message", "Το τερματικό Viva δεν έχει ρυθμιστεί. Ελέγξτε τον τρόπο πληρωμής.");
                return err;
            }

            // Build fiscalisation request
            VivaCloudTransactionRequest request = buildFiscalisationRequest(inv, context, pmTerminalId, pmMerchantId, pmSourceCode);

            // buildFiscalisationRequest logs its own exception and returns null, so no error
            // object is built here.
            if (request == null) {
                return null;
            }

            String requestJson = new com.google.gson.Gson().toJson(request);
            LogHelper.d(TAG, "Viva Fiscalisation Request: " + requestJson);

            Call<okhttp3.ResponseBody> call = apiService.initiateSale(request);
            // execute() blocks the calling thread, and retrieveSessionResult may sleep for up to
            // 18 s more, so sendInvoice must run off the Android main thread.
            Response<okhttp3.ResponseBody> response = call.execute();

            if (response.isSuccessful()) {
                // The initiate response body is only logged. The result handed back comes from the
                // session status, not from this body.
                String responseJson = response.body() != null ? response.body().string() : "";
                LogHelper.d(TAG, "Viva Fiscalisation Response: " + responseJson);
                // Initiate succeeded - retrieve the session result for fiscalisation data
                String sessionId = request.getSessionId();
                // terminalId must be set before polling, because retrieveSessionResult sends the
                // field, not a parameter, with each status request.
                this.terminalId = request.getTerminalId();

                JsonObject result = retrieveSessionResult(sessionId);
                // Set transactionFailure=0 if result has valid invoiceMark
                if (result != null && result.has("payload")) {
                    JsonObject payload = result.get("payload").getAsJsonObject();
                    if (payload.has("data")) {
                        JsonObject data = payload.get("data").getAsJsonObject();
                        // transactionFailure is added only when payload.data exists, so the
                        // "processing" and "error" objects returned by polling get no code here.
                        // getTransactionFailureStatus maps them to 2 and 1 through their status.
                        if (data.has("invoiceMark") && !data.get("invoiceMark").getAsString().isEmpty()) {
                            result.addProperty("transactionFailure", 0);
                        } else {
                            // A payload without a non-empty mark is marked 2, the same code
                            // getTransactionFailureStatus uses for the "processing" status.
                            result.addProperty("transactionFailure", 2);
                        }
                    }
                }
                return result;
            } else {
                // On a non-2xx reply the error body is read once and used for both the log line
                // and the returned message.
                String errorBody = "";
                if (response.errorBody() != null) {
                    errorBody = response.errorBody().string();
                }
                Log.e(TAG, "Viva Fiscalisation API error: " + response.code() + " - " + errorBody);
                JsonObject errorResult = new JsonObject();
                errorResult.addProperty("status", "error");
                errorResult.addProperty("message", "Viva API error: " + response.code() + " " + errorBody);
                return errorResult;
            }

        } catch (Exception e) {
            // Any exception, including network I/O, JSON parsing or a null field in the invoice,
            // becomes a status "error" object with the exception message.
            Log.e(TAG, "Viva fiscalisation failed", e);
            JsonObject errorResult = new JsonObject();
            errorResult.addProperty("status", "error");
            errorResult.addProperty("message", "Viva fiscalisation exception: " + e.getMessage());
            return errorResult;
        }
    }

    @Override
    public int getTransactionFailureStatus(JsonObject parsedResponse) {
        // The codes returned are 0 for accepted, 2 for still processing and 1 for failure or
        // unknown; a stored transactionFailure can pass through any other integer.
        if (parsedResponse == null) return 1;
        // Check for processing status
        if (parsedResponse.has("status") && "processing".equals(parsedResponse.get("status").getAsString())) {
            return 2;
        }
        // If payload.data.invoiceMark is set, it's accepted (success)
        if (parsedResponse.has("payload") && parsedResponse.get("payload").isJsonObject()) {
            JsonObject payload = parsedResponse.get("payload").getAsJsonObject();
            if (payload.has("data") && payload.get("data").isJsonObject()) {
                JsonObject data = payload.get("data").getAsJsonObject();
                if (data.has("invoiceMark")) {
                    String mark = data.get("invoiceMark").getAsString();
                    // "N/A" is rejected because parseResponse writes that placeholder when the
                    // mark is absent, so a placeholder is never counted as success.
                    if (mark != null && !mark.isEmpty() && !"N/A".equals(mark)) {
                        return 0; // Success
                    }
                }
            }
        }
        // Fall back to transactionFailure if set
        if (parsedResponse.has("transactionFailure")) {
            // Error objects from sendInvoice carry no transactionFailure, so they fall through to
            // 1.
            return parsedResponse.get("transactionFailure").getAsInt();
        }
        return 1;
    }

    @Override
    public boolean isProviderReachable(ProviderCredentials credentials, Context context) {
        try {
            android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            String clientId = prefs.getString("einvoicing_username", "");
            String clientSecret = prefs.getString("einvoicing_password", "");
            boolean isDemo = "DEMO".equalsIgnoreCase(prefs.getString("einvoicing_environment", "DEMO"));
            String token = VivaCloudCredentialsManager.getValidTokenSync(context, clientId, clientSecret, isDemo);
            return token != null && !token.isEmpty();
        } catch (Exception e) {
            Log.e(TAG, "isProviderReachable failed", e);
            return false;
        }
    }

    @Override
    public String buildOfflinePayload(Invoice invoice) {
        try {
            // Serialize invoice to JSON
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // The Gson round trip turns the invoice into a mutable JsonObject so that marker
            // fields can be added to it.
            JsonObject payload = gson.fromJson(gson.toJson(invoice), JsonObject.class);
            // Add retry marker
            payload.addProperty("transactionFailure", 1);
            // The hash is taken after transactionFailure is added but before localHash,
            // offlineGenerated and offlineTimestamp, so it covers the invoice fields plus
            // transactionFailure:1 only.
            payload.addProperty("localHash", calculateLocalHash(payload.toString()));
            payload.addProperty("offlineGenerated", true);
            payload.addProperty("offlineTimestamp", System.currentTimeMillis());
            return payload.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildOfflinePayload failed", e);
            // On failure the method returns an empty JSON object, not null.
            return "{}";
        }
    }

    @Override
    public String fetchAadeMark(String providerUid, ProviderCredentials credentials, Context context) {
        // Not implemented for Viva Cloud
        LogHelper.w(TAG, "fetchAadeMark not yet implemented for Viva");
        return null;
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters, or the marker
     * "HASH_ERROR" if hashing throws.
     */
    private String calculateLocalHash(String data) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Pads single-digit values so that each byte gives two characters; for example,
                // byte 0x0A gives "a", which becomes "0a".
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
     * Retrieve the fiscalisation result for an initiated session.
     * Polls up to 10 times with 2s delay.
     * Returns a JSON object containing the composed fiscalisation data, an error object,
     * or a "processing" status object if no result arrived in time.
     */
    private JsonObject retrieveSessionResult(String sessionId) {
        // Tries to read the result of the session started by sendInvoice. It returns a composed
        // result as soon as a non-empty invoice mark arrives, an error object when the message
        // contains "fail" or "cancel", and a "processing" object when attempts run out or the
        // thread is interrupted.
        LogHelper.d(TAG, "Retrieving session result, sessionId=" + sessionId + ", terminalId=" + terminalId);

        for (int i = 0; i < SESSION_RETRY_ATTEMPTS; i++) {
            try {
                if (i > 0) {
                    // Attempt 0 runs without waiting, giving the terminal no delay before the
                    // first check.
                    Thread.sleep(SESSION_RETRY_DELAY_MS);
                }
                Call<VivaCloudTransactionStatusResponse> call = apiService.getTransactionStatus(sessionId, terminalId);
                Response<VivaCloudTransactionStatusResponse> response = call.execute();

                if (response.isSuccessful() && response.body() != null) {
                    VivaCloudTransactionStatusResponse body = response.body();
                    // A non-empty mark is the only condition that produces a success result; a
                    // successful or referenced transaction without a mark keeps polling.
                    if (body.getFiscalisationInvoiceMark() != null && !body.getFiscalisationInvoiceMark().isEmpty()) {
                        LogHelper.i(TAG, "Fiscalisation completed. Mark=" + body.getFiscalisationInvoiceMark());
                        return buildFiscalisationResult(body);
                    }
                    if (body.isSuccess() ||
                            (body.getRetrievalReferenceNumber() != null && !body.getRetrievalReferenceNumber().isEmpty())) {
                        if (body.getFiscalisationInvoiceMark() != null && !body.getFiscalisationInvoiceMark().isEmpty()) {
                            return buildFiscalisationResult(body);
                        }
                        LogHelper.w(TAG, "Session succeeded but no fiscalisation mark yet");
                    }
                    // The substring match is case-sensitive, so messages such as "Failed" or
                    // "Cancelled" with a capital letter do not stop polling.
                    if (body.getMessage() != null && (body.getMessage().contains("fail") || body.getMessage().contains("cancel"))) {
                        Log.e(TAG, "Transaction failed: " + body.getMessage());
                        JsonObject err = new JsonObject();
                        err.addProperty("status", "error");
                        err.addProperty("message", "Transaction failed: " + body.getMessage());
                        return err;
                    }
                    LogHelper.d(TAG, "Attempt " + (i + 1) + "/" + SESSION_RETRY_ATTEMPTS + " — session still processing");
                } else {
                    LogHelper.w(TAG, "Attempt " + (i + 1) + "/" + SESSION_RETRY_ATTEMPTS + " — retrieval returned " + response.code());
                }
            } catch (InterruptedException ie) {
                // Restores the interrupt flag and stops polling, so the method returns the
                // "processing" object without using its remaining attempts.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                LogHelper.w(TAG, "Attempt " + (i + 1) + "/" + SESSION_RETRY_ATTEMPTS + " failed", e);
            }
        }

        LogHelper.w(TAG, "Session still processing after " + SESSION_RETRY_ATTEMPTS + " attempts for sessionId=" + sessionId);
        // The sessionId in the message is the only handle left for a later lookup, because no
        // other state about this session is kept.
        JsonObject processing = new JsonObject();
        processing.addProperty("status", "processing");
        processing.addProperty("message", "Session is being processed. sessionId=" + sessionId);
        return processing;
    }

    /**
     * Build the fiscalisation result from the Viva session status response.
     */
    private JsonObject buildFiscalisationResult(VivaCloudTransactionStatusResponse body) {
        JsonObject result = new JsonObject();
        // Null fields become empty strings, so the result always contains invoiceMark and
        // invoiceUid keys.
        String invoiceMark = body.getFiscalisationInvoiceMark() != null ? body.getFiscalisationInvoiceMark() : "";
        String invoiceUid = body.getFiscalisationInvoiceUid() != null ? body.getFiscalisationInvoiceUid() : "";
        String qrUrl = body.getFiscalisationQrUrl() != null ? body.getFiscalisationQrUrl() : "";
        String message = body.getMessage() != null ? body.getMessage() : "";

        // The QR URL is placed inside a minimal XML response stored as mydataResponse, with no
        // other invoice data in it.
        String mydataXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SendInvoicesResponse><Response><qrUrl>"
                + qrUrl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</qrUrl></Response></SendInvoicesResponse>";

        JsonObject data = new JsonObject();
        // statusCode is always "Success" here; this method is only called once a non-empty mark
        // has been seen.
        data.addProperty("statusCode", "Success");
        data.addProperty("invoiceMark", invoiceMark);
        data.addProperty("invoiceUid", invoiceUid);

        JsonObject payload = new JsonObject();
        payload.add("data", data);
        payload.addProperty("mydataResponse", mydataXml);

        result.add("payload", payload);

        if (!message.isEmpty()) {
            result.addProperty("message", message);
        }
        return result;
    }

    /**
     * Build a fiscalisation request.
     * The payment method provides terminal_id, merchant_id, and source_code.
     */
    private VivaCloudTransactionRequest buildFiscalisationRequest(Invoice invoice, Context context,
            String terminalId, String merchantId, String sourceCode) {
        // Returns null on any exception, for example a null Summary, Issuer or amount. Otherwise
        // it returns a sale request with a fresh random session id and the fiscalisation data
        // built from the invoice.
        try {
            // Convert amounts to cents (Viva uses cent-based amounts)
            int totalAmountCents = (int) Math.round(invoice.Summary.totalGrossValue.doubleValue() * 100);
            int totalNetCents = (int) Math.round(invoice.Summary.totalNetValue.doubleValue() * 100);
            int totalVatCents = (int) Math.round(invoice.Summary.totalVatAmount.doubleValue() * 100);

            // Determine if payment is cash
            boolean isPaymentCash = true;
            // Only the first payment entry is examined. With no payment entries the sale is
            // treated as cash, and otherwise only type code "3" counts as cash.
            if (invoice.Payment != null && !invoice.Payment.isEmpty()) {
                String method = invoice.Payment.get(0).PaymentMethodTypeCode;
                isPaymentCash = "3".equals(method);
            }

            // Build receipt reference
            String issuerVatNumber = invoice.Issuer.CompanyVatNumber;
            String seriesNumber = invoice.InvoiceTypeSeries;
            int invoiceNumber;
            try {
                // A non-numeric InvoiceTypeNumber is replaced by the current milliseconds mod
                // 100000; for example, a time ending in …1234567 gives 34567.
                invoiceNumber = Integer.parseInt(invoice.InvoiceTypeNumber);
            } catch (NumberFormatException e) {
                invoiceNumber = (int) (System.currentTimeMillis() % 100000);
            }
            // The receipt reference is time-based, "EC-" followed by the current milliseconds, and
            // is also sent as the merchant reference.
            String receiptRefNumber = "EC-" + System.currentTimeMillis();

            // Extract customer info if present
            boolean doAssociateCustomer = invoice.IsRetailInvoice;
            FiscalisationDataBuilder.CustomerInfo customerInfo = null;
            if (invoice.Customer != null) {
                String cVat = invoice.Customer.CustomerVatNumber;
                String cName = invoice.Customer.CustomerName;
                String cAddress = invoice.Customer.CustomerAddress != null ? invoice.Customer.CustomerAddress.Street : "";
                String cZip = invoice.Customer.CustomerAddress != null ? invoice.Customer.CustomerAddress.Postal : "";
                String cCity = invoice.Customer.CustomerAddress != null ? invoice.Customer.CustomerAddress.City : "";
                // "GR" is used only when the whole address is missing; a present address with a
                // null CountryCode passes null.
                String cCountry = invoice.Customer.CustomerAddress != null ? invoice.Customer.CustomerAddress.CountryCode : "GR";
                // Customer details are attached only when a customer VAT number is present;
                // otherwise the name and address are dropped.
                if (cVat != null && !cVat.isEmpty()) {
                    customerInfo = new FiscalisationDataBuilder.CustomerInfo(cVat, cName, cAddress, cZip, cCity, cCountry);
                }
            }

            // Build fiscalisation data (no tip)
            String fiscalisationDataStr = FiscalisationDataBuilder.build(
                    issuerVatNumber,
                    seriesNumber,
                    invoiceNumber,
                    receiptRefNumber,
                    System.currentTimeMillis(),
                    totalAmountCents,
                    totalVatCents,
                    totalNetCents,
                    isPaymentCash,
                    doAssociateCustomer,
                    null, // no tip
                    customerInfo
            );

            // Validate source code
            String validatedSourceCode = sourceCode;
            // An empty or null source code from the payment config is replaced by the fixed
            // default below.
            if (validatedSourceCode == null || validatedSourceCode.isEmpty()) {
                validatedSourceCode = "2101"; // Default source code
            }

            // Generate session ID
            String sessionId = UUID.randomUUID().toString();

            // Build the request
            VivaCloudTransactionRequest request = new VivaCloudTransactionRequest();
            // The request asks for a sale of the full gross amount with a zero tip, and hides the
            // receipt, result and rating screens on the device.
            request.setAction("sale");
            request.setAmount(totalAmountCents);
            request.setTerminalId(terminalId);
            request.setMerchantReference(receiptRefNumber);
            request.setCurrencyCode("978"); // Euro ISO 4217
            request.setShowReceipt(false);
            request.setPreloaded(false);
            // The same random session id is read back by sendInvoice to poll for the fiscalisation
            // result.
            request.setSessionId(sessionId);
            request.setCashRegisterId("1");
            request.setTipAmount(0); // No tip for payment; fiscalisation amounts = total
            request.setShowTransactionResult(false); // Don't show transaction result screen on Cloud
            request.setShowRating(false); // Don't show rating on Cloud

            // Parse fiscalisation data into JSON object
            JsonObject fiscalisationJson = JsonParser.parseString(fiscalisationDataStr).getAsJsonObject();
            // The builder's string output is parsed into a JsonObject so that it is sent as a
            // nested object rather than an escaped string.
            request.setFiscalisationData(fiscalisationJson);

            // ISV info - use terminal's own merchant_id from provider config
            JsonObject isvDetails = new JsonObject();
            // The same source code and merchant id each fill two fields, and the ISV amount
            // repeats the request amount in cents.
            isvDetails.addProperty("sourceCode", validatedSourceCode);
            isvDetails.addProperty("merchantSourceCode", validatedSourceCode);
            isvDetails.addProperty("terminalMerchantId", merchantId);
            isvDetails.addProperty("merchantId", merchantId);
            isvDetails.addProperty("amount", totalAmountCents);
            request.setIsvDetails(isvDetails);

            return request;
        } catch (Exception e) {
            // A null return makes sendInvoice return null without building an error object.
            Log.e(TAG, "Error building fiscalisation request", e);
            return null;
        }
    }

    /**
     * Rebuilds the Retrofit service on every sendInvoice call, so each request uses the token just
     * fetched and the base URL for the selected environment.
     */
    private void initApiService(String token, boolean isDemo, Context context) {
        String baseUrl;
        if (isDemo) {
            // The base URL comes from ConfigProvider under the "provider_url" group, with a string
            // resource passed as the fallback.
            baseUrl = ConfigProvider.getBySlug(context, "provider_url", "viva_cloud_base_url_demo", R.string.viva_cloud_base_url_demo);
        } else {
            baseUrl = ConfigProvider.getBySlug(context, "provider_url", "viva_cloud_base_url", R.string.viva_cloud_base_url);
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, including the fiscalisation and
        // customer data.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep the bearer token out of the logs
        logging.redactHeader("Authorization");

        // The interceptor sets the bearer token fetched before this call, while the authenticator
        // is what OkHttp calls on a 401 response to obtain fresh credentials.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                .authenticator(new VivaCloudTokenAuthenticator(context, clientId, clientSecret, isDemo))
                .addInterceptor(chain -> {
                    // header() replaces any existing Authorization and Accept values, so each
                    // request carries exactly one of each.
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder()
                            .header("Authorization", "Bearer " + token)
                            .header("Accept", "application/json");
                    return chain.proceed(builder.build());
                })
                .addInterceptor(logging)
                .build();

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // apiService is replaced here and read by sendInvoice and retrieveSessionResult, so this
        // method must run before either of them uses it.
        apiService = retrofit.create(VivaCloudApiService.class);
    }

    /**
     * Parse the Viva Cloud response into a common JSON structure (payload.data with statusCode,
     * invoiceMark and invoiceUid).
     */
    private JsonObject parseResponse(String responseData) {
        try {
            // A body that is not a JSON object throws and is turned into a null return by the
            // catch below.
            JsonObject response = JsonParser.parseString(responseData).getAsJsonObject();
            JsonObject result = new JsonObject();
            JsonObject data = new JsonObject();

            // Extract key fields from Viva Cloud response
            String fiscalisationMark = response.has("fiscalisationInvoiceMark")
                ? response.get("fiscalisationInvoiceMark").getAsString() : "N/A";
            String fiscalisationUid = response.has("fiscalisationInvoiceUid")
                ? response.get("fiscalisationInvoiceUid").getAsString() : "";
            String status = "Success";
            data.addProperty("statusCode", status);
            data.addProperty("invoiceMark", fiscalisationMark);
            data.addProperty("invoiceUid", fiscalisationUid);

            JsonObject payload = new JsonObject();
            payload.add("data", data);
            result.add("payload", payload);
            if (response.has("message")) {
                result.addProperty("message", response.get("message").getAsString());
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing Viva fiscalisation response", e);
            return null;
        }
    }
}
