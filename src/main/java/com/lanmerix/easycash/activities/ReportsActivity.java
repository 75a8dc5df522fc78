/*
 * Shows a sales report for a chosen time range and lets the user print it, share it or email it,
 * and also pulls pending AADE marks from the configured e-invoicing provider. Quick-select chips,
 * the date pickers and the business-day switch all set calendarFrom and calendarTo and then call
 * generateReport. generateReport adds up sales on a worker thread into the final* fields, then
 * draws cards on the UI thread. The PDF, email, share and print paths only read those fields, so
 * they show the last finished report instead of querying again. The AADE path lists pending sales,
 * asks for confirmation, fetches marks one sale at a time and then regenerates the report.
 */
package com.lanmerix.easycash.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityReportsBinding;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.EInvoicingProviderFactory;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.logic.PdfReportGenerator;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.ReportSummaryItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.User;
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
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.EmailSender;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.SessionManager;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each background job runs on one shared single-thread executor and hands its result back through
 * runOnUiThread. The callbacks check isFinishing or isDestroyed before they show anything.
 */
public class ReportsActivity extends ThemeAwareActivity {

    private ActivityReportsBinding binding;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Inclusive bounds of the report range. performQuickSelect and the date pickers change them in
     * place, and the PDF and print paths read them again later for their range text.
     */
    private Calendar calendarFrom = Calendar.getInstance();
    private Calendar calendarTo = Calendar.getInstance();
    /**
     * Each dialog reference is kept so that repeating an action can first dismiss the earlier
     * dialog, and onDestroy can close whatever is still showing.
     */
    private LoadingDialog pdfProgressDialog;
    private LoadingDialog printProgressDialog;
    private LoadingDialog aadeProgressDialog;
    private AlertDialog aadeMarksDialog;
    private DatePickerDialog datePickerDialogFrom;
    private DatePickerDialog datePickerDialogTo;

