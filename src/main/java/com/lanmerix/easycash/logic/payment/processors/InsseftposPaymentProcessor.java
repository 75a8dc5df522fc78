/*
 * Runs card payments, refunds and voids through an INSS bridge and lists the bridge's terminals.
 * Each entry point resets shared state in init, loads the terminal settings and gets tokens before
 * building the HTTP client. It then fetches a fiscal authorization signature from the e-invoicing
 * provider and sends the transaction, polling its status when the first answer is not final. The
 * outcome reaches the caller only through the PaymentResultListener, from handleSuccess,
 * handleFailure or selectTerminal. Before sending, the session id is saved per terminal, so a
 * later call finds an unresolved session and reviews it instead of starting another.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.inss_webecr.api.InsseftposApi;
import com.lanmerix.easycash.eftpos.inss_webecr.models.InsseftposTransactionRequest;
import com.lanmerix.easycash.eftpos.inss_webecr.models.TransactionStatusResponse;
import com.lanmerix.easycash.eftpos.inss_webecr.service.InssCredentialsManager;
import com.lanmerix.easycash.eftpos.inss_webecr.service.InssTokenAuthenticator;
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
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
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
 * Every entry point overwrites activity, listener, scheduler, dialog and config through init, so
 * an instance serves one operation at a time.
 */
