/*
 * Shows one customer's details in a bottom sheet, looked up by the id passed to newInstance. Once
 * the view exists, the customer is read from the database on a background thread, and its fields,
 * address and action buttons are then bound on the UI thread. Binding starts a second background
 * read that fills the branch list. The dial and email buttons launch system intents directly. The
 * other buttons dismiss the sheet and pass the customer to the listener the host set, or do
 * nothing more if none was set.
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.CustomerBranchAdapter;
import com.lanmerix.easycash.databinding.LayoutCustomerDetailPanelBinding;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;
import java.util.concurrent.Executors;

public class CustomerDetailBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_CUSTOMER_ID = "arg_customer_id";

    private LayoutCustomerDetailPanelBinding binding;
    private AppDatabase db;
    /**
     * Written on a worker thread by loadCustomer, then read by bindCustomerData and every click
     * handler; it stays null until that read returns.
     */
    private Customer customer;
    /**
     * Stays 0 if the fragment has no arguments, or becomes -1 if the arguments lack the key.
     */
    private long customerId;
    /**
     * Held only in this field and not in the arguments, so it is null unless set on this instance;
     * the action buttons then only dismiss the sheet.
     */
    private OnCustomerActionListener actionListener;

    /**
     * Each callback receives the loaded customer and is invoked after the sheet has been
     * dismissed.
     */
    public interface OnCustomerActionListener {
        void onEditCustomer(Customer customer);

        void onViewSales(Customer customer);

        void onStatement(Customer customer);

        void onRecordPayment(Customer customer);

        void onSyncCustomer(Customer customer);
    }

    /**
     * The id goes into the arguments instead of a field so that onCreate can read it back from the
     * arguments.
     */
    public static CustomerDetailBottomSheetFragment newInstance(long customerId) {
        CustomerDetailBottomSheetFragment fragment = new CustomerDetailBottomSheetFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CUSTOMER_ID, customerId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCustomerActionListener(OnCustomerActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerId = getArguments().getLong(ARG_CUSTOMER_ID, -1L);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = LayoutCustomerDetailPanelBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database must be assigned before loadCustomer, because the worker thread reads it.
        db = AppDatabase.getDatabase(requireContext());

        loadCustomer();
    }

    private void loadCustomer() {
        // Each call creates its own single-thread executor, so the query always runs off the main
        // thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            customer = db.customerDao().getCustomerById(customerId);
            // Stops here if the fragment is no longer added, since requireActivity would throw. A
            // customer that is not found also leaves the layout unbound.
            if (!isAdded()) return;
            if (customer != null) {
                requireActivity().runOnUiThread(this::bindCustomerData);
            }
        });
    }

    private void bindCustomerData() {
        // Customer Name
        binding.tvDetailCustomerName.setText(customer.name != null
                ? customer.name.toUpperCase()
                : getString(R.string.text_without_name));

        // AFM
        binding.tvDetailCustomerAfm.setText(
                getString(R.string.label_afm_fmt, customer.afm != null ? customer.afm : "---")
        );

        // Tax Office
        binding.tvDetailCustomerTaxOffice.setText(
                getString(R.string.label_tax_office_fmt,
                        customer.taxAuthority != null ? customer.taxAuthority : "---")
        );

        // Profession
        binding.tvDetailCustomerProfession.setText(
                getString(R.string.label_profession_fmt,
                        customer.profession != null ? customer.profession : "---")
        );

        // Balance
        double balance = customer.getOutstandingBalance();
        // An exact comparison: 0.0 shows the clean-balance text, while any other value, negative
        // included, is formatted through fmt_balance.
        if (balance != 0) {
            binding.tvDetailCustomerBalance.setText(
                    getString(R.string.fmt_balance, customer.getOutstandingBalance())
            );
        } else {
            binding.tvDetailCustomerBalance.setText(R.string.text_customer_balance_clean);
        }

        // Address
        String street = customer.street != null ? customer.street : "";
        String number = customer.streetNumber != null ? customer.streetNumber : "";
        String city = customer.city != null ? customer.city : "";
        String postal = customer.postalCode != null ? customer.postalCode : "";
        // Missing parts still keep their separators, e.g. street "Main", city "Athens" and the
        // rest null give "Main , Athens, ".
        String address = street + " " + number + ", " + city + ", " + postal;
        // The separators alone never make the address blank, so test the parts themselves
        boolean noAddress = (street + number + city + postal).trim().isEmpty();
        binding.tvDetailCustomerAddress.setText(noAddress ? "---" : address);

        // Branches RecyclerView
        binding.rvDetailBranches.setLayoutManager(new LinearLayoutManager(requireContext()));
        CustomerBranchAdapter branchAdapter = new CustomerBranchAdapter();
        branchAdapter.setOnItemClickListener(branch -> {
            Intent intent = new Intent(requireContext(), CustomerBranchEditActivity.class);
            // Both ids are passed as extras keyed "customer_id" and "branch_id".
            intent.putExtra("customer_id", customer.id);
            intent.putExtra("branch_id", branch.id);
            startActivity(intent);
        });
        binding.rvDetailBranches.setAdapter(branchAdapter);
        // The adapter is attached empty here, and the branch list fills it once the background
        // read returns.
        loadBranches(branchAdapter);

        // Action buttons
        binding.btnDetailEdit.setOnClickListener(v -> {
            // The sheet is dismissed before the callback. The customer is kept in a field, so it
            // is still passed to the host.
            dismiss();
            if (actionListener != null) {
                actionListener.onEditCustomer(customer);
            }
        });

        binding.btnDetailCall.setOnClickListener(v -> {
            if (customer.phone != null && !customer.phone.isEmpty()) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer.phone));
                startActivity(intent);
            } else {
                Toast.makeText(requireContext(), getString(R.string.msg_no_phone), Toast.LENGTH_SHORT).show();
            }
        });

        binding.btnDetailEmail.setOnClickListener(v -> {
            if (customer.email != null && !customer.email.isEmpty()) {
                // A mailto URI with ACTION_SENDTO targets email apps, and the chooser lets the
                // user pick one.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + customer.email));
                startActivity(Intent.createChooser(intent, getString(R.string.action_email)));
            } else {
                Toast.makeText(requireContext(), getString(R.string.msg_no_email), Toast.LENGTH_SHORT).show();
            }
        });

        binding.btnDetailViewSales.setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onViewSales(customer);
            }
        });

        binding.btnDetailStatement.setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onStatement(customer);
            }
        });

        binding.btnDetailRecordPayment.setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onRecordPayment(customer);
            }
        });

        binding.btnDetailSync.setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onSyncCustomer(customer);
            }
        });
    }

    private void loadBranches(CustomerBranchAdapter adapter) {
        Executors.newSingleThreadExecutor().execute(() -> {
            // Runs only from bindCustomerData, so the customer has always been loaded when this
            // reads its id.
            List<CustomerBranch> branches = db.customerDao().getBranchesForCustomer(customer.id);
            if (isAdded()) {
                // The same isAdded guard as in loadCustomer; only the adapter is updated here, not
                // the binding.
                requireActivity().runOnUiThread(() -> adapter.setBranchList(branches));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped so the destroyed view hierarchy is not kept referenced by the
        // fragment.
        binding = null;
    }
}
