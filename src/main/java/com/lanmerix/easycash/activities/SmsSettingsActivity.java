/*
 * Edits the SMS API key and sender name kept in the default shared preferences. onCreate loads
 * both into their fields; Save trims the text, stores it under the same keys loadSettings reads,
 * calls SyncRepository.pushDeviceSettings, shows a confirmation and closes the screen.
 */
package com.lanmerix.easycash.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivitySmsSettingsBinding;
import com.lanmerix.easycash.repositories.SyncRepository;

public class SmsSettingsActivity extends ThemeAwareActivity {

    private ActivitySmsSettingsBinding binding;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySmsSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        loadSettings();

        binding.saveButton.setOnClickListener(v -> saveSettings());
    }

    private void loadSettings() {
        binding.editTextApiKey.setText(sharedPreferences.getString("sms_api_key", ""));
        binding.editTextSenderId.setText(sharedPreferences.getString("sms_sender_name", ""));
    }

    private void saveSettings() {
        String apiKey = binding.editTextApiKey.getText().toString().trim();
        String senderId = binding.editTextSenderId.getText().toString().trim();

        // Save settings immediately for the next SMS
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sms_api_key", apiKey);
        editor.putString("sms_sender_name", senderId);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so any later read of these keys in this process already gets the new values.
        editor.apply();

        // Called only after the local write, so the values just saved are already in the
        // preferences.
        SyncRepository.pushDeviceSettings(this);

        Toast.makeText(this, getString(R.string.msg_sms_settings_saved), Toast.LENGTH_SHORT).show();
        finish(); // Κλείνει την οθόνη και επιστρέφει στην προηγούμενη
    }
}
