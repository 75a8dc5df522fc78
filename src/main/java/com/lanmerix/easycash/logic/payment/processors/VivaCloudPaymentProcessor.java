/*
 * Card payments on a Viva terminal driven through the Viva Cloud terminal API (behaviour
 * "viva_cloud"). The payment method's config holds the API client id and secret, the terminal id
 * and the merchant's source code, merchant id and ECR id. A sale or refund first gets its fiscal
 * part: with the VIVA e-invoicing provider the fiscalisation data block built by
 * VivaFiscalisationHelper, otherwise a provider signature from the configured authorizer. It then
 * takes a client-credentials token (VivaCloudCredentialsManager), posts transactions:sale or
 * transactions:refund under a new session id, and polls sessions/{id} every three seconds for up
 * to three minutes until the session reports its outcome. A refund or void names the original
 * sale's session as parentSessionId.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudApiService;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudCredentialsManager;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudTokenAuthenticator;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionRequest;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionStatusResponse;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VivaCloudPaymentProcessor implements IPaymentProcessor {
    private static final String TAG = "VivaCloudProcessor";
    private static final long POLL_INTERVAL_MS = 3_000;
    private static final int MAX_POLLS = 60; // three minutes

    private Activity activity;
    private PaymentResultListener listener;
    private AppDatabase db;
    private SharedPreferences prefs;
    private LoadingDialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Payment method config
    private String clientId;
    private String clientSecret;
    private String terminalId;
    private String merchantId;
    private String sourceCode;
    private String ecrId;

    private String providerName;
    private boolean isDemo;
    private VivaCloudApiService api;
    /** Signature of the current operation, kept for PaymentProcessingDetails; null with VIVA fiscalisation. */
    private String signature;
    private int signatureAuthor;
    /** Set once the operation has reported, so late replies and polls are dropped. */
    private boolean finished;

    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.providerName = prefs.getString("einvoicing_provider", "");
        this.isDemo = !"PRODUCTION".equalsIgnoreCase(prefs.getString("einvoicing_environment", "DEMO"));
        this.progressDialog = new LoadingDialog(activity);
        this.signature = null;
        this.signatureAuthor = 0;
        this.finished = false;
    }

    /**
     * Reads client_id, client_secret, terminal_id, merchant_id, source_code and ecr_id from the
     * method's config; the client credentials and terminal id are required.
     */
    private boolean loadConfig(PaymentMethod paymentMethod) {
        String json = paymentMethod != null ? paymentMethod.getProviderConfigJson() : null;
        if (json == null || json.isEmpty()) return false;
        try {
            JSONObject config = new JSONObject(json);
            clientId = config.optString("client_id", "").trim();
            clientSecret = config.optString("client_secret", "").trim();
            terminalId = config.optString("terminal_id", "").trim();
            merchantId = config.optString("merchant_id", "").trim();
            sourceCode = config.optString("source_code", "").trim();
            ecrId = config.optString("ecr_id", "").trim();
            return !clientId.isEmpty() && !clientSecret.isEmpty() && !terminalId.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The IPaymentProcessor arguments are used as the other processors use them: the second
     * amount is the tip and the installment slot carries the document type id.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart,
                             int documentTypeId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        init(activity, listener);
        if (!loadConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "Viva Cloud"));
            return;
        }
        progressDialog.show(activity.getString(R.string.msg_pp_fetching_signature));
        int totalCents = (int) Math.round(totalAmount * 100);
        int tipCents = (int) Math.round(tipAmount * 100);
        int netCents = cart != null
                ? (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100) : totalCents;
        int vatCents = cart != null
                ? (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100) : 0;
        runOnDatabase(() -> {
            DocumentType type = db.documentTypeDao().getById(documentTypeId);
            prepare(type, totalCents, tipCents, netCents, vatCents, null);
        });
    }

    @Override
    public void processRefund(Activity activity, Sale sale, PaymentResultListener listener) {
        reverse(activity, sale, listener);
    }

    @Override
    public void processVoid(Activity activity, Sale sale, PaymentResultListener listener) {
        reverse(activity, sale, listener);
    }

    /**
     * A refund of the sale's full amount and tip under its credit note document type, naming the
     * original session.
     */
    private void reverse(Activity activity, Sale sale, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            progressDialog.show(activity.getString(R.string.msg_pp_fetching_signature));
            runOnDatabase(() -> {
                PaymentMethod method = db.paymentMethodDao().getByName(sale.paymentMethodName);
                if (method == null) {
                    handleFailure(activity.getString(R.string.msg_pp_original_payment_method_not_found));
                    return;
                }
                if (!loadConfig(method)) {
                    handleFailure(activity.getString(R.string.msg_pp_settings_invalid, "Viva Cloud"));
                    return;
                }
                POSTransactionDetails original = sale.providerDetailsJson != null
                        ? new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class) : null;
                if (original == null || original.getSessionId() == null || original.getSessionId().isEmpty()) {
                    handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found));
                    return;
                }
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(sale.documentTypeCode);
                String creditCode = behavior != null ? behavior.getCreditNoteCode()
                        : (sale.documentTypeCode != null && sale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2");
                DocumentType type = creditCode != null ? db.documentTypeDao().getByCode(creditCode) : null;
                prepare(type, (int) Math.round(sale.totalGrossAmount * 100), (int) Math.round(sale.tipAmount * 100),
                        (int) Math.round(sale.totalNetValue * 100), (int) Math.round(sale.totalVatAmount * 100), original);
            });
        });
    }

    /**
     * Builds the request's fiscal part and, once it is there, sends the request. Runs on the
     * database thread; original is null for a sale.
     */
    private void prepare(DocumentType type, int totalCents, int tipCents, int netCents, int vatCents,
                         POSTransactionDetails original) {
        if (type == null) {
            handleFailure(activity.getString(R.string.msg_pp_signature_not_found));
            return;
        }
        String companyVat = prefs.getString("company_vat_number", "");
        VivaCloudTransactionRequest request = new VivaCloudTransactionRequest();
        request.setSessionId(UUID.randomUUID().toString());
        request.setTerminalId(terminalId);
        request.setCashRegisterId(ecrId.isEmpty() ? null : ecrId);
        request.setEcrId(ecrId.isEmpty() ? null : ecrId);
        request.setMerchantReference(type.defaultSeries + "-" + type.nextNumber);
        if (original != null) {
            request.setParentSessionId(original.getSessionId());
            request.setAmount(totalCents + tipCents);
        } else {
            request.setAmount(totalCents);
            request.setTipAmount(tipCents);
        }

        if ("VIVA".equalsIgnoreCase(providerName)) {
            // Viva fiscalises the document itself from the data block
            String data = VivaFiscalisationHelper.buildFiscalisationData(companyVat, type.defaultSeries,
                    type.nextNumber, request.getMerchantReference(), System.currentTimeMillis(),
                    totalCents, vatCents, netCents, type.isRetailInvoice, null);
            VivaFiscalisationHelper.populateFiscalisationRequest(request, data,
                    sourceCode.isEmpty() ? null : sourceCode, merchantId, totalCents);
            activity.runOnUiThread(() -> send(request, original != null));
            return;
        }

        IAuthorizationService service = AuthorizationServiceFactory.getService(providerName);
        if (service == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        AuthorizationRequest auth = new AuthorizationRequest(companyVat, prefs.getString("company_branch_id", "0"),
                terminalId, type.code, type.defaultSeries, String.valueOf(type.nextNumber), timestamp,
                totalCents, netCents, vatCents);
        auth.gatewayType = "VIVA";
        boolean production = !isDemo;
        ProviderCredentials credentials = new ProviderCredentials(
                prefs.getString("einvoicing_api_key", ""),
                ConfigProvider.getBySlug(activity, "provider_url",
                        production ? "simply_base_url" : "simply_base_url_demo",
                        production ? R.string.simply_base_url : R.string.simply_base_url_demo),
                prefs.getString("einvoicing_username", ""),
                prefs.getString("einvoicing_password", ""));
        activity.runOnUiThread(() -> service.getAuthorizationSignature(activity, credentials, auth,
                new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature sig) {
                        signature = sig.getSignature();
                        signatureAuthor = AuthorizationServiceFactory.getProviderId(providerName);
                        request.setAadeProviderId(String.format(Locale.US, "%03d", signatureAuthor));
                        request.setAadeProviderSignatureData(sig.getInputFormatted());
                        request.setAadeProviderSignature(sig.getSignature());
                        send(request, original != null);
                    }

                    @Override
                    public void onFailure(String message) {
                        handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, message));
                    }
                }));
    }

    /** Takes a token, posts the sale or refund and starts polling its session. UI thread. */
    private void send(VivaCloudTransactionRequest request, boolean refund) {
        if (finished) return;
        updateProgress(activity.getString(refund ? R.string.msg_pp_starting_refund : R.string.msg_pp_starting_transaction));
        VivaCloudCredentialsManager.getValidToken(activity, clientId, clientSecret, isDemo,
                new VivaCloudCredentialsManager.TokenCallback() {
                    @Override
                    public void onTokensReady(String accessToken) {
                        api = buildApi(accessToken);
                        Call<ResponseBody> call = refund ? api.initiateRefund(request) : api.initiateSale(request);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                                if (response.body() != null) response.body().close();
                                if (!response.isSuccessful()) {
                                    String error = "";
                                    try {
                                        if (response.errorBody() != null) error = response.errorBody().string();
                                    } catch (Exception ignored) {
                                        // the status code alone is reported
                                    }
                                    LogHelper.e(TAG, "Viva Cloud request failed: HTTP " + response.code() + " " + error);
                                    handleFailure(activity.getString(R.string.msg_vivacloud_api_failure, response.code() + " " + error));
                                    return;
                                }
                                updateProgress(activity.getString(R.string.msg_pp_complete_at_terminal));
                                poll(request, 0);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> c, Throwable t) {
                                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
                            }
                        });
                    }

                    @Override
                    public void onTokensFailure(String error) {
                        handleFailure(activity.getString(R.string.msg_pp_auth_failure, "Viva Cloud", error));
                    }
                });
    }

    /**
     * Asks for the session's state. A reply that carries neither a transaction id nor a failure
     * event (the terminal is still working), an error status or a network failure polls again,
     * until MAX_POLLS is reached.
     */
    private void poll(VivaCloudTransactionRequest request, int attempt) {
        if (finished) return;
        if (attempt >= MAX_POLLS) {
            handleFailure(activity.getString(R.string.msg_pp_timeout_check_terminal));
            return;
        }
        api.getTransactionStatus(request.getSessionId(), terminalId).enqueue(new Callback<VivaCloudTransactionStatusResponse>() {
            @Override
            public void onResponse(Call<VivaCloudTransactionStatusResponse> call, Response<VivaCloudTransactionStatusResponse> response) {
                VivaCloudTransactionStatusResponse status = response.body();
                if (response.isSuccessful() && status != null) {
                    if (status.isSuccess()) {
                        handleSuccess(request, status);
                        return;
                    }
                    if (status.getEventTypeId() != 0) {
                        String message = status.getMessage() != null ? status.getMessage() : String.valueOf(status.getEventTypeId());
                        handleFailure(activity.getString(R.string.msg_pp_transaction_declined) + ": " + message);
                        return;
                    }
                }
                schedule(request, attempt + 1);
            }

            @Override
            public void onFailure(Call<VivaCloudTransactionStatusResponse> call, Throwable t) {
                LogHelper.w(TAG, "Status poll failed: " + t.getMessage());
                schedule(request, attempt + 1);
            }
        });
    }

    private void schedule(VivaCloudTransactionRequest request, int attempt) {
        if (!finished) handler.postDelayed(() -> poll(request, attempt), POLL_INTERVAL_MS);
    }

    private void handleSuccess(VivaCloudTransactionRequest request, VivaCloudTransactionStatusResponse status) {
        if (finished) return;
        finished = true;
        dismissProgress();
        String tid = status.getTid() != null && !status.getTid().isEmpty() ? status.getTid() : terminalId;
        String reference = status.getRetrievalReferenceNumber() != null
                ? status.getRetrievalReferenceNumber() : status.getTransactionId();

        POSTransactionDetails pos = new POSTransactionDetails();
        pos.setId(status.getTransactionId());
        pos.setTransactionId(status.getTransactionId());
        pos.setSessionId(request.getSessionId());
        pos.setTid(tid);
        pos.setMid(merchantId);
        pos.setSourceCode(sourceCode);
        pos.setRrn(status.getRetrievalReferenceNumber());
        pos.setAuthCode(status.getAuthorisationCode());
        pos.setOrderCode(status.getOrderCode());
        pos.setReferenceNumber(status.getReferenceNumber());
        pos.setCardPAN(status.getPrimaryAccountNumberMasked());
        pos.setCardType(status.getCardType());
        pos.setAmount(request.getAmount());
        pos.setTipAmount(request.getTipAmount());

        PaymentProcessingDetails details = new PaymentProcessingDetails(reference, tid, signature, signatureAuthor);
        details.setPosTransactionDetails(pos);
        VivaFiscalisationHelper.parseFiscalisationResponse(status, details);
        listener.onPaymentSuccess(details);
    }

    private VivaCloudApiService buildApi(String token) {
        String baseUrl = isDemo
                ? ConfigProvider.getBySlug(activity, "provider_url", "viva_cloud_base_url_demo", R.string.viva_cloud_base_url_demo)
                : ConfigProvider.getBySlug(activity, "provider_url", "viva_cloud_base_url", R.string.viva_cloud_base_url);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(new VivaCloudTokenAuthenticator(activity.getApplicationContext(), clientId, clientSecret, isDemo))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token)
                        .header("Accept", "application/json")
                        .build()))
                .addInterceptor(logging)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VivaCloudApiService.class);
    }

    private void runOnDatabase(Runnable work) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                LogHelper.e(TAG, "Viva Cloud preparation failed", e);
                handleFailure(activity.getString(R.string.msg_pp_network_error, e.getMessage()));
            }
        });
        executor.shutdown();
    }

    /** The flow is network-based and uses no activity result. */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    private void updateProgress(String message) {
        activity.runOnUiThread(() -> {
            if (progressDialog != null && !finished) progressDialog.show(message);
        });
    }

    /** Reports once, on the UI thread; later failures of the same operation are dropped. */
    private void handleFailure(String message) {
        activity.runOnUiThread(() -> {
            if (finished) return;
            finished = true;
            handler.removeCallbacksAndMessages(null);
            dismissProgress();
            if (listener != null) listener.onPaymentFailure(message);
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> progressDialog.dismiss());
        }
    }
}
