/*
 * One settings group of SettingsActivity: shows the preference screen given as an XML resource
 * and fills in the choices the XML cannot hold (e-invoicing environments, palette names,
 * withholding categories, the payment methods for quick sale). Changed settings are sent to the
 * backend when the screen is left: the device settings through SyncRepository.pushDeviceSettings,
 * the e-invoicing environment through pushConfiguration.
 */
package com.lanmerix.easycash.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds one settings screen from the XML resource and title passed to newInstance, then replaces
 * or fills list choices and keyboard types in onCreatePreferences. Payment method choices are
 * loaded from the database on a background thread and put into the lists on the UI thread. While
 * the fragment is resumed it listens to the shared preferences and records two change flags.
 * onPause reads those flags to decide which of the two pushes to start, then clears them, so each
 * visit sends at most one push of each kind.
 */
public class SettingsPreferenceFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bundle keys that newInstance writes and onCreatePreferences and getTitle read back.
     */
    private static final String ARG_XML = "preferences_xml";
    private static final String ARG_TITLE = "title";

    /** Keys that are not part of the device settings pushed to the backend. */
    private static final Set<String> LOCAL_KEYS = new HashSet<>(Arrays.asList(
            "pref_primary_palette", "einvoicing_environment"));

    /**
     * Set by onSharedPreferenceChanged and cleared in onPause, so many edits in one visit still
     * lead to a single push.
     */
    private boolean deviceSettingsChanged;
    private boolean configurationChanged;

    public static SettingsPreferenceFragment newInstance(int preferencesXml, String title) {
        SettingsPreferenceFragment fragment = new SettingsPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_XML, preferencesXml);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws IllegalStateException if the fragment was not built through
     * newInstance.
     */
    public String getTitle() {
        return requireArguments().getString(ARG_TITLE);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(requireArguments().getInt(ARG_XML), rootKey);

        // Labels and stored values pair up by index, so the stored value is always DEMO or
        // PRODUCTION whatever label is shown.
        ListPreference environment = findPreference("einvoicing_environment");
        if (environment != null) {
            environment.setEntries(new CharSequence[]{"Δοκιμαστικό (DEMO)", "Παραγωγή (PRODUCTION)"});
            environment.setEntryValues(new CharSequence[]{"DEMO", "PRODUCTION"});
        }

        ListPreference palette = findPreference("pref_primary_palette");
        // Only the labels are replaced, and the XML values stay as stored; for example "blue"
        // shows as "Μπλε", and a value not in the switch shows as itself.
        if (palette != null && palette.getEntryValues() != null) {
            CharSequence[] values = palette.getEntryValues();
            CharSequence[] names = new CharSequence[values.length];
            for (int i = 0; i < values.length; i++) names[i] = paletteName(values[i].toString());
            palette.setEntries(names);
        }

        ListPreference withholding = findPreference("pref_withholding_tax_default_category");
        if (withholding != null) {
            // Labels and values come from the same slug, so they must line up by index for the
            // stored value to match the shown label.
            withholding.setEntries(ConfigProvider.getLabels(requireContext(), "tax_categories_for_type_1",
                    R.array.tax_categories_for_type_1_entries));
            withholding.setEntryValues(ConfigProvider.getValues(requireContext(), "tax_categories_for_type_1",
                    R.array.tax_categories_for_type_1_values));
        }

        ListPreference cashMethod = findPreference("pref_quick_sale_cash_method");
        ListPreference cardMethod = findPreference("pref_quick_sale_card_method");
        // The database is only queried on screens that hold at least one of the two lists.
        if (cashMethod != null || cardMethod != null) {
            loadPaymentMethods(cashMethod, cardMethod);
        }

        // This only sets the keyboard of the edit dialog; the value is still stored as a string.
        setInputType("transaction_limit", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setInputType("pref_receipt_logo_size", InputType.TYPE_CLASS_NUMBER);
        setInputType("business_day_start_hour", InputType.TYPE_CLASS_NUMBER);
        setInputType("afm_search_password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setInputType("mydata_api_key", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setInputType("sms_api_secret", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private static String paletteName(String value) {
        switch (value) {
            case "default": return "Προεπιλογή";
            case "blue": return "Μπλε";
            case "green": return "Πράσινο";
            case "purple": return "Μωβ";
            default: return value;
        }
    }

    /**
     * The keys of every screen are tried, and a key missing from this screen is skipped.
     */
    private void setInputType(String key, int inputType) {
        EditTextPreference preference = findPreference(key);
        if (preference != null) {
            preference.setOnBindEditTextListener(editText -> editText.setInputType(inputType));
        }
    }

    /** The quick sale buttons store the id of an active payment method, as SaleActivity reads it. */
    private void loadPaymentMethods(ListPreference cashMethod, ListPreference cardMethod) {
        // Until the background query finishes, both lists have no choices instead of whatever the
        // XML declared.
        CharSequence[] none = new CharSequence[0];
        for (ListPreference p : new ListPreference[]{cashMethod, cardMethod}) {
            if (p != null) {
                p.setEntries(none);
                p.setEntryValues(none);
            }
        }
        AppDatabase db = AppDatabase.getDatabase(requireContext().getApplicationContext());
        // shutdown lets the single queued task finish and then ends the thread, so no executor is
        // left behind.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<CharSequence> names = new ArrayList<>();
            List<CharSequence> ids = new ArrayList<>();
            // Inactive methods are skipped, and ids are stored as strings because ListPreference
            // keeps string values; a method with id 3 is stored as "3".
            for (PaymentMethod pm : db.paymentMethodDao().getAll()) {
                if (!pm.isActive()) continue;
                names.add(pm.getName());
                ids.add(String.valueOf(pm.getId()));
            }
            // If the fragment is no longer attached, the results are dropped and the lists stay
            // empty.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                for (ListPreference p : new ListPreference[]{cashMethod, cardMethod}) {
                    if (p == null) continue;
                    p.setEntries(names.toArray(new CharSequence[0]));
                    p.setEntryValues(ids.toArray(new CharSequence[0]));
                    // Redraws the summary now that the stored id can be matched to a name.
                    p.setValue(p.getValue());
                }
            });
        });
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so only edits made on this visible screen set the flags.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // The listener is removed first, so nothing sets a flag after the flags are read and
        // cleared.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (deviceSettingsChanged) SyncRepository.pushDeviceSettings(requireContext().getApplicationContext());
        if (configurationChanged) SyncRepository.pushConfiguration(requireContext().getApplicationContext());
        deviceSettingsChanged = false;
        configurationChanged = false;
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // On newer Android versions, clearing the preferences calls the listener with a null key,
        // and that case is ignored.
        if (key == null) return;
        // The environment only triggers pushConfiguration, the palette triggers neither push, and
        // every other key counts as a device setting.
        if ("einvoicing_environment".equals(key)) {
            configurationChanged = true;
        } else if (!LOCAL_KEYS.contains(key)) {
            deviceSettingsChanged = true;
        }
    }
}
