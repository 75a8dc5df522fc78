/*
 * Records a customer's payment against their outstanding balance and prints a receipt for it. The
 * screen collects three things: a customer (preselected from an intent extra or picked in the
 * customer list), a payment method and an amount. The selected customer, the selected payment
 * method and the payment document type are fields set by background lookups and by the dialog, and
 * recordPayment refuses to start until all three are non-null. Recording runs on a worker thread
 * in a fixed order: it lowers the stored balance, saves the payment as a Sale with one line item,
 * pushes both for sync, prints, and then resets the form on the UI thread.
 */
package com.lanmerix.easycash.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityRecordPaymentBinding;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.services.BluetoothReceiptPrinter;
import com.lanmerix.easycash.services.IpReceiptPrinter;
import com.lanmerix.easycash.services.MyPosPrinter;
import com.lanmerix.easycash.services.ReceiptPrinter;
import com.lanmerix.easycash.services.UrovoReceiptPrinter;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.easycash.workers.SaleSyncScheduler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordPaymentActivity extends ThemeAwareActivity {

    private static final String TAG = "RecordPaymentActivity";
    /**
     * Matched in onActivityResult to recognise the result coming back from the customer list.
     */
    private static final int SELECT_CUSTOMER_REQUEST_CODE = 1003;

    /**
     * Carries a customer id as a long; onCreate treats a missing extra (default -1) as no
     * preselection.
     */
    public static final String EXTRA_CUSTOMER_ID = "extra_customer_id";

    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    /**
     * Written by loadCustomerById on a worker thread and read by recordPayment. Its balance is
     * also changed in place after a payment so the labels match the database without a reload.
     */
    private Customer selectedCustomer;
    /**
     * Only methods that passed the code filter in the selection dialog can be stored here.
     */
    private PaymentMethod selectedPaymentMethod;
    /**
     * Stays null until the lookup by code "RECEIPT_PAYMENT" finishes, or for good if no row
     * matches, and recordPayment is blocked while it is null.
     */
    private DocumentType paymentDocumentType;

    private ActivityRecordPaymentBinding binding;
    /**
     * A new dialog is created for each recordPayment call and dismissed when that call's
     * background work ends.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityRecordPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        db = AppDatabase.getDatabase(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setupViews();
        // The lookup runs in the background, so a very quick tap on the record button can still
        // find the document type null and get the not-loaded message.
        loadPaymentDocumentType();

        // Preselect customer if extra provided
        long customerId = getIntent().getLongExtra(EXTRA_CUSTOMER_ID, -1);
        if (customerId != -1) {
            loadCustomerById(customerId);
        }
    }

    private void setupViews() {
        binding.tvCustomerName.setOnClickListener(v -> selectCustomer());
        binding.tvPaymentMethod.setOnClickListener(v -> showPaymentMethodSelectionDialog());
        binding.btnRecordPayment.setOnClickListener(v -> recordPayment());
    }

    /**
     * Fetches the customer off the main thread and stores whatever the DAO returns in
     * selectedCustomer. It then refreshes the labels on the UI thread, which show the "none" text
     * if that value is null.
     */
    private void loadCustomerById(long customerId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            selectedCustomer = db.customerDao().getCustomerById(customerId);
            runOnUiThread(this::updateCustomerDisplay);
        });
        executor.shutdown();
    }

    private void updateCustomerDisplay() {
        if (selectedCustomer != null) {
            binding.tvCustomerName.setText(getString(R.string.text_customer_label, selectedCustomer.getName()));
            // Locale.US with two decimals gives a dot separator on every device, so a balance of
            // 12.5 shows as "12.50".
            binding.tvOutstandingBalance.setText(getString(R.string.text_outstanding_balance_fmt,
                    String.format(java.util.Locale.US, "%.2f", selectedCustomer.getOutstandingBalance())));
        } else {
            binding.tvCustomerName.setText(getString(R.string.text_customer_none));
            binding.tvOutstandingBalance.setText(getString(R.string.text_outstanding_balance_default));
        }
    }

    /**
     * The list is opened with selection_mode set to true, and the chosen id comes back through
     * onActivityResult.
     */
    private void selectCustomer() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("selection_mode", true);
        startActivityForResult(intent, SELECT_CUSTOMER_REQUEST_CODE);
    }

    private void loadPaymentDocumentType() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            paymentDocumentType = db.documentTypeDao().getByCode("RECEIPT_PAYMENT");
            if (paymentDocumentType == null) {
                Log.e(TAG, "Payment Document Type 'RECEIPT_PAYMENT' not found!");
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_payment_doc_type_missing), Toast.LENGTH_LONG).show());
            }
        });
        executor.shutdown();
    }

    /**
     * Loads every payment method on a worker thread and keeps only those whose code is "1" or "3".
     * The literal is compared first, so a method with a null code just fails the test. The dialog
     * is shown on the UI thread, and the clicked index maps straight into availablePaymentMethods
     * because methodNames is built in the same order.
     */
    private void showPaymentMethodSelectionDialog() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<PaymentMethod> allPaymentMethods = db.paymentMethodDao().getAll();
            List<PaymentMethod> availablePaymentMethods = new java.util.ArrayList<>();
            for (PaymentMethod method : allPaymentMethods) {
                if ("1".equals(method.getMydataPaymentCode()) || "3".equals(method.getMydataPaymentCode())) {
                    availablePaymentMethods.add(method);
                }
            }

            // With no matching methods no dialog opens, so any method chosen earlier stays
            // selected.
            if (availablePaymentMethods.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_no_payment_methods), Toast.LENGTH_SHORT).show());
                return;
            }

            CharSequence[] methodNames = new CharSequence[availablePaymentMethods.size()];
            for (int i = 0; i < availablePaymentMethods.size(); i++) {
                methodNames[i] = availablePaymentMethods.get(i).getName();
            }

            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.title_select_payment_method);
                builder.setItems(methodNames, (dialog, which) -> {
                    selectedPaymentMethod = availablePaymentMethods.get(which);
                    binding.tvPaymentMethod.setText(getString(R.string.text_payment_method_label, selectedPaymentMethod.getName()));
                    dialog.dismiss();
                });
                builder.create().show();
            });
        });
        executor.shutdown();
    }

    /**
     * Validates on the UI thread in this order: customer, method, document type, amount. Any
     * failure shows a toast and returns before the progress dialog appears or anything is written.
     */
    private void recordPayment() {
        if (selectedCustomer == null) {
            Toast.makeText(this, getString(R.string.msg_select_customer), Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedPaymentMethod == null) {
            Toast.makeText(this, getString(R.string.msg_select_payment_method), Toast.LENGTH_SHORT).show();
            return;
        }
        if (paymentDocumentType == null) {
            Toast.makeText(this, getString(R.string.msg_payment_doc_type_not_loaded), Toast.LENGTH_SHORT).show();
            return;
        }

        double amount;
        try {
            // Blank or non-numeric text makes parseDouble throw, and the catch turns that into the
            // invalid-amount toast.
            amount = Double.parseDouble(binding.etPaymentAmount.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.msg_invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        // Zero is rejected, so submitting the "0.00" the form resets to shows the positive-amount
        // message.
        if (amount <= 0) {
            Toast.makeText(this, getString(R.string.msg_amount_must_be_positive), Toast.LENGTH_SHORT).show();
            return;
        }

        final double finalAmount = amount;
        final String comments = binding.etComments.getText().toString();

        progressDialog = new LoadingDialog(this);
        progressDialog.show(getString(R.string.msg_recording_payment), getString(R.string.msg_please_wait));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The balance drops by the amount paid, with no cap: a balance of 100.00 and a payment
            // of 30 leave 70.00, while a payment of 150 leaves -50.00.
            double newBalance = selectedCustomer.getOutstandingBalance() - finalAmount;
            db.customerDao().updateOutstandingBalance(selectedCustomer.id, newBalance);
            // Updating the in-memory object lets pushCustomer send the new balance and lets the
            // final updateCustomerDisplay show it.
            selectedCustomer.setOutstandingBalance(newBalance); // sync local object
            LogHelper.d(TAG, "Customer " + selectedCustomer.getName() + " outstanding balance updated to: " + newBalance);
            SyncRepository.pushCustomer(this, selectedCustomer);

            // Store the payment as a Sale record
            Sale paymentRecord = new Sale();
            // The mark, uid and QR fields are stored as empty strings rather than null.
            paymentRecord.invoiceMark = "";
            paymentRecord.invoiceUid = "";
            paymentRecord.qrUrl = "";
            paymentRecord.timestamp = System.currentTimeMillis();
            paymentRecord.totalAmount = finalAmount;
            // Net and VAT totals are zero while the gross total equals the amount, so the record
            // carries no tax breakdown.
            paymentRecord.totalNetValue = 0;
            paymentRecord.totalVatAmount = 0;
            paymentRecord.totalGrossAmount = finalAmount;
            paymentRecord.paymentMethodName = selectedPaymentMethod.getName();
            paymentRecord.paymentMethodCode = selectedPaymentMethod.getMydataPaymentCode();
            paymentRecord.documentTypeName = paymentDocumentType.name;
            paymentRecord.documentTypeCode = paymentDocumentType.code;
            paymentRecord.documentTypeSeries = "EISP";
            // The document number is the current time in milliseconds as text. It is read
            // separately from timestamp, so the two values can differ slightly.
            paymentRecord.documentNumber = String.valueOf(System.currentTimeMillis());
            paymentRecord.customerId = selectedCustomer.id;
            paymentRecord.customerBranchId = null;
            paymentRecord.comments = comments;
            // Assumes a user is logged in, because getCurrentUser() is dereferenced without a
            // check.
            paymentRecord.userId = SessionManager.getInstance().getCurrentUser().getId();

            // The returned row id links the line item below and identifies the sale for sync and
            // retry.
            long saleId = db.saleDao().insert(paymentRecord);

            // Single line item carrying the payment amount
            List<SaleItem> paymentItems = new java.util.ArrayList<>();
            // The one item has quantity 1, a price equal to the payment, zero VAT and departmentId
            // -1, so its total matches totalGrossAmount.
            SaleItem paymentItem = new SaleItem();
            paymentItem.saleId = saleId;
            paymentItem.name = "ΕΙΣΠΡΑΞΗ ΠΛΗΡΩΜΗΣ";
            paymentItem.quantity = 1;
            paymentItem.price = finalAmount;
            paymentItem.vatPercentage = 0;
            paymentItem.vatAmount = 0;
            paymentItem.notes = comments;
            paymentItem.departmentId = -1;
            paymentItems.add(paymentItem);
            db.saleDao().insertAll(paymentItems);

            // An immediate push is attempted, and a retry is also scheduled for the same sale id.
            SyncRepository.pushSale(this, saleId);
            SaleSyncScheduler.scheduleRetry(this, saleId);

            // Printing happens only after the payment is saved and pushed, so a print failure
            // leaves the payment recorded. The form reset below waits for the print attempt to
            // finish.
            printPaymentReceipt(paymentRecord, selectedCustomer, comments);

            runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.msg_payment_recorded), Toast.LENGTH_SHORT).show();
                updateCustomerDisplay();
                binding.etPaymentAmount.setText("0.00");
                binding.etComments.setText("");
            });
        });
        executor.shutdown();
    }

    /**
     * Runs on the recordPayment worker thread and only posts toasts to the UI. The printer_type
     * setting (default "bluetooth", trimmed) selects the printer. Any other value leaves
     * printResult null, which ends in the unknown-print-error message.
     */
    private void printPaymentReceipt(Sale paymentRecord, Customer customer, String comments) {
        String printerTypeRaw = sharedPreferences.getString("printer_type", "bluetooth");
        String printerType = printerTypeRaw.trim();
        String printerAddress = null;
        String ipAddress = null;
        int ipPort = 0;

        if ("bluetooth".equals(printerType)) {
            printerAddress = sharedPreferences.getString("printer_bluetooth_address", null);
        } else if ("ip".equals(printerType)) {
            ipAddress = sharedPreferences.getString("printer_ip_address", null);
            // The port defaults to "9100". If it cannot be parsed, ipPort stays 0 and the target
            // becomes "host:0".
            String portString = sharedPreferences.getString("ip_printer_port", "9100");
            try {
                ipPort = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid IP printer port in settings: " + portString);
            }
        }

        // Single printable line for the payment
        List<PrintableItem> printableItems = new java.util.ArrayList<>();
        // The receipt gets a single CartItem: quantity 1, the gross amount, the comments and the
        // payment-receipt label.
        printableItems.add(new CartItem(this, null, 1, paymentRecord.totalGrossAmount, comments, null, null,
                getString(R.string.label_payment_receipt), false));

        PrintResult printResult = null;

        if ("bluetooth".equals(printerType)) {
            // Returning here skips the print-result toast, but the caller still dismisses the
            // progress dialog and reports the payment as recorded.
            if (printerAddress == null || printerAddress.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_select_bluetooth_printer), Toast.LENGTH_LONG).show());
                return;
            }
            ReceiptPrinter printer = new BluetoothReceiptPrinter();
            // Every printer branch passes null and three zeros in the trailing arguments, and the
            // currently selected payment method.
            printResult = printer.printReceipt(getApplicationContext(), printerAddress, paymentRecord, printableItems,
                    selectedPaymentMethod, customer,
                    null, comments, 0.0, 0.0, 0.0);
        } else if ("ip".equals(printerType)) {
            if (ipAddress == null || ipAddress.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_enter_ip_printer), Toast.LENGTH_LONG).show());
                return;
            }
            ReceiptPrinter printer = new IpReceiptPrinter();
            printResult = printer.printReceipt(getApplicationContext(), ipAddress + ":" + ipPort, paymentRecord, printableItems,
                    selectedPaymentMethod, customer, null, comments, 0.0, 0.0, 0.0);
        } else if ("mypos".equals(printerType)) {
            // The myPOS and Urovo printers are called with a null address.
            ReceiptPrinter printer = new MyPosPrinter();
            printResult = printer.printReceipt(getApplicationContext(), null, paymentRecord, printableItems,
                    selectedPaymentMethod, customer,
                    null, comments, 0.0, 0.0, 0.0);
        } else if ("urovo".equals(printerType)) {
            ReceiptPrinter printer = new UrovoReceiptPrinter();
            printResult = printer.printReceipt(getApplicationContext(), null, paymentRecord, printableItems,
                    selectedPaymentMethod, customer,
                    null, comments, 0.0, 0.0, 0.0);
        }

        // Copied into an effectively final local so the lambda can capture it.
        PrintResult finalResult = printResult;
        runOnUiThread(() -> {
            // Success requires a non-null result whose isSuccess() is true. Otherwise the message
            // falls back to a generic string when no printer ran at all.
            if (finalResult != null && finalResult.isSuccess()) {
                Toast.makeText(this, getString(R.string.msg_receipt_printed), Toast.LENGTH_SHORT).show();
            } else {
                String error = finalResult != null ? finalResult.getMessage() : getString(R.string.msg_unknown_print_error);
                Toast.makeText(this, getString(R.string.msg_print_failure_fmt, error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Acts only on an OK result for the customer request that carries data. An id of -1 keeps the
     * current customer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CUSTOMER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            long customerId = data.getLongExtra("selected_customer_id", -1);
            if (customerId != -1) {
                loadCustomerById(customerId);
            }
        }
    }
}
