/*
 * Runs card payments, refunds and voids against an EDPS WebECR terminal service, getting a fiscal
 * authorization signature first and reporting the outcome to a PaymentResultListener. Each public
 * entry point calls init, loads the EDPS settings from the payment method's JSON config, and waits
 * for EdpsCredentialsManager to confirm tokens before it builds the Retrofit client.
 * initiateAuthorizationSignature then requests the signature. Payments and refunds continue to
 * startEdpsTransaction and the polling loop; voids go to startEdpsVoidTxn. The instance fields
 * carry state across these asynchronous steps, so one instance should drive only one operation at
 * a time. Every terminal path ends in handleFailure or a listener success call, and each of those
 * shuts down the scheduler.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.edps_webecr.api.EdpsTokenAuthenticator;
import com.lanmerix.easycash.eftpos.edps_webecr.api.EdpsWebEcrApi;
import com.lanmerix.easycash.eftpos.edps_webecr.models.ProviderData;
import com.lanmerix.easycash.eftpos.edps_webecr.models.Transaction;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TransactionInitialResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TransactionIntentResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.VoidTransactionResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.service.EdpsCredentialsManager;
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
import com.lanmerix.easycash.utils.AppExecutorService;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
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
 * Implements the IPaymentProcessor contract for EDPS. The processor has no activity results and
 * depends on network callbacks and a single-thread scheduler to move between steps.
 */
