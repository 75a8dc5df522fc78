/*
 * Edits a single Department in a form used both to create a new one and to change an existing one.
 * onCreate loads every option list from ConfigProvider and binds it to a dropdown. It then either
 * prefills defaults or reads the department by id on a background thread and restores the form
 * from it. Dropdowns show labels, but the record stores codes, so every selection is matched by
 * index between a label array and a value array, both when restoring and when saving. A tax switch
 * swaps the price field for a tax block whose category list, amount unit and default amount depend
 * on the chosen tax type.
 */
package com.lanmerix.easycash.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityDepartmentEditBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ColorPickerDialog;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only the background load and save tasks run off the main thread; the load task assigns
 * currentDepartment before it posts populateUi, so the UI code reads it after it is set.
 */
public class DepartmentEditActivity extends ThemeAwareActivity {

    private ActivityDepartmentEditBinding binding;
    private AppDatabase db;

    private String[] vatRateValues;

    /**
     * In this pair, vatExemptionEntries holds the stored codes and vatExemptionLabels the shown
     * text, the reverse of the naming used by the other pairs.
     */
    private String[] vatExemptionEntries, vatExemptionLabels;
    /**
     * Shown labels and stored codes, index-aligned; ensureLegacyAadeCategoryEntry may grow both
     * arrays by one element together.
     */
    private String[] aadeCategoryEntries, aadeCategoryValues;
    private String[] aadeVatCategoryValues, aadeVatCategoryEntries;
    private String[] aadeMeasurementUnitValues, aadeMeasurementUnitEntries;
    // Tax Spinner data
    private String[] taxTypeEntries, taxTypeValues;
    /**
     * One label/value pair per tax type code "1", "2" and "3"; the getTaxCategory...ForType
     * switches pick the pair for a code.
     */
    private String[] taxCategories1Entries, taxCategories1Values;
    private String[] taxCategories2Entries, taxCategories2Values;
    private String[] taxCategories3Entries, taxCategories3Values;
    // Amount type data — parallel to taxCategoriesForTypeXxxEntries (index-aligned)
    private String[] taxCategoriesForType1AmountTypes;
    /**
     * Default-amount arrays come from ConfigProvider or resources and their length is not tied to
     * the category count, which is why readers bounds-check before indexing.
     */
    private String[] taxCategoriesForType1DefaultAmounts;
    private String[] taxCategoriesForType2AmountTypes;
    private String[] taxCategoriesForType2DefaultAmounts;
    private String[] taxCategoriesForType3AmountTypes;
    private String[] taxCategoriesForType3DefaultAmounts;

    /**
     * Set once in onCreate from the presence of the department_id extra; saveDepartment uses it to
     * choose update or insert.
     */
    private boolean isEditMode = false;
    private Department currentDepartment;
    /**
     * 0 doubles as "no color": saveDepartment stores a null color whenever this is 0.
     */
    private int selectedColor = 0; // 0 means no color selected yet
    /**
     * Becomes true the first time the label field gains focus and is never reset, which stops the
     * name from being copied into the label.
     */
    private boolean labelManuallyEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDepartmentEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Order matters: the arrays must be loaded before setupSpinners builds adapters from them,
        // and both must run before prefill or load, which select items by index into those arrays.
        loadSpinnerEntries();
        setupSpinners();

        if (getIntent().hasExtra("department_id")) {
            // --- EDIT MODE ---
            isEditMode = true;
            // getIntExtra returns -1 when the extra is present but not an int; that id is passed
            // on unchanged.
            int departmentId = getIntent().getIntExtra("department_id", -1);
            loadDepartment(departmentId);
            binding.toolbar.setTitle(getString(R.string.title_edit_department));
        } else {
            // --- ADD MODE (Pre-fill values) ---
            binding.toolbar.setTitle(getString(R.string.title_new_department));
            prefillNewDepartment();
        }

        binding.viewColorPreview.setOnClickListener(v -> showColorPickerDialog());

        // Also fires when populateUi calls setChecked and the checked state actually changes.
        binding.switchIsTax.setOnCheckedChangeListener((buttonView, isChecked) -> {
            toggleTaxFields(isChecked);
        });

