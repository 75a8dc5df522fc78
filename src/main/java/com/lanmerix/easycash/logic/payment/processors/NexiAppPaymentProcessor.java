/*
 * Base for payments made through an external app launched by Intent, each gated by an
 * authorization signature from the configured e-invoicing provider. begin checks the payment
 * method, terminal id, amounts and document type on the database executor and builds an
 * AuthorizationRequest. It then fetches the signature on the UI thread. On success the subclass's
 * buildIntent is launched for result under this instance's request code, with the awaiting flag
 * set. handleActivityResult accepts only that one pending result, lets the subclass's readApproval
 * parse it, checks the terminal id and reports to the listener. Package-private fields hold the
 * per-operation state that subclasses in this package can read.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol;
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
import com.lanmerix.easycash.utils.AppExecutorService;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Each subclass fixes its behavior string and request code through the constructor, and begin
 * rejects any payment method whose behavior differs.
 */
public abstract class NexiAppPaymentProcessor implements IPaymentProcessor {

    /**
     * A result is processed only when its code equals this value and awaiting is true.
     */
    private final int requestCode;

    Activity activity;

    private PaymentResultListener listener;

    /**
     * The signature request from the current operation, kept in a field that subclasses can read.
     */
    AuthorizationRequest auth;

    /**
     * Assigned in onSuccess before validation; handleActivityResult reads its signature text for
     * the result.
     */
    AuthorizationSignature signature;

    /**
     * Parsed provider details of the sale being voided or refunded. It is assigned only on those
     * paths and must have a matching terminal id and a non-empty id.
     */
    POSTransactionDetails original;

    /**
     * tid is the trimmed terminal_tid from the method config, and printMode is print_mode,
     * defaulting to DEFAULT. operation is SALE, CANCEL or REFUND. reference is a fresh UUID for
     * each call and is attached to the approved details as the customer reference.
     */
    String tid, printMode, operation, reference;

    /**
     * amount and tip are in cents from cents(); author is the provider id from
     * AuthorizationServiceFactory.
     */
    int amount, tip, author;

    final String behavior;

    /**
     * True only between a successful launch and the first matching result, so stray or repeated
     * results are ignored.
     */
    private boolean awaiting;

    NexiAppPaymentProcessor(String behavior, int requestCode) {

        this.behavior = behavior;
        this.requestCode = requestCode;
    }

    /**
     * A sale supplies the chosen payment method, the document type id and the cart, with no sale
     * to look up.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cartItems, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {

        begin(

                activity,

                listener,

                "SALE",

                paymentMethod,

                null,

                docId,

                totalAmount,

                tipAmount,

                cartItems
        );
    }

    /**
     * Void and refund pass no method or document id; instead, begin looks up the method by the
     * sale's payment method name and derives a credit note type. saleToVoid must not be null,
     * because its amounts are read here.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {

        begin(

                activity,

                listener,

                "CANCEL",

                null,

                saleToVoid,

                -1,

                saleToVoid.totalGrossAmount,

                saleToVoid.tipAmount,

                null
        );
    }

    /**
     * Identical to processVoid except that the operation is REFUND.
     */
    @Override
    public void processRefund(Activity activity, Sale originalSale, PaymentResultListener listener) {

        begin(

                activity,

                listener,

                "REFUND",

                null,

                originalSale,

                -1,

                originalSale.totalGrossAmount,

                originalSale.tipAmount,

                null
        );
    }

