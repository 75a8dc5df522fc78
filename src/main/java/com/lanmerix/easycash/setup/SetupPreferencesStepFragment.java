/*
 * Builds the wizard step for the manager PIN, decimal input mode and automatic receipt printing,
 * plus a list of users. The three settings are read from default SharedPreferences in
 * onViewCreated and written back by saveState on pause. Users are fetched from the backend on a
 * background thread and shown as rows. Users added through the dialog go into pendingUsers and
 * appear as extra rows with a different chip; they are only handed out through getPendingUsers,
 * and nothing here saves them.
 */
package com.lanmerix.easycash.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.FragmentSetupPreferencesBinding;
import com.lanmerix.easycash.models.User;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup step for basic preferences (manager PIN, decimal input, auto print)
 * and users: lists users from the backend and lets new local users be added.
 */
public class SetupPreferencesStepFragment extends Fragment implements SetupStepValidator {

    private FragmentSetupPreferencesBinding binding;
    private SharedPreferences sharedPreferences;
    /**
     * Users entered in the dialog during this step, in the order they were entered; the list is
     * never cleared here and duplicates are not checked.
     */
    private final List<User> pendingUsers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSetupPreferencesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Load persisted preferences
        binding.etSetupPin.setText(sharedPreferences.getString("setup_manager_pin", "1234"));
        // Both switches default to off when their keys are missing, and the PIN field defaults to
        // 1234.
        binding.switchDecimalMode.setChecked(sharedPreferences.getBoolean("pref_decimal_input_mode", false));
        binding.switchAutoPrint.setChecked(sharedPreferences.getBoolean("auto_print_receipt", false));

        // Add user button
        binding.btnAddUser.setOnClickListener(v -> showAddUserDialog());
        for (User p : pendingUsers) addPendingUserItem(p);

