/*
 * Runs a card sale, refund or void through an external payment app on the device, after first
 * getting a fiscal authorization signature for the document being issued. Each entry point calls
 * init and loadConfig, then initiateAuthorizationSignature fetches the signature on a worker
 * thread. On success a payment token comes either from a bridge server or from the provider's auth
 * and token endpoints, and is passed to the external app in a launch intent. The app's answer
 * comes back through handleActivityResult, which delivers success, runs a technical reversal, or
 * relaunches the app for device setup. Per-transaction fields carry the signature, token and
 * config across these asynchronous callbacks, and outcomes reach the caller only through
 * handleFailure or deliverPaymentSuccess.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.tapxphone.api.TapXPhoneApiService;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneAuthRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneAuthResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeConnectionRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeConnectionResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeGenericResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgePaymentRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgePaymentResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeReversalRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneReversalRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneTokenRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneTokenResponse;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds mutable per-operation state in instance fields, so one instance should drive one payment,
 * refund or void at a time; a new start call overwrites the activity, listener and config of any
 * earlier one.
 */
public class TapXPhonePaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "TapXPhoneProcessor";
    /**
     * Passed to startActivityForResult and checked in handleActivityResult; results only arrive if
     * the host activity forwards its activity results to handleActivityResult.
     */
    public static final int REQUEST_CODE_TAPXPHONE = 1008;

    /**
     * Fallbacks used by loadConfig when the provider JSON lacks the partner id or merchant bank id
     * keys.
     */
    private static final String DEFAULT_PARTNER_ID = "3adc7e07-3fea-11f1-b6b8-06e94c751ddb";
    private static final String DEFAULT_ASP_ID = "1bce4a97-7444-4e41-85bf-0db0c93f6617";

    /**
     * Set by init on every entry point, so callbacks from an earlier operation would use the
     * newest activity and listener.
     */
    private Activity activity;
    private PaymentResultListener listener;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private LoadingDialog progressDialog;

    /**
     * Filled by loadConfig from the payment method's JSON; a bridge token response may later
     * replace merchantBankId and solutionPartnerId.
     */
    private String merchantBankId;
    private String merchantLogin;
    private String merchantTerminalId;
    private String merchantIdType;
    private String einvoicingProviderName;
    private String solutionPartnerId;
    private String bridgeUrl;
    private String bridgeAppToken;
    private String apiKey;

    /**
     * Used only for a SALE, to look up the document type by id; refunds and voids derive the type
     * from the original sale instead.
     */
    private int currentDocId;
    /**
     * Set when the signature call succeeds and read in deliverPaymentSuccess; it stays null if
     * success is delivered without a signature step.
     */
    private AuthorizationSignature currentSignature;
    /**
     * Also re-attached when the app is relaunched for device setup, and used as the key for the
     * bridge transaction-result lookup.
     */
    private String currentPaymentToken; // Store token for reversal

    /**
     * Must run before loadConfig, which reads sharedPreferences; it also builds a new
     * LoadingDialog each time, so the dialog shown belongs to the latest call. The e-invoicing
     * provider name is read here with a default and later picks the signature service and provider
     * id.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.progressDialog = new LoadingDialog(activity);
        this.einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", "Simply");
    }

    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // init runs directly on the calling thread, unlike refund and void, which hop to the UI
        // thread first.
        init(activity, listener);
        this.currentDocId = docId;

        // Stops before any network work when required settings are missing, naming the app in the
        // message.
        if (!loadConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_incomplete, "tapXphone"));
            return;
        }

        progressDialog.show(activity.getString(R.string.msg_tapx_fetching_sig));
        // A SALE passes the cart for net and VAT totals and no original sale, so the document type
        // comes from currentDocId.
        initiateAuthorizationSignature(totalAmount, tipAmount, cart, "SALE", null);
    }

    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        // init and the dialog run on the UI thread, the payment method lookup runs on a fresh
        // single-thread executor off the main thread, and the result is posted back to the UI
        // thread before the dialog is shown.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            runInBackground(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    // A payment method missing from the database and an incomplete config give the
                    // same "settings not found" failure.
                    if (pm != null && loadConfig(pm)) {
                        progressDialog.show(activity.getString(R.string.msg_tapx_refund_fetching_sig));
                        // No cart is passed, so the signature request carries the sale's own net
                        // and VAT; the original sale selects a credit-note document type.
                        initiateAuthorizationSignature(saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND", saleToRefund);
                    } else {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "tapXphone"));
                    }
                });
            });
        });
    }
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        // Same flow as processRefund; only the progress text and the "VOID" operation differ,
        // which later selects a different transaction type.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            runInBackground(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (pm != null && loadConfig(pm)) {
                        progressDialog.show(activity.getString(R.string.msg_tapx_void_fetching_sig));
                        initiateAuthorizationSignature(saleToVoid.totalGrossAmount, saleToVoid.tipAmount, null, "VOID", saleToVoid);
                    } else {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "tapXphone"));
                    }
                });
            });
        });
    }
    /**
     * Returns false on null, empty or malformed JSON; on true all merchant fields and the bridge
     * settings are set and non-empty.
     */
    private boolean loadConfig(PaymentMethod pm) {
        String jsonConfig = pm.getProviderConfigJson();
        if (jsonConfig == null || jsonConfig.isEmpty()) {
            return false;
        }

        try {
            JSONObject config = new JSONObject(jsonConfig);

            // optString falls back only when the key is missing, so a partner id given as an empty
            // string stays empty and makes hasRequired false.
            this.solutionPartnerId = config.optString("solution_partner_id", DEFAULT_PARTNER_ID);
            this.apiKey = "";
            this.merchantBankId = config.optString("merchant_bank_id", DEFAULT_ASP_ID);
            // Unlike the partner id, an explicitly empty merchant bank id is also replaced by the
            // default.
            if (merchantBankId.isEmpty()) merchantBankId = DEFAULT_ASP_ID;

            this.merchantLogin = config.optString("merchant_login", "");
            this.merchantIdType = config.optString("merchant_id_type", "merchant_email");
            this.merchantTerminalId = config.optString("merchant_terminal_id", "");
            this.bridgeUrl = config.optString("bridge_url", "");
            // The bridge app token comes from app preferences, not from the payment method's JSON,
            // so it is shared by all payment methods.
            this.bridgeAppToken = sharedPreferences.getString("tapxphone_bridge_app_token", "");

            boolean hasRequired = !solutionPartnerId.isEmpty() 
                    && !merchantBankId.isEmpty()
                    && !merchantLogin.isEmpty() 
                    && !merchantTerminalId.isEmpty();
            boolean hasBridge = bridgeUrl.startsWith("https://")
                    && !bridgeAppToken.isEmpty();
            return hasRequired && hasBridge;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A URL of only whitespace counts as no bridge; the trim here matches the trim in
     * getBridgeApiService.
     */
    private boolean isBridgeMode() {
        return bridgeUrl != null && !bridgeUrl.trim().isEmpty();
    }

    /**
     * Runs the task on a fresh single-thread executor that is shut down once the task finishes.
     */
    private static void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * operation is "SALE", "REFUND" or "VOID"; originalSale is non-null for the last two and cart
     * is non-null only for a sale.
     */
    private void initiateAuthorizationSignature(double amount, double tip, List<CartItem> cart, String operation, Sale originalSale) {
        // An unknown provider name fails at once on the calling thread, before any worker thread
        // starts.
        IAuthorizationService authService = AuthorizationServiceFactory.getService(einvoicingProviderName);
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }
        // Document type lookups use the database, so they run on a worker thread; the request is
        // then built back on the UI thread.
        runInBackground(() -> {
            DocumentType dt;
            // The credit-note code comes from the behavior registered for the original document
            // type; without one, a code starting with "11." maps to "11.4" and any other, such as
            // "1.1", maps to "5.2".
            if (originalSale != null) {
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String creditCode;
                if (behavior != null) {
                    creditCode = behavior.getCreditNoteCode();
                } else {
                    creditCode = (originalSale.documentTypeCode.startsWith("11.")) ? "11.4" : "5.2";
                }
                dt = db.documentTypeDao().getByCode(creditCode);
            } else {
                dt = db.documentTypeDao().getById(currentDocId);
            }

            // Reached on the worker thread, so the failure is posted to the UI thread.
            if (dt == null) {
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_pp_signature_not_found)));
                return;
            }

            String vatNumber = sharedPreferences.getString("company_vat_number", "");
            String branchId = sharedPreferences.getString("company_branch_id", "0");
            // Local time as 14 digits, for example 20240102030405 style, formatted with
            // Locale.US.
            String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // Adding tip before scaling and rounding avoids float truncation: 12.34 + 1.00 gives
            // 1334, and 0.29 gives 29 even though 0.29 * 100 is slightly below 29.
            int totalCents = (int) Math.round((amount + tip) * 100);
            // Without a cart (refund or void), net and VAT are the original sale's; with neither,
            // net is the gross amount and VAT is total minus net, so amount 10.00 with tip 0.50
            // gives total 1050, net 1000 and VAT 50.
            int netCents = (int) Math.round((cart != null ? cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() : originalSale != null ? originalSale.totalNetValue : amount) * 100);
            // With a cart, net and VAT are rounded separately from the total, so net + VAT may
            // differ from totalCents by a cent.
            int vatCents = (cart != null ? (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100) : originalSale != null ? (int) Math.round(originalSale.totalVatAmount * 100) : (totalCents - netCents));
            activity.runOnUiThread(() -> {
                // The document number sent is the type's nextNumber as text, with its default
                // series; these two also form the reference label later.
                AuthorizationRequest authRequest = new AuthorizationRequest(
                        vatNumber, branchId, merchantTerminalId, dt.code, dt.defaultSeries,
                        String.valueOf(dt.nextNumber), dateTime, totalCents, netCents, vatCents);

                // The gateway type is the same fixed value for every operation.
                authRequest.gatewayType = "VIVA";

                // Any value other than PRODUCTION, compared without case, uses the demo base URL;
                // getApiService reads the same preference.
                String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
                boolean isProduction = "PRODUCTION".equalsIgnoreCase(env);

                String baseUrl = ConfigProvider.getBySlug(
                        activity,
                        "provider_url",
                        isProduction ? "simply_base_url" : "simply_base_url_demo",
                        isProduction ? R.string.simply_base_url : R.string.simply_base_url_demo
                );

                // Missing credential preferences become empty strings; the signature service
                // decides what to do with them.
                ProviderCredentials credentials = new ProviderCredentials(
                        sharedPreferences.getString("einvoicing_api_key", ""),
                        baseUrl,
                        sharedPreferences.getString("einvoicing_username", ""),
                        sharedPreferences.getString("einvoicing_password", "")
                );

                authService.getAuthorizationSignature(activity, credentials, authRequest, new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature signature) {
                        currentSignature = signature;

                        // The token source depends only on whether a bridge URL is set.
                        if (isBridgeMode()) {
                            updateProgress("tapXphone", activity.getString(R.string.msg_tapx_token_bridge));
                            fetchTokenViaBridge(amount, tip, operation, authRequest, signature);
                        } else {
                            updateProgress(activity.getString(R.string.title_tapx), activity.getString(R.string.msg_pp_authorizing));
                            fetchBearerToken(amount, tip, operation, authRequest, signature);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, error));
                    }
                });
            });
        });
    }

    /**
     * Direct token path, step one: authenticate on the auth host (getApiService(true)) and pass
     * the bearer token to generatePaymentToken, which uses the token host.
     */
    private void fetchBearerToken(double amount, double tip, String operation, AuthorizationRequest authReq, AuthorizationSignature signature) {
        TapXPhoneApiService api = getApiService(true);
        TapXPhoneAuthRequest authRequest = new TapXPhoneAuthRequest(solutionPartnerId, apiKey);
        
        // The API key is masked in the log whenever it is non-null.
        LogHelper.d(TAG, "Auth request: solutionPartnerId=" + solutionPartnerId + ", apiKey=" + (apiKey != null ? "***" : "null"));
        
        api.authenticate(authRequest).enqueue(new Callback<TapXPhoneAuthResponse>() {
            @Override
            public void onResponse(Call<TapXPhoneAuthResponse> call, Response<TapXPhoneAuthResponse> response) {
                LogHelper.d(TAG, "Auth response: code=" + response.code() + ", body=" + response.body());
                // Success needs a 2xx status, a body and a non-null token; anything else fails and
                // shows the HTTP code.
                if (response.isSuccessful() && response.body() != null && response.body().token != null) {
                    updateProgress(activity.getString(R.string.title_tapx), activity.getString(R.string.msg_pp_preparing));
                    generatePaymentToken(response.body().token, amount, tip, operation, authReq, signature);
                } else {
                    String errBody = response.errorBody() != null ? response.errorBody().toString() : "null";
                    Log.e(TAG, "Auth failed: code=" + response.code() + ", errorBody=" + errBody);
                    handleFailure(activity.getString(R.string.msg_pp_auth_failure, "tapXphone", "(" + response.code() + ")"));
                }
            }

            @Override
            public void onFailure(Call<TapXPhoneAuthResponse> call, Throwable t) {
                Log.e(TAG, "Auth network error", t);
                handleFailure(activity.getString(R.string.msg_pp_connectivity_failure, t.getMessage()));
            }
        });
    }

    /**
     * Direct token path, step two: builds the token request from merchant config, amount,
     * operation and the fiscal signature, and launches the app on success.
     */
    private void generatePaymentToken(String bearerToken, double amount, double tip, String operation, AuthorizationRequest authReq, AuthorizationSignature signature) {
        TapXPhoneApiService api = getApiService(false);
        TapXPhoneTokenRequest request = new TapXPhoneTokenRequest();
        request.merchantBankId = this.merchantBankId;
        request.merchantIdType = this.merchantIdType;
        request.merchantId = this.merchantLogin;
        request.merchantTerminalId = this.merchantTerminalId;
        // Locale.US keeps a dot separator, so 12.5 becomes "12.50"; the tip isn't part of
        // trnAmount here.
        request.trnAmount = String.format(Locale.US, "%.2f", amount);
        request.appLanguageCode = "el";

        // Operation strings other than REFUND and VOID fall through to the sale transaction type.
        if ("REFUND".equals(operation)) {
            request.trnType = "200000003";
        } else if ("VOID".equals(operation)) {
            request.trnType = "200000001";
        } else {
            request.trnType = "100000001";
        }

        // The signature and its formatted input travel with the token so the transaction is tied
        // to the signed document.
        request.externalDataKey = this.solutionPartnerId;
        request.externalDataSignature = signature.getSignature();
        request.externalDataValidation = signature.getInputFormatted();
        // Series and number joined by a hyphen, so series A and number 15 give "A-15".
        request.trnReferenceLabel = authReq.docSeries + "-" + authReq.docNumber;

        LogHelper.d(TAG, "Token request: merchantBankId=" + merchantBankId + ", merchantId=" + merchantLogin + ", terminalId=" + merchantTerminalId + ", amount=" + amount + ", trnType=" + request.trnType + ", externalDataKey=" + solutionPartnerId);

        api.generateToken("Bearer " + bearerToken, request).enqueue(new Callback<TapXPhoneTokenResponse>() {
            @Override
            public void onResponse(Call<TapXPhoneTokenResponse> call, Response<TapXPhoneTokenResponse> response) {
                LogHelper.d(TAG, "Token response: code=" + response.code() + ", body=" + response.body());
                if (response.isSuccessful() && response.body() != null && response.body().token != null) {
                    // The token is stored before launch so a later reversal or device setup can
                    // reuse it.
                    currentPaymentToken = response.body().token;
                    dismissProgress();
                    launchTapXPhoneIntent(response.body().token);
                } else {
                    // A body with a null message yields a null detail; only a missing body gets
                    // the generic API error text.
                    String msg = "";
                    String errBody = response.errorBody() != null ? response.errorBody().toString() : "null";
                    if (response.body() != null) {
                        msg = response.body().message;
                    } else {
                        msg = activity.getString(R.string.msg_pp_api_error);
                    }
                    Log.e(TAG, "Token generation failed: code=" + response.code() + ", errorBody=" + errBody);
                    handleFailure(activity.getString(R.string.msg_tapx_token_gen_failure, msg));
                }
            }

            @Override
            public void onFailure(Call<TapXPhoneTokenResponse> call, Throwable t) {
                Log.e(TAG, "Token network error", t);
                handleFailure(activity.getString(R.string.msg_pp_network_error, t.getMessage()));
            }
        });
    }

    /**
     * Bridge token path; it handles only sales, so refunds and voids routed here end in failure.
     */
    private void fetchTokenViaBridge(double amount, double tip, String operation, AuthorizationRequest authReq, AuthorizationSignature signature) {
        if (!"SALE".equals(operation)) {
            handleFailure(activity.getString(R.string.msg_tapx_bridge_sale_only));
            return;
        }

        TapXPhoneApiService bridgeApi = getBridgeApiService();
        TapXPhoneBridgePaymentRequest request = new TapXPhoneBridgePaymentRequest();
        // Amount and tip go as separate two-decimal strings, so 12.5 and 1 become "12.50" and
        // "1.00".
        request.amount = String.format(Locale.US, "%.2f", amount);
        request.tipAmount = String.format(Locale.US, "%.2f", tip);
        request.operation = "SALE";
        request.merchantId = this.merchantLogin;
        request.merchantTerminalId = this.merchantTerminalId;
        request.externalDataSignature = signature.getSignature();
        request.externalDataValidation = signature.getInputFormatted();
        request.referenceLabel = authReq.docSeries + "-" + authReq.docNumber;

        LogHelper.d(TAG, "Requesting tapXphone sale token through bridge: amount=" + request.amount + ", merchantId=" + request.merchantId + ", terminalId=" + request.merchantTerminalId);

        bridgeApi.generateBridgeToken(request).enqueue(new Callback<TapXPhoneBridgePaymentResponse>() {
            @Override
            public void onResponse(Call<TapXPhoneBridgePaymentResponse> call, Response<TapXPhoneBridgePaymentResponse> response) {
                LogHelper.d(TAG, "Bridge response: code=" + response.code() + ", requestUrl=" + call.request().url() + ", responseHeaders=" + response.headers());
                // A 405 only adds diagnostic logging; the response then goes through the same
                // success test as any other code.
                if (response.code() == 405) {
                    LogHelper.e(TAG, "HTTP 405 - likely redirect issue. Request URL: " + call.request().url() + ", method: " + call.request().method());
                    String errBody = response.errorBody() != null ? response.errorBody().toString() : "null";
                    LogHelper.e(TAG, "405 error body: " + errBody);
                }
                // Success needs the body's success flag as well as a token.
                if (response.isSuccessful() && response.body() != null && response.body().success && response.body().token != null) {
                    currentPaymentToken = response.body().token;
                    // Non-empty values from the bridge replace the configured bank and partner
                    // ids, and the launch intent then sends the replaced values.
                    if (response.body().merchantBankId != null && !response.body().merchantBankId.isEmpty()) {
                        merchantBankId = response.body().merchantBankId;
                    }
                    if (response.body().solutionPartnerId != null && !response.body().solutionPartnerId.isEmpty()) {
                        solutionPartnerId = response.body().solutionPartnerId;
                    }
                    dismissProgress();
                    launchTapXPhoneIntent(currentPaymentToken);
                    return;
                }

                // The error text comes from the body when present, otherwise a generic message
                // with the HTTP code.
                String msg = response.body() != null ? response.body().error : 
                        activity.getString(R.string.msg_pp_api_error) + " (HTTP " + response.code() + ")";
                Log.e(TAG, "Bridge Token generation failed: " + msg);
                handleFailure(activity.getString(R.string.msg_tapx_token_gen_failure, msg));
            }

            @Override
            public void onFailure(Call<TapXPhoneBridgePaymentResponse> call, Throwable t) {
                Log.e(TAG, "Bridge network error", t);
                handleFailure(activity.getString(R.string.msg_pp_connectivity_failure, t.getMessage()));
            }
        });
    }

    /**
     * Retrofit rejects a base URL without a trailing slash, so one is appended: a URL ending in
     * "api" becomes "api/".
     */
    private TapXPhoneApiService getBridgeApiService() {
        String url = bridgeUrl != null ? bridgeUrl.trim() : "";
        if (!url.endsWith("/")) {
            url += "/";
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Every bridge request gets an Authorization Bearer header with the app token; BASIC
        // logging records request and response lines without bodies. A new client is built on each
        // call.
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + bridgeAppToken)
                        .build()))
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(okhttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(TapXPhoneApiService.class);
    }

    /**
     * isMdm picks the auth host versus the token host, and the environment preference picks
     * production versus test hosts. BASIC logging records request and response lines without
     * bodies.
     */
    private TapXPhoneApiService getApiService(boolean isMdm) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
        String baseUrl;
        if ("PRODUCTION".equalsIgnoreCase(env)) {
            baseUrl = isMdm ? "https://api.tapxphone.com/" : "https://token.tapxphone.com/";
        } else {
            baseUrl = isMdm ? "https://api3-test.tapxphone.com/" : "https://token3-test.tapxphone.com/";
        }
        String configured = ConfigProvider.getBySlug(activity, "provider_url", (isMdm ? "tapxphone_api_url" : "tapxphone_token_url")
                + ("PRODUCTION".equalsIgnoreCase(env) ? "" : "_demo"), 0);
        if (!configured.isEmpty()) baseUrl = configured;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okhttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(TapXPhoneApiService.class);
    }

    /**
     * Launches the external app by package name; if it isn't installed, opens its store page
     * (store scheme first, then web URL) and fails the operation.
     */
    private void launchTapXPhoneIntent(String token) {
        PackageManager pm = activity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("by.iba.tapxphone");

        if (launchIntent == null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=by.iba.tapxphone")));
            } catch (ActivityNotFoundException exception) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=by.iba.tapxphone")));
            }
            handleFailure(activity.getString(R.string.msg_pp_app_not_installed_redirect, "tapXphone"));
            return;
        }

        // Clears the flags the package manager puts on launch intents, such as
        // FLAG_ACTIVITY_NEW_TASK, which would stop startActivityForResult from returning the real
        // result.
        launchIntent.setFlags(0);
        launchIntent.putExtra("version", "1.0.1");
        launchIntent.putExtra("intent_type", "payment");
        launchIntent.putExtra("app_language_code", "el");
        launchIntent.putExtra("merchant_bank_id", merchantBankId);
        launchIntent.putExtra("solution_partner_id", solutionPartnerId);
        launchIntent.putExtra("device_setup_mode", 3);
        launchIntent.putExtra("token", token);

        try {
            // Any exception from the launch becomes a failure carrying its message.
            activity.startActivityForResult(launchIntent, REQUEST_CODE_TAPXPHONE);
        } catch (Exception exception) {
            handleFailure(activity.getString(R.string.msg_pp_app_launch_failure, "tapXphone", exception.getMessage()));
        }
    }

   @Override
   public void handleActivityResult(int requestCode, int resultCode, Intent data) {
       LogHelper.d(TAG, "handleActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
       // Results for other request codes pass through untouched, so the host can forward all
       // results here.
       if (requestCode != REQUEST_CODE_TAPXPHONE) {
           return;
       }

       // Any result code other than RESULT_OK, including a back press, is reported as a cancelled
       // transaction.
       if (resultCode != Activity.RESULT_OK) {
           handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled));
           return;
       }

       if (data == null) {
           handleFailure(activity.getString(R.string.msg_pp_response_missing_data));
           return;
       }

       // Log all intent extras for debugging
       LogHelper.d(TAG, "tapXphone result extras: " + getIntentExtrasString(data));

       // The string in intent_result picks the outcome; a missing or empty one is a failure.
       String status = data.getStringExtra("intent_result");
       if (status == null || status.isEmpty()) {
           handleFailure(activity.getString(R.string.msg_pp_result_not_received));
           return;
       }

       if ("INTENT-0".equals(status)) {
           handleSuccess(data);
       } else if ("INTENT-999".equals(status)) {
           // This status triggers a reversal of the stored payment token, and the operation is
           // still reported as failed.
           handleTechnicalReversal();
       } else if ("INTENT-910".equals(status)) {
           // App requests device setup - get connection_token from intent and launch setup
           String connToken = data.getStringExtra("connection_token");
           // A connection token in the result is used directly; otherwise bridge mode asks the
           // bridge for one, and without either the setup can't start.
           if (connToken != null && !connToken.isEmpty()) {
               updateProgress(activity.getString(R.string.title_tapx), activity.getString(R.string.msg_pp_device_setup));
               launchDeviceSetup(connToken);
           } else if (isBridgeMode()) {
               // Bridge mode: request the connection token from the bridge
               handleBridgeDeviceSetup(); 
           } else {
               handleFailure(activity.getString(R.string.msg_pp_device_setup_required));
           }
       } else {
           // Unknown statuses fail with the raw status and any server message, empty when absent.
           String msg = data.getStringExtra("server_message");
           handleFailure(activity.getString(R.string.msg_tapx_error_generic, status, msg != null ? msg : ""));
       }

    }

    /**
    * Launches the tapXphone app in device-setup mode
    * with the given connection token.
    */
    private void launchDeviceSetup(String connectionToken) {
        // Setup results come back with the same request code, so the app's answer after setup goes
        // through handleActivityResult again. A missing app fails here without opening the store.
        PackageManager pm = activity.getPackageManager();
        Intent setupIntent = pm.getLaunchIntentForPackage("by.iba.tapxphone");

        if (setupIntent == null) {
            handleFailure(activity.getString(R.string.msg_pp_app_not_installed, "tapXphone"));
            return;
        }

        setupIntent.setFlags(0);
        setupIntent.putExtra("version", "1.0.1");
        setupIntent.putExtra("intent_type", "payment");
        setupIntent.putExtra("app_language_code", "el");
        setupIntent.putExtra("merchant_bank_id", merchantBankId);
        setupIntent.putExtra("solution_partner_id", solutionPartnerId);
        setupIntent.putExtra("device_setup_mode", 3);
        setupIntent.putExtra("connection_token", connectionToken);
        
        // Re-attach the existing payment token, if any
        if (currentPaymentToken != null && !currentPaymentToken.isEmpty()) {
            setupIntent.putExtra("token", currentPaymentToken);
        }

        try {
            activity.startActivityForResult(setupIntent, REQUEST_CODE_TAPXPHONE);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_pp_app_launch_failure, "tapXphone setup", e.getMessage()));
        }
    }

    /**
     * Needs the stored token; without it there is nothing to reverse. Bridge mode hands off to the
     * bridge, otherwise it authenticates again and calls reverseLast.
     */
    private void handleTechnicalReversal() {
        if (currentPaymentToken == null) {
            handleFailure(activity.getString(R.string.msg_tapx_999_no_token));
            return;
        }
        if (isBridgeMode()) {
            handleBridgeTechnicalReversal();
            return;
        }
        updateProgress(activity.getString(R.string.title_tapx), activity.getString(R.string.msg_pp_technical_void));
        TapXPhoneApiService apiMdm = getApiService(true);
        TapXPhoneAuthRequest authRequest = new TapXPhoneAuthRequest(solutionPartnerId, apiKey);
        LogHelper.d(TAG, "Reversal auth request for token: " + currentPaymentToken);
        // The reversal uses a fresh bearer token from the auth host, not one kept from the
        // payment.
        apiMdm.authenticate(authRequest).enqueue(new Callback<TapXPhoneAuthResponse>() {
            @Override
            public void onResponse(Call<TapXPhoneAuthResponse> call, Response<TapXPhoneAuthResponse> response) {
                LogHelper.d(TAG, "Reversal auth response: code=" + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    TapXPhoneReversalRequest rev = new TapXPhoneReversalRequest(currentPaymentToken, merchantBankId);
                    LogHelper.d(TAG, "Reversal request: token=" + currentPaymentToken + ", merchantBankId=" + merchantBankId);
                    apiMdm.reverseLast("Bearer " + response.body().token, rev).enqueue(new Callback<TapXPhoneTokenResponse>() {
                        @Override
                        public void onResponse(Call<TapXPhoneTokenResponse> call, Response<TapXPhoneTokenResponse> response) {
                            LogHelper.d(TAG, "Reversal response: code=" + response.code() + ", body=" + response.body());
                            // The transaction itself still failed; report it with the reversal notice
                            handleFailure(activity.getString(R.string.msg_tapx_999_auto_reversed));
                        }
                        @Override
                        public void onFailure(Call<TapXPhoneTokenResponse> call, Throwable t) {
                            Log.e(TAG, "Reversal network error", t);
                            // A network failure of the reversal call gets its own message,
                            // distinct from an auth failure.
                            handleFailure(activity.getString(R.string.msg_tapx_999_rev_failed));
                        }
                    });
                } else {
                    String errBody = response.errorBody() != null ? response.errorBody().toString() : "null";
                    Log.e(TAG, "Reversal auth failed: code=" + response.code() + ", errorBody=" + errBody);
                    handleFailure(activity.getString(R.string.msg_tapx_999_auth_failed));
                }
            }
            @Override
            public void onFailure(Call<TapXPhoneAuthResponse> call, Throwable t) {
                Log.e(TAG, "Reversal auth network error", t);
                handleFailure(activity.getString(R.string.msg_tapx_reversal_network_error));
            }
        });
    }

    /**
     * Both branches report failure; only the message tells whether the bridge confirmed the
     * reversal.
     */
    private void handleBridgeTechnicalReversal() {
        updateProgress("tapXphone", activity.getString(R.string.msg_tapx_reversal_bridge));
        TapXPhoneApiService bridgeApi = getBridgeApiService();
        bridgeApi.reverseBridgeToken(new TapXPhoneBridgeReversalRequest(currentPaymentToken))
                .enqueue(new Callback<TapXPhoneBridgeGenericResponse>() {
                    @Override
                    public void onResponse(Call<TapXPhoneBridgeGenericResponse> call, Response<TapXPhoneBridgeGenericResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            handleFailure(activity.getString(R.string.msg_tapx_999_bridge_auto_rev));
                        } else {
                            handleFailure(activity.getString(R.string.msg_tapx_999_bridge_rev_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<TapXPhoneBridgeGenericResponse> call, Throwable t) {
                        Log.e(TAG, "Bridge reversal network error", t);
                        handleFailure(activity.getString(R.string.msg_tapx_999_bridge_rev_failed));
                    }
                });
    }

    /**
     * Requests a connection token from the bridge and launches device setup with it.
     */
    private void handleBridgeDeviceSetup() {
        updateProgress("tapXphone", activity.getString(R.string.msg_tapx_setup_bridge));
        TapXPhoneApiService bridgeApi = getBridgeApiService();
        bridgeApi.generateBridgeConnectionToken(new TapXPhoneBridgeConnectionRequest(merchantLogin, merchantTerminalId))
                .enqueue(new Callback<TapXPhoneBridgeConnectionResponse>() {
                    @Override
                    public void onResponse(Call<TapXPhoneBridgeConnectionResponse> call, Response<TapXPhoneBridgeConnectionResponse> response) {
                        // Success needs the body's success flag and a non-null connection token;
                        // otherwise the body's error or a generic message is shown.
                        if (response.isSuccessful() && response.body() != null && response.body().success
                                && response.body().connectionToken != null) {
                            launchDeviceSetup(response.body().connectionToken);
                        } else {
                            String msg = response.body() != null ? response.body().error
                                    : activity.getString(R.string.msg_tapx_conn_token_fail);
                            handleFailure(activity.getString(R.string.msg_tapx_setup_req_conn_fail, msg));
                        }
                    }

                    @Override
                    public void onFailure(Call<TapXPhoneBridgeConnectionResponse> call, Throwable t) {
                        Log.e(TAG, "Bridge connection token network error", t);
                        handleFailure(activity.getString(R.string.msg_pp_connectivity_failure, t.getMessage()));
                    }
                });
    }

    /**
     * Builds POS details from the trn_receipt JSON, fills empty ids from merchant_device_id, then
     * in bridge mode enriches them before delivery.
     */
    private void handleSuccess(Intent data) {
        LogHelper.d(TAG, "handleSuccess: intent extras = " + getIntentExtrasString(data));

        String receiptJson = data.getStringExtra("trn_receipt");
        POSTransactionDetails pos = new POSTransactionDetails();

        // Parse trn_receipt JSON if available
        if (receiptJson != null && !receiptJson.isEmpty()) {
            try {
                JSONObject res = new JSONObject(receiptJson);
                // optString returns an empty string for missing keys, which the empty checks below
                // treat as unset.
                pos.setTransactionId(res.optString("trxid"));
                pos.setRrn(res.optString("rrn"));
                pos.setAuthCode(res.optString("auth_code"));
                pos.setTid(res.optString("terminal"));
                pos.setCardPAN(res.optString("card_mask"));
                
                String amtStr = res.optString("amt");
                if (!amtStr.isEmpty()) {
                    // The receipt amount is converted to cents, so "12.50" becomes 1250.
                    pos.setAmount((int) Math.round(Double.parseDouble(amtStr) * 100));
                }
                String posDt = res.optString("date_time");
                if (!posDt.isEmpty()) {
                    pos.setPosDateTime(posDt);
                }
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "Failed to parse receipt JSON", e);
            }
        }

        // Fallback: use the merchant device id where the receipt gave no ids
        String merchantDeviceId = data.getStringExtra("merchant_device_id");
        if (pos.getTransactionId() == null || pos.getTransactionId().isEmpty()) {
            pos.setTransactionId(merchantDeviceId);
        }
        if (pos.getTid() == null || pos.getTid().isEmpty()) {
            pos.setTid(merchantDeviceId);
        }

        // Bridge mode: try to fetch transaction result from Bridge for complete data
        if (isBridgeMode() && currentPaymentToken != null && !currentPaymentToken.isEmpty()) {
            fetchTransactionResultFromBridge(currentPaymentToken, pos);
            return;
        }

        deliverPaymentSuccess(pos);
    }

    /**
     * After a successful tapXphone transaction in Bridge mode,
     * fetch the full transaction result from the Bridge server to fill
     * missing POS details (RRN, AuthCode, etc.)
     */
    private void fetchTransactionResultFromBridge(String token, POSTransactionDetails posFromIntent) {
        updateProgress("tapXphone", activity.getString(R.string.msg_tapx_fetching_result));
        TapXPhoneApiService bridgeApi = getBridgeApiService();
        bridgeApi.getTransactionResult(token).enqueue(new Callback<TapXPhoneBridgeGenericResponse>() {
            @Override
            public void onResponse(Call<TapXPhoneBridgeGenericResponse> call, Response<TapXPhoneBridgeGenericResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    try {
                        JSONObject result = new JSONObject(response.body().data.toString());
                        
                        // Only fields still empty are filled, so values from the intent win; each
                        // field tries a primary key, then an alternate one.
                        if (posFromIntent.getTransactionId() == null || posFromIntent.getTransactionId().isEmpty()) {
                            posFromIntent.setTransactionId(result.optString("transaction_id", result.optString("trxid", "")));
                        }
                        if (posFromIntent.getRrn() == null || posFromIntent.getRrn().isEmpty()) {
                            posFromIntent.setRrn(result.optString("rrn", ""));
                        }
                        if (posFromIntent.getAuthCode() == null || posFromIntent.getAuthCode().isEmpty()) {
                            posFromIntent.setAuthCode(result.optString("auth_code", ""));
                        }
                        if (posFromIntent.getTid() == null || posFromIntent.getTid().isEmpty()) {
                            posFromIntent.setTid(result.optString("terminal_id", result.optString("tid", "")));
                        }
                        if (posFromIntent.getCardPAN() == null || posFromIntent.getCardPAN().isEmpty()) {
                            posFromIntent.setCardPAN(result.optString("card_mask", result.optString("pan", "")));
                        }
                        // An amount of 0 is treated as not set, since the receipt amount is only
                        // stored when present.
                        if (posFromIntent.getAmount() == 0) {
                            String amtStr = result.optString("amount", result.optString("amt", ""));
                            if (!amtStr.isEmpty()) {
                                posFromIntent.setAmount((int) Math.round(Double.parseDouble(amtStr) * 100));
                            }
                        }
                        if (posFromIntent.getPosDateTime() == null || posFromIntent.getPosDateTime().isEmpty()) {
                            String posDt = result.optString("date_time", result.optString("transaction_timestamp", ""));
                            if (!posDt.isEmpty()) {
                                posFromIntent.setPosDateTime(posDt);
                            }
                        }

                        LogHelper.d(TAG, "Transaction result from bridge merged: " +
                                posFromIntent.getTransactionId() + ", RRN: " + posFromIntent.getRrn());
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to parse bridge transaction result", e);
                    }
                } else {
                    // Bridge result not available — continue with intent data only
                    LogHelper.d(TAG, "Bridge transaction result not available, using intent data only");
                }
                // Success is delivered whether or not the bridge data was usable.
                deliverPaymentSuccess(posFromIntent);
            }

            @Override
            public void onFailure(Call<TapXPhoneBridgeGenericResponse> call, Throwable t) {
                // Don't fail the payment just because we couldn't fetch extra details
                Log.e(TAG, "Bridge transaction result fetch failed", t);
                deliverPaymentSuccess(posFromIntent);
            }
        });
    }

    private void deliverPaymentSuccess(POSTransactionDetails pos) {
        // Transaction id and terminal id may be merchant_device_id fallbacks; the signature is
        // null if none was stored.
        PaymentProcessingDetails details = new PaymentProcessingDetails(
            pos.getTransactionId(),
            pos.getTid(),
            currentSignature != null ? currentSignature.getSignature() : null,
            AuthorizationServiceFactory.getProviderId(einvoicingProviderName)
        );
        details.setPosTransactionDetails(pos);
        // With no listener the result is silently dropped.
        if (listener != null) listener.onPaymentSuccess(details);
    }

    /**
     * Builds a space-separated key=value list of all extras for logging.
     */
    private String getIntentExtrasString(Intent data) {
        if (data == null) return "null";
        Bundle bundle = data.getExtras();
        if (bundle == null) return "no extras";
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Replace the receipt JSON with a placeholder
            if (key.equals("trn_receipt") && value != null) {
                sb.append(key).append("=<JSON_RECEIPT> ");
            } else {
                sb.append(key).append("=").append(value).append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Dismisses the dialog, then notifies the listener on whatever thread called this.
     */
    private void handleFailure(String message) {
        dismissProgress();
        if (listener != null) listener.onPaymentFailure(message);
    }

    /**
     * Does nothing once the dialog is hidden; the update itself is posted to the UI thread because
     * callbacks may run elsewhere.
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
     * The showing check runs on the calling thread, and only the dismiss is posted to the UI
     * thread.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(progressDialog::dismiss);
        }
    }
}