public class InsseftposPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "InsseftposProcessor";
    /**
     * Static, so it is shared by all instances in the process: it holds session ids sent by this
     * process whose outcome is still being awaited. The persisted pending record outlives the
     * process, while this set does not, so checkPendingSession can tell a running session from one
     * left behind.
     */
    private static final Set<String> activeSessions = new HashSet<>();
    /**
     * Shared by all instances for the background database lookups; idle threads end on their own.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    /**
     * Set only by checkPendingSession as "pending_session_" plus the terminal TID; forgetSession
     * and startInssTransaction depend on it having run first.
     */
    private String pendingKey;
    /**
     * The last session this instance sent; handleUnknownOutcome uses it for the operator message
     * and to drop it from activeSessions.
     */
    private String activeSessionId;
    /**
     * The token preferences, which also hold the pending session record; assigned in
     * checkPendingSession.
     */
    private SharedPreferences pendingStore;
    private Activity activity;
    private PaymentResultListener listener;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private InsseftposApi inssApiService;

    private LoadingDialog progressDialog;
    /**
     * A new single-thread scheduler is created by every init; handleSuccess, handleFailure and
     * cancellation shut it down.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> currentPollingTask;
    /**
     * Volatile because the cancel button sets it on the UI thread while network callbacks read it.
     */
    private volatile boolean cancelRequested;
    /**
     * Marks polling attempt 0, so the dialog can show real elapsed seconds instead of the attempt
     * count.
     */
    private long pollingStartTime;
    /**
     * Start time for the t+ offsets in the log lines; startInssTransaction resets it when the
     * request is sent.
     */
    private long txnStartTime;
    private String inssTerminalTid;
    private String inssVat;
    /**
     * loadInssConfig overwrites this on every operation; startInssTransaction may replace it with
     * 10, 5, 1002 or 3 for a single request.
     */
    private int inssTransType = 2; // 2=Normal, 10=Refund, 17=IRIS
    /**
     * When true, startInssTransaction sends type 1002 with the authorization timestamp, and
     * success does not need a sequence number.
     */
    private boolean preloadEnabled;
    /**
     * Kept so startInssTransaction can choose type 3 and send the tip in cents.
     */
    private double tipAmount;

    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // init must come first, because every later step reads activity, listener, db, preferences
        // and the dialog from fields.
        init(activity, listener);
        this.txnStartTime = System.currentTimeMillis();
        this.tipAmount = tipAmount;
        LogHelper.d(TAG, "== INSS START PAYMENT == totalAmount=" + totalAmount + ", tipAmount=" + tipAmount + ", docId=" + docId + ", paymentMethod=" + (paymentMethod != null ? paymentMethod.getName() : "null"));
        // Besides checking the settings, this loads the TID that the pending-session key is built
        // from.
        if (!loadInssConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "INSS ERP-EFTPOS"));
            return;
        }
        // Type 17 only comes from the config or the MyData code 8 mapping, and a tip is refused
        // there before any network call.
        if (inssTransType == 17 && tipAmount > 0) {
            handleFailure(activity.getString(R.string.msg_inss_iris_no_tip));
            return;
        }
        // The dialog is shown here because updateProgress and dismissProgress act only while it is
        // showing.
        progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "INSS"));
        // Token retrieval is asynchronous; the API client is built only once a token is ready, so
        // the interceptor has one to attach.
        InssCredentialsManager.ensureTokens(activity, new InssCredentialsManager.TokenCallback() {
            @Override
            public void onTokensReady(String token) {
                initInssApiService();
                initiateAuthorizationSignature(totalAmount, tipAmount, cart, "PAYMENT", null, paymentMethod, docId);
            }
            @Override
            public void onTokensFailure(String error) {
                handleFailure(activity.getString(R.string.msg_pp_auth_failure, "INSS", error));
            }
        });
    }

    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        // init builds a dialog, so it runs on the UI thread. The payment-method lookup runs on a
        // separate thread, and its result comes back to the UI thread.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            this.txnStartTime = System.currentTimeMillis();
            backgroundExecutor.execute(() -> {
                // The method is found by the name stored on the sale; a missing method makes
                // loadInssConfig return false, which reports settings not found.
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (!loadInssConfig(pm)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "INSS"));
                        return;
                    }
                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "INSS Refund"));
                    InssCredentialsManager.ensureTokens(activity, true, new InssCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady(String token) {
                            initInssApiService();
                            // The refund uses the original gross amount, no tip and no cart, so
                            // the signature request gets the sale's own net and VAT. docId -1 is
                            // ignored because the original sale selects the credit-note type.
                            initiateAuthorizationSignature(saleToRefund.totalGrossAmount, 0.0, null, "REFUND", saleToRefund, pm, -1);
                        }
                        @Override
                        public void onTokensFailure(String error) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure, "INSS", error));
                        }
                    });
                });
            });
        });
    }

    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            this.txnStartTime = System.currentTimeMillis();
            backgroundExecutor.execute(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (!loadInssConfig(pm)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "INSS"));
                        return;
                    }
                    progressDialog.show(activity.getString(R.string.fmt_pos_checking_cert, "INSS Void"));
                    InssCredentialsManager.ensureTokens(activity, true, new InssCredentialsManager.TokenCallback() {
                        @Override
                        public void onTokensReady(String token) {
                            initInssApiService();
                            // Same path as a refund; the VOID type later makes
                            // startInssTransaction send type 5 with no amount.
                            initiateAuthorizationSignature(saleToVoid.totalGrossAmount, 0.0, null, "VOID", saleToVoid, pm, -1);
                        }
                        @Override
                        public void onTokensFailure(String error) {
                            handleFailure(activity.getString(R.string.msg_pp_auth_failure, "INSS", error));
                        }
                    });
                });
            });
        });
    }

    /**
     * Clears cancelRequested so a cancel from an earlier operation cannot stop the polling of this
     * one.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.progressDialog = new LoadingDialog(activity);
        this.cancelRequested = false;
    }

    /**
     * Returns false for a null method, a missing or malformed config, or an empty terminal_tid.
     * Example: {"terminal_tid":"T1"} with a MyData code other than 8 gives TID T1, type 2, preload
     * off, and true.
     */
    private boolean loadInssConfig(PaymentMethod paymentMethod) {
        if (paymentMethod == null || paymentMethod.getProviderConfigJson() == null) return false;
        try {
            JSONObject config = new JSONObject(paymentMethod.getProviderConfigJson());
            this.inssTerminalTid = config.optString("terminal_tid", "");
            this.inssVat = config.optString("vat_number", null);
            // TransType from MyData Payment Code mapping (8=IRIS) or fallback to JSON
            if ("8".equals(paymentMethod.getMydataPaymentCode())) {
                this.inssTransType = 17;
            } else {
                this.inssTransType = config.optInt("TransType", 2);
            }
            this.preloadEnabled = config.optBoolean("preload_enabled", false);
            LogHelper.d(TAG, "Config Loaded - TID: " + inssTerminalTid + ", TransType: " + inssTransType);
            // Only the TID is required; the other keys fall back to defaults.
            return !inssTerminalTid.isEmpty();
        } catch (JSONException e) { return false; }
    }

    private void initInssApiService() {
        // The client is rebuilt per operation, so it picks up the current environment and base
        // URL.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        // OkHttp calls the authenticator when a response is 401. retryOnConnectionFailure(false)
        // lets a broken connection reach onFailure, which hands the outcome to polling.
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(new InssTokenAuthenticator(activity))
                .retryOnConnectionFailure(false)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The token is read on every request, so a token refreshed during polling is
                    // used at once; with an empty token no header is added.
                    String accessToken = InssCredentialsManager.tokenPrefs(activity).getString("access_token", "");
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    if (!accessToken.isEmpty()) {
                        requestBuilder.header("Authorization", "Bearer " + accessToken);
                    }
                    return chain.proceed(requestBuilder.build());
                }).addInterceptor(logging).build();

        // A missing setting counts as DEMO; only "PRODUCTION", in any case, selects the production
        // URL.
        String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
        boolean isProd = "PRODUCTION".equalsIgnoreCase(env);
        String baseUrl = ConfigProvider.getBySlug(activity, "provider_url", isProd ? "inss_api_url" : "inss_api_url_demo", isProd ? R.string.inss_api_url : R.string.inss_api_url_demo);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        inssApiService = retrofit.create(InsseftposApi.class);
    }

    private void initiateAuthorizationSignature(double totalAmount, double tipAmount, List<CartItem> cart, String type, Sale originalSale, PaymentMethod pm, int docId) {
        // Also sets pendingStore and pendingKey. When it returns true it has already started its
        // own failure or review, so the caller only stops.
        if (checkPendingSession()) return;
        updateProgress(activity.getString(R.string.msg_pp_authorization_sig), activity.getString(R.string.msg_pp_fetching_signature));
        String providerName = sharedPreferences.getString("einvoicing_provider", null);
        // If the factory returns no service for the configured provider, the operation fails
        // before any background work.
        IAuthorizationService authService = AuthorizationServiceFactory.getService(providerName);
        if (authService == null) { handleFailure(activity.getString(R.string.msg_pp_provider_not_supported)); return; }

        // The document-type lookups run on a separate thread, and the signature call is posted
        // back to the UI thread.
        backgroundExecutor.execute(() -> {
            DocumentType docType;
            if (originalSale != null) {
                // Resolve the correct credit-note type via behavior registry
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                // Without a registered behavior, codes starting with "11." map to "11.4" and all
                // others to "5.2"; for example "11.1" gives "11.4" and "1.1" gives "5.2".
                String creditNoteCode = behavior != null ? behavior.getCreditNoteCode()
                        : (originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2");
                docType = db.documentTypeDao().getByCode(creditNoteCode);
            } else {
                docType = db.documentTypeDao().getById(docId);
            }

            // Reports failure from the background thread; handleFailure posts the listener call to
            // the UI thread itself.
            if (docType == null) { handleFailure(activity.getString(R.string.msg_pp_signature_not_found)); return; }
            String taxId = sharedPreferences.getString("company_vat_number", "");
            String branchId = sharedPreferences.getString("company_branch_id", "0");
            // Local time with Locale.US digits; a preload request also reuses this value
            // as its time field.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // Rounding, not casting, keeps floating error from losing a cent: 19.99 * 100 is
            // 1998.9999999999998, which rounds to 1999 but would cast to 1998.
            int amountCents = (int) Math.round(totalAmount * 100);
            // Without a cart, as in refunds and voids, net and VAT are the original sale's.
            int netCents = cart != null ? (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100) : originalSale != null ? (int) Math.round(originalSale.totalNetValue * 100) : amountCents;
            int vatCents = cart != null ? (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100) : originalSale != null ? (int) Math.round(originalSale.totalVatAmount * 100) : 0;
            // The document number is the type's nextNumber at the moment of signing, sent as a
            // string.
            AuthorizationRequest req = new AuthorizationRequest(taxId, branchId, inssTerminalTid, docType.code, docType.defaultSeries, String.valueOf(docType.nextNumber), timestamp, amountCents, netCents, vatCents);
            req.gatewayType = "INSS";
            ProviderCredentials creds = new ProviderCredentials(sharedPreferences.getString("einvoicing_api_key", ""), null, sharedPreferences.getString("einvoicing_username", ""), sharedPreferences.getString("einvoicing_password", ""));
            activity.runOnUiThread(() -> authService.getAuthorizationSignature(activity, creds, req, new AuthorizationCallback() {
                @Override
                public void onSuccess(AuthorizationSignature sig) { startInssTransaction(req, sig, type, originalSale); }
                @Override
                public void onFailure(String error) { handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, error)); }
            }));
        });
    }

    private void startInssTransaction(AuthorizationRequest authReq, AuthorizationSignature sig, String type, Sale originalSale) {
        // Reset so the response and poll timings measure from the moment the transaction is sent.
        this.txnStartTime = System.currentTimeMillis();
        updateProgress(activity.getString(R.string.title_inss), activity.getString(R.string.msg_pp_complete_at_terminal));
        // The checks run in order. REFUND gives 10 and VOID gives 5. Otherwise preload gives 1002,
        // and a tip gives 3 unless the type is 17. Anything else keeps the configured type.
        // Example: configured 2, tip 1.50 and no preload give type 3 with a tip of 150 cents.
        int effectiveTransType = inssTransType;
        if ("REFUND".equals(type)) effectiveTransType = 10;
        else if ("VOID".equals(type)) effectiveTransType = 5;
        else if (preloadEnabled) effectiveTransType = 1002;
        else if (tipAmount > 0 && effectiveTransType != 17) effectiveTransType = 3;

        // Unique session id for this transaction; responses are only accepted when they match it.
        String sessionId = UUID.randomUUID().toString();

        LogHelper.d(TAG, "== INSS SEND /api/process (t=0) == type=" + type + ", transType=" + effectiveTransType + ", amountCents=" + authReq.totalAmountCents + ", tipCents=" + (int) Math.round(tipAmount * 100) + ", tid=" + inssTerminalTid + ", sessionId=" + sessionId + ", status=" + ("DEMO".equalsIgnoreCase(sharedPreferences.getString("einvoicing_environment", "DEMO")) ? "demo" : "live"));
        // Carries the signature's formatted input and value and the provider id as a string, so
        // the bridge receives the fiscal signature with the payment.
        InsseftposTransactionRequest req = new InsseftposTransactionRequest(effectiveTransType, authReq.totalAmountCents, inssTerminalTid, sessionId, sig.getInputFormatted(), sig.getSignature(), String.valueOf(AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null))));

        // "demo" in the DEMO environment, "live" otherwise.
        req.setStatus("DEMO".equalsIgnoreCase(sharedPreferences.getString("einvoicing_environment", "DEMO")) ? "demo" : "live");

        // Void: the amount is omitted
        if (effectiveTransType == 5) {
            req.setAmount(null);
        }

        if (effectiveTransType == 1002) {
            // Preload: send the authorization timestamp.
            req.setTime(authReq.timestamp);
        }
        if (originalSale != null) {
            // The original sale's stored terminal details supply the references for a void or
            // refund; if they parse to null, those fields are not sent.
            POSTransactionDetails pos = new Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
            if (pos != null) {
                // Prefer the sequence number, fall back to the STAN
                String seqOrStan = (pos.getSequenceNumber() != null && !pos.getSequenceNumber().isEmpty()) ? pos.getSequenceNumber() : String.valueOf(pos.getStan());
                req.setOrigSequenceNumber(seqOrStan);
                req.setOrigApprovalCode(pos.getAuthCode());
                LogHelper.d(TAG, "Void/Refund OrigSequenceNumber: " + seqOrStan + ", OrigApprovalCode: " + pos.getAuthCode());
            }
        }
        // Only type 3 carries the tip; a preload with a tip sends none, because preload takes
        // precedence.
        if (effectiveTransType == 3) req.setTipAmount((int) Math.round(tipAmount * 100));
        // Fixed here because the success rule and handleSuccess treat preloads differently.
        final boolean isPreload = (effectiveTransType == 1002);

        // Checked again because the signature fetch was asynchronous and another operation may
        // have saved a pending session meanwhile.
        if (checkPendingSession()) return;
        // Persist the pending session before sending; abort if the write fails.
        if (!pendingStore.edit().putString(pendingKey, sessionId).commit()) {
            handleFailure(activity.getString(R.string.msg_save_error));
            return;
        }
        // Registered in memory as well, so a concurrent attempt is refused with "in progress"
        // instead of being sent to review.
        activeSessionId = sessionId;
        activeSessions.add(sessionId);

        inssApiService.processTransaction(req).enqueue(new Callback<TransactionStatusResponse>() {
            @Override
            public void onResponse(Call<TransactionStatusResponse> call, Response<TransactionStatusResponse> response) {
                TransactionStatusResponse body = response.body();
                long rtt = System.currentTimeMillis() - txnStartTime;
                LogHelper.d(TAG, "== INSS /api/process RESPONSE (t+" + rtt + "ms) == HTTP " + response.code() + ", Msg=" + (body != null ? body.msg : null) + ", ResponseCode=" + (body != null ? body.responseCode : null) + ", TransStatus=" + (body != null ? body.transStatus : null) + ", ErrorMsg=" + (body != null ? body.errorMsg : null) + ", ApprovalCode=" + (body != null ? body.approvalCode : null) + ", SequenceNumber=" + (body != null ? body.sequenceNumber : null) + ", SessionID=" + (body != null ? body.sessionID : null));

                // Success needs an approval for this session and, except for preloads, a non-empty
                // sequence number. An approval without one is not declined, so unless the HTTP
                // code is 400, 401 or 403 it falls through to polling.
                if (response.isSuccessful() && body != null && body.approvedFor(sessionId) && (isPreload || (body.sequenceNumber != null && !body.sequenceNumber.isEmpty()))) {
                    handleSuccess(body, sig, isPreload);
                } else if (response.isSuccessful() && body != null && body.declinedFor(sessionId)) {
                    forgetSession(sessionId);
                    handleFailure(activity.getString(R.string.msg_inss_start_failure, body != null ? body.errorMsg : String.valueOf(response.code())));
                } else if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                    // Client/auth errors: release the pending record and fail.
                    forgetSession(sessionId);
                    handleFailure(activity.getString(R.string.msg_inss_start_failure, body != null ? body.errorMsg : String.valueOf(response.code())));
                } else {
                    // Outcome not confirmed: hand over to polling.
                    startPolling(sessionId, 0, sig, isPreload);
                }
            }
            @Override
            public void onFailure(Call<TransactionStatusResponse> call, Throwable t) {
                // Outcome unknown: polling decides.
                long rtt = System.currentTimeMillis() - txnStartTime;
                LogHelper.d(TAG, "== INSS /api/process FAILURE (t+" + rtt + "ms) == " + t);
                // The session stays saved and registered while polling decides.
                startPolling(sessionId, 0, sig, isPreload);
            }
        });
    }

    /**
     * Each call schedules one status query 2 s later, and its callback schedules the next attempt.
     * With 90 attempts the wait is at least about 180 s; the cancel button appears from attempt
     * 22, after about 44 s.
     */
    private void startPolling(final String sessionId, int attempt, final AuthorizationSignature sig, boolean isPreload) {
        if (cancelRequested) return;
        // Attempts are not seconds: track real elapsed time for the operator message.
        if (attempt == 0) pollingStartTime = System.currentTimeMillis();
        // After 90 attempts the outcome is reported unknown, and the pending record stays for the
        // next attempt to review.
        if (attempt >= PaymentConfig.MAX_POLLING_ATTEMPTS) { handleUnknownOutcome(); return; }
        int elapsedSeconds = (int) ((System.currentTimeMillis() - pollingStartTime) / 1000);
        LogHelper.d(TAG, "Polling attempt " + attempt + "/" + PaymentConfig.MAX_POLLING_ATTEMPTS + " (elapsed " + elapsedSeconds + "s), cancel button threshold at attempt " + 22);
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dialog counts from 1, so attempt 0 shows as 1 of 90.
            activity.runOnUiThread(() -> progressDialog.setMessage(activity.getString(R.string.msg_polling_attempt, attempt + 1, PaymentConfig.MAX_POLLING_ATTEMPTS, elapsedSeconds)));
        }
        if (attempt >= 22) enableCancelButton();
        final long pollStart = System.currentTimeMillis();
        LogHelper.d(TAG, "== INSS POLL SEND (t+" + (pollStart - txnStartTime) + "ms) == attempt=" + attempt + ", sessionId=" + sessionId);
        // Kept so cancelPendingTransaction can cancel the query before it runs.
        currentPollingTask = scheduler.schedule(() -> {
            inssApiService.getTransactionStatus(sessionId).enqueue(new Callback<TransactionStatusResponse>() {
                @Override
                public void onResponse(Call<TransactionStatusResponse> call, Response<TransactionStatusResponse> response) {
                    // A response that arrives after the operator cancelled is ignored, because
                    // handleUnknownOutcome has already reported.
                    if (cancelRequested) return;
                    long rtt = System.currentTimeMillis() - pollStart;
                    LogHelper.d(TAG, "== INSS POLL RESPONSE (t+" + (System.currentTimeMillis() - txnStartTime) + "ms, rtt=" + rtt + "ms) == attempt=" + attempt + ", HTTP=" + response.code() + (response.body() != null ? ", Msg=" + response.body().msg + ", ResponseCode=" + response.body().responseCode + ", TransStatus=" + response.body().transStatus + ", ErrorMsg=" + response.body().errorMsg + ", ApprovalCode=" + response.body().approvalCode + ", SequenceNumber=" + response.body().sequenceNumber + ", SessionID=" + response.body().sessionID : ", body=null"));

                    if (response.isSuccessful() && response.body() != null) {
                        TransactionStatusResponse r = response.body();
                        // Unlike the first response, an approval seen while polling does not need
                        // a sequence number.
                        if (r.approvedFor(sessionId)) handleSuccess(r, sig, isPreload);
                        else if (r.declinedFor(sessionId)) {
                            forgetSession(sessionId);
                            handleFailure(activity.getString(R.string.msg_pp_transaction_declined) + ": " + r.errorMsg);
                        }
                        else startPolling(sessionId, attempt + 1, sig, isPreload);
                    } else startPolling(sessionId, attempt + 1, sig, isPreload);
                }
                @Override
                public void onFailure(Call<TransactionStatusResponse> call, Throwable t) {
                    LogHelper.d(TAG, "INSS poll failure in " + (System.currentTimeMillis() - pollStart) + "ms: " + t.getMessage());
                    // Network errors while polling also only move on to the next attempt; just the
                    // attempt limit or a cancel ends the wait.
                    if (!cancelRequested) startPolling(sessionId, attempt + 1, sig, isPreload);
                }
            });
        }, PaymentConfig.POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void discoverTerminal(Activity activity, PaymentResultListener listener) {
        // Terminal discovery loads no payment-method config and registers no session, so no
        // pending-session check applies.
        init(activity, listener);
        progressDialog.show(activity.getString(R.string.msg_inss_fetching_terminals));

        InssCredentialsManager.ensureTokens(activity, new InssCredentialsManager.TokenCallback() {
            @Override
            public void onTokensReady(String token) {
                initInssApiService();
                inssApiService.getAllTerminals().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The dialog is dismissed before the list is parsed, so the picker is not
                        // hidden behind it.
                        dismissProgress();
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                // Response structure is { "terminals": [...] }
                                if (response.body().has("terminals") && response.body().getAsJsonArray("terminals").size() > 0) {
                                    JsonArray terminals = response.body().getAsJsonArray("terminals");

                                    String[] options = new String[terminals.size()];
                                    String[] mids = new String[terminals.size()];

                                    for (int i = 0; i < terminals.size(); i++) {
                                        JsonObject t = terminals.get(i).getAsJsonObject();
                                        // An entry without "tid" or "mid" throws here, and the
                                        // catch below reports it as a list error.
                                        options[i] = t.get("tid").getAsString();
                                        mids[i] = t.get("mid").getAsString();
                                    }

                                    // A single terminal is picked without asking; otherwise the
                                    // operator chooses, and closing the picker counts as a
                                    // cancelled operation.
                                    if (options.length == 1) {
                                        selectTerminal(options[0], mids[0]);
                                    } else {
                                        new AlertDialog.Builder(activity)
                                                .setTitle(R.string.title_select_terminal)
                                                .setItems(options, (dialog, which) -> selectTerminal(options[which], mids[which]))
                                                .setOnCancelListener(dialog -> handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled_user)))
                                                .show();
                                    }
                                } else {
                                    handleFailure(activity.getString(R.string.msg_pp_terminals_not_found));
                                }
                            } catch (Exception e) {
                                handleFailure(activity.getString(R.string.msg_pp_terms_list_error));
                            }
                        } else {
                            handleFailure(activity.getString(R.string.msg_pp_fetching_terminals_failure, String.valueOf(response.code())));
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        handleFailure(activity.getString(R.string.msg_pp_network_error_discovery, t.getMessage()));
                    }
                });
            }
            @Override
            public void onTokensFailure(String error) {
                handleFailure(activity.getString(R.string.msg_pp_auth_failure_discovery, error));
            }
        });
    }

    // --- Helper Methods ---

    // Refuse to start while a previous session for this terminal is still pending (never overwrite it).
    private boolean checkPendingSession() {
        // Example: TID "T1" gives the key "pending_session_T1", so each terminal has at most one
        // saved session.
        pendingStore = InssCredentialsManager.tokenPrefs(activity);
        pendingKey = "pending_session_" + inssTerminalTid;
        String sessionId = pendingStore.getString(pendingKey, null);
        if (sessionId == null) return false;

        // The id is still owned by this process, because it is being sent or polled, so the bridge
        // is not queried again.
        if (activeSessions.contains(sessionId)) {
            handleFailure(activity.getString(R.string.msg_inss_in_progress, sessionId));
            return true;
        }

        // The session was left by an earlier run. Every branch of the review ends in a failure to
        // the listener, so this call never sends a new transaction and the operator has to start
        // again.
        reviewPreviousSession(sessionId);
        return true;
    }

    private void forgetSession(String sessionId) {
        // The saved record is removed only if it still holds this id, so a newer session under the
        // same key survives; the in-memory entry is removed regardless.
        if (sessionId.equals(pendingStore.getString(pendingKey, null))) {
            pendingStore.edit().remove(pendingKey).commit();
        }
        activeSessions.remove(sessionId);
    }

    private void reviewPreviousSession(String sessionId) {
        // Query the previous session's status before its record may be cleared.
        inssApiService.getTransactionStatus(sessionId).enqueue(new Callback<TransactionStatusResponse>() {
            @Override
            public void onResponse(Call<TransactionStatusResponse> call, Response<TransactionStatusResponse> response) {
                TransactionStatusResponse body = response.body();
                // A decline is final, so the record is cleared and the operator is told the
                // earlier session was declined.
                if (body != null && body.declinedFor(sessionId)) {
                    forgetSession(sessionId);
                    handleFailure(activity.getString(R.string.msg_inss_previous_declined, sessionId));
                } else if (response.code() == 409 || (body != null && "100".equals(body.responseCode))) {
                    // The bridge still reports the operation as pending.
                    handleFailure(activity.getString(R.string.msg_inss_in_progress, sessionId));
                } else {
                    // Approved, unknown or error answers all need an operator decision; the
                    // approval only chooses which message is shown.
                    showReconciliation(sessionId, body != null && body.approvedFor(sessionId));
                }
            }

            @Override
            public void onFailure(Call<TransactionStatusResponse> call, Throwable t) {
                // Status could not be checked: the operator has to reconcile.
                showReconciliation(sessionId, false);
            }
        });
    }

    private void showReconciliation(String sessionId, boolean terminalApproved) {
        // The dialog is removed first so the reconciliation prompt is not hidden behind it.
        dismissProgress();
        String message = activity.getString(
                terminalApproved ? R.string.msg_inss_previous_approved : R.string.msg_inss_unknown_outcome,
                sessionId);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.action_inss_reconciled, (dialog, which) -> {
                    forgetSession(sessionId);
                    handleFailure(activity.getString(R.string.msg_inss_reconciled));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> handleFailure(message))
                .setOnCancelListener(dialog -> handleFailure(message))
                .show();
    }

    /**
     * Discovery's result is only the chosen TID and MID inside the details; no transaction or
     * signature is involved.
     */
    private void selectTerminal(String tid, String mid) {
        POSTransactionDetails details = new POSTransactionDetails();
        details.setTid(tid);
        details.setMid(mid);
        // The TID goes into the result as well as into the POS details.
        PaymentProcessingDetails result = new PaymentProcessingDetails(null, tid, null, 0);
        result.setPosTransactionDetails(details);
        listener.onPaymentSuccess(result);
    }

    private void handleSuccess(TransactionStatusResponse r, AuthorizationSignature sig, boolean isPreload) {
        disableCancelButton();
        long successRtt = System.currentTimeMillis() - txnStartTime;
        LogHelper.d(TAG, "== INSS SUCCESS (t+" + successRtt + "ms) == Msg=" + r.msg + ", ResponseCode=" + r.responseCode + ", TransStatus=" + r.transStatus + ", TransType=" + r.transType + ", SessionID=" + r.sessionID + ", Amount=" + r.amount + ", ApprovalCode=" + r.approvalCode + ", SequenceNumber=" + r.sequenceNumber + ", BatchNumber=" + r.batchNumber + ", ReferenceNumber=" + r.referenceNumber + ", CardNo=" + r.cardNo + ", CardScheme=" + r.cardScheme + ", TerminalId=" + r.terminalId + ", DateAndTime=" + r.dateAndTime);
        // IRIS is detected from the response, by type 17 or the card scheme, whatever type was
        // configured.
        boolean isIris = (r.transType == 17) || "IRIS".equalsIgnoreCase(r.cardScheme);

        POSTransactionDetails details = new POSTransactionDetails();
        details.setSessionId(r.sessionID);
        // Falls back to the session id when the bridge returns no transaction id.
        details.setTransactionId(r.transactionId != null && !r.transactionId.isEmpty() ? r.transactionId : r.sessionID);
        details.setAuthCode(r.approvalCode);
        details.setRrn(r.referenceNumber);
        details.setTid(r.terminalId);
        details.setCardPAN(r.cardNo);
        details.setCardType(r.cardScheme);
        details.setPreload(isPreload);
        details.setIris(isIris);
        // The STAN is set only when the sequence number parses as an int, for example "000123"
        // becomes 123. Null or non-numeric values leave it unset, while the raw string below is
        // always kept, and voids and refunds prefer that string.
        try { details.setStan(Integer.parseInt(r.sequenceNumber)); } catch (Exception e) {}
        details.setSequenceNumber(r.sequenceNumber);

        PaymentProcessingDetails finalDetails = new PaymentProcessingDetails(r.sessionID, r.terminalId, sig.getSignature(), AuthorizationServiceFactory.getProviderId(sharedPreferences.getString("einvoicing_provider", null)));
        if (isIris) {
            LogHelper.d(TAG, "IRIS Detected in API response. Setting Override Code to 8");
            // The same code that loadInssConfig maps to type 17.
            finalDetails.setOverrideMyDataPaymentCode("8");
        }
        finalDetails.setPosTransactionDetails(details);
        dismissProgress();
        // Stops any scheduled poll so no further attempts run after success.
        if (scheduler != null) scheduler.shutdownNow();
        listener.onPaymentSuccess(finalDetails);
        // The record is removed under the id the bridge returned; forgetSession leaves it alone if
        // the store holds a different id.
        forgetSession(r.sessionID);
    }

    /**
     * Every failure path ends here. It does not touch the pending record, so callers release it
     * first only when the outcome is known.
     */
    private void handleFailure(String msg) {
        long failRtt = System.currentTimeMillis() - txnStartTime;
        LogHelper.d(TAG, "== INSS FAILURE (t+" + failRtt + "ms) == " + msg);
        disableCancelButton();
        dismissProgress();
        if (scheduler != null) scheduler.shutdownNow();
        // Posted to the UI thread because failures also come from background threads and network
        // callbacks.
        activity.runOnUiThread(() -> listener.onPaymentFailure(msg));
    }

    private void enableCancelButton() {
        LogHelper.d(TAG, "Cancel button enabled.");
        // The button runs cancelPendingTransaction, which stops only the waiting on this device.
        if (progressDialog != null && activity != null) activity.runOnUiThread(() -> progressDialog.setCancelEnabled(true, this::cancelPendingTransaction));
    }

    private void disableCancelButton() {
        if (progressDialog != null && activity != null) activity.runOnUiThread(() -> progressDialog.setCancelEnabled(false, null));
    }

    private void cancelPendingTransaction() {
        // Cancelling only stops this device from waiting. The session stays pending
        // in the pending store and the next attempt goes through reviewPreviousSession.
        LogHelper.i(TAG, activity.getString(R.string.msg_pp_wait_cancelled));
        cancelRequested = true;
        disableCancelButton();
        if (currentPollingTask != null) {
            // cancel(true) stops a query not yet started; a query already in flight is ignored
            // through cancelRequested.
            currentPollingTask.cancel(true);
            currentPollingTask = null;
        }
        if (scheduler != null) scheduler.shutdownNow();
        handleUnknownOutcome();
    }

    // When the outcome cannot be confirmed, the session stays pending in SharedPreferences;
    // the next payment attempt runs through reviewPreviousSession, which re-checks it by SessionID.
    private void handleUnknownOutcome() {
        // Leaving the in-memory set, while the saved record stays, sends the next attempt through
        // reviewPreviousSession instead of the "in progress" refusal.
        activeSessions.remove(activeSessionId);
        handleFailure(activity.getString(R.string.msg_inss_unknown_outcome, activeSessionId));
    }

    /**
     * Only updates a dialog that is showing, and always on the UI thread because callers may be on
     * network threads.
     */
    private void updateProgress(String title, String msg) { if (progressDialog != null && progressDialog.isShowing()) activity.runOnUiThread(() -> { progressDialog.setTitle(title); progressDialog.setMessage(msg); }); }
    private void dismissProgress() { if (progressDialog != null && progressDialog.isShowing()) activity.runOnUiThread(() -> progressDialog.dismiss()); }
    /**
     * The INSS flow is all network calls, so it has no activity results to handle.
     */
    @Override public void handleActivityResult(int requestCode, int resultCode, Intent data) {}
}