public class EdpsPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "EdpsPaymentProcessor";

    /**
     * Activity of the current operation. It is used for strings, for UI-thread posting and as the
     * Context for preferences and config lookups.
     */
    private Activity activity;
    private AppDatabase db;
    /**
     * Runs the delayed cancel-enable task and every polling step. init creates a new one for each
     * operation, and success, failure and cancel all shut it down, so it cannot be reused after an
     * operation ends.
     */
    private ScheduledExecutorService scheduler;
    private LoadingDialog progressDialog;
    /**
     * The pending scheduled poll. It is kept so that a new poll or a user cancel can stop the
     * previous one.
     */
    private ScheduledFuture<?> currentPollingTask;
    /**
     * Receives exactly one of success or failure per operation. In preload mode it also gets
     * onPreloadCompleted after an earlier onPaymentSuccess.
     */
    private PaymentResultListener listener;
    private SharedPreferences sharedPreferences;
    /**
     * Tip in euros. startEdpsTransaction converts it to cents for the intent request.
     */
    private double tipAmount;

    // EDPS Specific
    private EdpsWebEcrApi edpsApiService;
    /**
     * Sent as the X-Api-Key header on every EDPS request by the interceptor in initEdpsApiService.
     */
    private String edpsApiKey;
    /**
     * Terminal id from the config. It is the path argument for initiateTransaction and
     * voidTransaction, and the fallback TID when a response has no terminal.
     */
    private String edpsTerminalId;
    /**
     * When true, the intent request is marked as a preload and the polling loop watches for the
     * stored-then-completed sequence.
     */
    private boolean preloadEnabled;
    /**
     * Preload expiration from the config, parsed from a string and defaulting to 30. It is passed
     * to the request unchanged.
     */
    private int preloadExpiration;
    private boolean preloadStoredFired; // true once the preload has been stored on the terminal
    /**
     * Built once per transaction in startEdpsTransaction and copied into the POS details reported
     * on success.
     */
    private String currentCustomerReference;
    private long pollingStartTime; // tracks total polling duration

    /**
     * volatile because the UI thread sets it while network callbacks and scheduler threads read it
     * to stop further steps.
     */
    private volatile boolean cancelRequested; // true when user taps Cancel


    /**
     * Payment flow: load the config, show progress, get valid tokens, build the API client, then
     * ask for a signature with type PAYMENT. docId selects the document type whose series and next
     * number go into the signature request.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        init(activity, listener);
        this.tipAmount = tipAmount; // Store tip amount for later use

        // An invalid config fails at once, before any dialog is shown or any network call is made.
        if (!parsePaymentMethodConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "EDPS WebECR"));
            return;
        }

        progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "EDPS"));

        // Ensure tokens are valid before talking to EDPS
        EdpsCredentialsManager.ensureTokens(activity, true, new EdpsCredentialsManager.TokenCallback() {
            @Override
            public void onTokensReady() {
                // The client is built only after tokens are ready, because its interceptor reads
                // the access token per request.
                initEdpsApiService();
                initiateAuthorizationSignature(totalAmount, tipAmount, cart, "PAYMENT", null, paymentMethod, docId);
            }
            @Override
            public void onTokensFailure(String message) {
                handleFailure(activity.getString(R.string.msg_pp_auth_failure, "EDPS", message));
            }
        });
    }

    /**
     * Refund flow. Each stage runs on the thread it needs: init and the dialog on the UI thread,
     * the Room lookup on a background thread, then back to the UI thread to validate and show
     * progress.
     */
    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            AppExecutorService.getDbExecutor().execute(() -> {
                // Database access has to stay off the main thread. The original sale's payment
                // method is resolved by name so its EDPS settings are used, rather than whichever
                // method is currently selected.
                PaymentMethod originalPaymentMethod = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (originalPaymentMethod == null) {
                        handleFailure(activity.getString(R.string.msg_pp_original_payment_method_not_found));
                        return;
                    }
                    if (!parsePaymentMethodConfig(originalPaymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "EDPS WebECR"));
                        return;
                    }

                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "EDPS Refund"));
                    EdpsCredentialsManager.ensureTokens(activity, true, new EdpsCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady() {
                            initEdpsApiService();
                            // A refund has no cart, so the signature amounts come from the
                            // original sale. docId -1 is unused here because the original sale
                            // supplies the credit-note type.
                            initiateAuthorizationSignature(
                                    saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND",
                                    saleToRefund, originalPaymentMethod, -1);
                        }
                        @Override
                        public void onTokensFailure(String message) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure_refund, "EDPS", message));
                        }
                    });
                });
            });
        });
    }

    /**
     * Void flow. It is like processRefund, but it first requires the stored POS details of the
     * original sale to contain a transaction id.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            AppExecutorService.getDbExecutor().execute(() -> {
                PaymentMethod paymentMethod = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    // parsePaymentMethodConfig returns false when the method is null, so a missing
                    // payment method also ends here.
                    if (!parsePaymentMethodConfig(paymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_in_payment_method, "EDPS WebECR"));
                        return;
                    }

                    // providerDetailsJson holds the POS details that were saved when the sale
                    // succeeded. A null or unparseable-to-null result, or one without a
                    // transaction id, means there is nothing to void.
                    POSTransactionDetails posDetails = new Gson().fromJson(saleToVoid.providerDetailsJson, POSTransactionDetails.class);
                    if (posDetails == null || posDetails.getTransactionId() == null) {
                        handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found));
                        return;
                    }

                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "EDPS Void"));
                    EdpsCredentialsManager.ensureTokens(activity, true, new EdpsCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady() {
                            initEdpsApiService();
                            // The tip is passed as 0.0 because a void reverses the whole original
                            // transaction by id. Only the signature request uses the gross amount.
                            initiateAuthorizationSignature(
                                    saleToVoid.totalGrossAmount, 0.0, null, "VOID",
                                    saleToVoid, paymentMethod, -1);
                        }
                        @Override
                        public void onTokensFailure(String message) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure_void, "EDPS", message));
                        }
                    });
                });
            });
        });
    }

    /**
     * Resets per-operation state. This must run before anything else in an operation:
     * handleFailure and the success paths shut down the previous scheduler, and stale cancel or
     * preload flags would otherwise short-circuit callbacks.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.progressDialog = new LoadingDialog(activity);
        this.preloadStoredFired = false;
        this.cancelRequested = false;
    }

    /**
     * Loads the EDPS settings into fields and reports whether the required ones are present. A
     * null method, a null config, malformed JSON or a non-numeric preload_expiration all yield
     * false.
     */
    private boolean parsePaymentMethodConfig(PaymentMethod paymentMethod) {
        if (paymentMethod == null || paymentMethod.getProviderConfigJson() == null) return false;
        try {
            JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
            // optString returns an empty string for a missing key. That is why the final check
            // tests isEmpty rather than null.
            this.edpsApiKey = config.optString("api_key");
            this.edpsTerminalId = config.optString("terminal_id");
            this.preloadEnabled = config.optBoolean("preload_enabled", false);
            // The value is read as a string and parsed, so both "45" and 45 in the JSON work.
            // Something like "abc" throws NumberFormatException and the method returns false.
            this.preloadExpiration = Integer.parseInt(config.optString("preload_expiration", "30"));
            return !this.edpsApiKey.isEmpty() && !this.edpsTerminalId.isEmpty();
        } catch (NumberFormatException | JSONException e) {
            return false;
        }
    }

    // --- Phase 1: Service Initialization and Signature ---

    private void initEdpsApiService() {
        // Builds the Retrofit service for the configured environment. Body-level logging is kept,
        // but the two credential headers are redacted so they never appear in the log output.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the HTTP log
        logging.redactHeader("Authorization");
        logging.redactHeader("X-Api-Key");

        // Resolve the base URL for the configured environment
        String envSetting = sharedPreferences.getString("einvoicing_environment", "DEMO");
        // Only a case-insensitive "PRODUCTION" selects the live URL. Any other value, including
        // the default "DEMO", uses the demo URL, and ConfigProvider falls back to the bundled
        // string resource.
        final String resolvedBaseUrl = "PRODUCTION".equalsIgnoreCase(envSetting)
                ? ConfigProvider.getBySlug(activity, "provider_url", "edps_base_url", R.string.edps_base_url)
                : ConfigProvider.getBySlug(activity, "provider_url", "edps_base_url_demo", R.string.edps_base_url_demo);

        // The long 190-second timeouts let calls that wait on the terminal complete. OkHttp calls
        // the authenticator when a response returns 401, so an expired token can be handled there.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(190, TimeUnit.SECONDS)
                .readTimeout(190, TimeUnit.SECONDS)
                .writeTimeout(190, TimeUnit.SECONDS)
                .authenticator(new EdpsTokenAuthenticator(activity))
                .addInterceptor(chain -> {
                    // Auth interceptor: reads the current access_token from prefs and injects headers.
                    Request original = chain.request();
                    // The token is read from preferences on every request, not captured once. A
                    // token stored later, for example by the authenticator, is therefore used by
                    // subsequent calls.
                    SharedPreferences prefs = activity.getSharedPreferences(EdpsCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE);
                    String currentAccessToken = prefs.getString("access_token", "");

                    // header replaces any existing value, so the Authorization and X-Api-Key
                    // headers appear exactly once. addHeader appends.
                    Request request = original.newBuilder()
                            .header("Authorization", "Bearer " + currentAccessToken)
                            .addHeader("Accept", "application/json")
                            .addHeader("User-Agent", "EasyCash-Android")
                            .header("X-Api-Key", edpsApiKey)
                            .build();
                    // The logging interceptor is added after this one, so it sees the injected
                    // headers, with the two credential headers redacted.
                    return chain.proceed(request);
                })
                .addInterceptor(logging)
                .build();
        // HTML escaping is disabled so characters such as '=' or '<' in Base64 signatures or
        // references are serialized literally.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(resolvedBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        edpsApiService = retrofit.create(EdpsWebEcrApi.class);
    }


    /**
     * Builds the fiscal AuthorizationRequest and asks the configured e-invoicing provider for a
     * signature. On success it dispatches to the void call or to the transaction intent. The
     * lookups run on a background executor; the provider call and the dispatch run on the UI
     * thread.
     */
    private void initiateAuthorizationSignature(double totalAmount, double tipAmount, List<CartItem> cart, String transactionType, Sale originalSale, PaymentMethod paymentMethod, int docIdOriginal) {
        this.tipAmount = tipAmount;
        updateProgress(activity.getString(R.string.msg_pp_authorization_sig), activity.getString(R.string.msg_pp_fetching_signature));

        // The provider comes from app preferences. An unknown or missing provider makes the
        // factory return null, and the operation fails before any background work starts.
        String providerName = sharedPreferences.getString("einvoicing_provider", null);
        IAuthorizationService authService = AuthorizationServiceFactory.getService(providerName);

        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        AppExecutorService.getDbExecutor().execute(() -> {
            DocumentType documentType;
            POSTransactionDetails posDetails = null;

            // Refunds and voids are signed as credit notes of the original sale's document family,
            // so the type comes from that sale and not from docIdOriginal.
            if (("REFUND".equals(transactionType) || "VOID".equals(transactionType)) && originalSale != null) {
                posDetails = new Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);

                // Look up the credit note code via DocumentTypeBehavior, falling back by document family
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String noteCode;
                if (behavior != null) {
                    noteCode = behavior.getCreditNoteCode();
                } else {
                    // A fallback is used only when no behavior is registered for the original
                    // document type code. The choice depends only on the "11." prefix of that
                    // code.
                    noteCode = originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2";
                }

                documentType = db.documentTypeDao().getByCode(noteCode);
            } else {
                // For payments, docIdOriginal selects the document type. Its series and next
                // number become the document number in the signature request.
                documentType = db.documentTypeDao().getById(docIdOriginal);
            }

            if (documentType == null) {
                handleFailure(activity.getString(R.string.msg_pp_signature_not_found));
                return;
            }

            // --- Amount Calculation for ProviderData ---
            int netAmountCents = 0;
            int vatAmountCents = 0;
            // Amounts are converted to integer cents with rounding. For example, 12.345 becomes
            // 1235, and 12.40 becomes 1240.
            int totalAmountCents = (int) Math.round(totalAmount * 100);

            // With a cart, net and VAT are the sums of the item values. Rounding them separately
            // means net plus VAT can differ from the total by a cent.
            if (cart != null && !cart.isEmpty()) {
                // Use detailed amounts from the cart
                double netTotal = cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum();
                double vatTotal = cart.stream().mapToDouble(CartItem::getVatAmount).sum();
                netAmountCents = (int) Math.round(netTotal * 100);
                vatAmountCents = (int) Math.round(vatTotal * 100);
            } else if (originalSale != null) {
                // A refund or void signs with the original sale's own net and VAT.
                netAmountCents = (int) Math.round(originalSale.totalNetValue * 100);
                vatAmountCents = (int) Math.round(originalSale.totalVatAmount * 100);
            } else {
                // Fallback calculation without cart, assuming a 24% VAT rate
                vatAmountCents = (int) Math.round(0.24 * totalAmount / 1.24 * 100);
                netAmountCents = totalAmountCents - vatAmountCents;
            }

            // This timestamp is the request's business date. startEdpsTransaction may send it to
            // EDPS as the signature timestamp.
            String businessDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String terminalTidHumanReadable = "";
            // The terminal_tid field is optional. A missing field or malformed JSON leaves it as
            // an empty string.
            try {
                terminalTidHumanReadable = new JSONObject(paymentMethod.getProviderConfigJson()).optString("terminal_tid");
            } catch (JSONException ignored) {}
            AuthorizationRequest authRequest = new AuthorizationRequest(
                    sharedPreferences.getString("company_vat_number", ""),
                    sharedPreferences.getString("company_branch_id", "0"),
                    terminalTidHumanReadable,
                    documentType.code,
                    documentType.defaultSeries,
                    String.valueOf(documentType.nextNumber),
                    businessDate,
                    totalAmountCents,
                    netAmountCents,
                    vatAmountCents
            );
            // Marks the request as an EDPS card payment for the authorization service.
            authRequest.gatewayType = "EDPS";

            ProviderCredentials credentials = new ProviderCredentials(
                    sharedPreferences.getString("einvoicing_api_key", ""),
                    null,
                    sharedPreferences.getString("einvoicing_username", ""),
                    sharedPreferences.getString("einvoicing_password", "")
            );

            // A local copy of posDetails is needed because the callback lambda can only capture
            // effectively final variables.
            POSTransactionDetails finalPosDetails = posDetails;
            activity.runOnUiThread(() -> authService.getAuthorizationSignature(activity, credentials, authRequest, new AuthorizationCallback() {
                @Override
                public void onSuccess(AuthorizationSignature signature) {
                    // Voids never reach startEdpsTransaction. They reuse the end-to-end reference
                    // id when one was stored, which handlePollingSuccess and onPreloadCompleted
                    // set to the completed transaction's Id.
                    if ("VOID".equals(transactionType)) {
                        // VOID prefers the end-to-end reference id, falling back to the transaction id
                        String voidId = finalPosDetails.getEndToEndReferenceId() != null
                                ? finalPosDetails.getEndToEndReferenceId()
                                : finalPosDetails.getTransactionId();
                        startEdpsVoidTxn(voidId, signature);
                    } else {
                        // Maps the operation to the intent transaction type: REFUND is 1, and
                        // PAYMENT or any other non-void type is 0.
                        int txnType = "REFUND".equals(transactionType) ? 1 : 0;
                        startEdpsTransaction(authRequest, signature, txnType, paymentMethod);
                    }
                }
                @Override
                public void onFailure(String message) {
                    handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, message));
                }
            }));
        });
    }

    // --- Phase 2: Core Transaction Logic ---

    private void startEdpsTransaction(AuthorizationRequest authRequest, AuthorizationSignature signature, int transactionType, PaymentMethod paymentMethod) {
        // Sends the signed transaction intent to the terminal and starts polling when the reply
        // allows it. Called on the UI thread from the signature callback.
        updateProgress(activity.getString(R.string.title_edps), activity.getString(R.string.msg_pp_starting_transaction));

        String sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // The customer reference is the document number followed by the current yyyyMMddHHmmss
        // stamp, with every non-alphanumeric character removed. For example, docNumber "A-7"
        // becomes "A7" followed by the 14 digits.
        String rawRef = authRequest.docNumber + sdf;
        currentCustomerReference = rawRef.replaceAll("[^a-zA-Z0-9]", "");

        // The numeric provider id identifies the e-invoicing provider in ProviderData. It is
        // resolved from the same preference used to pick the authorization service.
        int providerId = AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null));

        // Prefer the timestamp carried by the signature, falling back to the request timestamp
        String timestampToSend = resolveSignatureTimestamp(signature, authRequest.timestamp);

        // Hex-encoded signatures are sent as Base64
        String base64Signature = toBase64Sig(signature.getSignature());

        ProviderData providerData = new ProviderData(
                signature.getUid(),
                null,
                timestampToSend,
                authRequest.netAmountCents,
                authRequest.vatAmountCents,
                authRequest.totalAmountCents,
                providerId,
                base64Signature
        );

        // Converts the tip to cents with rounding. 2.50 gives 250.
        int tipAmountCents = (int) Math.round(this.tipAmount * 100);

        TransactionIntentRequest transactionRequest = new TransactionIntentRequest(
                transactionType,
                authRequest.totalAmountCents,
                tipAmountCents,
                978, // ISO 4217 code for EUR
                currentCustomerReference,
                providerData,
                null
        );

        // For a preload, the expiration is attached, and the payment type is cleared after
        // construction so it is omitted from the JSON.
        if (preloadEnabled) {
            transactionRequest.setPreloadTransaction(true);
            transactionRequest.setPreloadExpiration(preloadExpiration);
            // Omit paymentType for preload transactions
            transactionRequest.setPaymentType(null);
        }
        LogHelper.d(TAG, "EDPS TransactionIntentRequest: " + new Gson().toJson(transactionRequest));

        // Enable cancel button after 1.5 seconds
        scheduler.schedule(this::enableCancelButton, PaymentConfig.CANCEL_BUTTON_DELAY_MS, TimeUnit.MILLISECONDS);

        // Cancellation becomes possible 1.5 seconds before this point on the scheduler thread. The
        // initial response is only a handshake; the real outcome comes from polling.
        edpsApiService.initiateTransaction(edpsTerminalId, transactionRequest).enqueue(new Callback<TransactionInitialResponse>() {
            @Override
            public void onResponse(Call<TransactionInitialResponse> call, Response<TransactionInitialResponse> response) {
                // A cancel has already reported failure and shut down the scheduler, so a late
                // reply must not start polling or report a second result.
                if (cancelRequested) return;
                if (response.isSuccessful() && response.body() != null) {
                    TransactionInitialResponse result = response.body();
                    LogHelper.d(TAG, "EDPS Initiate Response: " + result.toString());
                    int status = result.getStatus();
                    int resultCode = result.getResult();
                    String transactionId = result.getTransactionId();

                    // Polling needs a transaction id. Without one there is nothing to follow, even
                    // if the result code looks acceptable.
                    if (transactionId == null || transactionId.isEmpty()) {
                        handleFailure(activity.getString(R.string.msg_pp_terminal_not_returned_txn_id));
                        return;
                    }

                    // Only result codes 1 and 5 continue to polling, starting at attempt 0 so the
                    // elapsed-time clock starts. Any other code is turned into a message by
                    // getEdpsErrorReason.
                    if (resultCode == 1 || resultCode == 5) {
                        updateProgress(activity.getString(R.string.title_edps), activity.getString(R.string.msg_pp_waiting));
                        startEdpsPolling(transactionId, 0, signature);
                    } else {
                        handleFailure(getEdpsErrorReason(status, resultCode));
                    }
                } else {
                    handleFailure(activity.getString(R.string.msg_edps_start_failure));
                }
            }
            @Override
            public void onFailure(Call<TransactionInitialResponse> call, Throwable t) {
                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
            }
        });
    }

    /**
     * Asks EDPS to void the given transaction id and passes the reply to handleVoidSuccess, which
     * decides whether the void was approved. A non-2xx reply or an empty body fails at once.
     */
    private void startEdpsVoidTxn(String originalTransactionId, AuthorizationSignature signature) {
        updateProgress(activity.getString(R.string.title_edps), activity.getString(R.string.msg_pp_sending_void_request));

        TxnVoidRequest voidRequest = new TxnVoidRequest(originalTransactionId, 2);
        edpsApiService.voidTransaction(edpsTerminalId, voidRequest).enqueue(new Callback<VoidTransactionResponse>() {
           @Override
           public void onResponse(Call<VoidTransactionResponse> call, Response<VoidTransactionResponse> response) {
               if (response.isSuccessful() && response.body() != null) {
                   handleVoidSuccess(response.body(), signature);
               } else {
                   handleFailure(activity.getString(R.string.msg_pp_void_not_approved));
               }
           }
            @Override
            public void onFailure(Call<VoidTransactionResponse> call, Throwable t) {
                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
            }
        });
    }

    /**
     * Schedules one status query per call and recurses from its callbacks with attempt + 1. The
     * chain ends on a final status, a timeout, a cancel, or scheduler shutdown. Each call replaces
     * the previous pending poll.
     */
    private void startEdpsPolling(String transactionId, int attempt, AuthorizationSignature signature) {
        // Returns at the start so a cancel that arrives while a reply is in flight stops the
        // chain.
        if (cancelRequested) return;
        // Only the first attempt sets the start time. The elapsed seconds shown in the dialog are
        // real wall time, not attempts times interval.
        if (attempt == 0) {
            pollingStartTime = System.currentTimeMillis();
        }

        long intervalMs;
        int maxAttempts;

        // Both modes cover about three minutes: 90 polls at 2 seconds, or 18 polls at 10 seconds
        // once the preload is stored on the terminal.
        if (preloadStoredFired) {
            intervalMs = PaymentConfig.PRELOAD_POLLING_INTERVAL_MS;
            maxAttempts = PaymentConfig.PRELOAD_MAX_ATTEMPTS; // 3 minutes of waiting for the preload completion
        } else {
            intervalMs = PaymentConfig.POLLING_INTERVAL_MS;
            maxAttempts = PaymentConfig.MAX_POLLING_ATTEMPTS; // 3 minutes for the initial transaction
        }

        if (attempt >= maxAttempts) {
            handleFailure(activity.getString(R.string.msg_pp_timeout_check_terminal));
            return;
        }

        // Integer division. 90 / 4 = 22 in normal mode and 18 / 4 = 4 after a preload is stored,
        // so from those attempts on the Cancel button is re-enabled on every poll.
        int cancelAfterAttempts = maxAttempts / PaymentConfig.CANCEL_BUTTON_ATTEMPTS_DIVISOR;

        int realElapsedSec = (int) ((System.currentTimeMillis() - pollingStartTime) / 1000);
        LogHelper.d(TAG, "Polling attempt " + attempt + "/" + maxAttempts
                + " (elapsed " + realElapsedSec + "s), interval "
                + intervalMs + "ms, cancel button threshold at attempt " + (cancelAfterAttempts));

        // Update progress dialog with attempt info (1-based display)
        final int displayAttempt = attempt + 1;
        final int displayTotal = maxAttempts;
        final int elapsedSec = realElapsedSec;
        // The dialog is skipped once dismissed. After a preload is stored the dialog is already
        // gone, and polling continues silently.
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() ->
                    progressDialog.setMessage(activity.getString(R.string.msg_polling_attempt,
                            displayAttempt, displayTotal, elapsedSec))
            );
        }

        if (attempt >= cancelAfterAttempts) {
            enableCancelButton();
        }

        // By the time the next poll is scheduled, the previous task has normally already run.
        // Cancelling it only makes sure that at most one poll is ever pending.
        if (currentPollingTask != null) {
            currentPollingTask.cancel(true);
        }

        // The scheduled task only enqueues the call. The reply arrives through the Retrofit
        // callback, which decides the next step.
        currentPollingTask = scheduler.schedule(() -> edpsApiService.getTransactionStatus(transactionId).enqueue(new Callback<TransactionIntentResponse>() {
            @Override
            public void onResponse(Call<TransactionIntentResponse> call, Response<TransactionIntentResponse> response) {
                // Skips all further handling after a user cancel, so no second result or extra
                // poll occurs.
                if (cancelRequested) return;
                if (response.isSuccessful() && response.body() != null) {
                    TransactionIntentResponse transactionResponse = response.body();
                    int status = transactionResponse.getStatus();
                    int result = transactionResponse.getResult();
                    LogHelper.d(TAG, "Polling attempt " + attempt + ": Status=" + status + ", Result=" + result);

                    // Status 3 ends polling. An approved result goes to the preload-completion
                    // path when a preload has been stored, and otherwise to the normal success
                    // path. Any other result becomes an error message.
                    if (status == TransactionIntentResponse.STATUS_COMPLETED) { // Final
                        if (result == TransactionIntentResponse.RESULT_APPROVED) { // Approved
                            if (preloadStoredFired) {
                                onPreloadCompleted(transactionResponse, signature);
                            } else {
                                handlePollingSuccess(transactionResponse, signature);
                            }
                        } else {
                            handleFailure(getEdpsErrorReason(status, result));
                        }
                        return;
                    }
                    // A preload reports stored only once. After that, preloadStoredFired switches
                    // the loop to its 10-second cadence, and the next final approved status is
                    // treated as completion.
                    if (preloadEnabled && !preloadStoredFired && (status == 1 || status == 2) && result == 5) {
                        // Preload stored; keep polling for completion
                        onPreloadStored(transactionResponse, signature);
                        // The completion wait counts its attempts from zero.
                        startEdpsPolling(transactionId, 0, signature);
                        return;
                    }
                    // Every other non-final status schedules the next poll.
                    startEdpsPolling(transactionId, attempt + 1, signature);
                } else {
                    // Polling error, retry after a bit
                    LogHelper.w(TAG, "Polling error: " + response.code() + ". Retrying...");
                    // HTTP errors are retried like pending statuses and count toward the attempt
                    // limit, so they cannot extend the wait past maxAttempts.
                    startEdpsPolling(transactionId, attempt + 1, signature);
                }
            }

            @Override
            public void onFailure(Call<TransactionIntentResponse> call, Throwable t) {
                if (cancelRequested) return;
                // Network error during polling, e.g. disconnect
                Log.e(TAG, "Polling network failure: " + t.getMessage());
                // Network failures also consume an attempt, so repeated disconnects end in the
                // timeout failure.
                startEdpsPolling(transactionId, attempt + 1, signature);
            }
        }), intervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Handles a preload that the terminal has stored but not yet completed. The sale is reported
     * as successful right away, and the caller's polling continues in the background.
     */
    private void onPreloadStored(TransactionIntentResponse pollingResponse, AuthorizationSignature signature) {
        // This must be set before the next startEdpsPolling call so that the interval and limits
        // switch and a later approval is routed to onPreloadCompleted.
        preloadStoredFired = true;

        POSTransactionDetails posDetails = new POSTransactionDetails();
        posDetails.setTransactionId(pollingResponse.getId());
        posDetails.setTid(edpsTerminalId);
        posDetails.setCustomerReference(currentCustomerReference);
        posDetails.setRrn(pollingResponse.getReceiptNumber());
        posDetails.setPreload(true);

        String terminalId = pollingResponse.getTerminal() != null
                ? pollingResponse.getTerminal() : edpsTerminalId;
        PaymentProcessingDetails details = new PaymentProcessingDetails(
                pollingResponse.getId(),
                terminalId,
                signature.getSignatureHex(),
                AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null))
        );
        details.setPosTransactionDetails(posDetails);

        // The dialog is dismissed now, so later polls only log and do not update the UI until
        // completion or timeout.
        dismissProgress();
        // The listener sees onPaymentSuccess here and later onPreloadCompleted, or
        // onPaymentFailure if the wait times out or fails.
        listener.onPaymentSuccess(details);

        LogHelper.i(TAG, "Preload stored. Polling every 10000ms for completion.");
    }

    /**
     * Handles the final approval of a stored preload. It collects the completion fields from the
     * nested transaction object, notifies the listener, and stops polling by shutting down the
     * scheduler.
     */
    private void onPreloadCompleted(TransactionIntentResponse pollingResponse, AuthorizationSignature signature) {
        // Completion details come from the nested transaction object
        String completedTxnId = null;
        String rrn = null;
        String authCode = null;
        int completedAmount = 0;
        int completedTip = 0;
        // The nested transaction may be absent or not an object. Then the id, RRN and auth code
        // stay null and the amounts stay 0.
        if (pollingResponse.getTransaction() != null && pollingResponse.getTransaction().isJsonObject()) {
            JsonObject txObj = pollingResponse.getTransaction().getAsJsonObject();
            completedTxnId = txObj.has("Id") && !txObj.get("Id").isJsonNull() ? txObj.get("Id").getAsString() : null;
            rrn = txObj.has("RRN") && !txObj.get("RRN").isJsonNull() ? txObj.get("RRN").getAsString() : null;
            authCode = txObj.has("AuthCode") && !txObj.get("AuthCode").isJsonNull() ? txObj.get("AuthCode").getAsString() : null;
            completedAmount = txObj.has("Amount") && !txObj.get("Amount").isJsonNull() ? txObj.get("Amount").getAsInt() : 0;
            completedTip = txObj.has("TipAmount") && !txObj.get("TipAmount").isJsonNull() ? txObj.get("TipAmount").getAsInt() : 0;
        }

        String id = pollingResponse.getId();
        LogHelper.i(TAG, "Preload completed: Id=" + completedTxnId + " RRN=" + rrn + " AuthCode=" + authCode
                + " Amount=" + completedAmount + " TipAmount=" + completedTip);

        POSTransactionDetails posDetails = new POSTransactionDetails();
        // The outer polling id is kept as the transaction id. The nested completion Id becomes the
        // end-to-end reference, which a later void prefers.
        posDetails.setTransactionId(id);
        posDetails.setRrn(rrn);
        posDetails.setAuthCode(authCode);
        posDetails.setTid(pollingResponse.getTerminal() != null ? pollingResponse.getTerminal() : edpsTerminalId);
        posDetails.setAmount(completedAmount);
        posDetails.setTipAmount(completedTip);
        posDetails.setPreload(true);
        posDetails.setEndToEndReferenceId(completedTxnId);

        if (listener != null) {
            listener.onPreloadCompleted(posDetails);
        }
        // Shutting down the scheduler ends the polling chain. There is no progress dialog to close
        // because onPreloadStored already dismissed it.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    /**
     * Normal approval path. It resolves the completed transaction id, fetches its details, and
     * reports success with the POS fields and signature data.
     */
    private void handlePollingSuccess(TransactionIntentResponse pollingResponse, AuthorizationSignature signature) {
        // The approval is final, so cancelling is no longer offered while the details are fetched.
        disableCancelButton();
        updateProgress(activity.getString(R.string.title_edps), activity.getString(R.string.msg_pp_fetching_details));

        String finalTxnId = null;
        // The transaction may be an object carrying an Id or a bare primitive id. Any other shape,
        // or a missing value, leaves finalTxnId null.
        if (pollingResponse.getTransaction() != null) {
            if (pollingResponse.getTransaction().isJsonObject()) {
                JsonObject txObj = pollingResponse.getTransaction().getAsJsonObject();
                if (txObj.has("Id") && !txObj.get("Id").isJsonNull()) {
                    finalTxnId = txObj.get("Id").getAsString();
                }
            } else if (pollingResponse.getTransaction().isJsonPrimitive()) {
                finalTxnId = pollingResponse.getTransaction().getAsString();
            }
        }

        if (finalTxnId == null) {
            handleFailure(activity.getString(R.string.msg_pp_completed_txn_id_not_found));
            return;
        }

        String completedTxnId = finalTxnId;
        // A separate details call supplies the receipt fields such as STAN, RRN, AuthCode, TID and
        // amounts. The polling response does not provide them here.
        edpsApiService.getTransactionDetails(completedTxnId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (cancelRequested) return;
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject posResult = response.body();
                    POSTransactionDetails posDetails = new POSTransactionDetails();
                    // Each field is optional. A missing or JSON-null value becomes 0 for numbers
                    // and null for strings.
                    posDetails.setStan(posResult.has("STAN") && !posResult.get("STAN").isJsonNull() ? posResult.get("STAN").getAsInt() : 0);
                    posDetails.setRrn(posResult.has("RRN") && !posResult.get("RRN").isJsonNull() ? posResult.get("RRN").getAsString() : null);
                    posDetails.setAuthCode(posResult.has("AuthCode") && !posResult.get("AuthCode").isJsonNull() ? posResult.get("AuthCode").getAsString() : null);
                    posDetails.setTid(posResult.has("TID") && !posResult.get("TID").isJsonNull() ? posResult.get("TID").getAsString() : null);
                    posDetails.setAmount(posResult.has("Amount") && !posResult.get("Amount").isJsonNull() ? posResult.get("Amount").getAsInt() : 0);
                    posDetails.setTipAmount(posResult.has("TipAmount") && !posResult.get("TipAmount").isJsonNull() ? posResult.get("TipAmount").getAsInt() : 0);
                    // Two ids are kept. The polling response's transaction id is the transaction
                    // id, and the completed transaction's Id is the end-to-end reference that
                    // processVoid uses first.
                    posDetails.setTransactionId(pollingResponse.getTransactionId());
                    posDetails.setEndToEndReferenceId(completedTxnId);
                    posDetails.setCustomerReference(currentCustomerReference);

                    LogHelper.d(TAG, "CreditNote debug: transactionId=" + pollingResponse.getTransactionId() + ", completedTxnId=" + completedTxnId + ", terminal=" + pollingResponse.getTerminal() + ", signaturePresent=" + (signature != null && signature.getSignatureHex() != null) + ", posDetails.txnId=" + posDetails.getTransactionId() + ", rawResponse=" + pollingResponse.toString());

                    // With no signature, the hex and provider id fall back to null and 0.
                    PaymentProcessingDetails details = new PaymentProcessingDetails(
                            pollingResponse.getTransactionId(),
                            pollingResponse.getTerminal(),
                            signature != null ? signature.getSignatureHex() : null,
                            signature != null ? AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)) : 0
                    );
                    details.setPosTransactionDetails(posDetails);

                    // The dialog is dismissed and the scheduler stopped before the listener runs,
                    // so no poll can fire after success is reported.
                    dismissProgress();
                    scheduler.shutdownNow();
                    listener.onPaymentSuccess(details);
                } else {
                    handleFailure(activity.getString(R.string.msg_pp_fetching_details_failure));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (cancelRequested) return;
                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
            }
        });
    }

    /**
     * Treats only status 3 with result 1 as an approved void. It then builds the result details
     * from the nested transaction when it is present, and otherwise from the void response itself.
     */
    private void handleVoidSuccess(VoidTransactionResponse voidResponse, AuthorizationSignature signature) {
        disableCancelButton();
        if (voidResponse.getStatus() == TransactionIntentResponse.STATUS_COMPLETED && voidResponse.getResult() == TransactionIntentResponse.RESULT_APPROVED) {
            // Populate POS details from the void response
            POSTransactionDetails posDetails = new POSTransactionDetails();
            // The void response's terminal is the default TID. The nested transaction's TID
            // replaces it when that value is non-null.
            posDetails.setTid(voidResponse.getTerminal());

            // Map nested Transaction object fields
            Transaction txn = voidResponse.getTransactionObject();
            LogHelper.d(TAG, "Void credit note debug: voidId=" + voidResponse.getId() + ", terminal=" + voidResponse.getTerminal() + ", signaturePresent=" + (signature != null && signature.getSignatureHex() != null) + ", txn.getId=" + (txn != null ? txn.getId() : null));
            if (txn != null) {
                posDetails.setStan(txn.getStan());
                posDetails.setRrn(txn.getRrn());
                posDetails.setAuthCode(txn.getAuthCode());
                posDetails.setCardPAN(txn.getCardPAN());
                posDetails.setTid(txn.getTid() != null ? txn.getTid() : voidResponse.getTerminal());
                posDetails.setTransactionId(txn.getId());
            }

            // The reported transaction id is the nested transaction's id when present, and
            // otherwise the id of the void response.
            PaymentProcessingDetails details = new PaymentProcessingDetails(
                    txn != null ? txn.getId() : voidResponse.getId(),
                    voidResponse.getTerminal(),
                    signature.getSignatureHex(),
                    signature != null ? AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)) : 0
            );
            details.setPosTransactionDetails(posDetails);
            dismissProgress();
            scheduler.shutdownNow();
            listener.onPaymentSuccess(details);
        } else {
            // A rejected void reports the raw status and result numbers in the message instead of
            // going through getEdpsErrorReason.
            handleFailure(activity.getString(R.string.msg_pp_void_not_approved_terminal, voidResponse.getStatus(), voidResponse.getResult()));
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // EDPS does not use activity results
    }

    /**
     * Can run more than once: once from the 1.5-second delay and then on every poll past the
     * threshold. Each call rebinds the same cancel handler on the UI thread.
     */
    private void enableCancelButton() {
        LogHelper.d(TAG, "Cancel button enabled.");
        if (progressDialog != null && activity != null) {
            activity.runOnUiThread(() -> progressDialog.setCancelEnabled(true, EdpsPaymentProcessor.this::cancelPendingTransaction));
        }
    }

    private void disableCancelButton() {
        if (progressDialog != null && activity != null) {
            activity.runOnUiThread(() -> progressDialog.setCancelEnabled(false, null));
        }
    }

    /**
     * Called from the dialog's Cancel button. It only stops waiting locally and sends no request
     * to EDPS.
     */
    private void cancelPendingTransaction() {
        LogHelper.i(TAG, activity.getString(R.string.msg_pp_wait_cancelled));
        // The flag is set first so that any callback already in flight sees it and returns before
        // reporting or polling.
        cancelRequested = true;
        disableCancelButton();

        // Cancelling the pending poll and shutting down the scheduler prevent any further status
        // queries from being scheduled.
        if (currentPollingTask != null) {
            currentPollingTask.cancel(true);
            currentPollingTask = null;
        }

        if (scheduler != null) {
            scheduler.shutdownNow();
        }

        // Reports the interruption through the normal failure path. That path also dismisses the
        // dialog and notifies the listener.
        handleFailure(activity.getString(R.string.msg_pp_wait_interrupted));
    }

    /**
     * Turns an EDPS status and result pair into a user-facing message. Status 1 yields the pending
     * text and 2 the sent text, status 3 maps results 2 to 8 to specific texts, and any other value
     * is shown by number.
     */
    private String getEdpsErrorReason(int status, int result) {
        switch (status) {
            case TransactionIntentResponse.STATUS_PENDING: // Pending
                return activity.getString(R.string.msg_pp_status_pending_epay);
            case TransactionIntentResponse.STATUS_SENT: // Sent
                return activity.getString(R.string.msg_pp_status_sent_epay);
            case TransactionIntentResponse.STATUS_COMPLETED: // Final
                switch (result) {
                    case TransactionIntentResponse.RESULT_DECLINED:
                        return activity.getString(R.string.msg_pp_status_declined_dynamic, result);
                    case TransactionIntentResponse.RESULT_CANCELLED:
                        return activity.getString(R.string.msg_pp_status_cancelled);
                    case TransactionIntentResponse.RESULT_FAILED:
                        return activity.getString(R.string.msg_pp_status_failed_epay);
                    case TransactionIntentResponse.RESULT_UNKNOWN:
                        return activity.getString(R.string.msg_pp_result_not_received);
                    case TransactionIntentResponse.RESULT_BUSY:
                        return activity.getString(R.string.msg_pp_status_busy);
                    case TransactionIntentResponse.RESULT_MAX_TRANSACTIONS:
                        return activity.getString(R.string.msg_pp_status_max_transactions);
                    case 8:
                        return activity.getString(R.string.msg_pp_status_timeout);
                    default:
                        return activity.getString(R.string.msg_pp_status_unknown_result, result);
                }
            // Statuses other than 1, 2 and 3 are reported with their number in the unknown-status
            // text.
            default:
                return activity.getString(R.string.msg_pp_status_unknown, status);
        }
    }

    /**
     * Shared failure exit. It removes the cancel option and the dialog, stops all scheduled polls,
     * and reports the error on the UI thread. Shutting down a scheduler that has already stopped
     * has no effect.
     */
    private void handleFailure(String error) {
        disableCancelButton();
        dismissProgress();
        if (scheduler != null) scheduler.shutdownNow();
        // If the activity is finishing, the listener is not called at all, so a closed screen does
        // not receive UI callbacks.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> listener.onPaymentFailure(error));
        }
    }

    /**
     * Updates the dialog only while it is showing, and posts to the UI thread, so callers on
     * executor or callback threads can use it.
     */
    private void updateProgress(String title, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            });
        }
    }

    /**
     * Posts the dismissal to the UI thread and does nothing when the dialog is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> progressDialog.dismiss());
        }
    }

    /**
     * Returns the signature's hash value if it parses as a yyyyMMddHHmmss timestamp,
     * otherwise {@code authTimestamp}.
     */
    private static String resolveSignatureTimestamp(AuthorizationSignature sig, String authTimestamp) {
        // A null or empty hash skips parsing and uses the request timestamp.
        String hash = sig.getHash();
        if (hash != null && !hash.isEmpty()) {
            try {
                // DateFormat.parse only needs the pattern to match at the start of the string, and
                // the formatter is lenient by default. So any hash whose first 14 characters parse
                // as the pattern is accepted and returned whole.
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(hash);
                return hash;
            } catch (ParseException ignored) {
                // Not a timestamp; use the request timestamp
                return authTimestamp;
            }
        }
        return authTimestamp;
    }

    /**
     * Converts a hex-encoded signature to Base64. Null, empty and non-hex
     * inputs are returned unchanged.
     */
    private static String toBase64Sig(String raw) {
        // Null and empty inputs are returned as they are before the hex scan.
        if (raw == null || raw.isEmpty()) return raw;

        // Detect pure hex (hex chars only).
        for (int i = 0; i < raw.length(); i++) {
            // A single character outside 0-9, A-F and a-f means the value is not hex, and it is
            // returned unchanged. Mixed-case hex is accepted.
            char c = raw.charAt(i);
            boolean hex = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
            if (!hex) return raw; // not hex — leave as-is
        }

        int len = raw.length();
        byte[] bytes = new byte[len / 2];
        // Each pair of hex characters becomes one byte, high nibble first. For example, "0aFF"
        // gives the bytes 0x0A and 0xFF.
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(raw.charAt(i), 16) << 4)
                    + Character.digit(raw.charAt(i + 1), 16));
        }
        // NO_WRAP keeps the result on one line for JSON. The bytes 0x0A and 0xFF encode to "Cv8=".
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
