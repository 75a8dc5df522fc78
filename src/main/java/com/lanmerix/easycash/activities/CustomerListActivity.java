/*
 * Lists the customers, with a search over name, AFM, phone and address. Started from the dashboard
 * it manages them: a tap opens CustomerDetailBottomSheetFragment, whose actions this screen
 * carries out (edit, sales list, statement PDF of the current year, record payment, push to the
 * backend). Started with selection_mode (SaleActivity, RecordPaymentActivity) a tap picks the
 * customer instead, asking for a branch when the customer has branches, and returns RESULT_OK with
 * selected_customer_id and selected_branch_id (-1 for the head office); with show_only_wholesale
 * only wholesale customers are listed.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityCustomerListBinding;
import com.lanmerix.easycash.databinding.ItemCustomerBinding;
import com.lanmerix.easycash.logic.PdfReportGenerator;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the bottom sheet's action listener. onCustomerClicked registers it on each new sheet,
 * and the sheet's buttons then call the on…Customer, onViewSales, onStatement and onRecordPayment
 * methods below.
 */
public class CustomerListActivity extends ThemeAwareActivity implements CustomerDetailBottomSheetFragment.OnCustomerActionListener {

    /**
     * Used only in selection mode, where a customer created in CustomerEditActivity is returned
     * through onActivityResult.
     */
    private static final int REQUEST_NEW_CUSTOMER = 1;

