/*
 * Setup step where the user picks which kinds of business apply (goods, services, wholesale,
 * delivery) and enters a series text. The choices are restored from default SharedPreferences when
 * the view is created and saved on every pause under setup_* keys. DepartmentStepFragment later
 * reads the goods and services keys to decide which template departments to offer.
 */
package com.lanmerix.easycash.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.FragmentSetupBusinessModeBinding;

public class BusinessModeStepFragment extends Fragment implements SetupStepValidator {

    private FragmentSetupBusinessModeBinding binding;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSetupBusinessModeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Φόρτωση αποθηκευμένων επιλογών
        binding.switchHasGoods.setChecked(sharedPreferences.getBoolean("setup_has_goods", true));
        // When nothing is saved yet, goods and services start on and wholesale and delivery start
        // off.
        binding.switchHasServices.setChecked(sharedPreferences.getBoolean("setup_has_services", true));
        binding.switchHasWholesale.setChecked(sharedPreferences.getBoolean("setup_has_wholesale", false));
        binding.switchHasDelivery.setChecked(sharedPreferences.getBoolean("setup_has_delivery", false));
        // The series is stored trimmed, so leading and trailing spaces are not restored.
        binding.etSetupSeries.setText(sharedPreferences.getString("setup_series", ""));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public boolean validateStep() {
        // At least one of goods or services must be on; wholesale or delivery alone does not pass,
        // and the toast is the only feedback.
        if (!binding.switchHasGoods.isChecked() && !binding.switchHasServices.isChecked()) {
            Toast.makeText(requireContext(), getString(R.string.msg_select_at_least_one), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onStepCompleted() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Choices are saved even when they fail validation, so returning to the step shows what
        // was left.
        sharedPreferences.edit()
                .putBoolean("setup_has_goods", binding.switchHasGoods.isChecked())
                .putBoolean("setup_has_services", binding.switchHasServices.isChecked())
                .putBoolean("setup_has_wholesale", binding.switchHasWholesale.isChecked())
                .putBoolean("setup_has_delivery", binding.switchHasDelivery.isChecked())
                .putString("setup_series", binding.etSetupSeries.getText().toString().trim())
                .apply();
    }
}
