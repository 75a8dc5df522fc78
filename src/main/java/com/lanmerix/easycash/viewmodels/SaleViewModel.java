package com.lanmerix.easycash.viewmodels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.logic.DiscountRules;
import com.lanmerix.easycash.logic.InvoiceManager;
import com.lanmerix.easycash.logic.InvoiceManagerListener;
import com.lanmerix.easycash.logic.LiveSaleRecovery;
import com.lanmerix.easycash.logic.VatManager;
import com.lanmerix.easycash.logic.document.DocumentTypeCompatibility;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentProcessorFactory;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.SelectedCustomerInfo;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.persistence.CustomerDao;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.services.BluetoothReceiptPrinter;
import com.lanmerix.easycash.services.IpReceiptPrinter;
import com.lanmerix.easycash.services.MyPosPrinter;
import com.lanmerix.easycash.services.PaxNeptunePrinter;
import com.lanmerix.easycash.services.PaxReceiptPrinter;
import com.lanmerix.easycash.services.ReceiptPrinter;
import com.lanmerix.easycash.services.SunmiReceiptPrinter;
import com.lanmerix.easycash.services.UrovoReceiptPrinter;
import com.lanmerix.easycash.utils.GsonHolder;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.easycash.workers.SaleSyncScheduler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Ο ViewModel διαχειρίζεται όλη τη ροή της πώλησης, συμπεριλαμβανομένης της εκτύπωσης
// της απόδειξης. Υλοποιεί τον InvoiceManagerListener για να λαμβάνει τα αποτελέσματα
// (επιτυχία/αποτυχία) του InvoiceManager.
public class SaleViewModel extends AndroidViewModel implements PaymentResultListener, InvoiceManagerListener {

    private static final String TAG = "SaleViewModel";
    /**
     * Main-thread handler for delayed lookup retries and for posting the print after an invoice
     * succeeds; onCleared removes all its callbacks, which is why that work goes through this
     * handler and not through a new Handler.
     */
    private final Handler checkoutHandler;

    private final AppDatabase db;
    private final CustomerDao customerDao;

    /**
     * Default preferences: the provider, the company VAT number, the e-invoicing environment, the
     * printer settings and the VAT-inclusive wholesale flag are read from here.
     */
    private final SharedPreferences sharedPreferences;
    // Στοιχεία της ζωντανής πώλησης, ανά ΑΦΜ εταιρείας και περιβάλλον
    private final SharedPreferences checkout;

    /**
     * Single thread, so a print queued after a sale is saved runs only after that save and sees
     * the stored items.
     */
    private final ExecutorService databaseExecutor;
    /**
     * Starts as an empty list, so the Objects.requireNonNull calls in the cart methods hold; cart
     * edits copy the list and publish the copy.
     */
    private final MutableLiveData<List<CartItem>> cartItemsLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Double> totalNetValueLiveData = new MutableLiveData<>(0.0);
    private final MutableLiveData<Double> totalVatAmountLiveData = new MutableLiveData<>(0.0);
    private final MutableLiveData<Double> totalGrossAmountLiveData = new MutableLiveData<>(0.0);
    /**
     * Discount total including VAT, as calculateTotals derives it.
     */
    private final MutableLiveData<Double> totalDiscountAmountLiveData = new MutableLiveData<>(0.0);
    private final MutableLiveData<SelectedCustomerInfo> selectedCustomerInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> userMessageLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> paymentFailureLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> printErrorMessageLiveData = new MutableLiveData<>();
    private final MutableLiveData<DocumentType> selectedDocumentTypeLiveData = new MutableLiveData<>();
    private final MutableLiveData<SaleProcessState> saleProcessStateLiveData = new MutableLiveData<>(SaleProcessState.IDLE);
    private final MutableLiveData<Sale> saleResultLiveData = new MutableLiveData<>();

    /**
     * Non-null while a duplicate-number conflict is waiting for the user; confirmAdvanceNumber,
     * submitManualMark and dismissDuplicateConflict set it back to null.
     */
    private final MutableLiveData<DuplicateConflict> duplicateConflictLiveData = new MutableLiveData<>();

    /**
     * Payment-method cache; a null value means not loaded yet or invalidated.
     */
    private final MutableLiveData<List<PaymentMethod>> paymentMethodsLiveData = new MutableLiveData<>();

    /**
     * Keypad inputs used by the next addToCart, which then resets them to 0, 1 and 0.
     */
    private double currentEntry = 0.0;
    private double quantity = 1.0;
    private double discountPercentage = 0.0;
    /**
     * Processor picked for the current payment, or null when the payment method has none.
     */
    private IPaymentProcessor currentPaymentProcessor;
    private int transientReceivingNotePurpose = 0;
    private String transientOtherReceivingNotePurposeTitle = null;

    /**
     * Captured by startSaleProcess so that asynchronous callbacks such as onPaymentSuccess can
     * build the sale or the invoice without getting the inputs again.
     */
    private PaymentMethod transientPaymentMethod;
    private String transientComments;
    private double transientTipAmount;
    private String transientMovePurpose;
    private String transientVehicleNumber;
    /**
     * Cash received and change are also kept in the checkout preferences by saveCheckout and are
     * printed on the receipt.
     */
    private double transientAmountReceived;
    private double transientChangeAmount;

    // Withholding tax transient fields
    private String transientWithholdingTaxCategory = null;
    /**
     * Percent given by the user, the amount withheld and the gross total minus that amount; all
     * stay null until the first startSaleProcess.
     */
    private Double transientWithholdingTaxPercent = null;
    private Double transientWithheldAmount = null;
    private Double transientAdjustedTotal = null;

    // Αποθήκευση τελευταίας πληρωμής κάρτας για επαναχρησιμοποίηση μετά από απόρριψη του παραστατικού
    private PaymentProcessingDetails lastPaymentDetails;
    /**
     * Gross total at the moment of the last successful card payment; startSaleProcess compares it
     * with the current gross when it reuses that payment.
     */
    private double lastPaymentAmount;
    /**
     * Card payment kept after the provider rejected the invoice, together with the external system
     * id the provider returned; the next startSaleProcess uses them or drops them.
     */
    private PaymentProcessingDetails pendingCardPayment;
    private String pendingCardExternalSystemId;
    /**
     * Set on the main thread in onCleared and read on the executor thread and in posted callbacks,
     * so that work arriving after the ViewModel is gone stops early.
     */
    private volatile boolean cleared;

    /**
     * Presence of this key in the checkout preferences marks a sale whose invoice outcome or
     * receipt confirmation is still open.
     */
    private static final String LIVE_SALE = "checkout_live_sale_id";
    /**
     * Cash values are stored as Double.doubleToLongBits because SharedPreferences has no double
     * type.
     */
    private static final String CASH_RECEIVED = "checkout_cash_received";
    private static final String CASH_CHANGE = "checkout_cash_change";
    /**
     * JSON of the Sale, written only after its invoice succeeded and printing is due.
     */
    private static final String LIVE_RECEIPT = "checkout_receipt_snapshot";

