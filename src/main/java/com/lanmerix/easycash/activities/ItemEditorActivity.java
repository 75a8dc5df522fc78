/*
 * Creates or edits a Department record that is treated as a sellable item. onCreate loads parallel
 * label/code arrays from ConfigProvider and binds the labels to the dropdowns. It then either
 * loads an existing record by the "item_id" extra or fills defaults for a new one. The label field
 * copies the name until the user focuses it. On save, each dropdown's displayed text is turned
 * back into its stored code by index. The record is written on a background thread and the saved
 * id is returned to the caller as the activity result.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityItemEditorBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.ColorPickerDialog;
import com.lanmerix.easycash.utils.ConfigProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ItemEditorActivity extends ThemeAwareActivity {

    private ActivityItemEditorBinding binding;
    private AppDatabase db;
    /**
     * Fixed by onCreate from whether the "item_id" extra exists, and read again by saveItem to
     * choose between update and insert.
     */
    private boolean isEditMode = false;
    /**
     * Assigned on the loader's background thread and read later on the UI thread; in edit mode
     * saveItem mutates this same instance instead of building a new one.
     */
    private Department currentItem;
    /**
     * 0 means no colour was chosen; saveItem stores null for it and the picker then opens on the
     * brand colour.
     */
    private int selectedColor = 0;
    /**
     * Set once the label field gains focus and never reset, so from then on the label stops
     * following the name.
     */
    private boolean labelManuallyEdited = false;

    /**
     * Each label array and its code array must have the same order, because lookups convert
     * between them by index; note that vatExemptionEntries holds the codes (from getValues) and
     * vatExemptionLabels the display text.
     */
    private String[] vatCategoryEntries, vatCategoryValues, vatExemptionEntries, vatExemptionLabels;
    private String[] aadeCategoryEntries, aadeCategoryValues;
    private String[] aadeMeasurementUnitValues, aadeMeasurementUnitEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityItemEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // The arrays must be loaded before setupSpinners, prefillNewItem and loadItem run, since
        // all three read them.
        loadSpinnerEntries();
        setupSpinners();
        setupGroupAutoComplete();

        // --- EDIT vs NEW ---
        if (getIntent().hasExtra("item_id")) {
            isEditMode = true;
            // -1 is only a fallback for an extra that exists but is not an int.
            int itemId = getIntent().getIntExtra("item_id", -1);
            loadItem(itemId);
            binding.toolbar.setTitle(getString(R.string.title_edit_item));
        } else {
            binding.toolbar.setTitle(getString(R.string.title_new_item));
            prefillNewItem();

            // Προπλήρωση barcode αν έρχεται από scan
            String prefillBarcode = getIntent().getStringExtra("prefill_barcode");
            if (prefillBarcode != null && !prefillBarcode.isEmpty()) {
                binding.editTextBarcode.setText(prefillBarcode);
            }
        }

        // --- Color Picker ---
        binding.viewColorPreview.setOnClickListener(v -> showColorPickerDialog());

        // --- Label auto-fill (manual override support) ---
        binding.editTextName.addTextChangedListener(new android.text.TextWatcher() {
            // Re-entry guard so that writing the label from inside this callback is not treated as
            // another change to copy.
            private boolean selfEdit = false;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(android.text.Editable s) {
                if (selfEdit) return;
                if (!labelManuallyEdited) {
                    selfEdit = true;
                    binding.editTextLabel.setText(s);
                    selfEdit = false;
                }
            }
        });

        // Focus alone counts as a manual edit, even if the user types nothing.
        binding.editTextLabel.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) labelManuallyEdited = true;
        });

        // --- Save ---
        binding.saveButton.setOnClickListener(v -> saveItem());
    }

    private void loadSpinnerEntries() {
        vatCategoryEntries = ConfigProvider.getLabels(this, "vat_category", R.array.aade_vat_category_entries);
        vatCategoryValues = ConfigProvider.getValues(this, "vat_category", R.array.aade_vat_category_values);
        vatExemptionEntries = ConfigProvider.getValues(this, "vat_exemption", R.array.vat_exemption_values);
        vatExemptionLabels = ConfigProvider.getLabels(this, "vat_exemption", R.array.vat_exemption_entries);
        aadeCategoryEntries = ConfigProvider.getLabels(this, "aade_category", R.array.aade_category_entries);
        aadeCategoryValues = ConfigProvider.getValues(this, "aade_category", R.array.aade_category_values);
        aadeMeasurementUnitValues = ConfigProvider.getValues(this, "aade_measurement_unit", R.array.aade_measurement_unit_values);
        aadeMeasurementUnitEntries = ConfigProvider.getLabels(this, "aade_measurement_unit", R.array.aade_measurement_unit_entries);
    }

    private void setupSpinners() {
        binding.spinnerVatCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, vatCategoryEntries));
        binding.spinnerVatExemptionReason.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, vatExemptionLabels));
        binding.spinnerAadeCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, aadeCategoryEntries));
        binding.spinnerMeasurementUnit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, aadeMeasurementUnitEntries));
    }

    private void setupGroupAutoComplete() {
        // The group query runs off the UI thread; a null result becomes an empty list, so the
        // adapter always gets a list, and the adapter is attached back on the UI thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            List<String> groups = db.departmentDao().getAllGroups();
            if (groups == null) groups = new ArrayList<>();
            List<String> finalGroups = groups;
            runOnUiThread(() -> {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, finalGroups);
                binding.editTextGroup.setAdapter(adapter);
            });
        });
    }

    private void prefillNewItem() {
        binding.switchIsActive.setChecked(true);
        binding.editTextDefaultPrice.setText("0");

        // Selects by code and shows the matching label, for example code "1" shows whatever label
        // sits at the same index in vatCategoryEntries.
        setMaterialSelection(binding.spinnerVatCategory, vatCategoryValues, vatCategoryEntries, "1");
        setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionEntries, vatExemptionLabels, "NONE");
        setMaterialSelection(binding.spinnerAadeCategory, aadeCategoryValues, aadeCategoryEntries, "category1_1");
        setMaterialSelection(binding.spinnerMeasurementUnit, aadeMeasurementUnitValues, aadeMeasurementUnitEntries, "1");
    }

    private void showColorPickerDialog() {
        // With no colour yet, the dialog opens on the brand tertiary container colour instead of
        // 0.
        int initialColor = (selectedColor != 0) ? selectedColor : ContextCompat.getColor(this, R.color.brand_tertiary_container);
        ColorPickerDialog dialog = new ColorPickerDialog(this, color -> {
            selectedColor = color;
            binding.viewColorPreview.setCardBackgroundColor(color);
        }, initialColor);
        dialog.show();
    }

    private void loadItem(int itemId) {
        // currentItem stays null if no row matches the id, and then every field keeps its empty or
        // default state.
        Executors.newSingleThreadExecutor().execute(() -> {
            currentItem = db.departmentDao().getById(itemId);
            runOnUiThread(() -> {
                if (currentItem != null) {
                    // The name must be set before the label: the name watcher first copies the
                    // name into the label, and the next line then overwrites it with the stored
                    // label.
                    binding.editTextName.setText(currentItem.getName());
                    binding.editTextLabel.setText(currentItem.getLabel());
                    binding.editTextBarcode.setText(currentItem.getBarcode());
                    binding.editTextGroup.setText(currentItem.getGroup());
                    binding.editTextDefaultPrice.setText(String.valueOf(currentItem.getDefaultPrice()));
                    binding.switchIsActive.setChecked(currentItem.isActive());

                    if (currentItem.getColor() != null && !currentItem.getColor().isEmpty()) {
                        // The stored colour is a "#RRGGBB" string written by saveItem, parsed back
                        // to an int.
                        selectedColor = Color.parseColor(currentItem.getColor());
                        binding.viewColorPreview.setCardBackgroundColor(selectedColor);
                    }

                    // Empty or null stored codes fall back to the same defaults that
                    // prefillNewItem uses.
                    String vatCat = (currentItem.getVatCategory() != null && !currentItem.getVatCategory().isEmpty()) ? currentItem.getVatCategory() : "1";
                    setMaterialSelection(binding.spinnerVatCategory, vatCategoryValues, vatCategoryEntries, vatCat);

                    String vatEx = (currentItem.getVatExemptionReason() != null && !currentItem.getVatExemptionReason().isEmpty()) ? currentItem.getVatExemptionReason() : "NONE";
                    setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionEntries, vatExemptionLabels, vatEx);

                    String aadeCat = (currentItem.getAadeCategory() != null && !currentItem.getAadeCategory().isEmpty()) ? currentItem.getAadeCategory() : "category1_1";
                    // Must run before the selection below, so that a legacy "category3" value has
                    // a matching label to select.
                    ensureLegacyAadeCategoryEntry(aadeCat);
                    setMaterialSelection(binding.spinnerAadeCategory, aadeCategoryValues, aadeCategoryEntries, aadeCat);

                    String unit = (currentItem.getMeasurementUnit() != null && !currentItem.getMeasurementUnit().isEmpty()) ? currentItem.getMeasurementUnit() : "1";
                    setMaterialSelection(binding.spinnerMeasurementUnit, aadeMeasurementUnitValues, aadeMeasurementUnitEntries, unit);
                }
            });
        });
    }

    /**
     * Finds the first index whose code equals valueToSelect and shows the label at that index.
     * Passing false to setText stops the dropdown from filtering on the new text. If there is no
     * match, the field keeps its current text. The method relies on entries being at least as long
     * as values.
     */
    private void setMaterialSelection(android.widget.AutoCompleteTextView view, String[] values, String[] entries, String valueToSelect) {
        if (values == null || entries == null || valueToSelect == null) return;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                view.setText(entries[i], false);
                break;
            }
        }
    }

    /**
     * Appends a legacy label/code pair only when the stored code is "category3" and is not already
     * in the configured list. Both arrays grow at the same index to stay parallel; for example,
     * with 5 configured entries the legacy pair goes in at index 5. The adapter is then rebuilt so
     * the dropdown shows the new label.
     */
    private void ensureLegacyAadeCategoryEntry(String currentValue) {
        if (currentValue == null || currentValue.isEmpty()) return;
        if (findPositionInArray(aadeCategoryValues, currentValue) != -1) return;
        if (!"category3".equals(currentValue)) return;

        aadeCategoryEntries = java.util.Arrays.copyOf(aadeCategoryEntries, aadeCategoryEntries.length + 1);
        aadeCategoryEntries[aadeCategoryEntries.length - 1] = getString(R.string.aade_category_legacy_category3);
        aadeCategoryValues = java.util.Arrays.copyOf(aadeCategoryValues, aadeCategoryValues.length + 1);
        aadeCategoryValues[aadeCategoryValues.length - 1] = currentValue;
        binding.spinnerAadeCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, aadeCategoryEntries));
    }

    /**
     * Exact, case-sensitive match that returns the first index found, or -1 for a null array, null
     * text or no match.
     */
    private int findPositionInArray(String[] array, String text) {
        if (array == null || text == null) return -1;
        for (int i = 0; i < array.length; i++) if (array[i].equals(text)) return i;
        return -1;
    }

    private String getVatRateFromCategory(String vatCategoryCode) {
        // Only the codes "1", "2" and "3" have a non-zero rate; any other code, including an
        // unknown one, yields "0%".
        switch (vatCategoryCode) {
            case "1": return "24%";
            case "2": return "13%";
            case "3": return "6%";
            default: return "0%";
        }
    }

    private void saveItem() {
        String name = binding.editTextName.getText().toString();
        String label = binding.editTextLabel.getText().toString();
        String barcode = binding.editTextBarcode.getText().toString();
        String group = binding.editTextGroup.getText().toString();

        // Only name and label are required; barcode and group may be saved as empty strings.
        if (name.isEmpty() || label.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_name_label_required), Toast.LENGTH_SHORT).show();
            return;
        }

        Department itemToSave = isEditMode ? currentItem : new Department();
        // In edit mode the record may not be loaded yet, or no row matched the id.
        if (itemToSave == null) return;
        itemToSave.setName(name);
        itemToSave.setLabel(label);
        itemToSave.setBarcode(barcode);
        itemToSave.setGroup(group);
        itemToSave.setActive(binding.switchIsActive.isChecked());
        // Every record saved from this screen is marked as an item, not a department.
        itemToSave.setDepartment(false);

        if (selectedColor != 0) {
            // The mask drops the alpha byte, so for example 0xFF3366CC is stored as "#3366CC".
            itemToSave.setColor(String.format("#%06X", 0xFFFFFF & selectedColor));
        } else {
            itemToSave.setColor(null);
        }

        // The dropdown holds display text, so the code is recovered by finding the label's index
        // in the label array. Text that matches no label saves the default code "1".
        int vatPos = findPositionInArray(vatCategoryEntries, binding.spinnerVatCategory.getText().toString());
        String vatCategory = (vatPos != -1) ? vatCategoryValues[vatPos] : "1";
        itemToSave.setVatCategory(vatCategory);
        itemToSave.setVatRate(getVatRateFromCategory(vatCategory));

        int exPos = findPositionInArray(vatExemptionLabels, binding.spinnerVatExemptionReason.getText().toString());
        itemToSave.setVatExemptionReason((exPos != -1) ? vatExemptionEntries[exPos] : "NONE");

        int aadePos = findPositionInArray(aadeCategoryEntries, binding.spinnerAadeCategory.getText().toString());
        itemToSave.setAadeCategory((aadePos != -1) ? aadeCategoryValues[aadePos] : "category1_1");

        int unitPos = findPositionInArray(aadeMeasurementUnitEntries, binding.spinnerMeasurementUnit.getText().toString());
        itemToSave.setMeasurementUnit((unitPos != -1) ? aadeMeasurementUnitValues[unitPos] : "1");

        double price = 0.0;
        // Empty text leaves the price at 0.0; a comma decimal separator is read as a point, and
        // other unparsable text stops the save.
        String priceText = binding.editTextDefaultPrice.getText().toString().trim().replace(',', '.');
        if (!priceText.isEmpty()) {
            try { price = Double.parseDouble(priceText); } catch (NumberFormatException e) {
                binding.editTextDefaultPrice.setError(getString(R.string.msg_invalid_amount_short));
                binding.editTextDefaultPrice.requestFocus();
                return;
            }
        }
        itemToSave.setDefaultPrice(price);

        // --- Save + return savedId to caller ---
        Executors.newSingleThreadExecutor().execute(() -> {
            // Update keeps the existing id; insert returns the id of the new row. Either way it is
            // sent back under "saved_item_id" as a long.
            final long savedId;
            if (isEditMode) {
                db.departmentDao().update(itemToSave);
                savedId = itemToSave.getId();
            } else {
                savedId = db.departmentDao().insert(itemToSave);
            }
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.msg_saved_successfully), Toast.LENGTH_SHORT).show();
                Intent result = new Intent();
                result.putExtra("saved_item_id", savedId);
                setResult(RESULT_OK, result);
                finish();
            });
        });
    }
}
