/*
 * Runs sales, refunds, voids and a terminal handshake through an external payment-terminal app,
 * which is launched by explicit intent and exchanges a serializable key/value map in both
 * directions. Sales and voids first obtain a fiscal authorization signature from the e-invoicing
 * provider chosen in shared preferences, and launch the terminal only after that succeeds; refunds
 * and the handshake launch directly. Every entry point starts with init, which resets the
 * per-transaction state, so one instance handles one operation at a time. Database and preference
 * work runs on background executors, while intent launches, the signature request and failure
 * callbacks are posted to the UI thread. The hosting activity must forward onActivityResult to
 * handleActivityResult, which parses the returned map and reports success or failure to the
 * listener.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.logic.CreditNoteDraft;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.AppExecutorService;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-operation state in fields, so starting a new operation before the previous result
 * arrives overwrites the earlier operation's listener, activity and signature data.
 */
public class MyPayAppPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "MyPayAppProcessor";

    /**
     * Request code tagged on the DanubePay launch intent so handleActivityResult can
     * pick out responses intended for this flow.
     */
    public static final int REQUEST_CODE_MYPAY_APP = 1009;

    // DanubePay entry activity, launched explicitly.
    private static final String DANUBEPAY_PACKAGE = "com.ubx.pos.danubepay";
    private static final String DANUBEPAY_ACTIVITY = "com.ubx.view.activity.MActivity";
    private static final String EXTRA_MAP = "map";

    // DanubePay TransType integer codes.
    private static final int TRANS_HANDSHAKE = 1;
    private static final int TRANS_PURCHASE = 2;
    private static final int TRANS_PURCHASE_WITH_TIP = 3;
    private static final int TRANS_REFUND = 10;
    private static final int TRANS_REVERSAL = 5;

    // Internal operation names, used for logging and to skip isNeedPrint on DISCOVER.
    // They do not map 1:1 to DanubePay's TransType codes above, which are what
    // actually governs the transaction sent to the terminal.
    private static final String OP_SALE = "SALE";
    private static final String OP_REFUND = "REFUND";
    private static final String OP_VOID = "VOID";
    private static final String OP_DISCOVER = "DISCOVER";

    /**
     * Parses the provider details JSON stored on a sale when a refund or void needs the original
     * sequence number.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Set by init on every entry point; handleFailure and handleActivityResult report to whichever
     * listener was set last, and do nothing if it is null.
     */
    private PaymentResultListener listener;
    private Activity activity;
    private AppDatabase db;

    // Fiscal signature metadata stored by the payment authorization step, merged into
    // the PaymentProcessingDetails returned by onPaymentSuccess. They are cleared at
    // the beginning of each payment action by init().
    private String saleSignature;
    private int signatureAuthor;
    private String externalSystemId;
    private CreditNoteDraft voidCreditNote;

    // Provider-specific configuration loaded from PaymentMethod.getProviderConfigJson():
    // the terminal tid, plus whether to ask DanubePay to print a receipt on the
    // terminal (isNeedPrint).
    private String terminalTid;
    private boolean printReceipt;

    /**
     * True only between a successful startActivityForResult call and the first matching result;
     * init and a failed launch clear it, so stale or duplicate results are ignored.
     */
    private boolean awaitingResult;

    /**
     * Returns the credit note prepared by the last processVoid, or null after any other operation
     * because init clears it; it is set before authorization, so it can be non-null even when the
     * void later fails.
     */
    public CreditNoteDraft getVoidCreditNote() {
        return voidCreditNote;
    }

    @Override
    public void startPayment(Activity activity, double amount, double tip, List<CartItem> cart, int docTypeId,
            PaymentMethod paymentMethod, PaymentResultListener listener) {
        // Loads the tid and print settings from this payment method; a parse failure leaves the
        // tid empty, which authorize then rejects.
        init(activity, listener, paymentMethod);

        // Amounts become whole cents by rounding and are sent as decimal strings, e.g. amount 12.5
        // and tip 1.2 become 1250 and 120.
        long amountCents = Math.round(amount * 100);
        long tipCents = Math.round(tip * 100);

        Map<String, Object> map = new HashMap<>();

        // IRIS (payment method code 8) is sent as TransType 17 with only Amount;
        // a tip is rejected for it.
        if ("8".equals(paymentMethod.getMydataPaymentCode())) {
            // This check runs before any database work, so the failure is reported without
            // touching the document type or the provider.
            if (tipCents > 0) {
                handleFailure(activity.getString(R.string.msg_inss_iris_no_tip));
                return;
            }
            map.put("TransType", 17);
            map.put("Amount", String.valueOf(amountCents));
        } else if (tipCents > 0) {
            map.put("TransType", TRANS_PURCHASE_WITH_TIP);
            map.put("PurchaseAmount", String.valueOf(amountCents));
            map.put("TipAmount", String.valueOf(tipCents));
        } else {
            map.put("TransType", TRANS_PURCHASE);
            map.put("Amount", String.valueOf(amountCents));
        }

        // The document type lookup and authorize both run on the database executor; authorize
        // moves to the UI thread only for the signature call and the intent launch.
        AppExecutorService.getDbExecutor().execute(() -> {
            try {
                DocumentType docType = db.documentTypeDao().getById(docTypeId);
                // An unknown document type id fails with the signature-not-found message, because
                // the fiscal request needs the type's code, series and next number.
                if (docType == null) {
                    handleFailure(activity.getString(R.string.msg_pp_signature_not_found));
                    return;
                }

                authorize(OP_SALE, map, docType, cart, amountCents);
            } catch (RuntimeException e) {
                handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, e.getMessage()));
            }
        });
    }

    /**
     * Requests a fiscal authorization signature for the operation and launches the terminal with
     * the prepared map only if a non-blank signature comes back. It runs on a background thread,
     * and every early exit reports through handleFailure.
     */
    private void authorize(
            String operationName,
            Map<String, Object> map,
            DocumentType docType,
            List<CartItem> cart,
            long amountCents
    ) {
        // terminalTid is never null here, because loadConfig resets it to an empty string before
        // it parses anything.
        if (terminalTid.isEmpty()) {
            handleFailure(activity.getString(R.string.mypay_signature_tid_required));
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String provider = prefs.getString("einvoicing_provider", null);
        // The provider id is read from shared preferences on each call; a missing or unrecognized
        // value yields no service, and the operation stops before the terminal is launched.
        IAuthorizationService service = AuthorizationServiceFactory.getService(provider);
        if (service == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        // Net and VAT totals are summed over the cart in currency units and rounded once to cents,
        // e.g. lines with net 10.00 and 5.50 give 1550; like the gross amount, they are cast to
        // int.
        int netCents = (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100.0);
        int vatCents = (int) Math.round(cart.stream().mapToDouble(CartItem::getVatAmount).sum() * 100.0);
        // Arguments are positional: company VAT number (empty if unset), branch id (0 if unset),
        // terminal tid, document code, series, next number as text, a 14-digit local timestamp,
        // then gross, net and VAT in cents.
        AuthorizationRequest request = new AuthorizationRequest(
                prefs.getString("company_vat_number", ""),
                prefs.getString("company_branch_id", "0"),
                terminalTid,
                docType.code,
                docType.defaultSeries,
                String.valueOf(docType.nextNumber),
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()),
                (int) amountCents,
                netCents,
                vatCents);
        request.gatewayType = "INSS";
        // Parochos requests carry a fresh external system id, which is also stored
        // with the payment result.
        if ("PAROCHOS".equalsIgnoreCase(provider)) {
            request.externalSystemId = UUID.randomUUID().toString();
        }

        ProviderCredentials credentials = new ProviderCredentials(
                prefs.getString("einvoicing_api_key", ""),
                null,
                prefs.getString("einvoicing_username", ""),
                prefs.getString("einvoicing_password", ""));
        // On a valid signature the terminal launch is posted to the UI thread. A null error from
        // the callback means the signature was missing or blank and gets its own message; any
        // other text is shown as a fetch failure.
        AuthorizationCallback callback = paymentAuthorization(
                AuthorizationServiceFactory.getProviderId(provider),
                request.externalSystemId,
                () -> activity.runOnUiThread(() -> launchDanubeIntent(operationName, map)),
                error -> handleFailure(error == null
                        ? activity.getString(R.string.mypay_signature_missing)
                        : activity.getString(R.string.msg_pp_signature_fetch_failure, error)));

        // The signature request is started on the UI thread; a runtime exception thrown
        // synchronously goes to the same callback failure path as an asynchronous error.
        activity.runOnUiThread(() -> {
            try {
                service.getAuthorizationSignature(activity, credentials, request, callback);
            } catch (RuntimeException e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Refunds skip fiscal authorization and send the refund straight to the terminal, referencing
     * the original transaction's sequence number.
     */
    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        init(activity, listener, null);

        // DB work (lookup + parsing saleToRefund.providerDetailsJson) runs off the
        // caller's thread; only the Intent launch needs the UI thread.
        AppExecutorService.getDbExecutor().execute(() -> {
            // The payment method is found by the name stored on the sale; if it is missing or its
            // provider config cannot be parsed, the refund is abandoned before any launch.
            PaymentMethod method = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
            if (method == null || !loadConfig(method)) {
                handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "MyPay"));
                return;
            }
            POSTransactionDetails originalDetails = gson.fromJson(
                    saleToRefund.providerDetailsJson,
                    POSTransactionDetails.class);

            // Gson returns null for null or empty stored JSON, so a sale without provider details
            // ends in the not-found message rather than an exception.
            String originalSeqNum = originalDetails != null ? originalDetails.getSequenceNumber() : null;
            if (originalSeqNum == null || originalSeqNum.isEmpty()) {
                handleFailure(activity.getString(R.string.msg_mypay_txn_number_not_found_refund));
                return;
            }

            // Gross and tip are rounded to cents separately and then added, e.g. 20.00 and 2.50
            // give 2000 + 250 = 2250, so the refund also covers the tip.
            long totalRefundCents = Math.round(saleToRefund.totalGrossAmount * 100) + Math.round(saleToRefund.tipAmount * 100);

            Map<String, Object> map = new HashMap<>();
            map.put("TransType", TRANS_REFUND);
            map.put("Amount", String.valueOf(totalRefundCents));
            map.put("OrigSequenceNumber", originalSeqNum);

            // The map has no isNeedPrint yet; launchDanubeIntent adds it from the config loaded
            // above.
            activity.runOnUiThread(() -> launchDanubeIntent(OP_REFUND, map));
        });
    }

    /**
     * Voids send a reversal of the original sequence number, but they first prepare a credit note
     * and obtain a fiscal signature for it, so the terminal is launched only after authorization
     * succeeds.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        init(activity, listener, null);
        AppExecutorService.getDbExecutor().execute(() -> {
            try {
                PaymentMethod method = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                if (method == null || !loadConfig(method)) {
                    handleFailure(activity.getString(R.string.msg_pp_settings_not_found, "MyPay"));
                    return;
                }

                POSTransactionDetails originalDetails = gson.fromJson(
                        saleToVoid.providerDetailsJson,
                        POSTransactionDetails.class);

                String originalSeqNum = originalDetails != null ? originalDetails.getSequenceNumber() : null;
                if (originalSeqNum == null || originalSeqNum.isEmpty()) {
                    handleFailure(activity.getString(R.string.msg_mypay_txn_number_not_found_void));
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("TransType", TRANS_REVERSAL);
                map.put("OrigSequenceNumber", originalSeqNum);

                // The original sale lines and the optional customer are passed to
                // CreditNoteDraft.prepare; the draft is kept in voidCreditNote so the caller can
                // read it after the result.
                List<SaleItem> items = db.saleDao().getSaleItemsForSale(saleToVoid.id);
                Customer customer = saleToVoid.customerId != null ? db.customerDao().getCustomerById(saleToVoid.customerId)
                        : null;
                voidCreditNote = CreditNoteDraft.prepare(activity, db, saleToVoid, items, customer);
                // The signed gross amount is the credit note's own cart total in cents, and
                // authorize takes net and VAT from the same cart, so the fiscal figures follow the
                // draft rather than the stored sale.
                long amountCents = Math.round(voidCreditNote.cart.stream().mapToDouble(CartItem::getTotalAmount).sum() * 100.0);
                authorize(OP_VOID, map, voidCreditNote.documentType, voidCreditNote.cart, amountCents);
            } catch (RuntimeException e) {
                handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, e.getMessage()));
            }
        });
    }

    /**
     * Sends only the handshake type, with no authorization and no print flag, and calls
     * launchDanubeIntent directly on the caller's thread. Config is not loaded, so printReceipt
     * keeps its previous value, which this operation does not use.
     */
    @Override
    public void discoverTerminal(Activity activity, PaymentResultListener listener) {
        init(activity, listener, null);
        Map<String, Object> map = new HashMap<>();
        map.put("TransType", TRANS_HANDSHAKE);
        launchDanubeIntent(OP_DISCOVER, map);
    }

    /**
     * Must run first in every entry point: it clears the signature metadata, the void draft and
     * the waiting flag, so nothing from a previous operation leaks into this result. The tid and
     * print settings are reloaded only when a payment method is given; refund and void load them
     * later from the sale's method.
     */
    private void init(Activity activity, PaymentResultListener listener, PaymentMethod paymentMethod) {
        this.voidCreditNote = null;
        this.saleSignature = null;
        this.signatureAuthor = 0;
        this.externalSystemId = null;
        this.awaitingResult = false;
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        if (paymentMethod != null) loadConfig(paymentMethod);
    }

    /**
     * Builds the callback that checks the returned signature and stores it, with its author and
     * external id, only on success. The hex form is preferred over the plain signature when both
     * are present.
     */
    AuthorizationCallback paymentAuthorization(
            int authorizationAuthor,
            String requestExternalSystemId,
            Runnable onSuccess,
            Consumer<String> onFailure
    ) {
        return new AuthorizationCallback() {
            @Override
            public void onSuccess(AuthorizationSignature signature) {
                String value = signature == null
                        ? null
                        : firstNonEmpty(signature.getSignatureHex(), signature.getSignature());
                // Whitespace-only values count as missing; onFailure receives null so the caller
                // can choose the missing-signature message.
                if (value == null || value.trim().isEmpty()) {
                    onFailure.accept(null);
                    return;
                }
                saleSignature = value;
                signatureAuthor = authorizationAuthor;
                externalSystemId = requestExternalSystemId;
                onSuccess.run();
            }

            @Override
            public void onFailure(String message) {
                onFailure.accept(message);
            }
        };
    }

    /**
     * Combines the terminal's transaction id and tid with the stored signature state; after a
     * refund or handshake that state is null, 0 and null.
     */
    PaymentProcessingDetails paymentResult(String sequenceNumber, String tid) {
        PaymentProcessingDetails result = new PaymentProcessingDetails(
                sequenceNumber, tid, saleSignature, signatureAuthor);
        result.setExternalSystemId(externalSystemId);
        return result;
    }

    /**
     * Resets the tid to empty and printing to off, then reads both from the method's JSON config.
     * A missing or empty config is not an error and returns true with these defaults; only
     * malformed JSON returns false. The tid is trimmed, so a blank value also counts as empty.
     */
    private boolean loadConfig(PaymentMethod paymentMethod) {
        terminalTid = "";
        printReceipt = false;
        String configJsonString = paymentMethod != null ? paymentMethod.getProviderConfigJson() : null;
        if (configJsonString == null || configJsonString.isEmpty()) {
            return true;
        }
        try {
            JSONObject config = new JSONObject(configJsonString);
            terminalTid = config.optString("terminal_tid", "").trim();
            printReceipt = config.optBoolean("print_receipt", false);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse providerConfigJson", e);
            return false;
        }
        return true;
    }

    /**
     * Applies the operator's "print receipt on terminal" preference to the
     * request map (isNeedPrint is not sent for the DISCOVER handshake).
     */
    static void applyPrintPreference(String operationName, Map<String, Object> map, boolean printReceipt) {
        if (!OP_DISCOVER.equals(operationName)) {
            map.put("isNeedPrint", printReceipt);
        }
    }

    private void launchDanubeIntent(String operationName, Map<String, Object> map) {
        // Changes the caller's map before it is serialized, so the flag reflects the config loaded
        // for this operation.
        applyPrintPreference(operationName, map, printReceipt);

        LogHelper.d(TAG, "Launching DanubePay intent, operation=" + operationName + ", map=" + map);

        Intent intent = new Intent();
        intent.setClassName(DANUBEPAY_PACKAGE, DANUBEPAY_ACTIVITY);
        Bundle bundle = new Bundle();
        // The whole map is passed as one serializable extra; every map built in this class is a
        // HashMap, which satisfies the cast.
        bundle.putSerializable(EXTRA_MAP, (Serializable) map);
        intent.putExtras(bundle);

        try {
            // The flag is set before launching so that a result delivered right away is not
            // dropped; it is reset if the launch throws, for example when no activity matches the
            // explicit component.
            awaitingResult = true;
            activity.startActivityForResult(intent, REQUEST_CODE_MYPAY_APP);
        } catch (Exception e) {
            awaitingResult = false;
            handleFailure(activity.getString(R.string.msg_mypay_app_launch_failure, "MyPay/Urovo", e.getMessage()));
        }
    }

    /**
     * Whether the result code may carry a DanubePay response:
     * RESULT_CANCELED (0) or RESULT_OK (-1).
     */
    static boolean hasResponse(int resultCode) {
        // handleActivityResult treats any other result code as unconfirmed; code 1 is handled
        // before this check.
        return resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK;
    }

    /**
     * Only a boolean TRUE TransStatus counts as approved.
     */
    static boolean isApproved(Object transStatusValue) {
        // A string such as "true" is not approved; handleActivityResult already rejects
        // non-Boolean values as unconfirmed, so this check only separates approvals from declines.
        return Boolean.TRUE.equals(transStatusValue);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result this processor is waiting for is handled, so a repeated
        // delivery cannot fire a second onPaymentSuccess for the same transaction.
        if (requestCode != REQUEST_CODE_MYPAY_APP || !awaitingResult) return;
        // Cleared before any parsing, so every outcome, including an exception, consumes the
        // pending result exactly once.
        awaitingResult = false;

        // Result code 1 means the user cancelled in DanubePay.
        if (resultCode == 1) {
            handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled_user));
            return;
        }

        // Without a response map the payment cannot be confirmed.
        if (!hasResponse(resultCode) || data == null || data.getExtras() == null) {
            handleFailure(activity.getString(R.string.msg_mypay_unconfirmed));
            return;
        }

        Object mapObj = data.getExtras().get(EXTRA_MAP);
        if (!(mapObj instanceof Map)) {
            handleFailure(activity.getString(R.string.msg_mypay_unconfirmed));
            return;
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> resultMap = (Map<String, Object>) mapObj;
            LogHelper.d(TAG, "DanubePay response: " + resultMap);

            Object transStatus = resultMap.get("TransStatus");
            // A missing or non-Boolean status is treated as unconfirmed rather than declined,
            // because the outcome cannot be known.
            if (!(transStatus instanceof Boolean)) {
                handleFailure(activity.getString(R.string.msg_mypay_unconfirmed));
                return;
            }
            if (!isApproved(transStatus)) {
                // The first non-empty value of ErrorMsg, Msg and ResponseCode is added on a new
                // line; if none is present, the message has no suffix.
                String declineReason = firstNonEmpty(
                        asString(resultMap.get("ErrorMsg")),
                        asString(resultMap.get("Msg")),
                        asString(resultMap.get("ResponseCode")));
                handleFailure(activity.getString(R.string.msg_mypay_terminal_declined,
                        declineReason != null ? "\n" + declineReason : ""));
                return;
            }

            // This also fills the tid and transaction id from the raw response; both are replaced
            // below with the resolved values.
            POSTransactionDetails posDetails = buildPosTransactionDetails(resultMap);
            String tid = asString(resultMap.get("TerminalId"));
            // When a signature was obtained, fall back to the configured TID that
            // was used for the authorization.
            if (saleSignature != null) tid = firstNonEmpty(tid, terminalTid);
            posDetails.setTid(tid);
            // IRIS is detected from the response itself.
            boolean iris = "17".equals(asString(resultMap.get("TransType")))
                    || "IRIS".equalsIgnoreCase(posDetails.getCardType());
            posDetails.setIris(iris);
            // IRIS responses carry their reference in `transactionID`; otherwise
            // InvoiceNumber, then SequenceNumber, is used.
            String irisTransactionId = iris ? asString(resultMap.get("transactionID")) : null;
            // For example, a card payment with an empty InvoiceNumber and SequenceNumber 000045
            // reports 000045; if all three are missing, the id is null.
            String transactionId = firstNonEmpty(irisTransactionId, asString(resultMap.get("InvoiceNumber")));
            if (transactionId == null) transactionId = posDetails.getSequenceNumber();
            posDetails.setTransactionId(transactionId);

            PaymentProcessingDetails processingDetails = paymentResult(transactionId, tid);
            // IRIS payments are reported with myDATA payment code 8.
            if (iris) processingDetails.setOverrideMyDataPaymentCode("8");
            processingDetails.setPosTransactionDetails(posDetails);

            // The success path posts nothing to the UI thread itself; it calls the listener on the
            // thread that delivered the activity result.
            if (listener != null) {
                listener.onPaymentSuccess(processingDetails);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing DanubePay response", e);
            handleFailure(activity.getString(R.string.msg_mypay_parse_error, "MyPay", e.getMessage()));
        }
    }

    /**
     * Copies the terminal's response fields into the stored transaction record. Numeric fields go
     * through parseIntSafe, so missing or non-numeric values become 0, e.g. SequenceNumber 000045
     * gives stan 45 while the text keeps its leading zeros.
     */
    private POSTransactionDetails buildPosTransactionDetails(Map<String, Object> resultMap) {
        POSTransactionDetails details = new POSTransactionDetails();

        String sequenceNumber = asString(resultMap.get("SequenceNumber"));
        details.setSequenceNumber(sequenceNumber);
        details.setStan(parseIntSafe(sequenceNumber));
        details.setBatchNumber(parseIntSafe(asString(resultMap.get("BatchNumber"))));
        details.setTid(asString(resultMap.get("TerminalId")));
        details.setMid(asString(resultMap.get("MerchantId")));
        details.setCardPAN(asString(resultMap.get("CardNo")));
        details.setCardType(asString(resultMap.get("CardScheme")));
        details.setRrn(asString(resultMap.get("ReferenceNumber")));
        details.setAuthCode(asString(resultMap.get("ApprovalCode")));
        details.setPosDateTime(asString(resultMap.get("DateAndTime")));
        details.setAmount(parseIntSafe(asString(resultMap.get("Amount"))));
        details.setTipAmount(parseIntSafe(asString(resultMap.get("TipAmount"))));
        details.setTransactionId(asString(resultMap.get("InvoiceNumber")));

        return details;
    }

    /**
     * Always posts to the UI thread, so executor threads can call it; the listener is read when
     * the posted task runs, not when the failure happens.
     */
    private void handleFailure(String message) {
        activity.runOnUiThread(() -> {
            if (listener != null) listener.onPaymentFailure(message);
        });
    }

    /**
     * Numbers and booleans become their text form, e.g. Integer 17 gives "17"; null stays null
     * rather than becoming "null".
     */
    private static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Accepts only an optional sign and digits, so "12.5", a value with spaces, or a value beyond
     * the int range returns 0 instead of throwing.
     */
    private static int parseIntSafe(String value) {
        if (value == null || value.isEmpty()) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the first argument that is neither null nor empty; whitespace is not trimmed, so " "
     * counts as a value, and the result is null if none qualifies.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) return value;
        }
        return null;
    }
}