    public SaleViewModel(@NonNull Application application) {
        super(application);
        checkoutHandler = new Handler(Looper.getMainLooper());
        db = AppDatabase.getDatabase(application);
        customerDao = db.customerDao();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        // Example: company VAT number "123" and the default environment give
        // "parochos_checkout_123_DEMO", so each company and environment keeps its own live-sale
        // state.
        String id = "parochos_checkout_" + sharedPreferences.getString("company_vat_number", "")
                + "_" + sharedPreferences.getString("einvoicing_environment", "DEMO");
        checkout = application.getSharedPreferences(id, Context.MODE_PRIVATE);
        databaseExecutor = Executors.newSingleThreadExecutor();
        // Restores an open live sale: with a receipt snapshot the invoice is already known to be
        // issued, so the state goes straight to CONFIRM_RECEIPT with the stored Sale; without one
        // the outcome is unknown, so a lookup is started.
        if (hasLiveSale()) {
            // Reverses the encoding in saveCheckout; a missing key gives bits 0, which is 0.0.
            transientAmountReceived = Double.longBitsToDouble(checkout.getLong(CASH_RECEIVED, 0));
            transientChangeAmount = Double.longBitsToDouble(checkout.getLong(CASH_CHANGE, 0));
            String snapshot = checkout.getString(LIVE_RECEIPT, null);
            if (snapshot != null) {
                saleResultLiveData.setValue(new Gson().fromJson(snapshot, Sale.class));
                saleProcessStateLiveData.setValue(SaleProcessState.CONFIRM_RECEIPT);
            } else {
                saleProcessStateLiveData.setValue(SaleProcessState.LOOKING_UP_INVOICE);
                resumeLookup(checkout.getLong(LIVE_SALE, -1));
            }
        }
    }

    /**
     * True only when a sale id is stored and the provider is "PAROCHOS", ignoring case; with
     * another provider a stored live sale is hidden but not deleted. Sale start, failure handling,
     * rejection, dismissal and printing all branch on this.
     */
    public boolean hasLiveSale() {
        return checkout.contains(LIVE_SALE)
                && "PAROCHOS".equalsIgnoreCase(sharedPreferences.getString("einvoicing_provider", ""));
    }

    @Override
    public boolean beginLiveLookup(Sale sale) {
        // Stores the sale id with the current cash amounts and commits synchronously, so the
        // record is on disk before the lookup goes on; if the same id is already stored, nothing
        // is rewritten. Always returns true.
        if (checkout.getLong(LIVE_SALE, -1) != sale.id) saveCheckout(sale.id).commit();
        return true;
    }

    private SharedPreferences.Editor saveCheckout(long id) {
        // Returns an editor that is not committed yet, so callers can add more keys, as
        // onInvoiceSuccess does with the receipt snapshot, and then commit everything in one
        // write.
        return checkout.edit().putLong(LIVE_SALE, id)
                .putLong(CASH_RECEIVED, Double.doubleToLongBits(transientAmountReceived))
                .putLong(CASH_CHANGE, Double.doubleToLongBits(transientChangeAmount));
    }

    @Override
    public void onLookupPending(long id) {
        // Shows LOOKING_UP_INVOICE and retries 30 s later; postValue is used because this also
        // runs from the executor through onInvoiceFailure.
        if (cleared) return;
        saleProcessStateLiveData.postValue(SaleProcessState.LOOKING_UP_INVOICE);
        checkoutHandler.postDelayed(() -> {
            // The retry runs only if the ViewModel is still alive and the stored id is still this
            // one; after receiptConfirmed or a rejection removed the key, the scheduled retry does
            // nothing.
            if (!cleared && checkout.getLong(LIVE_SALE, -1) == id) resumeLookup(id);
        }, 30_000);
    }

    /**
     * Reloads the sale on the executor and picks the next step: a missing sale ends the live sale,
     * an already finished sale goes to onInvoiceSuccess, and anything else is handed back to
     * InvoiceManager to keep looking up.
     */
    private void resumeLookup(long id) {
        databaseExecutor.execute(() -> {
            Sale sale = db.saleDao().getSaleById(id);
            if (cleared) return;
            if (sale == null) {
                // The whole checkout file is cleared before onInvoiceFailure, so hasLiveSale is
                // false there and the failure is reported as final; with the key still present,
                // onInvoiceFailure would schedule another lookup for a sale that does not exist.
                checkout.edit().clear().commit();
                onInvoiceFailure(getApplication().getString(R.string.msg_sale_not_found));
                return;
            }
            // A sale marked ONLINE_SUCCESS, or with failure status 1 or 2, is treated as done, so
            // the flow moves on to the success and printing path.
            if ("ONLINE_SUCCESS".equals(sale.syncStatusStr)
                    || sale.transactionFailureStatus == 1
                    || sale.transactionFailureStatus == 2) {
                onInvoiceSuccess(sale);
                return;
            }
            new InvoiceManager(getApplication(), db, sharedPreferences, this).resumeLiveLookup(sale);
        });
    }

    @Override
    protected void onCleared() {
        // The flag is set first so that executor tasks already running see it, and then the
        // pending retries and print posts are removed.
        cleared = true;
        checkoutHandler.removeCallbacksAndMessages(null);
        databaseExecutor.shutdown();
        super.onCleared();
    }

    /**
     * Ends the live sale: with the keys removed, hasLiveSale turns false and any scheduled retry
     * no longer matches; the card details are dropped so that no later sale reuses them.
     */
    public void receiptConfirmed() {
        checkout.edit().remove(LIVE_SALE).remove(LIVE_RECEIPT).remove(CASH_RECEIVED).remove(CASH_CHANGE).commit();
        lastPaymentDetails = null;
        pendingCardPayment = null;
        pendingCardExternalSystemId = null;
    }

    public LiveData<List<CartItem>> getCartItems() { return cartItemsLiveData; }
    public LiveData<Double> getTotalNetValue() { return totalNetValueLiveData; }
    public LiveData<Double> getTotalVatAmount() { return totalVatAmountLiveData; }
    public LiveData<Double> getTotalGrossAmount() { return totalGrossAmountLiveData; }
    public LiveData<Double> getTotalDiscountAmount() { return totalDiscountAmountLiveData; }
    public LiveData<SelectedCustomerInfo> getSelectedCustomerInfo() { return selectedCustomerInfoLiveData; }
    public LiveData<String> getUserMessage() { return userMessageLiveData; }
    public LiveData<String> getPaymentFailure() { return paymentFailureLiveData; }
    public LiveData<String> getPrintErrorMessage() { return printErrorMessageLiveData; }
    public LiveData<DocumentType> getSelectedDocumentType() { return selectedDocumentTypeLiveData; }
    public LiveData<SaleProcessState> getSaleProcessState() { return saleProcessStateLiveData; }
    public LiveData<Sale> getSaleResult() { return saleResultLiveData; }

    public LiveData<DuplicateConflict> getDuplicateConflict() { return duplicateConflictLiveData; }

    public IPaymentProcessor getCurrentPaymentProcessor() { return currentPaymentProcessor; }

    // Caching payment methods to avoid redundant DB queries
    public LiveData<List<PaymentMethod>> getPaymentMethods() {
        if (paymentMethodsLiveData.getValue() == null) {
            loadPaymentMethods();
        }
        return paymentMethodsLiveData;
    }

