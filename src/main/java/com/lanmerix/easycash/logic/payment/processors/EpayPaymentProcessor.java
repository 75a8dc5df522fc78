/*
 * Runs card or IRIS payments, refunds and voids on an Epay WebECR terminal through a Retrofit REST
 * client. Each public entry point first calls init and reads the provider settings from the
 * PaymentMethod JSON. It then makes sure Epay tokens exist, builds the API client, and asks the
 * configured e-invoicing provider for an authorization signature. After that, a payment or refund
 * starts a transaction intent and polls its status every two seconds, while a void sends a single
 * void request. Every path ends either in handleFailure or in listener.onPaymentSuccess, and both
 * shut down the scheduler. All per-operation state lives in instance fields that init resets, so
 * one instance runs one operation at a time.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.epay_webecr.api.EpayTokenAuthenticator;
import com.lanmerix.easycash.eftpos.epay_webecr.api.EpayWebEcrApi;
import com.lanmerix.easycash.eftpos.epay_webecr.models.ProviderData;
import com.lanmerix.easycash.eftpos.epay_webecr.models.Transaction;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TransactionInitialResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TransactionIntentResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.VoidTransactionResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.service.EpayCredentialsManager;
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
 * Implements the payment processor contract for Epay. The fields below hold both the configuration
 * and the progress of the operation currently running, and init overwrites them at the start of
 * each operation.
 */
public class EpayPaymentProcessor implements IPaymentProcessor {
    private static final String TAG = "EpayPaymentProcessor";

    // Κλάσεις και Πεδία Κλάσης
    private Activity activity;
    private PaymentResultListener listener;
    /**
     * Recreated by init for every operation. updateProgress, dismissProgress and the polling
     * message only touch it while it is showing.
     */
    private LoadingDialog progressDialog;
    /**
     * A new single-thread scheduler is made in init because every terminal path calls shutdownNow
     * on the previous one. Status polls run on this scheduler.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Holds the delayed status request that was scheduled last. It is cancelled before the next
     * one is scheduled and when the user cancels the wait.
     */
    private ScheduledFuture<?> currentPollingTask;
    /**
     * Used off the UI thread for the payment-method and document-type lookups.
     */
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null until initEpayApiService runs inside onTokensReady, so every Epay call must come
     * after tokens are ready.
     */
    private EpayWebEcrApi epayApiService;

    // Πεδία ειδικά για την Epay (αρχικοποιούνται από το PaymentMethod)
    private String epayApiKey;
    /**
     * Sent as the terminal path parameter for initiate and void requests, and stored as the TID in
     * preload results.
     */
    private String epayTerminalId;
    /**
     * Both preload values come from the config. preloadExpiration is 30 when the key is missing.
     */
    private boolean preloadEnabled;
    private int preloadExpiration;

    // Helper πεδία για τη ροή
    private double tipAmount;
    /**
     * Built in startEpayTransaction from the document series, number and timestamp. It is sent
     * with the intent and copied into the result details.
     */
    private String currentCustomerReference;
    private String pendingIntentId; // Αποθηκεύει το ID της εκκρεμούς συναλλαγής
    private volatile boolean cancelRequested; // Flag για ασφαλή ακύρωση
    private long pollingStartTime;  // Η στιγμή που ξεκίνησαν τα polling (για UI)

