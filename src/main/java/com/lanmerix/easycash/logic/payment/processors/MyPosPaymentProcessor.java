/*
 * Runs card and IRIS payments, refunds and voids on a myPOS terminal, and gets an e-invoicing
 * authorization signature before each one. An entry point (startPayment, processRefund or
 * processVoid) first asks the SDK for terminal info to learn the TID. On a background thread it
 * then builds an AuthorizationRequest from a document type and the cart or sale totals. It asks
 * the provider service for a signature on the UI thread and, on success, opens the matching myPOS
 * screen with a request code. The host must forward results to handleActivityResult, whose
 * handlers read the static signature, TID and provider id, which are shared by all instances and
 * exposed through static getters.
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
import com.google.gson.Gson;
import com.fenlalio.smartsdk.Currency;
import com.fenlalio.smartsdk.MyPOSAPI;
import com.fenlalio.smartsdk.MyPOSPayment;
import com.fenlalio.smartsdk.MyPOSRefund;
import com.fenlalio.smartsdk.MyPOSVoid;
import com.fenlalio.smartsdk.OnPOSInfoListener;
import com.fenlalio.smartsdk.data.POSInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyPosPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "MyPosPaymentProcessor";
    private static final ExecutorService sBackgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Request codes given to the myPOS screens; handleActivityResult matches on them to pick the
     * result handler, so the three values must stay distinct.
     */
    private static final int PAYMENT_REQUEST_CODE = 1001;
    private static final int REFUND_REQUEST_CODE = 1002;
    private static final int VOID_REQUEST_CODE = 1003;

    /**
     * Replaced on every init call, so results and failures always go to the most recently supplied
     * listener and activity.
     */
    private Activity activity;
    private PaymentResultListener listener;
    /**
     * Product amount sent to the terminal without the tip; the tip is sent separately for cards
     * and added in only for IRIS.
     */
    private double totalAmount;
    private double tipAmount;
    private List<CartItem> cart;
    /**
     * Id of the document type for a sale, looked up by id when the signature request is built on
     * the PAYMENT path.
     */
    private int docId;
    /**
     * Set only by startPayment; a myDATA payment code of "8" selects the IRIS path both when the
     * payment starts and when its result is recorded.
     */
    private PaymentMethod currentPaymentMethod;

    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    /**
     * Recreated by init and set to null by dismissProgress once the dismissal has run on the UI
     * thread.
     */
    private LoadingDialog progressDialog;
    /**
     * Filled by loadEInvoiceProviderConfig and used as the progress title while the signature is
     * fetched.
     */
    private String einvoicingProviderName;

    /**
     * Static, so one value is shared by every instance; written during the authorization flow and
     * read back by the result handlers after the myPOS screen returns.
     */
    private static AuthorizationSignature sAuthorizationSignature;
    private static String sTid;
    private static int sEInvoicingProviderId;

    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        // init must run first because every later step, including the failure reporting, uses the
        // activity, listener, database and dialog it sets.
        init(activity, listener);
        this.cart = cart;
        this.totalAmount = totalAmount;
        this.tipAmount = tipAmount;
        this.docId = docId;
        this.currentPaymentMethod = paymentMethod;

        // Cleared so that a signature, TID or provider id from an earlier transaction cannot be
        // attached to this payment's result.
        sAuthorizationSignature = null;
        sTid = null;
        sEInvoicingProviderId = 0;

        progressDialog.show(activity.getString(R.string.msg_mypos_fetching_terminal_info));

        // The flow goes on only inside this callback, because the TID it delivers goes into the
        // signature request and the result details.
        MyPOSAPI.registerPOSInfo(activity, new OnPOSInfoListener() {
            @Override
            public void onReceive(POSInfo posInfo) {
                // A null or empty TID is treated like missing terminal info and ends the flow
                // before any provider call.
                if (posInfo != null && posInfo.getTID() != null && !posInfo.getTID().isEmpty()) {
                    sTid = posInfo.getTID();
                    LogHelper.d(TAG, "myPOS Terminal Info received. TID: " + sTid);

                    // Provider settings are checked before any signature work; a missing or
                    // unmapped provider stops the payment here.
                    if (!loadEInvoiceProviderConfig()) {
                        handleFailure(activity.getString(R.string.msg_mypos_einvoice_settings_invalid));
                        return;
                    }
                    initiateAuthorizationSignature(totalAmount, tipAmount, cart, "PAYMENT", null, docId);
                } else {
                    handleFailure(activity.getString(R.string.msg_mypos_terminal_info_failure));
                }
            }
        });
    }

    /**
     * Also dismisses any dialog still showing from an earlier call before a new one replaces it,
     * so each flow starts with its own dialog.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        dismissProgress();
        this.progressDialog = new LoadingDialog(activity);
    }

    /**
     * Returns true only when the "einvoicing_provider" preference is non-empty and the factory
     * maps it to a non-zero id; the id is stored in the static field even when the check fails.
     */
    private boolean loadEInvoiceProviderConfig() {
        einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", null);
        sEInvoicingProviderId = AuthorizationServiceFactory.getProviderId(einvoicingProviderName);

        return einvoicingProviderName != null && !einvoicingProviderName.isEmpty() && sEInvoicingProviderId != 0;
    }

    /**
     * originalSale is used only for REFUND and VOID, and docIdOriginal only for PAYMENT; cart may
     * be null, in which case totals come from the sale.
     */
    private void initiateAuthorizationSignature(double totalAmount, double tipAmount, List<CartItem> cart, String transactionType, Sale originalSale, int docIdOriginal) {
        updateProgress(einvoicingProviderName, activity.getString(R.string.msg_mypos_fetching_signature));

        // The preference is read again here, and a null service stops the flow before any
        // background work starts.
        String providerKey = sharedPreferences.getString("einvoicing_provider", null);
        IAuthorizationService authService = AuthorizationServiceFactory.getService(providerKey);
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_mypos_provider_not_supported, providerKey));
            return;
        }

        // Database lookups run on a shared single-thread executor so they stay off the UI thread; the
        // provider call is posted back to the UI thread afterwards.
        sBackgroundExecutor.execute(() -> {
            DocumentType documentType;
            // Only a refund or void that has an original sale gets a credit-note document type;
            // anything else, including a refund with a null sale, falls back to the id lookup.
            if (("REFUND".equals(transactionType) || "VOID".equals(transactionType)) && originalSale != null) {
                // When refunding or voiding, we need the credit note document type.

                // Get the behavior for the document type of the original sale.
                DocumentTypeBehavior originalSaleBehavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);

                // If the sale's code is not registered, a code beginning "11." maps to "11.4" and
                // any other code maps to "5.2"; for example, an unregistered "11.1" gives "11.4".
                String creditNoteCode;
                if (originalSaleBehavior != null) {
                    // Use the behavior's defined credit note code.
                    creditNoteCode = originalSaleBehavior.getCreditNoteCode();
                } else {
                    // Fallback for any unregistered or unknown document types.
                    if (originalSale.documentTypeCode.startsWith("11.")) {
                        creditNoteCode = "11.4";
                    } else {
                        creditNoteCode = "5.2"; // General fallback.
                    }
                }

                // The credit-note type is looked up by code, and a code missing from the database
                // leaves documentType null.
                documentType = db.documentTypeDao().getByCode(creditNoteCode);
            } else {
                // This block is for regular sales (PAYMENT).
                documentType = db.documentTypeDao().getById(docIdOriginal);
            }

            // A missing document type on either path is reported through the same failure message
            // and no request is sent.
            if (documentType == null) {
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_mypos_signature_not_found)));
                return;
            }

            // Missing preferences fall back to an empty VAT number and branch "0".
            String vatNumber = sharedPreferences.getString("company_vat_number", "");
            String branchId = sharedPreferences.getString("company_branch_id", "0");
            // A 14-digit timestamp in the device's default time zone, sent as the invoice date.
            String nfcInvoiceDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

            // Amounts are sent as integer cents, rounded to the nearest cent; for example,
            // a cart net total of 10.50 gives 1050.
            int subTotal;
            double vatValue;

            // Net and VAT come from summing the cart when there is one, otherwise from the
            // original sale, and are zero when both are null.
            if (cart != null) {
                subTotal = (int) Math.round(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100);
                vatValue = cart.stream().mapToDouble(CartItem::getVatAmount).sum();
            } else if (originalSale != null) {
                subTotal = (int) Math.round(originalSale.totalNetValue * 100);
                vatValue = originalSale.totalVatAmount;
            } else {
                subTotal = 0;
                vatValue = 0.0;
            }
            int vatAmountInCents = (int) Math.round(vatValue * 100);
            // For payments this is the amount without the tip; for refunds and voids the callers
            // pass the sale's totalGrossAmount.
            int totalAmountInCents = (int) Math.round(totalAmount * 100);

            // The document type's series and next number identify the invoice being signed; the
            // same request object is reused when the payment is opened.
            AuthorizationRequest authRequest = new AuthorizationRequest(
                    vatNumber, branchId, getTid(),
                    documentType.code,
                    documentType.defaultSeries,
                    String.valueOf(documentType.nextNumber),
                    nfcInvoiceDate,
                    totalAmountInCents, subTotal, vatAmountInCents
            );

            // Credentials come from preferences, with empty strings when unset; the second
            // argument is always null here.
            ProviderCredentials credentials = new ProviderCredentials(
                    sharedPreferences.getString("einvoicing_api_key", ""),
                    null,
                    sharedPreferences.getString("einvoicing_username", ""),
                    sharedPreferences.getString("einvoicing_password", "")
            );

            // The provider service is called from the UI thread with the activity.
            activity.runOnUiThread(() -> {
                authService.getAuthorizationSignature(activity, credentials, authRequest, new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature signature) {
                        // The signature is stored before the myPOS screen opens, because the
                        // result handlers read it back through getAuthorizationSignature.
                        sAuthorizationSignature = signature;
                        // The transaction type picks the next step; void and refund re-run init
                        // with the same activity and listener before opening their screens.
                        if ("VOID".equals(transactionType)) {
                            initiateMyPOSVoid(activity, originalSale, listener);
                        } else if ("REFUND".equals(transactionType)) {
                            initiateMyPOSRefund(activity, originalSale, listener);
                        } else { // Covers PAYMENT
                            initiateMyPOSPayment(authRequest, signature);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // The provider's error text is inserted into the failure message, and no
                        // myPOS screen is opened.
                        handleFailure(activity.getString(R.string.msg_mypos_signature_fetch_failure, errorMessage));
                    }
                });
            });
        });
    }

    /**
     * The signature UID is sent as the foreign transaction id, which ties the card transaction to
     * the signed document.
     */
    private void initiateMyPOSPayment(AuthorizationRequest request, AuthorizationSignature signature) {
        updateProgress(activity.getString(R.string.msg_mypos_start_transaction), activity.getString(R.string.msg_pp_starting_transaction));
        try {
            // IRIS sends one combined amount; for example, totalAmount 20.00 with tipAmount 2.00
            // opens the IRIS screen for 22.00.
            if (currentPaymentMethod != null && "8".equals(currentPaymentMethod.getMydataPaymentCode())) {
                LogHelper.d(TAG, "IRIS Payment detected. Calling openIrisPaymentActivity.");
                double finalAmount = this.totalAmount + this.tipAmount;
                dismissProgress();
                MyPOSAPI.openIrisPaymentActivity(activity, finalAmount, Currency.EUR, false, PAYMENT_REQUEST_CODE);
            } else {
                LogHelper.d(TAG, "Standard Card Payment detected. Calling openPaymentActivity.");
                // Card payments send the product amount and the tip separately, and the terminal's
                // tipping mode is on only when the tip is above zero.
                MyPOSPayment payment = MyPOSPayment.builder()
                        .productAmount(totalAmount)
                        .currency(Currency.EUR)
                        .foreignTransactionId(signature.getUid())
                        .tippingModeEnabled(tipAmount > 0)
                        .tipAmount(tipAmount)
                        .operatorCode("1234")
                        .reference("asd123asd", 1)
                        .fixedPinpad(true)
                        .mastercardSonicBranding(true)
                        .visaSensoryBranding(true)
                        .printMerchantReceipt(2)
                        .printCustomerReceipt(2)
                        .build();

                // The result arrives later through handleActivityResult with PAYMENT_REQUEST_CODE.
                dismissProgress(); // <-- Dismiss dialog before calling MyPos SDK
                MyPOSAPI.openPaymentActivity(activity, payment, PAYMENT_REQUEST_CODE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error initiating myPOS payment", e);
            // Exceptions from the builder or the SDK call are caught and reported through the
            // listener instead of being thrown.
            handleFailure(activity.getString(R.string.msg_mypos_start_failure, e.getMessage()));
        }
    }

    /**
     * Called after a refund signature is obtained, and also public; it needs the terminal details
     * stored with the sale as JSON in providerDetailsJson.
     */
    public void initiateMyPOSRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        init(activity, listener);

        String detailsJson = saleToRefund.providerDetailsJson;
        if (detailsJson == null || detailsJson.isEmpty()) {
            handleFailure(activity.getString(R.string.msg_mypos_pos_details_missing));
            return;
        }

        Gson gson = new Gson();
        // Gson returns null for a JSON null literal, which falls into the same missing-details
        // failure as an empty string.
        POSTransactionDetails posDetails = gson.fromJson(detailsJson, POSTransactionDetails.class);

        if (posDetails == null) {
            handleFailure(activity.getString(R.string.msg_mypos_pos_details_missing));
            return;
        }

        // The IRIS flag is the one handlePaymentResult stored for IRIS sales, and it picks the
        // refund screen.
        boolean isIris = posDetails.isIris();

        // Card refunds need the original RRN; IRIS refunds skip this check.
        if (!isIris && (posDetails.getRrn() == null || posDetails.getRrn().isEmpty())) {
            handleFailure(activity.getString(R.string.msg_mypos_rrn_not_found));
            return;
        }

        updateProgress(activity.getString(R.string.msg_mypos_refund_start), activity.getString(R.string.msg_pp_starting_refund));
        try {
            // The tip is refunded together with the product amount; for example, 50.00 plus 5.00
            // refunds 55.00.
            double refundAmount = saleToRefund.totalAmount + saleToRefund.tipAmount;
            dismissProgress();
            if (isIris) {
                LogHelper.d(TAG, "IRIS Refund detected. Calling openIrisRefundActivity.");
                MyPOSAPI.openIrisRefundActivity(activity, refundAmount, Currency.EUR, false, REFUND_REQUEST_CODE);
            } else {
                // Standard refunds are sent with a new transaction ID.
                MyPOSRefund refund = MyPOSRefund.builder()
                        .refundAmount(refundAmount)
                        .currency(Currency.EUR)
                        .foreignTransactionId(UUID.randomUUID().toString())
                        .printMerchantReceipt(2)
                        .printCustomerReceipt(2)
                        .build();

                // Unlike payments, the card refund's foreign transaction id is a fresh random
                // UUID, not the signature UID.
                MyPOSAPI.openRefundActivity(activity, refund, REFUND_REQUEST_CODE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error initiating myPOS refund", e);
            handleFailure(activity.getString(R.string.msg_mypos_refund_start_failure, e.getMessage()));
        }
    }

    /**
     * Called after a void signature is obtained; it needs the original STAN, authorization code
     * and terminal date from the stored JSON.
     */
    public void initiateMyPOSVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        init(activity, listener); // Initialize again for this specific call

        String detailsJson = saleToVoid.providerDetailsJson;
        if (detailsJson == null || detailsJson.isEmpty()) {
            handleFailure(activity.getString(R.string.msg_mypos_pos_details_missing));
            return;
        }

        Gson gson = new Gson();
        POSTransactionDetails posDetails = gson.fromJson(detailsJson, POSTransactionDetails.class);

        // Validate current schema fields
        if (posDetails == null || posDetails.getStan() == 0 || posDetails.getAuthCode() == null) {
            handleFailure(activity.getString(R.string.msg_mypos_void_stan_authcode_not_found));
            return;
        }

        updateProgress(activity.getString(R.string.msg_mypos_void_start), activity.getString(R.string.msg_pp_starting_void));
        try {
            // Format the date required by the void method
            String originalPosDate = posDetails.getPosDateTime();
            // The void needs the original date as 12 digits, yyMMddHHmmss.
            SimpleDateFormat sdfTarget = new SimpleDateFormat("yyMMddHHmmss", Locale.US); // Format: yyMMddHHmmss

            String voidDateTime; // The final formatted date to be used

            if (originalPosDate != null && !originalPosDate.trim().isEmpty()) {
                String trimmedDate = originalPosDate.trim(); // Use a trimmed version

                // Check if the format is already yyMMddHHmmss (12 digits)
                if (trimmedDate.matches("\\d{12}")) {
                    voidDateTime = trimmedDate; // It's already in the correct format, use directly
                } else {
                    // Attempt to parse from the unexpected format (likely yyyy-MM-dd HH:mm:ss)
                    try {
                        // SimpleDateFormat for the expected input format
                        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                        // A "yyyy-MM-dd HH:mm:ss" value is read as UTC and written in the device's
                        // zone, so at UTC+2 a time of 10:00:00 becomes 120000 in the result.
                        sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // Parse and format to target
                        Date originalDate = sdfSource.parse(trimmedDate); // Parse the TRIMMED date
                        sdfTarget.setTimeZone(TimeZone.getDefault()); // Set target to device's local time
                        voidDateTime = sdfTarget.format(originalDate);

                    } catch (Exception pe) {
                        // If parsing fails, strip the separators and drop the century digits
                        voidDateTime = trimmedDate.replace("-", "").replace(":", "").replace(" ", "").substring(2);

                    }
                }
            } else {
                // If the original date is null or empty, use the sale's timestamp
                voidDateTime = sdfTarget.format(new Date(saleToVoid.timestamp));
            }

            LogHelper.d(TAG, "Initiating Void with STAN: " + posDetails.getStan() + ", Auth: " + posDetails.getAuthCode() + ", Local Date: " + voidDateTime);

            // Build the MyPOSVoid object using the correct builder method setters
            MyPOSVoid voidObject = MyPOSVoid.builder()
                    .STAN(posDetails.getStan())
                    .authCode(posDetails.getAuthCode())
                    .dateTime(voidDateTime)
                    .voidLastTransactionFlag(false)
                    .build();

            dismissProgress(); // <-- Dismiss dialog before calling MyPos SDK
            // The result arrives later through handleActivityResult with VOID_REQUEST_CODE.
            MyPOSAPI.openVoidActivity(activity, voidObject, VOID_REQUEST_CODE, false);
        } catch (Exception e) {
            Log.e(TAG, "Error initiating myPOS void", e);
            handleFailure(activity.getString(R.string.msg_mypos_void_start_failure, e.getMessage()));
        }
    }

    /**
     * The host activity must forward its results here; request codes other than the three above
     * are ignored and left to other handlers.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYMENT_REQUEST_CODE) {
            handlePaymentResult(resultCode, data);
        } else if (requestCode == REFUND_REQUEST_CODE) {
            handleRefundResult(resultCode, data);
        } else if (requestCode == VOID_REQUEST_CODE) {
            handleVoidResult(resultCode, data);
        }
    }

    /**
     * Everything starts on the UI thread, so callers may invoke this from any thread.
     */
    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            progressDialog.show(activity.getString(R.string.msg_mypos_refund_fetching_terminal_info));

            MyPOSAPI.registerPOSInfo(activity, new OnPOSInfoListener() {
                @Override
                public void onReceive(POSInfo posInfo) {
                    if (posInfo != null && posInfo.getTID() != null && !posInfo.getTID().isEmpty()) {
                        sTid = posInfo.getTID();
                        sBackgroundExecutor.execute(() -> {
                            // The original payment method is looked up only to confirm that it
                            // still exists; a missing method stops the refund before any signature
                            // request.
                            PaymentMethod originalPaymentMethod = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                            if (originalPaymentMethod == null) {
                                handleFailure(activity.getString(R.string.msg_mypos_original_payment_method_not_found));
                                return;
                            }

                            progressDialog.show(activity.getString(R.string.msg_mypos_refund_checking_cert));
                            // The refund is signed for the sale's gross total, with no cart so
                            // that net and VAT come from the sale, and -1 as the document id,
                            // which the REFUND path does not read.
                            initiateAuthorizationSignature(saleToRefund.totalGrossAmount, 0, null, "REFUND", saleToRefund, -1);
                        });
                    } else {
                        handleFailure(activity.getString(R.string.msg_mypos_terminal_info_failure));
                    }
                }
            });
        });
    }

    /**
     * Same flow as processRefund, except that a null sale is rejected up front on the UI thread.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            if (saleToVoid == null) {
                handleFailure(activity.getString(R.string.msg_pp_sale_object_empty));
                return;
            }

            progressDialog.show(activity.getString(R.string.msg_mypos_void_fetching_terminal_info));

            MyPOSAPI.registerPOSInfo(activity, new OnPOSInfoListener() {
                @Override
                public void onReceive(POSInfo posInfo) {
                    if (posInfo != null && posInfo.getTID() != null && !posInfo.getTID().isEmpty()) {
                        sTid = posInfo.getTID();

                        sBackgroundExecutor.execute(() -> {
                            PaymentMethod originalPaymentMethod = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                            if (originalPaymentMethod == null) {
                                handleFailure(activity.getString(R.string.msg_mypos_original_payment_method_not_found));
                                return;
                            }

                            progressDialog.show(activity.getString(R.string.msg_mypos_void_checking_cert));
                            // The VOID type makes the signature callback open initiateMyPOSVoid
                            // rather than a refund.
                            initiateAuthorizationSignature(saleToVoid.totalGrossAmount, 0, null, "VOID", saleToVoid, -1);
                        });
                    } else {
                        handleFailure(activity.getString(R.string.msg_mypos_terminal_info_failure));
                    }
                }
            });
        });
    }

    /**
     * Success needs RESULT_OK, a non-null intent and a true "transaction_approved" extra; every
     * other outcome ends in handleFailure.
     */
    private void handlePaymentResult(int resultCode, Intent data) {
        LogHelper.d(TAG, "handlePaymentResult called with resultCode: " + resultCode);

        // Handle non-successful result codes first
        if (resultCode != Activity.RESULT_OK) {
            String message;
            // A cancel and any other non-OK code share one message template and differ only in the
            // fixed reason text passed in.
            if (resultCode == Activity.RESULT_CANCELED) {
                message = activity.getString(R.string.msg_mypos_payment_cancelled, "ακυρώθηκε από το χρήστη");
            } else {
                message = activity.getString(R.string.msg_mypos_payment_cancelled, "απέτυχε");
            }
            handleFailure(message);
            return;
        }

        // If we are here, resultCode is RESULT_OK.
        if (data == null) {
            handleFailure(activity.getString(R.string.msg_mypos_payment_result_missing));
            return;
        }

        logExtras(data);
        boolean approved = data.getBooleanExtra("transaction_approved", false);

        if (approved) {
            // The static signature stored before the screen opened must still be present, or an
            // approved payment is reported as a failure.
            AuthorizationSignature signature = getAuthorizationSignature();
            if (signature == null) {
                handleFailure(activity.getString(R.string.msg_mypos_signature_missing_after_payment));
                return;
            }

            String rrn = data.getStringExtra("rrn");
            POSTransactionDetails posDetails = new POSTransactionDetails();
            posDetails.setTid(getTid());
            posDetails.setRrn(rrn);
            posDetails.setAuthCode(data.getStringExtra("authorization_code"));
            posDetails.setCardPAN(data.getStringExtra("pan"));
            posDetails.setCardType(data.getStringExtra("card_brand"));
            // The amount extra is turned into cents with rounding; for example, 12.5 is stored
            // as 1250.
            posDetails.setAmount((int) Math.round(data.getDoubleExtra("amount", 0.0) * 100));

            // STAN and terminal date are stored here because initiateMyPOSVoid later needs them to
            // void this sale.
            posDetails.setStan(data.getIntExtra("STAN", 0));
            posDetails.setPosDateTime(data.getStringExtra("date_time"));

            // IRIS is marked by the payment method; card fields are not validated.
            if (currentPaymentMethod != null && "8".equals(currentPaymentMethod.getMydataPaymentCode())) {
                posDetails.setIris(true);
                LogHelper.d(TAG, "IRIS payment recorded. Skipping card fields validation.");
            }

            LogHelper.d(TAG, "Captured STAN: " + posDetails.getStan() + ", Timestamp: " + posDetails.getPosDateTime());

            // The details carry the signature UID, the TID from terminal info, the signature hex
            // and the provider id that the listener persists.
            PaymentProcessingDetails details = new PaymentProcessingDetails(
                    signature.getUid(),
                    getTid(),
                    signature.getSignatureHex(),
                    sEInvoicingProviderId
            );
            details.setPosTransactionDetails(posDetails);

            listener.onPaymentSuccess(details);
        } else {
            // The terminal's response code goes into the failure message; it may be null when the
            // extra is absent.
            String responseCode = data.getStringExtra("response_code");
            String failureMessage = activity.getString(R.string.msg_mypos_payment_failed, responseCode);
            Log.e(TAG, failureMessage);
            handleFailure(failureMessage);
        }
    }


    /**
     * Follows the same checks as handlePaymentResult, but takes the TID from the result extras
     * rather than the static TID and stores no STAN, date or IRIS flag.
     */
    private void handleRefundResult(int resultCode, Intent data) {
        LogHelper.d(TAG, "handleRefundResult called with resultCode: " + resultCode);

        if (resultCode != Activity.RESULT_OK) {
            String message;
            if (resultCode == Activity.RESULT_CANCELED) {
                message = activity.getString(R.string.msg_mypos_refund_cancelled, "ακυρώθηκε από το χρήστη");
            } else {
                message = activity.getString(R.string.msg_mypos_refund_cancelled, "απέτυχε");
            }
            handleFailure(message);
            return;
        }

        if (data == null) {
            handleFailure(activity.getString(R.string.msg_mypos_refund_result_missing));
            return;
        }

        logExtras(data);
        boolean approved = data.getBooleanExtra("transaction_approved", false);

        if (approved) {
            AuthorizationSignature signature = getAuthorizationSignature();
            if (signature == null) {
                handleFailure(activity.getString(R.string.msg_mypos_signature_missing_after_payment));
                return;
            }

            String rrn = data.getStringExtra("rrn");
            String tid = data.getStringExtra("TID");

            POSTransactionDetails posDetails = new POSTransactionDetails();
            posDetails.setTid(tid);
            posDetails.setRrn(rrn);
            posDetails.setAuthCode(data.getStringExtra("authorization_code"));
            posDetails.setAmount((int) Math.round(data.getDoubleExtra("amount", 0.0) * 100));

            PaymentProcessingDetails details = new PaymentProcessingDetails(
                    signature.getUid(), tid, signature.getSignatureHex(), sEInvoicingProviderId
            );
            details.setPosTransactionDetails(posDetails);

            listener.onPaymentSuccess(details);
        } else {
            String responseCode = data.getStringExtra("response_code");
            String failureMessage = activity.getString(R.string.msg_mypos_refund_failed, responseCode);
            Log.e(TAG, failureMessage);
            handleFailure(failureMessage);
        }
    }

    /**
     * Void results report success through an integer "status" extra instead of an approval flag.
     */
    private void handleVoidResult(int resultCode, Intent data) {
        // Handle non-successful result codes first
        if (resultCode != Activity.RESULT_OK) {
            String message;
            if (resultCode == Activity.RESULT_CANCELED) {
                message = activity.getString(R.string.msg_mypos_void_cancelled, "ακυρώθηκε από το χρήστη");
            } else {
                message = activity.getString(R.string.msg_mypos_void_cancelled, "απέτυχε");
            }
            handleFailure(message);
            return;
        }

        // If we are here, resultCode is RESULT_OK.
        if (data == null) {
            handleFailure(activity.getString(R.string.msg_mypos_void_result_missing));
            return;
        }

        logExtras(data);

        // A missing status defaults to 3, so an absent extra counts as a failure; only 0 is
        // treated as success.
        int status = data.getIntExtra("status", 3);
        if (status == 0) { // Success
            AuthorizationSignature signature = getAuthorizationSignature();
            if (signature == null) {
                handleFailure(activity.getString(R.string.msg_mypos_signature_missing_after_payment));
                return;
            }

            POSTransactionDetails posDetails = new POSTransactionDetails();
            posDetails.setTid(data.getStringExtra("TID"));
            posDetails.setRrn(data.getStringExtra("rrn"));
            posDetails.setAuthCode(data.getStringExtra("authorization_code"));
            posDetails.setAmount((int) Math.round(data.getDoubleExtra("amount", 0.0) * 100));

            PaymentProcessingDetails details = new PaymentProcessingDetails(
                    signature.getUid(),
                    data.getStringExtra("TID"),
                    signature.getSignatureHex(),
                    sEInvoicingProviderId
            );
            details.setPosTransactionDetails(posDetails);

            listener.onPaymentSuccess(details);

        } else { // Any other status means failure
            // The numeric status, rather than a response code, is put into the failure message.
            String failureMessage = activity.getString(R.string.msg_mypos_void_failed, status);
            Log.e(TAG, failureMessage);
            handleFailure(failureMessage);
        }
    }

    /**
     * Writes every key and value of the result extras to the log so that the terminal's response
     * can be inspected.
     */
    private void logExtras(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            LogHelper.d(TAG, "--- Start of myPOS Result Extras ---");
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                LogHelper.d(TAG, "Extra: " + key + " = " + (value != null ? value.toString() : "NULL"));
            }
            LogHelper.d(TAG, "--- End of myPOS Result Extras ---");
        } else {
            LogHelper.w(TAG, "myPOS returned an intent with no extras bundle.");
        }
    }

    /**
     * Every failure path ends here; the dialog is dismissed first so that it does not stay on
     * screen after the listener runs.
     */
    private void handleFailure(String message) {
        dismissProgress();
        if (listener != null) {
            listener.onPaymentFailure(message);
        } else {
            // With no listener the failure is only logged and nobody else is told.
            Log.e(TAG, "PaymentResultListener is null. Cannot report failure: " + message);
        }
    }

    /**
     * Runs on the UI thread; a dialog that is showing gets its title and message replaced,
     * otherwise the dialog is shown with both.
     */
    private void updateProgress(String title, String message) {
        activity.runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            } else {
                progressDialog.show(title, message);
            }
        });
    }

    /**
     * Visibility is checked on the calling thread, while the dismissal and the clearing of the
     * field run later on the UI thread.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> {
                progressDialog.dismiss();
                progressDialog = null;
            });
        }
    }

    /**
     * Static accessors for the values left by the most recent flow; they are null, or 0 for the
     * id, until a flow sets them.
     */
    public static AuthorizationSignature getAuthorizationSignature() {
        return sAuthorizationSignature;
    }

    public static String getTid() {
        return sTid;
    }
    public static int getEInvoicingProviderId() { return sEInvoicingProviderId; }
}