    private void loadPaymentMethods() {
        databaseExecutor.execute(() -> {
            List<PaymentMethod> methods = db.paymentMethodDao().getAllSync();
            paymentMethodsLiveData.postValue(methods);
        });
    }

    /**
     * Observers receive null until the next getPaymentMethods call reloads the list.
     */
    public void invalidatePaymentMethodsCache() {
        // Clears the cached value so the next getPaymentMethods call reloads it
        paymentMethodsLiveData.setValue(null);
    }

    /**
     * Entry point of checkout; it does nothing while a live sale is open, so a new sale cannot
     * overwrite the stored checkout. All inputs are saved in transient fields, withholding is
     * computed, and then one of three routes is taken: reuse a card payment kept from a rejected
     * invoice, start a new payment with a processor, or issue the invoice directly when the method
     * has no processor.
     */
    public void startSaleProcess(PaymentMethod paymentMethod, String comments, double tipAmount, String movePurpose, String vehicleNumber, double amountReceived, double changeAmount, int receivingNotePurpose, String otherReceivingNotePurposeTitle, @Nullable String withholdingTaxCategory, @Nullable Double withholdingTaxPercent, @NonNull SaleActivity activity) {
        if (hasLiveSale()) return;
        this.transientPaymentMethod = paymentMethod;
        this.transientComments = comments;
        this.transientTipAmount = tipAmount;
        this.transientMovePurpose = movePurpose;
        this.transientVehicleNumber = vehicleNumber;
        this.transientAmountReceived = amountReceived;
        this.transientChangeAmount = changeAmount;
        this.transientReceivingNotePurpose = receivingNotePurpose;
        this.transientOtherReceivingNotePurposeTitle = otherReceivingNotePurposeTitle;

        // Store withholding tax fields and calculate adjusted total
        this.transientWithholdingTaxCategory = withholdingTaxCategory;
        this.transientWithholdingTaxPercent = withholdingTaxPercent;
        this.transientWithheldAmount = 0.0;
        // Without withholding, the adjusted total is the full gross, and that is the amount the
        // processor charges.
        this.transientAdjustedTotal = totalGrossAmountLiveData.getValue() != null
                ? totalGrossAmountLiveData.getValue() : 0.0;

        // Withholding is computed on the sum of line net amounts and rounded to cents. Example:
        // net 100.00 at 20% gives Math.round(20.00 * 100) / 100 = 20.00; with gross 124.00 the
        // adjusted total is 104.00. An empty cart or a zero net leaves the withheld amount at 0.
        if (withholdingTaxCategory != null && withholdingTaxPercent != null && withholdingTaxPercent > 0) {
            double netForWithholding = 0;
            if (cartItemsLiveData.getValue() != null) {
                for (CartItem item : cartItemsLiveData.getValue()) netForWithholding += item.getNetTotalAmount();
            }
            if (netForWithholding > 0) {
                double calculatedWithheld = Math.round((netForWithholding * withholdingTaxPercent / 100.0) * 100.0) / 100.0;
                transientWithheldAmount = calculatedWithheld;
                transientAdjustedTotal = (totalGrossAmountLiveData.getValue() != null
                        ? totalGrossAmountLiveData.getValue() : 0.0) - calculatedWithheld;
            }
        }

        // Έλεγχος αν πρόκειται για επαναχρησιμοποίηση πληρωμής κάρτας (μετά από απόρριψη του παραστατικού)
        if (pendingCardPayment != null && PaymentProcessorFactory.getProcessor(paymentMethod) != null) {
            double currentTotal = totalGrossAmountLiveData.getValue() != null ? totalGrossAmountLiveData.getValue() : 0;
            // The gross total must still match the charged amount to within half a cent. Example:
            // charged 12.50 and current 12.51 differ by 0.01 > 0.005, so the flow fails and shows
            // 12.50; the pending payment is kept, so putting the cart back allows the retry.
            if (Math.abs(currentTotal - lastPaymentAmount) > DiscountRules.AMOUNT_EPSILON) {
                paymentFailureLiveData.setValue(getApplication().getString(R.string.msg_card_amount_changed,
                        String.format(Locale.getDefault(), "%.2f", lastPaymentAmount)));
                saleProcessStateLiveData.setValue(SaleProcessState.FAILED);
                return;
            }
            PaymentProcessingDetails details = pendingCardPayment;
            String requestExternalSystemId = pendingCardExternalSystemId;
            // The document type is checked before the pending payment is taken, so a missing type
            // leaves the payment in place for the next attempt.
            DocumentType sdt = selectedDocumentTypeLiveData.getValue();
            if (sdt == null) {
                onPaymentFailure(getApplication().getString(R.string.msg_document_type_missing));
                return;
            }
            // The payment is consumed here, so it can be applied to only one invoice attempt.
            pendingCardPayment = null;
            pendingCardExternalSystemId = null;
            SelectedCustomerInfo sci = selectedCustomerInfoLiveData.getValue();
            Customer customer = sci != null ? sci.customer : null;
            CustomerBranch branch = sci != null ? sci.branch : null;

            saleProcessStateLiveData.setValue(SaleProcessState.ISSUING_INVOICE);
            // Issues the invoice with the earlier transaction data and the provider's external
            // system id, without calling the payment processor again.
            new InvoiceManager(activity, db, sharedPreferences, this)
                    .issueInvoice(cartItemsLiveData.getValue(), paymentMethod, comments, tipAmount, sdt.id, customer, branch, movePurpose, vehicleNumber, details.getTransactionId(), details.getTerminalId(), details.getSignature(), details.getSignatureAuthor(), details.getPosTransactionDetails(), details.getOverrideMyDataPaymentCode(), requestExternalSystemId, transientReceivingNotePurpose, transientOtherReceivingNotePurposeTitle, transientWithholdingTaxCategory, transientWithholdingTaxPercent);
            return;
        }
        // A pending card payment cannot apply to a method without a processor, so it is dropped
        // and will not attach to a later card sale.
        if (pendingCardPayment != null) { pendingCardPayment = null; pendingCardExternalSystemId = null; }

        try {
            currentPaymentProcessor = PaymentProcessorFactory.getProcessor(paymentMethod);
            if (currentPaymentProcessor != null) {
                saleProcessStateLiveData.setValue(SaleProcessState.PROCESSING_PAYMENT);
                // The document type is checked after the state is set to PROCESSING_PAYMENT;
                // onPaymentFailure then moves it to FAILED.
                Integer docTypeId = selectedDocumentTypeLiveData.getValue() != null ? selectedDocumentTypeLiveData.getValue().id : null;
                if (docTypeId == null) {
                    onPaymentFailure(getApplication().getString(R.string.msg_document_type_missing));
                    return;
                }
                // Charges the withholding-adjusted total, with the tip passed separately; the
                // outcome comes back through this object's PaymentResultListener methods.
                currentPaymentProcessor.startPayment(activity, transientAdjustedTotal, tipAmount, cartItemsLiveData.getValue(), docTypeId, paymentMethod, this);
            } else {
                // Cleared so that a rejection of this invoice does not offer to reuse an older
                // card payment, because onInvoiceRejected checks this field.
                lastPaymentDetails = null; // Reset for payments without a processor
                saleProcessStateLiveData.setValue(SaleProcessState.ISSUING_INVOICE);
                InvoiceManager invoiceManager = new InvoiceManager(activity, db, sharedPreferences, this);
                SelectedCustomerInfo sci = selectedCustomerInfoLiveData.getValue();
                Customer customer = sci != null ? sci.customer : null;
                CustomerBranch branch = sci != null ? sci.branch : null;
                // The card-related arguments are nulls and 0 because no terminal transaction
                // exists on this route.
                invoiceManager.issueInvoice(
                        cartItemsLiveData.getValue(), paymentMethod, comments, tipAmount,
                        selectedDocumentTypeLiveData.getValue().id, customer, branch,
                        movePurpose, vehicleNumber, null, null, null, 0, null, null, null, transientReceivingNotePurpose, transientOtherReceivingNotePurposeTitle, transientWithholdingTaxCategory, transientWithholdingTaxPercent
                );
            }
        } catch (Exception e) {
            // Any exception while starting, including a missing document type on the direct route,
            // is passed to onInvoiceFailure; with no live sale that shows the message and sets
            // FAILED.
            Log.e(TAG, "Error starting sale process", e);
            onInvoiceFailure(getApplication().getString(R.string.msg_process_start_failure, e.getMessage()));
        }
    }

