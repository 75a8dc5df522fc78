/*
 * Creates or edits a document type record through a two-step screen: a template list first, then a
 * series form filled from the chosen template or from the stored record. onCreate reads the intent
 * extras and picks one of three entry modes: an existing id, a known template key, or neither.
 * Every mode ends at the same form and the same save handler. The three dropdowns show labels but
 * store codes, and parallel label and value arrays translate between them by index. Database reads
 * and writes run on a background executor and return to the UI thread, and each save is also
 * pushed through SyncRepository.
 */
package com.lanmerix.easycash.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.TemplatePickerAdapter;
import com.lanmerix.easycash.databinding.ActivityDocumentTypeWizardBinding;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplate;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplateRegistry;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentTypeWizardActivity extends ThemeAwareActivity {

    private ActivityDocumentTypeWizardBinding binding;
    /**
     * Set only by the background load in edit mode and null for new records. Together with
     * isEditMode it decides whether saving updates or inserts.
     */
    private DocumentType currentDocumentType;
    private AppDatabase db;

    // Template selected (or resolved from edit mode)
    private DocumentTypeTemplate selectedTemplate;

    // Edit mode flag
    private boolean isEditMode = false;

    // Spinner Data
    private String[] aadeDocTypeEntries;
    /**
     * Each Entries array is parallel to its Values array: index i of the labels is the visible
     * text for index i of the values. Both arrays of a pair must come from the same config key and
     * have the same length.
     */
    private String[] aadeDocTypeValues;
    private String[] vatExemptionEntries;
    private String[] vatExemptionValues;
    private String[] e3IncomeCharEntries;
    private String[] e3IncomeCharValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDocumentTypeWizardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Must run before any spinner setup, because setupExpertSpinners and setMaterialSelection
        // read these arrays.
        loadSpinnerValues();

        // --- Determine mode ---
        if (getIntent().hasExtra("document_type_id")) {
            // EDIT MODE — skip wizard, go straight to full form
            isEditMode = true;
            // The -1 default cannot be used here because hasExtra was checked above. The id goes
            // straight to the DAO lookup.
            int id = getIntent().getIntExtra("document_type_id", -1);
            binding.toolbar.setTitle(R.string.title_edit_series);
            binding.stepTemplatePicker.setVisibility(View.GONE);
            binding.stepSeriesForm.setVisibility(View.VISIBLE);
            binding.saveButton.setVisibility(View.VISIBLE);
            // Populate spinners before the document type is loaded
            setupExpertSpinners();
            // Returns at once. The form is filled later, when the background read finishes, by
            // which time the adapters set just above are in place.
            loadDocumentType(id);

        } else if (getIntent().hasExtra("template_key")) {
            // FAST-PATH — template already known
            String templateKey = getIntent().getStringExtra("template_key");
            // A key the registry does not know falls back to the picker, the same as having no
            // extra at all.
            DocumentTypeTemplate template = DocumentTypeTemplateRegistry.get(templateKey);
            if (template != null) {
                selectedTemplate = template;
                binding.stepTemplatePicker.setVisibility(View.GONE);
                binding.stepSeriesForm.setVisibility(View.VISIBLE);
                binding.saveButton.setVisibility(View.VISIBLE);
                binding.toolbar.setTitle(template.displayName);
                setupExpertSpinners(); // Spinner adapters + code listener
                // Selects the template's defaults in the adapters that were just installed.
                showSeriesForm(template);
            } else {
                binding.toolbar.setTitle(R.string.title_new_document_wizard);
                setupTemplatePicker();
            }

        } else {
            // DEFAULT: show template picker
            binding.toolbar.setTitle(R.string.title_new_document_wizard);
            setupTemplatePicker();
        }

        // Installed after the mode branch so the listener sees isEditMode as set above. In edit
        // mode selectedTemplate stays null until the background load resolves it.
        setupExpertToggle();

        binding.saveButton.setOnClickListener(v -> saveDocumentType());
    }

    // --- Template Picker ---
    private void setupTemplatePicker() {
        // A fresh adapter is built on each call. Clicking a template stores it and opens the
        // series form, which is the only way out of the picker step.
        TemplatePickerAdapter adapter = new TemplatePickerAdapter();
        binding.recyclerViewTemplates.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewTemplates.setAdapter(adapter);
        adapter.setTemplates(DocumentTypeTemplateRegistry.getAll());

        adapter.setOnTemplateClickListener(template -> {
            selectedTemplate = template;
            showSeriesForm(template);
        });
    }

    // --- Series Form ---
    private void showSeriesForm(DocumentTypeTemplate template) {
        // Transition UI
        binding.stepTemplatePicker.setVisibility(View.GONE);
        binding.stepSeriesForm.setVisibility(View.VISIBLE);
        binding.saveButton.setVisibility(View.VISIBLE);
        binding.toolbar.setTitle(template.displayName);

        // Populate read-only template card
        binding.tvTemplateName.setText(template.displayName);
        binding.tvTemplateDescription.setText(template.primaryCode + " — " + template.description);

        // Series pre-fill
        String suggestedSeries = template.defaultSeriesPrefix + getString(R.string.series_space_separator);
        binding.editTextName.setText(template.displayName);
        binding.editTextDefaultSeries.setText(suggestedSeries);
        // New series start counting at 1.
        binding.editTextNextNumber.setText("1");

        // Flags
        binding.checkboxIsRetailInvoice.setChecked(template.isRetailInvoice);
        // The retail flag follows the template and is locked. Only the expert switch can unlock
        // it.
        binding.checkboxIsRetailInvoice.setEnabled(false);
        binding.switchIsAlsoDeliveryNote.setChecked(false);
        // The delivery-note switch starts off and is enabled only if the template allows it.
        binding.switchIsAlsoDeliveryNote.setEnabled(template.allowsAlsoDeliveryNote);

        // Expert fields setup
        setupExpertSpinners();
        setMaterialSelection(binding.spinnerIncomeCharacterization, e3IncomeCharValues, e3IncomeCharEntries,
                template.defaultE3Code);
        // The VAT exemption starts at "NONE". If no configured value equals that,
        // setMaterialSelection leaves the field unchanged.
        setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionValues, vatExemptionEntries, "NONE");
        // Setting the code this way does not fire the item click listener. The behaviour-registry
        // defaults are therefore not applied here, and the template's own E3 code stands.
        setMaterialSelection(binding.spinnerCode, aadeDocTypeValues, aadeDocTypeEntries, template.primaryCode);

        binding.saveButton.setText(R.string.action_create_series);
    }

    private void setupExpertToggle() {
        // For a new record made from a template, turning expert mode on unlocks the retail
        // checkbox and enables the delivery-note switch. Turning it off locks retail again and
        // restores the template's delivery-note permission. Edit mode only toggles visibility
        // here.
        binding.switchExpertMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int visibility = isChecked ? View.VISIBLE : View.GONE;
            binding.containerExpertFields.setVisibility(visibility);
            binding.dividerExpert.setVisibility(visibility);

            if (!isEditMode && selectedTemplate != null) {
                binding.checkboxIsRetailInvoice.setEnabled(isChecked);
                binding.switchIsAlsoDeliveryNote.setEnabled(isChecked || selectedTemplate.allowsAlsoDeliveryNote);
            }
        });
    }

    // --- Spinner Setup ---
    private void loadSpinnerValues() {
        // Each lookup takes a config key plus a fallback array resource.
        aadeDocTypeEntries = ConfigProvider.getLabels(this, "aade_doc_type", R.array.aade_doc_type_entries);
        aadeDocTypeValues  = ConfigProvider.getValues(this,  "aade_doc_type", R.array.aade_doc_type_values);
        vatExemptionEntries = ConfigProvider.getLabels(this, "vat_exemption", R.array.vat_exemption_entries);
        vatExemptionValues  = ConfigProvider.getValues(this,  "vat_exemption", R.array.vat_exemption_values);
        e3IncomeCharEntries = ConfigProvider.getLabels(this, "e3_income_characterization",
                R.array.e3_income_characterization_entries);
        e3IncomeCharValues  = ConfigProvider.getValues(this,  "e3_income_characterization",
                R.array.e3_income_characterization_values);
    }

    private void setupExpertSpinners() {
        binding.spinnerCode.setAdapter(createMultilineAdapter(aadeDocTypeEntries));

        binding.spinnerVatExemptionReason.setAdapter(createMultilineAdapter(vatExemptionEntries));

        binding.spinnerIncomeCharacterization.setAdapter(createMultilineAdapter(e3IncomeCharEntries));

        // Fires only when the user picks a code from the dropdown. It reapplies that code's
        // behaviour defaults: the E3 characterization is always reset, and the VAT exemption only
        // when the behaviour supplies one.
        binding.spinnerCode.setOnItemClickListener((parent, view, position, id) -> {
            String selectedCode = aadeDocTypeValues[position];
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(selectedCode);

            if (behavior != null) {
                // Retail is forced from the behaviour and locked when expert mode is off, or when
                // creating from a template even with expert mode on. Only edit mode with expert
                // mode on keeps a manual value.
                if (!binding.switchExpertMode.isChecked() || (selectedTemplate != null && !isEditMode)) {
                    binding.checkboxIsRetailInvoice.setChecked(behavior.isRetailInvoice());
                    binding.checkboxIsRetailInvoice.setEnabled(false);
                }

                // If the returned value matches no configured value, the income characterization
                // field keeps its previous text.
                String defaultE3 = behavior.getDefaultIncomeCharacterization("category1_1", selectedCode);
                setMaterialSelection(binding.spinnerIncomeCharacterization, e3IncomeCharValues, e3IncomeCharEntries, defaultE3);

                String defaultExemption = behavior.getDefaultVatExemptionCategory(selectedCode);
                if (defaultExemption != null) {
                    setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionValues, vatExemptionEntries, defaultExemption);
                }
            }
        });
    }

    // Dropdown adapter whose rows wrap long labels over multiple lines
    private ArrayAdapter<String> createMultilineAdapter(String[] entries) {
        // Only getView is overridden. The row layout must contain R.id.tv_dropdown_custom for the
        // base class to bind the label.
        return new ArrayAdapter<String>(this, R.layout.dropdown_item_multiline, R.id.tv_dropdown_custom, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(R.id.tv_dropdown_custom);
                // Lets a long label wrap over up to 10 lines instead of being cut to one.
                if (tv != null) {
                    tv.setSingleLine(false);
                    tv.setMaxLines(10);
                }
                return view;
            }
        };
    }

    // --- Data Loading (Edit Mode) ---
    private void loadDocumentType(int id) {
        // The DAO read runs off the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // This field is written on the worker thread and read on the UI thread after
            // runOnUiThread posts populateUi.
            currentDocumentType = db.documentTypeDao().getById(id);

            // Resolve template from registry for context display
            if (currentDocumentType != null) {
                // findByCode may return null when no template uses this code, and populateUi then
                // hides the template card.
                selectedTemplate = DocumentTypeTemplateRegistry.findByCode(currentDocumentType.code);
            }

            // populateUi also handles a missing record, by showing an error and closing.
            runOnUiThread(() -> populateUi(currentDocumentType));
        });
        executor.shutdown();
    }

    private void populateUi(DocumentType documentType) {
        if (documentType == null) {
            Toast.makeText(this, R.string.msg_error_document_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Populate read-only template card
        if (selectedTemplate != null) {
            binding.tvTemplateName.setText(selectedTemplate.displayName);
            // Shows the stored code rather than the template's primary code, since the record's
            // code may differ.
            binding.tvTemplateDescription.setText(documentType.code + " — " + selectedTemplate.description);
            binding.saveButton.setText(R.string.action_save_changes);
        } else {
            // Code not matching any known template — show name and code, hide card
            binding.tvTemplateName.setText(documentType.name);
            binding.tvTemplateDescription.setText(documentType.code);
            binding.cardSelectedTemplate.setVisibility(View.GONE);
            binding.saveButton.setText(R.string.action_save);
        }

        // Simple fields
        binding.editTextName.setText(documentType.name);
        binding.editTextDefaultSeries.setText(documentType.defaultSeries);
        binding.editTextNextNumber.setText(String.valueOf(documentType.nextNumber));
        binding.switchIsActive.setChecked(documentType.isActive);
        binding.checkboxIsRetailInvoice.setChecked(documentType.isRetailInvoice);
        binding.switchIsAlsoDeliveryNote.setChecked(documentType.isAlsoDeliveryNote);

        // Expert fields
        setMaterialSelection(binding.spinnerCode, aadeDocTypeValues, aadeDocTypeEntries, documentType.code);
        setMaterialSelection(binding.spinnerVatExemptionReason, vatExemptionValues, vatExemptionEntries,
                resolveValidVatExemption(documentType.code, documentType.vatExemptionReason));
        setMaterialSelection(binding.spinnerIncomeCharacterization, e3IncomeCharValues, e3IncomeCharEntries,
                resolveValidIncomeChar(documentType.code, documentType.incomeCharacterization));
    }

    private String resolveValidVatExemption(String code, String currentValue) {
        // Keeps the stored value if it is one of the configured values. Otherwise it uses the
        // behaviour's default, or "NONE" when there is no behaviour or the default is null or
        // empty. For example, an unlisted stored value and an unknown code give "NONE".
        if (currentValue != null && findPositionInArray(vatExemptionValues, currentValue) != -1) return currentValue;
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
        String def = (behavior != null) ? behavior.getDefaultVatExemptionCategory(code) : null;
        return (def != null && !def.isEmpty()) ? def : "NONE";
    }

    private String resolveValidIncomeChar(String code, String currentValue) {
        // Follows the same order as resolveValidVatExemption, using the E3 list and "E3_561_001"
        // as the last fallback.
        if (currentValue != null && findPositionInArray(e3IncomeCharValues, currentValue) != -1) return currentValue;
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
        String def = (behavior != null) ? behavior.getDefaultIncomeCharacterization("category1_1", code) : null;
        return (def != null && !def.isEmpty()) ? def : "E3_561_001";
    }

    // --- Save ---
    private void saveDocumentType() {
        // The field holds label text, so the code is read from the values array at the label's
        // index. Text matching no label gives an empty code, which the check below rejects.
        int codePos = findPositionInArray(aadeDocTypeEntries, binding.spinnerCode.getText().toString());
        String code = codePos != -1 ? aadeDocTypeValues[codePos] : "";

        String name = binding.editTextName.getText().toString().trim();
        boolean isRetail = binding.checkboxIsRetailInvoice.isChecked();
        boolean isAlsoDeliveryNote = binding.switchIsAlsoDeliveryNote.isChecked();
        String series = binding.editTextDefaultSeries.getText().toString().trim();
        String nextNumberStr = binding.editTextNextNumber.getText().toString().trim();

        // Text that is not a known label falls back to the behaviour default and then "NONE", the
        // same chain as resolveValidVatExemption without a stored value.
        int exemptionPos = findPositionInArray(vatExemptionEntries, binding.spinnerVatExemptionReason.getText().toString());
        String vatExemption;
        if (exemptionPos != -1) {
            vatExemption = vatExemptionValues[exemptionPos];
        } else {
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
            String def = (behavior != null) ? behavior.getDefaultVatExemptionCategory(code) : null;
            vatExemption = (def != null && !def.isEmpty()) ? def : "NONE";
        }

        int e3Pos = findPositionInArray(e3IncomeCharEntries, binding.spinnerIncomeCharacterization.getText().toString());
        String e3IncomeChar;
        if (e3Pos != -1) {
            e3IncomeChar = e3IncomeCharValues[e3Pos];
        } else {
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
            String def = (behavior != null) ? behavior.getDefaultIncomeCharacterization("category1_1", code) : null;
            e3IncomeChar = (def != null && !def.isEmpty()) ? def : "E3_561_001";
        }

        boolean isActive = binding.switchIsActive.isChecked();

        // Checks run in the order name, series, next number, code. The first failure shows its
        // message and nothing is saved.
        if (name.isEmpty()) {
            Toast.makeText(this, getString(R.string.fmt_field_required,
                    getString(R.string.label_name)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (series.isEmpty()) {
            Toast.makeText(this, R.string.msg_series_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (nextNumberStr.isEmpty()) {
            Toast.makeText(this, R.string.msg_next_number_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.isEmpty()) {
            Toast.makeText(this, R.string.msg_select_type, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Parsing happens before the background work starts. Non-numeric or out-of-int-range
            // text reaches the catch below and the screen stays open.
            int nextNumber = Integer.parseInt(nextNumberStr);
            binding.saveButton.setEnabled(false);
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(() -> {
                // Edit mode changes the loaded object in place, so its identity is kept for the
                // update. Otherwise a new record is built and inserted.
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
                    // The push follows the local write in both branches.
                    SyncRepository.pushDocumentType(this, currentDocumentType);
                } else {
                    DocumentType newDoc = new DocumentType(code, name, isRetail, isAlsoDeliveryNote,
                            series, nextNumber, vatExemption, e3IncomeChar, isActive);
                    newDoc.id = (int) db.documentTypeDao().insert(newDoc);
                    SyncRepository.pushDocumentType(this, newDoc);
                }
                // The screen closes only after the write and the push calls have returned.
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                    finish();
                });
            });
            executor.shutdown();
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.msg_invalid_next_number, Toast.LENGTH_SHORT).show();
        }
    }

    // --- Helpers ---
    private void setMaterialSelection(AutoCompleteTextView view, String[] values, String[] entries, String valueToSelect) {
        // Matches on the stored value and shows the label at the same index. Passing false to
        // setText stops the dropdown from filtering on that text. If nothing matches, the field
        // keeps its current text.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                view.setText(entries[i], false);
                break;
            }
        }
    }

    /**
     * Returns the index of the first exact, case-sensitive match, or -1 when nothing matches or
     * when either argument is null.
     */
    private int findPositionInArray(String[] array, String text) {
        if (array == null || text == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(text)) return i;
        }
        return -1;
    }
}
