/*
 * Runs card payments, refunds and voids through a Mellon WebECR terminal over HTTP, after first
 * getting an authorization signature from the configured e-invoicing provider. Each public entry
 * point calls init, loads the provider settings from the payment method's JSON config and waits
 * for MellonCredentialsManager to supply tokens before it builds the Retrofit client. It then
 * calls initiateAuthorizationSignature, which computes the amounts in cents and requests the
 * signature. On success, payments and refunds start a transaction intent and poll its status every
 * two seconds, while voids send one void request. All of these steps share the instance fields, so
 * the processor holds one operation at a time, and every path ends in either
 * listener.onPaymentSuccess or handleFailure, which also shut down the polling scheduler.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.mellon_webecr.api.MellonTokenAuthenticator;
import com.lanmerix.easycash.eftpos.mellon_webecr.api.MellonWebEcrApi;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.ProviderData;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.Transaction;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TransactionInitialResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TransactionIntentResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.VoidTransactionResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.service.MellonCredentialsManager;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentConfig;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements IPaymentProcessor for the Mellon terminal. Every entry point overwrites the fields
 * below, so starting a second operation before the first ends replaces the first one's listener,
 * scheduler and dialog.
 */
public class MellonPaymentProcessor implements IPaymentProcessor {
    private static final String TAG = "MellonPaymentProcessor";
    private PaymentResultListener listener;
    private Activity activity;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private LoadingDialog progressDialog;
    private ScheduledExecutorService scheduler;
    private MellonWebEcrApi mellonApiService;
    /**
     * Set by the cancel button and read inside network callbacks and the polling chain, which may
     * run on other threads, so it is volatile. Once true, pending responses are ignored and no
     * further poll is scheduled.
     */
    private volatile boolean cancelRequested;
    /**
     * Holds the intent id returned by the initiate call; init clears it at the start of each
     * operation.
     */
    private String pendingIntentId;
    private double tipAmount;
    /**
     * Built from the document series, number and timestamp in startMellonTransaction, sent to the
     * terminal, and copied into the POS details on success.
     */
    private String currentCustomerReference;
    /**
     * The one scheduled poll still pending, kept so that a new schedule or a cancel can stop it
     * first.
     */
    private ScheduledFuture<?> currentPollingTask;
    /**
     * Wall-clock start of polling, set on attempt 0 and used only for the elapsed seconds shown in
     * the dialog and the log.
     */
    private long pollingStartTime;

    private String mellonApiKey;
    private String mellonTerminalId;
    private String mellonTerminalTid;
    /**
     * Selects the token set and base URL in MellonCredentialsManager. parsePaymentMethodConfig
     * overwrites this default before any token call, and sets it back to "GBL" when the config has
     * no mellon_bank.
     */
    private String mellonBank = "GBL";

    /**
     * When preloadEnabled is set, the terminal is asked for a preload transaction, and a poll
     * result of 5 completes the sale without fetching the transaction details.
     */
    private boolean preloadEnabled;
    private int preloadExpiration;