    @Override
    public void onPaymentSuccess(PaymentProcessingDetails details) {
        LogHelper.d(TAG, "onPaymentSuccess - overrideCode: " + details.getOverrideMyDataPaymentCode() + ", transId: " + details.getTransactionId());
        // Kept so that a later rejection can offer this same payment again; the amount stored is
        // the gross total, the same value startSaleProcess compares against.
        this.lastPaymentDetails = details;
        Double currentTotal = totalGrossAmountLiveData.getValue();
        this.lastPaymentAmount = currentTotal != null ? currentTotal : 0.0;

        // When the processor has already fiscalised the sale and returned its mark, UID and QR
        // URL, the sale is stored locally here; otherwise the payment details go to InvoiceManager
        // to issue the invoice.
        if (details.isFiscalisationCompleted()) {
            saleProcessStateLiveData.postValue(SaleProcessState.ISSUING_INVOICE);
            SelectedCustomerInfo sci = selectedCustomerInfoLiveData.getValue();
            Customer customer = sci != null ? sci.customer : null;
            CustomerBranch branch = sci != null ? sci.branch : null;

            databaseExecutor.execute(() -> {
                try {
                    // 1. Retrieve Document Type
                    DocumentType docType = selectedDocumentTypeLiveData.getValue();
                    if (docType == null) {
                        onInvoiceFailure(getApplication().getString(R.string.fmt_not_found, "ο τύπος παραστατικού"));
                        return;
                    }

                    // Totals are summed again from the cart lines; the stored total is the
                    // withholding-adjusted amount when one was computed and the plain gross
                    // otherwise.
                    double totalNet = (cartItemsLiveData.getValue() != null) ? cartItemsLiveData.getValue().stream().mapToDouble(CartItem::getNetTotalAmount).sum() : 0;
                    double totalVat = (cartItemsLiveData.getValue() != null) ? cartItemsLiveData.getValue().stream().mapToDouble(CartItem::getVatAmount).sum() : 0;
                    double totalGross = (cartItemsLiveData.getValue() != null) ? cartItemsLiveData.getValue().stream().mapToDouble(CartItem::getTotalAmount).sum() : 0;
                    double finalTotal = transientAdjustedTotal != null ? transientAdjustedTotal : totalGross;

                    // 2. Create Sale Entity
                    final Sale sale = new Sale();
                    // "N/A" stands in when the processor returned no mark.
                    sale.invoiceMark = details.getFiscalisationInvoiceMark() != null ? details.getFiscalisationInvoiceMark() : "N/A";
                    sale.invoiceUid = details.getFiscalisationInvoiceUid();
                    sale.qrUrl = details.getFiscalisationQrUrl();
                    sale.timestamp = System.currentTimeMillis();

                    sale.totalAmount = finalTotal; // Gross minus withheld amount
                    sale.totalNetValue = totalNet;
                    sale.totalVatAmount = totalVat;
                    sale.totalGrossAmount = finalTotal; // PayableAmount

                    sale.paymentMethodName = transientPaymentMethod != null ? transientPaymentMethod.getName() : "";
                    sale.paymentMethodBehavior = transientPaymentMethod != null ? transientPaymentMethod.getBehavior() : "";
                    // A payment code overridden by the processor takes priority over the payment
                    // method's own code.
                    sale.paymentMethodCode = details.getOverrideMyDataPaymentCode() != null
                                ? details.getOverrideMyDataPaymentCode()
                                : (transientPaymentMethod != null ? transientPaymentMethod.getMydataPaymentCode() : "");
                    sale.documentTypeCode = docType.code;
                    sale.documentTypeName = docType.name;
                    sale.documentTypeSeries = docType.defaultSeries;
                    // Uses the document type's current counter. Example: nextNumber 41 gives
                    // document "41", and step 5 below raises it to 42; because docType is the
                    // object held in selectedDocumentTypeLiveData, the in-memory copy advances
                    // too.
                    sale.documentNumber = String.valueOf(docType.nextNumber);
                    sale.customerId = (customer != null) ? customer.id : null;
                    sale.customerBranchId = (branch != null) ? branch.id : null;
                    sale.comments = transientComments;
                    sale.status = "NORMAL";
                    sale.tipAmount = transientTipAmount;
                    sale.movePurpose = transientMovePurpose;
                    sale.vehicleNumber = transientVehicleNumber;

                    // Record withholding tax data
                    sale.withholdingTaxCategory = transientWithholdingTaxCategory;
                    sale.withholdingTaxPercent = transientWithholdingTaxPercent;
                    sale.withheldAmount = transientWithheldAmount;

                    if (details.getPosTransactionDetails() != null) {
                        sale.providerDetailsJson = GsonHolder.get().toJson(details.getPosTransactionDetails());
                    }

                    if (SessionManager.getInstance().getCurrentUser() != null) {
                        sale.userId = SessionManager.getInstance().getCurrentUser().getId();
                    }

                    // Marked ONLINE_SUCCESS, so a later resumeLookup of this id treats the sale as
                    // finished.
                    sale.syncStatusStr = "ONLINE_SUCCESS";
                    sale.transactionFailureStatus = 0;
                    sale.createdAtTimestamp = System.currentTimeMillis();

                    // 3. Save Sale
                    long saleId = db.saleDao().insert(sale);
                    sale.id = saleId;

                    // 4. Save SaleItems
                    List<CartItem> cart = cartItemsLiveData.getValue();
                    if (cart != null) {
                        List<SaleItem> saleItems = new ArrayList<>();
                        for (CartItem cartItem : cart) {
                            SaleItem si = new SaleItem();
                            si.saleId = saleId;
                            si.name = cartItem.getName();
                            si.quantity = cartItem.getQuantity();
                            // price holds the line net total, while unitPrice holds the price of a
                            // single unit.
                            si.price = cartItem.getNetTotalAmount();
                            si.unitPrice = cartItem.getUnitPrice();
                            si.discountPercentage = cartItem.getDiscountPercentage();
                            si.vatPercentage = cartItem.getVatPercentage();
                            si.vatAmount = cartItem.getVatAmount();
                            si.mydataVatCategoryId = cartItem.getMydataVatCategoryId();
                            si.notes = cartItem.getNotes();
                            // Every cart line must have a department here; a line without one
                            // throws and ends up in the catch below.
                            si.departmentId = cartItem.getDepartment().getId();
                            si.otherTaxesAmount = cartItem.getOtherTaxesAmount() != null ? cartItem.getOtherTaxesAmount() : 0.0;
                            saleItems.add(si);
                        }
                        db.saleDao().insertAll(saleItems);
                    }

                    // Update customer outstanding balance for payment code "5"
                    if (transientPaymentMethod != null
                            && "5".equals(sale.paymentMethodCode)
                            && customer != null) {
                        Customer freshCustomer = db.customerDao().getCustomerById(customer.id);
                        if (freshCustomer != null) {
                            double newBalance = freshCustomer.getOutstandingBalance() + finalTotal;
                            db.customerDao().updateOutstandingBalance(freshCustomer.id, newBalance);
                            freshCustomer.setOutstandingBalance(newBalance);
                            SyncRepository.pushCustomer(getApplication(), freshCustomer);
                        }
                    }

                    // 5. Update Document Number
                    docType.nextNumber++;
                    db.documentTypeDao().update(docType);
                    SyncRepository.pushDocumentTypeNumber(getApplication(), docType);

                    // Pushes the sale now and also schedules a retry job for the same id.
                    SyncRepository.pushSale(getApplication(), saleId);
                    SaleSyncScheduler.scheduleRetry(getApplication(), saleId);

                    // 6. Finalize
                    new Handler(Looper.getMainLooper()).post(() -> onInvoiceSuccess(sale));

                } catch (Exception e) {
                    Log.e(TAG, "Error saving sale with fiscalisation", e);
                    onInvoiceFailure(getApplication().getString(R.string.msg_sale_save_error, e.getMessage()));
                }
            });

        } else {
            // No fiscal data came with the payment, so InvoiceManager issues the invoice with the
            // card transaction details and the external system id; an exception while preparing
            // it, such as a missing document type, is reported as an invoice failure.
            saleProcessStateLiveData.postValue(SaleProcessState.ISSUING_INVOICE);
            InvoiceManager invoiceManager = new InvoiceManager(getApplication(), db, sharedPreferences, this);
            SelectedCustomerInfo sci = selectedCustomerInfoLiveData.getValue();
            Customer customer = sci != null ? sci.customer : null;
            CustomerBranch branch = sci != null ? sci.branch : null;
            try {
                invoiceManager.issueInvoice(
                            cartItemsLiveData.getValue(), transientPaymentMethod, transientComments, transientTipAmount,
                            selectedDocumentTypeLiveData.getValue().id, customer, branch,
                            transientMovePurpose, transientVehicleNumber, details.getTransactionId(), details.getTerminalId(),
                            details.getSignature(), details.getSignatureAuthor(), details.getPosTransactionDetails(), details.getOverrideMyDataPaymentCode(), details.getExternalSystemId(), transientReceivingNotePurpose, transientOtherReceivingNotePurposeTitle, transientWithholdingTaxCategory, transientWithholdingTaxPercent
                    );
            } catch (Exception e) {
                onInvoiceFailure(getApplication().getString(R.string.msg_invoice_prepare_error, e.getMessage()));
            }
        }
    }

