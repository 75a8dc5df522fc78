/*
 * Lets the user record the quantities actually received against a stored delivery note, then issue
 * a linked receiving document of code 10.1 through the configured e-invoicing provider. onCreate
 * reads the note id and its mark, type, series and number from the intent. loadDeliveryNote then
 * fetches the sale, its items and its customer on a background thread, and displayItems builds one
 * editable row per item. Each row's quantity and notes live in itemDataList, which the confirm
 * dialog, buildInvoice and the save step all read in the same order. On confirmation,
 * issueReceiptNote builds and sends the invoice off the UI thread, stores a new zero-valued sale
 * holding the received items, and marks the original note RECEIVED. It then pushes both records
 * for sync and ends with a QR dialog or a toast, after which the screen closes.
 */
package com.lanmerix.easycash.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.EInvoicingProviderFactory;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.models.Address;
import com.lanmerix.easycash.fiscal.models.CorrelatedInvoice;
import com.lanmerix.easycash.fiscal.models.IncomeClassification;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.Issuer;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Summary;
import com.lanmerix.easycash.fiscal.parochos.ParochosInvoiceMapper;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State is filled in two phases: intent values in onCreate, then database rows in
 * loadDeliveryNote. The issue button gets its listener only after the second phase has finished,
 * so a tap made before loading completes does nothing.
 */
public class ReceiveDeliveryNoteActivity extends ThemeAwareActivity {

    private static final String TAG = "ReceiveDeliveryNote";
    private AppDatabase db;
    private SharedPreferences sharedPreferences;

    /**
     * Holds -1 when the intent carries no id, which onCreate treats as fatal.
     */
    private long deliveryNoteId;
    /**
     * Kept as text from the intent; buildInvoice parses it as a long to build the correlation, and
     * the title falls back to "-" when it is null.
     */
    private String deliveryNoteMark;
    /**
     * Passed unchanged into the CorrelatedInvoice together with the parsed mark.
     */
    private String deliveryNoteDocType;
    private String deliveryNoteSeries;
    private String deliveryNoteAA;
    /**
     * The three fields below are written on a background executor in loadDeliveryNote and read
     * later on the UI thread and by later background tasks.
     */
    private Sale deliveryNote;
    private List<SaleItem> deliveryNoteItems;
    private Customer deliveryNoteCustomer;

    private TextView tvTitle;
    private TextView tvCustomer;
    private LinearLayout llItems;
    private Spinner spinnerReceivingPurpose;
    private EditText etOtherPurpose;
    private Button btnIssue;

    /**
     * Parallel to the spinner's labels: position i of the spinner is looked up here both by the
     * selection listener and by showConfirmDialog.
     */
    private String[] receivingPurposeValues;

    /**
     * One entry per displayed item row, in the order of deliveryNoteItems. The invoice lines and
     * the saved sale items are both derived from this list, filtered by quantity greater than
     * zero.
     */
    private final List<ItemData> itemDataList = new ArrayList<>();

    /**
     * Editable copy of one delivery-note line, so the stored SaleItem is never changed while the
     * user adjusts quantities.
     */
    private static class ItemData {
        SaleItem saleItem;
        double quantity;
        String notes;
        TextView tvQuantity;

        ItemData(SaleItem item) {
            this.saleItem = item;
            // Starts at the dispatched quantity, so confirming without touching a row receives the
            // full dispatched amount.
            this.quantity = item.quantity;
            // Null notes become an empty string so later copies into invoice lines and new sale
            // items never carry null.
            this.notes = item.notes != null ? item.notes : "";
        }
    }