        // Fetch users from backend
        loadBackendUsers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /** Loads the users catalog from the backend and lists it. */
    private void loadBackendUsers() {
        // The progress indicator is shown and the empty text hidden before the request; both
        // outcomes below hide the indicator again.
        binding.progressUsers.setVisibility(View.VISIBLE);
        binding.tvNoUsers.setVisibility(View.GONE);
        java.util.concurrent.ExecutorService executor =
                java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // The catalog is requested page by page by skip and limit, with getId passed
                // alongside. Any exception from building the service or reading a page lands in
                // the catch block and shows the fetch-failed toast.
                com.lanmerix.easycash.network.services.UserApiService api =
                        com.lanmerix.easycash.network.ApiClient.createService(
                                requireContext(), com.lanmerix.easycash.network.services.UserApiService.class);
                // Users catalog, read page by page
                List<com.lanmerix.easycash.network.dto.UserResponse> resp =
                        com.lanmerix.easycash.network.CatalogPages.read(
                                (skip, limit) -> api.getUsers(skip, limit).execute(),
                                com.lanmerix.easycash.network.dto.UserResponse::getId);
                // isAdded skips the UI update if the fragment was detached while the request ran.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        if (binding == null) return;
                        binding.progressUsers.setVisibility(View.GONE);
                        // An empty list shows the no-users text instead of rows.
                        if (!resp.isEmpty()) {
                            populateUserList(resp);
                        } else {
                            binding.tvNoUsers.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } catch (Exception e) {
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        if (binding == null) return;
                        binding.progressUsers.setVisibility(View.GONE);
                        binding.tvNoUsers.setVisibility(View.VISIBLE);
                        android.widget.Toast.makeText(requireContext(),
                                R.string.toast_user_fetch_failed,
                                android.widget.Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
        executor.shutdown();
    }

    private void populateUserList(List<com.lanmerix.easycash.network.dto.UserResponse> users) {
        // Clearing the container also removes any pending-user rows; they are added again after
        // the backend rows.
        binding.layoutUserList.removeAllViews();
        for (com.lanmerix.easycash.network.dto.UserResponse u : users) {
            View item = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_wizard_user, binding.layoutUserList, false);
            // Name is clickable
            item.findViewById(R.id.tv_user_name).setOnClickListener(v -> {
                // no action yet
            });
            ((TextView) item.findViewById(R.id.tv_user_name)).setText(
                    u.getName() != null ? u.getName() : u.getEmail());
            ((TextView) item.findViewById(R.id.tv_user_role)).setText(u.getRole());
            // Active users get a green marker and inactive users a grey one.
            Chip statusChip = item.findViewById(R.id.chip_user_status);
            statusChip.setText(u.isActive() ? "\u25CF" : "\u25CB"); // filled / empty circle
            statusChip.setTextColor(requireContext().getColor(
                    u.isActive() ? android.R.color.holo_green_dark : android.R.color.darker_gray));
            binding.layoutUserList.addView(item);
        }
        for (User p : pendingUsers) addPendingUserItem(p);
    }

    private void showAddUserDialog() {
        View dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_add_user_wizard, null);
        TextInputEditText etName = dialogView.findViewById(R.id.et_user_name);
        TextInputEditText etPin  = dialogView.findViewById(R.id.et_user_pin);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.title_new_user)
                .setView(dialogView)
                .setPositiveButton(R.string.action_add_user_wizard, (dialog, which) -> {
                    // A null getText is treated as an empty string.
                    String name = etName.getText() != null ? etName.getText().toString().trim() : "";
                    String pin  = etPin.getText()  != null ? etPin.getText().toString().trim()  : "";
                    // A name is required and the PIN needs at least 4 characters after trimming,
                    // so "123" is rejected. Returning here adds nothing, and the dialog still
                    // closes because it is the positive button.
                    if (name.isEmpty() || pin.length() < 4) {
                        android.widget.Toast.makeText(requireContext(),
                                R.string.toast_user_name_pin_required,
                                android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Create pending local user
                    User newUser = new User(name, pin, "CASHIER", true);
                    newUser.setEmail(name.toLowerCase().replace(" ", ".") + "@local.device");
                    pendingUsers.add(newUser);
                    addPendingUserItem(newUser);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void addPendingUserItem(User user) {
        View item = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_wizard_user, binding.layoutUserList, false);
        ((TextView) item.findViewById(R.id.tv_user_name)).setText(user.getName());
        ((TextView) item.findViewById(R.id.tv_user_role)).setText(user.getRole());
        Chip statusChip = item.findViewById(R.id.chip_user_status);
        // Pending rows are marked with the chip_yes text in blue, which sets them apart from
        // backend rows.
        statusChip.setText(getString(R.string.chip_yes));
        statusChip.setTextColor(requireContext().getColor(android.R.color.holo_blue_dark));
        binding.layoutUserList.addView(item);
    }

    /** Returns the users added in this step. */
    public List<User> getPendingUsers() { return pendingUsers; }

    public void saveState() {
        // Nothing is saved once the view is gone, because the fields are read through binding.
        if (binding == null) return;
        String pin = binding.etSetupPin.getText().toString().trim();
        // A PIN shorter than 4 characters is replaced by 1234, so an empty field or "12" saves
        // 1234; validateStep keeps such a PIN from reaching the end of the wizard.
        if (pin.length() < 4) pin = "1234";
        sharedPreferences.edit()
                .putString("setup_manager_pin", pin)
                .putBoolean("pref_decimal_input_mode", binding.switchDecimalMode.isChecked())
                .putBoolean("auto_print_receipt", binding.switchAutoPrint.isChecked())
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // These settings are saved only here, since onStepCompleted does nothing.
        saveState();
    }

    @Override
    public boolean validateStep() {
        // The manager PIN needs at least 4 characters after trimming, as the add-user dialog
        // asks, so an empty or short field is refused instead of being saved as 1234.
        if (binding.etSetupPin.getText().toString().trim().length() < 4) {
            binding.etSetupPin.setError(getString(R.string.msg_field_required));
            binding.etSetupPin.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onStepCompleted() { /* persisted on pause */ }
}
