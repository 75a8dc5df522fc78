/*
 * Edits an existing document type or creates a new one through a form whose three dropdowns show
 * labels but store codes. loadSpinnerValues fills parallel label and value arrays that every later
 * step indexes together. In edit mode the record is read on a worker thread and then pushed into
 * the form. On save, the visible labels are mapped back to codes and any missing choice falls back
 * to the code's behavior default. The loaded object is then updated, or a new one inserted, before
 * SyncRepository is called and the screen closes.
 */
package com.lanmerix.easycash.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityDocumentTypeEditBinding;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentTypeEditActivity extends ThemeAwareActivity {

    private AppDatabase db;
    private ActivityDocumentTypeEditBinding binding;

    /**
     * Set only when the intent carries document_type_id; it also stops the code dropdown listener
     * from overwriting the name and defaults of an existing record.
     */
    private boolean isEditMode = false;
    /**
     * Filled by the background load and still null until that load finishes or when no row
     * matched; on save, a null here sends the data down the insert branch.
     */
    private DocumentType currentDocumentType;

    /**
     * Each pair is parallel: entries are display labels and values are stored codes, and index i
     * in one matches index i in the other; all lookups in this class rely on that.
     */
    private String[] aadeDocTypeEntries, aadeDocTypeValues;
    private String[] vatExemptionEntries, vatExemptionValues;
    private String[] e3IncomeCharEntries, e3IncomeCharValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDocumentTypeEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Must run before setupSpinners and before the new-record defaults below, because both
        // read these arrays.
        loadSpinnerValues();
        setupSpinners();

        if (getIntent().hasExtra("document_type_id")) {
            isEditMode = true;
            // getIntExtra yields -1 if the extra is not an int, and that value goes straight to
            // loadDocumentType.
            int id = getIntent().getIntExtra("document_type_id", -1);
            loadDocumentType(id);
            binding.toolbar.setTitle(getString(R.string.title_edit_document_type));
        } else {
            binding.toolbar.setTitle(getString(R.string.title_new_document_type));
            // New records start at number 1, active, with the first VAT-exemption and income
            // entries preselected; setText with false does not trigger the dropdown's filtering.
            binding.editTextNextNumber.setText("1");
            binding.switchIsActive.setChecked(true);
            if (vatExemptionEntries.length > 0)
                binding.spinnerVatExemptionReason.setText(vatExemptionEntries[0], false);
            if (e3IncomeCharEntries.length > 0)
                binding.spinnerIncomeCharacterization.setText(e3IncomeCharEntries[0], false);
        }

        binding.saveButton.setOnClickListener(v -> saveDocumentType());
    }

    private void loadSpinnerValues() {
        aadeDocTypeEntries = ConfigProvider.getLabels(this, "aade_doc_type", R.array.aade_doc_type_entries);
        aadeDocTypeValues  = ConfigProvider.getValues(this, "aade_doc_type", R.array.aade_doc_type_values);

        vatExemptionEntries = ConfigProvider.getLabels(this, "vat_exemption", R.array.vat_exemption_entries);
        vatExemptionValues  = ConfigProvider.getValues(this, "vat_exemption", R.array.vat_exemption_values);

        e3IncomeCharEntries = ConfigProvider.getLabels(this, "e3_income_characterization", R.array.e3_income_characterization_entries);
        e3IncomeCharValues  = ConfigProvider.getValues(this, "e3_income_characterization", R.array.e3_income_characterization_values);
    }

    private void setupSpinners() {
        int dropdown_item_multiline = R.layout.dropdown_item_multiline;

        binding.spinnerCode.setAdapter(createMultilineAdapter(aadeDocTypeEntries));
        binding.spinnerVatExemptionReason.setAdapter(createMultilineAdapter(vatExemptionEntries));
        binding.spinnerIncomeCharacterization.setAdapter(createMultilineAdapter(e3IncomeCharEntries));

        // Only in new mode does picking a code fill the name with its label and apply that code's
        // behavior defaults; in edit mode the pick changes just the code.
        binding.spinnerCode.setOnItemClickListener((parent, view, position, id) -> {
            if (!isEditMode) {
                String selectedName = (String) parent.getItemAtPosition(position);
                String selectedCode = aadeDocTypeValues[findPositionInArray(aadeDocTypeEntries, selectedName)];
                binding.editTextName.setText(selectedName);

                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(selectedCode);

                if (behavior != null) {
                    binding.checkboxIsRetailInvoice.setChecked(behavior.isRetailInvoice());
                    String defaultE3 = behavior.getDefaultIncomeCharacterization("category1_1", selectedCode);
                    // If defaultE3 is not among the income values, setMaterialSelection leaves the
                    // current text untouched.
                    setMaterialSelection(binding.spinnerIncomeCharacterization, e3IncomeCharValues, e3IncomeCharEntries, defaultE3);
                } else {
                    binding.checkboxIsRetailInvoice.setChecked(false);
                }
            }
        });
    }

    private ArrayAdapter<String> createMultilineAdapter(String[] entries) {
        // Items are bound into tv_dropdown_custom of the multiline layout, and getView lifts the
        // single-line limit so long labels wrap to at most 10 lines.
        return new ArrayAdapter<String>(this, R.layout.dropdown_item_multiline, R.id.tv_dropdown_custom, entries) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(R.id.tv_dropdown_custom);
                if (tv != null) {
                    tv.setSingleLine(false);
                    tv.setMaxLines(10);
                }
                return view;
            }
        };
    }

    private void loadDocumentType(int id) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // Runs on the worker thread, and the form is filled back on the main thread because
            // views may only be touched there.
            currentDocumentType = db.documentTypeDao().getById(id);
            runOnUiThread(() -> populateUi(currentDocumentType));
        });
        executorService.shutdown();
    }

    private void populateUi(DocumentType documentType) {
        // A null row leaves the form in the state onCreate set up.
        if (documentType != null) {
            setMaterialSelection(binding.spinnerCode, aadeDocTypeValues, aadeDocTypeEntries, documentType.code);
            binding.editTextName.setText(documentType.name);
            binding.checkboxIsRetailInvoice.setChecked(documentType.isRetailInvoice);
            binding.editTextDefaultSeries.setText(documentType.defaultSeries);
            binding.editTextNextNumber.setText(String.valueOf(documentType.nextNumber));
            binding.switchIsAlsoDeliveryNote.setChecked(documentType.isAlsoDeliveryNote);
            binding.switchIsActive.setChecked(documentType.isActive);

            // Stored codes are checked against the current arrays; for example, a stored reason
            // absent from vatExemptionValues is replaced by the behavior default, or by "NONE"
            // when there is none.
            String vatVal = resolveValidVatExemption(documentType.code, documentType.vatExemptionReason);
            setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionValues, vatExemptionEntries, vatVal);

            String e3Val = resolveValidIncomeChar(documentType.code, documentType.incomeCharacterization);
            setMaterialSelection(binding.spinnerIncomeCharacterization, e3IncomeCharValues, e3IncomeCharEntries, e3Val);
        }
    }

    private String resolveValidVatExemption(String code, String currentValue) {
        if (currentValue != null && findPositionInArray(vatExemptionValues, currentValue) != -1) {
            return currentValue;
        }
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
        String def = behavior != null ? behavior.getDefaultVatExemptionCategory(code) : null;
        // An empty default is treated the same as a missing one.
        return (def != null && !def.isEmpty()) ? def : "NONE";
    }

    private String resolveValidIncomeChar(String code, String currentValue) {
        if (currentValue != null && findPositionInArray(e3IncomeCharValues, currentValue) != -1) {
            return currentValue;
        }
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
        String def = behavior != null ? behavior.getDefaultIncomeCharacterization("category1_1", code) : null;
        return (def != null && !def.isEmpty()) ? def : "E3_561_001";
    }

    /**
     * Linear search on values; with no match, or a null valueToSelect, the view keeps its text.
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
     * Returns the first exact match, or -1 for a null array, null text or no match.
     */
    private int findPositionInArray(String[] array, String text) {
        if (array == null || text == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(text)) return i;
        }
        return -1;
    }

    private void saveDocumentType() {
        // The code comes from the visible label, not a stored position, so text that is not
        // exactly a label gives "" and fails the required-field check below.
        int codePos = findPositionInArray(aadeDocTypeEntries, binding.spinnerCode.getText().toString());
        String code = codePos != -1 ? aadeDocTypeValues[codePos] : "";

        String name = binding.editTextName.getText().toString().trim();
        boolean isRetail = binding.checkboxIsRetailInvoice.isChecked();
        boolean isAlsoDeliveryNote = binding.switchIsAlsoDeliveryNote.isChecked();
        String series = binding.editTextDefaultSeries.getText().toString().trim();
        String nextNumberStr = binding.editTextNextNumber.getText().toString().trim();

        // Text that is not a label falls back through the same default chain as
        // resolveValidVatExemption.
        int exemptionPos = findPositionInArray(vatExemptionEntries, binding.spinnerVatExemptionReason.getText().toString());
        final String vatExemption;
        if (exemptionPos != -1) {
            vatExemption = vatExemptionValues[exemptionPos];
        } else {
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
            String def = behavior != null ? behavior.getDefaultVatExemptionCategory(code) : null;
            vatExemption = (def != null && !def.isEmpty()) ? def : "NONE";
        }

        int e3Pos = findPositionInArray(e3IncomeCharEntries, binding.spinnerIncomeCharacterization.getText().toString());
        final String e3IncomeChar;
        if (e3Pos != -1) {
            e3IncomeChar = e3IncomeCharValues[e3Pos];
        } else {
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
            String def = behavior != null ? behavior.getDefaultIncomeCharacterization("category1_1", code) : null;
            e3IncomeChar = (def != null && !def.isEmpty()) ? def : "E3_561_001";
        }

        boolean isActive = binding.switchIsActive.isChecked();

        // This check runs after the mapping, so an unmatched code label is caught here as an empty
        // code.
        if (name.isEmpty() || series.isEmpty() || nextNumberStr.isEmpty() || code.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_fields_required), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Parsing happens before the background work so that its NumberFormatException is
            // caught below; "12a" or a number beyond int range shows the toast and nothing is
            // saved.
            final int nextNumber = Integer.parseInt(nextNumberStr);
            binding.saveButton.setEnabled(false);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                // Edit mode changes the loaded object in place, keeping its id, so update writes
                // to the same row.
                if (isEditMode && currentDocumentType != null) {
                    currentDocumentType.code = code;
                    currentDocumentType.name = name;
                    currentDocumentType.isRetailInvoice = isRetail;
                    currentDocumentType.isAlsoDeliveryNote = isAlsoDeliveryNote;
                    currentDocumentType.defaultSeries = series;
                    currentDocumentType.nextNumber = nextNumber;
                    currentDocumentType.vatExemptionReason = vatExemption;
                    currentDocumentType.incomeCharacterization = e3IncomeChar;
                    currentDocumentType.isActive = isActive;
                    db.documentTypeDao().update(currentDocumentType);
                    // The push runs only after the local write has returned.
                    SyncRepository.pushDocumentType(DocumentTypeEditActivity.this, currentDocumentType);
                } else {
                    DocumentType newDocumentType = new DocumentType(
                            code, name, isRetail, isAlsoDeliveryNote, series, nextNumber,
                            vatExemption, e3IncomeChar, isActive
                    );
                    newDocumentType.id = (int) db.documentTypeDao().insert(newDocumentType);
                    SyncRepository.pushDocumentType(DocumentTypeEditActivity.this, newDocumentType);
                }
                // The toast and finish wait until the write and the push call have both returned.
                runOnUiThread(() -> {
                    Toast.makeText(this, getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
                    finish();
                });
            });
            executorService.shutdown();
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.msg_invalid_next_number), Toast.LENGTH_SHORT).show();
        }
    }
}