    @Override
    public void onPaymentFailure(String error) { paymentFailureLiveData.postValue(error); saleProcessStateLiveData.postValue(SaleProcessState.FAILED); }
    @Override
    public void onPaymentRequiresUserAction(String message) { userMessageLiveData.postValue(message); saleProcessStateLiveData.postValue(SaleProcessState.IDLE); }

    @Override
    public void onPreloadCompleted(POSTransactionDetails posDetails) {
        LogHelper.d(TAG, "onPreloadCompleted - transactionId=" + posDetails.getTransactionId());
        // Each callback builds its own InvoiceManager, so no invoice state is carried between
        // callbacks in this class.
        InvoiceManager invoiceManager = new InvoiceManager(getApplication(), db, sharedPreferences, this);
        invoiceManager.onPreloadCompleted(posDetails);
    }

    @Override
    public void onInvoiceSuccess(Sale sale) {
        // recovering is true when this sale is the stored live sale; online is true when the
        // provider is "PAROCHOS".
        boolean recovering = hasLiveSale() && checkout.getLong(LIVE_SALE, -1) == sale.id;
        boolean online = "PAROCHOS".equalsIgnoreCase(
                sharedPreferences.getString("einvoicing_provider", ""));

        // Reads as (!recovering && !online) || !requiresPrint. Example: with another provider and
        // no stored sale the first part is true, so the cart is reset and SUCCESS is set without
        // starting a print here; otherwise LiveSaleRecovery decides whether printing and
        // confirmation are needed.
        if (!recovering && !online
                || !LiveSaleRecovery.requiresPrint(
                        recovering, sale.transactionFailureStatus)) {
            // Posted because this runs from executor threads too. The reset clears the cart,
            // totals, customer, keypad inputs and card-reuse state, and publishes the sale with
            // SUCCESS.
            new Handler(Looper.getMainLooper()).post(() -> {
                cartItemsLiveData.setValue(new ArrayList<>());
                totalNetValueLiveData.setValue(0.0);
                totalVatAmountLiveData.setValue(0.0);
                totalGrossAmountLiveData.setValue(0.0);
                totalDiscountAmountLiveData.setValue(0.0);
                selectedCustomerInfoLiveData.setValue(null); // Clear customer selection

                transientTipAmount = 0.0;
                transientAmountReceived = 0.0;
                transientChangeAmount = 0.0;
                currentEntry = 0.0;
                quantity = 1.0;
                discountPercentage = 0.0;

                saleResultLiveData.setValue(sale);
                saleProcessStateLiveData.setValue(SaleProcessState.SUCCESS);
                lastPaymentDetails = null;
                pendingCardPayment = null;
                pendingCardExternalSystemId = null;
            });
            return;
        }

        // The id, cash amounts and full sale JSON are written in one synchronous commit before
        // printing, so after a restart the constructor finds the snapshot and goes to
        // CONFIRM_RECEIPT without looking the sale up again.
        saveCheckout(sale.id).putString(LIVE_RECEIPT, new Gson().toJson(sale)).commit();
        // Goes through checkoutHandler so that onCleared can cancel it; printReceipt must run on
        // the main thread because it uses setValue.
        checkoutHandler.post(() -> {
            if (cleared) return;
            saleResultLiveData.setValue(sale);
            printReceipt(sale);
        });
    }

