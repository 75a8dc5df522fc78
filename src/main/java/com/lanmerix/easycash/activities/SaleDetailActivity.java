/*
 * Shows one stored sale and offers follow-up actions on it: reprint, PDF, email, SMS, refund or
 * void, receiving or cancelling a delivery note, and resolving a duplicate document number.
 * loadSaleDetails reads the sale, its items, customer, branch and payment processor on a worker
 * thread into fields that every later action reads, then fills the views and decides which buttons
 * show. A refund or void goes to the sale's payment processor, which answers through the
 * PaymentResultListener methods; success leads to issueCreditNote, and InvoiceManager answers
 * through the InvoiceManagerListener methods, which mark the original sale, push it and show the
 * new document's QR dialog. currentOperationType must be set before a reversal starts, because the
 * failure title and the status written afterwards both read it.
 */
package com.lanmerix.easycash.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.mydatadispatch.MyDataDispatchClient;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferResponse;
import com.lanmerix.easycash.logic.CreditNoteDraft;
import com.lanmerix.easycash.logic.InvoiceManager;
import com.lanmerix.easycash.logic.InvoiceManagerListener;
import com.lanmerix.easycash.logic.PdfInvoiceGenerator;
import com.lanmerix.easycash.logic.SmsManager;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentProcessorFactory;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.logic.payment.processors.InsseftposPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MyPayAppPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MyPosGlassPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MyPosPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.NexiBridgePaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.VivaCloudPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.VivaPaymentProcessor;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.services.BluetoothReceiptPrinter;
import com.lanmerix.easycash.services.IpReceiptPrinter;
import com.lanmerix.easycash.services.MyPosPrinter;
import com.lanmerix.easycash.services.PaxNeptunePrinter;
import com.lanmerix.easycash.services.PaxReceiptPrinter;
import com.lanmerix.easycash.services.ReceiptPrinter;
import com.lanmerix.easycash.services.SunmiReceiptPrinter;
import com.lanmerix.easycash.services.UrovoReceiptPrinter;
import com.lanmerix.easycash.utils.EmailSender;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.PaymentErrorFormatter;
import com.lanmerix.easycash.utils.SyncStatusUi;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Acts as its own PaymentResultListener for refund and void calls and as its own
 * InvoiceManagerListener for the credit note that follows. Duplicate resolution uses a separate
 * listener from buildResolutionListener, so those results never run the credit-note path in
 * onInvoiceSuccess.
 */
public class SaleDetailActivity extends ThemeAwareActivity implements PaymentResultListener, InvoiceManagerListener {

    private static final String TAG = "SaleDetailActivity";
    /**
     * Intent extra that carries the sale id as a long. onCreate reads it with a default of -1 and
     * treats that value as a missing id.
     */
    public static final String EXTRA_SALE_ID = "extra_sale_id";

    private TextView tvSaleDate, tvSaleDocumentType, tvSaleNetTotal, tvSaleVatTotal, tvSaleTotal, tvSalePaymentMethod, tvSaleMark, tvSaleSyncWarning;
    private ImageView ivQrCode;
    private LinearLayout llSaleItems;
    private Button btnReprint, btnEmail, btnSms, btnRefund, btnReceive, btnCancelDeliveryNote, btnResolveDuplicate, btnGeneratePdf;

    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    /**
     * Id taken from the intent. Reloads, duplicate resolution and the post-cancel update all use
     * this value rather than the id on currentSale.
     */
    private long saleId;
    /**
     * Written by loadSaleDetails on a worker thread and null until that read finishes, so each
     * action checks it and returns early or shows a toast while it is null.
     * onDuplicateNumberConflict in the resolution listener may replace it with the Sale that the
     * manager reports.
     */
    private Sale currentSale;
    private List<SaleItem> currentSaleItems;
    private Customer currentCustomer;
    private CustomerBranch currentCustomerBranch;
    /**
     * Chosen from the sale's paymentMethodBehavior through PaymentProcessorFactory. It is null
     * when that field is null or empty, or when the factory returns null; a null value blocks
     * refund and void and stops onActivityResult from forwarding results.
     */
    private IPaymentProcessor currentPaymentProcessor;
    /**
     * True only when this sale is the first terminal-paid sale in the list that getAllSales
     * returns. Void is blocked for the MyPos processors on any other sale.
     */
    private boolean isMostRecentTerminalSale = false;
    /**
     * Holds "REFUNDED" or "VOIDED", set just before a refund, void or cash credit note starts.
     * onInvoiceSuccess later writes it into both status and syncStatusStr of the original sale,
     * and onPaymentFailure uses it to pick the dialog title.
     */
    private String currentOperationType;
    /**
     * Progress dialog shared by void and credit-note work. Every payment and invoice callback
     * dismisses it if it is showing, and onDestroy closes it so it does not outlive the window.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        db = AppDatabase.getDatabase(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        tvSaleDate = findViewById(R.id.tv_sale_detail_date);
        tvSaleDocumentType = findViewById(R.id.tv_sale_detail_document_type);
        tvSaleNetTotal = findViewById(R.id.tv_sale_detail_net_total);
        tvSaleVatTotal = findViewById(R.id.tv_sale_detail_vat_total);
        tvSaleTotal = findViewById(R.id.tv_sale_detail_total);
        tvSalePaymentMethod = findViewById(R.id.tv_sale_detail_payment_method);
        tvSaleMark = findViewById(R.id.tv_sale_detail_mark);
        tvSaleSyncWarning = findViewById(R.id.tv_sale_sync_warning);
        ivQrCode = findViewById(R.id.iv_sale_detail_qr_code);
        llSaleItems = findViewById(R.id.ll_sale_detail_items);
        btnReprint = findViewById(R.id.btn_sale_detail_reprint);
        btnGeneratePdf = findViewById(R.id.btn_generate_pdf);
        btnEmail = findViewById(R.id.btn_sale_detail_email);
        btnSms = findViewById(R.id.btn_sale_detail_sms);
        btnRefund = findViewById(R.id.btn_sale_detail_refund);
        btnReceive = findViewById(R.id.btn_sale_detail_receive);
        btnResolveDuplicate = findViewById(R.id.btn_sale_detail_resolve_duplicate);
        btnCancelDeliveryNote = findViewById(R.id.btn_sale_detail_cancel_delivery_note);

        // A missing extra yields -1. The click listeners below are still attached in that case,
        // but finish() closes the screen before the user can reach them.
        saleId = getIntent().getLongExtra(EXTRA_SALE_ID, -1);
        if (saleId != -1) {
            loadSaleDetails();
        } else {
            Toast.makeText(this, getString(R.string.msg_error_sale_id_missing), Toast.LENGTH_SHORT).show();
            finish();
        }

        btnReprint.setOnClickListener(v -> reprintSale());
        btnGeneratePdf.setOnClickListener(v -> generatePdf());
        btnEmail.setOnClickListener(v -> emailSale());
        // A tap sends through SmsManager. A long press opens the device's own SMS app with a
        // prefilled body, and returning true consumes the event so the normal click does not also
        // fire.
        btnSms.setOnClickListener(v -> smsSale(false));
        btnSms.setOnLongClickListener(v -> {
            smsSale(true);
            return true;
        });
        btnRefund.setOnClickListener(v -> showRefundVoidDialog());
        btnReceive.setOnClickListener(v -> openReceiveDeliveryNote());
        btnResolveDuplicate.setOnClickListener(v -> showDuplicateResolutionDialog());
        btnCancelDeliveryNote.setOnClickListener(v -> showCancelDeliveryNoteDialog());
    }

    /**
     * Asks for a phone number, prefilled from the customer when one is stored, and sends a receipt
     * message. With forceNative the text is built here from the company name preference, the gross
     * total and qrUrl, then handed to the device SMS app. Otherwise SmsManager receives only the
     * phone, invoiceMark and total and builds its own message. A blank entry sends nothing.
     */
    private void smsSale(boolean forceNative) {
        if (currentSale == null) return;

        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(getString(R.string.hint_phone_format));

        if (currentCustomer != null && currentCustomer.phone != null && !currentCustomer.phone.isEmpty()) {
            input.setText(currentCustomer.phone);
        }

        String title = forceNative ? getString(R.string.title_resend_sms_native) : getString(R.string.title_resend_sms_service);
        String message = forceNative ? getString(R.string.msg_send_via_device) : getString(R.string.msg_enter_phone);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(getString(R.string.action_send), (dialog, which) -> {
                    String phone = input.getText().toString().trim();
                    if (!phone.isEmpty()) {
                        // Locale.US keeps a decimal point, so a total of 12.5 shows as 12.50
                        // whatever the device locale. The text is built on both paths but only the
                        // native path uses it.
                        String smsText = String.format(Locale.US, "Η απόδειξή σας από %1$s. Ποσό: %2$.2f EUR. Link: %3$s",
                                sharedPreferences.getString("company_name", "EasyCash"),
                                currentSale.totalGrossAmount,
                                currentSale.qrUrl);

                        if (forceNative) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
                            intent.putExtra("sms_body", smsText);
                            startActivity(intent);
                        } else {
                            SmsManager smsManager = new SmsManager(this);
                            smsManager.sendReceiptSms(
                                    phone,
                                    currentSale.invoiceMark,
                                    currentSale.totalGrossAmount
                            );
                        }
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), null)
                .show();
    }

