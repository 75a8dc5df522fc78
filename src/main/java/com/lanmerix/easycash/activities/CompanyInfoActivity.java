/*
 * Shows the issuer company details kept in the default SharedPreferences, keeps them read-only
 * until the user sets or enters a locally stored password, and writes edits back before pushing
 * them to the remote configuration. onCreate fills the fields from preferences, locks editing, and
 * reloads the fields once the asynchronous remote pull finishes. The save button sends control
 * down one of two paths: while locked it leads to the password prompts, which call
 * setEditMode(true), and while unlocked it leads to saveCompanyInfo, which locks again on success.
 * The AFM lookup runs a network call and an XML parse on a worker thread, then returns to the UI
 * thread to overwrite the lookup-backed fields. The country is stored as a code but shown as a
 * label, paired by index through selectedCountryPosition.
 */
package com.lanmerix.easycash.activities;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityCompanyInfoBinding;
import com.lanmerix.easycash.models.CompanyDetails;
import com.lanmerix.easycash.services.AfmLookupService;
import com.lanmerix.easycash.services.AfmResponseParser;
import com.lanmerix.easycash.utils.AfmFieldValidator;
import com.lanmerix.easycash.utils.AfmValidator;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;

import java.util.Arrays;

/**
 * The same save button serves as Edit and Save, and isEditEnabled decides which action a tap
 * takes.
 */
public class CompanyInfoActivity extends ThemeAwareActivity {

    private static final String TAG = "CompanyInfoActivity";

    /**
     * Preference key under which the edit-unlock password is kept as entered.
     */
    private static final String PREF_COMPANY_INFO_PASSWORD = "company_info_password";
    /**
     * Flag recording that a password has been set; promptForPassword checks this flag, not the
     * password key, to choose between the set and enter dialogs.
     */
    private static final String PREF_COMPANY_INFO_SAVED = "company_info_saved";

