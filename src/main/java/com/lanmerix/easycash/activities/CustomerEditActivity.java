/*
 * Lets the user create or edit one customer record, fill its company fields from a tax-number
 * lookup, get English translations of name, street and city, and manage the customer's branches.
 * onCreate picks the mode. With a customer_id extra it loads the customer and its branches from
 * the database on a worker thread; otherwise it starts blank with GR preselected. Every database,
 * lookup and translation call runs on a fresh single-thread executor and posts its result back
 * with runOnUiThread, sharing currentCustomer, currentBranches and progressDialog with the UI
 * thread. Country labels and codes are parallel arrays from ConfigProvider, so a selected label is
 * turned back into a code by its index, falling back to GR.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.CustomerBranchAdapter;
import com.lanmerix.easycash.databinding.ActivityCustomerEditBinding;
import com.lanmerix.easycash.models.CompanyDetails;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.CustomerWithBranches;
import com.lanmerix.easycash.models.ViesCompanyDetails;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.services.AfmLookupService;
import com.lanmerix.easycash.services.AfmResponseParser;
import com.lanmerix.easycash.services.DeepLService;
import com.lanmerix.easycash.services.ViesLookupService;
import com.lanmerix.easycash.services.ViesResponseParser;
import com.lanmerix.easycash.utils.AfmFieldValidator;
import com.lanmerix.easycash.utils.AfmValidator;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerEditActivity extends ThemeAwareActivity {

    private static final String TAG = "CustomerEditActivity";
    private ActivityCustomerEditBinding binding;
    private AppDatabase db;
    /**
     * Set only by loadCustomer in edit mode and stays null for a new customer, which is why the
     * sales button and addBranch refuse to act until a saved customer has been loaded.
     */
    private Customer currentCustomer;
    /**
     * Replaced by the list from each database read rather than changed in place, and the same list
     * reference is handed to the adapter.
     */
    private List<CustomerBranch> currentBranches = new ArrayList<>();
    private CustomerBranchAdapter branchAdapter;
    /**
     * Recreated at the start of each lookup or translation and dismissed from the UI-thread
     * callback on both the success and the failure path.
     */
    private LoadingDialog progressDialog;
    /**
     * True only when launched with a customer_id extra; it makes saveCustomer update instead of
     * insert and lets onResume reload branches.
     */
    private boolean isEditMode = false;
    /**
     * When true, a newly inserted customer's row id is returned to the caller as
     * selected_customer_id with RESULT_OK.
     */
    private boolean isSelectionMode = false;
    /**
     * Holds the country label as text; the country code is recovered by matching this text against
     * the label array.
     */
    private AutoCompleteTextView spinnerCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomerEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        spinnerCountry = findViewById(R.id.spinner_country);
        setupCountrySpinner();
        setupBranchesRecyclerView();

        isSelectionMode = getIntent().getBooleanExtra("selection_mode", false);

        // No customer_id means a new customer: GR is located in the code array and the label at
        // the same index is shown, and nothing is preselected if GR is absent or the label array
        // is shorter than that index.
        if (!getIntent().hasExtra("customer_id")) {
            binding.toolbar.setTitle(getString(R.string.title_new_customer));
            String[] countryEntries = com.lanmerix.easycash.utils.ConfigProvider.getLabels(this, "country", R.array.country_names);
            String[] countryCodes = com.lanmerix.easycash.utils.ConfigProvider.getValues(this, "country", R.array.country_codes);
            int defaultIndex = -1;
            for (int i = 0; i < countryCodes.length; i++) {
                if ("GR".equals(countryCodes[i])) {
                    defaultIndex = i;
                    break;
                }
            }
            if (defaultIndex != -1 && defaultIndex < countryEntries.length) {
                // Passing false sets the text without filtering the dropdown's suggestions to it.
                spinnerCountry.setText(countryEntries[defaultIndex], false);
            }
        } else {
            isEditMode = true;
            // hasExtra was checked above, so the -1 default is only returned if the extra is not a
            // long.
            long customerId = getIntent().getLongExtra("customer_id", -1L);
            // Loading is asynchronous, so the form and branch list fill in after onCreate has
            // returned.
            loadCustomer(customerId);
            binding.toolbar.setTitle(getString(R.string.title_edit_customer));
        }

        binding.saveButton.setOnClickListener(v -> saveCustomer());
        binding.buttonLookupAfm.setOnClickListener(v -> lookupAfm());
        setupAfmValidationWatcher();
        binding.fabAddBranch.setOnClickListener(v -> addBranch());
        binding.buttonTransliterate.setOnClickListener(v -> translateFields());
        // Sales can only be listed for a loaded customer, because the id and name passed on come
        // from currentCustomer.
        binding.buttonViewSales.setOnClickListener(v -> {
            if (currentCustomer != null) {
                Intent intent = new Intent(this, SalesListActivity.class);
                intent.putExtra("customer_id", currentCustomer.id);
                intent.putExtra("customer_name", currentCustomer.name);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.msg_save_customer_first), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupAfmValidationWatcher() {
        AfmFieldValidator.attach(this, binding.textInputAfm, binding.editTextAfm);
    }

    /**
     * Sends the trimmed, non-empty name, street and city to DeepL for US English and shows the
     * results in a confirmation dialog before any field changes. Texts are added in the fixed
     * order name, street, city, and the response list is matched back to fields by that same
     * order.
     */
    private void translateFields() {
        String nameToTranslate = binding.editTextName.getText().toString().trim();
        String streetToTranslate = binding.editTextStreet.getText().toString().trim();
        String cityToTranslate = binding.editTextCity.getText().toString().trim();

        List<String> textsToTranslate = new ArrayList<>();
        if (!nameToTranslate.isEmpty()) textsToTranslate.add(nameToTranslate);
        if (!streetToTranslate.isEmpty()) textsToTranslate.add(streetToTranslate);
        if (!cityToTranslate.isEmpty()) textsToTranslate.add(cityToTranslate);

        // When all three fields are blank, nothing is sent.
        if (textsToTranslate.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_no_fields_to_translate), Toast.LENGTH_SHORT).show();
            return;
        }

        // Replace this with your actual DeepL API key
        String apiKey = "DEEPL_API_KEY_PLACEHOLDER";
        if (apiKey.equals("YOUR_DEEPL_API_KEY") || apiKey.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_deepl_api_key_missing), Toast.LENGTH_LONG).show();
            return;
        }

        // Shown before the worker starts and dismissed in both the result and the error callback
        // below.
        progressDialog = new LoadingDialog(this);
        progressDialog.show(getString(R.string.msg_translating));

        // The network call runs off the UI thread; the source strings and textsToTranslate are
        // captured by the lambda and reused later to map results back.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                DeepLService deeplService = new DeepLService(this);
                String targetLanguage = "EN-US"; // Target English (US)

                List<String> translatedTexts = deeplService.translate(textsToTranslate, targetLanguage, apiKey);

                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    // A null result or a count different from what was sent is rejected, because
                    // the positional mapping below would otherwise pair translations with the
                    // wrong fields.
                    if (translatedTexts != null && translatedTexts.size() == textsToTranslate.size()) {

                        StringBuilder diffMessage = new StringBuilder();
                        diffMessage.append(getString(R.string.label_suggested_changes));
                        int i = 0;
                        String translatedName, translatedStreet, translatedCity;

                        // i advances only for fields that were sent. For example, with an empty
                        // name and street and city filled, translatedTexts[0] goes to street and
                        // [1] to city, while the name keeps its empty value.
                        translatedName = !nameToTranslate.isEmpty() ? translatedTexts.get(i++) : nameToTranslate;
                        translatedStreet = !streetToTranslate.isEmpty() ? translatedTexts.get(i++) : streetToTranslate;
                        translatedCity = !cityToTranslate.isEmpty() ? translatedTexts.get(i++) : cityToTranslate;

                         if (!nameToTranslate.isEmpty())
                             diffMessage.append(getString(R.string.hint_customer_name)).append(": ").append(translatedName).append("\n");
                         if (!streetToTranslate.isEmpty())
                             diffMessage.append(getString(R.string.hint_street)).append(": ").append(translatedStreet).append("\n");
                         if (!cityToTranslate.isEmpty())
                             diffMessage.append(getString(R.string.hint_city)).append(": ").append(translatedCity).append("\n");

                        String finalTranslatedName = translatedName;
                        String finalTranslatedStreet = translatedStreet;
                        String finalTranslatedCity = translatedCity;
                        new MaterialAlertDialogBuilder(this)
                                .setTitle(getString(R.string.title_accept_translation))
                                .setMessage(diffMessage.toString())
                                .setPositiveButton(getString(R.string.action_use), (dialog, which) -> {
                                    // Fields are overwritten only on confirmation and only where
                                    // text was sent, so blank fields are never replaced.
                                    if (!nameToTranslate.isEmpty())
                                        binding.editTextName.setText(finalTranslatedName);
                                    if (!streetToTranslate.isEmpty())
                                        binding.editTextStreet.setText(finalTranslatedStreet);
                                    if (!cityToTranslate.isEmpty())
                                        binding.editTextCity.setText(finalTranslatedCity);
                                })
                                .setNegativeButton(getString(R.string.action_cancel_dialog), null)
                                .show();

                    } else {
                        Toast.makeText(this, getString(R.string.msg_invalid_translation), Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                // Any exception from the service is logged and its message shown in an error
                // dialog after the progress dialog is dismissed.
                Log.e(TAG, "DeepL Translation Error: ", e);
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(getString(R.string.title_translation_error))
                            .setMessage(getString(R.string.msg_error_occurred, e.getMessage()))
                            .setPositiveButton(getString(R.string.action_ok), null)
                            .show();
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh branches when returning from a sub-activity
        if (isEditMode && currentCustomer != null) {
            loadBranches(currentCustomer.id);
        }
    }

    private void setupCountrySpinner() {
        // These are the same labels that saveCustomer and lookupAfm later search, so the chosen
        // text maps back to a code by index.
        String[] countries = com.lanmerix.easycash.utils.ConfigProvider.getLabels(this, "country", R.array.country_names);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, countries);
        spinnerCountry.setAdapter(adapter);
    }

    private void setupBranchesRecyclerView() {
        branchAdapter = new CustomerBranchAdapter();
        binding.recyclerViewBranches.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewBranches.setAdapter(branchAdapter);
        // Opens the branch editor for the clicked branch. currentCustomer is dereferenced here,
        // which works because branches are only listed after loadCustomer has set it.
        branchAdapter.setOnItemClickListener(branch -> {
            Intent intent = new Intent(this, CustomerBranchEditActivity.class);
            intent.putExtra("customer_id", currentCustomer.id);
            intent.putExtra("branch_id", branch.id);
            startActivity(intent);
        });
    }

    /**
     * Reads the customer and its branches in one DAO call on a worker thread, stores both in
     * fields, then fills the form and the branch list on the UI thread.
     */
    private void loadCustomer(long customerId) {
        Executors.newSingleThreadExecutor().execute(() -> {
            CustomerWithBranches customerWithBranches = db.customerDao().getCustomerWithBranches(customerId);
            currentCustomer = customerWithBranches.customer;
            currentBranches = customerWithBranches.branches;
            runOnUiThread(() -> {
                populateUi(currentCustomer);
                branchAdapter.setBranchList(currentBranches);
            });
        });
    }

     /**
      * Same query as loadCustomer but only the branch list is refreshed, leaving currentCustomer
      * and the form untouched, so unsaved edits in the form survive a return from a branch screen.
      */
     private void loadBranches(long customerId) {
        Executors.newSingleThreadExecutor().execute(() -> {
            CustomerWithBranches customerWithBranches = db.customerDao().getCustomerWithBranches(customerId);
            currentBranches = customerWithBranches.branches;
            runOnUiThread(() -> branchAdapter.setBranchList(currentBranches));
        });
    }

    private void populateUi(Customer customer) {
        // A null customer leaves the form unchanged.
        if (customer != null) {
            binding.editTextAfm.setText(customer.afm);
            binding.editTextName.setText(customer.name);
            binding.editTextCommercialTitle.setText(customer.commercialTitle);
            binding.editTextStreet.setText(customer.street);
            binding.editTextStreetNumber.setText(customer.streetNumber);
            binding.editTextCity.setText(customer.city);
            binding.editTextPostalCode.setText(customer.postalCode);
            binding.editTextProfession.setText(customer.profession);
            binding.editTextTaxOffice.setText(customer.taxAuthority);
            binding.editTextEmail.setText(customer.email);
            binding.editTextPhone.setText(customer.phone);
            binding.switchWholesale.setChecked(customer.isWholesale);
            binding.switchReducedVat.setChecked(customer.hasReducedVat);
            
            // Display outstanding balance
            if (customer.getOutstandingBalance() != 0) {
                binding.textViewCustomerBalance.setText(getString(R.string.fmt_balance, customer.getOutstandingBalance()));
            } else {
                binding.textViewCustomerBalance.setText(R.string.text_customer_balance_clean);
            }
    
            // A customer stored without a country is shown as GR; if the code is not in the
            // configured list, the dropdown keeps its current text.
            String savedCountryCode = customer.countryCode != null ? customer.countryCode : "GR";
            String[] countryCodes = com.lanmerix.easycash.utils.ConfigProvider.getValues(this, "country", R.array.country_codes);
            String[] countryNames = com.lanmerix.easycash.utils.ConfigProvider.getLabels(this, "country", R.array.country_names);
            int countryIndex = Arrays.asList(countryCodes).indexOf(savedCountryCode);
            if (countryIndex != -1 && countryIndex < countryNames.length) {
                spinnerCountry.setText(countryNames[countryIndex], false);
            }
        }
    }

    /**
     * Reads and trims every field, resolves the country code, validates, then updates or inserts
     * on a worker thread and closes the screen. Checks run in order: a name is required, then
     * wholesale customers need full details, then Greek wholesale AFMs must pass the format check;
     * the first failure stops the save.
     */
    private void saveCustomer() {
        String afm = binding.editTextAfm.getText().toString().trim();
        String name = binding.editTextName.getText().toString().trim();
        String commercialTitle = binding.editTextCommercialTitle.getText().toString().trim();
        String street = binding.editTextStreet.getText().toString().trim();
        String streetNumber = binding.editTextStreetNumber.getText().toString().trim();
        String city = binding.editTextCity.getText().toString().trim();
        String postalCode = binding.editTextPostalCode.getText().toString().trim();
        String profession = binding.editTextProfession.getText().toString().trim();
        String taxAuthority = binding.editTextTaxOffice.getText().toString().trim();
        String email = binding.editTextEmail.getText().toString().trim();
        String phone = binding.editTextPhone.getText().toString().trim();
        boolean isWholesale = binding.switchWholesale.isChecked();
        boolean hasReducedVat = binding.switchReducedVat.isChecked();

        String selectedCountryName = spinnerCountry.getText().toString();
        String[] countryEntries = com.lanmerix.easycash.utils.ConfigProvider.getLabels(this, "country", R.array.country_names);
        String[] countryCodes = com.lanmerix.easycash.utils.ConfigProvider.getValues(this, "country", R.array.country_codes);
        // Used when the dropdown text matches no label, for example typed text or an empty
        // selection.
        String countryCode = "GR"; // Default to Greece
        int selectedCountryPosition = -1;
        for (int i = 0; i < countryEntries.length; i++) {
            if (countryEntries[i].equals(selectedCountryName)) {
                selectedCountryPosition = i;
                break;
            }
        }

        // The bound check covers a label array longer than the code array.
        if (selectedCountryPosition >= 0 && selectedCountryPosition < countryCodes.length) {
            countryCode = countryCodes[selectedCountryPosition];
        }

        if (name.isEmpty()) {
            Toast.makeText(this, getString(R.string.fmt_field_required, getString(R.string.label_name)), Toast.LENGTH_SHORT).show();
            return;
        }

        // Wholesale customers need AFM, tax office and every address part; retail customers need
        // only a name.
        if (isWholesale && (afm.isEmpty() || taxAuthority.isEmpty() || street.isEmpty() || streetNumber.isEmpty() || city.isEmpty() || postalCode.isEmpty())) {
            Toast.makeText(this, getString(R.string.msg_wholesale_details_required), Toast.LENGTH_SHORT).show();
            return;
        }

        // The format check applies only to Greek wholesale customers with an AFM, so a retail
        // customer's AFM or a non-Greek number is saved as typed.
        if (isWholesale && "GR".equals(countryCode) && !afm.isEmpty() && !AfmValidator.isValid(afm)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.title_vies_search_failed))
                    .setMessage(getString(R.string.msg_afm_invalid_format))
                    .setPositiveButton(getString(R.string.action_ok), null)
                    .show();
            return;
        }

        // Copied for the lambda because countryCode is reassigned above.
        String finalCountryCode = countryCode;
        Executors.newSingleThreadExecutor().execute(() -> {
            // Edit mode changes the loaded entity in place, so currentCustomer keeps its id and
            // any values the form does not show when updateCustomer writes it.
            if (isEditMode && currentCustomer != null) {
                currentCustomer.afm = afm;
                currentCustomer.name = name;
                currentCustomer.commercialTitle = commercialTitle;
                currentCustomer.street = street;
                currentCustomer.streetNumber = streetNumber;
                currentCustomer.city = city;
                currentCustomer.postalCode = postalCode;
                currentCustomer.profession = profession;
                currentCustomer.taxAuthority = taxAuthority;
                currentCustomer.email = email;
                currentCustomer.phone = phone;
                currentCustomer.isWholesale = isWholesale;
                currentCustomer.hasReducedVat = hasReducedVat;
                currentCustomer.countryCode = finalCountryCode;
                db.customerDao().updateCustomer(currentCustomer);
                // The customer is pushed for sync only after the local write.
                com.lanmerix.easycash.repositories.SyncRepository.pushCustomer(this, currentCustomer);
 
            } else {
                // Placeholder AFMs skip the duplicate check, so several new customers may share
                // one. Any other AFM already stored blocks the insert with a message, and the
                // screen stays open.
                boolean isPlaceholderAfm = AfmValidator.isPlaceholder(afm);
                Customer existingCustomer = isPlaceholderAfm ? null : db.customerDao().getCustomerByAfm(afm);
                if (existingCustomer != null) {
                    runOnUiThread(() -> Toast.makeText(CustomerEditActivity.this, getString(R.string.msg_customer_afm_exists), Toast.LENGTH_SHORT).show());
                    return;
                }

                Customer newCustomer = new Customer(afm, name, commercialTitle, street, streetNumber, city, postalCode, profession, taxAuthority, email, phone, isWholesale, finalCountryCode);
                // hasReducedVat is not a constructor argument, so it is set separately before the
                // insert.
                newCustomer.hasReducedVat = hasReducedVat;
                long newCustomerId = db.customerDao().insertCustomer(newCustomer);
                newCustomer.id = newCustomerId;
                com.lanmerix.easycash.repositories.SyncRepository.pushCustomer(this, newCustomer);
                // setResult runs before the finish posted below, so the caller receives the new
                // row id.
                if (isSelectionMode) {
                    android.content.Intent result = new android.content.Intent();
                    result.putExtra("selected_customer_id", newCustomerId);
                    setResult(RESULT_OK, result);
                }
            }
            // Reached on every path except a duplicate AFM, which returned early.
            runOnUiThread(() -> {
                Toast.makeText(CustomerEditActivity.this, getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
                finish();
            });
        });
    }

    /**
     * Fetches company data for the typed tax number, using the Greek tax service when the country
     * is GR and VIES for any other country, and fills the form on success.
     */
    private void lookupAfm() {
        String afmToSearch = binding.editTextAfm.getText().toString().trim();
        if (afmToSearch.isEmpty()) {
            Toast.makeText(this, getString(R.string.fmt_please_enter, getString(R.string.label_afm)), Toast.LENGTH_SHORT).show();
            return;
        }

        String selectedCountryName = spinnerCountry.getText().toString();
        String[] countryEntries = com.lanmerix.easycash.utils.ConfigProvider.getLabels(this, "country", R.array.country_names);
        String[] countryCodes = com.lanmerix.easycash.utils.ConfigProvider.getValues(this, "country", R.array.country_codes);
        int selectedCountryPosition = -1;
        for(int i=0; i<countryEntries.length; i++) {
            if(countryEntries[i].equals(selectedCountryName)) {
                selectedCountryPosition = i;
                break;
            }
        }
        // Same label-to-code resolution as saveCustomer, defaulting to GR when the text matches no
        // label.
        String countryCode = "GR";
        if(selectedCountryPosition >= 0 && selectedCountryPosition < countryCodes.length) {
            countryCode = countryCodes[selectedCountryPosition];
        }
        
        // Only Greek numbers are format-checked before the request; others are sent as typed and
        // judged by VIES.
        if ("GR".equals(countryCode) && !AfmValidator.isValid(afmToSearch)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.title_vies_search_failed))
                    .setMessage(getString(R.string.msg_afm_invalid_format))
                    .setPositiveButton(getString(R.string.action_ok), null)
                    .show();
            return;
        }

        progressDialog = new LoadingDialog(this);
        progressDialog.show(getString(R.string.msg_searching));

        final String finalCountryCode = countryCode;
        final String finalCountryName = selectedCountryName;

        // Both lookup paths run on one worker thread and share the catch below, so credential,
        // network and parse errors all end in the same error dialog.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                if ("GR".equals(finalCountryCode)) {
                    // --- Domestic Lookup ---
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // Credentials come from default shared preferences. If either one is empty,
                    // the exception thrown goes to the shared catch, which shows its message.
                    String username = sharedPreferences.getString("afm_search_username", "");
                    String password = sharedPreferences.getString("afm_search_password", "");
                    if (username.isEmpty() || password.isEmpty()) {
                        throw new Exception(getString(R.string.msg_missing_afm_credentials));
                    }
                    AfmLookupService service = new AfmLookupService(this);
                    String xmlResponse = service.callAadeService(username, password, afmToSearch);
                    AfmResponseParser parser = new AfmResponseParser();
                    // The raw XML reply is parsed into CompanyDetails, with the searched AFM
                    // passed along to the parser.
                    CompanyDetails details = parser.parseResponse(xmlResponse, afmToSearch);

                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        populateCompanyInfoFields(details);
                        Toast.makeText(CustomerEditActivity.this, getString(R.string.msg_afm_retrieved), Toast.LENGTH_LONG).show();
                    });
                } else {
                    // --- International VIES Lookup ---
                    ViesLookupService viesService = new ViesLookupService(this);
                    // VIES is queried with the selected country code and the number as typed.
                    String xmlResponse = viesService.callViesService(finalCountryCode, afmToSearch);
                    ViesResponseParser viesParser = new ViesResponseParser();
                    ViesCompanyDetails details = viesParser.parseResponse(xmlResponse);

                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        // VIES can reply normally yet mark the number invalid; in that case no
                        // field changes and a dialog says so.
                        if (details.isValid) {
                            populateViesCompanyInfoFields(details, finalCountryName);
                            Toast.makeText(this, getString(R.string.msg_vat_valid), Toast.LENGTH_LONG).show();
                        } else {
                            new MaterialAlertDialogBuilder(this)
                                .setTitle(getString(R.string.title_vies_search_failed))
                                .setMessage(getString(R.string.msg_vat_invalid))
                                .setPositiveButton(getString(R.string.action_ok), null)
                                .show();
                        }
                    });
                }

            } catch (Exception e) {
                Log.e(TAG, "AFM/VIES Lookup Error: ", e);
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    new MaterialAlertDialogBuilder(this)
                        .setTitle(getString(R.string.title_search_error))
                        .setMessage(getString(R.string.msg_error_occurred, e.getMessage()))
                        .setPositiveButton(getString(R.string.action_ok), null)
                        .show();
                });
            }
        });
        // Runs on the UI thread right after the lookup is submitted, so the wholesale switch is
        // turned on whatever the outcome.
        binding.switchWholesale.setChecked(true);
    }

    /**
     * VIES gives only a name and one address line, so commercial title and profession are cleared
     * and the tax office field is given the country label.
     */
    private void populateViesCompanyInfoFields(ViesCompanyDetails details, String countryName) {
        binding.editTextName.setText(details.name);
        binding.editTextCommercialTitle.setText("");
        parseAndSetAddress(details.address);
        binding.editTextTaxOffice.setText(countryName);
        binding.editTextProfession.setText("");
    }

    /**
     * Splits a free-text address into street, number, postal code and city, always writing all
     * four fields; null or empty input clears them. Only the first two parts, split at commas or
     * line breaks (VIES gives addresses as lines), are used: the first is the street, the second
     * holds the postal code and city, and any further parts are ignored.
     */
    private void parseAndSetAddress(String fullAddress) {
        if (fullAddress == null || fullAddress.isEmpty()) {
            binding.editTextStreet.setText("");
            binding.editTextStreetNumber.setText("");
            binding.editTextCity.setText("");
            binding.editTextPostalCode.setText("");
            return;
        }

        String street = fullAddress;
        String streetNumber = "";
        String city = "";
        String postalCode = "";

        String[] parts = fullAddress.split("[,\\n]");
        // Without a comma or line break the whole text stays the street and city and postal code
        // stay empty, though a trailing number is still split off below.
        if (parts.length > 1) {
            street = parts[0].trim();
            String postalAndCityPart = parts[1].trim();
            
            // The first run of digits or hyphens becomes the postal code. For example, in "1010
            // Vienna" it is 1010 and the city becomes "Vienna" after removal and trimming.
            Pattern pattern = Pattern.compile("[0-9\\-]+");
            Matcher matcher = pattern.matcher(postalAndCityPart);
            if(matcher.find()){
                postalCode = matcher.group(0);
                city = postalAndCityPart.replace(postalCode, "").trim();
                // Strips leading characters that are not letters, such as
                // punctuation left behind once the postal code is removed.
                city = city.replaceAll("^[^\\p{L}]+", "").trim();
            } else {
                 city = postalAndCityPart;
            }
        }
        
        // A last word containing any digit becomes the street number. For example, "Main Street
        // 12" gives street "Main Street" and number "12", while a one-word street is kept whole.
        String[] streetParts = street.trim().split("\\s+");
        if (streetParts.length > 1) {
            String lastStreetPart = streetParts[streetParts.length - 1];
            if (lastStreetPart.matches(".*\\d.*")) {
                streetNumber = lastStreetPart;
                street = String.join(" ", Arrays.copyOf(streetParts, streetParts.length - 1));
            }
        }
        
        binding.editTextStreet.setText(street);
        binding.editTextStreetNumber.setText(streetNumber);
        binding.editTextCity.setText(city);
        binding.editTextPostalCode.setText(postalCode);
    }

    /**
     * Copies each field of the domestic lookup result straight into the form and turns on the
     * wholesale switch.
     */
    private void populateCompanyInfoFields(CompanyDetails details) {
        binding.editTextName.setText(details.name);
        binding.editTextCommercialTitle.setText(details.commercialTitle);
        binding.editTextStreet.setText(details.street);
        binding.editTextStreetNumber.setText(details.streetNumber);
        binding.editTextCity.setText(details.city);
        binding.editTextPostalCode.setText(details.postalCode);
        binding.editTextProfession.setText(details.profession);
        binding.editTextTaxOffice.setText(details.taxAuthority);
        binding.switchWholesale.setChecked(true);
    }

    private void addBranch() {
        // Branches need a stored customer, and saving a new customer closes this screen, so
        // branches can only be added while editing an existing one; an id of 0 counts as unsaved.
        if (currentCustomer == null || currentCustomer.id == 0) {
            Toast.makeText(this, getString(R.string.msg_save_customer_before_branches), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, CustomerBranchEditActivity.class);
        intent.putExtra("customer_id", currentCustomer.id);
        startActivity(intent);
    }
}