    // The provider rejected the invoice. Clears the live checkout data and reports the reason,
    // telling the user whether the retry keeps the same number. If a card payment was made,
    // it is kept so that the next attempt can reuse it.
    @Override
    public void onInvoiceRejected(String providerMessage, String externalSystemId, boolean numberReleased) {
        // Removing the keys ends the live sale, so the next startSaleProcess is no longer blocked
        // by hasLiveSale.
        if (hasLiveSale()) checkout.edit().remove(LIVE_SALE).remove(LIVE_RECEIPT).remove(CASH_RECEIVED).remove(CASH_CHANGE).commit();

        StringBuilder msg = new StringBuilder(getApplication().getString(R.string.msg_invoice_rejected));
        if (providerMessage != null && !providerMessage.trim().isEmpty()) {
            msg.append("\n\n").append(providerMessage.trim());
        }
        // numberReleased picks which retry message the user sees: same number or new number.
        msg.append("\n\n").append(numberReleased
                ? getApplication().getString(R.string.msg_invoice_rejected_retry_same_number)
                : getApplication().getString(R.string.msg_invoice_rejected_retry_new_number));

        // Reuse is offered only when this attempt recorded a card payment and the provider
        // returned a non-empty external system id; both values feed the reuse route in
        // startSaleProcess.
        if (lastPaymentDetails != null && externalSystemId != null && !externalSystemId.isEmpty()) {
            pendingCardPayment = lastPaymentDetails;
            pendingCardExternalSystemId = externalSystemId;
            msg.append("\n\n").append(getApplication().getString(R.string.msg_invoice_rejected_card_reuse));
        }

        paymentFailureLiveData.postValue(msg.toString());
        saleProcessStateLiveData.postValue(SaleProcessState.FAILED);
    }

    @Override
    public void onInvoiceFailure(String errorMessage) {
        // During a live sale a failure is not final: the message is shown as a user message and
        // another lookup is scheduled in 30 s. That is why resumeLookup clears the file before
        // reporting a missing sale.
        if (hasLiveSale()) {
            userMessageLiveData.postValue(errorMessage);
            onLookupPending(checkout.getLong(LIVE_SALE, -1));
            return;
        }

        paymentFailureLiveData.postValue(errorMessage);
        saleProcessStateLiveData.postValue(SaleProcessState.FAILED);
    }

    // The invoice has already been issued; report it together with the existing mark, if known.
    @Override
    public void onDuplicateInvoice(String errorMessage, String existingMark) {
        String msg = getApplication().getString(R.string.msg_invoice_already_issued);
        if (existingMark != null && !existingMark.isEmpty()) {
            // Without a mark, only the base message is shown.
            msg += " " + getApplication().getString(R.string.msg_existing_mark_fmt, existingMark);
        }
        paymentFailureLiveData.postValue(msg);
        saleProcessStateLiveData.postValue(SaleProcessState.FAILED);
    }

    @Override
    public void onDuplicateNumberConflict(Sale sale, String nextNumber, boolean ownedByOtherDocument) {
        // Returns to IDLE and publishes the conflict so the user can choose between advancing the
        // number, entering a mark, or dismissing.
        saleProcessStateLiveData.postValue(SaleProcessState.IDLE);
        duplicateConflictLiveData.postValue(new DuplicateConflict(sale, nextNumber, ownedByOtherDocument));
    }

    public void confirmAdvanceNumber(long saleId) {
        // The conflict is cleared before resolution starts so it is not shown again; the result
        // comes back through the listener callbacks.
        duplicateConflictLiveData.postValue(null);
        new InvoiceManager(getApplication(), db, sharedPreferences, this).resolveDuplicateByAdvancingNumber(saleId);
    }

    public void submitManualMark(long saleId, String mark) {
        duplicateConflictLiveData.postValue(null);
        new InvoiceManager(getApplication(), db, sharedPreferences, this).resolveDuplicateWithMark(saleId, mark);
    }

    public void dismissDuplicateConflict() {
        // With a live sale open, dismissing returns to the invoice lookup instead of discarding
        // the sale; the conflict value is not cleared on this path.
        if (hasLiveSale()) {
            resumeLookup(checkout.getLong(LIVE_SALE, -1));
            return;
        }
        duplicateConflictLiveData.postValue(null);
        saleProcessFinished();
    }

    // The invoice needs a customer; show an actionable message instead of a generic failure.
    @Override
    public void onCustomerSelectionRequired() {
        paymentFailureLiveData.postValue(getApplication().getString(R.string.msg_invoice_customer_required));
        saleProcessStateLiveData.postValue(SaleProcessState.FAILED);
    }

    public void printReceipt(Sale sale) {
        // Ignores a second call while a print is running; the state is set synchronously before
        // queueing, so a call right after this one already sees PRINTING_STARTED. This must run on
        // the main thread because it uses setValue.
        if (saleProcessStateLiveData.getValue() == SaleProcessState.PRINTING_STARTED) return;
        saleProcessStateLiveData.setValue(SaleProcessState.PRINTING_STARTED);

        // Όλη η εκτύπωση τρέχει στο background, ώστε το blocking I/O του εκτυπωτή
        // να μη μπλοκάρει ποτέ το UI.
        databaseExecutor.execute(() -> {
            try {
                printStoredReceipt(sale);
            } catch (RuntimeException e) {
                // A RuntimeException thrown by a printer becomes PRINTING_FAILED, with its message
                // published.
                printErrorMessageLiveData.postValue(e.getMessage());
                saleProcessStateLiveData.postValue(SaleProcessState.PRINTING_FAILED);
            }
        });
    }

    /**
     * Prints from what is stored: items, customer and branch are reloaded by the sale's ids,
     * because the cart may already be empty. The printer is chosen by the trimmed "printer_type"
     * preference, which defaults to "bluetooth".
     */
    private void printStoredReceipt(Sale sale) {
        List<SaleItem> items = db.saleDao().getSaleItemsForSale(sale.id);
        Customer customer = (sale.customerId != null) ? db.customerDao().getCustomerById(sale.customerId) : null;
        CustomerBranch branch = (sale.customerBranchId != null) ? db.customerDao().getBranchById(sale.customerBranchId) : null;

        String printerType = sharedPreferences.getString("printer_type", "bluetooth").trim();
        String address = "";
        ReceiptPrinter printer;
        switch (printerType) {
            case "bluetooth":
                address = sharedPreferences.getString("printer_bluetooth_address", "");
                // A missing address ends in PRINTING_FAILED without an error message.
                if (address.isEmpty()) { saleProcessStateLiveData.postValue(SaleProcessState.PRINTING_FAILED); return; }
                printer = new BluetoothReceiptPrinter();
                break;
            case "ip":
                String ipAddr = sharedPreferences.getString("printer_ip_address", "");
                if (ipAddr.isEmpty()) { saleProcessStateLiveData.postValue(SaleProcessState.PRINTING_FAILED); return; }
                String port = sharedPreferences.getString("ip_printer_port", "9100");
                // Example: host "printer" with the default port gives "printer:9100".
                address = ipAddr + ":" + port;
                printer = new IpReceiptPrinter();
                break;
            // Device printers need no address, so an empty address string is passed to them.
            case "mypos": printer = new MyPosPrinter(); break;
            case "sunmi": printer = new SunmiReceiptPrinter(); break;
            case "pax_edps": printer = new PaxReceiptPrinter(getApplication()); break;
            case "pax_neptune": printer = new PaxNeptunePrinter(getApplication()); break;
            case "urovo": printer = new UrovoReceiptPrinter(); break;
            // An unknown printer type ends in PRINTING_FAILED without an error message.
            default: saleProcessStateLiveData.postValue(SaleProcessState.PRINTING_FAILED); return;
        }

        // Ο τρόπος πληρωμής της απόδειξης χτίζεται από τα στοιχεία που αποθηκεύτηκαν στην πώληση.
        PaymentMethod printPaymentMethod = new PaymentMethod(sale.paymentMethodName, sale.paymentMethodBehavior, sale.paymentMethodCode, true, 0);

        // Cash received and change come from the transient fields, which the constructor restores
        // from the checkout preferences after a restart.
        PrintResult result = printer.printReceipt(getApplication(), address, sale, items, printPaymentMethod, customer, branch, sale.comments, sale.tipAmount, transientAmountReceived, transientChangeAmount);

        if (result.isSuccess()) {
            // Σε ζωντανή πώληση ζητείται επιβεβαίωση της απόδειξης (εκτός από εκτυπωτή Urovo).
            if (hasLiveSale() && !"urovo".equals(printerType)) saleProcessStateLiveData.postValue(SaleProcessState.CONFIRM_RECEIPT);
            else saleProcessStateLiveData.postValue(SaleProcessState.PRINTING_SUCCESS);
        }
        else { printErrorMessageLiveData.postValue(result.getMessage()); saleProcessStateLiveData.postValue(SaleProcessState.PRINTING_FAILED); }
    }

