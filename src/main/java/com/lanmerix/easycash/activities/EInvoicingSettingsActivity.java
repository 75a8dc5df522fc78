/*
 * Edits the e-invoicing connection settings (API key, username, password, base URL and provider)
 * kept in the default SharedPreferences. The form is loaded from preferences at start and again
 * when SyncRepository finishes pulling remote configuration, and that second load replaces
 * whatever is shown. Saving writes every field plus a provider id from
 * AuthorizationServiceFactory, pushes the configuration and closes the screen.
 */
package com.lanmerix.easycash.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityEinvoicingSettingsBinding;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;

public class EInvoicingSettingsActivity extends ThemeAwareActivity {

    private ActivityEinvoicingSettingsBinding binding;
    private SharedPreferences sharedPreferences;
    private String[] providerEntries;
    private String[] providerValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEinvoicingSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Handle Window Insets for Edge-to-Edge
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the root by the system bar insets so content is not drawn under the status and
            // navigation bars. The insets are returned unconsumed.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        binding.toolbar.setTitle(getString(R.string.title_einvoicing_settings));
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Order matters: the entries feed the adapter, and the adapter must exist before
        // loadSettings sets the selection.
        loadProviderEntries();
        setupProviderSpinner();
        loadSettings();

        // Fetch updated settings and refresh UI once data is ready
        SyncRepository.pullConfigurationAsync(this, this::loadSettings);

        binding.saveButton.setOnClickListener(v -> saveSettings());
    }

    private void loadProviderEntries() {
        providerEntries = ConfigProvider.getLabels(this, "einvoicing_provider",
                R.array.einvoicing_provider_entries);
        providerValues = ConfigProvider.getValues(this, "einvoicing_provider",
                R.array.einvoicing_provider_values);
    }

    private void setupProviderSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                providerEntries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerProvider.setAdapter(adapter);
    }

    private void loadSettings() {
        // Keys not yet stored read as empty strings.
        binding.editTextApiKey.setText(sharedPreferences.getString("einvoicing_api_key", ""));
        binding.editTextUsername.setText(sharedPreferences.getString("einvoicing_username", ""));
        binding.editTextPassword.setText(sharedPreferences.getString("einvoicing_password", ""));
        binding.editTextBaseUrl.setText(sharedPreferences.getString("einvoicing_base_url", ""));

        String savedProvider = sharedPreferences.getString("einvoicing_provider", "");
        // An empty or unknown provider matches no value, so the spinner stays at its current
        // position, the first item by default.
        setSpinnerSelection(binding.spinnerProvider, providerValues, savedProvider);
    }

    private void saveSettings() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("einvoicing_api_key", binding.editTextApiKey.getText().toString());
        editor.putString("einvoicing_username", binding.editTextUsername.getText().toString());
        editor.putString("einvoicing_password", binding.editTextPassword.getText().toString());
        editor.putString("einvoicing_base_url", binding.editTextBaseUrl.getText().toString());

        // Get the value (internal storage) from the selected position
        String selectedProviderName = providerValues[binding.spinnerProvider.getSelectedItemPosition()];
        // Reads the value at the selected index, which relies on providerValues lining up with the
        // displayed entries.
        editor.putString("einvoicing_provider", selectedProviderName);

        // Save the provider id that belongs to the selected provider
        editor.putInt("einvoicing_provider_id", 
                AuthorizationServiceFactory.getProviderId(selectedProviderName));

        editor.apply();

        // apply updates the in-memory preferences at once, so anything reading the same
        // preferences during the push sees the new values.
        SyncRepository.pushConfiguration(this);

        Toast.makeText(this, getString(R.string.msg_settings_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Selects the first index whose value equals the target. With no match the selection is left
     * unchanged.
     */
    private void setSpinnerSelection(Spinner spinner, String[] values, String valueToSelect) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToSelect)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