    /**
     * Decides which reversal the sale allows and starts it. The checks run in a fixed order: the
     * sale's status first, then a cash sale goes straight to a credit note, then a processor must
     * exist, and last the per-processor limits decide which options the dialog offers.
     */
    private void showRefundVoidDialog() {
        if (currentSale == null)
        {
            Toast.makeText(this, getString(R.string.msg_no_sale_details), Toast.LENGTH_SHORT).show();
            return;
        }


        // Only NORMAL sales (not refunded or voided) can be refunded or voided
        if (!currentSale.status.equals("NORMAL")) {
            // Any status other than REFUNDED, such as CANCELLED or RECEIVED, gets the voided
            // message.
            Toast.makeText(this, currentSale.status.equals("REFUNDED") ? getString(R.string.msg_transaction_refunded) : getString(R.string.msg_transaction_voided), Toast.LENGTH_LONG).show();
            return;
        }

        // CASH -> issue credit note without terminal round-trip
        if ("CASH".equalsIgnoreCase(currentSale.paymentMethodBehavior)) {
            currentOperationType = "VOIDED"; // treat as void
            // Cash has no terminal step, so issueCreditNote receives null details and every
            // transaction field it passes to InvoiceManager is null or 0.
            issueCreditNote(null);
            return;
        }

        // A non-cash sale whose behavior gave no processor cannot be reversed from this screen.
        if (currentPaymentProcessor == null) {
            Toast.makeText(this, getString(R.string.msg_no_payment_processor_for_sale), Toast.LENGTH_LONG).show();
            return;
        }

        boolean isNexiBridge = currentPaymentProcessor instanceof NexiBridgePaymentProcessor;
        // allowsVoid decides from the sale itself whether the NexiBridge processor can still void
        // it; when it cannot, no dialog opens at all.
        if (isNexiBridge && !NexiBridgePaymentProcessor.allowsVoid(currentSale)) {
            Toast.makeText(this, R.string.nexi_bridge_void_limit, Toast.LENGTH_LONG).show();
            return;
        }

        // Processors in isVoidOnly get a single Void entry and the VivaPaymentProcessor types a
        // single Refund entry. The MyPos processors lose Void unless this is the most recent
        // terminal sale, and every other processor gets Refund followed by Void.
        boolean isVoidOnly = isNexiBridge
                || currentPaymentProcessor instanceof InsseftposPaymentProcessor;
        boolean isViva = currentPaymentProcessor instanceof VivaPaymentProcessor
                || currentPaymentProcessor instanceof VivaCloudPaymentProcessor;
        boolean isMyPos = currentPaymentProcessor instanceof MyPosPaymentProcessor
                || currentPaymentProcessor instanceof MyPosGlassPaymentProcessor;
        boolean isVoidBlockedForMyPos = isMyPos && !isMostRecentTerminalSale;

        final String[] options;
        if (isVoidOnly) {
            options = new String[]{getString(R.string.label_void)};
        } else if (isViva) {
            options = new String[]{getString(R.string.label_refund)};
        } else if (isVoidBlockedForMyPos) {
            // The toast explains why only Refund is listed; the dialog still opens after it.
            Toast.makeText(this, getString(R.string.msg_void_blocked_mypos), Toast.LENGTH_LONG).show();
            options = new String[]{getString(R.string.label_refund)};
        }else {
            options = new String[]{getString(R.string.label_refund), getString(R.string.label_void)};
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.title_choose_action)
                .setItems(options, (dialog, which) -> {
                    if (which == 0 && !isVoidOnly) { // first option is Refund unless only void is offered
                        // With isVoidOnly the single entry at index 0 means Void, so the test on
                        // isVoidOnly, not on which alone, picks the operation. In the two-entry
                        // list index 1 is Void, and in every one-entry list except the void-only
                        // one index 0 is Refund.
                        currentOperationType = "REFUNDED";
                        processRefundForSale(currentSale);
                    }
                    else {
                        currentOperationType = "VOIDED";
                        processVoidForSale(currentSale);
                    }
                })
                .show();
    }