        // The adapter is built from taxTypeEntries in order, so the clicked position indexes
        // taxTypeValues directly.
        binding.spinnerTaxType.setOnItemClickListener((parent, view, position, id) -> {
            updateTaxCategorySpinner(position);
        });

        binding.editTextName.addTextChangedListener(new TextWatcher() {
            // True only while this watcher itself writes the label; afterTextChanged returns early
            // if it is re-entered during that write.
            private boolean selfEdit = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selfEdit)
                    return;
                // In edit mode populateUi sets the name before the label, so the name is first
                // copied into the label and then overwritten by the stored label.
                if (!labelManuallyEdited) {
                    selfEdit = true;
                    binding.editTextLabel.setText(s);
                    selfEdit = false;
                }
            }
        });
        // Focus alone counts as a manual edit: tapping the label without typing already stops the
        // mirroring.
        binding.editTextLabel.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                labelManuallyEdited = true;
            }
        });

        setupButtons();
    }

    private void setupButtons() {
        binding.saveButton.setOnClickListener(v -> saveDepartment());
    }

    private void showColorPickerDialog() {
        // Starts the picker at the chosen color, or at the brand tertiary container color when
        // none has been picked.
        int initialColor = selectedColor != 0 ? selectedColor
                : ContextCompat.getColor(this, R.color.brand_tertiary_container);
        // The choice only updates state and preview; it reaches the record when saveDepartment
        // runs.
        ColorPickerDialog colorPicker = new ColorPickerDialog(this, color -> {
            selectedColor = color;
            binding.viewColorPreview.setCardBackgroundColor(color);
        }, initialColor);
        colorPicker.show();
    }

    /**
     * typePosition indexes taxTypeValues; an out-of-range value, such as -1 from
     * findPositionInArray for an unknown stored type, returns without touching the category
     * dropdown.
     */
    private void updateTaxCategorySpinner(int typePosition) {
        String[] taxTypeValues = this.taxTypeValues;
        if (typePosition < 0 || typePosition >= taxTypeValues.length)
            return;

        String selectedTaxType = taxTypeValues[typePosition];
        // 0 stands for an unrecognised type; codes other than "1", "2" and "3" leave the current
        // category list in place.
        int categoriesArrayResId = 0;
        switch (selectedTaxType) {
            case "1":
                categoriesArrayResId = R.array.tax_categories_for_type_1_entries;
                break;
            case "2":
                categoriesArrayResId = R.array.tax_categories_for_type_2_entries;
                break;
            case "3":
                categoriesArrayResId = R.array.tax_categories_for_type_3_entries;
                break;
            default:
                break;
        }

        if (categoriesArrayResId != 0) {
            String category = "tax_categories_for_type_" + selectedTaxType;
            // The adapter gets a freshly fetched label array, while label lookups elsewhere use
            // the arrays cached by loadSpinnerEntries.
            String[] entries = ConfigProvider.getLabels(this, category,
                    categoriesArrayResId);
            binding.spinnerTaxCategory.setAdapter(createMultilineAdapter(entries));
            // Clears the previous type's category text without triggering filtering, so a category
            // of another type never stays shown.
            binding.spinnerTaxCategory.setText("", false); // Reset selection

            // Set listener to update unit when a category is selected
            binding.spinnerTaxCategory.setOnItemClickListener((p, v, pos, id) -> {
                String[] amountTypes = getTaxCategoryAmountTypesForType(selectedTaxType);
                String[] defaultAmounts = getTaxCategoryDefaultAmountsForType(selectedTaxType);
                if (amountTypes != null && pos < amountTypes.length) {
                    updateTaxAmountUnit(amountTypes[pos]);
                    if (defaultAmounts != null && pos < defaultAmounts.length) {
                        binding.etTaxAmount.setText(defaultAmounts[pos]);
                    }
                }
            });
        }
    }

    /**
     * Exact, case-sensitive linear search that returns the first match, so duplicate labels
     * resolve to the earliest index. It returns -1 when either argument is null or nothing
     * matches; elements must be non-null.
     */
    private int findPositionInArray(String[] array, String text) {
        if (array == null || text == null)
            return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(text))
                return i;
        }
        return -1;
    }

    /**
     * Only these three amount types get a symbol; null or any other string blanks the unit.
     */
    private void updateTaxAmountUnit(String amountType) {
        if ("PERCENTAGE".equals(amountType)) {
            binding.tvTaxAmountUnit.setText("%");
        } else if ("FIXED".equals(amountType) || "FIXED_PER_ITEM".equals(amountType)) {
            binding.tvTaxAmountUnit.setText("€");
        } else {
            binding.tvTaxAmountUnit.setText("");
        }
    }

    /**
     * Resolves the stored category code from two visible labels: type label, index in
     * taxTypeEntries, type code, that type's category labels, index, value. It returns null if any
     * step misses, for example when the category text was cleared by a type change.
     */
    private String getSelectedTaxCategoryValue() {
        String typeText = binding.spinnerTaxType.getText().toString();
        int typePos = findPositionInArray(taxTypeEntries, typeText);
        if (typePos != -1) {
            String selectedTaxType = taxTypeValues[typePos];
            String catText = binding.spinnerTaxCategory.getText().toString();

            // Find value for the selected entry in its category
            String[] catEntries = getTaxCategoryEntriesForType(selectedTaxType);
            if (catEntries != null) {
                int catPos = findPositionInArray(catEntries, catText);
                String[] valuesArray = getTaxCategoryValuesForType(selectedTaxType);
                if (valuesArray != null && catPos >= 0 && catPos < valuesArray.length) {
                    return valuesArray[catPos];
                }
            }
        }
        return null;
    }

    /**
     * The next four switches share the same contract: only codes "1", "2" and "3" map to arrays,
     * and any other non-null code returns null, which callers check.
     */
    private String[] getTaxCategoryEntriesForType(String taxType) {
        switch (taxType) {
            case "1":
                return taxCategories1Entries;
            case "2":
                return taxCategories2Entries;
            case "3":
                return taxCategories3Entries;
            default:
                return null;
        }
    }

    private String[] getTaxCategoryValuesForType(String taxType) {
        switch (taxType) {
            case "1":
                return taxCategories1Values;
            case "2":
                return taxCategories2Values;
            case "3":
                return taxCategories3Values;
            default:
                return null;
        }
    }

    private String[] getTaxCategoryAmountTypesForType(String taxType) {
        switch (taxType) {
            case "1":
                return taxCategoriesForType1AmountTypes;
            case "2":
                return taxCategoriesForType2AmountTypes;
            case "3":
                return taxCategoriesForType3AmountTypes;
            default:
                return null;
        }
    }

    private String[] getTaxCategoryDefaultAmountsForType(String taxType) {
        switch (taxType) {
            case "1":
                return taxCategoriesForType1DefaultAmounts;
            case "2":
                return taxCategoriesForType2DefaultAmounts;
            case "3":
                return taxCategoriesForType3DefaultAmounts;
            default:
                return null;
        }
    }

    /**
     * Shows either the tax block or the price field, never both.
     */
    private void toggleTaxFields(boolean isTax) {
        int taxVisibility = isTax ? View.VISIBLE : View.GONE;
        int priceVisibility = isTax ? View.GONE : View.VISIBLE;

        binding.layoutTaxFields.setVisibility(taxVisibility);
        binding.editTextDefaultPrice.setVisibility(priceVisibility);
        // Also hide parent TextInputLayout if it's wrapped
        View priceParent = (View) binding.editTextDefaultPrice.getParent();
        // The wrapper is hidden as well only when the field's direct parent is a TextInputLayout.
        if (priceParent instanceof com.google.android.material.textfield.TextInputLayout) {
            priceParent.setVisibility(priceVisibility);
        }

        // Initialize category spinner if tax is enabled and no type selected
        if (isTax && binding.spinnerTaxType.getText().toString().isEmpty() && taxTypeEntries.length > 0) {
            binding.spinnerTaxType.setText(taxTypeEntries[0], false);
            updateTaxCategorySpinner(0);
        }
    }

    /**
     * Each list is a label/value pair read from ConfigProvider under one key, with a resource
     * array passed alongside; each pair must have equal lengths for index matching to hold.
     */
    private void loadSpinnerEntries() {
        // Load all spinner data from ConfigProvider

        // VAT Rates
        vatRateValues = ConfigProvider.getValues(this, "vat_rate",
                R.array.vat_rate_values);

        // VAT exemption reasons (values and labels)
        vatExemptionEntries = ConfigProvider.getValues(this, "vat_exemption",
                R.array.vat_exemption_values);

        vatExemptionLabels = ConfigProvider.getLabels(this, "vat_exemption",
                R.array.vat_exemption_entries);

        aadeCategoryEntries = ConfigProvider.getLabels(this, "aade_category",
                R.array.aade_category_entries);
        aadeCategoryValues = ConfigProvider.getValues(this, "aade_category",
                R.array.aade_category_values);

        aadeVatCategoryValues = ConfigProvider.getValues(this, "aade_vat_category",
                R.array.aade_vat_category_values);

        aadeVatCategoryEntries = ConfigProvider.getLabels(this, "aade_vat_category",
                R.array.aade_vat_category_entries);

        aadeMeasurementUnitValues = ConfigProvider.getValues(this, "aade_measurement_unit",
                R.array.aade_measurement_unit_values);

        aadeMeasurementUnitEntries = ConfigProvider.getLabels(this, "aade_measurement_unit",
                R.array.aade_measurement_unit_entries);

        // Tax Type
        taxTypeEntries = ConfigProvider.getLabels(this, "tax_type",
                R.array.tax_type_entries);
        taxTypeValues = ConfigProvider.getValues(this, "tax_type",
                R.array.tax_type_values);

        // Tax Categories per type
        taxCategories1Entries = ConfigProvider.getLabels(this, "tax_categories_for_type_1",
                R.array.tax_categories_for_type_1_entries);
        taxCategories1Values = ConfigProvider.getValues(this, "tax_categories_for_type_1",
                R.array.tax_categories_for_type_1_values);

        taxCategories2Entries = ConfigProvider.getLabels(this, "tax_categories_for_type_2",
                R.array.tax_categories_for_type_2_entries);
        taxCategories2Values = ConfigProvider.getValues(this, "tax_categories_for_type_2",
                R.array.tax_categories_for_type_2_values);

        taxCategories3Entries = ConfigProvider.getLabels(this, "tax_categories_for_type_3",
                R.array.tax_categories_for_type_3_entries);
        taxCategories3Values = ConfigProvider.getValues(this, "tax_categories_for_type_3",
                R.array.tax_categories_for_type_3_values);

        // Amount types — parallel to category entries (index-aligned)
        taxCategoriesForType1AmountTypes = buildAmountTypes(taxCategories1Values.length, "PERCENTAGE");
        taxCategoriesForType1DefaultAmounts = getSecondarySlugsOrFallback(
                "tax_categories_for_type_1", R.array.tax_categories_for_type_1_default_amounts);
        taxCategoriesForType2AmountTypes = buildAmountTypes(taxCategories2Values.length, "FIXED_PER_ITEM");
        taxCategoriesForType2DefaultAmounts = getSecondarySlugsOrFallback(
                "tax_categories_for_type_2", R.array.tax_categories_for_type_2_default_amounts);
        taxCategoriesForType3AmountTypes = buildAmountTypes(taxCategories3Values.length, "FIXED");
        taxCategoriesForType3DefaultAmounts = getSecondarySlugsOrFallback(
                "tax_categories_for_type_3", R.array.tax_categories_for_type_3_default_amounts);

    }

    /**
     * Uses the secondary slugs ConfigProvider returns for the category as default amounts; a null
     * or empty result falls back to the resource array.
     */
    private String[] getSecondarySlugsOrFallback(String category, int fallbackArrayResId) {
        String[] fromDb = ConfigProvider.getSecondarySlugs(this, category);
        if (fromDb != null && fromDb.length > 0)
            return fromDb;
        return getResources().getStringArray(fallbackArrayResId);
    }

    /**
     * For example, buildAmountTypes(3, "FIXED") returns three "FIXED" strings; a count of 0
     * returns an empty array.
     */
    private String[] buildAmountTypes(int count, String type) {
        String[] result = new String[count];
        for (int i = 0; i < count; i++) result[i] = type;
        return result;
    }

    /**
     * Setup spinner adapters only - selections are made in populateUi() based on existing department data
     */
    private void setupSpinners() {
        // Adapters only - selections are handled in populateUi()
        binding.spinnerVatCategory.setAdapter(createMultilineAdapter(aadeVatCategoryEntries));
        binding.spinnerVatExemptionReason.setAdapter(createMultilineAdapter(vatExemptionLabels));
        binding.spinnerAadeCategory.setAdapter(createMultilineAdapter(aadeCategoryEntries));
        binding.spinnerMeasurementUnit.setAdapter(createMultilineAdapter(aadeMeasurementUnitEntries));
        binding.spinnerTaxType.setAdapter(createMultilineAdapter(taxTypeEntries));

        // Initialize tax category spinner contents based on default tax type
        String currentTaxType = binding.spinnerTaxType.getText().toString();
        int initialPos = findPositionInArray(taxTypeEntries, currentTaxType);
        if (initialPos != -1) {
            updateTaxCategorySpinner(initialPos);
        }
    }

    /**
     * Runs only in add mode and leaves the tax switch off. A code missing from the loaded config
     * leaves its dropdown blank, and saveDepartment then falls back to index 0.
     */
    private void prefillNewDepartment() {
        binding.switchIsActive.setChecked(true);
        binding.editTextDefaultPrice.setText("0");

        // Prefill VAT Category to 24% (Category '1')
        setMaterialSelection(binding.spinnerVatCategory, aadeVatCategoryValues, aadeVatCategoryEntries, "1");

        // Prefill Exemption to None (NONE)
        setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionEntries, vatExemptionLabels, "NONE");

        // Prefill AADE Category to "category1_1"
        setMaterialSelection(binding.spinnerAadeCategory, aadeCategoryValues, aadeCategoryEntries, "category1_1");

        // Prefill Measurement Unit to unit "1"
        setMaterialSelection(binding.spinnerMeasurementUnit, aadeMeasurementUnitValues, aadeMeasurementUnitEntries, "1");
    }

    /**
     * Rows use the custom multiline layout; getView disables single-line mode and allows up to 10
     * lines so long labels wrap.
     */
    private android.widget.ArrayAdapter<String> createMultilineAdapter(String[] entries) {
        return new android.widget.ArrayAdapter<String>(this,
                R.layout.dropdown_item_multiline, R.id.tv_dropdown_custom, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Find the TextView and explicitly enable multi-line
                TextView tv = view.findViewById(R.id.tv_dropdown_custom);
                if (tv != null) {
                    tv.setSingleLine(false);
                    tv.setMaxLines(10);
                }
                return view;
            }
        };
    }

    /**
     * Builds a new single-thread executor for the read and keeps the loaded object in
     * currentDepartment. Saving in edit mode mutates and writes that same object, so fields the
     * form does not show keep their stored values.
     */
    private void loadDepartment(int departmentId) {
        // Load the department in background using ExecutorService
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            currentDepartment = db.departmentDao().getById(departmentId);
            runOnUiThread(() -> populateUi(currentDepartment));
        });
        executor.shutdown();
    }

    /**
     * A null department leaves the form as it is.
     */
    private void populateUi(Department department) {
        if (department != null) {
            binding.editTextName.setText(department.getName());
            binding.editTextLabel.setText(department.getLabel());
            binding.switchIsActive.setChecked(department.isActive());

            // setChecked only notifies on a change, so toggleTaxFields is also called directly to
            // apply the state when the switch already matches.
            binding.switchIsTax.setChecked(department.isTax);
            toggleTaxFields(department.isTax);

            // Color logic...
            if (department.getColor() != null && !department.getColor().isEmpty()) {
                // Colors are stored as "#RRGGBB" strings, as written by saveDepartment.
                selectedColor = Color.parseColor(department.getColor());
                binding.viewColorPreview.setCardBackgroundColor(selectedColor);
            }

            // ΛΟΓΙΚΗ ΦΟΡΟΥ
            if (department.isTax) {
                binding.etTaxAmount.setText(String.valueOf(department.taxDefaultAmount)); 

                // Restore tax type selection BEFORE updating category spinner
                setMaterialSelection(binding.spinnerTaxType, taxTypeValues, taxTypeEntries, department.taxType);
                updateTaxCategorySpinner(findPositionInArray(taxTypeValues, department.taxType));

                String[] catValues = getTaxCategoryValuesForType(department.taxType);
                String[] catEntries = getTaxCategoryEntriesForType(department.taxType);

                if (catEntries != null) {
                    setMaterialSelection(binding.spinnerTaxCategory, catValues, catEntries, department.taxCategory);
                }
                // The unit comes from the stored amount type, not from the category list, so it
                // shows even when the category cannot be matched.
                updateTaxAmountUnit(department.taxAmountType);

                // Restore VAT and AADE sections for Tax departments
                String vatCat = department.getVatCategory();
                if (vatCat == null || vatCat.isEmpty()) {
                    vatCat = getVatCategoryFromRate(department.getVatRate());
                }
                setMaterialSelection(binding.spinnerVatCategory, aadeVatCategoryValues, aadeVatCategoryEntries, vatCat);
                setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionEntries, vatExemptionLabels, department.getVatExemptionReason());
                // Must run before the selection, or a legacy code would find no matching label.
                ensureLegacyAadeCategoryEntry(department.getAadeCategory());
                setMaterialSelection(binding.spinnerAadeCategory, aadeCategoryValues, aadeCategoryEntries, department.getAadeCategory());
                setMaterialSelection(binding.spinnerMeasurementUnit, aadeMeasurementUnitValues, aadeMeasurementUnitEntries, department.getMeasurementUnit());
            } else {
                // Same restoration as the tax branch, except that the default price is shown
                // instead of the tax fields.
                binding.editTextDefaultPrice.setText(String.valueOf(department.getDefaultPrice()));
                
                // Restore VAT selection
                String vatCat = department.getVatCategory();
                
                if (vatCat == null || vatCat.isEmpty()) {
                    vatCat = getVatCategoryFromRate(department.getVatRate());
                }
                setMaterialSelection(binding.spinnerVatCategory, aadeVatCategoryValues, aadeVatCategoryEntries, vatCat);
                setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionEntries, vatExemptionLabels, department.getVatExemptionReason());

                // Restore AADE selection
                ensureLegacyAadeCategoryEntry(department.getAadeCategory());
                setMaterialSelection(binding.spinnerAadeCategory, aadeCategoryValues, aadeCategoryEntries,
                        department.getAadeCategory());

                // Restore Unit selection
                setMaterialSelection(binding.spinnerMeasurementUnit, aadeMeasurementUnitValues, aadeMeasurementUnitEntries, department.getMeasurementUnit());
            }
        }
    }

    /**
     * Shows the label whose index matches the stored value, without filtering. If there is no
     * match or the value is null, the current text is left unchanged. entries must be at least as
     * long as values.
     */
    private void setMaterialSelection(AutoCompleteTextView view, String[] values, String[] entries, String valueToSelect) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                view.setText(entries[i], false);
                break;
            }
        }
    }

    /**
     * Only a missing "category3" is appended as an extra option with its legacy label; any other
     * unknown code shows nothing. Both arrays grow together to stay aligned, and the adapter is
     * rebuilt so that it holds the longer array.
     */
    private void ensureLegacyAadeCategoryEntry(String currentValue) {
        if (currentValue == null || currentValue.isEmpty()) return;
        if (findPositionInArray(aadeCategoryValues, currentValue) != -1) return;
        if (!"category3".equals(currentValue)) return;

        aadeCategoryEntries = java.util.Arrays.copyOf(aadeCategoryEntries, aadeCategoryEntries.length + 1);
        aadeCategoryEntries[aadeCategoryEntries.length - 1] = getString(R.string.aade_category_legacy_category3);

        aadeCategoryValues = java.util.Arrays.copyOf(aadeCategoryValues, aadeCategoryValues.length + 1);
        aadeCategoryValues[aadeCategoryValues.length - 1] = currentValue;

        binding.spinnerAadeCategory.setAdapter(createMultilineAdapter(aadeCategoryEntries));
    }

    private void setSpinnerSelection(Spinner spinner, String[] values, String valueToSelect) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    // Smart mapping function: VAT Category → VAT Rate
    private String getVatRateFromCategory(String vatCategoryCode) {
        switch (vatCategoryCode) {
            case "1": // ΦΠΑ 24%
                return "24%";
            case "2": // ΦΠΑ 13%
                return "13%";
            case "3": // ΦΠΑ 6%
                return "6%";
            case "7":
            case "8":
            default:
                return "0%";
        }
    }

    // Reverse function: VAT Rate → VAT Category (for populating UI on edit)
    private String getVatCategoryFromRate(String vatRate) {
        if (vatRate == null || vatRate.isEmpty())
            return "1"; // Default to 24%

        // Extract number from "24%" or "24"
        String rate = vatRate.replace("%", "").trim();
        switch (rate) {
            case "24":
                return "1";
            case "13":
                return "2";
            case "6":
                return "3";
            case "0":
                return "7"; // Default to exempt category
            default:
                return "7"; // Default to exempt category
        }
    }

    /**
     * Nothing is written when name or label is empty, or, for tax departments, when the tax amount
     * does not parse.
     */
    private void saveDepartment() {
        String name = binding.editTextName.getText().toString();
        String label = binding.editTextLabel.getText().toString();

        if (name.isEmpty() || label.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_name_label_required), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isTax = binding.switchIsTax.isChecked();
        // Edit mode mutates the loaded object so its id and unshown fields are kept.
        Department deptToSave = isEditMode ? currentDepartment : new Department();
        if (deptToSave == null)
            return;

        // Basic fields
        deptToSave.setName(name);
        deptToSave.setLabel(label);
        deptToSave.isTax = isTax;
        deptToSave.setActive(binding.switchIsActive.isChecked());

        // Color
        if (selectedColor != 0) {
            // Drops the alpha byte, e.g. 0xFF336699 is saved as "#336699", which populateUi later
            // parses back as opaque.
            deptToSave.setColor(String.format("#%06X", (0xFFFFFF & selectedColor)));
        } else {
            deptToSave.setColor(null);
        }

        // VAT Logic Common to both modes
        int vatPos = findPositionInArray(aadeVatCategoryEntries,
                binding.spinnerVatCategory.getText().toString());
        if (vatPos == -1)
            vatPos = 0;
        String vatCategory = aadeVatCategoryValues[vatPos];

        int exemptionPos = findPositionInArray(vatExemptionLabels, 
                binding.spinnerVatExemptionReason.getText().toString());
        if (exemptionPos == -1)
            exemptionPos = 0;
        String vatExemption = vatExemptionEntries[exemptionPos];

        // Calculate VAT Rate automatically from VAT Category
        String vatRate = getVatRateFromCategory(vatCategory);

        deptToSave.setVatRate(vatRate);
        deptToSave.setVatCategory(vatCategory);
        deptToSave.setVatExemptionReason(vatExemption);

        if (isTax) {
            // SAVE LOGIC FOR TAX DEPARTMENTS
            int typePos = findPositionInArray(taxTypeEntries, binding.spinnerTaxType.getText().toString());
            if (typePos == -1)
                typePos = 0;
            String taxType = taxTypeValues[typePos];

            String taxCategoryCode = getSelectedTaxCategoryValue();

            // Stays null when the category text does not match an entry of the chosen type.
            String selectedTaxAmountType = null;
            String[] amountTypes = getTaxCategoryAmountTypesForType(taxType);
            String[] catEntries = getTaxCategoryEntriesForType(taxType);
            if (catEntries != null) {
                int catPos = findPositionInArray(catEntries, binding.spinnerTaxCategory.getText().toString());
                if (amountTypes != null && catPos >= 0 && catPos < amountTypes.length) {
                    selectedTaxAmountType = amountTypes[catPos];
                }
            }

            double taxAmount;
            try {
                // Blank text or a comma decimal such as "1,5" throws, shows the invalid-amount
                // message and aborts the save.
                taxAmount = Double.parseDouble(binding.etTaxAmount.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, getString(R.string.msg_invalid_tax_amount), Toast.LENGTH_SHORT).show();
                return;
            }

            // The tax amount is stored both as the default price and as taxDefaultAmount.
            deptToSave.setDefaultPrice(taxAmount);
            deptToSave.taxCategory = taxCategoryCode;
            deptToSave.taxType = taxType;
            deptToSave.taxAmountType = selectedTaxAmountType;
            deptToSave.taxDefaultAmount = taxAmount;

            // Tax departments have their own AADE category/unit fields
            int aadeCatPos = findPositionInArray(aadeCategoryEntries,
                    binding.spinnerAadeCategory.getText().toString());
            if (aadeCatPos == -1) aadeCatPos = 0;
            String aadeCategory = aadeCategoryValues[aadeCatPos];
            
            int unitPos = findPositionInArray(aadeMeasurementUnitEntries,
                    binding.spinnerMeasurementUnit.getText().toString());
            if (unitPos == -1) unitPos = 0;
            String measurementUnit = aadeMeasurementUnitValues[unitPos];
            
            deptToSave.setAadeCategory(aadeCategory);
            deptToSave.setMeasurementUnit(measurementUnit);

            // Maps display labels back to stored values
            String vatCat = binding.spinnerVatCategory.getText().toString();
            int vatCatPos = findPositionInArray(aadeVatCategoryEntries, vatCat);
            if (vatCatPos != -1 && vatCatPos < aadeVatCategoryValues.length) {
                deptToSave.setVatCategory(aadeVatCategoryValues[vatCatPos]);
            }

            String vatExemptionValue = binding.spinnerVatExemptionReason.getText().toString();
            int vatExPos = findPositionInArray(vatExemptionLabels, vatExemptionValue);
            if (vatExPos != -1 && vatExPos < vatExemptionEntries.length) {
                deptToSave.setVatExemptionReason(vatExemptionEntries[vatExPos]);
            }
        } else {
            // SAVE LOGIC FOR REGULAR DEPARTMENTS
            double price = 0;
            String priceText = binding.editTextDefaultPrice.getText().toString().trim().replace(',', '.');
            if (!priceText.isEmpty()) {
                try {
                    price = Double.parseDouble(priceText);
                } catch (NumberFormatException e) {
                    binding.editTextDefaultPrice.setError(getString(R.string.msg_invalid_amount_short));
                    return;
                }
            }

            int aadeCatPos = findPositionInArray(aadeCategoryEntries,
                    binding.spinnerAadeCategory.getText().toString());
            if (aadeCatPos == -1)
                aadeCatPos = 0;
            String aadeCategory = aadeCategoryValues[aadeCatPos];

            int unitPos = findPositionInArray(aadeMeasurementUnitEntries,
                    binding.spinnerMeasurementUnit.getText().toString());
            if (unitPos == -1)
                unitPos = 0;
            String measurementUnit = aadeMeasurementUnitValues[unitPos];

            deptToSave.setDefaultPrice(price);
            deptToSave.setAadeCategory(aadeCategory);
            deptToSave.setMeasurementUnit(measurementUnit);

            // CLEAR Tax fields just in case
            deptToSave.taxCategory = null;
            deptToSave.taxType = null;
            deptToSave.taxAmountType = null;
            deptToSave.taxDefaultAmount = 0.0;
        }

        // Writing and syncing run on a new background executor. Toast and finish are posted back
        // to the main thread only after SyncRepository.pushDepartment returns.
        binding.saveButton.setEnabled(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            if (isEditMode) {
                db.departmentDao().update(deptToSave);
            } else {
                // New departments go after the current last one, e.g. a maximum display order of 4
                // gives 5.
                int maxOrder = db.departmentDao().getMaxDisplayOrder();
                deptToSave.setDisplayOrder(maxOrder + 1);
                deptToSave.setId((int) db.departmentDao().insert(deptToSave));
            }
            SyncRepository.pushDepartment(this, deptToSave);
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.msg_saved_successfully), Toast.LENGTH_SHORT).show();
                finish();
            });
        });
        executor.shutdown();
    }

}