    /**
     * Starts a sale. An invalid config fails at once, before the dialog is shown. Otherwise the
     * flow waits for tokens and continues into the signature and transaction steps with
     * transaction type "PAYMENT" and no original sale.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart,
                             int selectedDocumentTypeId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // init must run first: handleFailure below needs the listener and the progress dialog that
        // it creates.
        init(activity, listener);
        this.tipAmount = tipAmount;

        // Fills the mellon* and preload fields. A false result means the config is missing,
        // unparsable, or has an empty api_key or terminal_id.
        if (!parsePaymentMethodConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "Mellon WebECR"));
            return;
        }
        
        progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "Mellon"));
        
        // The Retrofit client is only built after tokens exist, because its interceptor and base
        // URL both read from the credentials manager for this bank.
        MellonCredentialsManager.ensureTokens(activity, mellonBank, new MellonCredentialsManager.TokenCallback() {
            @Override
            public void onTokensReady() {
                initMellonApiService();
                initiateAuthorizationSignature(totalAmount, tipAmount, cart, "PAYMENT", null, paymentMethod, selectedDocumentTypeId);
            }

            @Override
            public void onTokensFailure(String error) {
                handleFailure(activity.getString(R.string.msg_pp_auth_failure, "Mellon", error));
            }
        });
    }

    /**
     * Refund flow. It looks up the sale's original payment method by name so that the same
     * terminal settings are used, then signs a credit note for the original gross and tip amounts
     * with transaction type "REFUND".
     */
    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        // Moves to the UI thread so that init can build the LoadingDialog there, whatever thread
        // the caller used.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            // The Room query runs on a worker thread, because Room rejects main-thread queries by
            // default; the result is then handed back to the UI thread.
            runInBackground(() -> {
                PaymentMethod originalPaymentMethod = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (originalPaymentMethod == null) {
                        handleFailure(activity.getString(R.string.msg_pp_original_payment_method_not_found));
                        return;
                    }
                    if (!parsePaymentMethodConfig(originalPaymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "Mellon WebECR"));
                        return;
                    }
                    
                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "Mellon Refund"));
                    
                    MellonCredentialsManager.ensureTokens(activity, mellonBank, new MellonCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady() {
                            initMellonApiService();
                            // Passes a null cart, so the VAT split is the original sale's in
                            // initiateAuthorizationSignature, and passes -1 as the document type
                            // id, since refunds pick a credit-note type from the original sale
                            // instead.
                            initiateAuthorizationSignature(saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND", saleToRefund, originalPaymentMethod, -1);
                        }

                        @Override
                        public void onTokensFailure(String error) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure_refund, "Mellon", error));
                        }
                    });
                });
            });
        });
    }

    /**
     * Void flow. It needs the original sale and the terminal transaction id stored in its
     * providerDetailsJson; the signed amount is the original gross with a zero tip.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            // Checked only after init, so that the failure can still reach the listener.
            if (saleToVoid == null) { handleFailure(activity.getString(R.string.msg_pp_sale_object_empty)); return; }
            runInBackground(() -> {
                PaymentMethod paymentMethod = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    // A method name with no match yields null here, which parsePaymentMethodConfig
                    // turns into false instead of an exception.
                    if (!parsePaymentMethodConfig(paymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_in_payment_method, "Mellon WebECR"));
                        return;
                    }
                    // Checks the stored transaction id early, before any token or network work.
                    // initiateAuthorizationSignature repeats this parse for both refunds and
                    // voids.
                    POSTransactionDetails posDetails = new Gson().fromJson(saleToVoid.providerDetailsJson, POSTransactionDetails.class);
                    if (posDetails == null || posDetails.getTransactionId() == null) {
                        handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found_mellon));
                        return;
                    }
                    
                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "Mellon Void"));
                    
                    MellonCredentialsManager.ensureTokens(activity, mellonBank, new MellonCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady() {
                            initMellonApiService();
                            initiateAuthorizationSignature(saleToVoid.totalGrossAmount, 0.0, null, "VOID", saleToVoid, paymentMethod, -1);
                        }

                        @Override
                        public void onTokensFailure(String error) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure_void, "Mellon", error));
                        }
                    });
                });
            });
        });
    }

    /**
     * Resets the shared state for a new operation: a fresh single-thread scheduler and a new
     * dialog for this activity, with cancellation and the pending intent cleared.
     */
    private void init(Activity activity, PaymentResultListener listener){
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A new scheduler is needed each time, because success, failure and cancel all call
        // shutdownNow, and a shut-down executor cannot schedule again.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.progressDialog = new LoadingDialog(activity);
        this.cancelRequested = false;
        this.pendingIntentId = null;
    }

    private static void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * Stores the terminal TID used on the invoice under "mellon_tid"; apply writes asynchronously.
     */
    private void saveTidToPrefs(String tid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mellon_tid", tid);
        editor.apply();
    }

    /**
     * Reads the provider settings into fields. It returns true only when the JSON parses and both
     * api_key and terminal_id are non-empty. A non-numeric preload_expiration throws
     * NumberFormatException, which is caught, so it also returns false.
     */
    private boolean parsePaymentMethodConfig(PaymentMethod paymentMethod) {
        if (paymentMethod != null && paymentMethod.getProviderConfigJson() != null) {
            try {
                JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
                this.mellonApiKey = config.optString("api_key");
                this.mellonTerminalId = config.optString("terminal_id");
                // terminal_tid falls back to terminal_id when the key is absent. For example,
                // {"terminal_id":"T1"} gives mellonTerminalTid "T1".
                this.mellonTerminalTid = config.optString("terminal_tid", config.optString("terminal_id"));
                this.mellonBank = config.optString("mellon_bank", "GBL");
                
                this.preloadEnabled = config.optBoolean("preload_enabled", false);
                // The value is read as a string and parsed, so both "30" and 30 in the JSON give
                // 30; the default is 30 when the key is missing.
                this.preloadExpiration = Integer.parseInt(config.optString("preload_expiration", "30"));
                
                return !this.mellonApiKey.isEmpty() && !this.mellonTerminalId.isEmpty();
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "Failed to parse providerConfigJson for Mellon", e);
            }
        }
        return false;
    }

    /**
     * Builds the Retrofit service for the current bank. It is rebuilt on each onTokensReady, so a
     * bank change in the config takes effect on the next operation.
     */
    private void initMellonApiService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Keep credentials out of the request log
        logging.redactHeader("Authorization");
        logging.redactHeader("X-Api-Key");
        
        // All three timeouts are 190 seconds per call. The authenticator is OkHttp's hook for
        // answering an authentication challenge, such as a 401, by retrying with new credentials.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(190, TimeUnit.SECONDS)
                .readTimeout(190, TimeUnit.SECONDS)
                .writeTimeout(190, TimeUnit.SECONDS)
                .authenticator(new MellonTokenAuthenticator(activity, mellonBank))
                .addInterceptor(chain -> {
                    // Runs for every request, retries included. The token is read anew each time,
                    // so a token refreshed by the authenticator is used without rebuilding the
                    // client.
                    Request original = chain.request();
                    String accessToken = MellonCredentialsManager.getAccessToken(activity, mellonBank);
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.header("X-Api-Key", mellonApiKey);
                    // With no stored token, the request goes out with only the API key header.
                    if (accessToken != null && !accessToken.isEmpty()) {
                        requestBuilder.header("Authorization", "Bearer " + accessToken);
                    }
                    // This interceptor is added before the logging one, so the logged request
                    // includes these headers, in their redacted form.
                    return chain.proceed(requestBuilder.build());
                })
                .addInterceptor(logging)
                .build();

        // The base URL depends on the bank; Retrofit requires it to end in a slash.
        String baseUrl = MellonCredentialsManager.getApiBaseUrl(activity, mellonBank);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mellonApiService = retrofit.create(MellonWebEcrApi.class);
    }

    /**
     * Gathers the invoice data the e-invoicing provider needs to sign, then branches on the
     * signature result. "VOID" goes to startMellonVoidTxn, while "REFUND" and "PAYMENT" go to
     * startMellonTransaction with txnType 1 or 0. Database reads happen on a worker thread, and
     * the provider call is made back on the UI thread.
     */
    private void initiateAuthorizationSignature(double totalAmount, double tipAmount, List<CartItem> cart, String transactionType, Sale originalSale, PaymentMethod paymentMethod, int selectedDocumentTypeId) {
        updateProgress(activity.getString(R.string.msg_pp_authorization_sig), activity.getString(R.string.msg_pp_fetching_signature));
        this.tipAmount = tipAmount;
        String providerName = sharedPreferences.getString("einvoicing_provider", null);
        final IAuthorizationService authService = AuthorizationServiceFactory.getService(providerName);
        // An unknown or unset einvoicing_provider preference yields no service, and the flow stops
        // before any terminal call.
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported) + ": " + providerName);
            return;
        }
        runInBackground(() -> {
            DocumentType docType;
            POSTransactionDetails tempPosDetails = null;
            // Refunds and voids issue a credit note, so the document type comes from the original
            // sale's code. Sales use the id the caller selected.
            if (("REFUND".equals(transactionType) || "VOID".equals(transactionType)) && originalSale != null) {
                DocumentTypeBehavior originalBehavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                // Uses the credit-note code from the registered behavior when there is one.
                // Otherwise, original codes starting with "11." map to "11.4", and all others map
                // to "5.2".
                String refundDocCode = (originalBehavior != null) ? originalBehavior.getCreditNoteCode() : (originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2");
                docType = db.documentTypeDao().getByCode(refundDocCode);
                // A missing transaction id stops the flow here, which guarantees that
                // posDetailsForCallback is non-null in the VOID branch of onSuccess.
                tempPosDetails = new Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
                if (tempPosDetails == null || tempPosDetails.getTransactionId() == null) {
                    handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found_mellon));
                    return;
                }
            } else {
                docType = db.documentTypeDao().getById(selectedDocumentTypeId);
            }
            final POSTransactionDetails posDetailsForCallback = tempPosDetails;
            // Also covers a credit-note code, or a selected id, that has no row in the document
            // type table.
            if (docType == null) {
                handleFailure(activity.getString(R.string.msg_pp_signature_not_found));
                return;
            }
            final String companyVatNumber = sharedPreferences.getString("company_vat_number", "");
            final String companyBranchId = sharedPreferences.getString("company_branch_id", "0");
            // Fourteen-digit local timestamp. It is also the fallback signature timestamp and the
            // tail of the customer reference.
            final String transactionTimestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // Amounts are carried as int cents. For example, 12.40 becomes 1240.
            final int totalAmountInCents = (int) Math.round(totalAmount * 100);
            int netAmountInCents;
            int vatAmountInCents;
            // With a cart, net and VAT are the sums of its lines, each rounded once after summing.
            // Rounding can leave net plus VAT one cent away from the total.
            if (cart != null && !cart.isEmpty()) {
                netAmountInCents = (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100);
                vatAmountInCents = (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100);
            } else if (originalSale != null) {
                // A refund or void signs with the original sale's own net and VAT.
                netAmountInCents = (int) Math.round(originalSale.totalNetValue * 100);
                vatAmountInCents = (int) Math.round(originalSale.totalVatAmount * 100);
            } else {
                // Without a cart or sale, VAT is taken out of the gross at a fixed 24%. For
                // example, 12.40 × 0.24 / 1.24 = 2.40, so VAT is 240 cents and net is 1240 − 240 =
                // 1000 cents.
                final double defaultVatRate = 0.24;
                double calculatedVatAmount = totalAmount * defaultVatRate / (1 + defaultVatRate);
                vatAmountInCents = (int) Math.round(calculatedVatAmount * 100);
                netAmountInCents = totalAmountInCents - vatAmountInCents;
            }
            // As in parsePaymentMethodConfig, terminal_tid falls back to terminal_id when the key
            // is absent.
            String terminalIdForApi = "";
            try {
                JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
                terminalIdForApi = config.optString("terminal_tid", config.optString("terminal_id"));
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse terminal_tid for auth signature");
            }
            // The document number is docType.nextNumber as it stands now; nothing here advances
            // it.
            final AuthorizationRequest authRequest = new AuthorizationRequest(
                    companyVatNumber, companyBranchId, terminalIdForApi, docType.code,
                    docType.defaultSeries, String.valueOf(docType.nextNumber),
                    transactionTimestamp, totalAmountInCents, netAmountInCents, vatAmountInCents);
            // The null second argument is passed positionally to ProviderCredentials; the other
            // values come from the e-invoicing preferences, with empty defaults.
            ProviderCredentials credentials = new ProviderCredentials(
                    sharedPreferences.getString("einvoicing_api_key", ""), null,
                    sharedPreferences.getString("einvoicing_username", ""),
                    sharedPreferences.getString("einvoicing_password", ""));
            // The provider call starts on the UI thread. Its callbacks decide between the void and
            // the transaction path.
            activity.runOnUiThread(() -> {
                authService.getAuthorizationSignature(activity, credentials, authRequest, new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature signature) {
                        if ("VOID".equals(transactionType)) {
                            startMellonVoidTxn(posDetailsForCallback.getTransactionId(), signature);
                        } else {
                            int txnType = "REFUND".equals(transactionType) ? 1 : 0;
                            startMellonTransaction(authRequest, signature, txnType, paymentMethod);
                        }
                    }
                    @Override
                    public void onFailure(String errorMessage) {
                        handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, errorMessage));
                    }
                });
            });
        });
    }

    /**
     * Sends the transaction intent to the terminal and, when it is accepted, starts polling. The
     * provider data repeats the signed amounts and the signature, so the terminal request matches
     * what was signed.
     */
    private void startMellonTransaction(AuthorizationRequest authRequest, AuthorizationSignature signature, int txnType, PaymentMethod paymentMethod) {
        updateProgress(activity.getString(R.string.title_mellon), activity.getString(R.string.msg_pp_starting_transaction));
        // Defaults to 0 when payment_type is missing or the config does not parse.
        int paymentType = 0;
        try {
            JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
            paymentType = config.optInt("payment_type", 0);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse payment_type from config, defaulting to 0.");
        }

        // The reference joins series, number and timestamp, then drops every character that is not
        // an ASCII letter or digit. For example, series "A-1" and number "15" give "A115" followed
        // by the 14 timestamp digits.
        String rawRef = authRequest.docSeries + authRequest.docNumber + authRequest.timestamp;
        currentCustomerReference = rawRef.replaceAll("[^a-zA-Z0-9]", "");
        
        int providerId = AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null));
        // Uses the signature's hash as the timestamp only when it parses as yyyyMMddHHmmss;
        // otherwise it uses the request timestamp.
        String signatureTimestamp = resolveSignatureTimestamp(signature, authRequest.timestamp);
        ProviderData providerData = new ProviderData(
                signature.getUid(), null, signatureTimestamp,
                authRequest.netAmountCents, authRequest.vatAmountCents, authRequest.totalAmountCents, providerId,
                signature.getSignatureHex());
        // The tip is converted the same way as the total; for example, a tip of 2.50 becomes 250
        // cents.
        TransactionIntentRequest transactionRequest = new TransactionIntentRequest(
                txnType, authRequest.totalAmountCents, (int) Math.round(tipAmount * 100),
                978, currentCustomerReference, providerData, paymentType);
        
        if (preloadEnabled) {
            transactionRequest.setPreloadTransaction(true);
            transactionRequest.setPreloadExpiration(preloadExpiration);
            // In preload mode the payment type is cleared to null, so the serialized request
            // carries the preload fields instead of the configured payment_type.
            transactionRequest.setPaymentType(null);
        }

        LogHelper.d(TAG, "Mellon ProviderData sent to POS: " + new Gson().toJson(providerData));
        LogHelper.d(TAG, "Mellon Full TransactionIntentRequest: " + new Gson().toJson(transactionRequest));

        mellonApiService.initiateTransaction(mellonTerminalId, transactionRequest).enqueue(new Callback<TransactionInitialResponse>() {
            @Override
            public void onResponse(Call<TransactionInitialResponse> call, Response<TransactionInitialResponse> response) {
                // A cancel that lands while this call is in flight discards the response, since
                // handleFailure has already reported the result.
                if (cancelRequested) return;
                if (response.isSuccessful() && response.body() != null) {
                    int result = response.body().getResult();
                    int status = response.body().getStatus();
                    LogHelper.d(TAG, "Mellon txninit Response: " + result);

                    // Results 1 and 5 both count as accepted; every other result maps to an error
                    // message from the response's status and result.
                    if (result == 1 || result == 5) {
                        updateProgress(activity.getString(R.string.title_mellon), activity.getString(R.string.msg_pp_waiting));
                        pendingIntentId = response.body().getTransactionId();
                        // Polls the intent id that came back from the terminal, starting at
                        // attempt 0 with the preload flag as it stands now.
                        startMellonPolling(response.body().getTransactionId(), 0, signature, preloadEnabled);
                    } else {
                        handleFailure(getMellonErrorReason(status, result));
                    }
                } else {
                    // Reading errorBody() can throw IOException, so that case reports the
                    // exception message instead.
                    try {
                        handleFailure(activity.getString(R.string.msg_mellon_start_failure, response.errorBody() != null ? response.errorBody().string() : "Unknown error"));
                    } catch (IOException e) {
                        handleFailure(activity.getString(R.string.msg_mellon_start_failure, e.getMessage()));
                    }
                }
            }
            @Override
            public void onFailure(Call<TransactionInitialResponse> call, Throwable t) {
                handleFailure(activity.getString(R.string.msg_pp_network_error_mellon, t.getMessage()));
            }
        });
    }

    /**
     * Finishes a preload sale as soon as polling sees result 5. The details then hold only the
     * intent id, the configured TID, the customer reference and the preload flag, with no card
     * data.
     */
    private void handlePreloadSuccess(String transactionId, AuthorizationSignature signature) {
        POSTransactionDetails posDetails = new POSTransactionDetails();
        posDetails.setTransactionId(transactionId);
        String terminalIdForInvoice = mellonTerminalTid;
        posDetails.setTid(terminalIdForInvoice);
        posDetails.setCustomerReference(currentCustomerReference);
        posDetails.setPreload(true);

        // The TID comes from the config, not from the terminal response, because no detail call is
        // made in this path.
        saveTidToPrefs(terminalIdForInvoice);

        PaymentProcessingDetails details = new PaymentProcessingDetails(
                transactionId,
                terminalIdForInvoice,
                signature.getSignatureHex(),
                AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null))
        );
        details.setPosTransactionDetails(posDetails);
        
        dismissProgress();
        // Stops the polling chain; startMellonPolling checks isShutdown and returns at once.
        if(scheduler != null) scheduler.shutdownNow();
        listener.onPaymentSuccess(details);
    }

    /**
     * Voids the original terminal transaction with a single request, with no polling. Success
     * requires HTTP success plus status 3 and result 1; any other status or result is reported
     * through getMellonErrorReason.
     */
    private void startMellonVoidTxn(String originalTransactionId, AuthorizationSignature signature) {
        updateProgress(activity.getString(R.string.title_mellon), activity.getString(R.string.msg_pp_sending_void_request));
        TxnVoidRequest voidRequest = new TxnVoidRequest(originalTransactionId, 2);
        mellonApiService.voidTransaction(mellonTerminalId, voidRequest).enqueue(new Callback<VoidTransactionResponse>() {
            @Override
            public void onResponse(Call<VoidTransactionResponse> call, Response<VoidTransactionResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    VoidTransactionResponse voidResponse = response.body();
                    if (voidResponse.getStatus() == 3 && voidResponse.getResult() == 1) {
                        handleVoidSuccess(voidResponse, signature);
                    } else {
                        handleFailure(getMellonErrorReason(voidResponse.getStatus(), voidResponse.getResult()));
                    }
                } else {
                    String errorMessage;
                    try {
                        String errorBodyString = response.errorBody() != null ? response.errorBody().string() : "";
                        // A 400 response whose body mentions an earlier void gets its own message;
                        // other HTTP errors report the code and the raw body.
                        if (response.code() == 400 && errorBodyString.contains("Transaction already voided")) {
                            errorMessage = activity.getString(R.string.msg_pp_transaction_already_voided);
                        } else {
                            errorMessage = activity.getString(R.string.msg_pp_api_error) + " on Void: " + response.code() + " - " + errorBodyString;
                        }
                    } catch (IOException e) {
                        errorMessage = activity.getString(R.string.msg_pp_api_error) + " on Void: " + response.code() + " (" + activity.getString(R.string.msg_mellon_response_read_error) + ")";
                    }
                    handleFailure(errorMessage);
                }
            }
            @Override
            public void onFailure(Call<VoidTransactionResponse> call, Throwable t) {
                handleFailure(activity.getString(R.string.msg_pp_network_error_void, t.getMessage()));
            }
        });
    }

    /**
     * Polls the intent status once, two seconds after being scheduled, and calls itself again with
     * attempt + 1 while the status is not final. HTTP errors and network failures also trigger
     * another poll. The chain stops on a final status, on preload result 5, on cancel, on a
     * shut-down scheduler, or after 90 attempts, which is about 180 seconds plus the time each
     * call takes.
     */
    private void startMellonPolling(String transactionId, int attempt, AuthorizationSignature signature, boolean isPreloadEnabled) {
        // Late callbacks that arrive after success, failure or cancel find the scheduler shut down
        // and end the chain here.
        if (scheduler == null || scheduler.isShutdown()) {
            LogHelper.w(TAG, "Polling scheduler is shut down. Aborting re-poll.");
            return;
        }
        if (cancelRequested) return;

        if (attempt == 0) {
            pollingStartTime = System.currentTimeMillis();
        }

        // Attempts are numbered from 0, so attempts 0 to 89 are polled and the 91st call reports
        // the timeout.
        if (attempt >= PaymentConfig.MAX_POLLING_ATTEMPTS) { 
            handleFailure(activity.getString(R.string.msg_pp_timeout));
            return;
        }

        final int pollIntervalMs = 2000; 
        final int cancelButtonDelayMs = 45000;
        // Integer division: 45000 / 2000 = 22, so the cancel button appears from attempt 22, the
        // 23rd poll, roughly 45 seconds in.
        final int cancelButtonAttempt = cancelButtonDelayMs / pollIntervalMs;
        
        long elapsedTime = System.currentTimeMillis() - pollingStartTime;
        int elapsedSeconds = (int)(elapsedTime / 1000);

        LogHelper.d(TAG, "Polling attempt " + attempt + "/" + PaymentConfig.MAX_POLLING_ATTEMPTS + " (elapsed " + elapsedSeconds + "s), cancel button threshold at attempt " + cancelButtonAttempt);

        // The dialog counts from 1, so attempt 0 shows "1/90".
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.setMessage(activity.getString(R.string.msg_pp_waiting) + " " + (attempt + 1) + "/" + PaymentConfig.MAX_POLLING_ATTEMPTS + " (" + elapsedSeconds + "s)");
            });
        }
        
        if (attempt >= cancelButtonAttempt) {
            enableCancelButton();
        }
        
        // Keeps at most one poll scheduled. Any earlier task has normally already run, since this
        // call is made from its callback.
        if (currentPollingTask != null) {
            currentPollingTask.cancel(true);
        }

        long scheduleStart = System.currentTimeMillis();
        // The scheduled task only enqueues the call; the response callback either schedules the
        // next poll or ends the flow.
        currentPollingTask = scheduler.schedule(() -> {
            Call<TransactionIntentResponse> statusCall = mellonApiService.getTransactionStatus(transactionId);
            statusCall.enqueue(new Callback<TransactionIntentResponse>() {
                @Override
                public void onResponse(Call<TransactionIntentResponse> call, Response<TransactionIntentResponse> response) {
                    if (cancelRequested) return;
                    long responseTime = System.currentTimeMillis() - scheduleStart;
                    LogHelper.d(TAG, "Mellon poll response in " + responseTime + "ms");

                    if (response.isSuccessful() && response.body() != null) {
                        TransactionIntentResponse r = response.body();
                        int status = r.getStatus();
                        int result = r.getResult();
                        LogHelper.d(TAG, "Mellon Polling: Status=" + status + ", Result=" + result);

                        // Checked before the status test, so result 5 ends a preload sale whatever
                        // the status.
                        if (isPreloadEnabled && result == 5) {
                            LogHelper.i(TAG, "Preload successful (Result 5). Finishing sale.");
                            handlePreloadSuccess(transactionId, signature);
                            return;
                        }

                        // Status 3 is final: result 1 is success, and any other result is a
                        // failure. Any other status means keep polling.
                        if (status == TransactionIntentResponse.STATUS_COMPLETED) { 
                            if (result == TransactionIntentResponse.RESULT_APPROVED) {
                                handlePollingSuccess(r, signature);
                            } else {
                                handleFailure(getMellonErrorReason(status, result));
                            }
                        } else {
                            startMellonPolling(transactionId, attempt + 1, signature, isPreloadEnabled);
                        }
                    } else {
                        startMellonPolling(transactionId, attempt + 1, signature, isPreloadEnabled);
                    }
                }
                @Override
                public void onFailure(Call<TransactionIntentResponse> call, Throwable t) {
                    long responseTime = System.currentTimeMillis() - scheduleStart;
                    LogHelper.d(TAG, "Mellon poll failure in " + responseTime + "ms: " + t.getMessage());
                    startMellonPolling(transactionId, attempt + 1, signature, isPreloadEnabled);
                }
            });
        }, pollIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Fetches the full transaction record for the finished intent, copies its fields into
     * POSTransactionDetails and reports success. Missing or JSON-null fields become null for
     * strings and 0 for ints.
     */
    private void handlePollingSuccess(TransactionIntentResponse pollingResponse, AuthorizationSignature signature) {
        updateProgress(activity.getString(R.string.title_mellon), activity.getString(R.string.msg_pp_fetching_details));
        // Looks up the details with pollingResponse.getTransaction(), while the id stored below is
        // pollingResponse.getTransactionId().
        mellonApiService.getTransactionDetails(pollingResponse.getTransaction()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject transactionDetailsJson = response.body();
                    POSTransactionDetails posDetails = new POSTransactionDetails();
                    posDetails.setId(transactionDetailsJson.has("Id") && !transactionDetailsJson.get("Id").isJsonNull() ? transactionDetailsJson.get("Id").getAsString() : null);
                    posDetails.setCardPAN(transactionDetailsJson.has("CardPAN") && !transactionDetailsJson.get("CardPAN").isJsonNull() ? transactionDetailsJson.get("CardPAN").getAsString() : null);
                    posDetails.setStan(transactionDetailsJson.has("STAN") && !transactionDetailsJson.get("STAN").isJsonNull() ? transactionDetailsJson.get("STAN").getAsInt() : 0);
                    posDetails.setBatchNumber(transactionDetailsJson.has("BatchNumber") && !transactionDetailsJson.get("BatchNumber").isJsonNull() ? transactionDetailsJson.get("BatchNumber").getAsInt() : 0);
                    posDetails.setTid(transactionDetailsJson.has("TID") && !transactionDetailsJson.get("TID").isJsonNull() ? transactionDetailsJson.get("TID").getAsString() : null);
                    posDetails.setMid(transactionDetailsJson.has("MID") && !transactionDetailsJson.get("MID").isJsonNull() ? transactionDetailsJson.get("MID").getAsString() : null);
                    posDetails.setAmount(transactionDetailsJson.has("Amount") && !transactionDetailsJson.get("Amount").isJsonNull() ? transactionDetailsJson.get("Amount").getAsInt() : 0);
                    posDetails.setTipAmount(transactionDetailsJson.has("TipAmount") && !transactionDetailsJson.get("TipAmount").isJsonNull() ? transactionDetailsJson.get("TipAmount").getAsInt() : 0);
                    posDetails.setRrn(transactionDetailsJson.has("RRN") && !transactionDetailsJson.get("RRN").isJsonNull() ? transactionDetailsJson.get("RRN").getAsString() : null);
                    posDetails.setAuthCode(transactionDetailsJson.has("AuthCode") && !transactionDetailsJson.get("AuthCode").isJsonNull() ? transactionDetailsJson.get("AuthCode").getAsString() : null);
                    posDetails.setCardType(transactionDetailsJson.has("CardType") && !transactionDetailsJson.get("CardType").isJsonNull() ? transactionDetailsJson.get("CardType").getAsString() : null);
                    posDetails.setTransactionId(pollingResponse.getTransactionId());
                    posDetails.setCustomerReference(currentCustomerReference);
                    
                    // As with preload, the invoice TID is the configured one; the terminal's own
                    // TID is kept separately in posDetails.
                    String terminalIdForInvoice = mellonTerminalTid;
                    saveTidToPrefs(terminalIdForInvoice);

                    PaymentProcessingDetails details = new PaymentProcessingDetails(
                            pollingResponse.getTransactionId(),
                            terminalIdForInvoice,
                            signature != null ? signature.getSignatureHex() : null,
                            signature != null ? AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)) : 0
                    );

                    // PaymentType 1, or a STAN of 0 (which includes an absent STAN), sets override
                    // code "8". PaymentType 0 with a non-zero STAN sets "7". For example, an
                    // absent PaymentType (-1) with STAN 123456 sets no override.
                    int responsePaymentType = transactionDetailsJson.has("PaymentType") && !transactionDetailsJson.get("PaymentType").isJsonNull() 
                            ? transactionDetailsJson.get("PaymentType").getAsInt() : -1;
                    int responseStan = posDetails.getStan();

                    if (responsePaymentType == 1 || responseStan == 0) {
                        LogHelper.d(TAG, "Mellon response indicates IRIS payment (PaymentType=" + responsePaymentType + ", STAN=" + responseStan + "). Overriding myDATA code to 8.");
                        details.setOverrideMyDataPaymentCode("8");
                    } else if (responsePaymentType == 0) {
                        LogHelper.d(TAG, "Mellon response indicates card payment (PaymentType=" + responsePaymentType + "). Overriding myDATA code to 7.");
                        details.setOverrideMyDataPaymentCode("7");
                    }

                    details.setPosTransactionDetails(posDetails);
                    disableCancelButton();
                    dismissProgress();
                    // Stops any poll still pending before the listener runs.
                    scheduler.shutdownNow();
                    listener.onPaymentSuccess(details);
                } else {
                    handleFailure(activity.getString(R.string.msg_pp_fetching_details_failure));
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
            }
        });
    }

    /**
     * Reports a successful void. The transaction id, RRN, auth code, STAN and amount are copied
     * only when the response carries a transaction object; otherwise the id passed on is null.
     */
    private void handleVoidSuccess(VoidTransactionResponse voidResponse, AuthorizationSignature signature) {
        disableCancelButton();
        POSTransactionDetails posDetails = new POSTransactionDetails();
        String terminalIdForInvoice = mellonTerminalTid;
        posDetails.setTid(terminalIdForInvoice);
        saveTidToPrefs(terminalIdForInvoice);
        Transaction transaction = voidResponse.getTransactionObject();
        if (transaction != null) {
            posDetails.setTransactionId(transaction.getId());
            posDetails.setRrn(transaction.getRrn());
            posDetails.setAuthCode(transaction.getAuthCode());
            posDetails.setStan(transaction.getStan());
            posDetails.setAmount(transaction.getAmount());
        }
        // Passes getSignatureHex(), as the payment paths do.
        PaymentProcessingDetails details = new PaymentProcessingDetails(
                posDetails.getTransactionId(),
                terminalIdForInvoice,
                signature.getSignatureHex(),
                signature != null ? AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)) : 0);
        details.setPosTransactionDetails(posDetails);
        dismissProgress();
        scheduler.shutdownNow();
        listener.onPaymentSuccess(details);
    }
    
    /**
     * Wires the dialog's cancel action to cancelPendingTransaction; it is called on every poll
     * from the threshold onward, and each call sets it again.
     */
    private void enableCancelButton() {
        LogHelper.d(TAG, "Cancel button enabled.");
        if (progressDialog != null && activity != null) {
            activity.runOnUiThread(() -> {
                progressDialog.setCancelEnabled(true, () -> cancelPendingTransaction());
            });
        }
    }
    
    private void disableCancelButton() {
        if (progressDialog != null && activity != null) {
            activity.runOnUiThread(() -> {
                progressDialog.setCancelEnabled(false, null);
            });
        }
    }
    
    /**
     * Handles the user's cancel while polling. It marks the operation cancelled, stops the pending
     * poll and the scheduler, then reports failure through the normal path. Nothing in this method
     * contacts the terminal.
     */
    private void cancelPendingTransaction() {
        LogHelper.i(TAG, activity.getString(R.string.msg_pp_wait_cancelled));
        // Set first, so that any response already in flight is dropped by its cancelRequested
        // check.
        cancelRequested = true;
        disableCancelButton();

        if (currentPollingTask != null) {
            currentPollingTask.cancel(true);
            currentPollingTask = null;
        }

        if (scheduler != null) {
            scheduler.shutdownNow();
        }

        handleFailure(activity.getString(R.string.msg_pp_wait_interrupted));
    }

    /**
     * The single failure exit: it hides the cancel button and the dialog, stops polling, and
     * notifies the listener on the UI thread. When the activity is null or finishing, the listener
     * is not called.
     */
    private void handleFailure(String message) {
        disableCancelButton();
        Log.e(TAG, "Mellon Failure: " + message);
        dismissProgress();
        if (scheduler != null) scheduler.shutdownNow();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> listener.onPaymentFailure(message));
        }
    }

    /**
     * Has no effect when the dialog is not showing, for example after it was dismissed.
     */
    private void updateProgress(String title, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            });
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> progressDialog.dismiss());
        }
    }

    /**
     * Turns a terminal status and result into a user message. With status 3 the message depends on
     * the result; any other status gets a status message, and unknown values are put into the
     * generic text.
     */
    private String getMellonErrorReason(int status, int result) {
        if (status == TransactionIntentResponse.STATUS_COMPLETED) {
            switch (result) {
                case TransactionIntentResponse.RESULT_DECLINED: return activity.getString(R.string.msg_pp_status_declined_dynamic, result);
                case TransactionIntentResponse.RESULT_CANCELLED: return activity.getString(R.string.msg_pp_status_cancelled);
                case TransactionIntentResponse.RESULT_FAILED: return activity.getString(R.string.msg_pp_status_failed_epay);
                case TransactionIntentResponse.RESULT_UNKNOWN: return activity.getString(R.string.msg_pp_result_not_received);
                case TransactionIntentResponse.RESULT_BUSY: return activity.getString(R.string.msg_pp_status_busy);
                case TransactionIntentResponse.RESULT_MAX_TRANSACTIONS: return activity.getString(R.string.msg_pp_status_max_transactions);
                default: return activity.getString(R.string.msg_pp_status_unknown_result, result);
            }
        }
        switch (status) {
            case TransactionIntentResponse.STATUS_PENDING: return activity.getString(R.string.msg_pp_status_pending_epay);
            case TransactionIntentResponse.STATUS_SENT: return activity.getString(R.string.msg_pp_status_sent_epay);
            default: return activity.getString(R.string.msg_pp_status_unknown, status);
        }
    }

    /**
     * Returns the signature hash as-is if it parses as a yyyyMMddHHmmss timestamp,
     * otherwise the given fallback value.
     */
    private static String resolveSignatureTimestamp(AuthorizationSignature sig, String fallback) {
        String hash = sig.getHash();
        if (hash != null && !hash.isEmpty()) {
            try {
                // Locale.US keeps the digit parsing the same on every device, as for the request
                // timestamp.
                // DateFormat.parse is lenient by default and need not consume the whole string, so
                // this is a loose check.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                sdf.parse(hash);
                return hash;
            } catch (ParseException e) {
                // Not a timestamp, use fallback
            }
        }
        // Also reached for a null or empty hash.
        return fallback;
    }

    /**
     * The flows here work over HTTP and never wait on an activity result, so this does nothing.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}
}