    /**
     * Runs the refund on a new single-thread executor so the processor's work stays off the main
     * thread. The processor reports through this activity's PaymentResultListener methods, and no
     * progress dialog is shown on this path.
     */
    private void processRefundForSale(Sale sale) {
        if (currentPaymentProcessor != null) {
            Executors.newSingleThreadExecutor().execute(() -> currentPaymentProcessor.processRefund(this, sale, this));
        } else {
            Toast.makeText(this, getString(R.string.msg_no_payment_processor), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same shape as processRefundForSale but for a void. Only MyPayAppPaymentProcessor gets a
     * progress dialog, stored in progressDialog so that the payment callbacks can dismiss it.
     */
    private void processVoidForSale(Sale sale) {
        if (currentPaymentProcessor != null) {
            if (currentPaymentProcessor instanceof MyPayAppPaymentProcessor) {
                progressDialog = new LoadingDialog(this);
                progressDialog.show(getString(R.string.msg_pp_starting_void), getString(R.string.msg_please_wait));
            }
            Executors.newSingleThreadExecutor().execute(() -> currentPaymentProcessor.processVoid(this, sale, this));
        } else {
            Toast.makeText(this, getString(R.string.msg_no_payment_processor), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the PDF on a worker thread from the loaded sale, items, customer and branch, then
     * opens it on the main thread. The local progress dialog is dismissed on both the success path
     * and the IOException path, and only an IOException from createPdf reaches the failure toast.
     */
    private void generatePdf() {
        if (currentSale != null && currentSaleItems != null) {
            LoadingDialog pdfProgressDialog = new LoadingDialog(this);
            pdfProgressDialog.show(getString(R.string.title_creating_pdf), getString(R.string.msg_please_wait));

            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    PdfInvoiceGenerator generator = new PdfInvoiceGenerator();
                    File pdfFile = generator.createPdf(getApplicationContext(), currentSale, currentSaleItems, currentCustomer, currentCustomerBranch);

                    runOnUiThread(() -> {
                        pdfProgressDialog.dismiss();
                        Toast.makeText(this, getString(R.string.toast_pdf_created), Toast.LENGTH_SHORT).show();
                        openPdf(pdfFile);
                    });
                } catch (IOException e) {
                    Log.e(TAG, "Error creating PDF", e);
                    runOnUiThread(() -> {
                        pdfProgressDialog.dismiss();
                        Toast.makeText(this, getString(R.string.toast_pdf_create_failed), Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.msg_no_sale_to_pdf), Toast.LENGTH_SHORT).show();
        }
    }

    private void openPdf(File file) {
        // The authority is the package name plus ".provider", which has to match the FileProvider
        // declared for the app. The read-permission flag lets the outside viewer open the content
        // URI.
        Uri pdfUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.msg_no_pdf_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does all database reads on a new worker thread and writes the results into the activity's
     * fields, then switches to the main thread to fill the views. It runs again after every action
     * that changes the sale, such as a credit note, a delivery-note cancel or a duplicate
     * resolution, so that the buttons follow the new status.
     */
    private void loadSaleDetails() {
        Executors.newSingleThreadExecutor().execute(() -> {
            currentSale = db.saleDao().getSaleById(saleId);
            currentSaleItems = db.saleDao().getSaleItemsForSale(saleId);

            LogHelper.d(TAG, "Loaded sale id=" + saleId + " providerDetailsJson=" + (currentSale != null ? currentSale.providerDetailsJson : "null"));

            // Log POS details if providerDetailsJson exists
            if (currentSale != null && currentSale.providerDetailsJson != null && !currentSale.providerDetailsJson.isEmpty()) {
                try {
                    Gson gson = new Gson();
                    // The JSON is parsed only to log the transaction id, tid and rrn. A parse
                    // failure is logged and changes nothing else on the screen.
                    POSTransactionDetails posDetails = gson.fromJson(currentSale.providerDetailsJson, POSTransactionDetails.class);
                    LogHelper.d(TAG, "Sale POS details: txnId=" + posDetails.getTransactionId() + ", tid=" + posDetails.getTid() + ", rrn=" + posDetails.getRrn());
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse providerDetailsJson", e);
                }
            }

            // The customer and branch fields are only assigned here, never cleared, so a reload of
            // a sale without these ids keeps whatever they held before.
            if (currentSale != null && currentSale.customerId != null) {
                currentCustomer = db.customerDao().getCustomerById(currentSale.customerId);
            }
            if (currentSale != null && currentSale.customerBranchId != null) {
                currentCustomerBranch = db.customerDao().getBranchById(currentSale.customerBranchId);
            }

            // Load the payment processor for the current sale
            if (currentSale != null && currentSale.paymentMethodBehavior != null && !currentSale.paymentMethodBehavior.isEmpty()) {
                // This processor instance is later used for the refund or void, for forwarding
                // onActivityResult, and for the MyPayApp void credit-note draft.
                currentPaymentProcessor = PaymentProcessorFactory.getProcessor(currentSale.paymentMethodBehavior);
            } else {
                currentPaymentProcessor = null;
            }

            isMostRecentTerminalSale = false; // Reset before checking
            if (currentSale != null) {
                // The first sale paid through a terminal processor is the most recent one
                List<Sale> allTerminalSales = db.saleDao().getAllSales();
                for (Sale s : allTerminalSales) {
                    // Cash sales and sales whose behavior yields no processor are skipped, and the
                    // first remaining sale decides the flag before the loop stops. With sales
                    // returned as A by card, then B by card, only A gets true, and B would get
                    // false even though it is a terminal sale.
                    if (s.paymentMethodBehavior != null && !s.paymentMethodBehavior.isEmpty() && !"CASH".equalsIgnoreCase(s.paymentMethodBehavior)) {
                        if (PaymentProcessorFactory.getProcessor(s.paymentMethodBehavior) != null) {
                            isMostRecentTerminalSale = (s.id == currentSale.id);
                            break;
                        }
                    }
                }
            }

            runOnUiThread(() -> {
                if (currentSale != null) {
                    // Shows the timestamp in device-local time as day/month/year and 24-hour
                    // clock, for example 05/03/2024 14:07.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    tvSaleDate.setText(sdf.format(new Date(currentSale.timestamp)));

                    tvSaleDocumentType.setText(currentSale.documentTypeName);
                    // Uses the device locale, unlike the SMS text, so a device that writes decimal
                    // commas shows 12,50.
                    tvSaleNetTotal.setText(String.format(Locale.getDefault(), "%s: %.2f €", getString(R.string.label_net_amount), currentSale.totalNetValue));
                    tvSaleVatTotal.setText(String.format(Locale.getDefault(), "%s: %.2f €", getString(R.string.label_vat), currentSale.totalVatAmount));
                    tvSaleTotal.setText(String.format(Locale.getDefault(), "%s: %.2f €", getString(R.string.label_total), currentSale.totalGrossAmount));
                    tvSalePaymentMethod.setText(getString(R.string.label_payment_method_format, currentSale.paymentMethodName));
                    tvSaleMark.setText(getString(R.string.label_mark_format, currentSale.invoiceMark));

                    // A missing or empty qrUrl, or an encoding error, hides the QR view instead of
                    // leaving an empty image in the layout.
                    if (currentSale.qrUrl != null && !currentSale.qrUrl.isEmpty()) {
                        try {
                            Bitmap qrBitmap = createQrCodeBitmap(currentSale.qrUrl, 300, 300);
                            ivQrCode.setImageBitmap(qrBitmap);
                        } catch (WriterException e) {
                            Log.e(TAG, "Error generating QR code for display", e);
                            ivQrCode.setVisibility(View.GONE);
                        }
                    } else {
                        ivQrCode.setVisibility(View.GONE);
                    }

                    displaySaleItems(currentSaleItems);

                    // explanationRes returns 0 when the sync status needs no explanation, and the
                    // warning is hidden in that case. For REJECTED and SYNC_ERROR, non-blank
                    // comments are appended after a blank line so the stored reason appears under
                    // the explanation, with colour taken from SyncStatusUi.
                    int syncWarningRes = SyncStatusUi.explanationRes(currentSale.syncStatusStr);
                    if (syncWarningRes != 0) {
                        String syncWarningText = getString(syncWarningRes);
                        if (("REJECTED".equals(currentSale.syncStatusStr) || "SYNC_ERROR".equals(currentSale.syncStatusStr))
                                && currentSale.comments != null
                                && !currentSale.comments.trim().isEmpty()) {
                            syncWarningText += "\n\n" + currentSale.comments;
                        }
                        tvSaleSyncWarning.setVisibility(View.VISIBLE);
                        tvSaleSyncWarning.setText(syncWarningText);
                        tvSaleSyncWarning.setTextColor(ContextCompat.getColor(this, SyncStatusUi.colorRes(currentSale.syncStatusStr)));
                    } else {
                        tvSaleSyncWarning.setVisibility(View.GONE);
                    }

                    // A sale counts as rejected through either field: syncStatusStr compared
                    // exactly, or status compared ignoring case.
                    boolean isRejected = "REJECTED".equals(currentSale.syncStatusStr) || "REJECTED".equalsIgnoreCase(currentSale.status);
                    boolean isCancelledDelivery = "CANCELLED".equalsIgnoreCase(currentSale.status)
                            && ("9.2".equals(currentSale.documentTypeCode) || "9.3".equals(currentSale.documentTypeCode));
                    // Later rules set refund, receive and cancel visibility again, so these early
                    // hides matter mainly for reprint, PDF, email, SMS and duplicate resolution,
                    // which are set nowhere else.
                    if (isRejected) {
                        btnReprint.setVisibility(View.GONE);
                        btnGeneratePdf.setVisibility(View.GONE);
                        btnEmail.setVisibility(View.GONE);
                        btnSms.setVisibility(View.GONE);
                        btnRefund.setVisibility(View.GONE);
                        btnReceive.setVisibility(View.GONE);
                        btnResolveDuplicate.setVisibility(View.GONE);
                    } else if (isCancelledDelivery) {
                        btnRefund.setVisibility(View.GONE);
                        btnReceive.setVisibility(View.GONE);
                        btnCancelDeliveryNote.setVisibility(View.GONE);
                        btnResolveDuplicate.setVisibility(View.GONE);
                    }

                    // Outside a rejected state the duplicate button follows DUPLICATE_INVOICE
                    // exactly; for a rejected sale it stays hidden by the block above.
                    boolean isDuplicate = "DUPLICATE_INVOICE".equals(currentSale.syncStatusStr);
                    if (!isRejected) {
                        btnResolveDuplicate.setVisibility(isDuplicate ? View.VISIBLE : View.GONE);
                    }

                    // --- Button Visibility Logic ---
                    DocumentTypeBehavior currentBehavior = DocumentTypeBehaviorRegistry.get(currentSale.documentTypeCode);

                    // -------------------------------
                    // Basic document type checks
                    // -------------------------------
                    boolean isCreditNote = (currentBehavior != null && currentBehavior.isCreditNote())
                            || "11.4".equals(currentSale.documentTypeCode)
                            || "5.2".equals(currentSale.documentTypeCode);
                    boolean isCash =
                            "CASH".equalsIgnoreCase(currentSale.paymentMethodBehavior);
                    boolean isDeliveryNote = currentBehavior != null && currentBehavior.isDeliveryNote();
                    // This looks at whether the behavior's supported codes include 10.1 or 10.2,
                    // not at the sale's own code, so any code sharing that behavior is excluded
                    // too.
                    boolean isQuantityReceiptNote = currentBehavior != null
                            && (currentBehavior.getSupportedCodes().contains("10.1")
                            || currentBehavior.getSupportedCodes().contains("10.2"));
                    boolean isPosReceipt = currentBehavior != null && currentBehavior.usesSimplifiedReceiptLayout();
                    boolean isResilienceTax = currentBehavior != null && currentBehavior.usesOtherTaxesInsteadOfVat();
                    // Only ONLINE_SUCCESS counts as having a mark; pending, rejected and error
                    // states all leave the reversal and cancel buttons hidden.
                    boolean hasValidMark = "ONLINE_SUCCESS".equals(currentSale.syncStatusStr);

                    // Stays false when the registry has no behavior, so unknown document types
                    // never show the refund button. Otherwise it needs an eligible type, NORMAL
                    // status, ONLINE_SUCCESS, and either a processor or a cash payment.
                    boolean canRefundVoid = false;
                    if (currentBehavior != null) {
                        String dtc = currentSale.documentTypeCode;
                        boolean isEligibleDocumentType = !isCreditNote && !isDeliveryNote && !isQuantityReceiptNote && !isPosReceipt && !isResilienceTax;

                        // Final check
                        canRefundVoid = isEligibleDocumentType
                                && currentSale.status.equals("NORMAL")
                                && hasValidMark
                                && (currentPaymentProcessor != null || isCash);

                    }

                    if (canRefundVoid) {
                        btnRefund.setVisibility(View.VISIBLE);
                    } else {
                        btnRefund.setVisibility(View.GONE);
                    }

                    // Only code 9.2 can be received, while 9.3 can be cancelled but not received.
                    // Receiving also needs NORMAL status, a sale that is not rejected, and no
                    // RECEIVED mark in status (any case) or syncStatusStr (exact case).
                    boolean isDeliveryNote92 = "9.2".equals(currentSale.documentTypeCode);
                    boolean alreadyReceived = "RECEIVED".equalsIgnoreCase(currentSale.status)
                            || "RECEIVED".equals(currentSale.syncStatusStr);

                    if (!isRejected && isDeliveryNote92 && currentSale.status.equals("NORMAL") && !alreadyReceived) {
                        btnReceive.setVisibility(View.VISIBLE);
                    } else {
                        btnReceive.setVisibility(View.GONE);
                    }

                    boolean alreadyCancelled = "CANCELLED".equalsIgnoreCase(currentSale.status)
                            || "CANCELLED".equals(currentSale.syncStatusStr);

                    // Cancel needs code 9.2 or 9.3, NORMAL status, a mark from ONLINE_SUCCESS and
                    // no CANCELLED in either field. Since a cancelled sale's status is no longer
                    // NORMAL, the button goes away after a successful cancel and reload.
                    boolean showCancelDeliveryNote =
                            ("9.2".equals(currentSale.documentTypeCode)
                                    || "9.3".equals(currentSale.documentTypeCode))
                                    && currentSale.status.equals("NORMAL")
                                    && hasValidMark
                                    && !alreadyCancelled;

                    if (showCancelDeliveryNote) {
                        btnCancelDeliveryNote.setVisibility(View.VISIBLE);
                    } else {
                        btnCancelDeliveryNote.setVisibility(View.GONE);
                    }

                } else {
                    // The id was valid but no row was found, so the screen closes instead of
                    // showing empty fields.
                    Toast.makeText(this, getString(R.string.msg_no_sale_details_found), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        });
    }

    /**
     * Rebuilds the item rows from scratch, so a reload never appends duplicates. Each row is
     * formatted with the device locale from a string resource, and the VAT shown is vatPercentage
     * times 100, so 0.24 is shown as 24.
     */
    private void displaySaleItems(List<SaleItem> saleItems) {
        llSaleItems.removeAllViews();
        DecimalFormat df = new DecimalFormat("0.00");
        for (SaleItem item : saleItems) {
            TextView itemTextView = new TextView(this);
            // Whole quantities print without decimals by comparing the value to its long cast: 3.0
            // shows as 3, while 2.5 fails the test and shows as 2.5.
            String qtyDisplay = (item.quantity == (long) item.quantity)
                    ? String.format(Locale.getDefault(), "%d", (long) item.quantity)
                    : String.valueOf(item.quantity);

            itemTextView.setText(String.format(Locale.getDefault(),
                    getString(R.string.msg_sale_item_line_fmt),
                    item.name, qtyDisplay, item.getUnitNetPriceBeforeDiscount(), item.vatPercentage * 100, item.getTotalAmount()));
            llSaleItems.addView(itemTextView);
        }
    }


    /**
     * Encodes the data as a QR code at the requested size and paints each module black or white,
     * row by row, into an ARGB_8888 bitmap. It is public and static because it needs no activity
     * state; this screen asks for 300 pixels in the detail view and 400 in the dialog. A
     * WriterException from encoding is passed on to the caller.
     */
    public static Bitmap createQrCodeBitmap(String data, int width, int height) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);

        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // offset is where row y starts in the flat array, so the pixel at (x, y) lands at y*w
            // + x; with w = 300, the point (5, 2) is index 605.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Reprints the loaded sale on the printer type stored in preferences. The address, IP and port
     * checks run on the main thread, so a missing setting ends with a toast before any dialog
     * appears; the print itself then runs on a worker thread and reports back on the main thread.
     */
    private void reprintSale() {
        if (currentSale != null && currentSaleItems != null) {
            String printerTypeRaw = sharedPreferences.getString("printer_type", "bluetooth");
            // Trimming lets a stored value with stray spaces still match the type names below.
            String printerType = printerTypeRaw.trim();

            LogHelper.d(TAG, "reprintSale: Raw printerType from prefs: '" + printerTypeRaw + "'");
            LogHelper.d(TAG, "reprintSale: Trimmed printerType: '" + printerType + "'");

            String printerAddress = null;
            String ipAddress = null;
            int ipPort = 0;

            if ("bluetooth".equals(printerType)) {
                LogHelper.d(TAG, "reprintSale: Matched Bluetooth printer type.");
                printerAddress = sharedPreferences.getString("printer_bluetooth_address", null);
                if (printerAddress == null || printerAddress.isEmpty()) {
                    Toast.makeText(this, getString(R.string.msg_select_bluetooth_printer), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if ("ip".equals(printerType)) {
                LogHelper.d(TAG, "reprintSale: Matched IP printer type.");
                ipAddress = sharedPreferences.getString("printer_ip_address", null);
                // The port defaults to 9100 when none is stored, and a non-numeric value stops the
                // print with a toast before the dialog opens.
                String portStr = sharedPreferences.getString("ip_printer_port", "9100");
                if (ipAddress == null || ipAddress.isEmpty()) {
                    Toast.makeText(this, getString(R.string.msg_enter_ip_printer), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    ipPort = Integer.parseInt(portStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, getString(R.string.msg_invalid_ip_port), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if ("mypos".equals(printerType)) {
                LogHelper.d(TAG, "reprintSale: Matched myPOS printer type.");
            } else if ("sunmi".equals(printerType)) {
                LogHelper.d(TAG, "reprintSale: Matched Sunmi printer type.");
            } else if ("pax".equals(printerType) || "pax_edps".equals(printerType) || "pax_neptune".equals(printerType)) {
                LogHelper.d(TAG, "reprintSale: Matched PAX printer type.");
            } else if ("urovo".equals(printerType)) {
                LogHelper.d(TAG, "reprintSale: Matched Urovo printer type.");
            }
            else {
                Log.e(TAG, "reprintSale: Unknown printer type: '" + printerType + "'. Displaying error toast.");
                Toast.makeText(this, getString(R.string.msg_unknown_printer_type), Toast.LENGTH_LONG).show();
                return;
            }

            // Use the custom LoadingDialog for printing
            LoadingDialog printProgressDialog = new LoadingDialog(this);
            printProgressDialog.show(getString(R.string.title_print), getString(R.string.msg_please_wait));


            // Copies the chosen values into effectively final locals so the worker lambda can
            // capture them.
            String finalPrinterType = printerType;
            String finalPrinterAddress = printerAddress;
            String finalIpAddress = ipAddress;
            int finalIpPort = ipPort;

            Executors.newSingleThreadExecutor().execute(() -> {
                PrintResult result = null;
                // The printer API takes a PaymentMethod, so one is rebuilt from the name, behavior
                // and code that were copied onto the sale when it was made.
                PaymentMethod dummyPaymentMethod = new PaymentMethod(
                        currentSale.paymentMethodName,
                        currentSale.paymentMethodBehavior,
                        currentSale.paymentMethodCode,
                        true,
                        0
                );

                LogHelper.d(TAG, "reprintSale: Passing customer: "
                        + (currentCustomer != null ? currentCustomer.name : "null")
                        + ", branch: " + (currentCustomerBranch != null ? currentCustomerBranch.branchNumber : "null"));

                // The ip printer receives "address:port", and the device-bound types receive an
                // empty address string. Every call passes the sale's own comments and tip, and 0
                // for the last two arguments.
                if ("bluetooth".equals(finalPrinterType)) {
                    ReceiptPrinter printer = new BluetoothReceiptPrinter();
                    result = printer.printReceipt(getApplicationContext(), finalPrinterAddress, currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);
                } else if ("ip".equals(finalPrinterType)) {
                    ReceiptPrinter printer = new IpReceiptPrinter();
                    result = printer.printReceipt(getApplicationContext(), finalIpAddress + ":" + finalIpPort, currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);
                    LogHelper.d(TAG, "Customer: " + currentCustomer);
                } else if ("mypos".equals(finalPrinterType)) {
                    ReceiptPrinter printer = new MyPosPrinter();
                    result = printer.printReceipt(getApplicationContext(), "", currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);
                } else if ("sunmi".equals(finalPrinterType)) {
                    ReceiptPrinter printer = new SunmiReceiptPrinter();
                    result = printer.printReceipt(getApplicationContext(), "", currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);
                } else if ("pax_edps".equals(finalPrinterType)){
                    ReceiptPrinter printer = new PaxReceiptPrinter(this);
                    result = printer.printReceipt(this, "", currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);

                } else if ("pax_neptune".equals(finalPrinterType)){
                    ReceiptPrinter printer = new PaxNeptunePrinter(this);
                result = printer.printReceipt(this, "", currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);
                } else if ("urovo".equals(finalPrinterType)){
                    ReceiptPrinter printer = new UrovoReceiptPrinter();
                    result = printer.printReceipt(this, "", currentSale, currentSaleItems, dummyPaymentMethod, currentCustomer, currentCustomerBranch, currentSale.comments, currentSale.tipAmount, 0.0, 0.0);
                }

                // Copied into a final so the main-thread lambda can read it; a null result shows
                // the generic unknown-error text inside the failure toast.
                final PrintResult finalResult = result;
                runOnUiThread(() -> {
                    printProgressDialog.dismiss();
                    if (finalResult != null && finalResult.isSuccess()) {
                        Toast.makeText(this, getString(R.string.msg_print_success), Toast.LENGTH_SHORT).show();
                    } else {
                        String errorMessage = finalResult != null ? finalResult.getMessage() : getString(R.string.msg_unknown_error);
                        Toast.makeText(this, getString(R.string.msg_print_failure_fmt, errorMessage), Toast.LENGTH_LONG).show();
                    }
                });
            });

        } else {
            Toast.makeText(this, getString(R.string.msg_no_sale_to_print), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for an address, prefilled from the customer when one is stored, then builds a fresh PDF
     * on a worker thread and hands it with qrUrl to EmailSender. The send callbacks post their
     * toasts to the main thread, and any exception while building or sending shows the PDF error
     * toast. A blank entry does nothing.
     */
    private void emailSale() {
        if (currentSale == null || currentSaleItems == null) {
            Toast.makeText(this, getString(R.string.msg_no_sale_to_email), Toast.LENGTH_SHORT).show();
            return;
        }

        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(getString(R.string.hint_email_format));

        if (currentCustomer != null && currentCustomer.email != null && !currentCustomer.email.isEmpty()) {
            input.setText(currentCustomer.email);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_resend_email)
                .setMessage(R.string.msg_enter_customer_email)
                .setView(input)
                .setPositiveButton(R.string.action_send, (dialog, which) -> {
                    String email = input.getText().toString().trim();
                    if (!email.isEmpty()) {
                        Toast.makeText(this, getString(R.string.msg_creating_pdf_and_sending), Toast.LENGTH_SHORT).show();

                        Executors.newSingleThreadExecutor().execute(() -> {
                            try {
                                PdfInvoiceGenerator generator = new PdfInvoiceGenerator();
                                File pdfFile = generator.createPdf(this, currentSale, currentSaleItems, currentCustomer, currentCustomerBranch);

                                EmailSender.sendReceiptEmail(email, currentSale.qrUrl, pdfFile, new EmailSender.EmailCallback() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(() -> Toast.makeText(SaleDetailActivity.this, getString(R.string.msg_email_sent), Toast.LENGTH_LONG).show());
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        runOnUiThread(() -> Toast.makeText(SaleDetailActivity.this, getString(R.string.toast_error_fmt, error), Toast.LENGTH_LONG).show());
                                    }
                                });
                            } catch (Exception e) {
                                runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_pdf_error), Toast.LENGTH_SHORT).show());
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), null)
                .show();
    }

    // PaymentResultListener implementation
    @Override
    public void onPaymentSuccess(PaymentProcessingDetails details) {
        // Called when the terminal refund or void succeeds. The credit note is issued only after
        // this point and carries the terminal's transaction details.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        Toast.makeText(this, getString(R.string.msg_action_success), Toast.LENGTH_LONG).show();

        issueCreditNote(details);
    }

    @Override
    public void onPaymentFailure(String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        // Anything other than REFUNDED, including a null value, shows the void failure title. On
        // this path no credit note is issued and the stored sale is left as it was.
        String title = "REFUNDED".equals(currentOperationType) ? getString(R.string.title_refund_failure) : getString(R.string.title_void_failure);

        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(PaymentErrorFormatter.format(errorMessage))
                .setPositiveButton(R.string.button_ok, null)
                .show();

        Log.e(TAG, "Payment failure: " + errorMessage);
    }

    @Override
    public void onPaymentRequiresUserAction(String instructionMessage) {
        // The processor needs something done by the user, so the dialog closes and the instruction
        // is shown; the outcome arrives later through the other callbacks.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        Toast.makeText(this, instructionMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Offers two ways out of a DUPLICATE_INVOICE state: typing a mark that already exists, or
     * moving to the next document number after a second confirmation. Both go through a new
     * InvoiceManager with the resolution listener rather than this activity, so success reloads
     * the screen instead of running the credit-note path.
     */
    private void showDuplicateResolutionDialog() {
        if (currentSale == null) return;

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_duplicate_invoice)
                .setMessage(getString(R.string.msg_duplicate_resolve_detail, currentSale.documentNumber))
                .setPositiveButton(R.string.action_enter_mark, (dialog, which) -> showManualMarkInput())
                .setNegativeButton(R.string.action_next_number, (dialog, which) -> {
                    new MaterialAlertDialogBuilder(SaleDetailActivity.this)
                            .setTitle(R.string.action_next_number)
                            .setMessage(R.string.msg_duplicate_advance_confirm)
                            .setPositiveButton(R.string.action_yes, (d, w) -> {
                                InvoiceManager invoiceManager = new InvoiceManager(SaleDetailActivity.this, db, sharedPreferences, buildResolutionListener());
                                invoiceManager.resolveDuplicateByAdvancingNumber(saleId);
                            })
                            .setNegativeButton(R.string.action_cancel, null)
                            .show();
                })
                .setNeutralButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Cancelling needs the sale's mark; a missing or empty one stops with a toast before any
     * dialog appears.
     */
    private void showCancelDeliveryNoteDialog() {
        if (currentSale == null) return;

        String mark = currentSale.invoiceMark;
        if (mark == null || mark.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_invalid_qr_code), Toast.LENGTH_SHORT).show();
            return;
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.action_cancel_delivery_note)
                .setMessage(getString(R.string.msg_cancel_delivery_note_confirm))
                .setPositiveButton(R.string.action_confirm_cancel, (dialog, which) -> {
                    performCancelDeliveryNote(mark);
                })
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

    /**
     * On a worker thread, reads the company VAT number, parses the mark to a long and asks
     * MyDataDispatchClient to cancel the note. On success a second worker marks the sale CANCELLED
     * in both status fields, appends the transfer mark to its comments, pushes it and reloads. A
     * non-numeric mark throws NumberFormatException, which the outer catch turns into a toast.
     */
    private void performCancelDeliveryNote(String mark) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getString(R.string.msg_cancelling_delivery_note));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String myVat = prefs.getString("company_vat_number", "");

                // An empty VAT number stops before any request is sent, and the loading dialog is
                // dismissed on the main thread.
                if (myVat.isEmpty()) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(this, R.string.msg_company_vat_missing, Toast.LENGTH_LONG).show();
                    });
                    return;
                }

                Long markLong = Long.parseLong(mark);
                MyDataDispatchClient client = MyDataDispatchClient.getInstance(this);

                RegisterTransferResponse response = client.cancelDeliveryNote(markLong, myVat);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    // A null response and a response that is not a success both go to the error
                    // toast; the stored sale is changed only on success.
                    if (response != null && response.isSuccess()) {
                        Toast.makeText(this,
                                getString(R.string.msg_delivery_note_cancelled, response.transferMark),
                                Toast.LENGTH_LONG).show();

                        // Copies into finals for the nested lambda. The update reads the sale
                        // again by id, so it edits the stored row rather than the currentSale
                        // object.
                        final long sId = saleId;
                        final long tMark = response.transferMark;
                        Executors.newSingleThreadExecutor().execute(() -> {
                            try {
                                Sale sale = db.saleDao().getSaleById(sId);
                                if (sale != null) {
                                    sale.status = "CANCELLED";
                                    sale.syncStatusStr = "CANCELLED";
                                    // Existing comments are kept and the new note is appended
                                    // after " | "; with no earlier comments the note stands alone.
                                    sale.comments = (sale.comments != null ? sale.comments + " | " : "")
                                            + "Ακυρώθηκε δελτίο αποστολής (transferMark: " + tMark + ")";
                                    db.saleDao().update(sale);
                                    SyncRepository.pushSale(this, sId);
                                }
                            } catch (Exception e) {
                                LogHelper.e(TAG, "Error updating sale after cancel", e);
                            }
                            // The reload runs even when the update failed, so the screen always
                            // shows what the database holds.
                            runOnUiThread(() -> loadSaleDetails());
                        });
                    } else {
                        String errMsg = response != null ? response.getErrorMessage() : "Unknown error";
                        Toast.makeText(this, "Σφάλμα: " + errMsg, Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error cancelling delivery note", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα ακύρωσης: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void showManualMarkInput() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.hint_manual_mark);
        // Converts 16dp to pixels with the display density: at density 2.0 the padding is 32 px on
        // the sides and 16 px on top.
        int dp16 = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(this);
        container.setPadding(dp16, dp16 / 2, dp16, 0);
        container.addView(input);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_manual_mark)
                .setMessage(R.string.msg_manual_mark_hint)
                .setView(container)
                .setPositiveButton(R.string.action_save, (dialog, which) -> {
                    InvoiceManager invoiceManager = new InvoiceManager(SaleDetailActivity.this, db, sharedPreferences, buildResolutionListener());
                    // The text goes to resolveDuplicateWithMark as typed, even when it is empty;
                    // the numeric input type only limits which keys the keyboard offers.
                    invoiceManager.resolveDuplicateWithMark(saleId, input.getText().toString());
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Listener used only for duplicate resolution. Success reloads from the database and a failure
     * just shows the message. A further number conflict replaces currentSale with the reported
     * Sale and reopens the resolution dialog so the user can try again; the duplicate and customer
     * callbacks are ignored here.
     */
    private InvoiceManagerListener buildResolutionListener() {
        return new InvoiceManagerListener() {
            @Override
            public void onInvoiceSuccess(Sale sale) {
                runOnUiThread(() -> {
                    Toast.makeText(SaleDetailActivity.this, R.string.msg_duplicate_resolved, Toast.LENGTH_LONG).show();
                    loadSaleDetails();
                });
            }

            @Override
            public void onInvoiceFailure(String errorMessage) {
                runOnUiThread(() -> Toast.makeText(SaleDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show());
            }

            @Override
            public void onDuplicateInvoice(String errorMessage, String existingMark) {
                // No-op
            }

            @Override
            public void onCustomerSelectionRequired() {
                // No-op
            }

            @Override
            public void onDuplicateNumberConflict(Sale sale, String nextNumber, boolean ownedByOtherDocument) {
                runOnUiThread(() -> {
                    currentSale = sale;
                    showDuplicateResolutionDialog();
                });
            }
        };
    }

    // InvoiceManagerListener implementation
    @Override
    public void onInvoiceSuccess(Sale newCreditNoteSale) {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.msg_credit_note_success_fmt, newCreditNoteSale.invoiceMark), Toast.LENGTH_LONG).show();

            final long originalSaleId = currentSale.id; // avoid capturing mutable field in lambda
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    Sale toUpdate = db.saleDao().getSaleById(originalSaleId);
                    if (toUpdate != null) {
                        toUpdate.status = currentOperationType;
                        toUpdate.syncStatusStr = currentOperationType;
                        // Replaces any earlier comments instead of appending to them, unlike the
                        // delivery-note cancel.
                        toUpdate.comments = "Ακυρώνεται απο το παραστατικό με MARK:" + newCreditNoteSale.invoiceMark;
                        db.saleDao().update(toUpdate);
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "Error updating sale status after credit note", e);
                }

                // Push the refunded/voided sale to the backend
                try {
                    // The push runs in its own try so a sync error is only logged and the screen
                    // still reloads.
                    SyncRepository.pushSale(this, originalSaleId);
                } catch (Exception e) {
                    LogHelper.e(TAG, "Failed to push refunded/voided sale to backend", e);
                }

                runOnUiThread(() -> {
                    loadSaleDetails();
                    showQrCodeDialog(newCreditNoteSale);
                });
            });
        });
    }

    @Override
    public void onInvoiceFailure(String errorMessage) {
        runOnUiThread(() -> handleInvoiceFailure(errorMessage)); // Ensure UI actions run on main thread
    }

    @Override
    public void onDuplicateInvoice(String errorMessage, String existingMark) {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            String message = "Το παραστατικό έχει ήδη εκδοθεί από τον πάροχο.";
            if (existingMark != null && !existingMark.isEmpty()) {
                message += getString(R.string.label_saved_mark) + existingMark;
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    /**
     * Logs the message at debug level, shows it in a toast and closes the screen. Used for
     * credit-note failures, a failed draft and a missing customer.
     */
    private void handleInvoiceFailure(String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        LogHelper.d(TAG, getString(R.string.msg_invoice_failure_after_payment, errorMessage));
        Toast.makeText(getApplicationContext(), getString(R.string.msg_invoice_failure_after_payment, errorMessage), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Passes the id, mark, code, series and number of the sale to ReceiveDeliveryNoteActivity;
     * this screen keeps the old state until it is loaded again.
     */
    private void openReceiveDeliveryNote() {
        if (currentSale == null) return;
        Intent intent = new Intent(this, ReceiveDeliveryNoteActivity.class);
        intent.putExtra("delivery_note_id", currentSale.id);
        intent.putExtra("delivery_note_mark", currentSale.invoiceMark);
        intent.putExtra("delivery_note_doc_type", currentSale.documentTypeCode);
        intent.putExtra("delivery_note_series", currentSale.documentTypeSeries);
        intent.putExtra("delivery_note_aa", currentSale.documentNumber);
        startActivity(intent);
    }

    @Override
    public void onCustomerSelectionRequired() {
        // A missing customer is handled like any other failed credit note: the screen logs it,
        // shows it and closes.
        runOnUiThread(() -> handleInvoiceFailure(getString(R.string.msg_customer_required)));
    }

    /**
     * Builds and issues the credit note for the current sale on a worker thread. For a MyPayApp
     * void the processor may supply a ready draft; otherwise CreditNoteDraft.prepare builds one
     * from the sale, items and customer. A RuntimeException from either ends in
     * handleInvoiceFailure before InvoiceManager is created.
     */
    private void issueCreditNote(PaymentProcessingDetails refundDetails) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show(getString(R.string.msg_issuing_credit_note), getString(R.string.msg_please_wait));

        Executors.newSingleThreadExecutor().execute(() -> {
            final CreditNoteDraft draft;
            try {
                CreditNoteDraft providerDraft = null;
                if (currentPaymentProcessor instanceof MyPayAppPaymentProcessor
                        && "VOIDED".equals(currentOperationType)) {
                    providerDraft = ((MyPayAppPaymentProcessor) currentPaymentProcessor).getVoidCreditNote();
                }
                draft = providerDraft != null
                        ? providerDraft
                        : CreditNoteDraft.prepare(this, db, currentSale, currentSaleItems, currentCustomer);
            } catch (RuntimeException e) {
                runOnUiThread(() -> handleInvoiceFailure(e.getMessage()));
                return;
            }

            PaymentMethod creditNotePaymentMethod = new PaymentMethod(
                    currentSale.paymentMethodName,
                    currentSale.paymentMethodBehavior,
                    currentSale.paymentMethodCode,
                    true,
                    0
            );

            InvoiceManager invoiceManager = new InvoiceManager(getApplicationContext(), db, sharedPreferences, this);
            // The result comes back through this activity's InvoiceManagerListener methods. The
            // comment string carries the original document number, and each terminal field falls
            // back to null, or 0 for the signature author, when refundDetails is null.
            invoiceManager.issueInvoice(
                    draft.cart,
                    creditNotePaymentMethod,
                    getString(R.string.comment_cancel_refund_fmt, currentSale.documentNumber),
                    currentSale.tipAmount,
                    draft.documentType.id,
                    currentCustomer,
                    currentCustomerBranch,
                    "1",
                    null,
                    refundDetails != null ? refundDetails.getTransactionId() : null,
                    refundDetails != null ? refundDetails.getTerminalId() : null,
                    refundDetails != null ? refundDetails.getSignature() : null,
                    refundDetails != null ? refundDetails.getSignatureAuthor() : 0,
                    refundDetails != null ? refundDetails.getPosTransactionDetails() : null,
                    refundDetails != null ? refundDetails.getOverrideMyDataPaymentCode() : null,
                    refundDetails != null ? refundDetails.getExternalSystemId() : null
            );
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.d(TAG, "onActivityResult received. Request Code: " + requestCode + ", Result Code: " + resultCode);
        if (currentPaymentProcessor != null) {
            LogHelper.d(TAG, "Processor found, delegating result to: " + currentPaymentProcessor.getClass().getSimpleName());
            currentPaymentProcessor.handleActivityResult(requestCode, resultCode, data);
        } else {
            Log.e(TAG, "currentPaymentProcessor is null in onActivityResult. Cannot handle result.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still open from staying attached to a destroyed
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the new credit note's QR code with print, SMS and email buttons. The dialog cannot be
     * closed with back or an outside tap, and any dismissal finishes the activity, as do a missing
     * qrUrl and an encoding error. The width is set after show() to 90% of the screen, for example
     * 972 px on a 1080 px display.
     */
    private void showQrCodeDialog(Sale sale) {
        if (sale.qrUrl == null || sale.qrUrl.isEmpty()) {
            finish();
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        TextView tvTitle = dialogView.findViewById(R.id.tv_qr_title);
        if (sale.documentTypeName != null) {
            tvTitle.setText(sale.documentTypeName);
        }

        ImageView ivQrCode = dialogView.findViewById(R.id.iv_qr_code);
        try {
            Bitmap qrBitmap = createQrCodeBitmap(sale.qrUrl, 400, 400);
            ivQrCode.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            finish();
            return;
        }

        android.app.AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> finish());

        dialogView.findViewById(R.id.btn_print).setOnClickListener(v -> {
            Executors.newSingleThreadExecutor().execute(() -> {
                // Reads the items by the credit note's own id, because currentSaleItems holds the
                // original sale's items.
                java.util.List<SaleItem> freshItems =
                        db.saleDao().getSaleItemsForSale(sale.id);
                runOnUiThread(() -> printReceipt(sale, freshItems));
            });
        });

        dialogView.findViewById(R.id.btn_send_sms).setOnClickListener(v -> showSmsInputDialogForSale(sale, false));
        dialogView.findViewById(R.id.btn_send_sms).setOnLongClickListener(v -> {
            showSmsInputDialogForSale(sale, true);
            return true;
        });

        dialogView.findViewById(R.id.btn_send_email).setOnClickListener(v -> showEmailInputDialogForSale(sale));

        dialogView.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Same flow as smsSale but for a given sale, here the credit note. The prefill checks only for
     * a null phone, so an empty stored phone is set as it is.
     */
    private void showSmsInputDialogForSale(Sale sale, boolean forceNative) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(getString(R.string.hint_phone_format));
        if (currentCustomer != null && currentCustomer.phone != null) {
            input.setText(currentCustomer.phone);
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle(forceNative ? getString(R.string.title_send_sms_native) : getString(R.string.title_send_sms))
                .setMessage(R.string.msg_enter_phone)
                .setView(input)
                .setPositiveButton(R.string.action_send, (dialog, which) -> {
                    String phone = input.getText().toString().trim();
                    if (!phone.isEmpty()) {
                        String smsText = String.format(Locale.US, "Η απόδειξή σας από %1$s. Ποσό: %2$.2f EUR. Link: %3$s",
                                sharedPreferences.getString("company_name", "EasyCash"),
                                sale.totalGrossAmount,
                                sale.qrUrl);

                        if (forceNative) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
                            intent.putExtra("sms_body", smsText);
                            startActivity(intent);
                        } else {
                            SmsManager smsManager = new SmsManager(this);
                            smsManager.sendReceiptSms(phone, sale.invoiceMark, sale.totalGrossAmount);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), null)
                .show();
    }

    /**
     * Emails a given sale with a PDF built from items read fresh by its id. Customer and branch
     * still come from the fields, and an exception is printed and shows the PDF error toast.
     */
    private void showEmailInputDialogForSale(Sale sale) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(getString(R.string.hint_email_format));
        if (currentCustomer != null && currentCustomer.email != null) {
            input.setText(currentCustomer.email);
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.title_send_email)
                .setMessage(R.string.msg_enter_email)
                .setView(input)
                .setPositiveButton(R.string.action_send, (dialog, which) -> {
                    String email = input.getText().toString().trim();
                    if (!email.isEmpty()) {
                        Executors.newSingleThreadExecutor().execute(() -> {
                            try {
                                java.util.List<SaleItem> freshItems =
                                        db.saleDao().getSaleItemsForSale(sale.id);
                                PdfInvoiceGenerator generator = new PdfInvoiceGenerator();
                                File pdfFile = generator.createPdf(this, sale, freshItems, currentCustomer, currentCustomerBranch);
                                EmailSender.sendReceiptEmail(email, sale.qrUrl, pdfFile, new EmailSender.EmailCallback() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(() -> Toast.makeText(SaleDetailActivity.this, getString(R.string.msg_email_sent), Toast.LENGTH_SHORT).show());
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        runOnUiThread(() -> Toast.makeText(SaleDetailActivity.this, getString(R.string.toast_error_fmt, error), Toast.LENGTH_SHORT).show());
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(() -> Toast.makeText(SaleDetailActivity.this, getString(R.string.msg_pdf_error), Toast.LENGTH_SHORT).show());
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), null)
                .show();
    }

    /**
     * Prints a given sale, used for the credit note from the QR dialog. Unlike reprintSale, the
     * preference checks run on the worker thread and post their toasts back, the ip port is joined
     * as text without parsing, and customer and branch are read from the database by the sale's
     * own ids.
     */
    private void printReceipt(Sale sale, java.util.List<SaleItem> items) {
        if (sale == null) {
            Toast.makeText(this, getString(R.string.msg_no_sale_to_print), Toast.LENGTH_SHORT).show();
            return;
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            String printerType = sharedPreferences.getString("printer_type", "bluetooth").trim();
            com.lanmerix.easycash.services.ReceiptPrinter printer;
            String address = "";

            switch (printerType) {
                case "bluetooth":
                    address = sharedPreferences.getString("printer_bluetooth_address", "");
                    if (address.isEmpty()) {
                        runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_select_bluetooth_printer_short), Toast.LENGTH_SHORT).show());
                        return;
                    }
                    printer = new com.lanmerix.easycash.services.BluetoothReceiptPrinter();
                    break;
                case "ip":
                    String ip = sharedPreferences.getString("printer_ip_address", "");
                    if (ip.isEmpty()) {
                        runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_enter_ip_printer_short), Toast.LENGTH_SHORT).show());
                        return;
                    }
                    address = ip + ":" + sharedPreferences.getString("ip_printer_port", "9100");
                    printer = new com.lanmerix.easycash.services.IpReceiptPrinter();
                    break;
                case "mypos":
                    printer = new MyPosPrinter();
                    break;
                case "sunmi":
                    printer = new SunmiReceiptPrinter();
                    break;
                case "pax_edps":
                    printer = new PaxReceiptPrinter(this);
                    break;
                case "pax_neptune":
                    printer = new PaxNeptunePrinter(this);
                    break;
                case "urovo":
                    printer = new UrovoReceiptPrinter();
                    break;
                default:
                    runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_unknown_printer_type_short), Toast.LENGTH_SHORT).show());
                    return;
            }

            // The printer API takes a PaymentMethod, so one is rebuilt from the fields stored on
            // the sale.
            PaymentMethod dummyPaymentMethod = new PaymentMethod(sale.paymentMethodName, sale.paymentMethodBehavior, sale.paymentMethodCode, true, 0);
            PrintResult result = printer.printReceipt(
                    getApplicationContext(), address, sale, items, dummyPaymentMethod, 
                    sale.customerId != null ? db.customerDao().getCustomerById(sale.customerId) : null,
                    sale.customerBranchId != null ? db.customerDao().getBranchById(sale.customerBranchId) : null,
                    sale.comments, sale.tipAmount, 0.0, 0.0);

            runOnUiThread(() -> {
                if (result.isSuccess()) {
                    Toast.makeText(this, getString(R.string.msg_print_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.msg_print_failure_fmt, result.getMessage()), Toast.LENGTH_LONG).show();
                }
            });
        });
    }
}
