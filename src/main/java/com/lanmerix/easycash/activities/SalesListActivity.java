/*
 * Shows a list of sales, either every sale in a chosen date range or all sales of one customer
 * passed in the Intent, and lets the user narrow it by document type, payment method, backend sync
 * status and mydata status. Loading runs on a background thread; the UI thread then stores the
 * result in allSalesForPeriod and rebuilds the adapter and the filter dropdowns from that list.
 * Every later filter change re-filters that list in memory without touching the database.
 * Quick-select chips and date pickers change calendarFrom and calendarTo and reload. Tapping a sale
 * opens SaleDetailActivity, or fills a side panel when the layout has a detail container.
 */
package com.lanmerix.easycash.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.SalesAdapter;
import com.lanmerix.easycash.databinding.ActivitySalesListBinding;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.SyncStatusUi;
import com.google.android.material.color.MaterialColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class SalesListActivity extends ThemeAwareActivity implements SalesAdapter.OnSaleClickListener {

    // --- ΚΛΕΙΔΙΑ ΓΙΑ ΤΟ INTENT ---
    public static final String EXTRA_CUSTOMER_ID = "customer_id";
    public static final String EXTRA_CUSTOMER_NAME = "customer_name";

    /**
     * Codes stored in a sale's syncStatusStr, kept index for index with mydataStatusLabels:
     * codeForLabel turns the label picked at position i into the code at position i, so adding or
     * reordering a status needs the same change in both lists. Position 0 pairs the All label with
     * an empty code, which applyFilters treats as no constraint.
     */
    private static final List<String> MYDATA_STATUS_CODES = List.of(
            "",
            "ONLINE_SUCCESS",
            "PENDING_AADE_MARK",
            "PENDING_PROVIDER_SYNC",
            "SYNC_ERROR",
            "REJECTED",
            "DUPLICATE_INVOICE",
            "CANCELLED",
            "PENDING_PAROCHOS_LOOKUP"
    );
    /**
     * Codes compared with String.valueOf(sale.syncStatus), parallel to backendStatusLabels: the
     * second label maps to "0" and the third to "1", while position 0 is the All option.
     */
    private static final List<String> BACKEND_STATUS_CODES = List.of("", "0", "1");

    private ActivitySalesListBinding binding;
    private SalesAdapter adapter;
    private AppDatabase db;
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    private int panelGeneration = 0;

    // Μεταβλητή για φιλτράρισμα βάσει πελάτη
    private long customerId = -1;

    // Μεταβλητή για εντοπισμό Landscape Mode (Tablets)
    private boolean isLandscape = false;

    /**
     * Both stay null when a customer id was passed, because initDateFilters then never runs;
     * onCreate and onResume check for null before reading them.
     */
    private Calendar calendarFrom, calendarTo;

    // --- Instance variables for Filters ---
    private List<Sale> allSalesForPeriod = new ArrayList<>();
    /**
     * Filled in setupFilterSpinners and read by applyFilters through codeForLabel; each must stay
     * in the same order as its matching code list.
     */
    private List<String> mydataStatusLabels = new ArrayList<>();
    private List<String> backendStatusLabels = new ArrayList<>();
    // --- End Filters Instance Variables ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySalesListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());
        // Two-pane mode is decided only by whether the inflated layout contains detail_container,
        // not by the actual screen orientation.
        isLandscape = findViewById(R.id.detail_container) != null;
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.rvSales.setLayoutManager(new LinearLayoutManager(this));

        // --- Listener για το Toggle των Φίλτρων ---
        if (binding.btnToggleFilters != null) {
            // Flips the advanced filter panel based on its current visibility and shows the up
            // arrow while open, the down arrow while closed.
            binding.btnToggleFilters.setOnClickListener(v -> {
                boolean isVisible = binding.layoutAdvancedFilters.getVisibility() == View.VISIBLE;
                binding.layoutAdvancedFilters.setVisibility(isVisible ? View.GONE : View.VISIBLE);

                // Αλλαγή της εικόνας του κουμπιού για οπτική ανατροφοδότηση
                binding.btnToggleFilters.setIcon(getDrawable(isVisible ?
                        R.drawable.ic_arrow_drop_down : R.drawable.ic_arrow_drop_up));
            });
        }

        // --- Listener για το Καθαρισμό ---
        View btnClear = findViewById(R.id.btn_clear_filters);
        if (btnClear != null) {
            // Empties all four dropdowns; the false argument sets the text without running the
            // dropdown's own filtering. applyFilters then sees four empty values and shows the
            // full loaded list.
            btnClear.setOnClickListener(v -> {
                binding.spinnerDocumentType.setText("", false);
            binding.spinnerPaymentMethod.setText("", false);
            binding.spinnerBackendStatus.setText("", false);
            binding.spinnerMydataStatus.setText("", false);

            applyFilters(); // Εφαρμογή του καθαρού φίλτρου
        });
    }
        // --- ΛΟΓΙΚΗ ΦΙΛΤΡΑΡΙΣΜΑΤΟΣ ---
        customerId = getIntent().getLongExtra(EXTRA_CUSTOMER_ID, -1);
    String customerName = getIntent().getStringExtra(EXTRA_CUSTOMER_NAME);

    // An id other than -1 switches to customer mode: the filters card is hidden, the title uses
    // the customer name or a generic label, and no date range is set up.
    if (customerId != -1) {
            // Αν έχουμε ID πελάτη, δείχνουμε τίτλο και κρύβουμε τα φίλτρα.
            // ΣΗΜΑΝΤΙΚΟ: Ελέγχουμε αν το cardFilters υπάρχει πριν το καλέσουμε
            if (binding.cardFilters != null) {
                binding.cardFilters.setVisibility(View.GONE);
            }
            String realTitle = getString(R.string.title_sales_for_customer_fmt, 
                    customerName != null ? customerName : getString(R.string.label_customer));
            binding.toolbar.setTitle(realTitle);
        } else {
            // Αν δεν έχουμε ID, φορτώνουμε όλες τις πωλήσεις με τα προεπιλεγμένα φίλτρα ημερομηνίας.
            binding.toolbar.setTitle(getString(R.string.title_sales_list));
            // Sets both calendars to today for the initial load below. In customer mode they stay
            // null, so that load gets 0 and Long.MAX_VALUE, which loadSales ignores in its
            // customer branch.
            initDateFilters();
        }

        // Αρχική φόρτωση (με βάση την ημερομηνία ή τον πελάτη)
        loadSales(calendarFrom != null ? calendarFrom.getTimeInMillis() : 0,
                calendarTo != null ? calendarTo.getTimeInMillis() : Long.MAX_VALUE);
}

    // --- Επαναφόρτωση δεδομένων κατά την επιστροφή ---
    @Override
    protected void onResume() {
        // Reloads the active range each time the screen comes back, including right after
        // onCreate; in customer mode both calendars are null, so no reload happens here.
        super.onResume();
        // Φορτώνουμε ξανά τις πωλήσεις στο φίλτρο ημερομηνίας που είναι ενεργό
        if (calendarFrom != null && calendarTo != null) {
            loadSales(calendarFrom.getTimeInMillis(), calendarTo.getTimeInMillis());
        }
    }

    @Override
    protected void onDestroy() {
        dbExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Sets calendarFrom to 00:00:00 and calendarTo to 23:59:59 of today and writes both as
     * dd/MM/yyyy. The calendars are created before the pickers and chips are wired because those
     * listeners read and change them.
     */
    private void initDateFilters() {
        calendarFrom = Calendar.getInstance();
        calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        calendarFrom.set(Calendar.MINUTE, 0);
        calendarFrom.set(Calendar.SECOND, 0);

        calendarTo = Calendar.getInstance();
        calendarTo.set(Calendar.HOUR_OF_DAY, 23);
        calendarTo.set(Calendar.MINUTE, 59);
        calendarTo.set(Calendar.SECOND, 59);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        if (binding.etDateFrom != null) binding.etDateFrom.setText(sdf.format(calendarFrom.getTime()));
        if (binding.etDateTo != null) binding.etDateTo.setText(sdf.format(calendarTo.getTime()));

        setupDatePickers();
        setupQuickSelectChips();
        
        // Αρχική επιλογή Chip
        if (binding.chipGroupQuickSelect != null) {
            // Posting runs the check later on the UI thread; checking chip_today fires the
            // listener from setupQuickSelectChips, which recomputes today's range and reloads.
            binding.chipGroupQuickSelect.post(() -> binding.chipGroupQuickSelect.check(R.id.chip_today));
        }
    }

    /**
     * Queries on the activity's single-thread executor so the database is not read on the UI
     * thread, then switches back to store the result, install a new SalesAdapter, rebuild the
     * dropdowns and reapply their current values. The from and to bounds go straight to
     * getSalesBetweenDates and are unused in customer mode.
     */
    private void loadSales(long from, long to) {
        dbExecutor.execute(() -> {
            List<Sale> loaded;
            // Με έγκυρο customerId φορτώνουμε τις πωλήσεις του πελάτη.
            if (customerId != -1) {
                loaded = db.saleDao().getSalesForCustomer(customerId);
            } else {
                // Διαφορετικά φορτώνουμε όλες τις πωλήσεις για την περίοδο.
                loaded = db.saleDao().getSalesBetweenDates(from, to);
            }
            runOnUiThread(() -> {
                allSalesForPeriod = loaded;
                adapter = new SalesAdapter(allSalesForPeriod, this); // Start with all sales
                binding.rvSales.setAdapter(adapter);
                // Must run after allSalesForPeriod is replaced, because the document type and
                // payment method choices are taken from it.
                setupFilterSpinners(); // Populate filters AFTER loading sales
                if (binding.spinnerDocumentType != null) applyFilters();
            });
        });
    }

    // --- Populate Spinners ---
    private void setupFilterSpinners() {
        if (binding.spinnerDocumentType == null) return; // Exit if spinners aren't in layout

        // Populate Document Types from loaded data
        List<String> docTypes = new ArrayList<>();
        docTypes.add(""); // Add "All" option
        // Distinct names in first-seen order, with a missing name listed once as "N/A"; for
        // example names Receipt, null, Receipt, Invoice give "", Receipt, N/A, Invoice.
        docTypes.addAll(allSalesForPeriod.stream()
                .map(s -> s.documentTypeName != null ? s.documentTypeName : "N/A") // Handle null names
                .distinct()
                .collect(Collectors.toList()));

        // Populate Payment Methods from loaded data
        List<String> payMethods = new ArrayList<>();
        payMethods.add(""); // Add "All" option
        payMethods.addAll(allSalesForPeriod.stream()
                .map(s -> s.paymentMethodName != null ? s.paymentMethodName : "N/A") // Handle null names
                .distinct()
                .collect(Collectors.toList()));

        // Populate MyData Statuses (use translated labels)
        mydataStatusLabels = List.of(
                getString(R.string.status_all),
                getString(R.string.status_online_success),
                getString(R.string.status_pending_aade_mark),
                getString(R.string.status_pending_provider_sync),
                getString(R.string.status_sync_error),
                getString(R.string.status_rejected),
                getString(R.string.status_duplicate_invoice),
                getString(R.string.status_dispatch_cancelled),
                getString(R.string.status_pending_parochos_lookup)
        );

        // Populate Backend Statuses
        backendStatusLabels = List.of(
                getString(R.string.status_all),
                getString(R.string.status_backend_synced),
                getString(R.string.status_backend_pending)
        );


        // Create adapters
        ArrayAdapter<String> docAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, docTypes);
        // Each dropdown gets a new adapter on every load, so its choices follow the currently
        // loaded sales.
        binding.spinnerDocumentType.setAdapter(docAdapter);

        ArrayAdapter<String> payAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, payMethods);
        binding.spinnerPaymentMethod.setAdapter(payAdapter);

        ArrayAdapter<String> backendStatusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, backendStatusLabels);
        binding.spinnerBackendStatus.setAdapter(backendStatusAdapter);

        ArrayAdapter<String> mydataStatusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, mydataStatusLabels);
        binding.spinnerMydataStatus.setAdapter(mydataStatusAdapter);

        // Set Listeners to apply filters on selection
        binding.spinnerDocumentType.setOnItemClickListener((parent, view, position, id) -> applyFilters());
        // Picking any entry re-filters the in-memory list; no database query runs.
        binding.spinnerPaymentMethod.setOnItemClickListener((parent, view, position, id) -> applyFilters());
        binding.spinnerBackendStatus.setOnItemClickListener((parent, view, position, id) -> applyFilters());
        binding.spinnerMydataStatus.setOnItemClickListener((parent, view, position, id) -> applyFilters());
    }

    // --- Apply Filters ---
    private void applyFilters() {
        // Document type and payment method are compared as shown text, while the two status
        // dropdowns are turned back into stored codes through codeForLabel. An empty value
        // disables that filter, the four filters combine with AND, and the result goes into a new
        // adapter.
        String docType = binding.spinnerDocumentType.getText().toString();
        String payMethod = binding.spinnerPaymentMethod.getText().toString();
        String backendStatus = codeForLabel(
                binding.spinnerBackendStatus.getText().toString(),
                backendStatusLabels,
                BACKEND_STATUS_CODES);
        String mydataStatus = codeForLabel(
                binding.spinnerMydataStatus.getText().toString(),
                mydataStatusLabels,
                MYDATA_STATUS_CODES);


        // For example, picking the third backend label gives code "1", so only sales whose
        // syncStatus prints as "1" remain; a null documentTypeName or paymentMethodName matches
        // only the N/A entry, and a null syncStatusStr never matches a non-empty filter.
        List<Sale> filteredSales = allSalesForPeriod.stream()
                .filter(s -> docType.isEmpty() || (s.documentTypeName != null ? s.documentTypeName : "N/A").equals(docType))
                .filter(s -> payMethod.isEmpty() || (s.paymentMethodName != null ? s.paymentMethodName : "N/A").equals(payMethod))
                .filter(s -> backendStatus.isEmpty() || String.valueOf(s.syncStatus).equals(backendStatus))
                .filter(s -> mydataStatus.isEmpty() || (s.syncStatusStr != null && s.syncStatusStr.equals(mydataStatus)))
                .collect(Collectors.toList());

        adapter = new SalesAdapter(filteredSales, this);
        binding.rvSales.setAdapter(adapter);
    }

    /**
     * Finds the label's position in labels and returns the code at that position, e.g. the fourth
     * mydata label (index 3) gives "PENDING_PROVIDER_SYNC". Null or empty text, a null labels
     * list, unknown text or a position beyond codes all give an empty code, meaning no filter.
     */
    private static String codeForLabel(String label, List<String> labels, List<String> codes) {
        if (label == null || label.isEmpty() || labels == null) return "";
        int idx = labels.indexOf(label);
        return (idx >= 0 && idx < codes.size()) ? codes.get(idx) : "";
    }

    // --- ΛΟΓΙΚΗ ΚΛΙΚ ΣΤΗ ΛΙΣΤΑ ---
    @Override
    public void onSaleClick(Sale sale) {
        // Two-pane layouts fill the side panel in place; otherwise SaleDetailActivity opens with
        // the sale id under "extra_sale_id", the same key the panel's reprint button uses.
        if (isLandscape) {
            // Σε Tablet: Εμφάνιση λεπτομερειών στον πίνακα της δεξιάς πλευράς
            showSaleDetailsInSidePanel(sale);
        } else {
            // Σε Κινητό: Κανονικό άνοιγμα της Activity λεπτομερειών
            Intent intent = new Intent(this, SaleDetailActivity.class);
            intent.putExtra("extra_sale_id", sale.id);
            startActivity(intent);
        }
    }

    /**
     * Fills the embedded detail view from the Sale already in memory; only the item rows are read
     * from the database. Every lookup is null-checked, so a layout missing a view just skips that
     * part, and if sale_detail_view is missing only the empty state is hidden. The detail view's
     * own app bar, PDF and refund buttons are hidden here.
     */
    private void showSaleDetailsInSidePanel(Sale sale) {
        View emptyState = findViewById(R.id.layout_empty_details);
        if (emptyState != null) emptyState.setVisibility(View.GONE);

        View detailView = findViewById(R.id.sale_detail_view);
        if (detailView == null) return;
        detailView.setVisibility(View.VISIBLE);

        TextView tvDocType = detailView.findViewById(R.id.tv_sale_detail_document_type);
        TextView tvDate = detailView.findViewById(R.id.tv_sale_detail_date);
        TextView tvNet = detailView.findViewById(R.id.tv_sale_detail_net_total);
        TextView tvVat = detailView.findViewById(R.id.tv_sale_detail_vat_total);
        TextView tvTotal = detailView.findViewById(R.id.tv_sale_detail_total);
        TextView tvPayment = detailView.findViewById(R.id.tv_sale_detail_payment_method);
        TextView tvMark = detailView.findViewById(R.id.tv_sale_detail_mark);
        android.widget.ImageView ivQr = detailView.findViewById(R.id.iv_sale_detail_qr_code);
        LinearLayout llItems = detailView.findViewById(R.id.ll_sale_detail_items);
        View detailToolbar = detailView.findViewById(R.id.app_bar_container);

        if (detailToolbar != null) detailToolbar.setVisibility(View.GONE);

        if (tvDocType != null) {
            tvDocType.setText(sale.documentTypeName != null ? sale.documentTypeName.toUpperCase() : getString(R.string.text_fallback_document_type));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        if (tvDate != null) tvDate.setText(sdf.format(new Date(sale.timestamp)));
        // Locale.US keeps a dot as decimal separator, e.g. 12.5 becomes "12.50 €".
        if (tvNet != null) tvNet.setText(String.format(Locale.US, "%.2f €", sale.totalNetValue));
        if (tvVat != null) tvVat.setText(String.format(Locale.US, "%.2f €", sale.totalVatAmount));
        if (tvTotal != null) tvTotal.setText(String.format(Locale.US, "%.2f €", sale.totalGrossAmount));
        if (tvPayment != null) {
            String pm = sale.paymentMethodName != null ? sale.paymentMethodName : getString(R.string.label_cash_payment);
            tvPayment.setText(getString(R.string.label_payment_method_format, pm));
        }

        if (tvMark != null) tvMark.setText("MARK: " + (sale.invoiceMark != null ? sale.invoiceMark : "---"));

        TextView tvSyncWarning = detailView.findViewById(R.id.tv_sale_sync_warning);
        if (tvSyncWarning != null) {
            // A result of 0 means the status has no explanation and the warning is hidden. For
            // REJECTED and SYNC_ERROR, non-blank sale comments are appended after a blank line;
            // the text color comes from SyncStatusUi.colorRes for the same status.
            int explRes = SyncStatusUi.explanationRes(sale.syncStatusStr);
            if (explRes != 0) {
                String msg = getString(explRes);
                if ("REJECTED".equals(sale.syncStatusStr)
                        || "SYNC_ERROR".equals(sale.syncStatusStr)) {
                    if (sale.comments != null && !sale.comments.trim().isEmpty()) {
                        msg += "\n\n" + sale.comments;
                    }
                }
                tvSyncWarning.setVisibility(View.VISIBLE);
                tvSyncWarning.setText(msg);
                tvSyncWarning.setTextColor(
                        androidx.core.content.ContextCompat.getColor(this, SyncStatusUi.colorRes(sale.syncStatusStr)));
            } else {
                tvSyncWarning.setVisibility(View.GONE);
            }
        }

        if (ivQr != null) {
            // Drawn at 400 by 400 from qrUrl each time a sale is shown; a null or empty URL clears
            // the image so the previous sale's code is not left visible.
            if (sale.qrUrl != null && !sale.qrUrl.isEmpty()) {
                try {
                    android.graphics.Bitmap bitmap = SaleDetailActivity.createQrCodeBitmap(sale.qrUrl, 400, 400);
                    ivQr.setImageBitmap(bitmap);
                } catch (com.google.zxing.WriterException e) {
                    throw new RuntimeException(e);
                }
            } else {
                ivQr.setImageDrawable(null);
            }
        }

        if (llItems != null) {
            // Cleared before the background load so rows of the previously shown sale vanish at
            // once; this sale's rows are added later on the UI thread.
            llItems.removeAllViews();
            final int panelToken = ++panelGeneration;
            dbExecutor.execute(() -> {
                List<SaleItem> items = db.saleDao().getSaleItemsForSale(sale.id);
                runOnUiThread(() -> {
                    if (panelToken != panelGeneration) return;
                    int count = 0;
                    for (SaleItem item : items) {
                        View row = android.view.LayoutInflater.from(this).inflate(R.layout.item_report_row, llItems, false);
                        ((TextView) row.findViewById(R.id.tv_item_name)).setText(item.name);
                        ((TextView) row.findViewById(R.id.tv_item_amount)).setText(String.format(Locale.US, "%.2f €", item.getNetTotalAmount()));

                        // Rows at even positions (first, third, ...) get the
                        // colorSurfaceContainerHighest color, giving alternating stripes; 0 is
                        // used if the theme lacks the attribute.
                        if (count % 2 == 0) {
                            row.setBackgroundColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurfaceContainerHighest, 0));
                        }
                        llItems.addView(row);
                        count++;
                    }
                });
            });
        }

        View btnReprint = detailView.findViewById(R.id.btn_sale_detail_reprint);
        if (btnReprint != null) {
            // Opens the full detail screen for this sale, where the actions hidden in the panel
            // are available.
            btnReprint.setOnClickListener(v -> {
                Intent intent = new Intent(this, SaleDetailActivity.class);
                intent.putExtra("extra_sale_id", sale.id);
                startActivity(intent);
            });
        }

        View btnPdf = detailView.findViewById(R.id.btn_generate_pdf);
        if (btnPdf != null) btnPdf.setVisibility(View.GONE);

        View btnRefund = detailView.findViewById(R.id.btn_sale_detail_refund);
        if (btnRefund != null) btnRefund.setVisibility(View.GONE);
    }

    /**
     * Uses the first checked chip, recomputes the range from the current time, updates the date
     * fields and reloads. Today and yesterday span 00:00 to 23:59 of that day; this month runs
     * from the 1st at 00:00 to today at 23:59, so on the 15th it covers the 1st through the 15th.
     * An unmatched chip id keeps the calendars but still reloads.
     */
    private void setupQuickSelectChips() {
        if (binding.chipGroupQuickSelect == null) return;

        binding.chipGroupQuickSelect.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // An empty selection comes from clearCheck in the date pickers; returning here avoids
            // a second reload after a manual date change.
            if (checkedIds.isEmpty()) return;
            int checkedId = checkedIds.get(0);
            
            Calendar now = Calendar.getInstance();

            if (checkedId == R.id.chip_today) {
                calendarFrom.setTime(now.getTime());
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0); calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0); calendarFrom.set(Calendar.MILLISECOND, 0);
                calendarTo.setTime(now.getTime());
                calendarTo.set(Calendar.HOUR_OF_DAY, 23); calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59); calendarTo.set(Calendar.MILLISECOND, 999);
            } else if (checkedId == R.id.chip_yesterday) {
                // Moving now back one day before copying it shifts both ends to the previous date,
                // across month and year boundaries too.
                now.add(Calendar.DAY_OF_YEAR, -1);
                calendarFrom.setTime(now.getTime());
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0); calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0); calendarFrom.set(Calendar.MILLISECOND, 0);
                calendarTo.setTime(now.getTime());
                calendarTo.set(Calendar.HOUR_OF_DAY, 23); calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59); calendarTo.set(Calendar.MILLISECOND, 999);
            } else if (checkedId == R.id.chip_this_month) {
                calendarFrom.setTime(now.getTime());
                calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0); calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0); calendarFrom.set(Calendar.MILLISECOND, 0);
                calendarTo.setTime(now.getTime());
                calendarTo.set(Calendar.HOUR_OF_DAY, 23); calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59); calendarTo.set(Calendar.MILLISECOND, 999);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            if (binding.etDateFrom != null) binding.etDateFrom.setText(sdf.format(calendarFrom.getTime()));
            if (binding.etDateTo != null) binding.etDateTo.setText(sdf.format(calendarTo.getTime()));
            loadSales(calendarFrom.getTimeInMillis(), calendarTo.getTimeInMillis());
        });
    }

    /**
     * Each picker opens at its calendar's date and on confirm changes only year, month and day,
     * keeping the time of day, so a start set by a chip stays at 00:00 and an end at 23:59. The
     * month from DatePickerDialog is zero-based, matching Calendar. The chip selection is cleared
     * afterwards because the range no longer matches a preset.
     */
    private void setupDatePickers() {
        if (binding.etDateFrom == null || binding.etDateTo == null) return;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        binding.etDateFrom.setOnClickListener(v -> new DatePickerDialog(this, (view, y, m, d) -> {
            calendarFrom.set(y, m, d);
            loadSales(calendarFrom.getTimeInMillis(), calendarTo.getTimeInMillis());
            binding.etDateFrom.setText(sdf.format(calendarFrom.getTime()));
            binding.chipGroupQuickSelect.clearCheck(); // Αποεπιλογή chip όταν η ημερομηνία αλλάζει χειροκίνητα
        }, calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH)).show());

        binding.etDateTo.setOnClickListener(v -> new DatePickerDialog(this, (view, y, m, d) -> {
            calendarTo.set(y, m, d);
            loadSales(calendarFrom.getTimeInMillis(), calendarTo.getTimeInMillis());
            binding.etDateTo.setText(sdf.format(calendarTo.getTime()));
            binding.chipGroupQuickSelect.clearCheck(); // Αποεπιλογή chip
        }, calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH)).show());
    }
}
