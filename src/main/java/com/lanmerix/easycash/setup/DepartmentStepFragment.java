/*
 * Setup step that offers three template departments as checkboxes and lists the user's own
 * departments from the database. Which checkboxes appear depends on the goods and services choices
 * saved by the business mode step. The checked and visible ones are written back as setup_create_*
 * flags on pause. Custom departments are added or edited through DepartmentEditActivity and
 * removed directly in the database, and the list is reloaded on a background thread after each
 * change.
 */
package com.lanmerix.easycash.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.DepartmentEditActivity;
import com.lanmerix.easycash.databinding.FragmentSetupDepartmentsBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DepartmentStepFragment extends Fragment implements SetupStepValidator {

    private FragmentSetupDepartmentsBinding binding;
    private SharedPreferences sharedPreferences;
    private AppDatabase db;
    /**
     * Departments from the database minus the three template names; built on a worker thread,
     * then assigned and read by renderCustomDepts on the UI thread.
     */
    private List<Department> customDepts = new ArrayList<>();
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Used both for adding and for editing, so onActivityResult reloads after either.
     */
    private static final int REQ_EDIT_DEPT = 7001;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSetupDepartmentsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        db = AppDatabase.getDatabase(requireContext());

        // Order matters: loadInitialState needs the preferences set above, and refreshDeptList
        // needs db.
        loadInitialState();
        setupListeners();
        refreshDeptList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void loadInitialState() {
        // Φόρτωση επιλογών επιχείρησης
        boolean hasGoods = sharedPreferences.getBoolean("setup_has_goods", true);
        boolean hasServices = sharedPreferences.getBoolean("setup_has_services", true);

        // Εμφάνιση/Απόκρυψη τμημάτων ανάλογα
        binding.cbGoods24.setVisibility(hasGoods ? View.VISIBLE : View.GONE);
        binding.cbGoods13.setVisibility(hasGoods ? View.VISIBLE : View.GONE);
        binding.cbServices24.setVisibility(hasServices ? View.VISIBLE : View.GONE);

        // Προεπιλογή ανάλογα αν το έχει επιλέξει
        binding.cbGoods24.setChecked(hasGoods);
        // Boxes are checked from the business mode choices on every view creation, not from the
        // saved setup_create_* flags, so an unchecked box is checked again when the view is
        // recreated.
        binding.cbGoods13.setChecked(hasGoods);
        binding.cbServices24.setChecked(hasServices);
    }

    private void setupListeners() {
        binding.btnAddCustomDept.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), DepartmentEditActivity.class);
            startActivityForResult(intent, REQ_EDIT_DEPT);
        });
    }

    private void refreshDeptList() {
        // The query runs off the UI thread; only the rendering is posted back, and it is skipped
        // when the fragment has no activity.
        DB_EXECUTOR.execute(() -> {
            List<Department> all = db.departmentDao().getAllDepartmentsOnly();
            List<Department> loaded = new ArrayList<>();
            for (Department d : all) {
                if (isTemplateDept(d)) continue; // skip template depts — only show custom user-added ones
                loaded.add(d);
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    customDepts = loaded;
                    renderCustomDepts();
                });
            }
        });
    }

    /**
     * A department counts as a template only by an exact match with one of the three fixed names,
     * so any other name is listed as custom.
     */
    private boolean isTemplateDept(Department d) {
        String n = d.getName();
        return "Προϊόντα 24%".equals(n)
                || "Προϊόντα 13%".equals(n)
                || "Υπηρεσίες 24%".equals(n);
    }

    private void renderCustomDepts() {
        // The background load can finish after the view is destroyed, and a null binding then
        // means there is nothing to draw into.
        if (binding == null) return;
        binding.containerCustomDepts.removeAllViews();
        for (Department d : customDepts) {
            View itemView = getLayoutInflater().inflate(
                    R.layout.item_setup_dept, binding.containerCustomDepts, false);

            TextView tvName = itemView.findViewById(R.id.tv_dept_name);
            tvName.setText(d.getName() + " (" + d.getVatRate() + ")");

            View btnRemove = itemView.findViewById(R.id.btn_remove_dept);
            btnRemove.setOnClickListener(v -> {
                // Deletion also runs off the UI thread and then reloads the list, which redraws
                // the rows.
                DB_EXECUTOR.execute(() -> {
                    db.departmentDao().delete(d);
                    refreshDeptList();
                });
            });

            // Tap to edit
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), DepartmentEditActivity.class);
                intent.putExtra("department_id", d.getId());
                startActivityForResult(intent, REQ_EDIT_DEPT);
            });

            binding.containerCustomDepts.addView(itemView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever the result code, so a cancelled edit just shows the same rows
        // again.
        if (requestCode == REQ_EDIT_DEPT) {
            refreshDeptList();
        }
    }

    public void saveState() {
        if (binding == null) return;
        // A flag is true only when its box is both checked and visible, so a kind hidden because
        // its business type is off always saves false.
        sharedPreferences.edit()
                .putBoolean("setup_create_goods_24", binding.cbGoods24.isChecked() && binding.cbGoods24.getVisibility() == View.VISIBLE)
                .putBoolean("setup_create_goods_13", binding.cbGoods13.isChecked() && binding.cbGoods13.getVisibility() == View.VISIBLE)
                .putBoolean("setup_create_services_24", binding.cbServices24.isChecked() && binding.cbServices24.getVisibility() == View.VISIBLE)
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public boolean validateStep() {
        return true; // Τα τμήματα είναι προαιρετικά
    }

    @Override
    public void onStepCompleted() {
    }
}
