/*
 * Adds or edits one payment method: name, behavior (how the payment is carried out), myDATA
 * payment code, active flag, and the provider settings of card-terminal behaviors, which are kept
 * as JSON in providerConfigJson under the keys the payment processors read. Only the settings card
 * of the chosen behavior is shown. Keys of the stored JSON that the form does not show are kept.
 * For the WebECR behaviors the form trades a redeem code for the API key and lists the terminals of
 * that key to pick the terminal id and TID from (FintechIQ through FintechIqWebEcrSettings). The
 * discover buttons of the payment-app behaviors ask the behavior's processor (discoverTerminal; an
 * app's answer comes back through onActivityResult to its handleActivityResult) and the terminal it
 * reports fills the TID and merchant id fields. For Viva Cloud the form checks the client's
 * credentials for a token and searches the terminals of the account to pick the terminal id from.
 * Without the payment_method_id extra a new method is added at the end of the display order.
 * Saving writes the row, pushes it to the backend and ends with RESULT_OK. Started by
 * PaymentMethodListActivity and by the setup wizard's payment step.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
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
import com.lanmerix.easycash.eftpos.edps_webecr.api.EdpsTokenAuthenticator;
import com.lanmerix.easycash.eftpos.edps_webecr.api.EdpsWebEcrApi;
import com.lanmerix.easycash.eftpos.edps_webecr.service.EdpsCredentialsManager;
import com.lanmerix.easycash.eftpos.epay_webecr.api.EpayTokenAuthenticator;
import com.lanmerix.easycash.eftpos.epay_webecr.api.EpayWebEcrApi;
import com.lanmerix.easycash.eftpos.epay_webecr.service.EpayCredentialsManager;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqWebEcrSettings;
import com.lanmerix.easycash.eftpos.mellon_webecr.api.MellonTokenAuthenticator;
import com.lanmerix.easycash.eftpos.mellon_webecr.api.MellonWebEcrApi;
import com.lanmerix.easycash.eftpos.mellon_webecr.service.MellonCredentialsManager;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudApiService;
import com.lanmerix.easycash.fiscal.viva_cloud.VivaCloudCredentialsManager;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudDeviceResponse;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudDevicesRequest;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentProcessorFactory;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Form state lives in the view binding, and paymentMethod stays null while a new method is added.
 * All database work runs on a single-thread executor, so a load, a copy lookup and a save run one
 * after another in the order they were queued, off the UI thread. Each of them posts its result
 * back with runOnUiThread. Network calls go through Retrofit callbacks, and each callback checks
 * isFinishing before it touches the form.
 */
public class PaymentMethodEditActivity extends ThemeAwareActivity {

    /** Behaviors served by a web ECR terminal with an API key, terminal id and TID. */
    private static final List<String> WEB_ECR = Arrays.asList("mellon", "epay", "edps", "fintechiq_webecr");
    /** Behaviors whose processor reads preload_enabled / preload_expiration. */
    private static final List<String> PRELOAD = Arrays.asList("mellon", "epay", "edps", "mypay");
    /** Behaviors with a settings card of their own. */
    private static final List<String> WITH_CARD = Arrays.asList("viva_app_to_app", "viva_cloud", "tapxphone",
            "mypay_app", "mypay", "edps_app_to_app", "nexi_pax", "nexi_bridge", "epaysoftpos");
    /** Payment-app behaviors set on the app-POS card: TID, and a print mode where the processor sends one. */
    private static final List<String> APP_POS = Arrays.asList("edps_app_to_app", "nexi_pax", "nexi_bridge");
    /** The Type of a redeem request, as FintechIqWebEcrSettings sends it. */
    private static final String REDEEM_TYPE = "webecr";

    private ActivityPaymentMethodEditBinding binding;
    private AppDatabase db;
    /**
     * One thread, so tasks never overlap. A save queued while the initial load is still running
     * waits for that load to finish first.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Null while adding. save uses it twice: to choose between insert and update, and to supply
     * the stored JSON that buildConfig writes over. That is why keys the form does not show
     * survive an edit.
     */
    private PaymentMethod paymentMethod;
    /**
     * Built after the binding exists, because it reads and writes the same binding fields as this
     * activity. The redeem, load and save steps of the FintechIQ behavior are handed to it.
     */
    private FintechIqWebEcrSettings fintechIq;
    /** The processor asked by the last discover button; activity results are handed to it. */
    private IPaymentProcessor discovering;

    /**
     * Each pair is a set of parallel arrays: entries[i] is the text shown for values[i].
     * selectValue and selectedValue rely on both arrays of a pair keeping the same order.
     */
    private String[] behaviorEntries, behaviorValues;
    private String[] mydataEntries, mydataValues;
    private String[] edpsPrintEntries, edpsPrintValues;
    private String[] softposTypeEntries, softposTypeValues;
    private String[] mellonBankEntries, mellonBankValues;
    private String[] tapxLoginEntries, tapxLoginValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to exist before anything else here, since every later step reaches the
        // views through it.
        binding = ActivityPaymentMethodEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        db = AppDatabase.getDatabase(getApplicationContext());

