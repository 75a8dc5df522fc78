/*
 * Edits print settings kept in the default SharedPreferences: a PDF logo URI, a thermal logo URI,
 * a PDF color, and a list of bank accounts shown as inflated rows inside containerBankAccounts.
 * onCreate registers the two image pickers, wires the buttons, then loadSettings fills the preview
 * views and rows. The current* fields hold edits in memory, and nothing is written until the user
 * saves. Saving first checks every row's IBAN and asks for confirmation if any is invalid. It then
 * writes the preferences, stores the non-empty accounts through BankAccountStore, pushes device
 * settings for sync and closes. The container's child order is the account order, and it always
 * holds at least one row.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityPrintSettingsBinding;
import com.lanmerix.easycash.models.BankAccount;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.BankAccountStore;
import com.lanmerix.easycash.utils.ColorPickerDialog;
import com.lanmerix.easycash.utils.IbanValidator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the user interface for print-related settings
 * like logos, the PDF color and bank accounts.
 */
public class PrintSettingsActivity extends ThemeAwareActivity {

    private static final String TAG = "PrintSettingsActivity";

    private ActivityPrintSettingsBinding binding;
    private SharedPreferences sharedPreferences;
    private ActivityResultLauncher<Intent> pdfLogoPickerLauncher;
    private ActivityResultLauncher<Intent> thermalLogoPickerLauncher;
    /**
     * Picked logo URIs as strings. They are null when no logo is set, and the preview then shows
     * the gallery placeholder. They only reach preferences in persistSettings.
     */
    private String currentPdfLogoUri;
    private String currentThermalLogoUri;
    /**
     * The PDF color as an ARGB int. It falls back to brand_primary when no preference is stored,
     * and changes only through the color dialog.
     */
    private int currentPdfColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrintSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Launchers have to be registered here in onCreate, before the activity starts. Each one
        // passes its own preference key, so one shared handler can tell which logo was picked.
        pdfLogoPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> handleImageSelectionResult(result, "pref_logo_pdf"));
        thermalLogoPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> handleImageSelectionResult(result, "pref_logo_thermal"));

        setupListeners();
        loadSettings();
    }

    private void setupListeners() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.btnSelectPdfLogo.setOnClickListener(v -> openImagePicker(pdfLogoPickerLauncher));
        binding.btnSelectThermalLogo.setOnClickListener(v -> openImagePicker(thermalLogoPickerLauncher));
        binding.viewColorPreview.setOnClickListener(v -> showColorPickerDialog());
        binding.btnAddBankAccount.setOnClickListener(v -> addBankAccountRow(null));
        binding.btnSavePrintSettings.setOnClickListener(v -> saveSettings());
    }

    private void loadSettings() {
        currentPdfLogoUri = sharedPreferences.getString("pref_logo_pdf", null);
        currentThermalLogoUri = sharedPreferences.getString("pref_logo_thermal", null);
        currentPdfColor = sharedPreferences.getInt("pref_primary_color_pdf",
                ContextCompat.getColor(this, R.color.brand_primary));

        // Clearing first keeps rows from doubling if settings are loaded again. An empty store
        // still gets one blank row, so there is always a row to type into.
        binding.containerBankAccounts.removeAllViews();
        List<BankAccount> savedAccounts = BankAccountStore.load(this);
        if (savedAccounts.isEmpty()) {
            addBankAccountRow(null);
        } else {
            for (BankAccount account : savedAccounts) {
                addBankAccountRow(account);
            }
        }

        updateLogoPreview(currentPdfLogoUri, "pdf");
        updateLogoPreview(currentThermalLogoUri, "thermal");
        binding.viewColorPreview.setBackgroundColor(currentPdfColor);
    }

    private void saveSettings() {
        // A null result means every row passed. Otherwise the joined warning lines go into a
        // dialog. "Save anyway" calls persistSettings from the dialog, and the fix button only
        // dismisses it so the user can keep editing.
        String warnings = validateBankAccountRows();
        if (warnings != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.iban_warning_title)
                    .setMessage(getString(R.string.iban_warning_message, warnings))
                    .setPositiveButton(R.string.action_save_anyway, (d, w) -> persistSettings())
                    .setNegativeButton(R.string.action_fix, null)
                    .show();
            // Returning here stops the save from running before the user has answered the dialog.
            return;
        }
        persistSettings();
    }

    private void persistSettings() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null URI passed to putString removes the key, which loadSettings then reads back as
        // null.
        editor.putString("pref_logo_pdf", currentPdfLogoUri);
        editor.putString("pref_logo_thermal", currentThermalLogoUri);
        editor.putInt("pref_primary_color_pdf", currentPdfColor);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // Only rows with some content are stored, in the order they appear on screen.
        BankAccountStore.save(this, collectBankAccounts());

        // Push the updated device settings for sync.
        SyncRepository.pushDeviceSettings(this);

        Toast.makeText(this, getString(R.string.msg_settings_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    // Builds one line per row whose IBAN is invalid (also flags the field),
    // or null when every row is fine. Rows with an empty IBAN are skipped.
    private String validateBankAccountRows() {
        List<String> warnings = new ArrayList<>();
        int count = binding.containerBankAccounts.getChildCount();
        for (int i = 0; i < count; i++) {
            View row = binding.containerBankAccounts.getChildAt(i);
            EditText ibanField = row.findViewById(R.id.et_iban);
            TextInputLayout layout = findIbanLayout(ibanField);
            if (layout != null) {
                // Clears the error left by an earlier save attempt, so a row that has been
                // corrected or emptied loses its mark.
                layout.setError(null);
            }
            String iban = ibanField.getText().toString();
            if (iban.trim().isEmpty()) {
                continue;
            }
            IbanValidator.Error error = IbanValidator.validate(iban);
            if (error != IbanValidator.Error.NONE) {
                String reason = getString(errorMessageRes(error));
                if (layout != null) {
                    layout.setError(reason);
                }
                // Row numbers are 1-based to match the row titles. For example, an invalid IBAN in
                // the second row produces a line for row 2 with the trimmed IBAN and the reason
                // text.
                warnings.add(getString(R.string.iban_warning_row, i + 1, iban.trim(), reason));
            }
        }
        return warnings.isEmpty() ? null : String.join("\n", warnings);
    }

    // The IBAN EditText sits inside a TextInputLayout, so walk up the
    // parents to drive the error UI.
    private TextInputLayout findIbanLayout(EditText ibanField) {
        ViewParent parent = ibanField.getParent();
        while (parent != null) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
            parent = parent.getParent();
        }
        // Returns null when there is no TextInputLayout ancestor. The caller then skips the field
        // error but still adds the warning line.
        return null;
    }

    /**
     * LENGTH and FORMAT get their own messages. Every other error value falls through to the
     * checksum message.
     */
    private int errorMessageRes(IbanValidator.Error error) {
        switch (error) {
            case LENGTH:
                return R.string.iban_error_length;
            case FORMAT:
                return R.string.iban_error_format;
            default:
                return R.string.iban_error_checksum;
        }
    }

    /**
     * The row is inflated with attachToRoot false so it can be filled and wired before addView. A
     * null account gives a blank row.
     */
    private void addBankAccountRow(@Nullable BankAccount account) {
        View row = getLayoutInflater().inflate(R.layout.item_bank_account, binding.containerBankAccounts, false);
        row.setSaveFromParentEnabled(false);
        EditText bank = row.findViewById(R.id.et_bank_name);
        EditText beneficiary = row.findViewById(R.id.et_beneficiary_name);
        EditText iban = row.findViewById(R.id.et_iban);
        if (account != null) {
            bank.setText(account.getBank());
            beneficiary.setText(account.getBeneficiary());
            iban.setText(account.getIban());
        }

        // Removing the last row immediately adds a blank one, so the container never ends up
        // empty. The titles are then renumbered.
        row.findViewById(R.id.btn_remove_bank_account).setOnClickListener(v -> {
            binding.containerBankAccounts.removeView(row);
            if (binding.containerBankAccounts.getChildCount() == 0) {
                addBankAccountRow(null);
            }
            refreshBankAccountTitles();
        });

        binding.containerBankAccounts.addView(row);
        // Renumbering after every add keeps each title in step with the row's position.
        refreshBankAccountTitles();
    }

    /**
     * Titles come only from position. After removing row 2 of 3, the former row 3 is titled 2.
     */
    private void refreshBankAccountTitles() {
        int count = binding.containerBankAccounts.getChildCount();
        for (int i = 0; i < count; i++) {
            View row = binding.containerBankAccounts.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_bank_account_title);
            title.setText(getString(R.string.bank_account_row_title, i + 1));
        }
    }

    /**
     * Reads the text straight from each row's fields, so unsaved edits are included. Rows whose
     * BankAccount reports empty are dropped.
     */
    private List<BankAccount> collectBankAccounts() {
        List<BankAccount> accounts = new ArrayList<>();
        int count = binding.containerBankAccounts.getChildCount();
        for (int i = 0; i < count; i++) {
            View row = binding.containerBankAccounts.getChildAt(i);
            BankAccount account = new BankAccount(
                    ((EditText) row.findViewById(R.id.et_bank_name)).getText().toString(),
                    ((EditText) row.findViewById(R.id.et_beneficiary_name)).getText().toString(),
                    ((EditText) row.findViewById(R.id.et_iban)).getText().toString());
            if (!account.isEmpty()) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * ACTION_OPEN_DOCUMENT with the persistable grant flag returns a URI that the result handler
     * can keep, via takePersistableUriPermission, for use after restarts.
     */
    private void openImagePicker(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(intent);
    }

    /**
     * Cancelled results, or results without data or a URI, are ignored. Any key other than
     * pref_logo_pdf updates the thermal logo.
     */
    private void handleImageSelectionResult(ActivityResult result, String preferenceKey) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (uri != null) {
                try {
                    // A persistable read grant lets the saved URI be opened again later. If this
                    // throws, the current logo is left unchanged and an error toast is shown.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (preferenceKey.equals("pref_logo_pdf")) {
                        currentPdfLogoUri = uri.toString();
                        updateLogoPreview(currentPdfLogoUri, "pdf");
                    } else {
                        currentThermalLogoUri = uri.toString();
                        updateLogoPreview(currentThermalLogoUri, "thermal");
                    }
                    Toast.makeText(this, getString(R.string.toast_logo_selected), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to take persistable permission", e);
                    Toast.makeText(this, getString(R.string.toast_file_access_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A type of "pdf" selects the PDF preview, and anything else selects the thermal preview. A
     * null, empty or failing URI shows the system gallery icon.
     */
    private void updateLogoPreview(String uriString, String type) {
        ImageView iv = type.equals("pdf") ? binding.ivPdfLogoPreview : binding.ivThermalLogoPreview;
        if (uriString != null && !uriString.isEmpty()) {
            try {
                iv.setImageURI(Uri.parse(uriString));
            } catch (Exception e) {
                iv.setImageResource(android.R.drawable.ic_menu_gallery);
            }
        } else {
            iv.setImageResource(android.R.drawable.ic_menu_gallery);
        }
    }

    /**
     * The dialog opens on the current color. The chosen color changes only the in-memory field and
     * the preview until the user saves.
     */
    private void showColorPickerDialog() {
        new ColorPickerDialog(this, color -> {
            currentPdfColor = color;
            binding.viewColorPreview.setBackgroundColor(currentPdfColor);
        }, currentPdfColor).show();
    }
}