    public void saleProcessFinished() {
        // Full reset after a sale: clearCart also zeroes the totals and needs the main thread. The
        // withholding and card-reuse fields are not reset here; startSaleProcess and
        // receiptConfirmed overwrite or clear them.
        clearCart(); clearSelectedCustomer(); saleResultLiveData.postValue(null);
        printErrorMessageLiveData.postValue(null); saleProcessStateLiveData.postValue(SaleProcessState.IDLE);
        transientTipAmount = 0.0; transientAmountReceived = 0.0; transientChangeAmount = 0.0;
        currentEntry = 0.0; quantity = 1.0; discountPercentage = 0.0; transientPaymentMethod = null;
        transientComments = null; transientMovePurpose = null; transientVehicleNumber = null;
    }

    public void setCurrentEntry(double entry) { this.currentEntry = entry; }

    /**
     * When enabled, an entered price is treated as VAT-inclusive even for document types that are
     * not retail.
     */
    private boolean wholesalePriceIncludesVat() {
        return sharedPreferences.getBoolean("pref_wholesale_price_includes_vat", false);
    }
    public void setQuantity(double qty) { this.quantity = qty; }
    public void setDiscountPercentage(double discount) {
        // Clamped by DiscountRules before the next addToCart applies it.
        this.discountPercentage = DiscountRules.clamp(discount);
    }
    /**
     * Uses postValue, so getValue called right after this may still return the previous type.
     */
    public void setSelectedDocumentType(DocumentType docType) { selectedDocumentTypeLiveData.postValue(docType); }
    /**
     * Clears the message once it has been shown, so observers do not display it again.
     */
    public void onUserMessageDisplayed() { userMessageLiveData.postValue(null); }

    public void fetchAndSetCustomer(final long customerId, final long branchId) {
        // Runs on the executor; a branchId of -1 means no branch. A customer that is not found
        // gives info with a null customer and reprices the cart with normal VAT.
        databaseExecutor.execute(() -> {
            Customer customer = customerDao.getCustomerById(customerId);
            CustomerBranch branch = (branchId != -1) ? customerDao.getBranchById(branchId) : null;
            selectedCustomerInfoLiveData.postValue(new SelectedCustomerInfo(customer, branch));
            recalculateCartWithCustomerStatus((customer != null && customer.hasReducedVat));
        });
    }

    public void clearSelectedCustomer() {
        selectedCustomerInfoLiveData.postValue(null);
        // Without a customer, the cart is repriced with normal VAT rates.
        recalculateCartWithCustomerStatus(false);
    }

    // Επανυπολογίζει τα items στο καλάθι αν αλλάξει το καθεστώς ΦΠΑ του πελάτη.
    private void recalculateCartWithCustomerStatus(boolean isCustomerReduced) {
        List<CartItem> currentItems = cartItemsLiveData.getValue();
        if (currentItems == null || currentItems.isEmpty()) return;

        List<CartItem> updated = new ArrayList<>();
        for (CartItem item : currentItems) {
            CartItem newItem = new CartItem(
                    getApplication(),
                    item.getDepartment(),
                    item.getQuantity(),
                    item.getUnitPrice(), // καθαρή τιμή μονάδας
                    item.getDiscountPercentage(),
                    item.getNotes(),
                    item.getOtherTaxesAmount(),
                    item.getOtherTaxesPercentCategory(),
                    item.getFeesAmount(),
                    item.getFeesPercentCategory(),
                    item.getName().equals(item.getDepartment().getName()) ? null : item.getName(),
                    isCustomerReduced
            );
            updated.add(newItem);
        }
        cartItemsLiveData.postValue(updated);
        calculateTotals(updated);
    }