        // Loaded before setDropdown and before any fillConfig call, because selectValue and
        // selectedValue index into these arrays.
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
        // Picking a behavior only changes which cards are visible. fillConfig is not run again, so
        // text already typed in the fields stays when the user switches back and forth.
        binding.spinnerBehavior.setOnItemClickListener((parent, view, position, id) -> showSettingsFor(selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues)));
        // This toggles only the shared expiration field. showSettingsFor also hides the field
        // whenever the current behavior has no preload settings, whatever the switch says.
        binding.switchPreloadMode.setOnCheckedChangeListener((b, checked) ->
                binding.layoutPreloadExpiration.setVisibility(checked ? View.VISIBLE : View.GONE));

        // No code serves these: TapXPhone sets a device up only within a payment, when its app asks
        // for it, and nothing reads a TapX terminal name; they stay hidden.
        binding.btnTapxSetupDevice.setVisibility(View.GONE);
        fieldLayout(binding.etTapxTerminalName).setVisibility(View.GONE);
        // All five buttons run the same handler. discover works out from the chosen behavior, not
        // from the button pressed, which processor to ask and which fields to fill.
        for (View b : new View[]{binding.btnMypayAppDiscover, binding.btnInssDiscover, binding.btnEdpsApp2appDiscover,
                binding.btnEpaySoftposDiscover, binding.btnVivaLoadTerminal}) {
            b.setOnClickListener(v -> discover());
        }
        // The check only fetches a token with the typed client id and secret. Success shows a
        // toast and nothing is stored. A refusal is reported inside withVivaCloudToken.
        binding.btnVivaCloudCheckConnection.setOnClickListener(v -> withVivaCloudToken(token ->
                Toast.makeText(this, R.string.msg_connection_success, Toast.LENGTH_SHORT).show()));
        binding.btnVivaCloudFindTerminal.setOnClickListener(v -> findVivaCloudTerminal());

        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.btnCopySettings.setOnClickListener(v -> copySettingsFromAnother());
        binding.saveButton.setOnClickListener(v -> save());
        fintechIq = new FintechIqWebEcrSettings(this, binding);
        binding.btnRedeemApiKey.setOnClickListener(v -> redeemApiKey());
        binding.btnLoadTerminals.setOnClickListener(v -> loadTerminals());

        // -1 marks a missing extra, which means a new method is being added.
        int id = getIntent().getIntExtra("payment_method_id", -1);
        if (id == -1) {
            binding.toolbar.setTitle("Νέος τρόπος πληρωμής");
            binding.switchIsActive.setChecked(true);
            // The defaults the processors accept (preload expiration, dropdowns); shows no card yet.
            fillConfig(new JSONObject());
        } else {
            binding.toolbar.setTitle("Επεξεργασία τρόπου πληρωμής");
            // The row is read on the executor and applied on the UI thread. If the id no longer
            // matches a row, the activity closes without setting a result.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the processor of the most recent discover call. If no
        // discover has run, results are dropped. Filtering by requestCode is left to the
        // processor.
        if (discovering != null) discovering.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but lets queued ones finish, so a save
        // already queued still writes its row.
        executor.shutdown();
        super.onDestroy();
    }

    private void setDropdown(AutoCompleteTextView view, String[] entries) {
        // The adapter holds display entries only. Stored values are found later by index through
        // selectedValue.
        view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }

    /** Shows the entry of the given value, or the value itself when the list does not hold it. */
    private static void selectValue(AutoCompleteTextView view, String[] entries, String[] values, String value) {
        // Example: if value is the second item of values, entries[1] is shown. A value the list
        // does not hold, such as a behavior this build does not list, is shown as raw text.
        // selectedValue then returns it unchanged, so a save keeps it. Passing false to setText
        // keeps the dropdown from filtering or opening.
        int i = value != null ? Arrays.asList(values).indexOf(value) : -1;
        view.setText(i >= 0 && i < entries.length ? entries[i] : (value != null ? value : ""), false);
    }

    /** The value of the shown entry; text that is no entry is taken as a value itself. */
    private static String selectedValue(AutoCompleteTextView view, String[] entries, String[] values) {
        String text = view.getText().toString();
        // This is an exact match on the shown text. Text that matches no entry is returned trimmed
        // and used as the value, so an empty field gives "", which save refuses for the behavior.
        int i = Arrays.asList(entries).indexOf(text);
        return i >= 0 && i < values.length ? values[i] : text.trim();
    }

    private static View fieldLayout(EditText field) {
        // The EditText can sit inside an inner container, so the loop climbs parents until it
        // reaches a TextInputLayout. Hiding that layout hides the hint and error along with the
        // field. If there is no TextInputLayout above it, the field itself is returned.
        ViewParent p = field.getParent();
        while (p != null && !(p instanceof TextInputLayout)) p = p.getParent();
        return p != null ? (View) p : field;
    }

    private static String text(EditText field) {
        // A null Editable gives "". Otherwise the text is trimmed, so a field holding only spaces
        // counts as empty.
        return field.getText() != null ? field.getText().toString().trim() : "";
    }

    /**
     * Every group's visibility is set on each call, so switching behavior also hides the previous
     * card. Example: "mellon" shows the API key, terminal id, TID, redeem and load buttons, the
     * preload switch and the Mellon card. "edps_link" shows only the TID field from the web ECR
     * group, plus the copy button.
     */
    private void showSettingsFor(String behavior) {
        boolean webEcr = WEB_ECR.contains(behavior);
        boolean tidOnly = "edps_link".equals(behavior);
        fieldLayout(binding.etApiKey).setVisibility(webEcr ? View.VISIBLE : View.GONE);
        fieldLayout(binding.etTerminalSystemId).setVisibility(webEcr ? View.VISIBLE : View.GONE);
        binding.btnRedeemApiKey.setVisibility(webEcr ? View.VISIBLE : View.GONE);
        binding.btnLoadTerminals.setVisibility(webEcr ? View.VISIBLE : View.GONE);
        // FintechIqWebEcrSettings reads the redeem code from the form; the others ask for it.
        fieldLayout(binding.etApiKeyCode).setVisibility(FintechIqWebEcrSettings.BEHAVIOR.equals(behavior) ? View.VISIBLE : View.GONE);
        fieldLayout(binding.etTerminalTid).setVisibility(webEcr || tidOnly ? View.VISIBLE : View.GONE);
        binding.switchPreloadMode.setVisibility(PRELOAD.contains(behavior) ? View.VISIBLE : View.GONE);
        // The expiration field needs both conditions, so a checked preload switch left over from a
        // mellon setup is not shown for a behavior without preload.
        binding.layoutPreloadExpiration.setVisibility(PRELOAD.contains(behavior) && binding.switchPreloadMode.isChecked() ? View.VISIBLE : View.GONE);
        binding.mellonSettingsLayout.setVisibility("mellon".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.vivaSettingsLayout.setVisibility("viva_app_to_app".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.vivaCloudSettingsLayout.setVisibility("viva_cloud".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.tapxphoneSettingsLayout.setVisibility("tapxphone".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.mypayAppSettingsLayout.setVisibility("mypay_app".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.inssSettingsLayout.setVisibility("mypay".equals(behavior) ? View.VISIBLE : View.GONE);
        binding.edpsApp2appSettingsLayout.setVisibility(APP_POS.contains(behavior) ? View.VISIBLE : View.GONE);
        // The shared app-POS card is titled with the behavior's own display entry, found by its
        // index in behaviorValues. Other behaviors get an empty title while the card is hidden.
        int appPos = APP_POS.contains(behavior) ? Arrays.asList(behaviorValues).indexOf(behavior) : -1;
        binding.appPosSettingsTitle.setText(appPos >= 0 ? behaviorEntries[appPos] : "");
        // Nexi Bridge uses the card without its print mode row. buildConfig likewise skips
        // print_mode for it.
        binding.appPosPrintLayout.setVisibility(APP_POS.contains(behavior) && !"nexi_bridge".equals(behavior) ? View.VISIBLE : View.GONE);
        // Nexi PAX's processor has no terminal discovery.
        binding.btnEdpsApp2appDiscover.setVisibility("nexi_pax".equals(behavior) ? View.GONE : View.VISIBLE);
        binding.epaySoftposSettingsLayout.setVisibility("epaysoftpos".equals(behavior) ? View.VISIBLE : View.GONE);
        // These are exactly the behaviors for which buildConfig writes settings, so the copy
        // button appears only where there is something to copy.
        binding.btnCopySettings.setVisibility(webEcr || tidOnly || WITH_CARD.contains(behavior) ? View.VISIBLE : View.GONE);
    }

    /**
     * The behavior is selected before fillConfig runs, because fillConfig reads it back from the
     * dropdown to decide visibility. It is then applied again with the stored value directly.
     */
    private void fillForm(PaymentMethod pm) {
        binding.editTextName.setText(pm.getName());
        binding.switchIsActive.setChecked(pm.isActive());
        selectValue(binding.spinnerBehavior, behaviorEntries, behaviorValues, pm.getBehavior());
        selectValue(binding.spinnerMydataPaymentCode, mydataEntries, mydataValues, pm.getMydataPaymentCode());
        fillConfig(parseConfig(pm.getProviderConfigJson()));
        showSettingsFor(pm.getBehavior());
    }

    /**
     * A null, empty or malformed JSON string gives an empty object. The form then shows defaults,
     * and a later save writes only the form's keys for that row.
     */
    private static JSONObject parseConfig(String json) {
        if (json == null || json.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Every card is filled from the same object, whatever the behavior, because the cards share
     * key names: terminal_tid fills six fields and merchant_id fills four. Only the card of the
     * behavior chosen at save time is written back. A key that is absent gets a default, for
     * example "30" for the preload expiration.
     */
    private void fillConfig(JSONObject c) {
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        binding.etApiKey.setText(c.optString("api_key", ""));
        binding.etTerminalSystemId.setText(c.optString("terminal_id", ""));
        binding.etTerminalTid.setText(c.optString("terminal_tid", ""));
        // Setting this switch fires its listener and changes the expiration field's visibility.
        // The showSettingsFor call at the end corrects that for the current behavior.
        binding.switchPreloadMode.setChecked(c.optBoolean("preload_enabled", false));
        binding.etPreloadExpiration.setText(c.optString("preload_expiration", "30"));
        // An absent mellon_bank shows the "GBL" entry, so the dropdown and the bank used by
        // withWebEcr are never blank after a fill.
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
        // The bridge token is read from the default preferences under the same key that save
        // writes. It does not come from the method's JSON, so copying settings does not change it.
        binding.etTapxBridgeAppToken.setText(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("tapxphone_bridge_app_token", ""));

        binding.etMypayAppTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.etMypayAppMerchantId.setText(c.optString("merchant_id", ""));
        binding.switchMypayAppPrint.setChecked(c.optBoolean("print_receipt", false));

        binding.etInssTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.etInssVat.setText(c.optString("vat_number", ""));

        binding.etEdpsApp2appTerminalTid.setText(c.optString("terminal_tid", ""));
        selectValue(binding.spinnerEdpsPrintMode, edpsPrintEntries, edpsPrintValues, c.optString("print_mode", "DEFAULT"));

        binding.etEpaySoftposTerminalTid.setText(c.optString("terminal_tid", ""));
        binding.etEpaySoftposMerchantId.setText(c.optString("merchant_id", ""));
        selectValue(binding.spinnerEpaySoftposPaymentType, softposTypeEntries, softposTypeValues, c.optString("payment_method_type", ""));
        // show_result is the one switch that defaults to on when its key is absent.
        binding.switchEpaySoftposShowResult.setChecked(c.optBoolean("show_result", true));
        // Run last, so visibility reflects the switch states set above as well as the behavior.
        showSettingsFor(behavior);
    }

    /**
     * Writes the form's settings of the given behavior into the JSON (over what it held). Returns
     * null for behaviors without provider settings.
     */
    private JSONObject buildConfig(String behavior, JSONObject c) throws JSONException {
        // c is changed in place and returned, so keys of other behaviors stay. Example: changing a
        // row from "mellon" to "edps_link" keeps api_key and mellon_bank and overwrites only
        // terminal_tid. When null is returned, save stores null as the whole config, whatever the
        // row held before.
        if (WEB_ECR.contains(behavior)) {
            c.put("api_key", text(binding.etApiKey));
            c.put("terminal_id", text(binding.etTerminalSystemId));
            c.put("terminal_tid", text(binding.etTerminalTid));
            if ("mellon".equals(behavior)) {
                // withWebEcr also reads the bank from this dropdown, so the bank used to redeem or
                // load terminals is the one stored here.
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
            // Viva Cloud has its own preload switch and field. It is not in PRELOAD, so the shared
            // preload switch is never written for it.
            c.put("preload_enabled", binding.switchVivaCloudPreloadMode.isChecked());
            c.put("preload_expiration", text(binding.etVivaCloudPreloadExpiration));
        } else if ("tapxphone".equals(behavior)) {
            // Left blank, the key is dropped so the processor takes its default partner.
            String partner = text(binding.etTapxPartnerUid);
            c.put("solution_partner_id", partner.isEmpty() ? null : partner);
            c.put("merchant_bank_id", text(binding.etTapxBankId));
            c.put("merchant_login", text(binding.etTapxMerchantLogin));
            c.put("merchant_id_type", selectedValue(binding.spinnerTapxLoginType, tapxLoginEntries, tapxLoginValues));
            c.put("merchant_terminal_id", text(binding.etTapxTerminalId));
            c.put("bridge_url", text(binding.etTapxBridgeUrl));
        } else if ("mypay_app".equals(behavior)) {
            c.put("terminal_tid", text(binding.etMypayAppTerminalTid));
            c.put("merchant_id", text(binding.etMypayAppMerchantId));
            c.put("print_receipt", binding.switchMypayAppPrint.isChecked());
        } else if ("mypay".equals(behavior)) {
            c.put("terminal_tid", text(binding.etInssTerminalTid));
            c.put("vat_number", text(binding.etInssVat));
        } else if (APP_POS.contains(behavior)) {
            c.put("terminal_tid", text(binding.etEdpsApp2appTerminalTid));
            // For Nexi Bridge print_mode is not written, so any value already in the stored JSON
            // is left as it was.
            if (!"nexi_bridge".equals(behavior)) {
                c.put("print_mode", selectedValue(binding.spinnerEdpsPrintMode, edpsPrintEntries, edpsPrintValues));
            }
        } else if ("epaysoftpos".equals(behavior)) {
            c.put("terminal_tid", text(binding.etEpaySoftposTerminalTid));
            c.put("merchant_id", text(binding.etEpaySoftposMerchantId));
            c.put("payment_method_type", selectedValue(binding.spinnerEpaySoftposPaymentType, softposTypeEntries, softposTypeValues));
            c.put("show_result", binding.switchEpaySoftposShowResult.isChecked());
        } else {
            return null;
        }
        // Written after the behavior's own keys, and only for mellon, epay, edps and mypay. The
        // expiration is stored as the field's text, not as a number, so an empty field stores "".
        if (PRELOAD.contains(behavior)) {
            c.put("preload_enabled", binding.switchPreloadMode.isChecked());
            c.put("preload_expiration", text(binding.etPreloadExpiration));
        }
        return c;
    }

    /** Offers the settings of another method with the same behavior and fills them into the form. */
    private void copySettingsFromAnother() {
        // The behavior is read on the UI thread before the task starts, so the lookup uses the
        // value shown when the button was pressed. ownId is -1 while adding a method.
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        int ownId = paymentMethod != null ? paymentMethod.getId() : -1;
        executor.execute(() -> {
            List<PaymentMethod> sources = new ArrayList<>();
            for (PaymentMethod pm : db.paymentMethodDao().getAll()) {
                // A source must have the same behavior string, must not be this method's own row,
                // and must hold a non-empty config.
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

    /** Asks for the redeem code and trades it for the API key, which fills the API key field. */
    private void redeemApiKey() {
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        // FintechIQ handles the whole exchange itself, reading the code from the form's own redeem
        // field.
        if (FintechIqWebEcrSettings.BEHAVIOR.equals(behavior)) {
            fintechIq.redeem();
            return;
        }
        EditText input = new EditText(this);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.action_mellon_redeem_api_key)
                .setMessage(R.string.msg_enter_redeem_code)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String code = text(input);
                    if (code.isEmpty()) {
                        Toast.makeText(this, R.string.msg_enter_redeem_code, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // No API key is passed, so the redeem request carries only the provider's
                    // access token. The body is read as JSON and the key is taken from its "Id"
                    // field. If "Id" is missing or null, a failure naming the field is shown and
                    // the API key field is left untouched.
                    withWebEcr(behavior, null, retrofit -> send(redeemCall(behavior, retrofit, code), R.string.msg_failure_fmt, body -> {
                        String key = field(body, "Id");
                        if (key.isEmpty()) {
                            Toast.makeText(this, getString(R.string.msg_failure_fmt, "Id"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        binding.etApiKey.setText(key);
                        Toast.makeText(this, getString(R.string.msg_api_key_redeemed_fmt, key), Toast.LENGTH_LONG).show();
                    }));
                })
                .show();
    }

    /**
     * Each provider has its own RedeemRequest type, and all of them are sent with the same type
     * constant. Anything other than edps or epay goes to the Mellon API. FintechIQ never gets
     * here, because redeemApiKey hands it off earlier.
     */
    private static Call<?> redeemCall(String behavior, Retrofit retrofit, String code) {
        if ("edps".equals(behavior)) {
            return retrofit.create(EdpsWebEcrApi.class).redeemApiKey(
                    new com.lanmerix.easycash.eftpos.edps_webecr.models.RedeemRequest(REDEEM_TYPE, code));
        } else if ("epay".equals(behavior)) {
            return retrofit.create(EpayWebEcrApi.class).redeemApiKey(
                    new com.lanmerix.easycash.eftpos.epay_webecr.models.RedeemRequest(REDEEM_TYPE, code));
        }
        return retrofit.create(MellonWebEcrApi.class).redeemApiKey(
                new com.lanmerix.easycash.eftpos.mellon_webecr.models.RedeemRequest(REDEEM_TYPE, code));
    }

    /** Lists the terminals of the API key in the form; the picked one fills terminal id and TID. */
    private void loadTerminals() {
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        if (FintechIqWebEcrSettings.BEHAVIOR.equals(behavior)) {
            fintechIq.load();
            return;
        }
        // The key is read from the field, not from the stored config, so a key just redeemed can
        // be used before saving.
        String apiKey = text(binding.etApiKey);
        if (apiKey.isEmpty()) {
            Toast.makeText(this, R.string.msg_get_api_key_first, Toast.LENGTH_SHORT).show();
            return;
        }
        withWebEcr(behavior, apiKey, retrofit -> {
            // The same three-way choice as redeemCall: edps, epay, and otherwise Mellon.
            Call<?> call = "edps".equals(behavior) ? retrofit.create(EdpsWebEcrApi.class).getTerminals()
                    : "epay".equals(behavior) ? retrofit.create(EpayWebEcrApi.class).getTerminals()
                    : retrofit.create(MellonWebEcrApi.class).getTerminals();
            send(call, R.string.msg_pp_fetching_terminals_failure, body -> {
                // A body without "results" counts as an empty list and gives the not-found toast.
                JsonArray results = body.has("results") ? body.getAsJsonArray("results") : new JsonArray();
                if (results.size() == 0) {
                    Toast.makeText(this, R.string.msg_pp_terminals_not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Parallel arrays. The dialog lists TIDs, and the picked index selects both the
                // terminal's "Id" for the terminal id field and its TID.
                String[] ids = new String[results.size()], tids = new String[results.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = field(results.get(i).getAsJsonObject(), "Id");
                    tids[i] = field(results.get(i).getAsJsonObject(), "TerminalID");
                }
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.title_select_terminal)
                        .setItems(tids, (d, which) -> {
                            binding.etTerminalSystemId.setText(ids[which]);
                            binding.etTerminalTid.setText(tids[which]);
                            Toast.makeText(this, getString(R.string.msg_terminal_selected_fmt, tids[which]), Toast.LENGTH_SHORT).show();
                        })
                        .show();
            });
        });
    }

    private static String field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // A missing or JSON-null field gives "", so a terminal without a TID shows as a blank row
        // instead of failing the whole list.
        return e != null && !e.isJsonNull() ? e.getAsString() : "";
    }

    /**
     * Asks the behavior's processor for its terminal (a payment app answers through
     * onActivityResult); the TID and merchant id it reports fill the behavior's fields.
     */
    private void discover() {
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        // fields[0] always receives the TID. fields[1] receives the merchant id, or is null where
        // the card has no merchant id field. The last branch serves edps_app_to_app and
        // nexi_bridge, which share the app-POS card.
        EditText[] fields = "mypay_app".equals(behavior) ? new EditText[]{binding.etMypayAppTerminalTid, binding.etMypayAppMerchantId}
                : "mypay".equals(behavior) ? new EditText[]{binding.etInssTerminalTid, null}
                : "epaysoftpos".equals(behavior) ? new EditText[]{binding.etEpaySoftposTerminalTid, binding.etEpaySoftposMerchantId}
                : "viva_app_to_app".equals(behavior) ? new EditText[]{binding.etVivaTerminalTid, binding.etVivaMerchantId}
                : new EditText[]{binding.etEdpsApp2appTerminalTid, null};
        // Stored before discoverTerminal runs, so that an app launched by the processor can return
        // its answer through onActivityResult to this same processor.
        discovering = PaymentProcessorFactory.getProcessor(behavior);
        discovering.discoverTerminal(this, new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(PaymentProcessingDetails details) {
                POSTransactionDetails pos = details.getPosTransactionDetails();
                // The TID from the POS details wins. The terminal id of the details is used only
                // when the POS details or their TID are null. A null or empty result leaves the
                // field unchanged.
                String tid = pos != null && pos.getTid() != null ? pos.getTid() : details.getTerminalId();
                if (tid != null && !tid.isEmpty()) fields[0].setText(tid);
                // The merchant id comes only from the POS details, and it is written only when the
                // card has a merchant id field and the value is not empty.
                if (fields[1] != null && pos != null && pos.getMid() != null && !pos.getMid().isEmpty()) fields[1].setText(pos.getMid());
                Toast.makeText(PaymentMethodEditActivity.this, getString(R.string.msg_terminal_found_fmt, tid), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPaymentFailure(String errorMessage) {
                Toast.makeText(PaymentMethodEditActivity.this, getString(R.string.msg_discovery_failed_fmt, errorMessage), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPaymentRequiresUserAction(String message) {
                Toast.makeText(PaymentMethodEditActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Takes a token for the form's Viva Cloud client (VivaCloudCredentialsManager); a refusal is shown. */
    private void withVivaCloudToken(Consumer<String> next) {
        // Any setting other than PRODUCTION, compared ignoring case, counts as demo. That includes
        // an absent setting, which defaults to "DEMO".
        boolean demo = !"PRODUCTION".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("einvoicing_environment", "DEMO"));
        VivaCloudCredentialsManager.fetchNewToken(this, text(binding.etVivaCloudClientId), text(binding.etVivaCloudClientSecret),
                demo, new VivaCloudCredentialsManager.TokenCallback() {
                    @Override public void onTokensReady(String accessToken) {
                        // The isFinishing check stops a token that arrives after the user has left
                        // from starting a request or changing the form.
                        if (!isFinishing()) next.accept(accessToken);
                    }
                    @Override public void onTokensFailure(String error) {
                        // Hidden here because findVivaCloudTerminal shows the progress before it
                        // asks for a token. On the check-connection path the progress is already
                        // hidden.
                        binding.progressVivaCloudSearch.setVisibility(View.GONE);
                        if (!isFinishing()) Toast.makeText(PaymentMethodEditActivity.this,
                                getString(R.string.msg_connection_failed_fmt, error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Searches the account's terminals (of the form's source code, when given) at the Viva Cloud
     * API, as VivaCloudPaymentProcessor reaches it; the picked one fills the terminal id.
     */
    private void findVivaCloudTerminal() {
        // The progress is shown before the token request and is hidden again in each outcome:
        // token refusal, HTTP response and network failure.
        binding.progressVivaCloudSearch.setVisibility(View.VISIBLE);
        String sourceCode = text(binding.etVivaCloudSourceCode);
        boolean production = "PRODUCTION".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("einvoicing_environment", "DEMO"));
        // The base URL is chosen by environment through ConfigProvider's slug lookup, with the
        // string resource as the fallback. The token in withVivaCloudToken uses the same
        // environment test.
        String url = production ? ConfigProvider.getBySlug(this, "provider_url", "viva_cloud_base_url", R.string.viva_cloud_base_url)
                : ConfigProvider.getBySlug(this, "provider_url", "viva_cloud_base_url_demo", R.string.viva_cloud_base_url_demo);
        withVivaCloudToken(token -> {
            // The bearer token is attached to each request. There is no authenticator on this
            // client, so a 401 simply ends as an HTTP failure toast.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + token).header("Accept", "application/json").build())).build();
            new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build()
                    .create(VivaCloudApiService.class)
                    .getDevices(new VivaCloudDevicesRequest(null, sourceCode.isEmpty() ? null : sourceCode))
                    .enqueue(new Callback<List<VivaCloudDeviceResponse>>() {
                        @Override
                        public void onResponse(Call<List<VivaCloudDeviceResponse>> c, Response<List<VivaCloudDeviceResponse>> response) {
                            // The progress is hidden before the isFinishing check, so it never
                            // stays visible on a form that is still shown.
                            binding.progressVivaCloudSearch.setVisibility(View.GONE);
                            if (isFinishing()) return;
                            List<VivaCloudDeviceResponse> devices = response.body();
                            if (!response.isSuccessful() || devices == null) {
                                Toast.makeText(PaymentMethodEditActivity.this, getString(R.string.msg_vivacloud_api_failure, "HTTP " + response.code()), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (devices.isEmpty()) {
                                Toast.makeText(PaymentMethodEditActivity.this, R.string.msg_no_devices_found, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String[] ids = new String[devices.size()];
                            // The dialog lists terminal ids. Picking one also copies that device's
                            // source code into the form when the device reports one, and otherwise
                            // keeps the typed code.
                            for (int i = 0; i < ids.length; i++) ids[i] = devices.get(i).getTerminalId();
                            new MaterialAlertDialogBuilder(PaymentMethodEditActivity.this)
                                    .setTitle(R.string.title_select_terminal)
                                    .setItems(ids, (d, which) -> {
                                        binding.etVivaCloudTerminalId.setText(ids[which]);
                                        String code = devices.get(which).getSourceCode();
                                        if (code != null && !code.isEmpty()) binding.etVivaCloudSourceCode.setText(code);
                                    })
                                    .show();
                        }

                        @Override
                        public void onFailure(Call<List<VivaCloudDeviceResponse>> c, Throwable t) {
                            binding.progressVivaCloudSearch.setVisibility(View.GONE);
                            if (!isFinishing()) Toast.makeText(PaymentMethodEditActivity.this,
                                    getString(R.string.msg_vivacloud_api_failure, t.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    });
        });
    }

    /**
     * Gets the behavior's tokens through its credentials manager, then hands a client of its API
     * base URL (chosen as its payment processor chooses it) that sends the access token and, when
     * given, the API key, and renews the token on a 401 as the processor's client does.
     */
    private void withWebEcr(String behavior, String apiKey, Consumer<Retrofit> next) {
        // The environment test is the same one used for Viva Cloud. It chooses the URL for EDPS
        // and Epay. Mellon's URL comes from its credentials manager for the chosen bank.
        boolean production = "PRODUCTION".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("einvoicing_environment", "DEMO"));
        if ("edps".equals(behavior)) {
            String url = production ? ConfigProvider.getBySlug(this, "provider_url", "edps_base_url", R.string.edps_base_url)
                    : ConfigProvider.getBySlug(this, "provider_url", "edps_base_url_demo", R.string.edps_base_url_demo);
            EdpsCredentialsManager.ensureTokens(this, new EdpsCredentialsManager.TokenCallback() {
                @Override public void onTokensReady() {
                    next.accept(webEcrClient(url, EdpsCredentialsManager.PREFS_NAME, EdpsCredentialsManager.KEY_ACCESS_TOKEN,
                            apiKey, new EdpsTokenAuthenticator(PaymentMethodEditActivity.this)));
                }
                @Override public void onTokensFailure(String message) { authFailure("EDPS", message); }
            });
        } else if ("epay".equals(behavior)) {
            String url = production ? ConfigProvider.getBySlug(this, "provider_url", "epay_base_url", R.string.epay_base_url)
                    : ConfigProvider.getBySlug(this, "provider_url", "epay_base_url_demo", R.string.epay_base_url_demo);
            EpayCredentialsManager.ensureTokens(this, new EpayCredentialsManager.TokenCallback() {
                @Override public void onTokensReady() {
                    next.accept(webEcrClient(url, EpayCredentialsManager.PREFS_NAME, EpayCredentialsManager.KEY_ACCESS_TOKEN,
                            apiKey, new EpayTokenAuthenticator(PaymentMethodEditActivity.this)));
                }
                @Override public void onTokensFailure(String error) { authFailure("Epay", error); }
            });
        } else {
            // The bank is read from the dropdown at call time, not from the stored config. Token
            // key, base URL and authenticator are all per bank, so tokens of different banks are
            // kept apart.
            String bank = selectedValue(binding.spinnerMellonBank, mellonBankEntries, mellonBankValues);
            MellonCredentialsManager.ensureTokens(this, bank, new MellonCredentialsManager.TokenCallback() {
                @Override public void onTokensReady() {
                    next.accept(webEcrClient(MellonCredentialsManager.getApiBaseUrl(PaymentMethodEditActivity.this, bank),
                            MellonCredentialsManager.PREFS_NAME, MellonCredentialsManager.accessTokenKey(bank),
                            apiKey, new MellonTokenAuthenticator(PaymentMethodEditActivity.this, bank)));
                }
                @Override public void onTokensFailure(String error) { authFailure("Mellon", error); }
            });
        }
    }

    private void authFailure(String provider, String message) {
        // Shown only while the form is open. The message names the provider and gives the error
        // returned by its credentials manager.
        if (!isFinishing()) Toast.makeText(this, getString(R.string.msg_pp_auth_failure, provider, message), Toast.LENGTH_LONG).show();
    }

    private Retrofit webEcrClient(String baseUrl, String prefsName, String tokenKey, String apiKey, Authenticator authenticator) {
        // A new client is built for each request, bound to one provider's token store. The
        // authenticator renews the token after a 401, and the interceptor below sends the renewed
        // token on the retry.
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(authenticator)
                .addInterceptor(chain -> {
                    // Read per request, so a token the authenticator renewed is sent on the retry.
                    String token = getSharedPreferences(prefsName, MODE_PRIVATE).getString(tokenKey, "");
                    Request.Builder request = chain.request().newBuilder()
                            .header("Authorization", "Bearer " + token)
                            .header("Accept", "application/json")
                            .header("User-Agent", "EasyCash-Android");
                    // The header is sent only when a key was given. Redeem passes null, while
                    // terminal loading passes the key from the form.
                    if (apiKey != null) request.header("X-Api-Key", apiKey);
                    return chain.proceed(request.build());
                })
                .build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Sends the call with both buttons disabled and hands its body, as JSON, to onBody; a refusal
     * or network failure shows failureFmt with the HTTP status or the error.
     */
    private <T> void send(Call<T> call, int failureFmt, Consumer<JsonObject> onBody) {
        // Disabling both buttons blocks a second request of either kind until this one ends,
        // because both kinds share the same buttons.
        binding.btnRedeemApiKey.setEnabled(false);
        binding.btnLoadTerminals.setEnabled(false);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // If the user has left, the callback returns at once and nothing on the form
                // changes.
                if (isFinishing() || isDestroyed()) return;
                binding.btnRedeemApiKey.setEnabled(true);
                binding.btnLoadTerminals.setEnabled(true);
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(PaymentMethodEditActivity.this, getString(failureFmt, "HTTP " + response.code()), Toast.LENGTH_LONG).show();
                    return;
                }
                // Any body type is converted through Gson's tree into a JsonObject, so callers
                // read server field names such as "Id", "results" and "TerminalID" directly. On
                // failure the format receives "HTTP" plus the status code, or the error message.
                onBody.accept(new Gson().toJsonTree(response.body()).getAsJsonObject());
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                binding.btnRedeemApiKey.setEnabled(true);
                binding.btnLoadTerminals.setEnabled(true);
                Toast.makeText(PaymentMethodEditActivity.this, getString(failureFmt, String.valueOf(t.getMessage())), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void save() {
        // An empty name puts focus on its layout, shows the error on the field, and stops the save
        // before anything is written.
        String name = text(binding.editTextName);
        if (name.isEmpty()) {
            fieldLayout(binding.editTextName).requestFocus();
            binding.editTextName.setError("Συμπληρώστε το όνομα");
            return;
        }
        String behavior = selectedValue(binding.spinnerBehavior, behaviorEntries, behaviorValues);
        // Only an empty behavior is refused. Text that matches no entry is saved as a behavior
        // value of its own.
        if (behavior.isEmpty()) {
            Toast.makeText(this, "Επιλέξτε τύπο πληρωμής", Toast.LENGTH_SHORT).show();
            return;
        }
        String mydataCode = selectedValue(binding.spinnerMydataPaymentCode, mydataEntries, mydataValues);

        String configJson;
        try {
            // The base is the stored JSON of the method being edited, or an empty object for a new
            // one, so keys the form does not show survive the merge.
            JSONObject base = parseConfig(paymentMethod != null ? paymentMethod.getProviderConfigJson() : null);
            // Writes payment_type from the myDATA code, or tells what is missing.
            if (FintechIqWebEcrSettings.BEHAVIOR.equals(behavior) && !fintechIq.save(base, mydataCode)) return;
            // A false result from fintechIq.save ends the save with nothing written. Otherwise
            // buildConfig's web ECR branch then writes api_key, terminal_id and terminal_tid over
            // the same base.
            JSONObject config = buildConfig(behavior, base);
            // A behavior without provider settings stores null as its config.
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

        // An edit changes the loaded object in place, so fields this form does not touch, such as
        // its id and display order, keep their values.
        boolean isNew = paymentMethod == null;
        PaymentMethod pm = isNew ? new PaymentMethod() : paymentMethod;
        pm.setName(name);
        pm.setBehavior(behavior);
        pm.setMydataPaymentCode(mydataCode);
        pm.setActive(binding.switchIsActive.isChecked());
        pm.setProviderConfigJson(configJson);

        // Disabled so that a second tap cannot queue a second insert. It is not enabled again,
        // because a successful save closes the activity.
        binding.saveButton.setEnabled(false);
        executor.execute(() -> {
            if (isNew) {
                List<PaymentMethod> existing = db.paymentMethodDao().getAll();
                // The new method goes to the end of the display order. Example: with rows at
                // orders 0, 1 and 4 it gets 5. With no rows it gets 0.
                pm.setDisplayOrder(existing.isEmpty() ? 0 : db.paymentMethodDao().getMaxDisplayOrder() + 1);
                db.paymentMethodDao().insert(pm);
                // insert gives no id back: the new row is the one with the highest id.
                int newId = 0;
                // The highest id among all rows is taken as the new row's id, so the push below
                // carries that id.
                for (PaymentMethod m : db.paymentMethodDao().getAll()) newId = Math.max(newId, m.getId());
                pm.setId(newId);
            } else {
                db.paymentMethodDao().update(pm);
            }
            // The push runs on the executor thread after the local write, with the id already set
            // on the object.
            SyncRepository.pushPaymentMethod(getApplicationContext(), pm);
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.msg_settings_saved), Toast.LENGTH_SHORT).show();
                // RESULT_OK lets the caller know a row was written. Leaving through the back arrow
                // sets no result.
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
