/*
 * Runs card sales, refunds and voids through an external terminal app, started by explicit intent
 * for a result. Each public entry point binds the activity and listener and loads the terminal
 * settings from the payment method's JSON. It then picks a document type and computes cent amounts
 * on a background thread, and fetches an authorization signature from the e-invoicing provider on
 * the UI thread. Once the signature arrives, it builds the JSON request and starts the terminal
 * activity. The host activity must forward its result to handleActivityResult, which parses the
 * reply and reports to the listener. Fields carry state from launch to result, so each instance
 * serves one operation at a time.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.edps_app2app.models.EdpsAppToAppRequest;
import com.lanmerix.easycash.eftpos.edps_app2app.models.EdpsAppToAppResponse;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the payment-processor contract for the terminal app; every operation shares one
 * request code, so all replies go through the same parsing.
 */
public class EdpsAppToAppPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "EdpsAppToAppProcessor";
    private static final String EDPS_PACKAGE = "gr.fentano.pax";
    private static final String EDPS_ACTIVITY = "gr.fentano.pax.ui.activities.DeepLinkActivity";

    private static final String EXTRA_REQUEST = "POS_PAYMENT_REQUEST_EXTRA_KEY";
    private static final String EXTRA_RESPONSE = "POS_PAYMENT_RESPONSE_EXTRA_KEY";

    /**
     * Only results carrying this code are handled by handleActivityResult; discovery and payment
     * launches both use it.
     */
    public static final int REQUEST_CODE_EDPS_APP2APP = 1003;

    private Activity activity;
    private PaymentResultListener listener;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private LoadingDialog progressDialog;
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Document type id from startPayment; read only for sales, because refunds and voids take a
     * credit-note type from the original sale.
     */
    private int currentDocId;
    private String edpsTerminalId;
    /**
     * Replaced by loadEdpsConfig on every operation; "DEFAULT" is also the fallback when the
     * config has no print_mode.
     */
    private String edpsPrintMode = "DEFAULT";
    private String einvoicingProviderName;
    /**
     * Set when the signature fetch succeeds and read by handleSuccess, which puts its signature
     * into the payment details.
     */
    private AuthorizationSignature currentSignature;

    @Override
    public void startPayment(Activity activity, double totalGrossAmount, double tipAmount, List<CartItem> cartItems, int documentTypeId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // init must come first: loadEdpsConfig reads sharedPreferences, and handleFailure needs
        // the listener and dialog.
        init(activity, listener);
        this.currentDocId = documentTypeId;

        if (!loadEdpsConfig(paymentMethod)) {
            handleFailure(activity.getString(R.string.msg_pp_settings_incomplete, "EDPS App-to-App"));
            return;
        }

        progressDialog.show(activity.getString(R.string.msg_edps_app2app_fetching_sig));
        // A null cartItems/originalSale pair would mean refund handling; a sale passes its cart so
        // net and VAT come from the items.
        initiateAuthorizationSignature(totalGrossAmount, tipAmount, cartItems, "SALE", null);
    }

    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        // init runs on the UI thread because it creates a LoadingDialog. The payment method is
        // then looked up by the name stored on the sale, off the UI thread, so the refund uses the
        // same terminal settings as the original payment.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (pm != null && loadEdpsConfig(pm)) {
                        progressDialog.show(activity.getString(R.string.msg_edps_app2app_refund_fetching_sig));
                        // No cart items are passed, so the signed request carries the sale's own
                        // net and VAT.
                        initiateAuthorizationSignature(saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND", saleToRefund);
                    } else {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "EDPS"));
                    }
                });
            });
            executor.shutdown();
        });
    }

    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        // Same flow as processRefund, but the "CANCEL" operation makes launchEdpsIntent omit the
        // transaction block.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (pm != null && loadEdpsConfig(pm)) {
                        progressDialog.show(activity.getString(R.string.msg_edps_app2app_void_fetching_sig));
                        initiateAuthorizationSignature(saleToVoid.totalGrossAmount, saleToVoid.tipAmount, null, "CANCEL", saleToVoid);
                    } else {
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "EDPS"));
                    }
                });
            });
            executor.shutdown();
        });
    }

    /**
     * Rebinds to the latest activity on every operation and creates a fresh dialog, so a dialog
     * from an earlier activity is never reused.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        db = AppDatabase.getDatabase(activity.getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        progressDialog = new LoadingDialog(activity);
    }

    /**
     * Example: {"terminal_tid":"T1"} sets terminal T1 and print mode DEFAULT and returns true.
     * Null, empty or invalid JSON, or an empty terminal_tid, returns false. The provider name is
     * read from preferences before these checks, so it is set even when this returns false.
     */
    private boolean loadEdpsConfig(PaymentMethod paymentMethod) {
        einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", "Simply");
        String configJson = paymentMethod.getProviderConfigJson();
        if (configJson == null || configJson.isEmpty()) return false;

        try {
            JSONObject config = new JSONObject(configJson);
            edpsTerminalId = config.optString("terminal_tid", "");
            edpsPrintMode = config.optString("print_mode", "DEFAULT");
            return !edpsTerminalId.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Fails at once if the factory has no service for the configured provider name; otherwise the
     * rest runs on a new single-thread executor.
     */
    private void initiateAuthorizationSignature(double totalGrossAmount, double tipAmount, List<CartItem> cartItems, String operation, Sale originalSale) {
        IAuthorizationService authService = AuthorizationServiceFactory.getService(einvoicingProviderName);
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DocumentType documentType;
            if (originalSale != null) {
                // Look up the correct credit note code from the behavior registry.
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String creditNoteCode;
                if (behavior != null) {
                    creditNoteCode = behavior.getCreditNoteCode();
                } else {
                    // Fallback for codes without a registered behavior
                    creditNoteCode = originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2";
                }
                // Example: an original code "11.1" with no registered behavior maps to "11.4"; any
                // other unregistered code maps to "5.2".
                documentType = db.documentTypeDao().getByCode(creditNoteCode);
            } else {
                documentType = db.documentTypeDao().getById(currentDocId);
            }

            // This check runs on the background executor, so the failure is posted to the UI
            // thread.
            if (documentType == null) {
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_pp_signature_not_found)));
                return;
            }

            String vatNumber = sharedPreferences.getString("company_vat_number", "");
            String branchId = sharedPreferences.getString("company_branch_id", "0");
            // Timestamp with no separators, for example 20240131153045, formatted with
            // Locale.US.
            String invoiceDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

            // Example: total 12.50 and tip 1.00 give 1250 and 100 cents. Math.round rounds half up
            // after scaling.
            long totalCents = Math.round(totalGrossAmount * 100);
            long tipCents = Math.round(tipAmount * 100);

            // Without cart items (refund or void), net and VAT are the original sale's; with
            // neither, net stays equal to the total and the else branch below yields zero VAT.
            int netCents = originalSale != null ? (int) Math.round(originalSale.totalNetValue * 100) : (int) totalCents;
            int vatCents = 0;
            if (cartItems != null) {
                // Net and VAT are rounded from their own item sums, not derived from the total, so
                // net + VAT may differ from totalCents.
                double net = cartItems.stream().mapToDouble(CartItem::getNetTotalAmount).sum();
                netCents = (int) Math.round(net * 100);
                vatCents = (int) Math.round(cartItems.stream().mapToDouble(CartItem::getVatAmount).sum() * 100);
            } else {
                vatCents = originalSale != null ? (int) Math.round(originalSale.totalVatAmount * 100) : (int) totalCents - netCents;
            }

            // Effectively final copies are required for capture by the UI-thread lambda.
            final int finalNetCents = netCents;
            final int finalVatCents = vatCents;
            DocumentType finalDocumentType = documentType;

            activity.runOnUiThread(() -> {
                AuthorizationRequest authRequest = new AuthorizationRequest(
                        vatNumber, branchId, edpsTerminalId, finalDocumentType.code,
                        finalDocumentType.defaultSeries, String.valueOf(finalDocumentType.nextNumber),
                        invoiceDate, (int) totalCents, finalNetCents, finalVatCents
                );
                // Tags the request so the authorization service knows which gateway it signs for.
                authRequest.gatewayType = "EDPS";

                String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
                // Any value other than "PRODUCTION" (case-insensitive), including a missing
                // setting, selects the demo key and its string resource.
                boolean isProd = "PRODUCTION".equalsIgnoreCase(env);
                String key = isProd ? "simply_base_url" : "simply_base_url_demo";
                int defRes = isProd ? R.string.simply_base_url : R.string.simply_base_url_demo;
                String baseUrl = ConfigProvider.getBySlug(activity, "provider_url", key, defRes);

                // Missing credentials are passed as empty strings; rejecting them is left to the
                // provider service.
                ProviderCredentials creds = new ProviderCredentials(
                        sharedPreferences.getString("einvoicing_api_key", ""), baseUrl,
                        sharedPreferences.getString("einvoicing_username", ""),
                        sharedPreferences.getString("einvoicing_password", ""));

                authService.getAuthorizationSignature(activity, creds, authRequest, new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature signature) {
                        // Stored before launching so handleSuccess can attach it once the terminal
                        // replies; the dialog closes first because the terminal app takes the
                        // foreground.
                        currentSignature = signature;
                        dismissProgress();
                        launchEdpsIntent(operation, totalCents, tipCents, authRequest, signature, originalSale);
                    }

                    @Override
                    public void onFailure(String error) {
                        handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, error));
                    }
                });
            });
        });
        executor.shutdown();
    }


    /**
     * Builds the terminal request JSON from the signed authorization request, so the amounts the
     * terminal sees match those the provider signed.
     */
    private void launchEdpsIntent(String operation, long totalCents, long tipCents, AuthorizationRequest authReq, AuthorizationSignature signature, Sale originalSale) {
        EdpsAppToAppRequest req = new EdpsAppToAppRequest();
        // The current millisecond time serves as a request id; two launches within the same
        // millisecond would share it.
        req.requestId = String.valueOf(System.currentTimeMillis());
        req.operation = operation;
        req.version = 1;
        req.data = new EdpsAppToAppRequest.Data();

        // SALE sends amount and tip separately. REFUND folds the tip into the amount with tip 0:
        // total 1250 and tip 100 send amount 1350. CANCEL sends no transaction block.
        if (!"CANCEL".equals(operation)) {
            req.data.transaction = new EdpsAppToAppRequest.Transaction();
            if ("SALE".equals(operation)) {
                req.data.transaction.amount = totalCents;
                req.data.transaction.tip = tipCents;
            } else {
                req.data.transaction.amount = totalCents + tipCents;
                req.data.transaction.tip = 0;
            }
            req.data.transaction.installments = 0;
        }

        req.data.properties = new EdpsAppToAppRequest.Properties();
        req.data.properties.language = "el";
        req.data.properties.printReceiptMode = edpsPrintMode;
        // exitTime 0 and language "el" are sent for every operation.
        req.data.properties.exitTime = 0;

        req.data.aade = new EdpsAppToAppRequest.Aade();
        // The uid and terminal id come from the signature and config; mark is always sent empty
        // and preloaded false.
        req.data.aade.type = 0;
        req.data.aade.uid = signature.getUid();
        req.data.aade.mark = "";
        req.data.aade.tid = edpsTerminalId;
        req.data.aade.preloaded = false;

        req.data.aade.amountData = new EdpsAppToAppRequest.AmountData();
        // Copied from the authorization request rather than recomputed, so they equal the values
        // the provider signed.
        req.data.aade.amountData.vat = authReq.vatAmountCents;
        req.data.aade.amountData.net = authReq.netAmountCents;
        req.data.aade.amountData.total = authReq.totalAmountCents;

        req.data.aade.ecrToken = new EdpsAppToAppRequest.EcrToken();
        // The ecrToken and provider blocks carry the same formatted input string from the
        // signature.
        req.data.aade.ecrToken.input = signature.getInputFormatted();

        req.data.aade.provider = new EdpsAppToAppRequest.Provider();
        req.data.aade.provider.id = String.valueOf(AuthorizationServiceFactory.getProviderId(einvoicingProviderName));
        req.data.aade.provider.input = signature.getInputFormatted();
        req.data.aade.provider.signature = signature.getSignature();

        // For refunds and voids, the original terminal transaction id is read from the sale's
        // stored POSTransactionDetails JSON. If that JSON is null or has no transaction id, the
        // request goes out without originalTransaction.
        if (originalSale != null) {
            POSTransactionDetails pos = gson.fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
            if (pos != null && pos.getTransactionId() != null) {
                req.data.originalTransaction = new EdpsAppToAppRequest.OriginalTransaction();
                req.data.originalTransaction.uuid = pos.getTransactionId();
            }
        }

        String json = gson.toJson(req);
        // Logs the full request, including signature fields, at debug level.
        LogHelper.d(TAG, "Launching EDPS Intent: " + json);

        Intent intent = new Intent();
        // Explicit component, so no chooser appears and only that package's activity can receive
        // the request.
        intent.setComponent(new ComponentName(EDPS_PACKAGE, EDPS_ACTIVITY));
        intent.putExtra(EXTRA_REQUEST, json);

        try {
            activity.startActivityForResult(intent, REQUEST_CODE_EDPS_APP2APP);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_pp_app_launch_failure, "EDPS App", e.getMessage()));
        }
    }

    /**
     * Sets only activity and listener, not the database, preferences or dialog. The
     * APPLICATION_DETAILS request has no data block, and its reply arrives through
     * handleActivityResult with the shared request code.
     */
    @Override
    public void discoverTerminal(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;

        EdpsAppToAppRequest req = new EdpsAppToAppRequest();
        req.requestId = String.valueOf(System.currentTimeMillis());
        req.operation = "APPLICATION_DETAILS";
        req.version = 1;

        String json = gson.toJson(req);
        LogHelper.d(TAG, "Launching EDPS Discovery Intent: " + json);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(EDPS_PACKAGE, EDPS_ACTIVITY));
        intent.putExtra(EXTRA_REQUEST, json);

        try {
            activity.startActivityForResult(intent, REQUEST_CODE_EDPS_APP2APP);
        } catch (Exception e) {
            // Calls the listener directly instead of handleFailure, because discovery never shows
            // a dialog.
            if (listener != null) {
                listener.onPaymentFailure(activity.getString(R.string.msg_pp_app_launch_failure, "EDPS App", e.getMessage()));
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_EDPS_APP2APP) return;

        // Any result other than RESULT_OK, or a missing Intent, is reported as cancelled or
        // failed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String respJson = data.getStringExtra(EXTRA_RESPONSE);
            if (respJson == null || respJson.isEmpty()) {
                handleFailure(activity.getString(R.string.msg_pp_empty_response));
                return;
            }

            LogHelper.d(TAG, "EDPS Response: " + respJson);
            try {
                EdpsAppToAppResponse resp = gson.fromJson(respJson, EdpsAppToAppResponse.class);
                // Only result code "000" counts as approval; any other code is reported in the
                // decline message.
                if ("000".equals(resp.result)) {
                    handleSuccess(resp);
                } else {
                    handleFailure(activity.getString(R.string.msg_pp_status_declined_dynamic, resp.result));
                }
            } catch (Exception e) {
                handleFailure(activity.getString(R.string.msg_pp_response_parse_error, e.getMessage()));
            }
        } else {
            handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled_or_failed));
        }
    }

    /**
     * Maps the terminal reply into POSTransactionDetails and PaymentProcessingDetails, and assumes
     * r.data is non-null.
     */
    private void handleSuccess(EdpsAppToAppResponse r) {
        POSTransactionDetails pos = new POSTransactionDetails();
        pos.setTransactionId(r.data.uuid);
        // Without merchant data, the configured terminal id is used and the merchant id stays
        // null.
        pos.setTid(r.data.merchantData != null ? r.data.merchantData.tid : edpsTerminalId);
        pos.setMid(r.data.merchantData != null ? r.data.merchantData.mid : null);

        if (r.data.transactionData != null) {
            pos.setAuthCode(r.data.transactionData.authorizationCode);
            pos.setRrn(r.data.transactionData.referenceNo);
            pos.setBatchNumber(r.data.transactionData.batchNo);
            pos.setStan(r.data.transactionData.sequenceNo);
        }

        if (r.data.cardData != null) {
            pos.setCardPAN(r.data.cardData.maskedPan);
            pos.setCardType(r.data.cardData.type);
        }

        // The reply's uuid becomes the transaction id that later refunds and voids read back as
        // originalTransaction.uuid.
        PaymentProcessingDetails details = new PaymentProcessingDetails(
                r.data.uuid, pos.getTid(),
                currentSignature != null ? currentSignature.getSignature() : null,
                AuthorizationServiceFactory.getProviderId(einvoicingProviderName)
        );
        details.setPosTransactionDetails(pos);

        if (listener != null) listener.onPaymentSuccess(details);
    }

    /**
     * The dialog is dismissed before reporting; the listener runs on whichever thread called this.
     */
    private void handleFailure(String message) {
        dismissProgress();
        if (listener != null) listener.onPaymentFailure(message);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // isShowing is checked on the calling thread, but dismissal is always posted to the UI
            // thread, since this can run from the background executor.
            activity.runOnUiThread(progressDialog::dismiss);
        }
    }
}