    /**
     * Results of the latest generateReport run. They are written on its worker thread and read by
     * the card rendering, generatePdfAndAction and printReport. Credit notes are already
     * subtracted in these values.
     */
    private double finalTotalGross = 0.0;
    private double finalTotalNet = 0.0;
    private double finalTotalVat = 0.0;
    private double finalTotalTips = 0.0;
    /**
     * Each list holds one ReportSummaryItem per key and is replaced with a new list on every report
     * run. Entries follow HashMap iteration order, so they are not sorted by amount or name.
     */
    private List<ReportSummaryItem> finalSalesByDepartment = new ArrayList<>();
    private List<ReportSummaryItem> finalSalesByPaymentMethod = new ArrayList<>();
    private List<ReportSummaryItem> finalSalesByDocumentType = new ArrayList<>();
    private List<ReportSummaryItem> finalSalesByVatRate = new ArrayList<>();
    private List<ReportSummaryItem> finalSalesByUser = new ArrayList<>();
    private List<ReportSummaryItem> finalSalesByTaxFee = new ArrayList<>();
    private List<ReportSummaryItem> finalSalesByDiscount = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the AADE fetch action is handled here; any other item goes to the superclass.
        if (id == R.id.action_fetch_aade_marks) {
            fetchAadeMarksManually();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReportsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The database is only used inside background executors in this class.
        db = AppDatabase.getDatabase(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow just closes the activity.
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // These listeners must exist before the default chip check below, because that check is
        // what triggers the first report.
        setupDatePickers();
        setupButtons();
        setupQuickSelectChips();
        setupBusinessDaySwitch();

        // Role-based access control
        if (!SessionManager.getInstance().isManager()) {
            // Non-managers keep the business-day switch but lose the chips and the editable date
            // fields.
            lockUiForCashier();
        }

        // Default selection: Today
        binding.chipGroupQuickSelect.post(() -> {
            // Posting delays the check until after onCreate returns. The chip listener installed
            // above then runs performQuickSelect for today, which sets the range and produces the
            // first report.
            binding.chipGroupQuickSelect.check(R.id.chip_today);
        });
    }

    @Override
    protected void onDestroy() {
        // Dismiss any open dialogs to avoid WindowLeaked crashes
        if (pdfProgressDialog != null && pdfProgressDialog.isShowing()) {
            pdfProgressDialog.dismiss();
            pdfProgressDialog = null;
        }
        if (printProgressDialog != null && printProgressDialog.isShowing()) {
            printProgressDialog.dismiss();
            printProgressDialog = null;
        }
        if (aadeProgressDialog != null && aadeProgressDialog.isShowing()) {
            aadeProgressDialog.dismiss();
            aadeProgressDialog = null;
        }
        if (aadeMarksDialog != null && aadeMarksDialog.isShowing()) {
            aadeMarksDialog.dismiss();
            aadeMarksDialog = null;
        }
        if (datePickerDialogFrom != null && datePickerDialogFrom.isShowing()) {
            datePickerDialogFrom.dismiss();
            datePickerDialogFrom = null;
        }
        if (datePickerDialogTo != null && datePickerDialogTo.isShowing()) {
            datePickerDialogTo.dismiss();
            datePickerDialogTo = null;
        }
        executor.shutdown();
        super.onDestroy();
    }

    private void setupBusinessDaySwitch() {
        // The preference only sets the switch's starting state. Toggling it changes the report but
        // is never written back to preferences here.
        boolean useBusDay = sharedPreferences.getBoolean("use_business_day", false);
        binding.switchUseBusinessDay.setChecked(useBusDay);
        
        binding.switchUseBusinessDay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When switch is toggled, we want to RE-CALCULATE the current date range 
            // and re-generate the report based on the selected chip (usually 'Today')
            int checkedId = binding.chipGroupQuickSelect.getCheckedChipId();
            // With a chip checked, the range must be rebuilt, because business-day mode moves the
            // start and end hours. A manual range from the date pickers is kept as picked, so the
            // switch only re-runs the report for it.
            if (checkedId != View.NO_ID) {
                performQuickSelect(checkedId);
            } else {
                // No chip selected (manual date range): keep the range and regenerate
                generateReport();
            }
        });
    }

    private void setupQuickSelectChips() {
        binding.chipGroupQuickSelect.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // clearCheck in the date pickers fires this listener with an empty list. Returning
            // here keeps the manually picked range from being overwritten. Only single selection
            // is expected, so only the first id is used.
            if (checkedIds.isEmpty()) return;
            int checkedId = checkedIds.get(0);
            performQuickSelect(checkedId);
        });
    }

    /**
     * Turns a chip id into concrete bounds, writes them to the date fields as dd/MM/yyyy and
     * regenerates the report. Today and Yesterday follow business-day mode; the month chips always
     * use calendar days. Example: start hour 6, switch on, 04:30 on the 10th. Today becomes the
     * 9th 06:00:00.000 through the 10th 05:59:59.999.
     */
    private void performQuickSelect(int checkedId) {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        
        boolean useBusinessDay = binding.switchUseBusinessDay.isChecked();
        // The hour is stored as a string. A missing or empty value keeps 6, and a non-numeric
        // value is logged and also keeps 6.
        String hourStr = sharedPreferences.getString("business_day_start_hour", "6");
        int startHour = 6;
        if (hourStr != null && !hourStr.isEmpty()) {
            try {
                startHour = Integer.parseInt(hourStr);
            } catch (NumberFormatException e) {
                Log.e("ContentValues", "Invalid business_day_start_hour: " + hourStr, e);
            }
        }

        if (checkedId == R.id.chip_today) {
            // if business day is active and it's still e.g. 4:00 AM, 
            // "today" for business purposes is yesterday
            if (useBusinessDay && now.get(Calendar.HOUR_OF_DAY) < startHour) {
                now.add(Calendar.DAY_OF_YEAR, -1);
            }
            // Both bounds start on the same day; the hour fields set below then stretch them into
            // the full span.
            calendarFrom.setTime(now.getTime());
            calendarTo.setTime(now.getTime());
            
            // In business-day mode the end moves to the next day's start hour. The 1 ms
            // subtraction after the branches pulls it just inside, so consecutive business days
            // never overlap.
            if (useBusinessDay) {
                calendarFrom.set(Calendar.HOUR_OF_DAY, startHour);
                calendarTo.add(Calendar.DAY_OF_YEAR, 1);
                calendarTo.set(Calendar.HOUR_OF_DAY, startHour);
            } else {
                // Minutes, seconds and milliseconds are filled in after the branches: 00:00:00.000
                // for the start and 23:59:59.999 for the end.
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarTo.set(Calendar.HOUR_OF_DAY, 23);
            }
        } else if (checkedId == R.id.chip_yesterday) {
            // Yesterday first applies the same early-morning shift as Today, then steps back one
            // more day. At 04:30 on the 10th with start hour 6, it covers the 8th 06:00 through
            // the 9th 05:59:59.999.
            if (useBusinessDay && now.get(Calendar.HOUR_OF_DAY) < startHour) {
               now.add(Calendar.DAY_OF_YEAR, -1);
            }
            now.add(Calendar.DAY_OF_YEAR, -1);
            calendarFrom.setTime(now.getTime());
            calendarTo.setTime(now.getTime());
            
            if (useBusinessDay) {
                calendarFrom.set(Calendar.HOUR_OF_DAY, startHour);
                calendarTo.add(Calendar.DAY_OF_YEAR, 1);
                calendarTo.set(Calendar.HOUR_OF_DAY, startHour);
            } else {
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarTo.set(Calendar.HOUR_OF_DAY, 23);
            }
        } else if (checkedId == R.id.chip_this_month) {
            // This month runs from the 1st at 00:00 to the end of the current day.
            calendarFrom.setTime(now.getTime());
            calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
            calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
            calendarTo.setTime(new Date());
            calendarTo.set(Calendar.HOUR_OF_DAY, 23);
        } else if (checkedId == R.id.chip_last_month) {
            // Calendar.add keeps the date valid when stepping back a month. The start is then set
            // to day 1 and the end to that month's actual last day. Run in March, this gives 1
            // February to 28 or 29 February 23:59:59.999.
            now.add(Calendar.MONTH, -1);
            calendarFrom.setTime(now.getTime());
            calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
            calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
            calendarTo.setTime(now.getTime());
            calendarTo.set(Calendar.DAY_OF_MONTH, calendarTo.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendarTo.set(Calendar.HOUR_OF_DAY, 23);
        }

        // Business-day ranges end exactly on an hour boundary, so the end is zeroed and then
        // reduced by 1 ms. All other ranges get whole-day ends of :59:59.999.
        if (useBusinessDay && (checkedId == R.id.chip_today || checkedId == R.id.chip_yesterday)) {
            calendarFrom.set(Calendar.MINUTE, 0);
            calendarFrom.set(Calendar.SECOND, 0);
            calendarFrom.set(Calendar.MILLISECOND, 0);
            
            calendarTo.set(Calendar.MINUTE, 0);
            calendarTo.set(Calendar.SECOND, 0);
            calendarTo.set(Calendar.MILLISECOND, 0);
            calendarTo.add(Calendar.MILLISECOND, -1); // one millisecond before the next business day starts
        } else {
            // Standard behavior for non-business day or monthly reports
            calendarFrom.set(Calendar.MINUTE, 0);
            calendarFrom.set(Calendar.SECOND, 0);
            calendarFrom.set(Calendar.MILLISECOND, 0);
            
            calendarTo.set(Calendar.MINUTE, 59);
            calendarTo.set(Calendar.SECOND, 59);
            calendarTo.set(Calendar.MILLISECOND, 999);
        }

        // Only the date is shown, so a business-day Today starting 06:00 on the 9th displays as
        // the 9th to the 10th.
        binding.etReportDateFrom.setText(sdf.format(calendarFrom.getTime()));
        binding.etReportDateTo.setText(sdf.format(calendarTo.getTime()));

        generateReport();
    }

    private void setupDatePickers() {
        // One formatter is shared by both picker listeners.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        binding.etReportDateFrom.setOnClickListener(v -> {
            // Reopening while a picker is still visible would stack two dialogs, so the old one is
            // dismissed and replaced. The new picker opens on the day currently held by the
            // calendar.
            if (datePickerDialogFrom != null && datePickerDialogFrom.isShowing()) {
                datePickerDialogFrom.dismiss();
            }
            datePickerDialogFrom = new DatePickerDialog(this, (view, year, month, day) -> {
                // A picked start always begins at midnight, whatever hour business-day mode had
                // set before.
                calendarFrom.set(year, month, day, 0, 0, 0);
                calendarFrom.set(Calendar.MILLISECOND, 0);
                binding.etReportDateFrom.setText(sdf.format(calendarFrom.getTime()));
                binding.chipGroupQuickSelect.clearCheck(); // Manual selection invalidates chip
                generateReport();
            }, calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH));
            datePickerDialogFrom.show();
        });

        binding.etReportDateTo.setOnClickListener(v -> {
            if (datePickerDialogTo != null && datePickerDialogTo.isShowing()) {
                datePickerDialogTo.dismiss();
            }
            datePickerDialogTo = new DatePickerDialog(this, (view, year, month, day) -> {
                // A picked end covers the whole day through 23:59:59.999, whether or not
                // business-day mode is on.
                calendarTo.set(year, month, day, 23, 59, 59);
                calendarTo.set(Calendar.MILLISECOND, 999);
                binding.etReportDateTo.setText(sdf.format(calendarTo.getTime()));
                binding.chipGroupQuickSelect.clearCheck(); // Manual selection invalidates chip
                generateReport();
            }, calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH));
            datePickerDialogTo.show();
        });
    }

    /**
     * Rebuilds the report for the current range. It loads sales on a worker thread, adds them up
     * in maps, copies the maps into the final* fields, then on the UI thread fills in the totals
     * and adds one card per non-empty breakdown. The bounds are read before the worker starts, so
     * later changes to the calendars do not affect a run already in progress.
     */
    private void generateReport() {
        // Old cards are removed immediately on the UI thread, but the total fields keep showing
        // the previous values until the worker finishes.
        binding.llReportContent.removeAllViews();
        long from = calendarFrom.getTimeInMillis();
        long to = calendarTo.getTimeInMillis();

        executor.execute(() -> {
            // Prefer live sales data; fall back to the local database
            SyncRepository.LiveSalesData live = SyncRepository.fetchLiveSalesForReports(getApplicationContext());
            final List<Sale> sales;
            final java.util.Map<Long, List<SaleItem>> itemsBySale;
            // Live data carries every sale, so it is filtered here with an inclusive range on both
            // ends. Its item map is used as is.
            if (live != null) {
                List<Sale> filtered = new ArrayList<>();
                for (Sale s : live.sales) {
                    if (s.timestamp >= from && s.timestamp <= to) {
                        filtered.add(s);
                    }
                }
                sales = filtered;
                itemsBySale = live.itemsBySale;
            } else {
                // The database path queries the range directly. It then loads items one sale at a
                // time into a map keyed by sale id, the same shape as the live data.
                sales = db.saleDao().getSalesBetweenDates(from, to);
                itemsBySale = new java.util.HashMap<>();
                for (Sale sale : sales) {
                    itemsBySale.put(sale.id, db.saleDao().getSaleItemsForSale(sale.id));
                }
            }

            double totalGross = 0, totalNet = 0, totalVat = 0, totalTips = 0;
            // Each map builds one breakdown for this run. The quantity maps use the same keys as
            // their amount maps, so a card can pair each amount with its count.
            Map<String, Double> deptTotals = new HashMap<>();
            Map<String, Double> payTotals = new HashMap<>();
            Map<String, Double> docTypeTotals = new HashMap<>();
            Map<Double, Double> vatRateTotals = new HashMap<>();
            Map<String, Double> deptQuantityTotals = new HashMap<>();
            Map<Integer, Double> userTotals = new HashMap<>(); // userId -> total
            Map<Integer, String> userNames = new HashMap<>();  // userId -> name
            Map<String, Double> taxFeeTotals = new HashMap<>();
            Map<String, Double> taxFeeQuantityTotals = new HashMap<>();
            Map<String, Double> discountTotals = new HashMap<>();
            Map<String, Double> discountQuantityTotals = new HashMap<>();

            for (Sale sale : sales) {
                // Skip locally REJECTED sales
                if ("REJECTED".equals(sale.syncStatusStr)) {
                    continue;
                }
                
                // Skip sales whose status is REJECTED
                if ("REJECTED".equalsIgnoreCase(sale.status)) {
                    continue;
                }

                // A document counts as a credit note either by its type code or by a Greek word
                // found in its upper-cased type name. Receipts of payment are detected the same
                // way with a different code and word.
                boolean isCreditNote = "CREDIT_NOTE".equals(sale.documentTypeCode) || (sale.documentTypeName != null && sale.documentTypeName.toUpperCase().contains("ΠΙΣΤΩΤΙΚΟ"));
                boolean isReceiptOfPayment = "RECEIPT_PAYMENT".equals(sale.documentTypeCode) || (sale.documentTypeName != null && sale.documentTypeName.toUpperCase().contains("ΕΙΣΠΡΑΞΗ"));

                // Credit notes are subtracted everywhere through this sign. A sale of 10.00 plus a
                // credit note of 4.00 gives a gross of 6.00 and a 6.00 entry for their shared
                // payment method.
                int mult = isCreditNote ? -1 : 1;

                totalGross += mult * sale.totalGrossAmount;

                // Receipts of payment are a settlement transaction, not a sale. 
                // They contribute to Total Gross (cash collected) but not to Net Value or VAT.
                if (!isReceiptOfPayment) {
                    totalNet += mult * sale.totalNetValue;
                    totalVat += mult * sale.totalVatAmount;
                }

                // Only positive tips are added; a zero or negative tipAmount leaves totalTips
                // unchanged.
                if (sale.tipAmount > 0.0) {
                    totalTips += mult * sale.tipAmount;
                }

                // For documents, we MUST apply the multiplier to the document-level aggregation so they subtract correctly
                payTotals.merge(sale.paymentMethodName, mult * sale.totalGrossAmount, Double::sum);
                docTypeTotals.merge(sale.documentTypeName, mult * sale.totalGrossAmount, Double::sum);

                // User totals
                if (sale.userId != null) {
                    userTotals.merge(sale.userId, mult * sale.totalGrossAmount, Double::sum);
                    // Each user is looked up once per run. If the row is missing, a fallback label
                    // built from the id is stored instead.
                    if (!userNames.containsKey(sale.userId)) {
                        User user = db.userDao().getById(sale.userId);
                        userNames.put(sale.userId, user != null ? user.name : "Χειριστής " + sale.userId);
                    }
                }

                // The item-level breakdowns (items, VAT rates, taxes and fees, discounts) skip
                // receipts of payment, following the same rule as net value and VAT above.
                if (!isReceiptOfPayment) {
                    List<SaleItem> items = itemsBySale.get(sale.id);
                    // A sale with no entry in the item map adds only to the document-level totals.
                    if (items != null) {
                        for (SaleItem item : items) {
                            // Items with department id -1 are left out of every item-level
                            // breakdown.
                            if (item.departmentId == -1)
                                continue;
                            // The department breakdown is keyed by item.getName(), so two items
                            // with the same name merge into one entry. Their quantities add up in
                            // the parallel map under the same key.
                            deptTotals.merge(item.getName(), mult * item.getTotalAmount(), Double::sum);
                            deptQuantityTotals.merge(item.getName(), mult * item.quantity, Double::sum);
                            // Zero-rate items get no VAT row. The key is the raw rate, labelled
                            // later as the rate times 100; for example, 0.24 shows as 24%.
                            if (item.getVatPercentage() > 0) {
                                vatRateTotals.merge(item.getVatPercentage(), mult * item.getVatAmount(), Double::sum);
                            }

                            // Aggregate taxes/fees
                            Department dept = db.departmentDao().getById(item.departmentId);
                            if (dept != null && dept.isTax()) {
                                String taxFeeName = dept.getName();
                                // The department's tax type code picks a suffix for the label. Any
                                // other code keeps the plain department name.
                                if ("3".equals(dept.getTaxType())) taxFeeName += " (Φόρος Διαμονής)";
                                else if ("2".equals(dept.getTaxType())) taxFeeName += " (Τέλος)";

                                taxFeeTotals.merge(taxFeeName, mult * item.getTotalAmount(), Double::sum);
                                taxFeeQuantityTotals.merge(taxFeeName, mult * item.quantity, Double::sum);
                            }

                            // Aggregate discounts
                            double discountAmount = item.getDiscountAmount();
                            if (discountAmount > 0) {
                                discountTotals.merge(item.getName(), mult * discountAmount, Double::sum);
                                discountQuantityTotals.merge(item.getName(), mult * item.quantity, Double::sum);
                            }
                        }
                    }
                }
            }

            // New lists are filled on the worker thread and then replace the shared ones before
            // the UI callback reads them, so a published list is never changed again.
            List<ReportSummaryItem> byDepartment = new ArrayList<>();
            // getOrDefault gives a quantity of 0 for a key missing from the quantity map, and
            // addReportCard then hides the quantity.
            deptTotals.forEach((k, v) -> byDepartment.add(new ReportSummaryItem(k, v, deptQuantityTotals.getOrDefault(k, 0.0))));

            List<ReportSummaryItem> byPaymentMethod = new ArrayList<>();
            // Payment method, document type, VAT and user entries carry no quantity.
            payTotals.forEach((k, v) -> byPaymentMethod.add(new ReportSummaryItem(k, v)));

            List<ReportSummaryItem> byDocumentType = new ArrayList<>();
            docTypeTotals.forEach((k, v) -> byDocumentType.add(new ReportSummaryItem(k, v)));

            List<ReportSummaryItem> byVatRate = new ArrayList<>();
            // The rate key is multiplied by 100 and printed without decimals, so 0.24 becomes the
            // label 24%.
            vatRateTotals.forEach((k, v) -> byVatRate.add(new ReportSummaryItem(String.format(Locale.getDefault(), "%.0f%%", k * 100), v)));

            List<ReportSummaryItem> byUser = new ArrayList<>();
            userTotals.forEach((k, v) -> byUser.add(new ReportSummaryItem(userNames.getOrDefault(k, "Χειριστής " + k), v)));

            List<ReportSummaryItem> byTaxFee = new ArrayList<>();
            taxFeeTotals.forEach((k, v) -> byTaxFee.add(new ReportSummaryItem(k, v, taxFeeQuantityTotals.getOrDefault(k, 0.0))));

            List<ReportSummaryItem> byDiscount = new ArrayList<>();
            discountTotals.forEach((k, v) -> byDiscount.add(new ReportSummaryItem(k, v, discountQuantityTotals.getOrDefault(k, 0.0))));

            finalSalesByDepartment = byDepartment;
            finalSalesByPaymentMethod = byPaymentMethod;
            finalSalesByDocumentType = byDocumentType;
            finalSalesByVatRate = byVatRate;
            finalSalesByUser = byUser;
            finalSalesByTaxFee = byTaxFee;
            finalSalesByDiscount = byDiscount;

            // The totals are published after the lists, right before the UI callback is queued.
            finalTotalGross = totalGross;
            finalTotalNet = totalNet;
            finalTotalVat = totalVat;
            finalTotalTips = totalTips;

            runOnUiThread(() -> {
                // If the activity is gone by the time the worker finishes, nothing is drawn,
                // although the fields above already hold the new results.
                if (isFinishing() || isDestroyed())
                    return;
                binding.llReportContent.removeAllViews();

                // The pattern puts a euro sign after the number; the grouping and decimal
                // separators come from the default locale.
                DecimalFormat df = new DecimalFormat("#,##0.00 €");
                binding.tvTotalGross.setText(df.format(finalTotalGross));
                binding.tvTotalNet.setText(df.format(finalTotalNet));
                binding.tvTotalVat.setText(df.format(finalTotalVat));
                binding.tvTotalTips.setText(df.format(finalTotalTips));

                // Construct and add progress bar cards
                if (!finalSalesByDepartment.isEmpty())
                    addReportCard(getString(R.string.title_report_by_department), finalSalesByDepartment);
                // Cards appear in the order of these checks, and an empty breakdown produces no
                // card at all.
                if (!finalSalesByPaymentMethod.isEmpty())
                    addReportCard(getString(R.string.title_report_payment_methods), finalSalesByPaymentMethod);
                if (!finalSalesByVatRate.isEmpty())
                    addReportCard(getString(R.string.title_report_vat_analysis), finalSalesByVatRate);
                if (!finalSalesByDocumentType.isEmpty())
                    addReportCard(getString(R.string.title_report_document_types), finalSalesByDocumentType);
                if (!finalSalesByUser.isEmpty())
                    addReportCard(getString(R.string.title_report_by_user), finalSalesByUser);
                if (!finalSalesByTaxFee.isEmpty())
                    addReportCard(getString(R.string.title_report_taxes_fees), finalSalesByTaxFee);
                if (!finalSalesByDiscount.isEmpty())
                    addReportCard(getString(R.string.title_report_discounts), finalSalesByDiscount);
            });
        });
    }

    /**
     * Builds one card with a title, a divider and one progress row per entry. Each row shows the
     * label, an optional quantity, a whole-number share of the card total and the amount. Shares
     * are rounded down, and the missing points go to the entries with the largest fractional
     * parts, so the percentages shown add up to exactly 100.
     */
    private void addReportCard(String title, List<ReportSummaryItem> data) {
        // Surface and outline colours come from fixed light-theme resources, while the title and
        // amount colour follows the current theme's colorPrimary.
        int colorSurface = getResources().getColor(R.color.md_theme_light_surface, getTheme());
        int colorOnSurface = getResources().getColor(R.color.md_theme_light_onSurface, getTheme());
        int colorPrimary = MaterialColors.getColor(getWindow().getDecorView(),
                androidx.appcompat.R.attr.colorPrimary);
        int colorOutline = getResources().getColor(R.color.md_theme_light_outline, getTheme());

        MaterialCardView card = new MaterialCardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins, radius and padding are raw pixel values, not dp.
        cardParams.setMargins(0, 0, 0, 32);
        card.setLayoutParams(cardParams);
        card.setRadius(32f);
        card.setCardElevation(2f);
        card.setStrokeWidth(1); // 1px
        card.setStrokeColor(colorOutline);
        card.setCardBackgroundColor(colorSurface);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(32, 24, 32, 24);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextSize(14f);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(colorPrimary);
        tvTitle.setPadding(0, 0, 0, 16);
        container.addView(tvTitle);

        // Simple divider line
        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(colorOutline);
        divider.setAlpha(0.3f);
        container.addView(divider);

        // The card total is the sum of its own entries, so each percentage is a share within this
        // card only.
        double totalAmount = 0;
        for (ReportSummaryItem item : data)
            totalAmount += item.totalAmount;

        int[] percentage = new int[data.size()];
        double[] decimal = new double[data.size()];
        int sumPercentage = 0;

        for (int i = 0; i < data.size(); i++) {
            // Example with three equal amounts: each raw share is 33.33, rounding down gives 33 +
            // 33 + 33 = 99, and the loop below adds the last point.
            double raw = (data.get(i).totalAmount / totalAmount) * 100.0;
            percentage[i] = (int) raw;
            decimal[i] = raw - percentage[i];
            sumPercentage += percentage[i];
        }

        // Distribute remaining percentage points to those with highest decimals
        while (sumPercentage < 100) {
            // Ties go to the lowest index because the comparison is strict, so the three-equal
            // example ends as 34, 33, 33.
            int maxIdx = 0;
            for (int i = 1; i < decimal.length; i++) {
                if (decimal[i] > decimal[maxIdx])
                    maxIdx = i;
            }
            percentage[maxIdx]++;
            decimal[maxIdx] = 0; // Ensure it is not picked again
            sumPercentage++;
        }

        DecimalFormat df = new DecimalFormat("#,##0.00 €");
        for (int i = 0; i < data.size(); i++) {
            ReportSummaryItem item = data.get(i);

            // Inflate the progress item layout
            View progressItem = getLayoutInflater().inflate(R.layout.chart_item_progress, null);
            ((TextView) progressItem.findViewById(R.id.tv_chart_label)).setText(item.name);
            ((TextView) progressItem.findViewById(R.id.tv_chart_percentage)).setText(percentage[i] + "%");
            
            // The quantity shows as a whole number of pieces only when it is present and positive,
            // so a net-negative quantity from credit notes is hidden.
            TextView tvQty = progressItem.findViewById(R.id.tv_chart_quantity);
            if (item.totalQuantity != null && item.totalQuantity > 0) {
                tvQty.setText(String.format(Locale.getDefault(), "%.0f " + getString(R.string.unit_pieces), item.totalQuantity));
                tvQty.setVisibility(View.VISIBLE);
            } else {
                tvQty.setVisibility(View.GONE);
            }

            // The amount view is added to the inflated row at runtime. The cast below needs the
            // root of chart_item_progress to be a LinearLayout, or it throws ClassCastException.
            TextView tvAmount = new TextView(this);
            tvAmount.setText(df.format(item.totalAmount));
            tvAmount.setGravity(android.view.Gravity.END);
            tvAmount.setTextColor(colorPrimary);
            ((LinearLayout) progressItem).addView(tvAmount);

            LinearProgressIndicator pb = progressItem.findViewById(R.id.chart_progress_bar);
            // The bar gets the same adjusted whole number as the percentage label, with animation.
            pb.setProgress(percentage[i], true);

            container.addView(progressItem);
        }

        card.addView(container);
        binding.llReportContent.addView(card);
    }

    private void setupButtons() {
        // Print builds plain text from the current results. The other three buttons share one PDF
        // path that differs only in what happens to the finished file.
        binding.btnPrintReport.setOnClickListener(v -> printReport());
        binding.btnShareReport.setOnClickListener(v -> generatePdfAndAction(0)); // 0 = share
        binding.btnEmailReport.setOnClickListener(v -> generatePdfAndAction(1)); // 1 = company_email
        binding.btnEmailAccountant.setOnClickListener(v -> generatePdfAndAction(2)); // 2 = accountant_email
    }

    /**
     * Writes a PDF of the current results on a worker thread, then shares it or emails it to one
     * of two stored addresses. actionType 1 and 2 pick the email preference; any other value
     * shares.
     */
    private void generatePdfAndAction(int actionType) {
        // A zero gross together with an empty item breakdown counts as no data. A range whose
        // sales cancel to zero but still has item entries goes on to the PDF.
        if (finalTotalGross == 0 && finalSalesByDepartment.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // A dialog left over from an earlier tap is closed before the new one is shown.
        if (pdfProgressDialog != null && pdfProgressDialog.isShowing()) {
            pdfProgressDialog.dismiss();
        }
        pdfProgressDialog = new LoadingDialog(this);
        pdfProgressDialog.show(getString(R.string.msg_generating_report_pdf));

        executor.execute(() -> {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                // The range text holds dates only; it becomes both the PDF period and the period
                // line in the email.
                String range = sdf.format(calendarFrom.getTime()) + " - "
                        + sdf.format(calendarTo.getTime());

                PdfReportGenerator gen = new PdfReportGenerator();
                // The PDF uses the shared final* fields as they are at this moment; no new query
                // is made.
                File file = gen.createReportPdf(this, range,
                        finalTotalGross, finalTotalNet, finalTotalVat, finalTotalTips,
                        finalSalesByDepartment, finalSalesByPaymentMethod,
                        finalSalesByVatRate, finalSalesByDocumentType,
                        finalSalesByUser, finalSalesByTaxFee, finalSalesByDiscount);

                runOnUiThread(() -> {
                    // The progress dialog is closed even when the activity is finishing; the share
                    // or email action only runs while it is still alive.
                    if (pdfProgressDialog != null) {
                        pdfProgressDialog.dismiss();
                        pdfProgressDialog = null;
                    }
                    if (!isFinishing() && !isDestroyed()) {
                        if (actionType == 1) {
                            sendToEmail(file, "company_email", getString(R.string.label_company_email), range);
                        } else if (actionType == 2) {
                            sendToEmail(file, "accountant_email", getString(R.string.title_accountant_email), range);
                        } else {
                            openShareIntent(file);
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception during PDF creation ends in a short error toast; the exception
                // itself is not logged.
                runOnUiThread(() -> {
                    if (pdfProgressDialog != null) {
                        pdfProgressDialog.dismiss();
                        pdfProgressDialog = null;
                    }
                    if (!isFinishing() && !isDestroyed()) {
                        Toast.makeText(this, getString(R.string.msg_pdf_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Sends the PDF to the address stored under prefKey. An empty preference shows a toast naming
     * the missing setting instead, and nothing is sent.
     */
    private void sendToEmail(File file, String prefKey, String label, String range) {
        String email = sharedPreferences.getString(prefKey, "");
        if (email.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_set_in_settings_fmt, label), Toast.LENGTH_LONG).show();
            return;
        }

        String subject = "Οικονομική Αναφορά Πωλήσεων - EasyCash";
        // The HTML body fills positional arguments 1 to 3 with the stored company name, VAT number
        // and the report period. Missing preferences appear as "-".
        String body = String.format(Locale.getDefault(),
                "<html><body>" +
                        "<h3>Αγαπητέ συνεργάτη,</h3>" +
                        "<p>Σας επισυνάπτουμε την <b>Οικονομική Αναφορά Πωλήσεων</b> από το σύστημα EasyCash για την επιχείρηση:</p>"
                        +
                        "<ul>" +
                        "<li><b>Επωνυμία:</b> %1$s</li>" +
                        "<li><b>ΑΦΜ:</b> %2$s</li>" +
                        "</ul>" +
                        "<p>Η αναφορά περιλαμβάνει την ανάλυση τζίρου, ΦΠΑ και τμημάτων για την περίοδο: <b>%3$s</b></p>"
                        +
                        "<br><p>Με εκτίμηση,<br><b>EasyCash POS Monitoring</b></p>" +
                        "</body></html>",
                sharedPreferences.getString("company_name", "-"),
                sharedPreferences.getString("company_vat_number", "-"),
                range);

        EmailSender.sendEmail(email, subject, body, file, null);
        // The toast is shown as soon as sendEmail is called; nothing here checks the result.
        Toast.makeText(this, getString(R.string.msg_sending_to_fmt, email), Toast.LENGTH_SHORT).show();
    }

    private void openShareIntent(File file) {
        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared for the app. The read grant lets the chosen app open the file through the
        // content URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_pdf)));
    }

    /**
     * Reads the printer settings, builds a plain-text report with inline formatting tags from the
     * current results, and sends it on a worker thread to the printer type chosen in preferences.
     * A missing Bluetooth or IP address stops with a toast before any progress dialog is shown.
     */
    private void printReport() {
        String printerType = sharedPreferences.getString("printer_type", "bluetooth").trim();

        final String printerAddress;
        final String ipAddress;
        final int ipPort;
        final int printerWidth;

        // A paper width that cannot be parsed falls back to 32 characters per line. The width
        // controls the dividers and the line padding.
        int tempWidth = 32;
        try {
            tempWidth = Integer.parseInt(sharedPreferences.getString("printer_paper_width", "32"));
        } catch (Exception e) {
            Log.e("ContentValues", "Invalid printer_paper_width, defaulting to 32");
        }
        printerWidth = tempWidth;

        // Only bluetooth and ip read an address; every other type clears both addresses and the
        // port.
        if ("bluetooth".equals(printerType)) {
            printerAddress = sharedPreferences.getString("printer_bluetooth_address", null);
            if (printerAddress == null || printerAddress.isEmpty()) {
                Toast.makeText(this, getString(R.string.msg_select_bluetooth_printer), Toast.LENGTH_LONG).show();
                return;
            }
            ipAddress = null;
            ipPort = 0;
        } else if ("ip".equals(printerType)) {
            printerAddress = null;
            ipAddress = sharedPreferences.getString("printer_ip_address", null);
            String portStr = sharedPreferences.getString("ip_printer_port", "9100");
            if (ipAddress == null || ipAddress.isEmpty()) {
                Toast.makeText(this, getString(R.string.msg_enter_ip_printer), Toast.LENGTH_LONG).show();
                return;
            }
            // A non-numeric port shows the same toast and returns, before the progress dialog is shown.
            try {
                ipPort = Integer.parseInt(portStr);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.msg_enter_ip_printer), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            printerAddress = null;
            ipAddress = null;
            ipPort = 0;
        }

        if (printProgressDialog != null && printProgressDialog.isShowing()) {
            printProgressDialog.dismiss();
        }
        printProgressDialog = new LoadingDialog(this);
        printProgressDialog.show(getString(R.string.msg_printing_please_wait));

        executor.execute(() -> {
            // Sections follow the same order as the on-screen cards and are left out when their
            // list is empty.
            StringBuilder sb = new StringBuilder();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

            // 1. HEADER SECTION
            sb.append("[CENTER][DOUBLE]ΟΙΚΟΝΟΜΙΚΗ\n[CENTER][DOUBLE]ΑΝΑΦΟΡΑ\n\n");

            String coTitle = sharedPreferences.getString("company_title", "");
            String coName = sharedPreferences.getString("company_name", "");
            String coVat = sharedPreferences.getString("company_vat_number", "");

            // Each header line is added only when its preference is non-empty.
            if (!coTitle.isEmpty())
                sb.append("[CENTER][BOLD]").append(coTitle).append("\n");
            if (!coName.isEmpty())
                sb.append("[CENTER]").append(coName).append("\n");
            if (!coVat.isEmpty())
                sb.append("[CENTER]ΑΦΜ: ").append(coVat).append("\n");

            sb.append("\n");
            // Unlike the on-screen date fields, the printed range includes hours and minutes, so a
            // business-day range shows its real start hour.
            sb.append("Από: ").append(sdf.format(calendarFrom.getTime())).append("\n");
            sb.append("Έως: ").append(sdf.format(calendarTo.getTime())).append("\n");
            sb.append(getDivider(printerWidth)).append("\n");

            // 2. SUMMARY SECTION
            sb.append("💰 ΣΥΝΟΛΑ\n");
            sb.append(getDivider(printerWidth)).append("\n");
            sb.append(formatLine("Συνολικός Τζίρος:", finalTotalGross, printerWidth));
            sb.append(formatLine("Καθαρή Αξία:", finalTotalNet, printerWidth));
            sb.append(formatLine("ΦΠΑ:", finalTotalVat, printerWidth));
            // The tips line is printed only when the tips total is positive.
            if (finalTotalTips > 0) {
                sb.append(formatLine("Tips:", finalTotalTips, printerWidth));
            }
            sb.append("\n");

            // 3. DEPARTMENTS
            if (!finalSalesByDepartment.isEmpty()) {
                sb.append("🏬 ΑΝΑ ΤΜΗΜΑ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByDepartment) {
                    // Sections that carry quantities pass totalQuantity, so formatLine can add a
                    // piece count before the padding.
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth, item.totalQuantity));
                }
                sb.append("\n");
            }

            // 4. PAYMENTS
            if (!finalSalesByPaymentMethod.isEmpty()) {
                sb.append("💳 ΤΡΟΠΟΙ ΠΛΗΡΩΜΗΣ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByPaymentMethod) {
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth));
                }
                sb.append("\n");
            }

            // 5. VAT
            if (!finalSalesByVatRate.isEmpty()) {
                sb.append("🧾 ΑΝΑΛΥΣΗ ΦΠΑ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByVatRate) {
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth));
                }
                sb.append("\n");
            }

            // 6. DOCUMENT TYPES
            if (!finalSalesByDocumentType.isEmpty()) {
                sb.append("📉 ΠΑΡΑΣΤΑΤΙΚΑ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByDocumentType) {
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth));
                }
                sb.append("\n");
            }

            // 7. USERS
            if (!finalSalesByUser.isEmpty()) {
                sb.append("👤 ΑΝΑ ΧΕΙΡΙΣΤΗ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByUser) {
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth));
                }
                sb.append("\n");
            }

            // 8. TAXES / FEES
            if (!finalSalesByTaxFee.isEmpty()) {
                sb.append("📋 ΦΟΡΟΙ & ΤΕΛΗ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByTaxFee) {
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth, item.totalQuantity));
                }
                sb.append("\n");
            }

            // 9. DISCOUNTS
            if (!finalSalesByDiscount.isEmpty()) {
                sb.append("💸 ΕΚΠΤΩΣΕΙΣ\n");
                sb.append(getDivider(printerWidth)).append("\n");
                for (ReportSummaryItem item : finalSalesByDiscount) {
                    sb.append(formatLine(item.name, item.totalAmount, printerWidth, item.totalQuantity));
                }
                sb.append("\n");
            }

            sb.append("\n\n.");
            // The footer divider is a fixed 32 dashes, whatever the paper width setting.
            sb.append("[CENTER]--------------------------------\n");
            sb.append("[CENTER]Εκτύπωση: ").append(sdf.format(new Date())).append("\n");
            sb.append("[CENTER]Τέλος Αναφοράς\n");
            sb.append("\n\n\n\n\n");

            ReceiptPrinter printer;
            String addrStr;

            // The else branch covers bluetooth and every type not named here. Only the ip and
            // Bluetooth printers get an address string.
            if (printerType.equals("ip")) {
                printer = new IpReceiptPrinter();
                addrStr = ipAddress + ":" + ipPort;
            } else if (printerType.equals("mypos")) {
                printer = new MyPosPrinter();
                addrStr = null;
            } else if (printerType.equals("sunmi")) {
                printer = new SunmiReceiptPrinter();
                addrStr = null;
            } else if (printerType.equals("pax_edps")) {
                printer = new PaxReceiptPrinter(this);
                addrStr = null;
            } else if (printerType.equals("pax_neptune")) {
                printer = new PaxNeptunePrinter(this);
                addrStr = null;
            } else if (printerType.equals("urovo")) {
                printer = new UrovoReceiptPrinter();
                addrStr = null;
            } else {
                printer = new BluetoothReceiptPrinter();
                addrStr = printerAddress;
            }

            // printReport runs on this worker thread, and its PrintResult decides which toast
            // appears.
            PrintResult result = printer.printReport(getApplicationContext(), addrStr, sb.toString());

            runOnUiThread(() -> {
                if (printProgressDialog != null) {
                    printProgressDialog.dismiss();
                    printProgressDialog = null;
                }
                if (isFinishing() || isDestroyed())
                    return;
                if (result.isSuccess()) {
                    Toast.makeText(this, getString(R.string.msg_report_print_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.msg_failure_fmt, result.getMessage()), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Returns width dashes, for example 32 for the default width; a zero or negative width gives
     * an empty string.
     */
    private String getDivider(int width) {
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < width; i++)
            d.append("-");
        return d.toString();
    }

    private String formatLine(String name, double amount, int width) {
        return formatLine(name, amount, width, null);
    }

    /**
     * Builds one printer line of name, optional quantity, space padding and amount, exactly width
     * characters plus a newline when everything fits. Example at width 32 with amount 12.50 and
     * quantity 3: the amount string is 7 characters and "(3τ.) " is 6, so names are cut to 18
     * characters. "Coffee" then gets 13 spaces of padding.
     */
    private String formatLine(String name, double amount, int width, Double quantity) {
        if (name == null)
            name = "";
        DecimalFormat df = new DecimalFormat("#,##0.00 €");
        String amountStr = df.format(amount);
        
        String qtyPart = "";
        if(quantity != null && quantity > 0) {
            qtyPart = String.format(Locale.getDefault(), "(%.0fτ.) ", quantity);
        }

        // The -1 keeps at least one space between a cut name and the amount. If the amount and
        // quantity alone fill the width, one name character is still kept and the line runs past
        // the width.
        int maxNameLen = width - amountStr.length() - qtyPart.length() - 1;
        if (maxNameLen < 1)
            maxNameLen = 1;

        if (name.length() > maxNameLen) {
            name = name.substring(0, maxNameLen);
        }

        // A negative padding value simply adds no spaces.
        int padding = width - name.length() - qtyPart.length() - amountStr.length();
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < padding; i++)
            pad.append(" ");

        return name + qtyPart + pad.toString() + amountStr + "\n";
    }

    /**
     * Cashiers cannot open the pickers or change chips, so the Today selection made in onCreate is
     * their only range. The business-day switch stays active and re-runs Today.
     */
    private void lockUiForCashier() {
        // Cashiers are limited to the default daily range
        binding.etReportDateFrom.setEnabled(false);
        binding.etReportDateTo.setEnabled(false);
        binding.chipGroupQuickSelect.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_daily_report));
        }
    }

    /**
     * Lists the sales waiting for an AADE mark. On confirmation it asks the provider for each mark
     * in turn, then shows a success and failure count and regenerates the report. The pending list
     * is read once, and the confirm button works on that snapshot.
     */
    private void fetchAadeMarksManually() {
        executor.execute(() -> {
            List<Sale> pendingSales = db.saleDao().getPendingAadeMarkSales();
            if (pendingSales.isEmpty()) {
                // With nothing pending, only a toast is shown and no dialog opens.
                runOnUiThread(() -> Toast
                        .makeText(this, getString(R.string.msg_no_pending_invoices_for_aade), Toast.LENGTH_SHORT)
                        .show());
                return;
            }

            // Build list of pending sales for display
            StringBuilder sb = new StringBuilder();
            sb.append("Παραστατικά σε αναμονή για AADE mark:\n\n");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            for (int i = 0; i < pendingSales.size(); i++) {
                Sale sale = pendingSales.get(i);
                sb.append(i + 1).append(". ");
                sb.append(sdf.format(new Date(sale.timestamp))).append("\n");
                sb.append("   Αριθμός: ").append(sale.documentNumber).append("\n");
                // String.format without an explicit locale uses the default locale for the decimal
                // separator.
                sb.append("   Τζίρος: ").append(String.format("%.2f €", sale.totalGrossAmount)).append("\n");
                sb.append("   UID: ").append(sale.invoiceUid != null ? sale.invoiceUid : "N/A").append("\n");
                if (sale.providerProcessId != null && !sale.providerProcessId.isEmpty()) {
                    sb.append("   ProcessID: ").append(sale.providerProcessId).append("\n");
                }
                sb.append("\n");
            }

            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed())
                    return;
                if (aadeMarksDialog != null && aadeMarksDialog.isShowing()) {
                    aadeMarksDialog.dismiss();
                }
                aadeMarksDialog = new AlertDialog.Builder(ReportsActivity.this)
                        .setTitle(getString(R.string.title_pending_documents))
                        .setMessage(sb.toString())
                        .setPositiveButton(getString(R.string.action_fetch_aade_marks), (dialog, which) -> {
                            if (aadeProgressDialog != null && aadeProgressDialog.isShowing()) {
                                aadeProgressDialog.dismiss();
                            }
                            aadeProgressDialog = new LoadingDialog(ReportsActivity.this);
                            aadeProgressDialog.show("Fetching AADE marks...");

                            executor.execute(() -> {
                                int success = 0;
                                int failed = 0;
                                // Sales are handled one after another. An exception for one sale
                                // counts it as failed, and the loop moves on to the next.
                                for (Sale sale : pendingSales) {
                                    try {
                                        boolean received = fetchAndUpdateMark(db, sale);
                                        if (received)
                                            success++;
                                        else
                                            failed++;
                                    } catch (Exception e) {
                                        Log.e("ContentValues", "Error fetching mark for sale " + sale.id, e);
                                        failed++;
                                    }
                                }
                                String msg = "Fetch complete: " + success + " success, " + failed + " failed";
                                runOnUiThread(() -> {
                                    if (aadeProgressDialog != null) {
                                        aadeProgressDialog.dismiss();
                                        aadeProgressDialog = null;
                                    }
                                    if (isFinishing() || isDestroyed())
                                        return;
                                    Toast.makeText(ReportsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    // Regenerating afterwards lets the report pick up any sales
                                    // whose marks were just stored.
                                    generateReport();
                                });
                            });
                        })
                        .setNegativeButton("Ακύρωση", null)
                        .show();
            });
        });
    }

    /**
     * Looks up one sale's mark through the configured provider and, when one comes back, stores it
     * and pushes the sale. Returns true when the provider returned a non-empty mark. Returns false
     * for a missing lookup id, an unknown provider, missing credentials, an unreachable provider,
     * an empty mark or any exception.
     */
    private boolean fetchAndUpdateMark(AppDatabase db, Sale sale) {
        try {
            LogHelper.d("ContentValues", "=== fetchAndUpdateMark START for sale " + sale.id + " ===");
            LogHelper.d("ContentValues", "  syncStatusStr=" + sale.syncStatusStr);
            LogHelper.d("ContentValues", "  invoiceUid=" + sale.invoiceUid);
            LogHelper.d("ContentValues", "  providerProcessId=" + sale.providerProcessId);
            LogHelper.d("ContentValues", "  externalSystemId=" + sale.externalSystemId);
            LogHelper.d("ContentValues", "  invoiceMark=" + sale.invoiceMark);
            LogHelper.d("ContentValues", "  transactionFailureStatus=" + sale.transactionFailureStatus);
            // Try external system id first, then processId, then uid
            String lookupId;
            // Lookup order is external system id, then provider process id, then invoice uid. An
            // empty string counts as missing at each step.
            if (sale.externalSystemId != null && !sale.externalSystemId.isEmpty()) {
                lookupId = sale.externalSystemId;
            } else if (sale.providerProcessId != null && !sale.providerProcessId.isEmpty()) {
                lookupId = sale.providerProcessId;
            } else {
                lookupId = sale.invoiceUid;
            }
            LogHelper.d("ContentValues", "  Using lookupId=" + lookupId);
            if (lookupId == null || lookupId.isEmpty()) {
                LogHelper.w("ContentValues", "Sale " + sale.id + " has no process ID or provider UID");
                return false;
            }
            String providerType = sharedPreferences.getString("einvoicing_provider", "");
            // An alias key is rewritten before it is passed to the factory and to the credential
            // lookup.
            if ("SIMPLYPOS".equalsIgnoreCase(providerType))
                providerType = "SIMPLY";
            LogHelper.d("ContentValues", "  Provider type: " + providerType);
            EInvoicingProvider provider = EInvoicingProviderFactory.getProvider(providerType);
            if (provider == null) {
                LogHelper.w("ContentValues", "Provider not found: " + providerType);
                return false;
            }
            LogHelper.d("ContentValues", "  Provider instance: " + provider.getClass().getSimpleName());
            ProviderCredentials creds = getCredentials(providerType);
            if (creds == null) {
                LogHelper.w("ContentValues", "Could not get credentials for " + providerType);
                return false;
            }
            LogHelper.d("ContentValues", "  Credentials: baseUrl=" + creds.baseUrl + ", user=" + creds.username);
            // Reachability is checked before the fetch, so an offline provider counts as a failure
            // without a lookup.
            boolean reachable = provider.isProviderReachable(creds, this);
            LogHelper.d("ContentValues", "  isProviderReachable: " + reachable);
            if (!reachable) {
                LogHelper.d("ContentValues", "Provider not reachable");
                return false;
            }
            LogHelper.d("ContentValues", "  Calling fetchAadeMark with lookupId=" + lookupId);
            String mark = provider.fetchAadeMark(lookupId, creds, this);
            LogHelper.d("ContentValues", "  fetchAadeMark returned: " + (mark != null ? mark : "null"));
            if (mark != null && !mark.isEmpty()) {
                // completePendingMark returns how many rows it changed. Zero still returns true,
                // but in that case the sale is not pushed.
                int updated = db.saleDao().completePendingMark(sale.id, mark, System.currentTimeMillis());
                if (updated == 0) {
                    return true; // no pending row was updated
                }
                LogHelper.d("ContentValues", "  Updated local DB with mark: " + mark);
                // The sale is pushed only after the local row has been updated, so the pushed copy
                // already carries the new mark.
                SyncRepository.pushSale(this, sale.id);
                LogHelper.d("ContentValues", "  pushSale called");
                LogHelper.i("ContentValues", "AADE mark received for sale " + sale.id + ": " + mark);
                return true;
            }
            LogHelper.d("ContentValues", "AADE mark not yet available for sale " + sale.id);
            return false;
        } catch (Exception e) {
            Log.e("ContentValues", "Error fetching mark for sale " + sale.id, e);
            return false;
        } finally {
            // The END log line is written on every exit, including early returns and exceptions.
            LogHelper.d("ContentValues", "=== fetchAndUpdateMark END for sale " + sale.id + " ===");
        }
    }

    /**
     * Builds credentials for the provider key. One provider type always gets four empty strings;
     * the others read the API key, username and password from preferences, plus a base URL chosen
     * by environment.
     */
    private ProviderCredentials getCredentials(String providerType) {
        if ("VIVA".equalsIgnoreCase(providerType)) {
            return new ProviderCredentials("", "", "", "");
        } else {
            String apiKey = sharedPreferences.getString("einvoicing_api_key", "");
            String baseUrl = getBaseUrlForProvider(providerType);
            String username = sharedPreferences.getString("einvoicing_username", "");
            String password = sharedPreferences.getString("einvoicing_password", "");
            return new ProviderCredentials(apiKey, baseUrl, username, password);
        }
    }

    /**
     * Picks a production or demo URL for three provider keys. Only an environment value equal to
     * PRODUCTION, ignoring case, selects production; anything else, including the DEMO default,
     * uses the demo entry. Other provider keys get an empty string. Each URL comes from
     * ConfigProvider.getBySlug, which is also given a string resource.
     */
    private String getBaseUrlForProvider(String providerType) {
        String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
        if ("SIMPLY".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env) ? ConfigProvider.getBySlug(this, "provider_url", "simply_base_url", R.string.simply_base_url)
                    : ConfigProvider.getBySlug(this, "provider_url", "simply_base_url_demo", R.string.simply_base_url_demo);
        } else if ("FISCALSIGN".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env) ? ConfigProvider.getBySlug(this, "provider_url", "fiscalsign_base_url", R.string.fiscalsign_base_url)
                    : ConfigProvider.getBySlug(this, "provider_url", "fiscalsign_base_url_demo", R.string.fiscalsign_base_url_demo);
        } else if ("PAROCHOS".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env) ? ConfigProvider.getBySlug(this, "provider_url", "parochos_account_url", R.string.parochos_account_url)
                    : ConfigProvider.getBySlug(this, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
        }
        return "";
    }
}