    /**
     * Starts a sale payment. The document type comes from originalDocumentTypeId, and the cart is
     * passed on so the net and VAT amounts can be summed from its lines.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart, int originalDocumentTypeId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // Must run first, because handleFailure, the dialog and the database all use fields that
        // init sets.
        init(activity, listener);
        this.tipAmount = tipAmount;

        // A missing or invalid config fails here, before any network call or token check.
        if (!parsePaymentMethodConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "Epay WebECR"));
            return;
        }

        progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "ePay"));

        // The API client is built only once tokens are ready, because its interceptor reads the
        // access token from preferences on every request.
        EpayCredentialsManager.ensureTokens(activity, new EpayCredentialsManager.TokenCallback() {
            @Override
            public void onTokensReady() {
                initEpayApiService();
                initiateAuthorizationSignature(totalAmount, tipAmount, cart, "PAYMENT", null, paymentMethod, originalDocumentTypeId);
            }
            @Override
            public void onTokensFailure(String error) {
                handleFailure(activity.getString(R.string.msg_pp_auth_failure, "Epay", error));
            }
        });
    }

    /**
     * Refunds a stored sale. The original payment method is looked up by the name saved on the
     * sale, so its Epay settings are used again.
     */
    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            // The database lookup runs on a worker thread, and its result is handed back to the UI
            // thread before the dialog and the token check.
            AppExecutorService.getDbExecutor().execute(() -> {
                PaymentMethod originalPaymentMethod = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (originalPaymentMethod == null) {
                        handleFailure(activity.getString(R.string.msg_pp_original_payment_method_not_found));
                    } else {
                        if (!parsePaymentMethodConfig(originalPaymentMethod)) {
                            handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "Epay WebECR"));
                            return;
                        }
                        progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "ePay Refund"));
                        EpayCredentialsManager.ensureTokens(activity, new EpayCredentialsManager.TokenCallback() {
                            @Override
                            public void onTokensReady() {
                                initEpayApiService();
                                // The cart is null, so the VAT split is the original sale's. The
                                // document type id is -1 because refunds choose a credit-note
                                // type by code instead.
                                initiateAuthorizationSignature(saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND", saleToRefund, originalPaymentMethod, -1);
                            }
                            @Override
                            public void onTokensFailure(String error) {
                                handleFailure(activity.getString(R.string.msg_pp_auth_failure_refund, "Epay", error));
                            }
                        });
                    }
                });
            });
        });
    }

    /**
     * Voids a stored sale using the Epay transaction id that was saved in its providerDetailsJson
     * when it was paid.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            AppExecutorService.getDbExecutor().execute(() -> {
                PaymentMethod paymentMethod = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    // A null payment method also lands here, because parsePaymentMethodConfig
                    // returns false for null.
                    if (!parsePaymentMethodConfig(paymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_in_payment_method, "Epay WebECR"));
                        return;
                    }

                    // Without a stored transaction id there is nothing to void, so the flow stops
                    // before any token or signature work.
                    POSTransactionDetails posDetails = new Gson().fromJson(saleToVoid.providerDetailsJson, POSTransactionDetails.class);
                    if (posDetails == null || posDetails.getTransactionId() == null) {
                        handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found));
                        return;
                    }

                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "ePay Void"));

                    EpayCredentialsManager.ensureTokens(activity, new EpayCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady() {
                            initEpayApiService();
                            // Tip is 0, and the total goes only into the authorization request.
                            // The Epay void itself references the original transaction id.
                            initiateAuthorizationSignature(saleToVoid.totalGrossAmount, 0, null, "VOID", saleToVoid, paymentMethod, -1);
                        }
                        @Override
                        public void onTokensFailure(String error) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure_void, "Epay", error));
                        }
                    });
                });
            });
        });
    }

    /**
     * Resets all per-operation state. cancelRequested and pendingIntentId are cleared so flags
     * left over from an earlier operation cannot block or confuse this one.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.progressDialog = new LoadingDialog(activity);
        this.cancelRequested = false;
        this.pendingIntentId = null;
    }

    /**
     * Returns true only when both api_key and terminal_id are non-empty, because optString yields
     * an empty string for missing keys. A non-numeric preload_expiration such as "abc" throws
     * NumberFormatException and returns false. Fields read before the failure keep their new
     * values.
     */
    private boolean parsePaymentMethodConfig(PaymentMethod paymentMethod) {
        if (paymentMethod == null || paymentMethod.getProviderConfigJson() == null) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
            this.epayApiKey = config.optString("api_key");
            this.epayTerminalId = config.optString("terminal_id");
            this.preloadEnabled = config.optBoolean("preload_enabled", false);
            String expStr = config.optString("preload_expiration", "30");
            this.preloadExpiration = Integer.parseInt(expStr);
            return !epayApiKey.isEmpty() && !epayTerminalId.isEmpty();
        } catch (JSONException | NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds the Retrofit client for the Epay API. The 190-second connect, read and write timeouts
     * apply to every call, including each status poll.
     */
    private void initEpayApiService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        // Τα headers με διαπιστευτήρια δεν γράφονται στα logs
        logging.redactHeader("Authorization");
        logging.redactHeader("X-Api-Key");

        // OkHttp calls the authenticator on 401 responses, while the interceptor adds the
        // credentials to every outgoing request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(190, TimeUnit.SECONDS)
                .readTimeout(190, TimeUnit.SECONDS)
                .writeTimeout(190, TimeUnit.SECONDS)
                .authenticator(new EpayTokenAuthenticator(this.activity))
                .addInterceptor(chain -> {
                    // The token is read from EpayGlobalPrefs on each request rather than once.
                    // This way a token stored later by the credentials manager or the
                    // authenticator is used by the next call.
                    Request original = chain.request();

                    SharedPreferences prefs = activity.getSharedPreferences(EpayCredentialsManager.PREFS_NAME, Context.MODE_PRIVATE);
                    String currentAccessToken = prefs.getString("access_token", "");

                    // header() replaces any existing Authorization and X-Api-Key values, while
                    // addHeader() appends Accept and User-Agent.
                    Request request = original.newBuilder()
                            .header("Authorization", "Bearer " + currentAccessToken)
                            .addHeader("Accept", "application/json")
                            .addHeader("User-Agent", "EasyCash-Android")
                            .header("X-Api-Key", this.epayApiKey)
                            .build();

                    return chain.proceed(request);
                })
                .addInterceptor(logging)
                .build();

        // Only the value PRODUCTION, in any letter case, selects the production URL. Any other
        // value, or a missing one, uses the demo URL.
        String environment = sharedPreferences.getString("einvoicing_environment", "DEMO");
        String baseUrl;
        if ("PRODUCTION".equalsIgnoreCase(environment)) {
            baseUrl = ConfigProvider.getBySlug(activity, "provider_url",
                    "epay_base_url", R.string.epay_base_url);
        } else {
            baseUrl = ConfigProvider.getBySlug(activity, "provider_url",
                    "epay_base_url_demo", R.string.epay_base_url_demo);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        epayApiService = retrofit.create(EpayWebEcrApi.class);
    }

    /**
     * Fetches the authorization signature and then dispatches to the payment, refund or void step.
     * The database lookups run on a worker thread, and the provider call is started on the UI
     * thread.
     */
    private void initiateAuthorizationSignature(double totalAmount, double tipAmount, List<CartItem> cart, String transactionType, Sale originalSale, PaymentMethod paymentMethod, int originalDocTypeId) {
        updateProgress(activity.getString(R.string.msg_pp_authorization_sig), activity.getString(R.string.msg_pp_fetching_signature));
        this.tipAmount = tipAmount;

        // The e-invoicing provider preference chooses the signature service. An unsupported or
        // missing provider fails before any database work.
        String providerName = sharedPreferences.getString("einvoicing_provider", null);
        IAuthorizationService authService = AuthorizationServiceFactory.getService(providerName);
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        AppExecutorService.getDbExecutor().execute(() -> {
            DocumentType docType = null;
            POSTransactionDetails details_temp = null;

            // Refund and void use a credit-note document type. The behavior registry supplies the
            // code, and without a behavior the fallback uses the prefix. For example, "11.1" maps
            // to "11.4", and any code not starting with "11." maps to "5.2".
            if (("REFUND".equals(transactionType) || "VOID".equals(transactionType)) && originalSale != null) {
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String cnCode;
                if (behavior != null) {
                    cnCode = behavior.getCreditNoteCode();
                } else {
                    cnCode = originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2";
                }
                docType = db.documentTypeDao().getByCode(cnCode);
                Gson gson = new Gson();
                // Parsed here so the void path can read the original Epay transaction id in
                // onSuccess.
                details_temp = gson.fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
            } else {
                docType = db.documentTypeDao().getById(originalDocTypeId);
            }

            final DocumentType finalDocType = docType;
            final POSTransactionDetails finalDetails = details_temp;

            // May run on the worker thread. handleFailure posts its UI work with runOnUiThread, so
            // it can be called from here.
            if (finalDocType == null) {
                handleFailure(activity.getString(R.string.msg_pp_signature_not_found));
                return;
            }

            String vatNumber = sharedPreferences.getString("company_vat_number", "");
            String branchId = sharedPreferences.getString("company_branch_id", "0");
            // Uses Locale.US and the device clock. The same string later serves as the
            // fallback signature timestamp and as part of the customer reference.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // The amount is converted to integer cents with rounding. For example, 12.40 becomes
            // 1240.
            int totalAmountInt = (int) Math.round(totalAmount * 100);
            int netAmountInt, vatAmountInt;

            // With a cart, net and VAT are each summed over all items and rounded only once. So
            // the two values can differ by a cent from totalAmountInt.
            if (cart != null && !cart.isEmpty()) {
                netAmountInt = (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100);
                vatAmountInt = (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100);
            } else if (originalSale != null) {
                // A refund or void signs with the original sale's own net and VAT.
                netAmountInt = (int) Math.round(originalSale.totalNetValue * 100);
                vatAmountInt = (int) Math.round(originalSale.totalVatAmount * 100);
            } else {
                // Without a cart or sale, VAT is taken as 24/124 of the gross and net is whatever
                // remains. For example, 12.40 gives VAT 2.40 (240) and net 1240 - 240 = 1000, so
                // net plus VAT always equals the total here.
                double vatAmount = totalAmount * 0.24 / 1.24;
                vatAmountInt = (int) Math.round(vatAmount * 100);
                netAmountInt = totalAmountInt - vatAmountInt;
            }
            
            // Το terminalTid είναι το ανθρώπινα αναγνώσιμο TID από το config του τρόπου πληρωμής
            String terminalTid = "";
            try {
                JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
                terminalTid = config.optString("terminal_tid");
            } catch (JSONException e) {
                // Αγνοείται
            }


            // The document number sent is the type's nextNumber as text. The signature therefore
            // refers to the number the next document is expected to get.
            AuthorizationRequest authRequest = new AuthorizationRequest(
                    vatNumber, branchId, terminalTid, // Το terminalTid είναι το TID.
                    finalDocType.code, finalDocType.defaultSeries, String.valueOf(finalDocType.nextNumber),
                    timestamp, totalAmountInt, netAmountInt, vatAmountInt
            );
            authRequest.gatewayType = "EPAY"; // Ορίζουμε τον τύπο της πύλης

            // The provider credentials come entirely from the einvoicing_* preferences. Missing
            // values become empty strings.
            String authKey = sharedPreferences.getString("einvoicing_api_key", "");

            ProviderCredentials credentials = new ProviderCredentials(
                    authKey,
                    null,
                    sharedPreferences.getString("einvoicing_username", ""),
                    sharedPreferences.getString("einvoicing_password", "")
            );

            activity.runOnUiThread(() -> {
                authService.getAuthorizationSignature(activity, credentials, authRequest, new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature signature) {
                        // A void sends only the original transaction id. A refund starts an intent
                        // with type 1 and a payment with type 0.
                        if ("VOID".equals(transactionType)) {
                            startEpayVoidTxn(finalDetails.getTransactionId(), signature);
                        } else {
                            boolean isRefund = "REFUND".equals(transactionType);
                            startEpayTransaction(authRequest, signature, isRefund ? 1 : 0, paymentMethod);
                        }
                    }
                    @Override public void onFailure(String errorMessage) {
                        handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, errorMessage));
                    }
                });
            });
        });
    }

    /**
     * Starts an Epay transaction intent carrying the signature data. If the intent is accepted,
     * polling begins with attempt 0.
     */
    private void startEpayTransaction(AuthorizationRequest authRequest, AuthorizationSignature signature, int transactionType, PaymentMethod paymentMethod) {
        updateProgress(activity.getString(R.string.title_epay), activity.getString(R.string.msg_pp_starting_transaction));

        // Ανάκτηση του payment_type από το παραμετροποιήσιμο config
        int paymentType = 0; // Ορισμός 0 ως εξ ορισμού
        // payment_type is read from the config, with 0 used when the key is missing. Preload mode
        // later clears it.
        try {
            JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
            paymentType = config.optInt("payment_type", 0);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse payment_type from config, defaulting to 0.");
        }

        // Keeps only ASCII letters and digits. For example, series "A-1" and number "42" become
        // "A142" followed by the 14-digit timestamp.
        String rawRef = authRequest.docSeries + authRequest.docNumber + authRequest.timestamp;
        currentCustomerReference = rawRef.replaceAll("[^a-zA-Z0-9]", "");

        // Ανάκτηση ID πάροχου (Provider ID)
        int providerIdInt = AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null));

        // Εξαγωγή timestamp από το signature hash
        String signatureTimestamp = resolveSignatureTimestamp(signature, authRequest.timestamp);

        // Amounts are passed in cents, exactly as they were signed. The signature timestamp is the
        // hash when it parses as a date, and the request time otherwise.
        ProviderData providerData = new ProviderData(
                signature.getUid(), null, signatureTimestamp,
                authRequest.netAmountCents, authRequest.vatAmountCents, authRequest.totalAmountCents, providerIdInt, signature.getSignature()
        );

        // The tip is converted to cents with Math.round, as the totals were.
        TransactionIntentRequest transactionRequest = new TransactionIntentRequest(
                transactionType,
                authRequest.totalAmountCents,
                (int) Math.round(this.tipAmount * 100),
                978,
                currentCustomerReference,
                providerData,
                paymentType // Περνάμε το ανακτηθέν paymentType
        );

        if (preloadEnabled) {
            transactionRequest.setPreloadTransaction(true);
            transactionRequest.setPreloadExpiration(preloadExpiration);
            transactionRequest.setPaymentType(null); // Το σώμα preload δεν θα πρέπει να περιλαμβάνει paymentType
        }

        LogHelper.d(TAG, "Epay ProviderData sent to POS: " + new Gson().toJson(providerData));
        LogHelper.d(TAG, "Epay Full TransactionIntentRequest: " + new Gson().toJson(transactionRequest));

        // The enqueue callbacks run off the calling thread, so every UI change goes through
        // runOnUiThread in the helpers.
        epayApiService.initiateTransaction(this.epayTerminalId, transactionRequest).enqueue(new Callback<TransactionInitialResponse>() {
            @Override
            public void onResponse(Call<TransactionInitialResponse> call, Response<TransactionInitialResponse> response) {
                // A reply that arrives after the user cancelled is dropped. This stops it from
                // starting polling or reporting a second outcome.
                if (cancelRequested) { return; }
                if (response.isSuccessful() && response.body() != null) {
                    int result = response.body().getResult();
                    int status = response.body().getStatus();
                    LogHelper.d(TAG, "Epay txninit Response: " + new Gson().toJson(response.body()));

                    // Only results 1 and 5 count as accepted. Any other result is turned into a
                    // message by getEpayErrorReason using the returned status and result.
                    if (result == 1 || result == 5) {
                        updateProgress(activity.getString(R.string.title_epay), activity.getString(R.string.msg_pp_waiting));
                        pendingIntentId = response.body().getTransactionId();
                        startEpayPolling(response.body().getTransactionId(), 0, signature);
                    } else {
                        handleFailure(getEpayErrorReason(status, result));
                    }
                } else {
                    // Covers non-2xx responses and empty bodies. No error body is read.
                    handleFailure(activity.getString(R.string.msg_epay_start_failure));
                }
            }

            @Override
            public void onFailure(Call<TransactionInitialResponse> call, Throwable t) { if (!cancelRequested) handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage())); }
        });
    }

    /**
     * Reports a preload as a success without fetching transaction details. The result carries only
     * the intent id, terminal id, customer reference, preload flag and the signature in hex.
     */
    private void handlePreloadSuccess(String transactionId, AuthorizationSignature signature) {
        POSTransactionDetails details = new POSTransactionDetails();
        details.setTransactionId(transactionId);
        details.setTid(this.epayTerminalId); 
        details.setCustomerReference(this.currentCustomerReference);
        details.setPreload(true);

        PaymentProcessingDetails paymentDetails = new PaymentProcessingDetails(
                transactionId,
                this.epayTerminalId,
                signature.getSignatureHex(),
                AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null))
        );
        paymentDetails.setPosTransactionDetails(details);

        disableCancelButton();
        dismissProgress();
        // Stops any further scheduled polls before the listener is told.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        listener.onPaymentSuccess(paymentDetails);
    }

    /**
     * Sends the void for the original transaction. An HTTP success still goes through
     * handleVoidSuccess, which checks the returned result and voided flag.
     */
    private void startEpayVoidTxn(String originalTransactionId, AuthorizationSignature aadeSignature) {
        updateProgress(activity.getString(R.string.title_epay), activity.getString(R.string.msg_pp_sending_void_request));
        TxnVoidRequest voidRequest = new TxnVoidRequest(originalTransactionId, 2);
        epayApiService.voidTransaction(this.epayTerminalId, voidRequest).enqueue(new Callback<VoidTransactionResponse>() {
            @Override public void onResponse(Call<VoidTransactionResponse> call, Response<VoidTransactionResponse> r) {
                if (r.isSuccessful() && r.body() != null) {
                    handleVoidSuccess(r.body(), aadeSignature);
                } else {
                    handleFailure(activity.getString(R.string.msg_pp_void_not_approved));
                }
            }
            @Override public void onFailure(Call<VoidTransactionResponse> c, Throwable t) { handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage())); }
        });
    }

    /**
     * Polls the transaction status. Each attempt schedules one request after 2 s, and the next
     * attempt is scheduled only from that request's callback, so at most one poll is outstanding.
     * Attempt 90 stops with a timeout, which means at least 180 s of waiting.
     */
    private void startEpayPolling(String transactionId, final int attempt, AuthorizationSignature signature) {
        if (cancelRequested) { return; }

        // Capture real start time on first attempt for accurate elapsed time
        if (attempt == 0) {
            // Set only on attempt 0, so the elapsed seconds shown are measured from the first poll
            // of this transaction.
            pollingStartTime = System.currentTimeMillis();
        }

        // Checked before scheduling, so exactly 90 status requests are made at most (attempts 0
        // through 89).
        if (attempt >= PaymentConfig.MAX_POLLING_ATTEMPTS) {
            handleFailure(this.activity.getString(R.string.msg_pp_timeout));
            return;
        }

        // Fixed 2s polling interval; cancel threshold ~45s from real start
        int cancelThreshold = 22;

        // Calculate REAL elapsed time from start (not attempt * interval, which drifts)
        int realElapsedSec = (int) ((System.currentTimeMillis() - pollingStartTime) / 1000);

        LogHelper.d(TAG, "Polling attempt " + attempt + "/" + PaymentConfig.MAX_POLLING_ATTEMPTS + " (elapsed " + realElapsedSec + "s), cancel button threshold at attempt " + cancelThreshold);

        // The counter is shown starting at 1. For example, attempt 0 displays "1/90 (0s)".
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.setMessage(
                    activity.getString(R.string.msg_pp_waiting) + " " + (attempt + 1) + "/" + PaymentConfig.MAX_POLLING_ATTEMPTS + " (" + realElapsedSec + "s)"
                );
            });
        }

        // Show Cancel button once the threshold is reached
        if (attempt >= cancelThreshold) {
            // This runs again on every later attempt, which simply sets the same cancel action
            // once more.
            enableCancelButton();
        }

        // Normally the previous task has already run by now. The cancel only matters if a poll is
        // still pending.
        if (currentPollingTask != null) {
            currentPollingTask.cancel(true);
        }

        final long pollStartTime = System.currentTimeMillis();

        currentPollingTask = scheduler.schedule(() -> {
            epayApiService.getTransactionStatus(transactionId).enqueue(new Callback<TransactionIntentResponse>() {
                @Override
                public void onResponse(Call<TransactionIntentResponse> call, Response<TransactionIntentResponse> response) {
                    if (cancelRequested) { return; }
                    long elapsed = System.currentTimeMillis() - pollStartTime;
                    LogHelper.d(TAG, "Epay poll response in " + elapsed + "ms");
                    if (response.isSuccessful() && response.body() != null) {
                        TransactionIntentResponse data = response.body();
                        int status = data.getStatus();
                        int result = data.getResult();
                        LogHelper.d(TAG, "Epay Polling: Status=" + status + ", Result=" + result);

                        // The preload finish is recognised only when preload is enabled. Otherwise
                        // status 2 just continues polling.
                        if (preloadEnabled && status == 2 && result == 5) {
                            LogHelper.i(TAG, "Preload successful (Status 2, Result 5). Finishing sale.");
                            handlePreloadSuccess(transactionId, signature);
                        } else if (status == TransactionIntentResponse.STATUS_COMPLETED) {
                            if (result == TransactionIntentResponse.RESULT_APPROVED) handlePollingSuccess(data, signature); else handleFailure(getEpayErrorReason(status, result));
                        } else {
                            startEpayPolling(transactionId, attempt + 1, signature);
                        }
                    } else {
                        // HTTP errors and empty bodies do not end the wait. They count as one
                        // attempt and polling continues.
                        startEpayPolling(transactionId, attempt + 1, signature);
                    }
                }
                // There is no cancel check here, but the call below returns at once when
                // cancelRequested is set.
                @Override public void onFailure(Call<TransactionIntentResponse> c, Throwable t) {
                    long elapsed = System.currentTimeMillis() - pollStartTime;
                    LogHelper.d(TAG, "Epay poll failure in " + elapsed + "ms: " + t.getMessage());
                    startEpayPolling(transactionId, attempt + 1, signature);
                }
            });
        }, PaymentConfig.POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Maps the status and result to a message. Status 1 and 2 ignore the result, status 3 switches
     * on it, and any other status gives the unknown-status message. For example, status 3 with
     * result 4 gives the failed message.
     */
    private String getEpayErrorReason(int status, int result) {
        switch (status) {
            case TransactionIntentResponse.STATUS_PENDING: return activity.getString(R.string.msg_pp_status_pending_epay);
            case TransactionIntentResponse.STATUS_SENT: return activity.getString(R.string.msg_pp_status_sent_epay);
            case TransactionIntentResponse.STATUS_COMPLETED:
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
                    default:
                        return activity.getString(R.string.msg_pp_status_unknown_result, result);
                }
            default: return activity.getString(R.string.msg_pp_status_unknown, status);
        }
    }

    /**
     * Fetches the full record of the completed transaction and turns it into the success result,
     * including the myDATA payment code override.
     */
    private void handlePollingSuccess(TransactionIntentResponse response, AuthorizationSignature aadeSignature) {
        updateProgress(activity.getString(R.string.title_epay), activity.getString(R.string.msg_pp_fetching_details));

        // The details are looked up by response.getTransaction(), while the ids stored in the
        // result come from getTransactionId() and getTerminal() of the status response.
        epayApiService.getTransactionDetails(response.getTransaction()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> r) {
                if (cancelRequested) { return; }
                if (r.isSuccessful() && r.body() != null) {
                    // Χειροκίνητο parsing του JSON αντικειμένου
                    JsonObject json = r.body();

                    POSTransactionDetails details = new POSTransactionDetails();
                    // Missing or JSON-null fields default to 0 for numbers and null for strings. A
                    // missing STAN therefore becomes 0, which the IRIS check below depends on.
                    details.setStan(json.has("STAN") && !json.get("STAN").isJsonNull() ? json.get("STAN").getAsInt() : 0);
                    details.setRrn(json.has("RRN") && !json.get("RRN").isJsonNull() ? json.get("RRN").getAsString() : null);
                    details.setAuthCode(json.has("AuthCode") && !json.get("AuthCode").isJsonNull() ? json.get("AuthCode").getAsString() : null);
                    details.setTid(json.has("TID") && !json.get("TID").isJsonNull() ? json.get("TID").getAsString() : null);
                    details.setAmount(json.has("Amount") && !json.get("Amount").isJsonNull() ? json.get("Amount").getAsInt() : 0);
                    details.setTipAmount(json.has("TipAmount") && !json.get("TipAmount").isJsonNull() ? json.get("TipAmount").getAsInt() : 0);
                    details.setTransactionId(response.getTransactionId());
                    details.setCustomerReference(currentCustomerReference);

                    PaymentProcessingDetails paymentDetails = new PaymentProcessingDetails(
                        response.getTransactionId(), response.getTerminal(),
                        aadeSignature != null ? aadeSignature.getSignatureHex() : null,
                        aadeSignature != null ? AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)) : 0
                    );
                    // 0=Card, 1=IRIS
                    int epayPaymentType = -1; // -1 όταν ο πάροχος δεν επιστρέφει PaymentType
                    // Stays -1 when the field is missing or null, and then only the STAN decides.
                    if (json.has("PaymentType") && !json.get("PaymentType").isJsonNull()) {
                        epayPaymentType = json.get("PaymentType").getAsInt();
                    }

                    // Η πληρωμή θεωρείται IRIS αν ο πάροχος δηλώσει PaymentType = 1
                    // ή αν δεν υπάρχει STAN (System Trace Audit Number).
                    boolean isIris = (epayPaymentType == 1 || details.getStan() == 0);

                    if (isIris) {
                        LogHelper.d(TAG, "ePay response indicates IRIS payment (PaymentType=" + epayPaymentType + ", STAN=" + details.getStan() + "). Overriding myDATA code to 8.");
                        paymentDetails.setOverrideMyDataPaymentCode("8");
                    } else if (epayPaymentType == 0) { // Ο πάροχος δήλωσε Card
                        LogHelper.d(TAG, "ePay response indicates card payment (PaymentType=" + epayPaymentType + "). Overriding myDATA code to 7.");
                        paymentDetails.setOverrideMyDataPaymentCode("7");
                    } // Για άλλες τιμές PaymentType δεν γίνεται override.

                    paymentDetails.setPosTransactionDetails(details);

                    // Disable the cancel button and dismiss the progress dialog
                    disableCancelButton();
                    dismissProgress();
                    // Stops polling before reporting success, so no late poll can trigger a second
                    // callback.
                    scheduler.shutdownNow();
                    listener.onPaymentSuccess(paymentDetails);
                } else {
                    handleFailure(activity.getString(R.string.msg_pp_fetching_details_failure));
                }
            }
            @Override
            public void onFailure(Call<JsonObject> c, Throwable t) {
                if (cancelRequested) { return; }
                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
            }
        });
    }

    /**
     * Accepts a void only when the result is 1 and, if a transaction object is present, that
     * object reports voided. When the result is 1 and there is no transaction object, it succeeds
     * with null ids.
     */
    private void handleVoidSuccess(VoidTransactionResponse response, AuthorizationSignature aadeSignature) {
        disableCancelButton();
        Transaction tx = response.getTransactionObject();

        if (response.getResult() != 1 || (tx != null && !tx.isVoided())) {
            LogHelper.w(TAG, "Void δεν ολοκληρώθηκε. Result=" + response.getResult()
                    + ", Voided=" + (tx != null ? tx.isVoided() : "null")
                    + ", Response=" + new Gson().toJson(response));
            handleFailure(activity.getString(R.string.msg_epay_void_not_completed));
            return;
        }

        POSTransactionDetails details = new POSTransactionDetails();
        details.setTid(response.getTerminal());
        if (tx != null) {
            details.setTransactionId(tx.getId());
            details.setRrn(tx.getRrn());
            details.setAuthCode(tx.getAuthCode());
            details.setStan(tx.getStan());
            details.setAmount(tx.getAmount());
        }

        // Passes the raw signature value, whereas the payment and preload paths pass
        // getSignatureHex().
        PaymentProcessingDetails paymentDetails = new PaymentProcessingDetails(
                tx != null ? tx.getId() : null, response.getTerminal(),
                aadeSignature.getSignature(),
                aadeSignature != null ? 
                    AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)) : 0
        );
        paymentDetails.setPosTransactionDetails(details);
        dismissProgress();
        scheduler.shutdownNow();
        listener.onPaymentSuccess(paymentDetails);
    }

    /**
     * Εμφανίζει το κουμπί Cancel ώστε ο υπεύθυνος να μπορεί να ακυρώσει
     * την αναμονή αν η συναλλαγή έχει κολλήσει.
     */
    private void enableCancelButton() {
        // Called from polling callbacks off the UI thread, so the dialog change is posted to the
        // UI thread.
        LogHelper.d(TAG, "Cancel button enabled.");
        if (progressDialog != null && activity != null) {
            activity.runOnUiThread(() -> {
                progressDialog.setCancelEnabled(true, () -> cancelPendingTransaction());
            });
        }
    }

    /**
     * Every success and failure path calls this, so the cancel action cannot fire after an outcome
     * has been reported.
     */
    private void disableCancelButton() {
        if (progressDialog != null && activity != null) {
            activity.runOnUiThread(() -> {
                progressDialog.setCancelEnabled(false, null);
            });
        }
    }

    /**
     * Διακόπτει την αναμονή της εκκρεμούς συναλλαγής και το polling.
     */
    private void cancelPendingTransaction() {
        // The flag is set first, so any Epay callback already in flight drops its result instead
        // of reporting it. Only local waiting stops here, and no request is sent to the Epay API.
        LogHelper.i(TAG, activity.getString(R.string.msg_pp_wait_cancelled));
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
     * The common failure exit. It may be called from any thread, because UI work and the listener
     * call are posted to the UI thread. If the activity is finishing, the listener is never told.
     */
    private void handleFailure(String errorMessage) {
        disableCancelButton();
        dismissProgress();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        // The listener call is skipped when the activity is null or finishing, so in that case the
        // caller gets no outcome.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> listener.onPaymentFailure(errorMessage));
        }
    }

    /**
     * Does nothing when the dialog is not showing. The showing check runs on the calling thread,
     * and the update itself is posted to the UI thread.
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
     * Empty because the flow is purely network-based and uses no activity result.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Επιστρέφει το hash της υπογραφής αν είναι έγκυρο timestamp (yyyyMMddHHmmss),
     * αλλιώς το fallback timestamp.
     */
    private static String resolveSignatureTimestamp(AuthorizationSignature sig, String fallbackTimestamp) {
        // The whole hash is returned when a date can be parsed from its start. SimpleDateFormat is
        // lenient by default, and parse(String) does not need to consume the entire string, so a
        // hash that merely begins with 14 digits is accepted.
        String hash = sig.getHash();
        if (hash != null && !hash.isEmpty()) {
            try {
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(hash);
                return hash;
            } catch (ParseException ignore) {}
        }
        return fallbackTimestamp;
    }
}