    public void addToCart(Department department) {
        // A document type must be selected and the department must be compatible with it before
        // anything is added.
        DocumentType docType = selectedDocumentTypeLiveData.getValue();
        if (docType == null) { userMessageLiveData.setValue(getApplication().getString(R.string.msg_select_document_type)); return; }
        DocumentTypeCompatibility.Reason incompatibility = DocumentTypeCompatibility.check(department, docType);
        if (incompatibility != DocumentTypeCompatibility.Reason.NONE) {
            userMessageLiveData.setValue(incompatibilityMessage(incompatibility));
            return;
        }
        DocumentTypeBehavior docTypeBehavior = DocumentTypeBehaviorRegistry.get(docType.code);

        List<CartItem> currentCart = new ArrayList<>(Objects.requireNonNull(cartItemsLiveData.getValue()));
        // Repeated taps merge into the last line: with quantity 1 or less, no entered price and
        // the same department as the last line, its quantity goes up by one. Example: tapping one
        // department three times gives a single line with quantity 3.
        if (quantity <= 1.0 && currentEntry <= 0.0 && !currentCart.isEmpty()) {
            CartItem lastItem = currentCart.get(currentCart.size() - 1);
            if (lastItem.getDepartment() != null && lastItem.getDepartment().getId() == department.getId()) {
                lastItem.setQuantity(lastItem.getQuantity() + 1.0);
                cartItemsLiveData.postValue(currentCart); calculateTotals(currentCart); return;
            }
        }

        // Uses the entered amount, or the department's default price when nothing was entered;
        // document types with zero values force 0.
        double priceFromUI = currentEntry > 0 ? currentEntry : department.getDefaultPrice();
        if (docTypeBehavior != null && docTypeBehavior.hasZeroValues()) priceFromUI = 0.0;

        Double otherTaxesForCart = null;
        String otherTaxesCategoryForCart = null;
        // For types that use other taxes instead of VAT, the amount becomes an other-taxes amount
        // and the net price becomes 0.
        if (docTypeBehavior != null && docTypeBehavior.usesOtherTaxesInsteadOfVat()) {
            otherTaxesForCart = priceFromUI;
            otherTaxesCategoryForCart = department.taxCategory;
            priceFromUI = 0.0;
        }

        // A zero or negative price is rejected unless the type allows zero values or the amount
        // was moved to other taxes.
        if (priceFromUI <= 0 && (docTypeBehavior == null || !docTypeBehavior.hasZeroValues()) && otherTaxesForCart == null) {
            userMessageLiveData.setValue(getApplication().getString(R.string.msg_enter_amount_or_default)); return;
        }

        SelectedCustomerInfo sci = selectedCustomerInfoLiveData.getValue();
        boolean isCustomerReduced = (sci != null && sci.customer != null && sci.customer.hasReducedVat);
        // The rate is a fraction, since the code below divides by rate + 1; a customer with
        // reduced VAT can lower it through VatManager.
        VatManager.VatInfo vatInfo = VatManager.getAppliedVatInfo(getApplication(), department.getVatPercentageValue(), isCustomerReduced);
        double effectiveVatRate = vatInfo.rate;

        double unitNetPriceForCartItem;
        // Αν η τιμή που δόθηκε περιλαμβάνει ΦΠΑ, αφαιρείται ο ΦΠΑ για να προκύψει η καθαρή τιμή μονάδας.
        if (docType.isRetailInvoice || (docTypeBehavior != null && docTypeBehavior.priceEntryIncludesVat())
                || wholesalePriceIncludesVat()) {
            // Removes VAT from an inclusive price. Example: 12.40 at rate 0.24 gives 12.40 / 1.24
            // = 10.00 net.
            unitNetPriceForCartItem = priceFromUI / (effectiveVatRate + 1);
        } else {
            unitNetPriceForCartItem = priceFromUI;
        }

        Double cartItemFees = null;
        String cartItemFeesCategory = null;
        Double cartItemOtherTaxes = null;
        String cartItemOtherTaxesCategory = null;

        String taxAmountType = department.getTaxAmountType();
        // Tax departments with a fixed amount take the department's default tax amount, not the
        // entered price: tax type "3" goes to other taxes, and every other type goes to fees.
        if (department.isTax() && taxAmountType != null && (taxAmountType.equalsIgnoreCase("FIXED") || taxAmountType.equalsIgnoreCase("FIXED_PER_ITEM"))) {
            if ("3".equals(department.taxType)) {
                cartItemOtherTaxes = department.getTaxDefaultAmount();
                cartItemOtherTaxesCategory = department.getTaxCategory();
            } else {
                cartItemFees = department.getTaxDefaultAmount();
                cartItemFeesCategory = department.getTaxCategory();
            }
        }

        // Only departments that are not tax departments carry the other-taxes amount from the
        // document-type step above.
        if (!department.isTax() && cartItemFees == null) {
            cartItemOtherTaxes = otherTaxesForCart;
            cartItemOtherTaxesCategory = otherTaxesCategoryForCart;
        }

        currentCart.add(new CartItem(getApplication(), department, quantity, unitNetPriceForCartItem, discountPercentage, "",
                cartItemOtherTaxes, cartItemOtherTaxesCategory,
                cartItemFees, cartItemFeesCategory,
                null, isCustomerReduced));
        cartItemsLiveData.postValue(currentCart);
        // Keypad inputs are reset so the next tap starts from an empty entry, quantity 1 and no
        // discount.
        currentEntry = 0.0; this.quantity = 1.0; this.discountPercentage = 0.0;
        calculateTotals(currentCart);
    }

    public void removeFromCart(int position) {
        List<CartItem> currentCart = new ArrayList<>(Objects.requireNonNull(cartItemsLiveData.getValue()));
        // A position out of range is ignored.
        if (position >= 0 && position < currentCart.size()) {
            currentCart.remove(position); cartItemsLiveData.postValue(currentCart); calculateTotals(currentCart);
        }
    }

    public List<CartItem> getIncompatibleCartItems(DocumentType documentType) {
        // Used to find the lines that a different document type would not accept.
        return DocumentTypeCompatibility.findIncompatible(cartItemsLiveData.getValue(), documentType);
    }

    // Removes the given cart lines and recalculates the totals.
    public void removeCartItems(List<CartItem> itemsToRemove) {
        if (itemsToRemove == null || itemsToRemove.isEmpty()) return;
        List<CartItem> currentCart = new ArrayList<>(Objects.requireNonNull(cartItemsLiveData.getValue()));
        // Removes lines by CartItem equality; setValue here requires the main thread.
        currentCart.removeAll(itemsToRemove);
        cartItemsLiveData.setValue(currentCart);
        calculateTotals(currentCart);
    }

    private String incompatibilityMessage(DocumentTypeCompatibility.Reason reason) {
        if (reason == DocumentTypeCompatibility.Reason.OTHER_TAXES_ONLY) {
            return getApplication().getString(R.string.msg_item_fee_only);
        }
        return getApplication().getString(R.string.msg_item_incompatible_doc_type);
    }

    public void updateCartItem(CartItem updatedItem, int position) {
        List<CartItem> currentCart = new ArrayList<>(Objects.requireNonNull(cartItemsLiveData.getValue()));
        // A position out of range is ignored.
        if (position >= 0 && position < currentCart.size()) {
            currentCart.set(position, updatedItem); cartItemsLiveData.postValue(currentCart); calculateTotals(currentCart);
        }
    }

    public void fetchActiveItems(ItemsLoadCallback callback) {
        // Loads the active departments on the executor and hands them to the callback on the main
        // thread.
        databaseExecutor.execute(() -> {
            List<Department> items = db.departmentDao().getAllActiveItems();
            new Handler(Looper.getMainLooper()).post(() -> callback.onItemsLoaded(items));
        });
    }

    public void clearCart() {
        List<CartItem> emptyCart = new ArrayList<>(); cartItemsLiveData.setValue(emptyCart); calculateTotals(emptyCart);
    }

    /**
     * Sums the line values and publishes them with postValue, so executor paths can call it. The
     * discount total includes VAT: a line discount of 5.00 at rate 0.24 adds 5.00 * 1.24 = 6.20.
     */
    private void calculateTotals(List<CartItem> currentCart) {
        double net = 0, vat = 0, gross = 0, discount = 0;
        if (currentCart != null) {
            for (CartItem i : currentCart) {
                net += i.getNetTotalAmount(); vat += i.getVatAmount(); gross += i.getTotalAmount();
                discount += i.getDiscountAmount() * (i.getVatPercentage() + 1.0);
            }
        }
        totalNetValueLiveData.postValue(net); totalVatAmountLiveData.postValue(vat);
        totalGrossAmountLiveData.postValue(gross); totalDiscountAmountLiveData.postValue(discount);
    }

    private boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True when there is an active network that is connected or connecting.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ItemsLoadCallback { void onItemsLoaded(List<Department> items); }
    /**
     * The process states published by saleProcessStateLiveData.
     */
    public enum SaleProcessState { IDLE, PROCESSING_PAYMENT, ISSUING_INVOICE, LOOKING_UP_INVOICE, CONFIRM_RECEIPT, PRINTING_STARTED, PRINTING_SUCCESS, PRINTING_FAILED, FAILED, SUCCESS }
    /**
     * Fixed data for a number conflict: the sale, the suggested next number and whether that
     * number belongs to another document.
     */
    public static class DuplicateConflict {
        public final Sale sale;
        public final String nextNumber;
        public final boolean ownedByOtherDocument;

        public DuplicateConflict(Sale sale, String nextNumber, boolean ownedByOtherDocument) {
            this.sale = sale;
            this.nextNumber = nextNumber;
            this.ownedByOtherDocument = ownedByOtherDocument;
        }
    }
}