    /**
     * Intent keys the caller must supply; only the id is required, and the other four may be
     * missing and are then handled as null.
     */
    public static final String EXTRA_DELIVERY_NOTE_ID = "delivery_note_id";
    public static final String EXTRA_DELIVERY_NOTE_MARK = "delivery_note_mark";
    public static final String EXTRA_DELIVERY_NOTE_DOC_TYPE = "delivery_note_doc_type";
    public static final String EXTRA_DELIVERY_NOTE_SERIES = "delivery_note_series";
    public static final String EXTRA_DELIVERY_NOTE_AA = "delivery_note_aa";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_delivery_note);

        db = AppDatabase.getDatabase(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The -1 default marks a missing id, because Room ids normally start at 1.
        deliveryNoteId = getIntent().getLongExtra(EXTRA_DELIVERY_NOTE_ID, -1);
        deliveryNoteMark = getIntent().getStringExtra(EXTRA_DELIVERY_NOTE_MARK);
        deliveryNoteDocType = getIntent().getStringExtra(EXTRA_DELIVERY_NOTE_DOC_TYPE);
        deliveryNoteSeries = getIntent().getStringExtra(EXTRA_DELIVERY_NOTE_SERIES);
        deliveryNoteAA = getIntent().getStringExtra(EXTRA_DELIVERY_NOTE_AA);

        // Finishing and returning here keeps the views from being looked up and the database load
        // from starting for a screen that has nothing to show.
        if (deliveryNoteId == -1) {
            Toast.makeText(this, getString(R.string.msg_error_sale_id_missing), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        tvTitle = findViewById(R.id.tv_receive_title);
        tvCustomer = findViewById(R.id.tv_receive_customer);
        llItems = findViewById(R.id.ll_receive_items);
        spinnerReceivingPurpose = findViewById(R.id.spinner_receiving_purpose);
        etOtherPurpose = findViewById(R.id.et_other_purpose);
        btnIssue = findViewById(R.id.btn_issue_receipt_note);
        Button btnCancel = findViewById(R.id.btn_cancel_receive);

        // Cancel simply closes the screen; nothing has been written to the database or sent at
        // this point.
        btnCancel.setOnClickListener(v -> finish());

        // The spinner is set up before loading so a purpose can be chosen while the note is still
        // being read.
        setupReceivingPurposeSpinner();

        loadDeliveryNote();
    }

    private void setupReceivingPurposeSpinner() {
        // Labels and values are read under the same key so that spinner position i matches
        // receivingPurposeValues[i]; each call also receives a resource array.
        String[] entries = ConfigProvider.getLabels(this, "aade_receiving_note_purpose",
                R.array.aade_receiving_note_purpose_entries);
        receivingPurposeValues = ConfigProvider.getValues(this, "aade_receiving_note_purpose",
                R.array.aade_receiving_note_purpose_values);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReceivingPurpose.setAdapter(adapter);

        // Android fires onItemSelected once when the adapter is first attached, so the free-text
        // field's visibility is correct from the start.
        spinnerReceivingPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Purpose "7" needs a free-text title
                if (receivingPurposeValues != null && position < receivingPurposeValues.length
                        && "7".equals(receivingPurposeValues[position])) {
                    etOtherPurpose.setVisibility(View.VISIBLE);
                } else {
                    etOtherPurpose.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadDeliveryNote() {
        // Room queries are not allowed on the main thread, so the sale, its items and its customer
        // are read on a single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            deliveryNote = db.saleDao().getSaleById(deliveryNoteId);
            deliveryNoteItems = db.saleDao().getSaleItemsForSale(deliveryNoteId);
            // The customer lookup runs only when the note has a customerId; otherwise
            // deliveryNoteCustomer stays null and the "no customer" label is shown.
            if (deliveryNote != null && deliveryNote.customerId != null) {
                deliveryNoteCustomer = db.customerDao().getCustomerById(deliveryNote.customerId);
            }

            // Everything that touches views is posted back to the UI thread.
            runOnUiThread(() -> {
                // A deleted or unknown sale id ends the screen with a message instead of showing
                // an empty form.
                if (deliveryNote == null) {
                    Toast.makeText(ReceiveDeliveryNoteActivity.this,
                            getString(R.string.msg_no_sale_details), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // The title combines the note's document type name with the mark from the intent,
                // or "-" when there is no mark.
                tvTitle.setText(String.format(Locale.getDefault(),
                        getString(R.string.msg_receive_delivery_note_title),
                        deliveryNote.documentTypeName,
                        deliveryNoteMark != null ? deliveryNoteMark : "-"));

                if (deliveryNoteCustomer != null) {
                    tvCustomer.setText(String.format(Locale.getDefault(),
                            getString(R.string.label_customer_colon) + " %s", deliveryNoteCustomer.name,
                            deliveryNoteCustomer.afm != null ? deliveryNoteCustomer.afm : "-"));
                } else {
                    tvCustomer.setText(getString(R.string.label_no_customer));
                }

                // Rows are built only after the items are loaded, and the issue button is enabled
                // afterwards, so the confirm path always sees a filled itemDataList.
                displayItems();
                btnIssue.setOnClickListener(v -> showConfirmDialog());
            });
        });
        executor.shutdown();
    }

    /**
     * Rebuilds the item rows from deliveryNoteItems. Clearing both the layout and itemDataList
     * first keeps the row views and the list entries in step if this method runs again.
     */
    private void displayItems() {
        llItems.removeAllViews();
        itemDataList.clear();

        // Two fixed decimals using default-locale symbols; for example, a quantity of 3 shows as
        // 3.00, or as 3,00 in a comma locale.
        DecimalFormat df = new DecimalFormat("0.00");

        // With no items, a single text view is shown and itemDataList stays empty, so confirming
        // later stops at the "select a product" toast.
        if (deliveryNoteItems == null || deliveryNoteItems.isEmpty()) {
            TextView tvEmpty = new TextView(this);
            tvEmpty.setText(getString(R.string.empty_title_delivery_notes));
            tvEmpty.setPadding(16, 16, 16, 16);
            llItems.addView(tvEmpty);
            return;
        }

        for (SaleItem item : deliveryNoteItems) {
            ItemData itemData = new ItemData(item);
            itemDataList.add(itemData);

            View itemView = getLayoutInflater().inflate(R.layout.item_receive_note, llItems, false);

            TextView tvName = itemView.findViewById(R.id.tv_item_name);
            // Falls back to a generic label when the item has no name.
            tvName.setText(item.name != null ? item.name : getString(R.string.label_name));

            TextView tvDispatched = itemView.findViewById(R.id.tv_dispatched_qty);
            // The dispatched figure always shows the original quantity, while tvQuantity below
            // shows the editable received quantity.
            tvDispatched.setText(String.format(Locale.getDefault(),
                    getString(R.string.label_dispatched_colon) + " %s", df.format(item.quantity)));

            TextView tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvQuantity.setText(df.format(itemData.quantity));
            itemData.tvQuantity = tvQuantity;

            TextInputEditText etNotes = itemView.findViewById(R.id.et_notes);
            if (item.notes != null && !item.notes.isEmpty()) {
                etNotes.setText(item.notes);
            }
            // The list position is captured now, because the focus listener runs later when the
            // loop variable no longer applies.
            int index = itemDataList.size() - 1;
            // Notes are copied into the list entry only when the field loses focus; there is no
            // text watcher.
            etNotes.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    itemDataList.get(index).notes = etNotes.getText().toString();
                }
            });

            View btnMinus = itemView.findViewById(R.id.btn_minus);
            // Minus does nothing at zero. Math.max clamps fractional quantities at zero: 0.5 minus
            // 1 gives 0, not -0.5. At zero the quantity text is dimmed to 50 percent.
            btnMinus.setOnClickListener(v -> {
                if (itemData.quantity > 0) {
                    itemData.quantity = Math.max(0, itemData.quantity - 1);
                    tvQuantity.setText(df.format(itemData.quantity));
                    tvQuantity.setAlpha(itemData.quantity > 0 ? 1.0f : 0.5f);
                }
            });

            View btnPlus = itemView.findViewById(R.id.btn_plus);
            // Plus has no upper bound, so the received quantity may exceed the dispatched one, and
            // it restores full opacity on the quantity text.
            btnPlus.setOnClickListener(v -> {
                itemData.quantity += 1;
                tvQuantity.setText(df.format(itemData.quantity));
                tvQuantity.setAlpha(1.0f);
            });

            View btnRemove = itemView.findViewById(R.id.btn_remove);
            // Remove sets the quantity to zero, which leaves the row out of the invoice and the
            // saved sale, and dims the whole row.
            btnRemove.setOnClickListener(v -> {
                itemData.quantity = 0;
                tvQuantity.setText(df.format(0));
                tvQuantity.setAlpha(0.5f);
                itemView.setAlpha(0.4f);
            });

            llItems.addView(itemView);

            // Add divider
            View divider = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(params);
            divider.setBackgroundColor(0xFFE0E0E0);
            llItems.addView(divider);
        }
    }

    /**
     * Checks the inputs only after the user confirms. Because AlertDialog closes on a button tap,
     * any failed check leaves the user back on the form, where the issue button must be tapped
     * again.
     */
    private void showConfirmDialog() {
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirm_receive_title))
                .setMessage(getString(R.string.confirm_receive_message))
                .setPositiveButton(R.string.action_issue_receipt_note, (dialog, which) -> {
                    int purposePosition = spinnerReceivingPurpose.getSelectedItemPosition();
                    int receivingPurpose;
                    String otherPurposeTitle = null;

                    // A missing or out-of-range spinner position stops with a toast. A valid
                    // position is turned into an int from the parallel values array.
                    if (receivingPurposeValues != null && purposePosition >= 0 && purposePosition < receivingPurposeValues.length) {
                        receivingPurpose = Integer.parseInt(receivingPurposeValues[purposePosition]);
                    } else {
                        Toast.makeText(this, getString(R.string.msg_select_receiving_purpose), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only value 7 requires the free-text title, matching the visibility rule in
                    // the spinner listener. The text is trimmed, so a title of only spaces counts
                    // as empty.
                    if (receivingPurpose == 7) {
                        otherPurposeTitle = etOtherPurpose.getText().toString().trim();
                        if (otherPurposeTitle.isEmpty()) {
                            Toast.makeText(this, getString(R.string.toast_enter_reason), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Collect items with quantity > 0
                    List<Double> receivedQuantities = new ArrayList<>();
                    List<String> receivedNotes = new ArrayList<>();
                    // Both lists keep the order of itemDataList and skip zero-quantity rows.
                    // buildInvoice applies the same filter to find the matching SaleItems, so
                    // index i in these lists lines up with the i-th received item.
                    for (ItemData itemData : itemDataList) {
                        if (itemData.quantity > 0) {
                            receivedQuantities.add(itemData.quantity);
                            receivedNotes.add(itemData.notes);
                        }
                    }

                    // At least one row must have a positive quantity; a note in which every item
                    // has been removed is never issued.
                    if (receivedQuantities.isEmpty()) {
                        Toast.makeText(this, getString(R.string.toast_select_product), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    issueReceiptNote(receivingPurpose, otherPurposeTitle, receivedQuantities, receivedNotes);
                })
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

    /**
     * Runs the whole issue flow off the UI thread: build invoice, resolve provider and endpoint,
     * send, parse the reply, then save on a further executor. A loading dialog covers the work and
     * is dismissed on every path that reaches the UI callbacks.
     */
    private void issueReceiptNote(int receivingPurpose, String otherPurposeTitle,
                                  List<Double> receivedQuantities, List<String> receivedNotes) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getString(R.string.msg_issuing_receipt_note));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // buildInvoice is called here on the background thread because it reads and
                // updates the document type counter in the database.
                Invoice invoice = buildInvoice(receivingPurpose, otherPurposeTitle,
                        receivedQuantities, receivedNotes);

                String provider = sharedPreferences.getString("einvoicing_provider", "");
                // Any environment value other than PRODUCTION, compared case-insensitively, uses
                // the demo account URL; DEMO is the default.
                String env = sharedPreferences.getString("einvoicing_environment", "DEMO");

                String url;
                if ("PRODUCTION".equalsIgnoreCase(env)) {
                    url = ConfigProvider.getBySlug(this, "provider_url", "parochos_account_url", R.string.parochos_account_url);
                } else {
                    url = ConfigProvider.getBySlug(this, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
                }

                // The API key, username and password come from preferences and default to empty
                // strings when not set.
                ProviderCredentials credentials = new ProviderCredentials(
                        sharedPreferences.getString("einvoicing_api_key", ""),
                        url,
                        sharedPreferences.getString("einvoicing_username", ""),
                        sharedPreferences.getString("einvoicing_password", "")
                );

                // The provider name from preferences picks the client; a null result ends the flow
                // with a message before anything is sent.
                EInvoicingProvider apiClient = EInvoicingProviderFactory.getProvider(provider);
                if (apiClient == null) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(ReceiveDeliveryNoteActivity.this,
                                getString(R.string.msg_receipt_note_failed) + getString(R.string.toast_provider_not_found),
                                Toast.LENGTH_LONG).show();
                    });
                    return;
                }

                // The invoice is converted by the mapper and then sent synchronously, which is why
                // this whole block runs on the executor.
                Object invoiceSource = ParochosInvoiceMapper.toParochosSource(invoice);
                JsonObject result = apiClient.sendInvoice(invoiceSource, credentials, this);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    LogHelper.d(TAG, "Response received: " + (result != null ? result.toString() : "null"));

                    // Only a reply whose statusCode equals "Success" counts as issued. A null
                    // reply, a missing field or any other status goes to the failure toast with
                    // the raw JSON.
                    if (result != null && result.has("statusCode") && "Success".equals(result.get("statusCode").getAsString())) {
                        // Mark and UID are optional in the reply and are stored as null when
                        // absent.
                        String mark = result.has("invoiceMark") ? result.get("invoiceMark").getAsString() : null;
                        String uid = result.has("invoiceUid") ? result.get("invoiceUid").getAsString() : null;
                        String qrUrl = null;

                        try {
                            if (result.has("payload")) {
                                JsonObject payloadObj = result.getAsJsonObject("payload");
                                if (payloadObj.has("mydataResponse")) {
                                    String mydataResponse = payloadObj.get("mydataResponse").getAsString();
                                    // Pulls the QR link out of the mydataResponse XML text by
                                    // plain string search. If the tag is missing, indexOf gives -1
                                    // and startIdx becomes 6, which the check below rejects. With
                                    // the tag at index 10, startIdx is 17 and the link runs up to
                                    // the closing tag; its XML escapes are then undone.
                                    int startIdx = mydataResponse.indexOf("<qrUrl>") + 7;
                                    int endIdx = mydataResponse.indexOf("</qrUrl>");
                                    if (startIdx > 6 && endIdx > startIdx) {
                                        qrUrl = mydataResponse.substring(startIdx, endIdx)
                                                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing qrUrl", e);
                        }

                        LogHelper.d(TAG, "Mark: " + mark + ", UID: " + uid + ", QR: " + qrUrl);

                        // Lambdas can capture only effectively final locals, and qrUrl is
                        // reassigned above, so final copies are taken for the save task.
                        String finalQrUrl = qrUrl;
                        Invoice finalInvoice = invoice;

                        // Database writes must leave the UI thread, so saving runs on its own
                        // executor once the provider has accepted the document.
                        ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
                        saveExecutor.execute(() -> {
                            try {
                                // The new sale records the issued document with all money fields
                                // at zero and code 10.1, taking its name, series and number from
                                // the invoice built earlier.
                                Sale sale = new Sale();
                                sale.invoiceMark = mark;
                                sale.invoiceUid = uid;
                                sale.qrUrl = finalQrUrl;
                                sale.timestamp = System.currentTimeMillis();
                                sale.totalAmount = 0.0;
                                sale.paymentMethodName = "";
                                sale.documentTypeName = finalInvoice.InvoiceTypeName;
                                sale.documentTypeSeries = finalInvoice.InvoiceTypeSeries;
                                sale.documentNumber = finalInvoice.InvoiceTypeNumber;
                                sale.totalNetValue = 0.0;
                                sale.totalVatAmount = 0.0;
                                sale.totalGrossAmount = 0.0;
                                sale.documentTypeCode = "10.1";
                                sale.status = "NORMAL";
                                sale.comments = "";
                                sale.syncStatus = 1;

                                LogHelper.d(TAG, "Inserting sale to database...");
                                // The generated id is written back to the sale so the items below
                                // and the QR dialog can refer to it.
                                long saleId = db.saleDao().insert(sale);
                                sale.id = saleId;
                                LogHelper.d(TAG, "Sale inserted with ID: " + saleId);

                                // Insert sale items with received quantities
                                List<SaleItem> saleItemsToInsert = new ArrayList<>();
                                // Re-filters itemDataList by quantity greater than zero, giving
                                // the same items that went into the invoice. Price and VAT are
                                // copied from the original item, although the invoice lines
                                // themselves were sent with zero values.
                                for (int i = 0; i < itemDataList.size(); i++) {
                                    ItemData itemData = itemDataList.get(i);
                                    if (itemData.quantity > 0) {
                                        SaleItem si = new SaleItem();
                                        si.saleId = saleId;
                                        si.name = itemData.saleItem.name;
                                        si.quantity = itemData.quantity;
                                        si.price = itemData.saleItem.price;
                                        si.vatPercentage = itemData.saleItem.vatPercentage;
                                        si.vatAmount = itemData.saleItem.vatAmount;
                                        si.notes = itemData.notes;
                                        si.departmentId = itemData.saleItem.departmentId;
                                        saleItemsToInsert.add(si);
                                    }
                                }
                                db.saleDao().insertAll(saleItemsToInsert);
                                LogHelper.d(TAG, "Inserted " + saleItemsToInsert.size() + " sale items");

                                // Mark original delivery note as RECEIVED
                                if (deliveryNote != null) {
                                    deliveryNote.status = "RECEIVED";
                                    deliveryNote.syncStatusStr = "RECEIVED";
                                    deliveryNote.comments = (deliveryNote.comments != null ? deliveryNote.comments + " | " : "") + "Λήφθηκε μέσω δελτίου ποσοτικής παραλαβής (10.1)";
                                    db.saleDao().update(deliveryNote);
                                    LogHelper.d(TAG, "Original delivery note marked as received: id=" + deliveryNote.id);
                                    // The updated original note is pushed before the new receiving
                                    // document.
                                    SyncRepository.pushSale(this, deliveryNote.id);
                                }

                                SyncRepository.pushSale(this, saleId);

                                // The QR dialog, or the success toast, appears only after the
                                // database work has completed.
                                runOnUiThread(() -> showQrCodeDialog(sale));
                            } catch (Exception e) {
                                Log.e(TAG, "Error inserting sale", e);
                                runOnUiThread(() -> {
                                    Toast.makeText(ReceiveDeliveryNoteActivity.this,
                                            getString(R.string.toast_db_error, e.getMessage()), Toast.LENGTH_LONG).show();
                                });
                            }
                        });
                        saveExecutor.shutdown();
                    } else {
                        // Rejected or empty replies show the raw JSON, or "Unknown error", in a
                        // long toast; the loading dialog was already dismissed above.
                        String errorMsg = result != null ? result.toString() : "Unknown error";
                        Log.e(TAG, "No signing in response: " + errorMsg);
                        Toast.makeText(this, getString(R.string.msg_receipt_note_failed) + ": " + errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error issuing receipt note", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, getString(R.string.msg_receipt_note_failed) + ": " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Builds the 10.1 invoice from the current screen state. It must run off the UI thread,
     * because it reads and advances the document type counter in the database before anything is
     * sent.
     */
    private Invoice buildInvoice(int receivingPurpose, String otherPurposeTitle,
                                 List<Double> receivedQuantities, List<String> receivedNotes) {
        Invoice invoice = new Invoice();

        // Document type 10.1
        invoice.InvoiceTypeCode = "10.1";
        invoice.InvoiceTypeName = "ΔΕΛΤΙΟ ΠΟΣΟΤΙΚΗΣ ΠΑΡΑΛΑΒΗΣ ΣΥΣΧΕΤΙΖΟΜΕΝΟ";
        // With a stored type, the current nextNumber is used and then incremented, saved and
        // pushed; for example, nextNumber 15 gives number "15" and stores 16. The counter advances
        // as soon as the invoice is built, whatever the provider later replies.
        DocumentType docType = db.documentTypeDao().getByCode("10.1");
        if (docType != null) {
            invoice.InvoiceTypeSeries = docType.defaultSeries;
            invoice.InvoiceTypeNumber = String.valueOf(docType.nextNumber);
            docType.nextNumber++;
            db.documentTypeDao().update(docType);
            SyncRepository.pushDocumentTypeNumber(this, docType);
        } else {
            // Without a stored document type, a fixed series and number 1 are used, and nothing is
            // incremented.
            invoice.InvoiceTypeSeries = "ΔΠΠΣ";
            invoice.InvoiceTypeNumber = "1";
        }

        // The date is formatted as yyyy-MM-dd with Locale.US so the digits stay Western whatever
        // the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        invoice.InvoiceDate = sdf.format(new Date());

        // Receiving purpose
        invoice.receivingNotePurpose = receivingPurpose;
        invoice.otherReceivingNotePurposeTitle = otherPurposeTitle;

        // Correlated invoice from original delivery note
        if (deliveryNoteMark != null && !deliveryNoteMark.isEmpty()) {
            try {
                long mark = Long.parseLong(deliveryNoteMark);
                CorrelatedInvoice corrInv = new CorrelatedInvoice(mark, deliveryNoteDocType);
                invoice.correlatedInvoicesList = new ArrayList<>(Arrays.asList(corrInv));
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid delivery note mark: " + deliveryNoteMark);
            }
        }

        // Issuer
        Issuer issuer = new Issuer();
        // Legal name and trading name both come from the same company_name preference.
        issuer.CompanyLegalName = sharedPreferences.getString("company_name", "");
        issuer.CompanyName = sharedPreferences.getString("company_name", "");
        issuer.CompanyActivity = sharedPreferences.getString("company_profession", "");
        issuer.CompanyVatNumber = sharedPreferences.getString("company_vat_number", "");
        issuer.CompanyTaxAuthority = sharedPreferences.getString("company_tax_office", "");
        issuer.CompanyCurrency = "EUR";
        // A single-address list is built from the company_email preference, with a built-in
        // default.
        issuer.CompanyEmails = new ArrayList<>(Arrays.asList(sharedPreferences.getString("company_email", "info@company.com")));
        issuer.CompanyBranch = "0";
        // Both country fields of the Address read company_country_code, defaulting to GR.
        issuer.CompanyAddress = new Address(
                sharedPreferences.getString("company_country_code", "GR"),
                sharedPreferences.getString("company_country_code", "GR"),
                sharedPreferences.getString("company_city", ""),
                sharedPreferences.getString("company_street", ""),
                sharedPreferences.getString("company_street_number", ""),
                sharedPreferences.getString("company_postal_code", "")
        );
        invoice.Issuer = issuer;

        // Customer
        String myAfm = sharedPreferences.getString("company_vat_number", "");
        // A self-delivery is a note whose customer VAT number equals the company's own; an empty
        // or missing customer VAT number never counts as self.
        boolean isSelfCustomer = (deliveryNoteCustomer != null
                && deliveryNoteCustomer.afm != null && !deliveryNoteCustomer.afm.isEmpty()
                && deliveryNoteCustomer.afm.equals(myAfm));

        // A real third-party customer is converted from the stored customer. No customer, or the
        // company itself, gets a built-in counterparty filled with company name and address and a
        // fixed VAT number.
        if (deliveryNoteCustomer != null && !isSelfCustomer) {
            com.lanmerix.easycash.fiscal.models.Customer customer = new com.lanmerix.easycash.fiscal.models.Customer(deliveryNoteCustomer, null);
            invoice.Customer = customer;
        } else {
            com.lanmerix.easycash.fiscal.models.Customer customer = new com.lanmerix.easycash.fiscal.models.Customer();
            customer.CustomerName = sharedPreferences.getString("company_name", "");
            customer.CustomerVatNumber = "000000000";
            customer.CustomerTaxAuthority = "";
            customer.CustomerBranch = "0";
            customer.CustomerAddress = new Address(
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_city", ""),
                    sharedPreferences.getString("company_street", ""),
                    sharedPreferences.getString("company_street_number", ""),
                    sharedPreferences.getString("company_postal_code", "")
            );
            invoice.Customer = customer;
        }

        // Line Items with received quantities, prices at zero
        List<LineItem> lstLineItem = new ArrayList<>();
        int lineNumber = 1;
        // Collects the SaleItems with the same quantity filter used in showConfirmDialog, so
        // originalItems.get(i) pairs with receivedQuantities.get(i). If the two filters ever
        // differ, the quantities shift onto the wrong items or get() goes out of range.
        List<SaleItem> originalItems = new ArrayList<>();
        for (ItemData itemData : itemDataList) {
            if (itemData.quantity > 0) {
                originalItems.add(itemData.saleItem);
            }
        }
        for (int i = 0; i < originalItems.size(); i++) {
            SaleItem saleItem = originalItems.get(i);
            double receivedQty = receivedQuantities.get(i);
            // Notes fall back to an empty string when the notes list is null or shorter than the
            // item list.
            String notes = (receivedNotes != null && i < receivedNotes.size()) ? receivedNotes.get(i) : "";

            LineItem lineItem = new LineItem();
            // Line numbers start at 1 and count only the received items, so skipped rows leave no
            // gaps.
            lineItem.LineNumber = String.valueOf(lineNumber++);
            lineItem.Name = saleItem.name;
            lineItem.Quantity = receivedQty;
            lineItem.MeasurementUnit = "1";

            // Prices zeroed out
            lineItem.UnitPrice = 0.0;
            lineItem.Total = 0.0;
            lineItem.VATCategory = "8";
            lineItem.VATPerc = 0;
            lineItem.VATAmount = 0.0;
            lineItem.TotalWithVAT = 0.0;
            lineItem.incomeClassification = new IncomeClassification(null, "category3", 0.0);

            lstLineItem.add(lineItem);
        }
        invoice.lstLineItem = lstLineItem;

        // Summary - all zero for 10.1
        Summary summary = new Summary();
        summary.totalNetValue = 0.0;
        summary.totalVatAmount = 0.0;
        summary.totalGrossValue = 0.0;
        summary.totalOtherTaxesAmount = 0.0;
        summary.totalFeesAmount = 0.0;
        summary.totalStampDutyAmount = 0.0;
        summary.totalWithheldAmount = 0.0;
        summary.totalDeductionsAmount = 0.0;
        summary.incomeClassification = new ArrayList<>();
        invoice.Summary = summary;
        invoice.Payment = null;

        return invoice;
    }

    /**
     * Shows the issued document's QR code with print and close buttons when the reply carried a QR
     * link; otherwise it shows a success toast with the mark. Both paths end by finishing the
     * activity.
     */
    private void showQrCodeDialog(Sale sale) {
        LogHelper.d(TAG, "showQrCodeDialog called, sale=" + (sale != null ? "id=" + sale.id + " mark=" + sale.invoiceMark + " qrUrl=" + sale.qrUrl : "null"));
        if (sale != null && sale.qrUrl != null && !sale.qrUrl.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
            builder.setView(dialogView);

            ImageView ivQrCode = dialogView.findViewById(R.id.iv_qr_code);
            try {
                // A 300 by 300 bitmap is made by SaleDetailActivity's helper. If generation fails,
                // the dialog still opens with an empty image.
                Bitmap qrCodeBitmap = SaleDetailActivity.createQrCodeBitmap(sale.qrUrl, 300, 300);
                ivQrCode.setImageBitmap(qrCodeBitmap);
            } catch (com.google.zxing.WriterException e) {
                Log.e(TAG, "QR generation failed", e);
            }

            final androidx.appcompat.app.AlertDialog qrDialog = builder.create();
            // Any way of dismissing the QR dialog, whether the close button or back, finishes the
            // activity.
            qrDialog.setOnDismissListener(d -> finish());

            dialogView.findViewById(R.id.btn_print).setOnClickListener(v -> {
                // Only the "bluetooth" and "ip" printer types are handled; any other value makes
                // the print button do nothing, with no message.
                String printerType = sharedPreferences.getString("printer_type", "");
                com.lanmerix.easycash.services.ReceiptPrinter receiptPrinter = null;
                if ("bluetooth".equals(printerType)) {
                    receiptPrinter = new com.lanmerix.easycash.services.BluetoothReceiptPrinter();
                } else if ("ip".equals(printerType)) {
                    receiptPrinter = new com.lanmerix.easycash.services.IpReceiptPrinter();
                }
                if (receiptPrinter != null) {
                    Toast.makeText(this, getString(R.string.toast_printing), Toast.LENGTH_SHORT).show();
                    com.lanmerix.easycash.services.ReceiptPrinter finalPrinter = receiptPrinter;
                    String address = "bluetooth".equals(printerType) ? sharedPreferences.getString("printer_bluetooth_address", "")
                            : sharedPreferences.getString("printer_ip_address", "") + ":" + sharedPreferences.getString("ip_printer_port", "9100");
                    ExecutorService printExecutor = Executors.newSingleThreadExecutor();
                    // Printing runs on its own executor. It passes the saved sale with an empty
                    // item list and zero amounts, and reports success or a generic error through
                    // toasts on the UI thread.
                    printExecutor.execute(() -> {
                        try {
                            finalPrinter.printReceipt(this, address, sale, new ArrayList<>(), new com.lanmerix.easycash.models.PaymentMethod(
                                    sale.paymentMethodName, null, null, true, 0), null, null, "", 0.0, 0.0, 0.0);
                            runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_print_success), Toast.LENGTH_SHORT).show());
                        } catch (Exception e) {
                            runOnUiThread(() -> Toast.makeText(this,
                                    getString(R.string.msg_print_generic_error), Toast.LENGTH_SHORT).show());
                        }
                    });
                    printExecutor.shutdown();
                }
            });

            dialogView.findViewById(R.id.btn_close).setOnClickListener(v -> qrDialog.dismiss());

            qrDialog.show();
        } else {
            LogHelper.d(TAG, "No QR URL, showing toast and finishing");
            // The success message uses the sale's mark, or an empty string when the sale is null,
            // and the screen closes right away.
            Toast.makeText(this, getString(R.string.msg_receipt_note_success,
                    sale != null ? sale.invoiceMark : ""), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
