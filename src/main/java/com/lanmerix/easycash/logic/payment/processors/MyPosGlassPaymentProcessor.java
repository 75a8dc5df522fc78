/*
 * Runs card sales, refunds and voids through the myPOS Glass SDK, after first getting an
 * authorization signature from the configured e-invoicing provider. Each public entry point calls
 * init to capture the activity, listener, database and preferences, then shows a progress dialog.
 * initiateAuthorizationSignature resolves the document type on a background thread and requests
 * the signature on the UI thread. On success the matching launch method opens the SDK activity
 * with one of three request codes. The host activity must forward its result to
 * handleActivityResult, which maps the returned extras into POSTransactionDetails for the
 * listener. All fields are per-operation state that each new call overwrites, so one instance
 * serves one operation at a time.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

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
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.fenlalio.glasssdk.Currency;
import com.fenlalio.glasssdk.MyPOSAPI;
import com.fenlalio.glasssdk.MyPOSPayment;
import com.fenlalio.glasssdk.MyPOSRefund;
import com.fenlalio.glasssdk.MyPOSVoid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyPosGlassPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "MyPosGlassProcessor";

    /**
     * Request codes passed to the SDK launch calls; handleActivityResult handles only these three,
     * so they must not clash with other request codes the host activity uses.
     */
    public static final int REQUEST_CODE_MYPOS_GLASS_PAYMENT = 1005;
    public static final int REQUEST_CODE_MYPOS_GLASS_REFUND = 1006;
    public static final int REQUEST_CODE_MYPOS_GLASS_VOID = 1007;

    private Activity activity;
    private PaymentResultListener listener;
    private SharedPreferences sharedPreferences;
    private AppDatabase db;
    /**
     * Set in onSuccess and read by handleSuccess, which attaches its signature text to the payment
     * result.
     */
    private AuthorizationSignature currentSignature;
    /**
     * Provider name read from preferences in init, with "Simply" as the default; it selects the
     * authorization service here and the provider id in handleSuccess.
     */
    private String einvoicingProviderName;
    /**
     * Document type id for a sale; it is read only when there is no original sale to derive a
     * credit note type from.
     */
    private int currentDocId;
    private LoadingDialog progressDialog;

    /**
     * Runs on the caller's thread, unlike processVoid and processRefund, which post to the UI
     * thread. currentDocId is set before the signature request because the background lookup reads
     * it.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cartItems, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        init(activity, listener);
        this.currentDocId = docId;
        progressDialog.show(activity.getString(R.string.msg_mypos_glass_fetching_sig));
        initiateAuthorizationSignature(totalAmount, tipAmount, cartItems, "SALE", null);
    }

    /**
     * Posts everything to the UI thread, where the LoadingDialog is created and shown. The sale's
     * gross and tip amounts feed the signature request, and the sale itself is passed on so
     * launchMyPosGlassVoid can read its stored POS details.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            progressDialog.show(activity.getString(R.string.msg_mypos_glass_void_fetching_sig));
            initiateAuthorizationSignature(saleToVoid.totalGrossAmount, saleToVoid.tipAmount, null, "CANCEL", saleToVoid);
        });
    }

    /**
     * Same flow as processVoid, with operation REFUND; the amount later sent to the SDK is the
     * original sale's gross total.
     */
    @Override
    public void processRefund(Activity activity, Sale originalSale, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            progressDialog.show(activity.getString(R.string.msg_mypos_glass_refund_fetching_sig));
            initiateAuthorizationSignature(originalSale.totalGrossAmount, originalSale.tipAmount, null, "REFUND", originalSale);
        });
    }

    /**
     * Replaces all per-operation state, including a new LoadingDialog, so it must run before
     * anything reads the activity, database, preferences or dialog.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.progressDialog = new LoadingDialog(activity);
        this.einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", "Simply");
    }

    private void initiateAuthorizationSignature(double amount, double tip, List<CartItem> cartItems, String operation, Sale originalSale) {
        // An unknown provider name gives null here, which ends the operation before any background
        // work starts.
        IAuthorizationService authService = AuthorizationServiceFactory.getService(einvoicingProviderName);
        if (authService == null) {
            handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
            return;
        }

        // Database reads stay off the UI thread, so the document type lookup runs on a new
        // single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DocumentType documentType;
            // Refunds and voids request the signature for a credit note type derived from the
            // original sale's type. The registry's mapping is used first; without one, a code
            // starting with "11." maps to "11.4" and anything else maps to "5.2", so "11.1" gives
            // "11.4".
            if (originalSale != null) {
                DocumentTypeBehavior originalBehavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String creditNoteCode = originalBehavior != null ? originalBehavior.getCreditNoteCode() :
                        originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2";
                documentType = db.documentTypeDao().getByCode(creditNoteCode);
            } else {
                documentType = db.documentTypeDao().getById(currentDocId);
            }

            // Checked on the executor thread, so the failure is posted to the UI thread.
            if (documentType == null) {
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_pp_signature_not_found)));
                return;
            }

            final String vatNumber = sharedPreferences.getString("company_vat_number", "");
            final String branchId = sharedPreferences.getString("company_branch_id", "0");
            // The transmission timestamp uses the device's default time zone and Locale.US.
            final String transmissionDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // Amounts go to the request in integer cents, so 19.99 becomes 1999. For a sale, net
            // and VAT are summed from the cart. With no cart (refund or void), they are the
            // original sale's, so a 24.80 refund at 24% sends 2480, 2000 and 480.
            final int amountCents = (int) Math.round(amount * 100);
            final int netAmountCents = (int) Math.round((cartItems != null ? cartItems.stream().mapToDouble(CartItem::getNetTotalAmount).sum() : originalSale != null ? originalSale.totalNetValue : amount) * 100);
            final int vatAmountCents = cartItems != null ? (int) Math.round(cartItems.stream().mapToDouble(CartItem::getVatAmount).sum() * 100) : originalSale != null ? (int) Math.round(originalSale.totalVatAmount * 100) : amountCents - netAmountCents;
            final DocumentType finalDocumentType = documentType;

            // The signature request and its callback run on the UI thread, so the launch methods
            // and SDK activities start from there.
            activity.runOnUiThread(() -> {
                final String productId = "GLASS";
                // The request carries the fixed product id GLASS, and the document type's series
                // and next number serve as the document number.
                AuthorizationRequest auth = new AuthorizationRequest(vatNumber, branchId, productId, finalDocumentType.code, finalDocumentType.defaultSeries, String.valueOf(finalDocumentType.nextNumber), transmissionDate, amountCents, netAmountCents, vatAmountCents);
                auth.gatewayType = "MYPOS";
                final String environment = sharedPreferences.getString("einvoicing_environment", "DEMO");
                // The base URL is looked up by slug through ConfigProvider. When the environment
                // preference is PRODUCTION, ignoring case, the production key and string resource
                // are used; any other value selects the demo pair.
                final String baseUrl = ConfigProvider.getBySlug(activity, "provider_url", "PRODUCTION".equalsIgnoreCase(environment) ? "simply_base_url" : "simply_base_url_demo", "PRODUCTION".equalsIgnoreCase(environment) ? R.string.simply_base_url : R.string.simply_base_url_demo);
                ProviderCredentials creds = new ProviderCredentials(sharedPreferences.getString("einvoicing_api_key", ""), baseUrl, sharedPreferences.getString("einvoicing_username", ""), sharedPreferences.getString("einvoicing_password", ""));

                authService.getAuthorizationSignature(activity, creds, auth, new AuthorizationCallback() {
                    @Override
                    public void onSuccess(AuthorizationSignature signature) {
                        // Stored before the launch so handleSuccess can attach it after the SDK
                        // returns; the progress dialog closes before the SDK activity opens.
                        currentSignature = signature;
                        dismissProgress();

                        // Any operation other than SALE or REFUND is treated as a void.
                        if ("SALE".equals(operation)) {
                            launchMyPosGlassPayment(amount, tip, signature);
                        } else if ("REFUND".equals(operation)) {
                            launchMyPosGlassRefund(amount);
                        } else { // "CANCEL"
                            launchMyPosGlassVoid(originalSale);
                        }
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

    private void launchMyPosGlassPayment(double amount, double tip, AuthorizationSignature signature) {
        // Only the sale passes the signature UID as the foreign transaction id. Tipping mode turns
        // on only when the tip is above zero.
        MyPOSPayment payment = MyPOSPayment.builder()
                .productAmount(amount) // Main transaction amount
                .currency(Currency.EUR)
                .foreignTransactionId(signature.getUid()) // Authorization signature UID
                .tippingModeEnabled(tip > 0) // Enable tipping mode if a tip is present
                .tipAmount(tip) // Pass the tip amount
                .printMerchantReceipt(1)
                .printCustomerReceipt(1)
                .mastercardSonicBranding(true)
                .visaSensoryBranding(true)
                .build();

        // Launch exceptions are caught and reported through handleFailure instead of propagating
        // to the caller.
        try {
            MyPOSAPI.openPaymentActivity(activity, payment, REQUEST_CODE_MYPOS_GLASS_PAYMENT);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_mypos_glass_launch_failure, "MyPOS Glass", e.getMessage()));
        }
    }

    /**
     * Launches the myPOS Glass SDK activity for a refund.
     * The provided authorization signature is fetched but not used in the SDK call.
     */
    private void launchMyPosGlassRefund(double totalAmount) {
        // Each refund gets a fresh random UUID as its foreign transaction id, so two refunds of
        // the same sale carry different ids.
        MyPOSRefund refund = MyPOSRefund.builder()
                .refundAmount(totalAmount)
                .currency(Currency.EUR)
                .foreignTransactionId(UUID.randomUUID().toString()) // Random transaction id
                .printMerchantReceipt(1)
                .printCustomerReceipt(1)
                .build();

        try {
            MyPOSAPI.openRefundActivity(activity, refund, REQUEST_CODE_MYPOS_GLASS_REFUND);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_mypos_glass_launch_failure, "MyPOS Glass Refund", e.getMessage()));
        }
    }

    /**
     * Launches the myPOS Glass SDK activity for a void.
     * The provided authorization signature is fetched but not used in the SDK call.
     */
    private void launchMyPosGlassVoid(Sale originalSale) {
        if (originalSale == null) {
            handleFailure(activity.getString(R.string.msg_mypos_glass_no_sale_data));
            return;
        }
        // Gson returns null for null or empty JSON, and that case is rejected just below.
        POSTransactionDetails posDetails = new Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
        if (posDetails == null) {
            handleFailure(activity.getString(R.string.msg_mypos_glass_pos_details_missing));
            return;
        }

        // We must send the ORIGINAL STAN, Auth Code, and local transaction date
        if (posDetails.getStan() == 0 || posDetails.getAuthCode() == null) {
            // A STAN of 0 is the default handleSuccess stores when the SDK sends none, so it
            // counts as missing.
            handleFailure(activity.getString(R.string.msg_pp_stan_authcode_not_found));
            return;
        }

        String originalPosDate = posDetails.getPosDateTime();
        String voidDateTime;

        // Normalize the stored date to 'yyMMddHHmmss'. A 'yyyy-MM-dd HH:mm:ss' value is read as UTC
        // and converted to local time.
        SimpleDateFormat sdfTarget = new SimpleDateFormat("yyMMddHHmmss", Locale.US);

        // A whitespace-only or null date falls through to the sale timestamp. A 12-digit value
        // passes through unchanged, and a 'yyyy-MM-dd HH:mm:ss' value is shifted from UTC into the
        // device zone.
        if (originalPosDate != null && !originalPosDate.trim().isEmpty()) {
            String cleanDate = originalPosDate.trim();

            // Case 1: It's already in target format (12 digits)
            if (cleanDate.matches("\\d{12}")) {
                voidDateTime = cleanDate;
            } else {
                // Case 2: Try to parse as UTC -> Local.
                try {
                    SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = sdfSource.parse(cleanDate);

                    sdfTarget.setTimeZone(TimeZone.getDefault()); // Convert to local device time
                    voidDateTime = sdfTarget.format(date);

                } catch (Exception e) {
                    // Fallback: strip separators and drop the first two year digits
                    voidDateTime = cleanDate.replace("-", "").replace(":", "").replace(" ", "").substring(2);
                }
            }
        } else {
            // Case 3: Missing date, use the sale timestamp in local time
            voidDateTime = sdfTarget.format(new Date(originalSale.timestamp));
        }

        // Logs the STAN, auth code and normalized date actually sent to the SDK.
        LogHelper.d(TAG, "Initiating Glass Void with STAN: " + posDetails.getStan() + ", Auth: " + posDetails.getAuthCode() + ", Local Date: " + voidDateTime);

        // The void identifies the original transaction by STAN, authorization code and the local
        // date string computed above.
        MyPOSVoid voidReq = MyPOSVoid.builder()
                .STAN(posDetails.getStan())
                .authCode(posDetails.getAuthCode())
                .dateTime(voidDateTime)
                .voidLastTransactionFlag(false) // Void the given STAN, not the last transaction
                .printMerchantReceipt(1)
                .printCustomerReceipt(1)
                .build();

        try {
            // Launch exceptions go to handleFailure with a void-specific message.
            MyPOSAPI.openVoidActivity(activity, voidReq, REQUEST_CODE_MYPOS_GLASS_VOID, true);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_mypos_glass_void_launch_failure, "MyPOS Glass", e.getMessage()));
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are left for other handlers.
        if (requestCode != REQUEST_CODE_MYPOS_GLASS_PAYMENT && requestCode != REQUEST_CODE_MYPOS_GLASS_REFUND && requestCode != REQUEST_CODE_MYPOS_GLASS_VOID) {
            return;
        }

        // Success needs RESULT_OK, non-null data, the approved flag and status 0. Missing extras
        // default to 3 and false, so an incomplete result counts as declined.
        if (resultCode == Activity.RESULT_OK && data != null) {
            int status = data.getIntExtra("status", 3);
            boolean isApproved = data.getBooleanExtra("transaction_approved", false);

            if (isApproved && status == 0) {
                handleSuccess(data);
            } else {
                // This case handles when the SDK explicitly returns a non-approved status.
                String errorCode = data.getStringExtra("response_code");
                // The response code is null when the extra is absent and is formatted into the
                // message as it is.
                handleFailure(activity.getString(R.string.msg_pp_status_declined_dynamic, errorCode));
            }
        } else {
            // This case handles when the SDK returns RESULT_CANCELED or no data.
            handleFailure(activity.getString(R.string.msg_pp_transaction_cancelled));
        }
    }

    /**
     * Copies the SDK extras into POSTransactionDetails. rrn fills both the transaction id and the
     * rrn, and a missing STAN becomes 0, which launchMyPosGlassVoid rejects.
     */
    private void handleSuccess(Intent data) {
        // Map the raw Intent data to a structured POSTransactionDetails object
        POSTransactionDetails details = new POSTransactionDetails();
        details.setTransactionId(data.getStringExtra("rrn")); // 'rrn' is used as the transaction ID
        details.setTid(data.getStringExtra("TID"));
        details.setAuthCode(data.getStringExtra("authorization_code"));
        details.setRrn(data.getStringExtra("rrn"));
        details.setPosDateTime(data.getStringExtra("date_time"));
        details.setStan(data.getIntExtra("STAN", 0));
        details.setCardPAN(data.getStringExtra("pan"));
        details.setCardType(data.getStringExtra("card_brand"));

        // The signature text is null when no signature was stored. The provider id comes from the
        // same provider name that chose the authorization service.
        PaymentProcessingDetails successDetails = new PaymentProcessingDetails(
                details.getTransactionId(),
                details.getTid(),
                currentSignature != null ? currentSignature.getSignature() : null,
                AuthorizationServiceFactory.getProviderId(einvoicingProviderName)
        );
        // Set the rich POSTransactionDetails object.
        successDetails.setPosTransactionDetails(details);

        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onPaymentSuccess(successDetails);
        }
    }

    /**
     * Every error path ends here, so the dialog is closed before the listener is told.
     */
    private void handleFailure(String errorMessage) {
        dismissProgress();
        if (listener != null) {
            listener.onPaymentFailure(errorMessage);
        }
    }

    /**
     * The dismissal is posted to the UI thread, so this also works when called from the executor
     * thread; the isShowing check runs on the calling thread.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(progressDialog::dismiss);
        }
    }
}
