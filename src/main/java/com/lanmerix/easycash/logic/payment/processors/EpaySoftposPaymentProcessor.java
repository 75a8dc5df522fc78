/*
 * Runs sales, refunds, voids and terminal discovery through an external SoftPOS app that is
 * started by an explicit Intent for a result. Each money operation first loads terminal settings
 * from the payment method's JSON, or from values saved by an earlier discovery. It then fetches a
 * fiscal authorization signature on a background thread and builds a JSON payload that carries the
 * signature extras before launching the app. The host activity must forward the app's result to
 * handleActivityResult, which finds the JSON answer, saves discovered terminal details or reports
 * transaction details, and calls the listener. Per-operation state lives in fields reset by init,
 * so one operation should finish before the next begins.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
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
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ToastHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EpaySoftposPaymentProcessor implements IPaymentProcessor {
    private static final String TAG = "EpaySoftposProcessor";

    /**
     * Tags the startActivityForResult call, so handleActivityResult ignores every result whose
     * request code differs from this value.
     */
    public static final int REQUEST_CODE_EPAY_SOFTPOS = 1011;
    /**
     * Set as the Intent's package in launchSoftposIntent, so only this app can receive the launch
     * action.
     */
    private static final String SOFT_POS_PACKAGE = "gr.epayworldwide.softpos";

    /**
     * Operation names written into the payload's "operation" field; launchOperation maps the
     * upper-case op types SALE, REFUND and VOID onto the first three.
     */
    private static final String OP_SALE = "sale";
    private static final String OP_REFUND = "refund";
    private static final String OP_VOID = "void";
    private static final String OP_DEVICE_ID = "device_id";

    /**
     * Set by init at the start of every public entry point, and then read by all later callbacks
     * of that operation.
     */
    private Activity activity;
    private AppDatabase db;
    private PaymentResultListener listener;
    private LoadingDialog progressDialog;
    private SharedPreferences sharedPreferences;

    /**
     * Filled by loadSoftposConfig and read later in launchOperation, buildAadeExtras and
     * handleResponse, so config loading must run before those steps.
     */
    private String softposTerminalId;
    private String softposMerchantId;
    private String paymentMethodType;
    private boolean showResult = true;

    private int currentDocId;
    /**
     * Only startPayment sets this; launchOperation sends it as the sale's tip in currency units,
     * not cents.
     */
    private double currentTipAmount;
    /**
     * Reset to null by init and set when the signature call succeeds; handleResponse passes its
     * signature and provider id on only when it is non-null.
     */
    private AuthorizationSignature currentSignature;
    /**
     * Set by loadSoftposConfig; buildAadeExtras and handleResponse turn it into a provider id
     * through AuthorizationServiceFactory.
     */
    private String einvoicingProviderName;

    /**
     * Read by launchOperation as a fallback merchant id when the configured one is empty.
     */
    private String discoveredMerchantId;
    private String discoveredTerminalId;
    /**
     * Chooses how handleResponse reads the answer; init clears it and only discoverTerminal sets
     * it.
     */
    private boolean isDiscoveryMode;

    /**
     * Grows across every operation of this instance, because nothing here clears it;
     * showDebugLogDialog shows the whole text after a failure.
     */
    private final StringBuilder debugLog = new StringBuilder();

    /**
     * Synchronized because it is called both from executor threads and from the UI thread while
     * appending to the shared StringBuilder.
     */
    private synchronized void log(String msg) {
        String ts = new java.text.SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = ts + " " + msg;
        debugLog.append(line).append("\n");
        LogHelper.d(TAG, line);
    }

    /**
     * Posts to the UI thread, so it can be called safely from the background executors used below.
     */
    private void showDebugToast(String msg) {
        activity.runOnUiThread(() -> ToastHelper.show(activity, msg, Toast.LENGTH_SHORT));
    }

    private static void runInBackground(Runnable r) {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(r);
        ex.shutdown();
    }

    /**
     * Entry point for a sale: it resets state, stores the document id and tip for later steps, and
     * stops with a failure when no terminal id can be loaded. The progress dialog stays open until
     * handleResponse or handleFailure dismisses it.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> items, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        log("startPayment: totalAmount=" + totalAmount + ", tipAmount=" + tipAmount + ", docId=" + docId);
        init(activity, listener);
        showDebugToast("startPayment: " + totalAmount + "€");
        currentDocId = docId;
        currentTipAmount = tipAmount;
        if (!loadSoftposConfig(paymentMethod)) {
            log("loadSoftposConfig failed");
            showDebugToast(activity.getString(R.string.msg_epay_softpos_settings_invalid));
            handleFailure(activity.getString(R.string.msg_pp_settings_incomplete, "ePay SoftPOS"));
            return;
        }
        log("loadSoftposConfig OK: tid=" + softposTerminalId);
        showDebugToast("Config OK, TID: " + softposTerminalId);
        progressDialog.show(activity.getString(R.string.msg_epay_softpos_fetching_sig));
        showDebugToast(activity.getString(R.string.msg_epay_softpos_fetching_sig));
        // Passes null as the original sale, so initiateAuthorizationSignature looks up the
        // document type by currentDocId and not by credit-note code.
        initiateAuthorizationSignature(totalAmount, tipAmount, items, "SALE", null);
    }

    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        // Everything runs on the UI thread except the database lookup, which goes to a
        // single-thread executor and then comes back to the UI thread before any dialog work.
        activity.runOnUiThread(() -> {
            init(activity, listener);
            showDebugToast("processRefund: " + saleToRefund.totalGrossAmount + "€");
            runInBackground(() -> {
                // Finds the payment method by the name saved on the sale, so a renamed or deleted
                // method ends in the settings-not-found failure.
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (pm != null && loadSoftposConfig(pm)) {
                        progressDialog.show(activity.getString(R.string.msg_edps_app2app_refund_fetching_sig));
                        showDebugToast(activity.getString(R.string.msg_vivawallet_refund_fetching_sig));
                        // Uses the sale's gross total and tip; the cart is null, so the net and
                        // VAT cents are derived from the total alone.
                        initiateAuthorizationSignature(saleToRefund.totalGrossAmount, saleToRefund.tipAmount, null, "REFUND", saleToRefund);
                    } else {
                        showDebugToast(activity.getString(R.string.msg_epay_softpos_settings_invalid));
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "ePay SoftPOS"));
                    }
                });
            });
        });
    }

    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            showDebugToast("processVoid: " + saleToVoid.totalGrossAmount + "€");
            runInBackground(() -> {
                PaymentMethod pm = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    if (pm != null && loadSoftposConfig(pm)) {
                        progressDialog.show(activity.getString(R.string.msg_edps_app2app_void_fetching_sig));
                        showDebugToast(activity.getString(R.string.msg_vivawallet_void_fetching_sig));
                        // Same flow as processRefund, but the tip is zero; launchOperation then
                        // sends only the transaction id and extras, with no amount.
                        initiateAuthorizationSignature(saleToVoid.totalGrossAmount, 0, null, "VOID", saleToVoid);
                    } else {
                        showDebugToast(activity.getString(R.string.msg_epay_softpos_settings_invalid));
                        handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "ePay SoftPOS"));
                    }
                });
            });
        });
    }

    /**
     * Asks the app for its device identity without any signature; handleResponse then saves the
     * returned terminal and merchant ids into preferences, where loadSoftposConfig falls back to
     * them.
     */
    @Override
    public void discoverTerminal(Activity activity, PaymentResultListener listener) {
        init(activity, listener);
        // Must come after init, because init resets the flag to false.
        isDiscoveryMode = true;
        JSONObject data = new JSONObject();
        String payload = buildPayload(OP_DEVICE_ID, data, null);
        launchSoftposIntent(payload);
    }

    /**
     * Rebinds the activity and listener and builds a new progress dialog for each operation,
     * clearing the signature and discovery flag so no earlier operation leaks into this one.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.progressDialog = new LoadingDialog(activity);
        this.currentSignature = null;
        this.isDiscoveryMode = false;
    }

    /**
     * Returns true only when a non-empty terminal id is found. A payment method without provider
     * JSON falls back to the values a discovery stored in preferences, and a malformed JSON string
     * returns false without touching the fallback.
     */
    private boolean loadSoftposConfig(PaymentMethod pm) {
        log("loadSoftposConfig called");
        // Must run after init, because sharedPreferences is set there.
        einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", "Simply");
        log("einvoicingProviderName: " + einvoicingProviderName);

        String json = pm != null ? pm.getProviderConfigJson() : null;
        if (json == null || json.isEmpty()) {
            softposTerminalId = sharedPreferences.getString("epay_softpos_discovered_tid", "");
            softposMerchantId = sharedPreferences.getString("epay_softpos_discovered_mid", "");
            paymentMethodType = sharedPreferences.getString("epay_softpos_discovered_payment_type", "");
            showResult = sharedPreferences.getBoolean("epay_softpos_discovered_show_result", true);
            return !softposTerminalId.isEmpty();
        }
        try {
            JSONObject c = new JSONObject(json);
            softposTerminalId = c.optString("terminal_tid", "");
            softposMerchantId = c.optString("merchant_id", "");
            paymentMethodType = c.optString("payment_method_type", "");
            // Missing keys default to empty strings and show_result defaults to true, so only the
            // terminal id is required.
            showResult = c.optBoolean("show_result", true);
            log("Config: tid=" + softposTerminalId + ", mid=" + softposMerchantId + ", type=" + paymentMethodType + ", showResult=" + showResult);
            return !softposTerminalId.isEmpty();
        } catch (JSONException e) {
            log("Failed to parse config: " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds the fiscal authorization request on a background thread and then calls the provider
     * service on the UI thread. On success it chains into launchOperation, and every failure path
     * ends in handleFailure.
     */
    private void initiateAuthorizationSignature(double totalAmount, double tipAmount, List<CartItem> cartItems, String opType, Sale originalSale) {
        log("initiateAuthorizationSignature: amount=" + totalAmount + ", tip=" + tipAmount + ", op=" + opType);
        showDebugToast(activity.getString(R.string.msg_epay_softpos_starting_signature, opType));
        // Reads the provider setting with a null default; when the factory returns no service, the
        // flow ends before any background work or database access.
        String provider = sharedPreferences.getString("einvoicing_provider", null);
        IAuthorizationService service = AuthorizationServiceFactory.getService(provider);
        if (service == null) {
            showDebugToast(activity.getString(R.string.msg_pp_provider_not_supported));
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        runInBackground(() -> {
            DocumentType dt;
            // A refund or void signs a credit document: it uses the credit-note code from the
            // original document type's behavior, or else a fixed code picked by whether the
            // original code starts with "11.".
            if (originalSale != null) {
                DocumentTypeBehavior b = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String ds = b != null ? b.getCreditNoteCode() : originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2";
                dt = db.documentTypeDao().getByCode(ds);
            } else {
                // A sale uses the document type chosen by the caller, through the id stored in
                // startPayment.
                dt = db.documentTypeDao().getById(currentDocId);
            }

            // A missing document type, such as an unknown credit-note code, fails before any
            // request is built.
            if (dt == null) {
                showDebugToast(activity.getString(R.string.msg_pp_signature_not_found));
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_pp_signature_not_found)));
                return;
            }

            String vat = sharedPreferences.getString("company_vat_number", "");
            String branch = sharedPreferences.getString("company_branch_id", "0");
            // Uses Locale.US with a digit-only pattern; buildOrderReference appends this
            // string to the order reference.
            String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            
            // Rounds rather than truncates, so 12.4 becomes 1240 cents even when the double is
            // slightly below 12.4.
            int totalCents = (int) Math.round(totalAmount * 100);
            int netCents;
            // With cart items, net and VAT are summed from the items. Without them (refund and
            // void), they are the original sale's; with neither, net comes from the total: for
            // 12.40, net is 12.40 - 12.40*0.24/1.24 = 10.00, giving 1000 cents, and VAT is
            // 1240 - 1000 = 240 cents.
            if (cartItems != null && !cartItems.isEmpty()) {
                netCents = (int) Math.round(cartItems.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100);
            } else if (originalSale != null) {
                netCents = (int) Math.round(originalSale.totalNetValue * 100);
            } else {
                netCents = (int) Math.round((totalAmount - (totalAmount * 0.24 / 1.24)) * 100);
            }
            
            int vatCents;
            if (cartItems != null && !cartItems.isEmpty()) {
                vatCents = (int) Math.round(cartItems.stream().mapToDouble(CartItem::getVatAmount).sum() * 100);
            } else if (originalSale != null) {
                vatCents = (int) Math.round(originalSale.totalVatAmount * 100);
            } else {
                vatCents = totalCents - netCents;
            }

            log("Building auth request: doc=" + dt.code + ", total=" + totalCents + " cents");
            // The document's next number is sent as a string; the same request object later feeds
            // the payload amounts, the extras and the order reference.
            AuthorizationRequest req = new AuthorizationRequest(vat, branch, softposTerminalId, dt.code, dt.defaultSeries, String.valueOf(dt.nextNumber), ts, totalCents, netCents, vatCents);
            req.gatewayType = "epaysoftpos";
            req.fiscalsignNspCode = 15;
            // Credentials come from preferences with empty-string defaults; the second argument is
            // always null here.
            ProviderCredentials c = new ProviderCredentials(sharedPreferences.getString("einvoicing_api_key", ""), null, sharedPreferences.getString("einvoicing_username", ""), sharedPreferences.getString("einvoicing_password", ""));

            showDebugToast(activity.getString(R.string.msg_epay_softpos_calling_auth));
            // The service is called on the UI thread, and its callbacks drive the next step:
            // success stores the signature and launches the app, while failure reports the
            // provider's error text.
            activity.runOnUiThread(() -> service.getAuthorizationSignature(activity, c, req, new AuthorizationCallback() {
                @Override
                public void onSuccess(AuthorizationSignature sig) {
                    log("onSuccess: signature obtained, uid=" + sig.getUid());
                    showDebugToast(activity.getString(R.string.msg_pp_signature_ok));
                    currentSignature = sig;
                    launchOperation(opType, req, sig, originalSale);
                }

                @Override
                public void onFailure(String err) {
                    log("onFailure: " + err);
                    showDebugToast(activity.getString(R.string.msg_pp_signature_fetch_failure, err));
                    handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, err));
                }
            }));
        });
    }

    /**
     * Builds the operation-specific data object and launches the app. Refund and void must find a
     * transaction id or RRN in the original sale's saved provider details; a sale sends its
     * amount, tip, order reference and optional terminal, merchant and method fields.
     */
    private void launchOperation(String opType, AuthorizationRequest authRequest,
                                 AuthorizationSignature signature, Sale originalSale) {
        JSONObject data = new JSONObject();
        log("launchOperation: operation=" + opType);
        showDebugToast("Launch ePay SoftPOS: " + opType);
        // Upper-cased in Locale.US so the comparisons below don't depend on the device language.
        String op = opType.toUpperCase(Locale.US);

        try {
            if ("REFUND".equals(op) || "VOID".equals(op)) {
                POSTransactionDetails pos = null;
                // The original sale's provider JSON is the POSTransactionDetails saved from an
                // earlier handleResponse, so its transaction key and RRN are read back here.
                if (originalSale != null && originalSale.providerDetailsJson != null && !originalSale.providerDetailsJson.isEmpty()) {
                    pos = new Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
                }
                String txId = pos != null ? pos.getTransactionId() : null;
                String rrn = pos != null ? pos.getRrn() : null;
                
                // Fails only when both identifiers are missing; the message names a refund or void
                // context depending on op.
                if ((txId == null || txId.isEmpty()) && (rrn == null || rrn.isEmpty())) {
                    showDebugToast(activity.getString(R.string.msg_pp_transaction_id_not_found));
                    handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found) + " " + activity.getString(op.equals("REFUND") ? R.string.msg_epay_softpos_refund_context : R.string.msg_epay_softpos_void_context));
                    return;
                }
                // Prefer transaction_key, fall back to RRN
                String txIdToUse = (txId != null && !txId.isEmpty()) ? txId : rrn;

                if ("REFUND".equals(op)) {
                    // The refund amount is taken from the request's cents, so 1240 cents is sent
                    // as "12.40".
                    putRefundData(data, txIdToUse, formatAmount(authRequest.totalAmountCents / 100.0), buildAadeExtras(authRequest, signature));
                    log("REFUND: txId=" + txIdToUse + " (key=" + txId + ", rrn=" + rrn + ")");
                } else {
                    // A void carries no amount, only the transaction reference and the signature
                    // extras.
                    data.put("transaction_id", txIdToUse);
                    data.put("extras", buildAadeExtras(authRequest, signature));
                    log("VOID: txId=" + txIdToUse + " (key=" + txId + ", rrn=" + rrn + ")");
                }
            } else {
                data.put("amount", formatAmount(authRequest.totalAmountCents / 100.0));
                data.put("tip", formatAmount(currentTipAmount));
                // Made from series, number and timestamp with non-alphanumerics removed.
                data.put("order_reference", buildOrderReference(authRequest));
                if (!softposTerminalId.isEmpty()) {
                    data.put("terminal_id", softposTerminalId);
                    LogHelper.d(TAG, "Using terminal_id: " + softposTerminalId);
                }
                // The configured merchant id wins, and the discovered one fills in only when the
                // configured one is empty; when both are empty the key is left out.
                String effectiveMerchantId = softposMerchantId;
                if (effectiveMerchantId.isEmpty() && discoveredMerchantId != null && !discoveredMerchantId.isEmpty()) {
                    effectiveMerchantId = discoveredMerchantId;
                    LogHelper.d(TAG, "Using discovered merchant_id: " + effectiveMerchantId + " for terminal: " + softposTerminalId);
                }
                if (!effectiveMerchantId.isEmpty()) {
                    data.put("merchant_id", effectiveMerchantId);
                    LogHelper.d(TAG, "Using merchant_id: " + effectiveMerchantId);
                }
                if (paymentMethodType != null && !paymentMethodType.isEmpty()) {
                    data.put("payment_method_type", paymentMethodType);
                }
                // Sent as the string "true" or "false", not as a JSON boolean.
                data.put("show_result", String.valueOf(showResult));
                data.put("extras", buildAadeExtras(authRequest, signature));
            }
        } catch (JSONException e) {
            handleFailure(activity.getString(R.string.msg_pp_response_parse_error, e.getMessage()));
            return;
        }

        log("Data: " + data.toString());
        // Any op other than SALE or REFUND is sent as a void.
        String epayOperation = "SALE".equals(op) ? OP_SALE : "REFUND".equals(op) ? OP_REFUND : OP_VOID;
        String payload = buildPayload(epayOperation, data, signature);
        log("Config: " + payload);
        showDebugToast(activity.getString(R.string.msg_epay_softpos_launching_intent));
        launchSoftposIntent(payload);
    }

    /**
     * Gathers the signature uid and signature, the request's net, VAT and total as two-decimal
     * strings, the terminal id, a three-digit provider id and the signing timestamp. A
     * JSONException is only logged, so the caller may get a partly filled object.
     */
    private JSONObject buildAadeExtras(AuthorizationRequest t, AuthorizationSignature s) {
        JSONObject e = new JSONObject();
        try {
            e.put("uid", s.getUid());
            e.put("mark", "");
            e.put("net_value", formatAmount(t.netAmountCents / 100.0));
            e.put("vat_value", formatAmount(t.vatAmountCents / 100.0));
            e.put("total_value", formatAmount(t.totalAmountCents / 100.0));
            e.put("payment_amount", formatAmount(t.totalAmountCents / 100.0));
            e.put("tid", softposTerminalId);
            // Zero-padded to three digits, so a provider id of 5 becomes "005".
            e.put("provider_id", String.format(Locale.US, "%03d", AuthorizationServiceFactory.getProviderId(einvoicingProviderName)));
            e.put("time_stamp", resolveTimestamp(s));
            e.put("signature", s.getSignature());
        } catch (JSONException ex) { Log.e(TAG, "Failed to build AADE extras", ex); }
        return e;
    }

    /**
     * Package-private and static, so it has no dependence on instance state; it writes the three
     * refund keys into the given object and lets JSONException reach the caller.
     */
    static void putRefundData(JSONObject data, String transactionId, String amount, JSONObject extras) throws JSONException {
        data.put("transaction_id", transactionId);
        data.put("amount", amount);
        data.put("extras", extras);
    }

    /**
     * Nests the operation and data inside a "payload" value stored as a JSON string, not as an
     * object, so the receiver must parse it twice. The signature argument is not used.
     */
    private String buildPayload(String op, JSONObject data, AuthorizationSignature s) {
        JSONObject p = new JSONObject();
        try {
            p.put("operation", op);
            p.put("data", data);
        } catch (JSONException e) { Log.e(TAG, "Failed to build inner payload", e); }
        
        JSONObject m = new JSONObject();
        try {
            m.put("payload", p.toString());
            m.put("signature", "");
        } catch (JSONException e) { Log.e(TAG, "Failed to build final payload", e); }
        String payload = m.toString();
        log("Payload: " + payload);
        return payload;
    }

    /**
     * Fails with the not-installed message when no activity resolves the explicit package and
     * action; otherwise the result comes back through the host activity to handleActivityResult.
     */
    private void launchSoftposIntent(String payload) {
        activity.getPackageName();
        Intent i = new Intent("gr.epayworldwide.softpos.SOFTPOS");
        i.setPackage(SOFT_POS_PACKAGE);
        i.putExtra("gr.epayworldwide.softpos.CONFIGURATION", payload);
        try {
            ComponentName r = i.resolveActivity(activity.getPackageManager());
            if (r == null) {
                handleFailure(activity.getString(R.string.msg_pp_app_not_installed, "ePay SoftPOS"));
                return;
            }
            // Any exception from the launch, such as a security or activity-not-found error, is
            // turned into a listener failure.
            activity.startActivityForResult(i, REQUEST_CODE_EPAY_SOFTPOS);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_pp_app_launch_failure, "ePay SoftPOS", e.getMessage()));
        }
    }

    /**
     * The host activity must call this with its onActivityResult arguments. Results carrying other
     * request codes are ignored and leave the operation pending.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        showDebugToast("handleActivityResult: code=" + resultCode);
        if (requestCode != REQUEST_CODE_EPAY_SOFTPOS) {
            return;
        }
        // A missing Intent or empty extras, as with a cancel that returns nothing, is treated as a
        // failed or cancelled transaction.
        if (data == null || data.getExtras() == null) {
            log("Result data null");
            showDebugToast(activity.getString(R.string.msg_pp_empty_response));
            handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled_or_failed));
            return;
        }
        log("Extras keys: " + data.getExtras().keySet());
        JSONObject returnPayload = extractResponse(data.getExtras());
        if (returnPayload == null) {
            log("extractResponse returned null");
            showDebugToast(activity.getString(R.string.msg_pp_response_missing_data));
            handleFailure(activity.getString(R.string.msg_pp_empty_response));
            return;
        }
        log("Response: " + returnPayload.toString());
        showDebugToast(activity.getString(R.string.msg_pp_response_body_missing));
        handleResponse(returnPayload);
    }

    /**
     * Scans every String extra and returns the first JSON object that has resultCode, either at
     * the top level or inside "payload" (as a string or a nested object). Strings that don't parse
     * as JSON are skipped, and the scan follows the bundle's own key order.
     */
    private JSONObject extractResponse(Bundle e) {
        String json = null;
        log("extractResponse: scanning extras, keys=" + e.keySet());
        for (String k : e.keySet()) {
            Object v = e.get(k);
            // Non-string extras are only logged, so the answer is read from String extras only.
            if (!(v instanceof String)) {
                log("extractResponse: key='" + k + "' type=" + (v == null ? "null" : v.getClass().getSimpleName()));
                continue;
            }
            String s = (String) v;
            if (s != null && !s.isEmpty()) {
                log("extractResponse: key='" + k + "' value(500)=" + s.substring(0, Math.min(s.length(), 500)));
                json = s;
                try {
                    JSONObject o = new JSONObject(json);
                    log("extractResponse: parsed JSON keys=" + o.keys().toString());
                    if (o.has("resultCode")) return o;
                    if (o.has("payload")) {
                        Object xv = o.opt("payload");
                        if (xv instanceof String) {
                            JSONObject x = new JSONObject((String) xv);
                            if (x.has("resultCode")) return x;
                        } else if (xv instanceof JSONObject) {
                            JSONObject x = (JSONObject) xv;
                            if (x.has("resultCode")) return x;
                        }
                    }
                } catch (JSONException ex) {}
            } else {
                log("extractResponse: key='" + k + "' empty string");
            }
        }
        // Null when no extra held a JSON object with resultCode; handleActivityResult reports this
        // as an empty response.
        return null;
    }

    /**
     * Treats resultCode 0 as success and maps any other code through getResultCodeError. A success
     * needs a responseBody object, whose fields are read either as discovery data or as
     * transaction data depending on isDiscoveryMode.
     */
    private void handleResponse(JSONObject o) {
        int c = o.optInt("resultCode", -1);
        log("handleResponse: resultCode=" + c);
        showDebugToast("Response: resultCode=" + c + ", op=" + (isDiscoveryMode ? "DISCOVERY" : "TXN"));
        if (c != 0) {
            handleFailure(getResultCodeError(c));
            return;
        }
        JSONObject b = o.optJSONObject("responseBody");
        if (b == null) {
            handleFailure(activity.getString(R.string.msg_pp_response_body_missing));
            return;
        }
        // Discovery saves the terminal and merchant ids for loadSoftposConfig's fallback path and
        // reports them in a details object with no transaction id.
        if (isDiscoveryMode) {
            String tid = b.optString("tid", "");
            String mid = b.optString("mid", "");
            String deviceId = b.optString("device_id", "");
            // The device id stands in for the terminal id only when tid is empty: tid "" with
            // device_id "D1" gives "D1".
            String effectiveTid = tid.isEmpty() && !deviceId.isEmpty() ? deviceId : tid;
            if (effectiveTid.isEmpty() && mid.isEmpty()) {
                handleFailure(activity.getString(R.string.msg_mypos_glass_pos_details_missing));
                return;
            }
            // Each value is written separately and only when non-empty, so a blank answer never
            // erases a value saved earlier.
            if (!effectiveTid.isEmpty()) {
                sharedPreferences.edit().putString("epay_softpos_discovered_tid", effectiveTid).apply();
                LogHelper.d(TAG, "Stored discovered terminal_id: " + effectiveTid);
            }
            if (!mid.isEmpty()) {
                sharedPreferences.edit().putString("epay_softpos_discovered_mid", mid).apply();
                LogHelper.d(TAG, "Stored discovered merchant_id: " + mid);
            }
            POSTransactionDetails pos = new POSTransactionDetails();
            pos.setTid(effectiveTid);
            pos.setMid(mid);
            PaymentProcessingDetails det = new PaymentProcessingDetails(null, effectiveTid, null, 0);
            det.setPosTransactionDetails(pos);
            if (listener != null) {
                listener.onPaymentSuccess(det);
            }
            dismissProgress();
            return;
        }
        // For a transaction, terminal and merchant ids fall back to the configured values when the
        // response leaves them out.
        POSTransactionDetails pos = new POSTransactionDetails();
        pos.setTid(b.optString("tid", softposTerminalId));
        pos.setMid(b.optString("mid", softposMerchantId));
        JSONObject tx = b.optJSONObject("transaction");
        if (tx != null) {
            pos.setTransactionId(tx.optString("transaction_key", null));
            pos.setRrn(tx.optString("retrieval_reference_number", null));
            pos.setAuthCode(tx.optString("auth_code", null));
            pos.setStan(tx.optInt("stan", 0));
            pos.setCardPAN(tx.optString("card", null));
            pos.setCardType(tx.optString("card_type", null));
            // Amounts come back in currency units and are stored as rounded cents: 12.4 becomes
            // 1240.
            pos.setAmount((int) Math.round(tx.optDouble("amount", 0.0) * 100));
            pos.setTipAmount((int) Math.round(tx.optDouble("tip_amount", 0.0) * 100));
        }
        String tId = pos.getTransactionId();
        showDebugToast("TxId: " + tId + ", TID: " + pos.getTid());
        // A transaction counts as successful only with a non-empty transaction key, because
        // refunds and voids later need it from the saved details.
        if (tId != null && !tId.isEmpty()) {
            // The signature and provider id are passed on only when a signature was obtained;
            // otherwise they are null and 0.
            PaymentProcessingDetails det = new PaymentProcessingDetails(tId, pos.getTid(), currentSignature != null ? currentSignature.getSignature() : null, currentSignature != null ? AuthorizationServiceFactory.getProviderId(einvoicingProviderName) : 0);
            int pm = b.optInt("payment_method", -1);
            // Payment method 13 (logged as IRIS) sets the override code "8", and 0 (logged as
            // card) sets "7"; other values, or a missing field (-1), set no override.
            if (pm == 13) {
                LogHelper.d(TAG, "ePay SoftPOS indicates IRIS payment. Overriding myDATA code to 8.");
                det.setOverrideMyDataPaymentCode("8");
            } else if (pm == 0) {
                LogHelper.d(TAG, "ePay SoftPOS indicates card payment. Overriding myDATA code to 7.");
                det.setOverrideMyDataPaymentCode("7");
            }
            det.setPosTransactionDetails(pos);
            showDebugToast(activity.getString(R.string.msg_pp_signature_ok));
            if (listener != null) {
                listener.onPaymentSuccess(det);
            }
            dismissProgress();
        } else {
            handleFailure(activity.getString(R.string.msg_pp_transaction_id_not_found));
        }
    }

    /**
     * Maps the app's non-zero result codes to user messages. 3001 and any unlisted code share the
     * declined message, which carries the numeric code.
     */
    private String getResultCodeError(int c) {
        switch (c) {
            case 3000:
                return activity.getString(R.string.msg_pp_transaction_cancelled);
            case 3002:
                return activity.getString(R.string.msg_pp_terminal_not_returned_txn_id) + "\n\nCard read failed (3002)";
            case 3003:
                return activity.getString(R.string.msg_pp_connectivity_failure, "3003");
            case 3004:
                return activity.getString(R.string.msg_pp_result_not_received) + "\n\nUnknown result (3004)";
            case 1000:
                return activity.getString(R.string.msg_pp_api_error) + "\n\nGeneric error (1000)";
            case 3001:
            default:
                return activity.getString(R.string.msg_pp_status_declined_dynamic, String.valueOf(c));
        }
    }

    /**
     * Drops every character outside a-z, A-Z and 0-9: series "A-1", number "42" and timestamp T
     * give "A142" followed by T.
     */
    private String buildOrderReference(AuthorizationRequest t) {
        return (t.docSeries + t.docNumber + t.timestamp).replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Locale.US keeps a dot as the decimal separator, and the result always has two decimals: 12.4
     * becomes "12.40".
     */
    private String formatAmount(double a) {
        return String.format(Locale.US, "%.2f", a);
    }

    /**
     * Takes the signing time from the third ";"-separated field of the signature's formatted
     * input. A 14-digit yyyyMMddHHmmss value becomes yyyy-MM-ddTHH:mm:ss.000, and any other
     * non-empty field is returned unchanged. Otherwise it tries the signature's hash the same way,
     * and as a last resort uses the current local time in the same ISO layout.
     */
    String resolveTimestamp(AuthorizationSignature s) {
        String clearText = s != null ? s.getInputFormatted() : null;
        log("resolveTimestamp: clearText=" + clearText);
        if (clearText != null && !clearText.isEmpty()) {
            String[] p = clearText.split(";");
            log("resolveTimestamp: parts.length=" + p.length + ", parts[2]=" + (p.length > 2 ? p[2] : "N/A"));
            if (p.length > 2 && p[2] != null && !p[2].isEmpty()) {
                String t = p[2];
                log("resolveTimestamp: extracted timestamp=" + t);
                // The substring offsets below are valid only because the value has exactly 14
                // digits.
                if (t.matches("[0-9]{14}")) {
                    try {
                        String iso = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + "T" + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14) + ".000";
                        log("resolveTimestamp: converted to ISO=" + iso);
                        return iso;
                    } catch (Exception e) {
                        log("resolveTimestamp: failed to parse extracted timestamp: " + e.getMessage());
                        return t;
                    }
                } else {
                    return t;
                }
            }
        }
        // Reached only when the third field is absent or empty; a null signature goes straight to
        // the current-time fallback.
        String paymentTokenTimestamp = s != null ? s.getHash() : null;
        log("resolveTimestamp: hash (paymentTokenTimestamp)=" + paymentTokenTimestamp);
        if (paymentTokenTimestamp != null && paymentTokenTimestamp.matches("[0-9]{14}")) {
            try {
                String iso = paymentTokenTimestamp.substring(0, 4) + "-" + paymentTokenTimestamp.substring(4, 6) + "-" + paymentTokenTimestamp.substring(6, 8) + "T" + paymentTokenTimestamp.substring(8, 10) + ":" + paymentTokenTimestamp.substring(10, 12) + ":" + paymentTokenTimestamp.substring(12, 14) + ".000";
                log("resolveTimestamp: converted hash to ISO=" + iso);
                return iso;
            } catch (Exception e) {
                log("resolveTimestamp: failed to parse hash timestamp: " + e.getMessage());
            }
        }
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
        log("resolveTimestamp: using fallback=" + ts);
        return ts;
    }

    /**
     * Every error path ends here: it closes the progress dialog, notifies the listener and then
     * shows the accumulated debug log.
     */
    private void handleFailure(String m) {
        log("handleFailure: " + m);
        dismissProgress();
        showDebugToast(activity.getString(R.string.msg_pp_transaction_failed));
        if (listener != null) {
            listener.onPaymentFailure(m);
        }
        showDebugLogDialog();
    }

    private void updateProgress(String t, String m) {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.setTitle(t);
                progressDialog.setMessage(m);
            });
        }
    }

    /**
     * Checks isShowing before posting the dismiss to the UI thread, so calling it twice or with no
     * dialog shown does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(progressDialog::dismiss);
        }
    }

    /**
     * Shows the debug log in an EditText without a key listener, so the text can be selected and
     * copied but not edited.
     */
    private void showDebugLogDialog() {
        activity.runOnUiThread(() -> {
            EditText et = new EditText(activity);
            et.setText(debugLog.toString());
            et.setKeyListener(null);
            et.setTextIsSelectable(true);
            et.setCursorVisible(true);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.msg_epay_softpos_debug_title))
                    .setView(et)
                    .setPositiveButton("OK", (d, w) -> {
                    })
                    .show();
        });
    }
}
