/*
 * Adds or edits one payment method: name, behavior (how the payment is carried out), myDATA
 * payment code, active flag, and the provider settings of card-terminal behaviors, which are kept
 * as JSON in providerConfigJson under the keys the payment processors read. Only the settings card
 * of the chosen behavior is shown. Keys of the stored JSON that the form does not show are kept.
 * Without the payment_method_id extra a new method is added at the end of the display order.
 * Saving writes the row, pushes it to the backend and ends with RESULT_OK. Started by
 * PaymentMethodListActivity and by the setup wizard's payment step.
 */
package com.lanmerix.easycash.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityPaymentMethodEditBinding;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaymentMethodEditActivity extends ThemeAwareActivity {

    /** Behaviors served by a web ECR terminal with an API key, terminal id and TID. */
    private static final List<String> WEB_ECR = Arrays.asList("mellon", "epay", "edps", "fintechiq_webecr");
    /** Behaviors whose processor reads preload_enabled / preload_expiration. */
    private static final List<String> PRELOAD = Arrays.asList("mellon", "epay", "edps", "mypay");
    /** Behaviors with a settings card of their own. */
    private static final List<String> WITH_CARD = Arrays.asList("viva_app_to_app", "viva_cloud", "tapxphone",
            "mypay_app", "mypay", "edps_app_to_app", "epaysoftpos");

    private ActivityPaymentMethodEditBinding binding;
    private AppDatabase db;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PaymentMethod paymentMethod;

    private String[] behaviorEntries, behaviorValues;
    private String[] mydataEntries, mydataValues;
    private String[] edpsPrintEntries, edpsPrintValues;
    private String[] softposTypeEntries, softposTypeValues;
    private String[] mellonBankEntries, mellonBankValues;
    private String[] tapxLoginEntries, tapxLoginValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPaymentMethodEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        db = AppDatabase.getDatabase(getApplicationContext());

        behaviorEntries = getResources().getStringArray(R.array.payment_behavior_entries);
        behaviorValues = getResources().getStringArray(R.array.payment_behavior_values);
        mydataEntries = getResources().getStringArray(R.array.mydata_payment_code_entries);
        mydataValues = getResources().getStringArray(R.array.mydata_payment_code_values);
        edpsPrintEntries = getResources().getStringArray(R.array.edps_print_mode_entries);
        edpsPrintValues = getResources().getStringArray(R.array.edps_print_mode_values);
        softposTypeEntries = getResources().getStringArray(R.array.epay_softpos_payment_type_entries);
        softposTypeValues = getResources().getStringArray(R.array.epay_softpos_payment_type_values);
        mellonBankEntries = getResources().getStringArray(R.array.mellon_bank_entries);
        mellonBankValues = getResources().getStringArray(R.array.mellon_bank_values);
        tapxLoginEntries = getResources().getStringArray(R.array.tapx_login_type_entries);
        tapxLoginValues = getResources().getStringArray(R.array.tapx_login_type_values);

        setDropdown(binding.spinnerBehavior, behaviorEntries);
        setDropdown(binding.spinnerMydataPaymentCode, mydataEntries);
        setDropdown(binding.spinnerEdpsPrintMode, edpsPrintEntries);
        setDropdown(binding.spinnerEpaySoftposPaymentType, softposTypeEntries);
        setDropdown(binding.spinnerMellonBank, mellonBankEntries);
        setDropdown(binding.spinnerTapxLoginType, tapxLoginEntries);
        binding.spinnerBehavior.setOnItemClickListener((parent, view, position, id) -> showSettingsFor(behaviorValues[position]));
        binding.switchPreloadMode.setOnCheckedChangeListener((b, checked) ->
                binding.layoutPreloadExpiration.setVisibility(checked ? View.VISIBLE : View.GONE));

        // These buttons reach outside services or apps (key redemption, terminal lists and app
        // discovery), which this screen does not do; they stay hidden.
        for (View v : new View[]{binding.btnRedeemApiKey, binding.btnLoadTerminals, binding.btnVivaLoadTerminal,
                binding.btnVivaCloudCheckConnection, binding.btnVivaCloudFindTerminal, binding.progressVivaCloudSearch,
                binding.btnMypayAppDiscover, binding.btnInssDiscover, binding.btnEdpsApp2appDiscover,
                binding.btnEpaySoftposDiscover, binding.btnTapxSetupDevice, binding.appPosSettingsTitle,
                binding.appPosPrintLayout}) {
            v.setVisibility(View.GONE);
        }
        for (EditText field : new EditText[]{binding.etApiKeyCode, binding.etTapxTerminalName, binding.etMypayAppMerchantId}) {
            fieldLayout(field).setVisibility(View.GONE);
        }

        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.btnCopySettings.setOnClickListener(v -> copySettingsFromAnother());
        binding.saveButton.setOnClickListener(v -> save());

        int id = getIntent().getIntExtra("payment_method_id", -1);
        if (id == -1) {
            binding.toolbar.setTitle("Νέος τρόπος πληρωμής");
            binding.switchIsActive.setChecked(true);
            showSettingsFor(null);
        } else {
            binding.toolbar.setTitle("Επεξεργασία τρόπου πληρωμής");
            executor.execute(() -> {
                PaymentMethod pm = db.paymentMethodDao().getById(id);
                runOnUiThread(() -> {
                    if (pm == null) {
                        finish();
                        return;
                    }
                    paymentMethod = pm;
                    fillForm(pm);
                });
            });
        }
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void setDropdown(AutoCompleteTextView view, String[] entries) {
        view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }

    /** Shows the entry of the given value, or the value itself when the list does not hold it. */
    private static void selectValue(AutoCompleteTextView view, String[] entries, String[] values, String value) {
        int i = value != null ? Arrays.asList(values).indexOf(value) : -1;
        view.setText(i >= 0 && i < entries.length ? entries[i] : (value != null ? value : ""), false);
    }

    /** The value of the shown entry; text that is no entry is taken as a value itself. */
    private static String selectedValue(AutoCompleteTextView view, String[] entries, String[] values) {
        String text = view.getText().toString();
        int i = Arrays.asList(entries).indexOf(text);
        return i >= 0 && i < values.length ? values[i] : text.trim();
    }

    private static View fieldLayout(EditText field) {
        ViewParent p = field.getParent();
        while (p != null && !(p instanceof TextInputLayout)) p = p.getParent();
        return p != null ? (View) p : field;
    }

    private static String text(EditText field) {
        return field.getText() != null ? field.getText().toString().trim() : "";
    }

    private void showSettingsFor(String behavior) {
        boolean webEcr = WEB_ECR.contains(behavior);
        boolean tidOnly = "edps_link".equals(behavior);
        fieldLayout(binding.etApiKey).setVisibility(webEcr ? View.VISIBLE : View.GONE);
        fieldLayout(binding.etTerminalSystemId).setVisibility(webEcr ? View.VISIBLE : View.GONE);
        fieldLayout(binding.etTerminalTid).setVisibility(webEcr || tidOnly ? View.VISIBLE : View.GONE);
        binding.switchPreloadMode.setVisibility(PRELOAD.contains(behavior) ? View.VISIBLE : View.GONE);
        binding.layoutPreloadExpiration.setVisibility(PRELOAD.contains(behavior) && binding.switchPreloadMode.isChecked() ? View.VISIBLE : View.GONE);
        binding.mellonSettingsLayout.setVisibility("mellon".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.vivaSettingsLayout.setVisibility("viva_app_to_app".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.vivaCloudSettingsLayout.setVisibility("viva_cloud".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.tapxphoneSettingsLayout.setVisibility("tapxphone".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.mypayAppSettingsLayout.setVisibility("mypay_app".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.inssSettingsLayout.setVisibility("mypay".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.edpsApp2appSettingsLayout.setVisibility("edps_app_to_app".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.epaySoftposSettingsLayout.setVisibility("epaysoftpos".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.btnCopySettings.setVisibility(webEcr || tidOnly || WITH_CARD.contains(behavior) ? View.VISIBLE : View.GONE);
    }

    private void fillForm(PaymentMethod pm) {
        binding.editTextName.setText(pm.getName());
        binding.switchIsActive.setChecked(pm.isActive());
        selectValue(binding.spinnerBehavior, behaviorEntries, behaviorValues, pm.getBehavior());
        selectValue(binding.spinnerMydataPaymentCode, mydataEntries, mydataValues, pm.getMydataPaymentCode());
        fillConfig(parseConfig(pm.getProviderConfigJson()));
        showSettingsFor(pm.getBehavior());
    }

    private static JSONObject parseConfig(String json) {
        if (json == null || json.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void fillConfig(JSONObject c) {
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        binding.etApiKey.setText(c.optString("api_key", ""));
        binding.etTerminalSystemId.setText(c.optString("terminal_id", ""));
        binding.etTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.switchPreloadMode.setChecked(c.optBoolean("preload_enabled", false));
        binding.etPreloadExpiration.setText(c.optString("preload_expiration", "30"));
        selectValue(binding.spinnerMellonBank, mellonBankEntries, mellonBankValues, c.optString("mellon_bank", "GBL"));

        binding.etVivaMerchantId.setText(c.optString("merchant_id", ""));
        binding.etVivaTerminalTid.setText(c.optString("terminal_tid", ""));

        binding.etVivaCloudClientId.setText(c.optString("client_id", ""));
        binding.etVivaCloudClientSecret.setText(c.optString("client_secret", ""));
        binding.etVivaCloudMerchantId.setText(c.optString("merchant_id", ""));
        binding.etVivaCloudSourceCode.setText(c.optString("source_code", ""));
        binding.etVivaCloudTerminalId.setText(c.optString("terminal_id", ""));
        binding.etVivaCloudEcrId.setText(c.optString("ecr_id", ""));
        binding.switchVivaCloudPreloadMode.setChecked(c.optBoolean("preload_enabled", false));
        binding.etVivaCloudPreloadExpiration.setText(c.optString("preload_expiration", "30"));

        binding.etTapxPartnerUid.setText(c.optString("solution_partner_id", ""));
        binding.etTapxBankId.setText(c.optString("merchant_bank_id", ""));
        binding.etTapxMerchantLogin.setText(c.optString("merchant_login", ""));
        selectValue(binding.spinnerTapxLoginType, tapxLoginEntries, tapxLoginValues, c.optString("merchant_id_type", "merchant_email"));
        binding.etTapxTerminalId.setText(c.optString("merchant_terminal_id", ""));
        binding.etTapxBridgeUrl.setText(c.optString("bridge_url", ""));
        binding.etTapxBridgeAppToken.setText(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("tapxphone_bridge_app_token", ""));

        binding.etMypayAppTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.switchMypayAppPrint.setChecked(c.optBoolean("print_receipt", false));

        binding.etInssTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.etInssVat.setText(c.optString("vat_number", ""));

        binding.etEdpsApp2appTerminalTid.setText(c.optString("terminal_tid", ""));
        selectValue(binding.spinnerEdpsPrintMode, edpsPrintEntries, edpsPrintValues, c.optString("print_mode", "DEFAULT"));

        binding.etEpaySoftposTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.etEpaySoftposMerchantId.setText(c.optString("merchant_id", ""));
        selectValue(binding.spinnerEpaySoftposPaymentType, softposTypeEntries, softposTypeValues, c.optString("payment_method_type", ""));
        binding.switchEpaySoftposShowResult.setChecked(c.optBoolean("show_result", true));
        showSettingsFor(behavior);
    }

    /**
     * Writes the form's settings of the given behavior into the JSON (over what it held). Returns
     * null for behaviors without provider settings.
     */
    private JSONObject buildConfig(String behavior, JSONObject c) throws JSONException {
        if (WEB_ECR.contains(behavior)) {
            c.put("api_key", text(binding.etApiKey));
            c.put("terminal_id", text(binding.etTerminalSystemId));
            c.put("terminal_tid", text(binding.etTerminalTid));
            if ("mellon".equals(behavior)) {
                c.put("mellon_bank", selectedValue(binding.spinnerMellonBank, mellonBankEntries, mellonBankValues));
            }
        } else if ("edps_link".equals(behavior)) {
            c.put("terminal_tid", text(binding.etTerminalTid));
        } else if ("viva_app_to_app".equals(behavior)) {
            c.put("merchant_id", text(binding.etVivaMerchantId));
            c.put("terminal_tid", text(binding.etVivaTerminalTid));
        } else if ("viva_cloud".equals(behavior)) {
            c.put("client_id", text(binding.etVivaCloudClientId));
            c.put("client_secret", text(binding.etVivaCloudClientSecret));
            c.put("merchant_id", text(binding.etVivaCloudMerchantId));
            c.put("source_code", text(binding.etVivaCloudSourceCode));
            c.put("terminal_id", text(binding.etVivaCloudTerminalId));
            c.put("ecr_id", text(binding.etVivaCloudEcrId));
            c.put("preload_enabled", binding.switchVivaCloudPreloadMode.isChecked());
            c.put("preload_expiration", text(binding.etVivaCloudPreloadExpiration));
        } else if ("tapxphone".equals(behavior)) {
            c.put("solution_partner_id", text(binding.etTapxPartnerUid));
            c.put("merchant_bank_id", text(binding.etTapxBankId));
            c.put("merchant_login", text(binding.etTapxMerchantLogin));
            c.put("merchant_id_type", selectedValue(binding.spinnerTapxLoginType, tapxLoginEntries, tapxLoginValues));
            c.put("merchant_terminal_id", text(binding.etTapxTerminalId));
            c.put("bridge_url", text(binding.etTapxBridgeUrl));
        } else if ("mypay_app".equals(behavior)) {
            c.put("terminal_tid", text(binding.etMypayAppTerminalTid));
            c.put("print_receipt", binding.switchMypayAppPrint.isChecked());
        } else if ("mypay".equals(behavior)) {
            c.put("terminal_tid", text(binding.etInssTerminalTid));
            c.put("vat_number", text(binding.etInssVat));
        } else if ("edps_app_to_app".equals(behavior)) {
            c.put("terminal_tid", text(binding.etEdpsApp2appTerminalTid));
            c.put("print_mode", selectedValue(binding.spinnerEdpsPrintMode, edpsPrintEntries, edpsPrintValues));
        } else if ("epaysoftpos".equals(behavior)) {
            c.put("terminal_tid", text(binding.etEpaySoftposTerminalTid));
            c.put("merchant_id", text(binding.etEpaySoftposMerchantId));
            c.put("payment_method_type", selectedValue(binding.spinnerEpaySoftposPaymentType, softposTypeEntries, softposTypeValues));
            c.put("show_result", binding.switchEpaySoftposShowResult.isChecked());
        } else {
            return null;
        }
        if (PRELOAD.contains(behavior)) {
            c.put("preload_enabled", binding.switchPreloadMode.isChecked());
            c.put("preload_expiration", text(binding.etPreloadExpiration));
        }
        return c;
    }

    /** Offers the settings of another method with the same behavior and fills them into the form. */
    private void copySettingsFromAnother() {
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        int ownId = paymentMethod != null ? paymentMethod.getId() : -1;
        executor.execute(() -> {
            List<PaymentMethod> sources = new ArrayList<>();
            for (PaymentMethod pm : db.paymentMethodDao().getAll()) {
                if (pm.getId() != ownId && behavior.equals(pm.getBehavior())
                        && pm.getProviderConfigJson() != null && !pm.getProviderConfigJson().isEmpty()) {
                    sources.add(pm);
                }
            }
            runOnUiThread(() -> {
                if (sources.isEmpty()) {
                    Toast.makeText(this, "Δεν υπάρχει άλλος τρόπος πληρωμής με ρυθμίσεις αυτού του τύπου", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] names = new String[sources.size()];
                for (int i = 0; i < names.length; i++) names[i] = sources.get(i).getName();
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Αντιγραφή ρυθμίσεων από")
                        .setItems(names, (d, which) -> fillConfig(parseConfig(sources.get(which).getProviderConfigJson())))
                        .show();
            });
        });
    }

    private void save() {
        String name = text(binding.editTextName);
        if (name.isEmpty()) {
            fieldLayout(binding.editTextName).requestFocus();
            binding.editTextName.setError("Συμπληρώστε το όνομα");
            return;
        }
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        if (behavior.isEmpty()) {
            Toast.makeText(this, "Επιλέξτε τύπο πληρωμής", Toast.LENGTH_SHORT).show();
            return;
        }
        String mydataCode = selectedValue(binding.spinnerMydataPaymentCode, mydataEntries, mydataValues);

        String configJson;
        try {
            JSONObject base = parseConfig(paymentMethod != null ? paymentMethod.getProviderConfigJson() : null);
            JSONObject config = buildConfig(behavior, base);
            configJson = config != null ? config.toString() : null;
        } catch (JSONException e) {
            Toast.makeText(this, "Μη έγκυρες ρυθμίσεις: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        if ("tapxphone".equals(behavior)) {
            // The bridge app token is shared by all TapXPhone methods, so it lives in the preferences.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("tapxphone_bridge_app_token", text(binding.etTapxBridgeAppToken)).apply();
        }

        boolean isNew = paymentMethod == null;
        PaymentMethod pm = isNew ? new PaymentMethod() : paymentMethod;
        pm.setName(name);
        pm.setBehavior(behavior);
        pm.setMydataPaymentCode(mydataCode);
        pm.setActive(binding.switchIsActive.isChecked());
        pm.setProviderConfigJson(configJson);

        binding.saveButton.setEnabled(false);
        executor.execute(() -> {
            if (isNew) {
                List<PaymentMethod> existing = db.paymentMethodDao().getAll();
                pm.setDisplayOrder(existing.isEmpty() ? 0 : db.paymentMethodDao().getMaxDisplayOrder() + 1);
                db.paymentMethodDao().insert(pm);
                // insert gives no id back: the new row is the one with the highest id.
                int newId = 0;
                for (PaymentMethod m : db.paymentMethodDao().getAll()) newId = Math.max(newId, m.getId());
                pm.setId(newId);
            } else {
                db.paymentMethodDao().update(pm);
            }
            SyncRepository.pushPaymentMethod(getApplicationContext(), pm);
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.msg_settings_saved), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
