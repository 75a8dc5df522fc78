/*
 * Setup step that collects the business title, profession, phone, email and accountant email. The
 * fields are filled from default SharedPreferences when the view is created. They are written
 * back, trimmed, every time the fragment pauses, whether or not they pass validation. validateStep
 * is what blocks moving on while a required field is empty or the email is malformed.
 */
package com.lanmerix.easycash.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.FragmentSetupBusinessInfoBinding;

public class BusinessInfoStepFragment extends Fragment implements SetupStepValidator {

    private FragmentSetupBusinessInfoBinding binding;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSetupBusinessInfoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Values are loaded on every view creation, so text typed earlier is shown again after
        // leaving and returning to the step, because onPause stored it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Φορτωση υπαρχοντων
        binding.etCompanyTitle.setText(sharedPreferences.getString("company_title", ""));
        binding.etCompanyProfession.setText(sharedPreferences.getString("company_profession", ""));
        binding.etCompanyPhone.setText(sharedPreferences.getString("company_phone", ""));
        binding.etCompanyEmail.setText(sharedPreferences.getString("company_email", ""));
        binding.etAccountantEmail.setText(sharedPreferences.getString("accountant_email", ""));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public boolean validateStep() {
        // Every field is trimmed first, so input made only of spaces counts as empty.
        String title = binding.etCompanyTitle.getText().toString().trim();
        String profession = binding.etCompanyProfession.getText().toString().trim();
        String phone = binding.etCompanyPhone.getText().toString().trim();
        String email = binding.etCompanyEmail.getText().toString().trim();

        // Checks run in screen order and stop at the first failure, so only one field at a time
        // shows an error and takes focus.
        if (android.text.TextUtils.isEmpty(title)) {
            binding.etCompanyTitle.setError(getString(R.string.msg_field_required));
            binding.etCompanyTitle.requestFocus();
            return false;
        }
        if (android.text.TextUtils.isEmpty(profession)) {
            binding.etCompanyProfession.setError(getString(R.string.msg_field_required));
            binding.etCompanyProfession.requestFocus();
            return false;
        }
        if (android.text.TextUtils.isEmpty(phone)) {
            binding.etCompanyPhone.setError(getString(R.string.msg_field_required));
            binding.etCompanyPhone.requestFocus();
            return false;
        }
        if (android.text.TextUtils.isEmpty(email)) {
            binding.etCompanyEmail.setError(getString(R.string.msg_field_required));
            binding.etCompanyEmail.requestFocus();
            return false;
        }
        // Only the business email is checked against the address pattern; the accountant email is
        // neither required nor validated.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.etCompanyEmail.setError(getString(R.string.msg_invalid_email));
            binding.etCompanyEmail.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Nothing more is needed on completion, because onPause has already saved the fields.
     */
    @Override
    public void onStepCompleted() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause runs before onDestroyView clears the binding, so the views are still reachable
        // here.
        sharedPreferences.edit()
                .putString("company_title", binding.etCompanyTitle.getText().toString().trim())
                .putString("company_profession", binding.etCompanyProfession.getText().toString().trim())
                .putString("company_phone", binding.etCompanyPhone.getText().toString().trim())
                .putString("company_email", binding.etCompanyEmail.getText().toString().trim())
                .putString("accountant_email", binding.etAccountantEmail.getText().toString().trim())
                .apply();
    }
}