    private ActivityCustomerListBinding binding;
    private AppDatabase db;
    /**
     * A single worker thread runs each database read and the PDF build one after another. Loads
     * started by fast typing therefore finish in the order they were started, and the latest
     * query's result is applied last.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Filled and read only on the UI thread: loadCustomers replaces its contents inside
     * runOnUiThread, and the adapter reads it while binding.
     */
    private final List<Customer> customers = new ArrayList<>();
    private final CustomerAdapter adapter = new CustomerAdapter();
    private boolean selectionMode;
    private boolean onlyWholesale;
    /**
     * The trimmed search text; an empty string means the full list is loaded.
     */
    private String currentQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomerListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());
        selectionMode = getIntent().getBooleanExtra("selection_mode", false);
        onlyWholesale = getIntent().getBooleanExtra("show_only_wholesale", false);

        binding.toolbar.setTitle(selectionMode ? "Επιλογή πελάτη" : "Πελάτες");
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.recyclerViewCustomers.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewCustomers.setAdapter(adapter);

        binding.searchViewCustomers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A null becomes "" and text made only of spaces trims to "", so both bring back
                // the unfiltered list.
                currentQuery = newText != null ? newText.trim() : "";
                loadCustomers();
                return true;
            }
        });

        // In selection mode the editor is started for a result so the new customer can be returned
        // straight away. Otherwise it is started plainly, and onResume reloads the list when the
        // user comes back.
        binding.fabAddCustomer.setOnClickListener(v -> {
            Intent intent = new Intent(this, CustomerEditActivity.class);
            if (selectionMode) {
                intent.putExtra("selection_mode", true);
                startActivityForResult(intent, REQUEST_NEW_CUSTOMER);
            } else {
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up customers that were added or edited in other screens.
        loadCustomers();
    }

    @Override
    protected void onDestroy() {
        // shutdown() lets tasks already queued run to the end; the list load checks
        // isFinishing/isDestroyed before it touches views.
        executor.shutdown();
        super.onDestroy();
    }

    private void loadCustomers() {
        // Copied into a final local so the background task uses the query as it was when the load
        // was started, even if currentQuery changes in the meantime.
        final String query = currentQuery;
        executor.execute(() -> {
            List<Customer> result;
            if (query.isEmpty()) {
                result = onlyWholesale ? db.customerDao().getWholesaleCustomers() : db.customerDao().getAllCustomers();
            } else {
                // The text is wrapped in % on both sides, so typing "ann" searches with "%ann%"
                // and matches anywhere in the searched fields.
                String pattern = "%" + query + "%";
                result = onlyWholesale ? db.customerDao().searchWholesaleCustomers(pattern) : db.customerDao().searchCustomers(pattern);
            }
            runOnUiThread(() -> {
                // The query can finish after the activity has closed; this return stops it from
                // touching views that are going away.
                if (isFinishing() || isDestroyed()) return;
                customers.clear();
                customers.addAll(result);
                adapter.notifyDataSetChanged();
                // Exactly one of the empty-state layout and the list is visible at a time.
                binding.layoutEmptyCustomers.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
                binding.recyclerViewCustomers.setVisibility(customers.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    private void onCustomerClicked(Customer customer) {
        if (selectionMode) {
            selectCustomer(customer);
        } else {
            CustomerDetailBottomSheetFragment sheet = CustomerDetailBottomSheetFragment.newInstance(customer.id);
            sheet.setOnCustomerActionListener(this);
            sheet.show(getSupportFragmentManager(), "CustomerDetail");
        }
    }

    /** Returns the customer at once, or after a branch choice when the customer has active branches. */
    private void selectCustomer(Customer customer) {
        // Branches are read off the UI thread. Inactive branches are dropped, and a customer whose
        // branches are all inactive is returned straight away as head office.
        executor.execute(() -> {
            List<CustomerBranch> branches = new ArrayList<>();
            for (CustomerBranch b : db.customerDao().getBranchesForCustomer(customer.id)) {
                if (b.active) branches.add(b);
            }
            runOnUiThread(() -> {
                if (branches.isEmpty()) {
                    returnSelection(customer.id, -1L);
                    return;
                }
                // Entry 0 is the head office, so the array has branches.size()+1 entries and a
                // choice `which` maps to branches.get(which - 1). For example, with two active
                // branches, choosing entry 2 returns the second branch's id, while entry 0 returns
                // -1.
                String[] labels = new String[branches.size() + 1];
                labels[0] = "Έδρα";
                for (int i = 0; i < branches.size(); i++) {
                    CustomerBranch b = branches.get(i);
                    // nonNull turns missing parts into "", so a branch with no address data still
                    // gets a label instead of showing the text "null".
                    labels[i + 1] = "Υποκατάστημα " + nonNull(b.branchNumber) + " - "
                            + (nonNull(b.street) + " " + nonNull(b.streetNumber) + ", " + nonNull(b.city)).trim();
                }
                new MaterialAlertDialogBuilder(this)
                        .setTitle(customer.name)
                        .setItems(labels, (d, which) ->
                                returnSelection(customer.id, which == 0 ? -1L : branches.get(which - 1).id))
                        .show();
            });
        });
    }

    /**
     * A branchId of -1 stands for the head office; both extras are always set together.
     */
    private void returnSelection(long customerId, long branchId) {
        Intent result = new Intent();
        result.putExtra("selected_customer_id", customerId);
        result.putExtra("selected_branch_id", branchId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returns the new customer under the same selected_customer_id key. It is
        // passed on as head office, with no branch prompt because a new customer has no branches
        // yet.
        if (requestCode == REQUEST_NEW_CUSTOMER && resultCode == RESULT_OK && data != null) {
            long newId = data.getLongExtra("selected_customer_id", -1L);
            // A missing id arrives as -1; in that case this screen stays open so the user can pick
            // a customer instead.
            if (newId != -1L) returnSelection(newId, -1L);
        }
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    // ---- CustomerDetailBottomSheetFragment actions ----

    @Override
    public void onEditCustomer(Customer customer) {
        Intent intent = new Intent(this, CustomerEditActivity.class);
        intent.putExtra("customer_id", customer.id);
        startActivity(intent);
    }

    @Override
    public void onViewSales(Customer customer) {
        Intent intent = new Intent(this, SalesListActivity.class);
        intent.putExtra(SalesListActivity.EXTRA_CUSTOMER_ID, customer.id);
        intent.putExtra(SalesListActivity.EXTRA_CUSTOMER_NAME, customer.name);
        startActivity(intent);
    }

    /**
     * Builds the statement of the current year: the balance before 1 January as the opening
     * balance, then the year's documents in date order. The PDF is offered through the share sheet.
     */
    @Override
    public void onStatement(Customer customer) {
        Toast.makeText(this, "Δημιουργία καρτέλας…", Toast.LENGTH_SHORT).show();
        executor.execute(() -> {
            try {
                Calendar from = Calendar.getInstance();
                // Sets the start to local midnight on 1 January of the current year. For example,
                // on 15 March the period runs from 1 January 00:00:00 to now.
                from.set(from.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
                // Needed because Calendar.set with year to second leaves the milliseconds from
                // getInstance() in place.
                from.set(Calendar.MILLISECOND, 0);
                long start = from.getTimeInMillis();
                long end = System.currentTimeMillis();

                // A null result is treated as an opening balance of 0 when it is passed to the PDF
                // below.
                Double opening = db.saleDao().getOpeningBalanceForCustomer(customer.id, start);
                List<Sale> sales = new ArrayList<>(db.saleDao().getSalesForCustomerBetweenDates(customer.id, start, end));

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String period = sdf.format(new Date(start)) + " - " + sdf.format(new Date(end));
                File file = new PdfReportGenerator().createCustomerStatementPdf(this, customer, sales, period,
                        opening != null ? opening : 0);
                runOnUiThread(() -> shareFile(file));
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "Σφάλμα δημιουργίας καρτέλας: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    private void shareFile(File file) {
        // Can run after the user has left the screen, so it returns before starting the share
        // sheet.
        if (isFinishing() || isDestroyed()) return;
        // The authority must match a FileProvider declared in the manifest as packageName +
        // ".provider"; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag, the app chosen in the share sheet could not read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Καρτέλα πελάτη"));
    }

    @Override
    public void onRecordPayment(Customer customer) {
        Intent intent = new Intent(this, RecordPaymentActivity.class);
        intent.putExtra(RecordPaymentActivity.EXTRA_CUSTOMER_ID, customer.id);
        startActivity(intent);
    }

    @Override
    public void onSyncCustomer(Customer customer) {
        // The push runs only after the user confirms. The toast is shown right after pushCustomer
        // returns, so it tells the user the sync has started, not that it has finished.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Συγχρονισμός πελάτη")
                .setMessage("Να αποσταλεί ο πελάτης " + customer.name + " στο σύστημα;")
                .setPositiveButton("Αποστολή", (d, w) -> {
                    SyncRepository.pushCustomer(this, customer);
                    Toast.makeText(this, "Ο συγχρονισμός ξεκίνησε", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Άκυρο", null)
                .show();
    }

    /**
     * A non-static inner class: it reads the activity's customers list and selectionMode, and
     * calls back into onEditCustomer and onCustomerClicked.
     */
    private class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemCustomerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Customer c = customers.get(position);
            ItemCustomerBinding b = holder.binding;
            b.textViewCustomerName.setText(c.name != null ? c.name : "");
            // A null or empty AFM is shown as "---".
            b.textViewCustomerAfm.setText("ΑΦΜ: " + (c.afm != null && !c.afm.isEmpty() ? c.afm : "---"));
            double balance = c.getOutstandingBalance();
            // Only a balance of exactly 0 shows the no-balance text. Locale.US keeps a dot as the
            // decimal separator, so 12.5 is shown as "Υπόλοιπο: 12.50 €".
            b.textViewCustomerBalance.setText(balance != 0
                    ? String.format(Locale.US, "Υπόλοιπο: %.2f €", balance)
                    : "Χωρίς υπόλοιπο");
            b.imageViewCustomerType.setImageResource(c.isWholesale ? R.drawable.ic_wholesale : R.drawable.ic_account_circle);
            b.imageViewCustomerType.setContentDescription(c.isWholesale ? "Πελάτης χονδρικής" : "Πελάτης λιανικής");
            b.imageViewEditCustomer.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            b.imageViewEditCustomer.setOnClickListener(v -> onEditCustomer(c));
            // Rows are recycled, so both click listeners are set again on every bind to act on the
            // customer now shown in that row.
            b.getRoot().setOnClickListener(v -> onCustomerClicked(c));
        }

        @Override
        public int getItemCount() {
            return customers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemCustomerBinding binding;

            ViewHolder(ItemCustomerBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