    /**
     * Everything after the field assignments runs on the database executor. Any exception thrown
     * there, including the invalid() checks and JSON errors, is caught at the end and reported
     * through fail with its message.
     */
    private void begin(

            Activity activity,

            PaymentResultListener listener,

            String operation,

            PaymentMethod selected,

            Sale sale,

            int docId,

            double totalAmount,

            double tipAmount,

            List<CartItem> cartItems
    ) {

        this.activity = activity;
        this.listener = listener;
        this.operation = operation;

        // The reference is generated before validation, so even a rejected attempt replaces the
        // previous one.
        reference = UUID.randomUUID().toString();

        AppExecutorService.getDbExecutor()
                .execute(

                        () -> {

                            try {

                                AppDatabase db = AppDatabase.getDatabase(activity);

                                PaymentMethod method;

                                if (sale == null) {

                                    method = selected;

                                } else {

                                    method =
                                            db.paymentMethodDao()
                                                    .getByName(sale.paymentMethodName);
                                }

                                // The method must exist and its behavior must equal this
                                // processor's, so a sale paid through a different processor cannot
                                // be voided or refunded here.
                                if (method == null ||
                                        !behavior.equals(method.getBehavior())) {

                                    throw invalid();
                                }

                                // A null or malformed provider config makes the JSONObject
                                // constructor throw, which ends in fail.
                                JSONObject config =
                                        new JSONObject(
                                                method.getProviderConfigJson()
                                        );

                                // getString throws when terminal_tid is absent; trimming makes a
                                // whitespace-only value count as empty below.
                                tid =
                                        config.getString(
                                                        "terminal_tid"
                                                )
                                                .trim();

                                printMode =
                                        config.optString(
                                                "print_mode",
                                                "DEFAULT"
                                        );

                                // A method is accepted only with a non-empty terminal id and a
                                // mydata payment code of exactly "7".
                                if (tid.isEmpty() ||
                                        !"7".equals(
                                                method.getMydataPaymentCode()
                                        )) {

                                    throw invalid();
                                }

                                // Amounts are converted to cents, so 12.50 gives 1250; a zero or
                                // negative total, or a negative tip, is rejected.
                                amount =
                                        cents(totalAmount);

                                tip =
                                        cents(tipAmount);

                                if (amount <= 0 || tip < 0) {

                                    throw invalid();
                                }

                                DocumentType document;

                                int netAmount;

                                int vatAmount;

                                // For a sale, cartItems must not be null; net and VAT are the cart
                                // lines summed and converted to cents.
                                if (sale == null) {

                                    document =
                                            db.documentTypeDao()
                                                    .getById(docId);

                                    netAmount =
                                            cents(
                                                    cartItems.stream()
                                                            .mapToDouble(
                                                                    CartItem
                                                                            ::getNetTotalAmount
                                                            )
                                                            .sum()
                                            );

                                    vatAmount =
                                            cents(
                                                    cartItems.stream()
                                                            .mapToDouble(
                                                                    CartItem
                                                                            ::getVatAmount
                                                            )
                                                            .sum()
                                            );

                                } else {

                                    // The original transaction must come from the terminal id now
                                    // configured and carry a non-empty id, otherwise the void or
                                    // refund is refused.
                                    original =
                                            new Gson().fromJson(
                                                    sale.providerDetailsJson,
                                                    POSTransactionDetails.class
                                            );

                                    if (original == null ||
                                            !tid.equals(
                                                    original.getTid()
                                            ) ||
                                            empty(
                                                    original.getId()
                                            )) {

                                        throw invalid();
                                    }

                                    // Void and refund use the credit note code registered for the
                                    // original document type; without a registry entry or credit
                                    // note code, the operation fails.
                                    DocumentTypeBehavior rule =
                                            DocumentTypeBehaviorRegistry.get(
                                                    sale.documentTypeCode
                                            );

                                    if (rule == null ||
                                            rule.getCreditNoteCode() == null) {

                                        throw invalid();
                                    }

                                    document =
                                            db.documentTypeDao()
                                                    .getByCode(
                                                            rule.getCreditNoteCode()
                                                    );

                                    // Net and VAT come from the stored sale totals, not from cart
                                    // lines.
                                    netAmount =
                                            cents(
                                                    sale.totalNetValue
                                            );

                                    vatAmount =
                                            cents(
                                                    sale.totalVatAmount
                                            );
                                }

                                if (document == null) {

                                    throw invalid();
                                }

                                SharedPreferences preferences =
                                        PreferenceManager.getDefaultSharedPreferences(activity);

                                // The same provider name selects the authorization service, the
                                // provider id and the nsp code.
                                String providerName =
                                        preferences.getString(
                                                "einvoicing_provider",
                                                ""
                                        );

                                IAuthorizationService service =
                                        AuthorizationServiceFactory.getService(
                                                providerName
                                        );

                                // An unsupported provider throws with its own message instead of
                                // the shared invalid() text.
                                if (service == null) {

                                    throw new IllegalStateException(
                                            activity.getString(
                                                    R.string.msg_pp_provider_not_supported
                                            )
                                    );
                                }

                                author =
                                        AuthorizationServiceFactory.getProviderId(
                                                providerName
                                        );

                                // The terminal id doubles as the product id, and the document
                                // number is the type's next number as text. Locale.US keeps the
                                // timestamp digits ASCII.
                                auth =
                                        new AuthorizationRequest(

                                                preferences.getString(
                                                        "company_vat_number",
                                                        ""
                                                ),

                                                preferences.getString(
                                                        "company_branch_id",
                                                        "0"
                                                ),

                                                tid,

                                                document.code,

                                                document.defaultSeries,

                                                String.valueOf(
                                                        document.nextNumber
                                                ),

                                                new SimpleDateFormat(
                                                        "yyyyMMddHHmmss",
                                                        Locale.US
                                                ).format(
                                                        new Date()
                                                ),

                                                amount,

                                                netAmount,

                                                vatAmount
                                        );

                                // gatewayType is the behavior string, and FintechIqProtocol
                                // derives the nsp code from the provider name.
                                auth.gatewayType = behavior;

                                auth.fiscalsignNspCode =
                                        FintechIqProtocol.nsp(
                                                providerName
                                        );

                                // The base URL is passed as null; only the key and login values
                                // come from preferences.
                                ProviderCredentials credentials =
                                        new ProviderCredentials(

                                                preferences.getString(
                                                        "einvoicing_api_key",
                                                        ""
                                                ),

                                                null,

                                                preferences.getString(
                                                        "einvoicing_username",
                                                        ""
                                                ),

                                                preferences.getString(
                                                        "einvoicing_password",
                                                        ""
                                                )
                                        );

                                // The signature call is posted to the UI thread, and its callback
                                // launches the external app from there.
                                activity.runOnUiThread(

                                        () ->

                                                service.getAuthorizationSignature(

                                                        activity,

                                                        credentials,

                                                        auth,

                                                        new AuthorizationCallback() {

                                                            @Override
                                                            public void onSuccess(AuthorizationSignature response) {

                                                                try {

                                                                    // Stored first, then rejected unless uid, signature
                                                                    // and formatted input are all non-empty according to
                                                                    // empty().
                                                                    signature =
                                                                            response;

                                                                    if (response == null ||
                                                                            empty(
                                                                                    response.getUid()
                                                                            ) ||
                                                                            empty(
                                                                                    response.getSignature()
                                                                            ) ||
                                                                            empty(
                                                                                    response.getInputFormatted()
                                                                            )) {

                                                                        throw invalid();
                                                                    }

                                                                    // buildIntent can read the fields set above.
                                                                    // awaiting is set before the launch so the result
                                                                    // for this request code is accepted, and it is
                                                                    // cleared again if the launch throws.
                                                                    Intent intent =
                                                                            buildIntent();

                                                                    awaiting =
                                                                            true;

                                                                    activity.startActivityForResult(

                                                                            intent,

                                                                            requestCode
                                                                    );

                                                                } catch (Exception error) {

                                                                    awaiting =
                                                                            false;

                                                                    // Launch errors are reported with the behavior name
                                                                    // and the exception message.
                                                                    fail(
                                                                            activity.getString(

                                                                                    R.string.msg_pp_app_launch_failure,

                                                                                    behavior,

                                                                                    error.getMessage()
                                                                            )
                                                                    );
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(String message) {

                                                                // Provider failures pass their message to the
                                                                // listener unchanged.
                                                                fail(

                                                                        message
                                                                );
                                                            }
                                                        }
                                                )
                                );

                            } catch (Exception error) {

                                // Validation, JSON and database errors reach the listener on the
                                // UI thread through fail.
                                fail(
                                        error.getMessage()
                                );
                            }
                        }
                );
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Only this instance's pending request is handled; anything else returns without touching
        // state.
        if (!awaiting || requestCode != this.requestCode) {

            return;
        }

        // Cleared before validation, so a second result for the same launch is ignored even if
        // this one fails.
        awaiting =
                false;

        try {

            // A cancelled result or missing data is reported with the shared invalid() message.
            if (resultCode != Activity.RESULT_OK ||
                    data == null) {

                throw invalid();
            }

            POSTransactionDetails details =
                    readApproval(
                            data
                    );

            // The approval must carry a transaction id and an id and come from the configured
            // terminal, otherwise it is reported as a failure.
            if (empty(details.getTransactionId()) ||
                    empty(details.getId()) ||
                    !tid.equals(details.getTid())) {

                throw invalid();
            }

            // The reference generated in begin ties these details to this operation.
            details.setCustomerReference(
                    reference
            );

            // The result carries the transaction id, the configured tid, the signature text and
            // the provider id captured in begin.
            PaymentProcessingDetails paymentDetails =
                    new PaymentProcessingDetails(

                            details.getTransactionId(),

                            tid,

                            signature.getSignature(),

                            author
                    );

            paymentDetails.setPosTransactionDetails(
                    details
            );

            listener.onPaymentSuccess(
                    paymentDetails
            );

        } catch (Exception error) {

            fail(
                    error.getMessage()
            );
        }
    }

    /**
     * Subclasses build the launch Intent from the per-operation fields; an exception here is
     * reported as a launch failure.
     */
    abstract Intent buildIntent() throws Exception;

    /**
     * Subclasses map the returned Intent to details; any exception becomes a failure message.
     */
    abstract POSTransactionDetails readApproval(Intent data) throws Exception;

    /**
     * Creates the exception without throwing it; callers write throw invalid(), and every check
     * shares the message from R.string.nexi_verify_pos.
     */
    IllegalStateException invalid() {

        return new IllegalStateException(
                activity.getString(
                        R.string.nexi_verify_pos
                )
        );
    }

    /**
     * Always posts to the UI thread, so executor-side callers can use it; the listener must be
     * non-null.
     */
    void fail(String message) {

        activity.runOnUiThread(
                () ->

                        listener.onPaymentFailure(
                                message
                        )
        );
    }

    // Treats null, blank and the literal "null" as empty
    static boolean empty(String value) {

        // For example, " Null " trims to "Null", which matches case-insensitively, so it returns
        // true.
        return value == null ||
                value.trim().isEmpty() ||
                "null".equalsIgnoreCase(
                        value.trim()
                );
    }

    /**
     * Rounds to the nearest cent, so 0.1 * 100 = 10.000000000000002 becomes 10. Math.toIntExact
     * throws ArithmeticException above Integer.MAX_VALUE cents, that is 21474836.47, and begin
     * reports that through fail.
     */
    private static int cents(double value) {

        return Math.toIntExact(
                Math.round(
                        value * 100
                )
        );
    }
}
