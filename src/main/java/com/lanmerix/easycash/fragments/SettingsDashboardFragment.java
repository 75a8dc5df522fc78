/*
 * The first page of SettingsActivity. Its tiles open the management screens (items, departments,
 * document types, payment methods, printer) and its group buttons open the preference screens of
 * the setting groups; the app version is shown at the bottom.
 */
package com.lanmerix.easycash.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.DepartmentListActivity;
import com.lanmerix.easycash.activities.DocumentTypeListActivity;
import com.lanmerix.easycash.activities.ItemsManagerActivity;
import com.lanmerix.easycash.activities.PaymentMethodListActivity;
import com.lanmerix.easycash.activities.PrinterSetupActivity;
import com.lanmerix.easycash.activities.SettingsActivity;
import com.lanmerix.easycash.databinding.FragmentSettingsDashboardBinding;

/**
 * The host activity must be a SettingsActivity, because the group buttons cast requireActivity()
 * to it; any other host fails with a ClassCastException on the first group click.
 */
public class SettingsDashboardFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only between those two
     * calls; code that runs outside that window must not touch it.
     */
    private FragmentSettingsDashboardBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSettingsDashboardBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each tile starts its own activity through open, while the group buttons below do not
        // start an activity but pass a preference XML resource and the title for it to
        // SettingsActivity.openGroup.
        binding.tileItems.setOnClickListener(v -> open(ItemsManagerActivity.class));
        binding.tileDepartments.setOnClickListener(v -> open(DepartmentListActivity.class));
        binding.tileDocuments.setOnClickListener(v -> open(DocumentTypeListActivity.class));
        binding.tilePayments.setOnClickListener(v -> open(PaymentMethodListActivity.class));
        binding.tilePrinter.setOnClickListener(v -> open(PrinterSetupActivity.class));

        binding.btnGroupBusiness.setOnClickListener(v -> openGroup(R.xml.prefs_company, "Επιχείρηση"));
        binding.btnGroupReceipt.setOnClickListener(v -> openGroup(R.xml.prefs_print, "Απόδειξη και εκτύπωση"));
        binding.btnGroupConnectivity.setOnClickListener(v -> openGroup(R.xml.prefs_connectivity, "Συνδεσιμότητα"));
        binding.btnGroupAutomations.setOnClickListener(v -> openGroup(R.xml.prefs_sale, "Πώληση"));
        binding.btnGroupSystem.setOnClickListener(v -> openGroup(R.xml.prefs_system, "Σύστημα"));
        binding.btnGroupAdvanced.setOnClickListener(v -> openGroup(R.xml.prefs_display, "Εμφάνιση"));

        // Stays "-" when the package lookup throws or the version name is null; the exception is
        // swallowed, so a failed lookup only changes the label and never stops the dashboard from
        // showing.
        String version = "-";
        try {
            PackageInfo info = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            if (info.versionName != null) version = info.versionName;
        } catch (Exception ignored) {
        }
        binding.tvAppVersion.setText("Έκδοση " + version);
    }

    private void open(Class<?> activity) {
        startActivity(new Intent(requireContext(), activity));
    }

    /**
     * Both arguments go to the host unchanged: preferencesXml is a resource id from R.xml and
     * title is the text the host receives with it.
     */
    private void openGroup(int preferencesXml, String title) {
        ((SettingsActivity) requireActivity()).openGroup(preferencesXml, title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the binding lets the old view hierarchy be collected while the fragment itself
        // lives on without a view, for example on the back stack.
        binding = null;
    }
}
