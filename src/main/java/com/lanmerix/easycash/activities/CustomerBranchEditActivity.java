/*
 * Creates a new branch or edits an existing one for the customer passed in the intent. A missing
 * "customer_id" closes the screen at once, and a "branch_id" extra switches to edit mode. The
 * branch is loaded, saved and pushed through SyncRepository on worker threads, and the activity
 * finishes on the UI thread once saving is done.
 */
package com.lanmerix.easycash.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityCustomerBranchEditBinding;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.concurrent.Executors;

/**
 * Activity for Creating or Editing a Customer Branch.
 */
public class CustomerBranchEditActivity extends ThemeAwareActivity {

    private ActivityCustomerBranchEditBinding binding;
    private AppDatabase db;
    /**
     * Set to -1 when the "customer_id" extra is absent, and that value makes onCreate finish.
     */
    private long customerId;
    /**
     * Filled asynchronously by loadBranch; saveBranch updates this object in place when in edit
     * mode.
     */
    private CustomerBranch currentBranch;
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomerBranchEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        customerId = getIntent().getLongExtra("customer_id", -1);

        if (customerId == -1) {
            Toast.makeText(this, getString(R.string.msg_error_customer_id), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Edit mode depends only on the extra being present, not on its value.
        if (getIntent().hasExtra("branch_id")) {
            isEditMode = true;
            long branchId = getIntent().getLongExtra("branch_id", -1);
            loadBranch(branchId);
            binding.toolbar.setTitle(getString(R.string.title_edit_branch));
        } else {
            binding.toolbar.setTitle(getString(R.string.title_new_branch));
        }

        binding.saveButton.setOnClickListener(v -> saveBranch());
    }

    private void loadBranch(long branchId) {
        // The DAO query runs off the main thread. currentBranch is written on the worker thread
        // and read inside the runOnUiThread callback.
        Executors.newSingleThreadExecutor().execute(() -> {
            currentBranch = db.customerDao().getBranchById(branchId);
            runOnUiThread(() -> {
                if (currentBranch != null) {
                    populateUi(currentBranch);
                } else {
                    Toast.makeText(this, getString(R.string.msg_error_branch_not_found), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void populateUi(CustomerBranch branch) {
        if (branch != null) {
            binding.editTextBranchNumber.setText(branch.branchNumber);
            binding.editTextStreet.setText(branch.street);
            binding.editTextStreetNumber.setText(branch.streetNumber);
            binding.editTextCity.setText(branch.city);
            binding.editTextPostalCode.setText(branch.postalCode);
        }
    }

    private void saveBranch() {
        String branchNum = binding.editTextBranchNumber.getText().toString().trim();
        String street = binding.editTextStreet.getText().toString().trim();
        String streetNum = binding.editTextStreetNumber.getText().toString().trim();
        String city = binding.editTextCity.getText().toString().trim();
        String zip = binding.editTextPostalCode.getText().toString().trim();

        // Street number is the only optional field; every other field must be non-empty after
        // trimming.
        if (branchNum.isEmpty() || street.isEmpty() || city.isEmpty() || zip.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_fields_required), Toast.LENGTH_SHORT).show();
            return;
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            // If the branch has not loaded yet, or was not found, currentBranch is null and the
            // save falls through to the insert path, which creates a new branch.
            if (isEditMode && currentBranch != null) {
                currentBranch.branchNumber = branchNum;
                currentBranch.street = street;
                currentBranch.streetNumber = streetNum;
                currentBranch.city = city;
                currentBranch.postalCode = zip;
                db.customerDao().updateBranch(currentBranch);
                com.lanmerix.easycash.repositories.SyncRepository.pushCustomerBranch(this, customerId, currentBranch);
            } else {
                // New Branch: set the customer ID
                CustomerBranch newBranch = new CustomerBranch(customerId, branchNum, street, streetNum, city, zip);
                db.customerDao().insertBranch(newBranch);
                // insertBranch returns no id: the new row is this customer's highest (autoincrement) id.
                for (CustomerBranch b : db.customerDao().getBranchesForCustomer(customerId)) newBranch.id = Math.max(newBranch.id, b.id);
                com.lanmerix.easycash.repositories.SyncRepository.pushCustomerBranch(this, customerId, newBranch);
            }

            // Runs after the DAO write and the sync push return, so the toast and finish only
            // follow a completed save.
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
                finish();
            });
        });
    }
}
