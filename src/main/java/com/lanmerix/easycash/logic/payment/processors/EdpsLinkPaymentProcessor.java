/*
 * Runs card sales, refunds and voids through an external EDPS Link app started by intent, after
 * first getting a fiscal authorization signature from the configured e-invoicing provider. Each
 * entry point calls init, reads the terminal id from the payment method's provider JSON in
 * loadEdpsConfig, then calls initiateAuthorizationSignature. That method resolves the document
 * type on a background executor and requests the signature on the UI thread; on success,
 * launchEdpsIntent builds the JSON request and starts the app for a result. The host activity must
 * forward its result to handleActivityResult, which parses the reply and reports through
 * handleSuccess or handleFailure. Activity, listener, signature, terminal id and provider name
 * live in instance fields between these steps, so a second call before the result arrives
 * overwrites them.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.edps_link.models.EdpsLinkRequest;
import com.lanmerix.easycash.eftpos.edps_link.models.EdpsLinkResponse;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment processor implementation for the EDPS Link (NBG Tom) protocol.
 * Handles sales, refunds, and voids via the EDPS Link application.
 */


public class EdpsLinkPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "EdpsLinkProcessor";

    /**
     * The action and both extra keys must match what the EDPS Link app answers to: the request
     * goes out as a JSON string under EXTRA_REQUEST, and the reply is read back from
     * EXTRA_RESPONSE.
     */
    private static final String EDPS_ACTION = "gr.fentano.nbgtom.NBGTOM";
    private static final String EXTRA_REQUEST = "gr.fentano.nbgtom.REQUEST";
    private static final String EXTRA_RESPONSE = "gr.fentano.nbgtom.RESULT";

    /**
     * Payments and terminal discovery share this code, so the host must pass it back unchanged;
     * handleActivityResult ignores any other code.
     */
    public static final int REQUEST_CODE_EDPS_LINK = 1004;

    /**
     * This executor is static, so database lookups from every instance run one after another on
     * one worker thread.
     */
    private static final java.util.concurrent.ExecutorService EXECUTOR = java.util.concurrent.Executors.newSingleThreadExecutor();

    private Activity activity;
    private PaymentResultListener listener;
    private AppDatabase db;
    private LoadingDialog progressDialog;
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private SharedPreferences sharedPreferences;
    /**
     * Set in the signature callback and read in handleSuccess, so it stays null for a result that
     * arrives without a signature step, such as discovery.
     */
    private AuthorizationSignature currentSignature;
    /**
     * Used only for sales; refunds and voids derive their document type from the original sale.
     */
    private int currentDocId;
    private String einvoicingProviderName;
    private String edpsTerminalId;

    @Override
    public void startPayment(Activity activity, double amount, double tip, List<CartItem> cart, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // init must run first, because loadEdpsConfig reads sharedPreferences and handleFailure
        // reports to the listener.
        this.init(activity, listener);
        this.currentDocId = docId;

        if (!loadEdpsConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_incomplete, "EDPS Link"));
            return;
        }

        progressDialog.show(activity.getString(R.string.msg_edps_link_fetching_sig));
        // Passing no original sale makes the document type lookup use currentDocId.
        initiateAuthorizationSignature(amount, tip, cart, "SALE", null);
    }

    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        // The dialog is built on the UI thread, while the payment method lookup runs on the
        // executor to keep the query off the UI thread.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            EXECUTOR.execute(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    // One message covers both an unknown payment method name and a config without
                    // a terminal id.
                    if (pm == null || !loadEdpsConfig(pm)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "EDPS Link"));
                        return;
                    }
                    progressDialog.show(activity.getString(R.string.msg_edps_link_refund_fetching_sig));
                    // Refunds always use the full original gross and tip, and the null cart makes
                    // net and VAT come from the original sale.
                    initiateAuthorizationSignature(saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND", saleToRefund);
                });
            });
        });
    }

    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            EXECUTOR.execute(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (pm == null || !loadEdpsConfig(pm)) {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "EDPS Link"));
                        return;
                    }
                    progressDialog.show(activity.getString(R.string.msg_edps_link_void_fetching_sig));
                    // The amounts still feed the signature request, but launchEdpsIntent leaves
                    // the transaction block out for CANCEL.
                    initiateAuthorizationSignature(saleToVoid.totalGrossAmount, saleToVoid.tipAmount, null, "CANCEL", saleToVoid);
                });
            });
        });
    }

    /**
     * Each call creates a fresh LoadingDialog, and the field loses its reference to any earlier
     * one.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.progressDialog = new LoadingDialog(activity);
    }

    /**
     * Returns true only when the JSON parses and holds a non-empty terminal_tid:
     * {"terminal_tid":"T1"} passes, while {} or malformed text fails. The provider name is read
     * first and defaults to "Simply".
     */
    private boolean loadEdpsConfig(PaymentMethod paymentMethod) {
        this.einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", "Simply");
        String configJson = paymentMethod.getProviderConfigJson();
        if (configJson == null || configJson.isEmpty()) return false;

        try {
            JSONObject config = new JSONObject(configJson);
            this.edpsTerminalId = config.optString("terminal_tid", "");
            return !edpsTerminalId.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    private void initiateAuthorizationSignature(double amount, double tip, List<CartItem> cart, String operation, Sale originalSale) {
        // The factory returns null for an unknown provider name, and this check runs before any
        // background work starts.
        IAuthorizationService authService = AuthorizationServiceFactory.getService(einvoicingProviderName);
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        EXECUTOR.execute(() -> {
            DocumentType documentType;
            // For refunds and voids the credit-note code comes from the registered behavior. If
            // none is registered, codes starting "11." map to "11.4" and every other code maps to
            // "5.2", so "11.1" becomes "11.4".
            if (originalSale != null) {
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String creditNoteCode;
                if (behavior != null) {
                    creditNoteCode = behavior.getCreditNoteCode();
                } else {
                    if (originalSale.documentTypeCode.startsWith("11.")) creditNoteCode = "11.4";
                    else creditNoteCode = "5.2";
                }
                documentType = db.documentTypeDao().getByCode(creditNoteCode);
            } else {
                documentType = db.documentTypeDao().getById(currentDocId);
            }

            // Either lookup can find no row, which stops the flow before any signature request is
            // made.
            if (documentType == null) {
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_pp_signature_not_found)));
                return;
            }

            final String finalVatNumber = sharedPreferences.getString("company_vat_number", "");
            final String finalBranchId = sharedPreferences.getString("company_branch_id", "0");
            // A 14-digit local timestamp from year to second, formatted with Locale.US so the
            // digits stay ASCII.
            final String requestDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

            // Converts to cents by rounding, so 10.5 becomes 1050. The tip stays separate: it goes
            // only into the intent, and the signed total excludes it.
            final long amountCents = Math.round(amount * 100);
            final long tipCents = Math.round(tip * 100);

            int totalAmount = (int) amountCents;
            // Without a cart (refund or void), net and VAT are the original sale's.
            int netAmount = cart != null ? (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100) : originalSale != null ? (int) Math.round(originalSale.totalNetValue * 100) : totalAmount;
            // For a sale, net and VAT are each summed over the cart and then rounded to cents.
            // With neither a cart nor an original sale, net equals the total, so VAT is 0.
            int vatAmount = cart != null ? (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100) : originalSale != null ? (int) Math.round(originalSale.totalVatAmount * 100) : (totalAmount - netAmount);

            // The request is built on the UI thread because the authorization service is handed
            // the activity. The document number is read here but not advanced.
            activity.runOnUiThread(() -> {
                AuthorizationRequest authReq = new AuthorizationRequest(
                        finalVatNumber, finalBranchId, edpsTerminalId, documentType.code, documentType.defaultSeries,
                        String.valueOf(documentType.nextNumber), requestDate, totalAmount, netAmount, vatAmount);
                authReq.gatewayType = "EDPS";

                // Only "PRODUCTION", in any letter case, selects the production URL; any other
                // value uses demo. ConfigProvider resolves the URL by slug and falls back to the
                // string resource.
                String environment = sharedPreferences.getString("einvoicing_environment", "DEMO");
                boolean isProduction = "PRODUCTION".equalsIgnoreCase(environment);
                String baseUrlSlug = isProduction ? "simply_base_url" : "simply_base_url_demo";
                int fallbackResId = isProduction ? R.string.simply_base_url : R.string.simply_base_url_demo;
                String baseUrl = ConfigProvider.getBySlug(activity, "provider_url", baseUrlSlug, fallbackResId);

                // Credentials are read fresh on every call, and any unset key becomes an empty
                // string.
                ProviderCredentials credentials = new ProviderCredentials(
                        sharedPreferences.getString("einvoicing_api_key", ""),
                        baseUrl,
                        sharedPreferences.getString("einvoicing_username", ""),
                        sharedPreferences.getString("einvoicing_password", "")
                );

                // On success the signature is stored and the dialog closed before the external app
                // opens. A failure goes through handleFailure, which also closes the dialog.
                authService.getAuthorizationSignature(activity, credentials, authReq, new AuthorizationCallback() {
                    @Override public void onSuccess(AuthorizationSignature signature) {
                        currentSignature = signature;
                        dismissProgress();
                        launchEdpsIntent(operation, amountCents, tipCents, authReq, signature, originalSale);
                    }
                    @Override public void onFailure(String error) { handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, error)); }
                });
            });
        });
    }

    private void launchEdpsIntent(String operation, long amountCents, long tipCents, AuthorizationRequest authReq, AuthorizationSignature signature, Sale originalSale) {
        EdpsLinkRequest edpsRequest = new EdpsLinkRequest();
        edpsRequest.operation = operation;
        edpsRequest.version = 1;
        edpsRequest.data = new EdpsLinkRequest.Data();

        // CANCEL carries no amounts; other operations send amount and tip in cents.
        if (!"CANCEL".equals(operation)) {
            edpsRequest.data.transaction = new EdpsLinkRequest.Transaction();
            edpsRequest.data.transaction.amount = amountCents;
            edpsRequest.data.transaction.tip = tipCents;
        }

        // The EDPS Link app prints the receipt itself, with its language set to Greek.
        edpsRequest.data.properties = new EdpsLinkRequest.Properties();
        edpsRequest.data.properties.language = "el";
        edpsRequest.data.properties.printReceipt = true;

        edpsRequest.data.aade = new EdpsLinkRequest.Aade();
        edpsRequest.data.aade.isRestaurant = false;
        edpsRequest.data.aade.provider = new EdpsLinkRequest.Provider();
        // The provider id is sent as a string, next to the signed input and the signature returned
        // by the provider.
        edpsRequest.data.aade.provider.id = String.valueOf(AuthorizationServiceFactory.getProviderId(einvoicingProviderName));
        edpsRequest.data.aade.provider.input = signature.getInputFormatted();
        edpsRequest.data.aade.provider.signature = signature.getSignature();

        // The original transaction id comes from the sale's stored provider JSON. Gson returns
        // null for null input, so a missing id leaves originalTransaction unset, and Gson then
        // omits it from the JSON.
        if (originalSale != null) {
            POSTransactionDetails details = gson.fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
            if (details != null && details.getTransactionId() != null) {
                edpsRequest.data.originalTransaction = new EdpsLinkRequest.OriginalTransaction();
                edpsRequest.data.originalTransaction.transactionId = details.getTransactionId();
            }
        }

        String requestJson = gson.toJson(edpsRequest);
        LogHelper.d(TAG, "Launching EDPS Link Intent: " + requestJson);

        Intent intent = new Intent(EDPS_ACTION);
        intent.putExtra(EXTRA_REQUEST, requestJson);

        // Any launch error, including no app handling the action, is turned into a failure report.
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_EDPS_LINK);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_pp_app_launch_failure, "EDPS Link App", e.getMessage()));
        }
    }

    @Override
    public void discoverTerminal(Activity activity, PaymentResultListener listener) {
        this.init(activity, listener);

        this.activity = activity;
        this.listener = listener;

        // The discovery request holds only the operation and version. Its null data is left out of
        // the JSON, and the reply comes back through handleActivityResult with the shared request
        // code.
        EdpsLinkRequest edpsRequest = new EdpsLinkRequest();
        edpsRequest.operation = "APPLICATION_DETAILS";
        edpsRequest.version = 1;

        String requestJson = gson.toJson(edpsRequest);
        LogHelper.d(TAG, "Launching EDPS Link Discovery Intent: " + requestJson);

        Intent intent = new Intent(EDPS_ACTION);
        intent.putExtra(EXTRA_REQUEST, requestJson);

        try {
            activity.startActivityForResult(intent, REQUEST_CODE_EDPS_LINK);
        } catch (Exception e) {
            // This failure skips handleFailure, since discovery never shows the progress dialog.
            if (listener != null) {
                listener.onPaymentFailure(activity.getString(R.string.msg_pp_app_launch_failure, "EDPS Link App", e.getMessage()));
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every activity result here.
        if (requestCode != REQUEST_CODE_EDPS_LINK) return;

        // A cancelled or non-OK result, or OK without data, is reported as cancelled or failed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String responseJson = data.getStringExtra(EXTRA_RESPONSE);
            if (responseJson == null || responseJson.isEmpty()) {
                handleFailure(activity.getString(R.string.msg_pp_empty_response));
                return;
            }

            LogHelper.d(TAG, "EDPS Link Response: " + responseJson);
            try {
                EdpsLinkResponse response = gson.fromJson(responseJson, EdpsLinkResponse.class);
                // A result of "0" means approved; any other value is shown inside the decline
                // message. An exception while parsing or reading the reply becomes a parse error
                // instead.
                if ("0".equals(response.result)) {
                    handleSuccess(response);
                } else {
                    handleFailure(activity.getString(R.string.msg_pp_status_declined_dynamic, response.result));
                }
            } catch (Exception e) {
                handleFailure(activity.getString(R.string.msg_pp_response_parse_error, e.getMessage()));
            }
        } else {
            handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled_or_failed));
        }
    }

    /**
     * Maps the reply into POSTransactionDetails. The tid falls back to the configured terminal id
     * when merchant data is missing, and the transaction and card blocks are each optional.
     */
    private void handleSuccess(EdpsLinkResponse response) {
        if (response.data == null) {
            handleFailure(activity.getString(R.string.msg_pp_response_missing_data));
            return;
        }

        POSTransactionDetails details = new POSTransactionDetails();
        details.setTransactionId(response.data.transactionId);
        details.setTid(response.data.merchantData != null ? response.data.merchantData.tid : edpsTerminalId);
        details.setMid(response.data.merchantData != null ? response.data.merchantData.mid : null);

        if (response.data.transactionData != null) {
            details.setAuthCode(response.data.transactionData.authorizationCode);
            details.setRrn(response.data.transactionData.referenceNo);
            details.setBatchNumber(response.data.transactionData.batchNo);
            // The sequence number is narrowed to int when stored as the STAN.
            details.setStan((int) response.data.transactionData.sequenceNo);
        }

        if (response.data.cardData != null) {
            details.setCardPAN(response.data.cardData.cardNumber);
            details.setCardType(response.data.cardData.type);
        }

        // Bundles the transaction id, tid, fiscal signature and provider id for the listener. The
        // dialog was already closed when the signature arrived, so it is not closed here.
        PaymentProcessingDetails processingDetails = new PaymentProcessingDetails(
                response.data.transactionId,
                details.getTid(),
                currentSignature != null ? currentSignature.getSignature() : null,
                AuthorizationServiceFactory.getProviderId(einvoicingProviderName)
        );
        processingDetails.setPosTransactionDetails(details);

        if (listener != null) {
            listener.onPaymentSuccess(processingDetails);
        }
    }

    /**
     * Every failure path closes the progress dialog before notifying, and a null listener is
     * skipped.
     */
    private void handleFailure(String errorMessage) {
        dismissProgress();
        if (listener != null) {
            listener.onPaymentFailure(errorMessage);
        }
    }

    /**
     * The dismiss is posted to the UI thread because failures can come from callbacks off the UI
     * thread. The isShowing check runs on whatever thread called this method.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(progressDialog::dismiss);
        }
    }
}