    private ActivityCompanyInfoBinding binding;
    private SharedPreferences sharedPreferences;
    /**
     * Written only by setEditMode, so it always matches the enabled state of the editable fields
     * and the button label.
     */
    private boolean isEditEnabled = false;
    /**
     * Index shared by the country code and label arrays; it stays -1 until loadCompanyInfo finds
     * the saved code or saveCompanyInfo matches the shown label, and while it is -1 no country
     * code is written.
     */
    private int selectedCountryPosition = -1; // Default to no selection
    /**
     * Kept in a field so onDestroy can unregister the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private AutoCompleteTextView spinnerCountry;

    /**
     * Held as a field so the worker thread's UI callbacks can dismiss the dialog that lookupAfm
     * showed.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCompanyInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        binding.toolbar.setTitle(getString(R.string.title_company_info));
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        spinnerCountry = findViewById(R.id.spinner_country);
        // The adapter must be set before loadCompanyInfo so that the label it writes into the
        // field is one of the adapter's items.
        setupCountrySpinner();

        loadCompanyInfo();
        // Start locked; this call also sets the button label to Edit.
        setEditMode(false);

        // Load remote configuration and refresh the fields afterwards
        com.lanmerix.easycash.repositories.SyncRepository.pullConfigurationAsync(this,
                this::loadCompanyInfo);

        // The first tap on a locked screen asks for the password, and after unlocking the same
        // button saves.
        binding.saveButton.setOnClickListener(v -> {
            if (isEditEnabled) {
                saveCompanyInfo();
            } else {
                promptForPassword();
            }
        });

        binding.buttonLookupAfm.setOnClickListener(v -> lookupAfm());
        setupAfmValidationWatcher();

        // Branch section visibility tied to the switch
        binding.switchBranch.setOnCheckedChangeListener((buttonView, isChecked) ->
                binding.layoutBranchDetails.setVisibility(isChecked
                        ? android.view.View.VISIBLE : android.view.View.GONE));

        // Captured as final so the anonymous listener can read the visible frame and root height
        // on each layout pass.
        final View root = binding.getRoot();

        // Global layout listener: logs the visible frame and keyboard height
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                // Whatever the visible frame leaves at the bottom counts as keyboard height, e.g.
                // root height 2000 and r.bottom 1200 give 800; the listener only logs this and
                // changes no layout.
                int keypadHeight = screenHeight - r.bottom;
                LogHelper.d(TAG, "screenHeight=" + screenHeight + " r.bottom=" + r.bottom + " keypad=" + keypadHeight);
            }
        };
        // Runs on every global layout until onDestroy removes it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setupCountrySpinner() {
        // Labels come from ConfigProvider under the "country" key, with the resource array as
        // fallback; loadCompanyInfo and saveCompanyInfo pair these labels with the codes from
        // getValues by index, so both lists must stay in the same order.
        String[] items = ConfigProvider.getLabels(this, "country", R.array.country_names);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, items);
        spinnerCountry.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a teardown where the listener was never created.
        if (layoutListener != null) {
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    private void setupAfmValidationWatcher() {
        // Attaches AfmFieldValidator to the VAT input layout and its text field.
        AfmFieldValidator.attach(this, binding.textInputVatNumber, binding.editTextVatNumber);
    }

    /**
     * Each precondition (non-empty input, valid AFM, stored credentials) returns early with a
     * message and no progress dialog, so the dialog is only shown when the worker task will run
     * and dismiss it.
     */
    private void lookupAfm() {
        String afmToSearch = binding.editTextVatNumber.getText().toString().trim();
        if (afmToSearch.isEmpty()) {
            android.widget.Toast.makeText(this, getString(R.string.fmt_please_enter, getString(R.string.label_afm)), android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // Validate AFM before querying the service
        if (!AfmValidator.isValid(afmToSearch)) {
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.title_afm_search_error))
                    .setMessage(getString(R.string.msg_afm_invalid_format))
                    .setPositiveButton(getString(R.string.action_ok), null)
                    .show();
            return;
        }

        // Retrieve saved credentials
        String username = sharedPreferences.getString("afm_search_username", "");
        String password = sharedPreferences.getString("afm_search_password", "");

        // Both credentials come from preferences with an empty default, so a missing key and an
        // empty value both stop the lookup before any network call.
        if (username.isEmpty() || password.isEmpty()) {
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.title_missing_credentials))
                    .setMessage(getString(R.string.msg_missing_credentials))
                    .setPositiveButton(getString(R.string.action_ok), null)
                    .show();
            return;
        }

        // Show Progress
        progressDialog = new LoadingDialog(this);
        // Shown before the task starts; both the success and the error branch dismiss it on the UI
        // thread.
        progressDialog.show(getString(R.string.msg_searching));

        // Perform Lookup
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        // A fresh single-thread executor per lookup keeps the network and parse work off the main
        // thread.
        executor.execute(() -> {
            try {
                AfmLookupService service = new AfmLookupService(this);
                // Any exception from the service call or from parsing falls into the catch below,
                // which turns it into an error dialog.
                String xmlResponse = service.callAadeService(username, password, afmToSearch);

                AfmResponseParser parser = new AfmResponseParser();
                CompanyDetails details = parser.parseResponse(xmlResponse, afmToSearch);

                // View updates must run on the main thread, so the parsed details are handed back
                // through runOnUiThread.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    populateCompanyInfoFields(details);
                    android.widget.Toast.makeText(CompanyInfoActivity.this, getString(R.string.msg_afm_retrieved), android.widget.Toast.LENGTH_LONG).show();
                });

            } catch (Exception e) {
                Log.e(TAG, "AFM Lookup Error: ", e);
                // The exception message is placed into the error text so the user sees why the
                // lookup failed.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    new com.google.android.material.dialog.MaterialAlertDialogBuilder(CompanyInfoActivity.this)
                            .setTitle(getString(R.string.title_afm_search_error))
                            .setMessage(getString(R.string.msg_afm_search_error, e.getMessage()))
                            .setPositiveButton(getString(R.string.action_ok), null)
                            .show();
                });
            }
        });
        // shutdown does not cancel the task already submitted; it lets that task finish and then
        // lets the thread end.
        executor.shutdown();
    }

    /**
     * Fills only the fields the lookup supplies, and nothing is persisted until saveCompanyInfo
     * runs.
     */
    private void populateCompanyInfoFields(CompanyDetails details) {
        binding.editTextCompanyName.setText(details.name);
        binding.editTextProfession.setText(details.profession);
        binding.editTextStreet.setText(details.street);
        binding.editTextStreetNumber.setText(details.streetNumber);
        binding.editTextCity.setText(details.city);
        binding.editTextPostalCode.setText(details.postalCode);
        binding.editTextTaxOffice.setText(details.taxAuthority);
        // Other fields like 'Title', 'Phone', 'Email' are not in the AFM details, so they are left as they are.
    }

    /**
     * Every key defaults to an empty string, so a fresh install shows blank fields. Because the
     * remote-pull callback calls this again, any unsaved edits or lookup results on screen are
     * replaced by the stored values.
     */
    private void loadCompanyInfo() {
        binding.editTextTitle.setText(sharedPreferences.getString("company_title", ""));
        binding.editTextCompanyName.setText(sharedPreferences.getString("company_name", ""));
        binding.editTextProfession.setText(sharedPreferences.getString("company_profession", ""));
        binding.editTextStreet.setText(sharedPreferences.getString("company_street", ""));
        binding.editTextStreetNumber.setText(sharedPreferences.getString("company_street_number", ""));
        binding.editTextCity.setText(sharedPreferences.getString("company_city", ""));
        binding.editTextPostalCode.setText(sharedPreferences.getString("company_postal_code", ""));
        binding.editTextVatNumber.setText(sharedPreferences.getString("company_vat_number", ""));
        binding.editTextTaxOffice.setText(sharedPreferences.getString("company_tax_office", ""));
        binding.editTextPhone.setText(sharedPreferences.getString("company_phone", ""));
        binding.editTextMail.setText(sharedPreferences.getString("company_email", ""));

        // Load selected country from CODES (store country codes, display localized names)
        String savedCountryCode = sharedPreferences.getString("company_country_code", "GR");
        // The saved code defaults to "GR". indexOf gives -1 when the code is not in the list, and
        // the length check guards against a label list shorter than the code list. For example, a
        // code found at index 2 shows label 2.
        String[] countryCodes = ConfigProvider.getValues(this, "country", R.array.country_codes);
        String[] countryNames = ConfigProvider.getLabels(this, "country", R.array.country_names);
        int idx = Arrays.asList(countryCodes).indexOf(savedCountryCode);
        if (idx != -1 && idx < countryNames.length) {
            selectedCountryPosition = idx;
            // Passing false to setText keeps the view from filtering and opening its dropdown. If
            // no match is found, both the field and selectedCountryPosition keep their previous
            // values.
            spinnerCountry.setText(countryNames[idx], false);
        }

        // Load branch details
        boolean branchActive = sharedPreferences.getBoolean("issuer_branch_active", false);
        // setChecked fires the change listener only when the state actually changes, so the next
        // line sets the branch visibility explicitly for the case where it stays the same.
        binding.switchBranch.setChecked(branchActive);
        binding.layoutBranchDetails.setVisibility(branchActive
                ? android.view.View.VISIBLE : android.view.View.GONE);
        binding.editTextBranchNumber.setText(sharedPreferences.getString("issuer_branch_number", ""));
        binding.editTextBranchName.setText(sharedPreferences.getString("issuer_branch_name", ""));
        binding.editTextBranchStreet.setText(sharedPreferences.getString("issuer_branch_street", ""));
        binding.editTextBranchStreetNumber.setText(sharedPreferences.getString("issuer_branch_street_number", ""));
        binding.editTextBranchCity.setText(sharedPreferences.getString("issuer_branch_city", ""));
        binding.editTextBranchPostalCode.setText(sharedPreferences.getString("issuer_branch_postal_code", ""));
        binding.editTextBranchPhone.setText(sharedPreferences.getString("issuer_branch_phone", ""));
        binding.switchReducedVat.setChecked(sharedPreferences.getBoolean("issuer_has_reduced_vat", false));
    }

    /**
     * Every field is first staged in the editor, and nothing is stored until apply. The AFM guard
     * returns before apply, so an invalid AFM discards all staged changes and leaves the screen in
     * edit mode.
     */
    private void saveCompanyInfo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("company_title", binding.editTextTitle.getText().toString());
        editor.putString("company_name", binding.editTextCompanyName.getText().toString());
        editor.putString("company_profession", binding.editTextProfession.getText().toString());
        editor.putString("company_street", binding.editTextStreet.getText().toString());
        editor.putString("company_street_number", binding.editTextStreetNumber.getText().toString());
        editor.putString("company_city", binding.editTextCity.getText().toString());
        editor.putString("company_postal_code", binding.editTextPostalCode.getText().toString());
        editor.putString("company_vat_number", binding.editTextVatNumber.getText().toString());
        editor.putString("company_tax_office", binding.editTextTaxOffice.getText().toString());
        editor.putString("company_phone", binding.editTextPhone.getText().toString());
        editor.putString("company_email", binding.editTextMail.getText().toString());

        // Full issuer-branch block
        editor.putBoolean("issuer_branch_active", binding.switchBranch.isChecked());
        editor.putString("issuer_branch_number", binding.editTextBranchNumber.getText().toString());
        // The branch the card processors sign for: the invoice's issuer branch (0 without a branch).
        editor.putString("company_branch_id", binding.switchBranch.isChecked() ? binding.editTextBranchNumber.getText().toString() : "0");
        editor.putString("issuer_branch_name", binding.editTextBranchName.getText().toString());
        editor.putString("issuer_branch_street", binding.editTextBranchStreet.getText().toString());
        editor.putString("issuer_branch_street_number", binding.editTextBranchStreetNumber.getText().toString());
        editor.putString("issuer_branch_city", binding.editTextBranchCity.getText().toString());
        editor.putString("issuer_branch_postal_code", binding.editTextBranchPostalCode.getText().toString());
        editor.putString("issuer_branch_phone", binding.editTextBranchPhone.getText().toString());

        // Save selected country (by CODE; resolve chosen label back to index)
        String selectedName = spinnerCountry.getText().toString();
        // The displayed label is mapped back to its index. If no label matches,
        // selectedCountryPosition keeps its value from loading or from an earlier save.
        String[] labels = ConfigProvider.getLabels(this, "country", R.array.country_names);
        String[] codes = ConfigProvider.getValues(this, "country", R.array.country_codes);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(selectedName)) {
                selectedCountryPosition = i;
                break;
            }
        }
        // The bounds check skips the write when nothing is selected (-1) or the code list is
        // shorter than the index.
        if (selectedCountryPosition >= 0 && selectedCountryPosition < codes.length) {
            editor.putString("company_country_code", codes[selectedCountryPosition]);
        }
        editor.putBoolean("issuer_has_reduced_vat",
                binding.switchReducedVat.isChecked());

        // Guard: if a Greek AFM was entered it must be a valid AFM
        String afm = binding.editTextVatNumber.getText().toString().trim();
        // Without a valid selection the issuer is treated as "GR", so the AFM check below still
        // applies.
        String issuerCountryCode = (selectedCountryPosition >= 0 && selectedCountryPosition < codes.length)
                ? codes[selectedCountryPosition] : "GR";
        // An empty AFM passes, and AFM format is only checked when the issuer country code is
        // "GR".
        if ("GR".equals(issuerCountryCode) && !afm.isEmpty() && !AfmValidator.isValid(afm)) {
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.title_afm_search_error))
                    .setMessage(getString(R.string.msg_afm_invalid_format))
                    .setPositiveButton(getString(R.string.action_ok), null)
                    .show();
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // pushConfiguration below sees the new values.
        editor.apply();

        // Push to remote config
        com.lanmerix.easycash.repositories.SyncRepository.pushConfiguration(this);
        Toast.makeText(this, getString(R.string.msg_company_saved), Toast.LENGTH_SHORT).show();
        // Locks the fields again only after a successful save; an AFM rejection leaves editing
        // enabled.
        setEditMode(false);
    }

    /**
     * Some fields are disabled for both values of enabled, so the flag only controls the editable
     * subset, the branch block and the button label.
     */
    private void setEditMode(boolean enabled) {
        isEditEnabled = enabled;
        binding.editTextTitle.setEnabled(enabled);
        binding.editTextCompanyName.setEnabled(false); // Always read-only
        binding.editTextProfession.setEnabled(enabled);
        binding.editTextStreet.setEnabled(false); // Always read-only
        binding.editTextStreetNumber.setEnabled(false); // Always read-only
        binding.editTextCity.setEnabled(false); // Always read-only (filled by lookup)
        binding.editTextPostalCode.setEnabled(false); // Always read-only
        binding.editTextVatNumber.setEnabled(false); // Always read-only
        binding.editTextTaxOffice.setEnabled(false); // Always read-only (filled by lookup)
        binding.editTextPhone.setEnabled(enabled);
        binding.editTextMail.setEnabled(enabled);
        // Disabled in both modes, so the country can only change through stored or remote
        // configuration.
        spinnerCountry.setEnabled(false); // Always read-only
        // Branch block editable together with the rest
        binding.switchBranch.setEnabled(enabled);
        binding.editTextBranchNumber.setEnabled(enabled);
        binding.editTextBranchName.setEnabled(enabled);
        binding.editTextBranchStreet.setEnabled(enabled);
        binding.editTextBranchStreetNumber.setEnabled(enabled);
        binding.editTextBranchCity.setEnabled(enabled);
        binding.editTextBranchPostalCode.setEnabled(enabled);
        binding.editTextBranchPhone.setEnabled(enabled);
        binding.switchReducedVat.setEnabled(enabled);

        if (enabled) {
            binding.saveButton.setText(getString(R.string.action_save));
        } else {
            binding.saveButton.setText(getString(R.string.action_edit));
        }
    }

    /**
     * Chooses between creating the first password and checking the existing one, based on the
     * saved flag.
     */
    private void promptForPassword() {
        boolean isPasswordSet = sharedPreferences.getBoolean(PREF_COMPANY_INFO_SAVED, false);
        if (!isPasswordSet) {
            promptToSetPassword();
        } else {
            promptToEnterPassword();
        }
    }

    /**
     * An empty entry is rejected and the screen stays locked. A non-empty entry is stored, the
     * saved flag is set, and editing unlocks without asking again.
     */
    private void promptToSetPassword() {
        final EditText passwordEditText = new EditText(this);
        // The password variation masks the typed characters.
        passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.title_set_password))
                .setMessage(getString(R.string.msg_set_password))
                .setView(passwordEditText)
                .setPositiveButton(getString(R.string.action_set_password), (dialog, which) -> {
                    String password = passwordEditText.getText().toString();
                    if (!password.isEmpty()) {
                        // The password and the flag are written by two separate apply calls, each
                        // on its own editor.
                        sharedPreferences.edit().putString(PREF_COMPANY_INFO_PASSWORD, password).apply();
                        sharedPreferences.edit().putBoolean(PREF_COMPANY_INFO_SAVED, true).apply();
                        setEditMode(true);
                        Toast.makeText(this, getString(R.string.msg_password_set), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, getString(R.string.msg_password_empty), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel_edit), null)
                .show();
    }

    /**
     * Reads the stored password with an empty default and unlocks only when the entry matches it
     * exactly, case included.
     */
    private void promptToEnterPassword() {
        final EditText passwordEditText = new EditText(this);
        passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.title_enter_password))
                .setMessage(getString(R.string.msg_enter_password))
                .setView(passwordEditText)
                .setPositiveButton(getString(R.string.action_login), (dialog, which) -> {
                    String enteredPassword = passwordEditText.getText().toString();
                    String savedPassword = sharedPreferences.getString(PREF_COMPANY_INFO_PASSWORD, "");
                    // The saved password unlocks editing
                    if (enteredPassword.equals(savedPassword)) {
                        setEditMode(true);
                        Toast.makeText(this, getString(R.string.msg_password_correct), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getString(R.string.msg_wrong_password), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel_edit), null)
                .show();
    }
}
