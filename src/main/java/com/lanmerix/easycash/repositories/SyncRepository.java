/*
 * Keeps the local Room database and the default SharedPreferences in step with the backend REST
 * services, in both directions. Pull methods read remote lists, mostly through CatalogPages.read.
 * They upsert rows by a natural key or a remote id, then delete or deactivate local rows whose
 * remote id no longer appears. They also raise sqlite_sequence so that new local ids land above
 * the highest android id the backend holds. Push methods run on the shared executor: they take a
 * user token, create when a row has no remote id and update otherwise, store the returned id, and
 * always clear the token. pullAll chains the pulls in dependency order, and pullSales and
 * pushSaleNowInternal share the class lock, so a sale pull and a sale push never overlap.
 */
package com.lanmerix.easycash.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.ApiClient;
import com.lanmerix.easycash.network.CatalogPages;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.network.dto.ConfigurationResponse;
import com.lanmerix.easycash.network.dto.ConfigurationUpdate;
import com.lanmerix.easycash.network.dto.CustomerBranchCreate;
import com.lanmerix.easycash.network.dto.CustomerBranchResponse;
import com.lanmerix.easycash.network.dto.CustomerBranchUpdate;
import com.lanmerix.easycash.network.dto.CustomerCreate;
import com.lanmerix.easycash.network.dto.CustomerResponse;
import com.lanmerix.easycash.network.dto.CustomerUpdate;
import com.lanmerix.easycash.network.dto.DeviceLicenseResponse;
import com.lanmerix.easycash.network.dto.DeviceLicenseUpdate;
import com.lanmerix.easycash.network.dto.DocumentTypeCreate;
import com.lanmerix.easycash.network.dto.DocumentTypeResponse;
import com.lanmerix.easycash.network.dto.DocumentTypeUpdate;
import com.lanmerix.easycash.network.dto.PaymentMethodCreate;
import com.lanmerix.easycash.network.dto.PaymentMethodResponse;
import com.lanmerix.easycash.network.dto.PaymentMethodUpdate;
import com.lanmerix.easycash.network.dto.ProductCreate;
import com.lanmerix.easycash.network.dto.ProductResponse;
import com.lanmerix.easycash.network.dto.ProductUpdate;
import com.lanmerix.easycash.network.dto.SaleCreate;
import com.lanmerix.easycash.network.dto.SaleItemCreate;
import com.lanmerix.easycash.network.dto.SaleItemResponse;
import com.lanmerix.easycash.network.dto.SaleResponse;
import com.lanmerix.easycash.network.dto.UserCreate;
import com.lanmerix.easycash.network.dto.UserResponse;
import com.lanmerix.easycash.network.dto.UserUpdate;
import com.lanmerix.easycash.network.services.ConfigApiService;
import com.lanmerix.easycash.network.services.CustomerApiService;
import com.lanmerix.easycash.network.services.DeviceApiService;
import com.lanmerix.easycash.network.services.DocumentTypeApiService;
import com.lanmerix.easycash.network.services.PaymentMethodApiService;
import com.lanmerix.easycash.network.services.ProductApiService;
import com.lanmerix.easycash.network.services.SaleApiService;
import com.lanmerix.easycash.network.services.SystemOptionApiService;
import com.lanmerix.easycash.network.services.UserApiService;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.AppDatabaseProvider;
import com.lanmerix.easycash.utils.AppExecutorService;
import com.lanmerix.easycash.utils.LogHelper;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import retrofit2.Response;

/**
 * SyncRepository syncs data between the backend and the local SQLite database.
 * Work runs on a background executor so any Activity can safely fire-and-forget.
 */
public class SyncRepository {

    private static final String TAG = "SyncRepository";

    /**
     * Shared background executor behind every asynchronous entry point in this class. pullAll and
     * all fire-and-forget pushes queue onto it, so how they interleave depends on how
     * AppExecutorService configured it.
     */
    private static final ExecutorService executor = AppExecutorService.getDbExecutor();

    /**
     * Exposes the same executor so that callers can queue their own work next to the sync tasks
     * instead of creating another thread.
     */
    public static ExecutorService getExecutor() {
        return executor;
    }

    // ================================================================
    // Pull All
    // ================================================================

    /** Callback for sync progress. Invoked on the background executor thread. */
    public interface SyncCallback {
        /**
         * Called before each pull step with a user-facing label. It runs on the executor thread,
         * so UI code must post back to the main thread itself.
         */
        void onProgress(String step);
        /**
         * Fired once, after the last step, and only when every step succeeded.
         */
        void onComplete();
        /**
         * Fired once, after the last step, instead of onComplete when at least one step failed.
         * The text joins the per-step entries with "; ", for example "products: timeout; users:
         * Failed to fetch…".
         */
        void onError(String error);
    }

    /**
     * Runs the pull-all on the background executor with optional progress callbacks.
     * Each step is isolated so one failure does not block others.
     */
    public static void pullAll(Context context, SyncCallback callback) {
        // All nine steps run one after another inside a single queued task. Each step has its own
        // try/catch that logs the failure and records a "step: message" entry, so a failing pull
        // never stops the later ones. A non-null callback therefore sees exactly one onComplete or
        // onError after the last step.
        executor.execute(() -> {
            // Holds one entry per failed step. Whether it is empty is the only thing that decides
            // between onComplete and onError.
            java.util.List<String> errors = new java.util.ArrayList<>();
            if (callback != null) callback.onProgress("Συγχρονισμός τύπων παραστατικών...");
            try {
                // Document types must come first. The next step, pullConfiguration, looks up the
                // default document type by remote id in the local table so it can mirror its code
                // into prefs. If types were pulled later, that lookup would find nothing on a
                // fresh install.
                pullDocumentTypes(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullDocumentTypes failed", e);
                errors.add("documentTypes: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός διαμόρφωσης...");
            try {
                pullConfiguration(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullConfiguration failed", e);
                errors.add("configuration: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός ρυθμίσεων συσκευής...");
            try {
                // Device settings are fetched only when a license id is stored. Without one, this
                // step is skipped and records no error.
                TokenManager tokenManager = TokenManager.getInstance(context);
                String licenseId = tokenManager.getLicenseId();
                if (licenseId != null && !licenseId.isEmpty()) {
                    DeviceApiService deviceService = ApiClient.createService(context, DeviceApiService.class);
                    Response<DeviceLicenseResponse> deviceResp = deviceService.getDevice(licenseId).execute();
                    if (deviceResp.isSuccessful() && deviceResp.body() != null) {
                        DeviceLicenseResponse deviceRes = deviceResp.body();
                        if (deviceRes.getUpdatedAt() != null && !deviceRes.getUpdatedAt().isEmpty()) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            String lastDeviceUpdated = prefs.getString("last_device_settings_updated_at", "");
                            // updated_at values are compared as plain strings, in lexicographic
                            // order. On a first run (empty stored value) or when the backend value
                            // sorts higher, the notice is shown and the new value recorded. Equal
                            // or lower values stay silent.
                            if (lastDeviceUpdated.isEmpty() || deviceRes.getUpdatedAt().compareTo(lastDeviceUpdated) > 0) {
                                // The toast is posted to the main looper because this code runs on
                                // the executor thread, where a Toast cannot be shown directly.
                                new Handler(Looper.getMainLooper()).post(() ->
                                        Toast.makeText(context, "Backend device settings have been updated. Pull to refresh.", Toast.LENGTH_LONG).show()
                                );
                                prefs.edit().putString("last_device_settings_updated_at", deviceRes.getUpdatedAt()).apply();
                            }
                        }
                        // Settings are applied on every successful fetch, not only when updated_at
                        // moved forward. The timestamp controls only the notice.
                        pullDeviceSettings(context, deviceRes.getSettings());
                    } else {
                        // Thrown so that the shared catch below records a deviceSettings entry
                        // that carries the HTTP code.
                        throw new java.io.IOException("Failed to fetch device settings (HTTP " + deviceResp.code() + ")");
                    }
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "pullDeviceSettings failed", e);
                errors.add("deviceSettings: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός προϊόντων...");
            try {
                // Products, stored locally as departments, are pulled before sales so that
                // toSaleItems can map each item's product id to a local department id.
                pullProducts(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullProducts failed", e);
                errors.add("products: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός τρόπων πληρωμής...");
            try {
                pullPaymentMethods(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullPaymentMethods failed", e);
                errors.add("paymentMethods: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός επιλογών συστήματος...");
            try {
                pullSystemOptions(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullSystemOptions failed", e);
                errors.add("systemOptions: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός πελατών...");
            try {
                // Customers and users are pulled before sales because toSale resolves customer,
                // branch and user remote ids against local rows. Any id still unknown at that
                // point becomes null.
                pullCustomers(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullCustomers failed", e);
                errors.add("customers: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός χρηστών...");
            try {
                pullUsers(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullUsers failed", e);
                errors.add("users: " + e.getMessage());
            }

            if (callback != null) callback.onProgress("Συγχρονισμός πωλήσεων...");
            try {
                // Sales run last, once every lookup table they resolve against has been refreshed;
                // pullSales decides per row whether local or backend data wins.
                pullSales(context);
            } catch (Exception e) {
                LogHelper.e(TAG, "pullSales failed", e);
                errors.add("sales: " + e.getMessage());
            }

            // With a null callback the outcome is only visible in the logs written by each catch.
            if (callback != null) {
                if (errors.isEmpty()) {
                    callback.onComplete();
                } else {
                    callback.onError(TextUtils.join("; ", errors));
                }
            }
        });
    }

    // ================================================================
    // Configuration
    // ================================================================

    /**
     * Fetches the configuration from the backend and saves it into SharedPreferences.
     * Blocking — call from a background thread or use {@link #pullConfigurationAsync}.
     */
    public static void pullConfiguration(Context context) throws IOException {
        // Blocking: execute() performs the HTTP call on the current thread, which is why pullAll
        // and pullConfigurationAsync run this on the executor.
        ConfigApiService service = ApiClient.createService(context, ConfigApiService.class);
        Response<ConfigurationResponse> resp = service.getConfiguration().execute();
        // A non-2xx status and an empty body both fail the whole step. Nothing is written to prefs
        // in either case.
        if (!resp.isSuccessful() || resp.body() == null) {
            throw new IOException("Failed to fetch configuration (Code " + resp.code() + ")");
        }
        ConfigurationResponse c = resp.body();
        // UpdatedAt check for Tenant Config
        if (c.getUpdatedAt() != null && !c.getUpdatedAt().isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String lastConfigUpdated = prefs.getString("last_config_updated_at", "");
            // Uses the same lexicographic string comparison as the device-settings check. An empty
            // stored marker or a higher backend value shows the toast and stores the new marker
            // under last_config_updated_at.
            if (lastConfigUpdated.isEmpty() || c.getUpdatedAt().compareTo(lastConfigUpdated) > 0) {
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "Η διαμόρφωση του backend ενημερώθηκε. Τραβήξτε για ανανέωση.", Toast.LENGTH_LONG).show()
                );
                prefs.edit().putString("last_config_updated_at", c.getUpdatedAt()).apply();
            }
        }

        // Applied whether or not updated_at changed, so a repeated pull rewrites every field the
        // backend returned.
        applyConfigurationToPrefs(context, c);
    }

    /** Runs {@link #pullConfiguration(Context)} on the background executor. */
    public static void pullConfigurationAsync(Context context, Runnable onComplete) {
        // Errors are logged and swallowed, so onComplete still runs whether or not the pull
        // succeeded.
        executor.execute(() -> {
            try {
                pullConfiguration(context);
            } catch (Exception e) {
                Log.e(TAG, "pullConfigurationAsync failed", e);
            }
            // When onComplete is non-null, context must be an Activity, because it is cast in
            // order to post the runnable onto the UI thread.
            if (onComplete != null) {
                ((android.app.Activity) context).runOnUiThread(onComplete);
            }
        });
    }

    /**
     * Writes every non-null field of a {@link ConfigurationResponse} into the default
     * SharedPreferences and mirrors the default document type code from the local database.
     */
    private static void applyConfigurationToPrefs(Context context, ConfigurationResponse c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Every write is staged on one editor and committed by a single apply() at the end.
        // Readers therefore see the whole configuration change at once rather than field by field.
        SharedPreferences.Editor editor = prefs.edit();

        // E-Invoicing
        if (c.getEinvoicingEnvironment() != null)
            editor.putString("einvoicing_environment", c.getEinvoicingEnvironment());
        // Null fields are skipped rather than cleared, so a value stored earlier survives a
        // response that omits it. An empty string, by contrast, does overwrite the stored value.
        if (c.getEinvoicingApiKey() != null)
            editor.putString("einvoicing_api_key", c.getEinvoicingApiKey());
        if (c.getEinvoicingUsername() != null)
            editor.putString("einvoicing_username", c.getEinvoicingUsername());
        if (c.getEinvoicingPassword() != null)
            editor.putString("einvoicing_password", c.getEinvoicingPassword());

        // Issuer Details
        if (c.getCommercialTitle() != null)
            editor.putString("company_title", c.getCommercialTitle());
        if (c.getCompanyName() != null)
            editor.putString("company_name", c.getCompanyName());
        if (c.getProfession() != null)
            editor.putString("company_profession", c.getProfession());
        if (c.getStreet() != null)
            editor.putString("company_street", c.getStreet());
        if (c.getStreetNumber() != null)
            editor.putString("company_street_number", c.getStreetNumber());
        if (c.getCity() != null)
            editor.putString("company_city", c.getCity());
        if (c.getPostalCode() != null)
            editor.putString("company_postal_code", c.getPostalCode());
        if (c.getTaxOffice() != null)
            editor.putString("company_tax_office", c.getTaxOffice());
        if (c.getPhone() != null)
            editor.putString("company_phone", c.getPhone());
        if (c.getEmail() != null)
            editor.putString("company_email", c.getEmail());
        // Booleans are written unconditionally, so every response overwrites these flags with
        // whatever the DTO getters return.
        editor.putBoolean("issuer_has_reduced_vat", c.isReducedVatStatus());

        // Branch Details
        editor.putBoolean("issuer_branch_active", c.isBranch());
        if (c.getBranchNumber() != null)
            editor.putString("issuer_branch_number", c.getBranchNumber());
        // The branch the card processors sign for: the invoice's issuer branch (0 without a branch).
        if (!c.isBranch() || c.getBranchNumber() != null)
            editor.putString("company_branch_id", c.isBranch() ? c.getBranchNumber() : "0");
        if (c.getBranchName() != null)
            editor.putString("issuer_branch_name", c.getBranchName());
        if (c.getBranchStreet() != null)
            editor.putString("issuer_branch_street", c.getBranchStreet());
        if (c.getBranchStreetNumber() != null)
            editor.putString("issuer_branch_street_number", c.getBranchStreetNumber());
        if (c.getBranchCity() != null)
            editor.putString("issuer_branch_city", c.getBranchCity());
        if (c.getBranchPostalCode() != null)
            editor.putString("issuer_branch_postal_code", c.getBranchPostalCode());
        if (c.getBranchPhone() != null)
            editor.putString("issuer_branch_phone", c.getBranchPhone());

        // Default Document Type — remote id
        if (c.getDefaultDocTypeId() != null && !c.getDefaultDocTypeId().isEmpty()) {
            // The remote id is stored even when the matching document type is not yet in the local
            // table. default_doc_type is refreshed only when the lookup finds a row. This database
            // read means the method must run off the main thread, as both callers here do.
            editor.putString("default_doc_type_id", c.getDefaultDocTypeId());
            // If the document type is already synced locally, mirror its code into default_doc_type.
            com.lanmerix.easycash.models.DocumentType dt =
                    com.lanmerix.easycash.utils.AppDatabaseProvider.get(context)
                            .documentTypeDao().getByRemoteId(c.getDefaultDocTypeId());
            if (dt != null) {
                editor.putString("default_doc_type", dt.code);
            }
        }

        // E-Invoicing Provider
        if (c.getProviderName() != null)
            editor.putString("einvoicing_provider", c.getProviderName());

        // Store the backend updated_at
        if (c.getUpdatedAt() != null)
            editor.putString("config_updated_at", c.getUpdatedAt());

        // apply() updates the in-memory prefs immediately and writes to disk in the background, so
        // any read after this line already sees the new values.
        editor.apply();
        LogHelper.d(TAG, "Configuration applied to prefs (updated_at=" + c.getUpdatedAt() + ")");
    }

    /** Pushes the locally stored configuration fields to the backend. */
    public static void pushConfiguration(Context context) {
        executor.execute(() -> {
            try {
                TokenManager tokenManager = TokenManager.getInstance(context);
                String licenseId = tokenManager.getLicenseId();
                // The license id is only a precondition here; it is not part of the request.
                // Without one, the push is abandoned with a log entry.
                if (licenseId == null || licenseId.isEmpty()) {
                    Log.e(TAG, "pushConfiguration aborted: no license id");
                    return;
                }
                ConfigApiService service = ApiClient.createService(context, ConfigApiService.class);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Every string is read with a null default, so keys never set locally are sent as
                // null. Booleans default to false.
                ConfigurationUpdate update = new ConfigurationUpdate();

                // E-Invoicing
                update.setEinvoicingEnvironment(prefs.getString("einvoicing_environment", null));
                update.setEinvoicingApiKey(prefs.getString("einvoicing_api_key", null));
                update.setEinvoicingUsername(prefs.getString("einvoicing_username", null));
                update.setEinvoicingPassword(prefs.getString("einvoicing_password", null));

                // Issuer Details
                update.setCommercialTitle(prefs.getString("company_title", null));
                update.setCompanyName(prefs.getString("company_name", null));
                update.setProfession(prefs.getString("company_profession", null));
                update.setStreet(prefs.getString("company_street", null));
                update.setStreetNumber(prefs.getString("company_street_number", null));
                update.setCity(prefs.getString("company_city", null));
                update.setPostalCode(prefs.getString("company_postal_code", null));
                update.setTaxOffice(prefs.getString("company_tax_office", null));
                update.setPhone(prefs.getString("company_phone", null));
                update.setEmail(prefs.getString("company_email", null));
                update.setReducedVatStatus(prefs.getBoolean("issuer_has_reduced_vat", false));

                // Branch Details
                update.setIsBranch(prefs.getBoolean("issuer_branch_active", false));
                update.setBranchNumber(prefs.getString("issuer_branch_number", null));
                update.setBranchName(prefs.getString("issuer_branch_name", null));
                update.setBranchStreet(prefs.getString("issuer_branch_street", null));
                update.setBranchStreetNumber(prefs.getString("issuer_branch_street_number", null));
                update.setBranchCity(prefs.getString("issuer_branch_city", null));
                update.setBranchPostalCode(prefs.getString("issuer_branch_postal_code", null));
                update.setBranchPhone(prefs.getString("issuer_branch_phone", null));

                // Default Document Type
                update.setDefaultDocTypeId(prefs.getString("default_doc_type_id", null));

                // E-Invoicing Provider
                update.setProviderName(prefs.getString("einvoicing_provider", null));

                // Payloads carry credentials, so they are not logged.
                LogHelper.d(TAG, "pushConfiguration request sent");

                // On success the backend's reply is written back through
                // applyConfigurationToPrefs. Server-side values then replace what was sent, and
                // config_updated_at is refreshed.
                Response<ConfigurationResponse> resp = service.updateConfiguration(update).execute();
                if (resp.isSuccessful() && resp.body() != null) {
                    LogHelper.d(TAG, "pushConfiguration response received");
                    applyConfigurationToPrefs(context, resp.body());
                    LogHelper.d(TAG, "Configuration pushed");
                } else {
                    // errorBody().string() consumes the response stream, so it is read only once,
                    // here, for the log.
                    String errorBody = resp.errorBody() != null ? resp.errorBody().string() : "";
                    Log.e(TAG, "pushConfiguration failed (" + resp.code() + "): " + errorBody);
                }
            } catch (Exception e) {
                Log.e(TAG, "pushConfiguration failed", e);
            }
        });
    }

    // ================================================================
    // Device Settings (Backend SSOT)
    // ================================================================

    /**
     * Pulls device-specific settings from the nested {@code settings} payload and writes each
     * leaf to the matching SharedPreferences key.
     */
    public static void pullDeviceSettings(Context context, com.google.gson.JsonObject settings) {
        // A null payload leaves every pref untouched.
        if (settings == null) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // As in the configuration pull, every change goes onto one editor and is applied together
        // at the end.
        SharedPreferences.Editor editor = prefs.edit();

        // ---- printer ----
        com.google.gson.JsonObject printer = childObject(settings, "printer");
        // Each group is optional. A group that is missing or not a JSON object skips all of its
        // keys, so the prefs it would set keep their current values.
        if (printer != null) {
            // Printer values are all stored as strings. getAsString turns a numeric JSON value
            // such as a port into its decimal text.
            applyStringSetting(printer, "type", editor, "printer_type");
            applyStringSetting(printer, "paper_width", editor, "printer_paper_width");
            applyStringSetting(printer, "codepage", editor, "pref_printer_codepage");
            applyStringSetting(printer, "bluetooth_address", editor, "printer_bluetooth_address");
            applyStringSetting(printer, "bluetooth_name", editor, "printer_bluetooth_name");
            applyStringSetting(printer, "ip_address", editor, "printer_ip_address");
            applyStringSetting(printer, "ip_port", editor, "ip_printer_port");
        }

        // ---- sale ----
        com.google.gson.JsonObject sale = childObject(settings, "sale");
        if (sale != null) {
            applyStringSetting(sale, "transaction_limit", editor, "transaction_limit");

            // The enabled flag and the two method names come from the nested quick_sale object,
            // where pushDeviceSettings writes them.
            com.google.gson.JsonObject qs = childObject(sale, "quick_sale");
            if (qs != null) {
                applyBoolSetting(qs, "enabled", editor, "pref_quick_sale_enabled");
                applyStringSetting(qs, "cash_method", editor, "pref_quick_sale_cash_method");
                applyStringSetting(qs, "card_method", editor, "pref_quick_sale_card_method");
            }

            applyBoolSetting(sale, "auto_print_receipt", editor, "auto_print_receipt");
            applyBoolSetting(sale, "auto_close_print_dialog", editor, "auto_close_print_dialog");
            applyBoolSetting(sale, "decimal_input_mode", editor, "pref_decimal_input_mode");
            applyBoolSetting(sale, "wholesale_price_includes_vat", editor, "pref_wholesale_price_includes_vat");
            applyBoolSetting(sale, "withholding_tax_enabled", editor, "pref_withholding_tax_enabled");
            applyStringSetting(sale, "withholding_tax_default_category", editor, "pref_withholding_tax_default_category");
        }

        // ---- display ----
        com.google.gson.JsonObject display = childObject(settings, "display");
        if (display != null) {
            com.google.gson.JsonObject calc = childObject(display, "calculator");
            if (calc != null) {
                applyBoolSetting(calc, "show_change_calculator", editor, "pref_show_change_calculator");
                applyBoolSetting(calc, "keep_expanded", editor, "pref_keep_calculator_expanded");
                applyStringSetting(calc, "input_mode", editor, "pref_calculator_input_mode");
            }
            applyBoolSetting(display, "keep_screen_on", editor, "pref_keep_screen_on");

            com.google.gson.JsonObject bd = childObject(display, "business_day");
            if (bd != null) {
                applyBoolSetting(bd, "enabled", editor, "use_business_day");
                applyStringSetting(bd, "start_hour", editor, "business_day_start_hour");
            }
        }

        // ---- receipt ----
        com.google.gson.JsonObject receipt = childObject(settings, "receipt");
        if (receipt != null) {
            applyStringSetting(receipt, "subtitle", editor, "receipt_subtitle");
            applyStringSetting(receipt, "logo_size", editor, "pref_receipt_logo_size");
            // The receipt object and this same editor are handed to BankAccountStore for the
            // bank-account fields.
            com.lanmerix.easycash.utils.BankAccountStore.applyFromBackend(context, receipt, editor);
        }

        // ---- connectivity ----
        com.google.gson.JsonObject conn = childObject(settings, "connectivity");
        if (conn != null) {
            com.google.gson.JsonObject afmSearch = childObject(conn, "afm_search");
            if (afmSearch != null) {
                applyStringSetting(afmSearch, "username", editor, "afm_search_username");
                applyStringSetting(afmSearch, "password", editor, "afm_search_password");
            }

            com.google.gson.JsonObject sms = childObject(conn, "sms");
            if (sms != null) {
                applyStringSetting(sms, "api_key", editor, "sms_api_key");
                applyStringSetting(sms, "api_secret", editor, "sms_api_secret");
                applyStringSetting(sms, "sender_name", editor, "sms_sender_name");
            }

            applyStringSetting(conn, "accountant_email", editor, "accountant_email");
        }

        // ---- system ----
        com.google.gson.JsonObject system = childObject(settings, "system");
        if (system != null) {
            applyBoolSetting(system, "mydata_monitoring_enabled", editor, "mydata_monitoring_enabled");
            applyBoolSetting(system, "debug_logs_enabled", editor, "pref_debug_logs_enabled");
        }

        // ---- mydata (AADE credentials) ----
        com.google.gson.JsonObject mydata = childObject(settings, "mydata");
        if (mydata != null) {
            applyStringSetting(mydata, "username", editor, "mydata_username");
            applyStringSetting(mydata, "api_key", editor, "mydata_api_key");
        }

        // ---- vehicles ----
        com.google.gson.JsonObject vehicles = childObject(settings, "vehicles");
        if (vehicles != null) {
            // plates, when present, must be a JSON array. When the key is absent, the saved plates
            // are left as they are.
            com.google.gson.JsonArray plates = vehicles.getAsJsonArray("plates");
            if (plates != null) {
                // A LinkedHashSet keeps the backend order and drops repeats after trimming, and
                // blank entries and JSON nulls are skipped. For example, [" AB1", "AB1", ""]
                // becomes {"AB1"}.
                java.util.Set<String> set = new java.util.LinkedHashSet<>();
                for (com.google.gson.JsonElement el : plates) {
                    if (el != null && !el.isJsonNull()) {
                        String plate = el.getAsString().trim();
                        if (!plate.isEmpty()) set.add(plate);
                    }
                }
                // The saved set is replaced as a whole, so an empty array clears every stored
                // plate.
                editor.putStringSet("saved_vehicles", set);
            }
        }

        editor.apply();
        LogHelper.d(TAG, "Device settings applied from backend (grouped)");
    }

    /**
     * Returns the named member only when it is a JSON object. An absent key, JSON null, a
     * primitive or an array all give null, which callers treat as "group not sent".
     */
    private static com.google.gson.JsonObject childObject(com.google.gson.JsonObject parent, String name) {
        com.google.gson.JsonElement el = parent.get(name);
        return (el != null && el.isJsonObject()) ? el.getAsJsonObject() : null;
    }

    /**
     * Copies one leaf into a string pref. An absent key or an explicit JSON null leaves the pref
     * untouched rather than removing it.
     */
    private static void applyStringSetting(com.google.gson.JsonObject settings, String jsonKey,
                                            SharedPreferences.Editor editor, String prefKey) {
        if (settings.has(jsonKey) && !settings.get(jsonKey).isJsonNull()) {
            editor.putString(prefKey, settings.get(jsonKey).getAsString());
        }
    }

    /**
     * Boolean counterpart of applyStringSetting, with the same rule that absent or null leaves are
     * skipped.
     */
    private static void applyBoolSetting(com.google.gson.JsonObject settings, String jsonKey,
                                          SharedPreferences.Editor editor, String prefKey) {
        if (settings.has(jsonKey) && !settings.get(jsonKey).isJsonNull()) {
            editor.putBoolean(prefKey, settings.get(jsonKey).getAsBoolean());
        }
    }

    /**
     * Pushes the local device settings to the backend, grouping the SharedPreferences
     * back into the nested {@code settings} payload.
     */
    public static void pushDeviceSettings(Context context) {
        executor.execute(() -> {
            try {
                TokenManager tokenManager = TokenManager.getInstance(context);
                String licenseId = tokenManager.getLicenseId();
                if (licenseId == null || licenseId.isEmpty()) {
                    Log.e(TAG, "pushDeviceSettings aborted: no license id");
                    return;
                }

                // Unlike the pull, which skips missing keys, the push sends every leaf. Unset
                // strings go out as "" and unset booleans as false, so an unset local pref
                // overwrites the backend value with that default. The exceptions are the
                // withholding category, which defaults to "7", and the two booleans noted below.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                com.google.gson.JsonObject s = new com.google.gson.JsonObject();

                // printer
                com.google.gson.JsonObject printer = new com.google.gson.JsonObject();
                printer.addProperty("type", prefs.getString("printer_type", ""));
                printer.addProperty("paper_width", prefs.getString("printer_paper_width", ""));
                printer.addProperty("codepage", prefs.getString("pref_printer_codepage", ""));
                printer.addProperty("bluetooth_address", prefs.getString("printer_bluetooth_address", ""));
                printer.addProperty("bluetooth_name", prefs.getString("printer_bluetooth_name", ""));
                printer.addProperty("ip_address", prefs.getString("printer_ip_address", ""));
                printer.addProperty("ip_port", prefs.getString("ip_printer_port", ""));
                s.add("printer", printer);

                // sale
                com.google.gson.JsonObject sale = new com.google.gson.JsonObject();
                sale.addProperty("transaction_limit", prefs.getString("transaction_limit", ""));
                com.google.gson.JsonObject qs = new com.google.gson.JsonObject();
                // Here the quick-sale flag is written inside the quick_sale object under the key
                // enabled.
                qs.addProperty("enabled", prefs.getBoolean("pref_quick_sale_enabled", false));
                qs.addProperty("cash_method", prefs.getString("pref_quick_sale_cash_method", ""));
                qs.addProperty("card_method", prefs.getString("pref_quick_sale_card_method", ""));
                sale.add("quick_sale", qs);
                sale.addProperty("auto_print_receipt", prefs.getBoolean("auto_print_receipt", false));
                sale.addProperty("auto_close_print_dialog", prefs.getBoolean("auto_close_print_dialog", false));
                sale.addProperty("decimal_input_mode", prefs.getBoolean("pref_decimal_input_mode", false));
                sale.addProperty("wholesale_price_includes_vat", prefs.getBoolean("pref_wholesale_price_includes_vat", false));
                sale.addProperty("withholding_tax_enabled", prefs.getBoolean("pref_withholding_tax_enabled", false));
                sale.addProperty("withholding_tax_default_category", prefs.getString("pref_withholding_tax_default_category", "7"));
                s.add("sale", sale);

                // display
                com.google.gson.JsonObject display = new com.google.gson.JsonObject();
                com.google.gson.JsonObject calc = new com.google.gson.JsonObject();
                // show_change_calculator defaults to true, as does mydata_monitoring_enabled
                // further down. Every other boolean defaults to false.
                calc.addProperty("show_change_calculator", prefs.getBoolean("pref_show_change_calculator", true));
                calc.addProperty("keep_expanded", prefs.getBoolean("pref_keep_calculator_expanded", false));
                calc.addProperty("input_mode", prefs.getString("pref_calculator_input_mode", ""));
                display.add("calculator", calc);
                display.addProperty("keep_screen_on", prefs.getBoolean("pref_keep_screen_on", false));
                com.google.gson.JsonObject bd = new com.google.gson.JsonObject();
                bd.addProperty("enabled", prefs.getBoolean("use_business_day", false));
                bd.addProperty("start_hour", prefs.getString("business_day_start_hour", ""));
                display.add("business_day", bd);
                s.add("display", display);

                // receipt
                com.google.gson.JsonObject receipt = new com.google.gson.JsonObject();
                receipt.addProperty("subtitle", prefs.getString("receipt_subtitle", ""));
                receipt.addProperty("logo_size", prefs.getString("pref_receipt_logo_size", ""));
                // BankAccountStore adds its own fields into the receipt object before the object
                // is attached to the tree.
                com.lanmerix.easycash.utils.BankAccountStore.writeToSettings(context, receipt);
                s.add("receipt", receipt);

                // connectivity
                com.google.gson.JsonObject conn = new com.google.gson.JsonObject();
                com.google.gson.JsonObject afmSearch = new com.google.gson.JsonObject();
                afmSearch.addProperty("username", prefs.getString("afm_search_username", ""));
                afmSearch.addProperty("password", prefs.getString("afm_search_password", ""));
                conn.add("afm_search", afmSearch);
                com.google.gson.JsonObject sms = new com.google.gson.JsonObject();
                sms.addProperty("api_key", prefs.getString("sms_api_key", ""));
                sms.addProperty("api_secret", prefs.getString("sms_api_secret", ""));
                sms.addProperty("sender_name", prefs.getString("sms_sender_name", ""));
                conn.add("sms", sms);
                conn.addProperty("accountant_email", prefs.getString("accountant_email", ""));
                s.add("connectivity", conn);

                // mydata (AADE credentials)
                com.google.gson.JsonObject mydata = new com.google.gson.JsonObject();
                mydata.addProperty("username", prefs.getString("mydata_username", ""));
                mydata.addProperty("api_key", prefs.getString("mydata_api_key", ""));
                s.add("mydata", mydata);

                // vehicles
                com.google.gson.JsonObject vehicles = new com.google.gson.JsonObject();
                com.google.gson.JsonArray vehicleArr = new com.google.gson.JsonArray();
                // A missing set sends an empty plates array. Iteration order of the stored set is
                // not guaranteed, so plate order in the payload may differ from the order the pull
                // saved.
                java.util.Set<String> plates = prefs.getStringSet("saved_vehicles", null);
                if (plates != null) {
                    for (String plate : plates) vehicleArr.add(plate);
                }
                vehicles.add("plates", vehicleArr);
                s.add("vehicles", vehicles);

                // system
                com.google.gson.JsonObject system = new com.google.gson.JsonObject();
                system.addProperty("mydata_monitoring_enabled", prefs.getBoolean("mydata_monitoring_enabled", true));
                system.addProperty("debug_logs_enabled", prefs.getBoolean("pref_debug_logs_enabled", false));
                s.add("system", system);

                DeviceLicenseUpdate update = new DeviceLicenseUpdate();
                update.setSettings(s);

                DeviceApiService service = ApiClient.createService(context, DeviceApiService.class);
                // Only the HTTP status is checked. The response body is not written back locally.
                Response<DeviceLicenseResponse> resp = service.updateDevice(licenseId, update).execute();
                if (resp.isSuccessful()) {
                    LogHelper.d(TAG, "Device settings pushed (grouped)");
                } else {
                    String errorBody = resp.errorBody() != null ? resp.errorBody().string() : "";
                    Log.e(TAG, "pushDeviceSettings failed (" + resp.code() + "): " + errorBody);
                }
            } catch (Exception e) {
                Log.e(TAG, "pushDeviceSettings failed", e);
            }
        });
    }

    private static void putStringIfPresent(com.google.gson.JsonObject settings, String key, String value) {
        if (value != null && !value.isEmpty()) {
            settings.addProperty(key, value);
        }
    }

    private static void putBoolIfPresent(com.google.gson.JsonObject settings, String key, boolean value) {
        settings.addProperty(key, value);
    }

    // ================================================================
    // Products
    // ================================================================

    public static void pullProducts(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        ProductApiService service = ApiClient.createService(context, ProductApiService.class);
        // CatalogPages.read receives a page fetcher taking (skip, limit) and an id extractor, and
        // returns the products it collects. A failed fetch surfaces as the IOException this method
        // declares.
        List<ProductResponse> products = CatalogPages.read(
                (skip, limit) -> service.getProducts(skip, limit).execute(),
                ProductResponse::getId);
        List<String> remoteIds = new ArrayList<>();
        for (ProductResponse p : products) {
            // Skip soft-deleted products
            if (p.getDeletedAt() != null && !p.getDeletedAt().isEmpty()) {
                // Soft-deleted products are neither written nor added to remoteIds. A local
                // department still carrying that remote id is therefore treated as orphaned by the
                // cleanup pass below.
                continue;
            }
            Department dept = toDepartment(p);
            // Matching is by remote id first, then by exact name. A name match adopts that row's
            // local id, and keeps that row's remote id only when the incoming one is null.
            Department existing = findDepartmentByRemoteId(db, p.getId());
            if (existing != null) {
                dept.setId(existing.getId());
            } else {
                // Match by name so we don't create duplicates
                existing = db.departmentDao().getByName(p.getName());
                if (existing != null) {
                    dept.setId(existing.getId());
                    if (p.getId() == null && existing.getRemoteId() != null) {
                        dept.setRemoteId(existing.getRemoteId());
                    }
                }
            }
            // existing decides between insert and update. The Department built from the response
            // already carries the matched local id, so update rewrites that row.
            if (existing != null) {
                db.departmentDao().update(dept);
            } else {
                db.departmentDao().insert(dept);
            }
            if (p.getId() != null) {
                remoteIds.add(p.getId());
            }
        }
        // Safe deletion: check for unsynced SaleItems referencing this department
        for (Department d : db.departmentDao().getAll()) {
            // Only rows that were synced at some point (non-null remote id) can be orphaned;
            // purely local departments are never touched. An orphan still referenced by unsynced
            // sale items is deactivated instead of deleted, so those items keep a valid department
            // when pushed. For example, 3 pending items lead to active=false, and 0 lead to
            // deletion.
            if (d.getRemoteId() != null && !remoteIds.contains(d.getRemoteId())) {
                int unsyncedRefs = db.saleDao().countUnsyncedSaleItemsByDepartment(d.getId());
                if (unsyncedRefs == 0) {
                    db.departmentDao().delete(d);
                    LogHelper.d(TAG, "Hard deleted department: " + d.getName());
                } else {
                    d.setActive(false);
                    db.departmentDao().update(d);
                    LogHelper.w(TAG, "Department " + d.getName() + " has " + unsyncedRefs + " unsynced sale items, marked inactive instead of delete");
                }
            }
        }
        LogHelper.d(TAG, "Pulled " + products.size() + " products");
        // Runs over the full pulled list, soft-deleted entries included, because it scans products
        // rather than remoteIds.
        updateSequenceFromProducts(db, products);
    }

    /**
     * Finds the largest numeric androidId among the pulled products and skips null or non-numeric
     * ones. For example, "12", "x" and "40" give 40, so the departments sequence becomes 40 and
     * the next local insert gets an id of at least 41.
     */
    private static void updateSequenceFromProducts(AppDatabase db, List<ProductResponse> products) {
        long maxAndroidId = 0;
        for (ProductResponse p : products) {
            String androidIdStr = p.getAndroidId();
            if (androidIdStr != null) {
                try {
                    long androidId = Long.parseLong(androidIdStr);
                    if (androidId > maxAndroidId) maxAndroidId = androidId;
                } catch (NumberFormatException e) {
                    // ignore non-numeric androidIds
                }
            }
        }
        updateSequence(db, "departments", maxAndroidId);
    }

    /**
     * Scans every department on each call. Returns null for a null id or when nothing matches.
     */
    private static Department findDepartmentByRemoteId(AppDatabase db, String remoteId) {
        if (remoteId == null) return null;
        for (Department d : db.departmentDao().getAll()) {
            if (remoteId.equals(d.getRemoteId())) return d;
        }
        return null;
    }

    /**
     * The label falls back to the name when absent, and the department flag defaults to true when
     * the backend omits it. The local id is left unset for the caller to fill in.
     */
    private static Department toDepartment(ProductResponse p) {
        Department d = new Department();
        d.setName(p.getName());
        d.setLabel(p.getLabel() != null ? p.getLabel() : p.getName());
        d.setBarcode(p.getBarcode());
        d.setGroup(p.getGroup());
        d.setDefaultPrice(p.getDefaultPrice());
        d.setVatRate(p.getVatRate());
        d.setVatExemptionReason(p.getVatExemptionReason());
        d.setAadeCategory(p.getAadeCategory());
        d.setMeasurementUnit(p.getMeasurementUnit());
        d.setDisplayOrder(p.getDisplayOrder());
        d.setColor(p.getColor());
        d.isTax = p.isTax();
        d.taxType = p.getTaxType();
        d.taxCategory = p.getTaxCategory();
        d.taxAmountType = p.getTaxAmountType();
        d.taxDefaultAmount = p.getTaxDefaultAmount();
        d.setStockQuantity(p.getStockQuantity());
        d.setWarnLimit(p.getWarnLimit());
        d.setActive(p.isActive());
        d.setDepartment(p.getIsDepartment() != null ? p.getIsDepartment() : true);
        d.setRemoteId(p.getId());
        d.setUpdatedAt(p.getUpdatedAt());
        return d;
    }

    // ================================================================
    // Payment Methods
    // ================================================================

    public static void pullPaymentMethods(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        PaymentMethodApiService service = ApiClient.createService(context, PaymentMethodApiService.class);
        List<PaymentMethodResponse> methods = CatalogPages.read(
                (skip, limit) -> service.getPaymentMethods(skip, limit).execute(),
                PaymentMethodResponse::getId);
        List<String> remoteIds = new ArrayList<>();
        for (PaymentMethodResponse pm : methods) {
            PaymentMethod local = new PaymentMethod(
                    pm.getName(),
                    pm.getBehavior(),
                    pm.getMydataPaymentCode(),
                    pm.isActive(),
                    pm.getDisplayOrder()
            );
            local.setProviderConfigJson(pm.getProviderConfigJson());
            local.remoteId = pm.getId();
            local.updatedAt = pm.getUpdatedAt();
            // Payment methods are matched by name only. On a match, the local primary key is
            // reused, so update overwrites every column, including the remote id and updatedAt.
            PaymentMethod existing = db.paymentMethodDao().getByName(pm.getName());
            if (existing != null) {
                local.id = existing.id;
                db.paymentMethodDao().update(local);
            } else {
                db.paymentMethodDao().insert(local);
            }
            if (pm.getId() != null) {
                remoteIds.add(pm.getId());
            }
        }
        // Hard delete payment methods that are no longer on the backend
        for (PaymentMethod pm : db.paymentMethodDao().getAll()) {
            // Unlike departments, no reference check is made. Any synced method whose remote id is
            // absent from this pull is deleted outright, while local-only methods (null remote id)
            // stay.
            if (pm.remoteId != null && !remoteIds.contains(pm.remoteId)) {
                db.paymentMethodDao().deleteById(pm.getId());
                LogHelper.d(TAG, "Hard deleted payment method: " + pm.getName());
            }
        }
        LogHelper.d(TAG, "Pulled " + methods.size() + " payment methods");
        // Applies the same largest-androidId rule as for products, this time to the
        // payment_methods sequence.
        updateSequenceFromPaymentMethods(db, methods);
    }

    private static void updateSequenceFromPaymentMethods(AppDatabase db, List<PaymentMethodResponse> methods) {
        long maxAndroidId = 0;
        for (PaymentMethodResponse pm : methods) {
            String androidIdStr = pm.getAndroidId();
            if (androidIdStr != null) {
                try {
                    long androidId = Long.parseLong(androidIdStr);
                    if (androidId > maxAndroidId) maxAndroidId = androidId;
                } catch (NumberFormatException e) {
                    // ignore non-numeric androidIds
                }
            }
        }
        updateSequence(db, "payment_methods", maxAndroidId);
    }

    // ================================================================
    // Document Types
    // ================================================================

    public static void pullDocumentTypes(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        DocumentTypeApiService service = ApiClient.createService(context, DocumentTypeApiService.class);
        List<DocumentTypeResponse> documentTypes = CatalogPages.read(
                (skip, limit) -> service.getDocumentTypes(skip, limit).execute(),
                DocumentTypeResponse::getId);
        for (DocumentTypeResponse dt : documentTypes) {
            DocumentType local = new DocumentType(
                    dt.getCode(),
                    dt.getName(),
                    dt.isRetailInvoice(),
                    dt.isAlsoDeliveryNote(),
                    dt.getDefaultSeries(),
                    dt.getNextNumber(),
                    dt.getVatExemptionReason(),
                    dt.getIncomeCharacterization(),
                    dt.isActive()
            );
            local.remoteId = dt.getId();
            local.updatedAt = dt.getUpdatedAt();
            // Document types are keyed by code. An existing row with the same code keeps its local
            // id and takes every incoming field, including the remote id.
            DocumentType existing = db.documentTypeDao().getByCode(dt.getCode());
            if (existing != null) {
                local.id = existing.id;
                db.documentTypeDao().update(local);
            } else {
                db.documentTypeDao().insert(local);
            }
        }
        LogHelper.d(TAG, "Pulled " + documentTypes.size() + " document types");
        // Cleanup runs after the upserts, so a type just linked by code is kept as long as its
        // remote id is in the pulled list.
        deleteOrphanedDocumentTypes(db, documentTypes);
    }

    /**
     * Deletes local document types whose remote_id no longer appears
     * in the pulled list.
     */
    private static void deleteOrphanedDocumentTypes(AppDatabase db,
            List<DocumentTypeResponse> pulled) {
        // A HashSet of pulled ids gives constant-time membership checks. Null ids are left out so
        // they cannot match anything.
        java.util.Set<String> pulledIds = new java.util.HashSet<>();
        for (DocumentTypeResponse dt : pulled) {
            if (dt.getId() != null) pulledIds.add(dt.getId());
        }

        for (com.lanmerix.easycash.models.DocumentType dt : db.documentTypeDao().getAllList()) {
            // Local-only types (null remote id) survive. Synced types missing from the pull are
            // deleted without any reference check.
            if (dt.remoteId != null && !pulledIds.contains(dt.remoteId)) {
                db.documentTypeDao().deleteById(dt.id);
                LogHelper.d(TAG, "Hard deleted document type: " + dt.code + " " + dt.name);
            }
        }
    }

    // ================================================================
    // System Options
    // ================================================================

    public static void pullSystemOptions(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        SystemOptionApiService service = ApiClient.createService(context, SystemOptionApiService.class);
        Response<List<com.lanmerix.easycash.persistence.SystemOptionEntity>> resp =
                service.getSystemOptions().execute();
        if (resp.isSuccessful() && resp.body() != null) {
            // System options are replaced as a whole. The delete and insert run in one
            // transaction, so a failure rolls back to the previous set instead of leaving the
            // table empty. ConfigProvider is reloaded only after the commit, so its cache picks up
            // the new rows.
            db.runInTransaction(() -> {
                db.systemOptionDao().deleteAll();
                db.systemOptionDao().insertAll(resp.body());
            });
            // Reload the cached options
            com.lanmerix.easycash.utils.ConfigProvider.reload(context);
            LogHelper.d(TAG, "Pulled " + resp.body().size() + " system options");
            // Diagnostic: log distinct categories and counts
            StringBuilder cats = new StringBuilder();
            // The LinkedHashMap keeps categories in first-seen order. For example, categories a,
            // a, b are logged as "a=2, b=1".
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (com.lanmerix.easycash.persistence.SystemOptionEntity o : resp.body()) {
                counts.put(o.category, counts.getOrDefault(o.category, 0) + 1);
            }
            for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
                if (cats.length() > 0) cats.append(", ");
                cats.append(e.getKey()).append("=").append(e.getValue());
            }
            LogHelper.d(TAG, "System options by category: " + cats);
        } else {
            // An HTTP failure or empty body throws and leaves the previous options and the cache
            // unchanged.
            throw new IOException("Failed to fetch system options (Code " + resp.code() + ")");
        }
    }

    // ================================================================
    // Customers
    // ================================================================

    public static void pullCustomers(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        CustomerApiService service = ApiClient.createService(context, CustomerApiService.class);
        List<CustomerResponse> customers = CatalogPages.read(
                (skip, limit) -> service.getCustomers(skip, limit).execute(),
                CustomerResponse::getId);
        for (CustomerResponse c : customers) {
            Customer local = new Customer(
                    c.getAfm(),
                    c.getName(),
                    c.getCommercialTitle(),
                    c.getStreet(),
                    c.getStreetNumber(),
                    c.getCity(),
                    c.getPostalCode(),
                    c.getProfession(),
                    c.getTaxAuthority(),
                    c.getEmail(),
                    c.getPhone(),
                    c.isWholesale(),
                    c.getCountryCode()
            );
            // The balance setter is called only when the backend sends a value.
            if (c.getOutstandingBalance() != null) {
                local.setOutstandingBalance(c.getOutstandingBalance());
                LogHelper.d(TAG, "pullCustomers: " + c.getName() + " backend balance=" + c.getOutstandingBalance());
            } else {
                LogHelper.d(TAG, "pullCustomers: " + c.getName() + " backend balance=NULL (keeping local)");
            }
            local.remoteId = c.getId();
            Customer existing = null;
            // Customers are matched by AFM first and then by remote id, so a customer without an
            // AFM still finds the row an earlier pull inserted. A match keeps the local id and
            // rewrites the row.
            if (c.getAfm() != null) {
                existing = db.customerDao().getCustomerByAfm(c.getAfm());
            }
            if (existing == null && c.getId() != null) {
                existing = db.customerDao().getCustomerByRemoteId(c.getId());
            }
            if (existing != null) {
                local.id = existing.id;
                if (c.getOutstandingBalance() == null) {
                    local.setOutstandingBalance(existing.getOutstandingBalance());
                }
                db.customerDao().updateCustomer(local);
                // Branches are synced under the local customer id, which comes from the matched
                // row or from the row id the insert returns.
                syncBranches(db, local.id, c.getBranches());
            } else {
                long id = db.customerDao().insertCustomer(local);
                syncBranches(db, id, c.getBranches());
            }
        }
        LogHelper.d(TAG, "Pulled " + customers.size() + " customers");
        // Both passes run on the full pulled list. The orphan cleanup needs every pulled id, and
        // the sequence update needs every android id, including those of branches.
        deleteOrphanedCustomers(db, customers);
        updateSequenceFromCustomers(db, customers);
    }

    /**
     * Deletes local customers that no longer exist on the backend.
     * Safe: if a customer has unsynced sales, the customer is marked
     * {@code active=false} instead of being deleted.
     */
    private static void deleteOrphanedCustomers(AppDatabase db, List<CustomerResponse> pulled) {
        java.util.Set<String> pulledIds = new java.util.HashSet<>();
        for (CustomerResponse c : pulled) {
            if (c.getId() != null) pulledIds.add(c.getId());
        }
        List<Customer> allLocal = db.customerDao().getAllCustomers();
        for (Customer c : allLocal) {
            if (c.remoteId != null && !pulledIds.contains(c.remoteId)) {
                // An orphan with unsynced sales is only deactivated, so its pending sales still
                // resolve to a customer row when they are pushed.
                int unsynced = db.customerDao().countUnsyncedSalesByCustomer(c.id);
                if (unsynced == 0) {
                    // Safe to hard delete including branches
                    List<com.lanmerix.easycash.models.CustomerBranch> branches =
                            db.customerDao().getBranchesForCustomer(c.id);
                    // Before the customer row is removed, each branch is checked separately.
                    // Unreferenced branches are deleted and referenced ones are deactivated; the
                    // customer is deleted in both cases.
                    for (com.lanmerix.easycash.models.CustomerBranch b : branches) {
                        int unsyncedBranch = db.customerDao().countUnsyncedSaleItemsByCustomerBranch(b.id);
                        if (unsyncedBranch == 0) {
                            db.customerDao().deleteBranchById(b.id);
                        } else {
                            b.active = false;
                            db.customerDao().updateBranch(b);
                            LogHelper.w(TAG, "Customer branch " + b.branchNumber + " has " + unsyncedBranch + " unsynced sale items, marked inactive");
                        }
                    }
                    db.customerDao().deleteCustomerById(c.id);
                    LogHelper.d(TAG, "Hard deleted customer: " + c.name);
                } else {
                    c.active = false;
                    db.customerDao().updateCustomer(c);
                    LogHelper.w(TAG, "Customer " + c.name + " has " + unsynced + " unsynced sales, marked inactive instead of delete");
                }
            }
        }
    }

    /**
     * Takes one maximum across customer and branch androidIds together and writes it to both
     * sequences. For example, customer ids 5 and 9 plus a branch id 12 set both customers and
     * customer_branches to 12. Null or non-numeric ids are skipped.
     */
    private static void updateSequenceFromCustomers(AppDatabase db, List<CustomerResponse> customers) {
        long maxAndroidId = 0;
        for (CustomerResponse c : customers) {
            String androidIdStr = c.getAndroidId();
            if (androidIdStr != null) {
                try {
                    long androidId = Long.parseLong(androidIdStr);
                    if (androidId > maxAndroidId) maxAndroidId = androidId;
                } catch (NumberFormatException e) {
                    // ignore non-numeric androidIds
                }
            }
            if (c.getBranches() != null) {
                for (com.lanmerix.easycash.network.dto.CustomerBranchResponse br : c.getBranches()) {
                    String branchAndroidIdStr = br.getAndroidId();
                    if (branchAndroidIdStr != null) {
                        try {
                            long branchAndroidId = Long.parseLong(branchAndroidIdStr);
                            if (branchAndroidId > maxAndroidId) maxAndroidId = branchAndroidId;
                        } catch (NumberFormatException e) {
                            // ignore non-numeric androidIds
                        }
                    }
                }
            }
        }
        updateSequence(db, "customers", maxAndroidId);
        updateSequence(db, "customer_branches", maxAndroidId);
    }

    /**
     * Matches incoming branches to this customer's stored branches by branch number and updates
     * address fields and remote id in place. Unmatched branches are inserted, and a null branch
     * number never matches, so it is always inserted. Local branches absent from the response are
     * left alone, and a null list skips the whole step.
     */
    private static void syncBranches(AppDatabase db, long localCustomerId,
                                     List<CustomerBranchResponse> branches) {
        if (branches == null) return;
        // existing is read once before the loop, so branches inserted here are not considered when
        // matching later entries of the same response.
        List<CustomerBranch> existing = db.customerDao().getBranchesForCustomer(localCustomerId);
        for (CustomerBranchResponse br : branches) {
            boolean found = false;
            for (CustomerBranch eb : existing) {
                if (br.getBranchNumber() != null && br.getBranchNumber().equals(eb.branchNumber)) {
                    eb.street = br.getStreet();
                    eb.streetNumber = br.getStreetNumber();
                    eb.city = br.getCity();
                    eb.postalCode = br.getPostalCode();
                    eb.remoteId = br.getId();
                    db.customerDao().updateBranch(eb);
                    found = true;
                    break;
                }
            }
            if (!found) {
                CustomerBranch cb = new CustomerBranch(
                        localCustomerId,
                        br.getBranchNumber(),
                        br.getStreet(),
                        br.getStreetNumber(),
                        br.getCity(),
                        br.getPostalCode()
                );
                cb.remoteId = br.getId();
                db.customerDao().insertBranch(cb);
            }
        }
    }

    // ================================================================
    // Users
    // ================================================================

    public static void pullUsers(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        UserApiService service = ApiClient.createService(context, UserApiService.class);
        List<UserResponse> users = CatalogPages.read(
                (skip, limit) -> service.getUsers(skip, limit).execute(),
                UserResponse::getId);
        List<String> remoteIds = new ArrayList<>();
        for (UserResponse u : users) {
            // Backend soft-delete — don't sync deleted users to local
            if (u.getDeletedAt() != null && !u.getDeletedAt().isEmpty()) {
                // Soft-deleted users are skipped and their ids are left out of remoteIds, so any
                // local copy is deactivated or deleted below.
                continue;
            }
            // Roles are reduced to MANAGER or CASHIER by normalizeUserRole before storing.
            User local = new User(u.getName(), u.getPin(), normalizeUserRole(u.getRole()), u.isActive());
            local.email = u.getEmail();
            local.remoteId = u.getId();
            local.updatedAt = u.getUpdatedAt();
            User existing = null;
            // Matching is by remote id first, then by name. A match reuses the local id, so update
            // replaces the whole row.
            if (u.getId() != null) {
                existing = db.userDao().getByRemoteId(u.getId());
            }
            if (existing == null) {
                existing = db.userDao().getByName(u.getName());
            }
            if (existing != null) {
                local.id = existing.id;
                db.userDao().update(local);
            } else {
                db.userDao().insert(local);
            }
            if (u.getId() != null) {
                remoteIds.add(u.getId());
            }
        }
        // Users no longer in backend: deactivate
        for (User u : db.userDao().getAll()) {
            // Every synced user missing from the pull is deactivated first. deleteOrphanedUsers
            // then deletes the ones without unsynced sales, so the deactivation only remains for
            // users that still have pending sales.
            if (u.remoteId != null && !remoteIds.contains(u.remoteId)) {
                u.isActive = false;
                db.userDao().update(u);
            }
        }
        LogHelper.d(TAG, "Pulled " + users.size() + " users");
        deleteOrphanedUsers(db, remoteIds);
    }

    private static void deleteOrphanedUsers(AppDatabase db, List<String> pulledRemoteIds) {
        for (User u : db.userDao().getAll()) {
            if (u.remoteId != null && !pulledRemoteIds.contains(u.remoteId)) {
                // A user referenced by unsynced sales is kept as inactive so that those sales
                // still resolve their user when pushed.
                int unsyncedRefs = db.saleDao().countUnsyncedSalesByUser(u.id);
                if (unsyncedRefs == 0) {
                    db.userDao().deleteById(u.id);
                    LogHelper.d(TAG, "Hard deleted user: " + u.name);
                } else {
                    u.isActive = false;
                    db.userDao().update(u);
                    LogHelper.w(TAG, "User " + u.name + " has " + unsyncedRefs + " unsynced sales, marked inactive instead of delete");
                }
            }
        }
    }

    /**
     * Null becomes CASHIER. Otherwise the trimmed, upper-cased role becomes MANAGER when it starts
     * with MANAGER. For example, " manager " and "ManagerAssistant" give MANAGER, and "admin"
     * gives CASHIER.
     */
    private static String normalizeUserRole(String role) {
        if (role == null) return "CASHIER";
        String upper = role.trim().toUpperCase();
        return upper.startsWith("MANAGER") ? "MANAGER" : "CASHIER";
    }

    // ================================================================
    // Fire-and-forget writes
    // ================================================================

    public static void pushDepartment(Context context, Department d) {
        executor.execute(() -> {
            try {
                // Every push needs a user token. When acquireUserToken fails, the task ends
                // quietly without calling the backend.
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    return;
                }
                // The inner finally clears the token on every path once it has been acquired,
                // including errors and early returns. The token is therefore held only for this
                // one request.
                try {
                    ProductApiService service = ApiClient.createService(context, ProductApiService.class);
                    // A non-null remote id means the row already exists on the backend, so it is
                    // updated; otherwise it is created. Both branches send the same set of fields.
                    if (d.getRemoteId() != null) {
                        ProductUpdate u = new ProductUpdate();
                        u.setName(d.getName()); u.setLabel(d.getLabel()); u.setBarcode(d.getBarcode()); u.setGroup(d.getGroup());
                        u.setDefaultPrice(d.getDefaultPrice()); u.setVatRate(d.getVatRate()); u.setVatExemptionReason(d.getVatExemptionReason());
                        u.setAadeCategory(d.getAadeCategory()); u.setColor(d.getColor()); u.setMeasurementUnit(d.getMeasurementUnit());
                        u.setDisplayOrder(d.getDisplayOrder()); u.setActive(d.isActive());
                        u.setTax(d.isTax); u.setTaxType(d.taxType); u.setTaxCategory(d.taxCategory); u.setTaxAmountType(d.taxAmountType); u.setTaxDefaultAmount(d.taxDefaultAmount);
                        u.setStockQuantity(d.getStockQuantity()); u.setWarnLimit(d.getWarnLimit()); u.setIsDepartment(d.isDepartment());
                        Response<ProductResponse> resp = service.updateProduct(d.getRemoteId(), u).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            // Remote id and updated_at are taken from the reply and saved with
                            // update(d). That call matches by local primary key, so d must already
                            // be a stored row.
                            d.setUpdatedAt(resp.body().getUpdatedAt());
                            d.setRemoteId(resp.body().getId());
                            AppDatabaseProvider.get(context).departmentDao().update(d);
                        } else {
                            Log.e(TAG, "Push department update failed (" + resp.code() + "): " + d.getName());
                        }
                    } else {
                        ProductCreate pc = new ProductCreate();
                        pc.setName(d.getName()); pc.setLabel(d.getLabel()); pc.setBarcode(d.getBarcode()); pc.setGroup(d.getGroup());
                        pc.setDefaultPrice(d.getDefaultPrice()); pc.setVatRate(d.getVatRate()); pc.setVatExemptionReason(d.getVatExemptionReason());
                        pc.setAadeCategory(d.getAadeCategory()); pc.setColor(d.getColor()); pc.setMeasurementUnit(d.getMeasurementUnit());
                        pc.setDisplayOrder(d.getDisplayOrder()); pc.setActive(d.isActive());
                        pc.setTax(d.isTax); pc.setTaxType(d.taxType); pc.setTaxCategory(d.taxCategory); pc.setTaxAmountType(d.taxAmountType); pc.setTaxDefaultAmount(d.taxDefaultAmount);
                        pc.setStockQuantity(d.getStockQuantity()); pc.setWarnLimit(d.getWarnLimit()); pc.setIsDepartment(d.isDepartment());
                        Response<ProductResponse> resp = service.createProduct(pc).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            // After a create, the new remote id is stored, so the next push of
                            // this row takes the update branch.
                            d.setRemoteId(resp.body().getId());
                            d.setUpdatedAt(resp.body().getUpdatedAt());
                            AppDatabaseProvider.get(context).departmentDao().update(d);
                        } else {
                            Log.e(TAG, "Push department create failed (" + resp.code() + "): " + d.getName());
                        }
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushDepartment failed", e);
            }
        });
    }

    public static void pushPaymentMethod(Context context, PaymentMethod pm) {
        executor.execute(() -> {
            try {
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    return;
                }
                try {
                    PaymentMethodApiService service = ApiClient.createService(context, PaymentMethodApiService.class);
                    // Uses the same create-or-update split as departments, keyed on remoteId. The
                    // reply's id and updated_at are saved back by local id.
                    if (pm.remoteId != null) {
                        PaymentMethodUpdate u = new PaymentMethodUpdate();
                        u.setName(pm.getName()); u.setBehavior(pm.getBehavior()); u.setMydataPaymentCode(pm.getMydataPaymentCode());
                        u.setActive(pm.isActive); u.setDisplayOrder(pm.getDisplayOrder());
                        u.setProviderConfigJson(pm.getProviderConfigJson());
                        Response<PaymentMethodResponse> resp = service.updatePaymentMethod(pm.remoteId, u).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            pm.remoteId = resp.body().getId();
                            pm.updatedAt = resp.body().getUpdatedAt();
                            AppDatabaseProvider.get(context).paymentMethodDao().update(pm);
                        } else {
                            Log.e(TAG, "Push payment method update failed (" + resp.code() + "): " + pm.getName());
                        }
                    } else {
                        PaymentMethodCreate c = new PaymentMethodCreate();
                        c.setName(pm.getName()); c.setBehavior(pm.getBehavior()); c.setMydataPaymentCode(pm.getMydataPaymentCode());
                        c.setActive(pm.isActive); c.setDisplayOrder(pm.getDisplayOrder());
                        c.setProviderConfigJson(pm.getProviderConfigJson());
                        Response<PaymentMethodResponse> resp = service.createPaymentMethod(c).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            pm.remoteId = resp.body().getId();
                            pm.updatedAt = resp.body().getUpdatedAt();
                            AppDatabaseProvider.get(context).paymentMethodDao().update(pm);
                        } else {
                            Log.e(TAG, "Push payment method create failed (" + resp.code() + "): " + pm.getName());
                        }
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushPaymentMethod failed", e);
            }
        });
    }

    public static void pushDocumentType(Context context, DocumentType dt) {
        executor.execute(() -> {
            try {
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    return;
                }
                try {
                    DocumentTypeApiService service = ApiClient.createService(context, DocumentTypeApiService.class);
                    // Uses the same create-or-update split, keyed on remoteId. Failed calls log
                    // the error body so that backend validation messages are visible.
                    if (dt.remoteId != null) {
                        DocumentTypeUpdate u = new DocumentTypeUpdate();
                        u.setCode(dt.code); u.setName(dt.name); u.setRetailInvoice(dt.isRetailInvoice);
                        u.setAlsoDeliveryNote(dt.isAlsoDeliveryNote); u.setDefaultSeries(dt.defaultSeries);
                        u.setNextNumber(dt.nextNumber); u.setActive(dt.isActive);
                        u.setVatExemptionReason(dt.vatExemptionReason); u.setIncomeCharacterization(dt.incomeCharacterization);
                        Response<DocumentTypeResponse> resp = service.updateDocumentType(dt.remoteId, u).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            dt.remoteId = resp.body().getId();
                            dt.updatedAt = resp.body().getUpdatedAt();
                            AppDatabaseProvider.get(context).documentTypeDao().update(dt);
                        } else {
                            Log.e(TAG, "Push document type update failed (" + resp.code() + "): " + dt.code + " " + (resp.errorBody() != null ? resp.errorBody().string() : ""));
                        }
                    } else {
                        DocumentTypeCreate c = new DocumentTypeCreate();
                        c.setCode(dt.code); c.setName(dt.name); c.setRetailInvoice(dt.isRetailInvoice);
                        c.setAlsoDeliveryNote(dt.isAlsoDeliveryNote); c.setDefaultSeries(dt.defaultSeries);
                        c.setNextNumber(dt.nextNumber); c.setActive(dt.isActive);
                        c.setVatExemptionReason(dt.vatExemptionReason); c.setIncomeCharacterization(dt.incomeCharacterization);
                        Response<DocumentTypeResponse> resp = service.createDocumentType(c).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            dt.remoteId = resp.body().getId();
                            dt.updatedAt = resp.body().getUpdatedAt();
                            AppDatabaseProvider.get(context).documentTypeDao().update(dt);
                        } else {
                            Log.e(TAG, "Push document type create failed (" + resp.code() + "): " + dt.code + " " + (resp.errorBody() != null ? resp.errorBody().string() : ""));
                        }
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushDocumentType failed", e);
            }
        });
    }

    public static void pushCustomer(Context context, Customer c) {
        executor.execute(() -> {
            try {
                LogHelper.d(TAG, "pushCustomer START for " + c.getName() + " (id=" + c.id + ", remoteId=" + c.remoteId + ", balance=" + c.getOutstandingBalance() + ")");
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    LogHelper.w(TAG, "pushCustomer aborted: no user token");
                    return;
                }
                try {
                    CustomerApiService service = ApiClient.createService(context, CustomerApiService.class);
                    // The update path sends the local outstanding balance together with the
                    // details. After success, pushBranches reconciles each branch by its own
                    // remote id.
                    if (c.remoteId != null) {
                        CustomerUpdate u = new CustomerUpdate();
                        u.setAfm(c.getAfm()); u.setName(c.getName()); u.setCommercialTitle(c.getCommercialTitle());
                        u.setStreet(c.getStreet()); u.setStreetNumber(c.getStreetNumber()); u.setCity(c.getCity());
                        u.setPostalCode(c.getPostalCode()); u.setProfession(c.getProfession()); u.setTaxAuthority(c.getTaxAuthority());
                        u.setEmail(c.getEmail()); u.setPhone(c.getPhone()); u.setWholesale(c.isWholesale());
                        u.setCountryCode(c.getCountryCode()); u.setOutstandingBalance(c.getOutstandingBalance());
                        Response<CustomerResponse> resp = service.updateCustomer(c.remoteId, u).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            c.remoteId = resp.body().getId();
                            AppDatabaseProvider.get(context).customerDao().updateCustomer(c);
                            pushBranches(context, service, c.remoteId, c.id);
                            LogHelper.d(TAG, "pushCustomer SUCCESS for " + c.getName() + " balance=" + c.getOutstandingBalance());
                        } else {
                            String errorBody = resp.errorBody() != null ? resp.errorBody().string() : "";
                            Log.e(TAG, "Push customer update failed (" + resp.code() + "): " + c.getName() + " " + errorBody);
                        }
                    } else {
                        CustomerCreate cc = new CustomerCreate();
                        cc.setAfm(c.getAfm()); cc.setName(c.getName()); cc.setCommercialTitle(c.getCommercialTitle());
                        cc.setStreet(c.getStreet()); cc.setStreetNumber(c.getStreetNumber()); cc.setCity(c.getCity());
                        cc.setPostalCode(c.getPostalCode()); cc.setProfession(c.getProfession()); cc.setTaxAuthority(c.getTaxAuthority());
                        cc.setEmail(c.getEmail()); cc.setPhone(c.getPhone()); cc.setWholesale(c.isWholesale());
                        cc.setCountryCode(c.getCountryCode()); cc.setOutstandingBalance(c.getOutstandingBalance());
                        cc.setAndroidId(null);
                        // A new customer carries its local branches inline in the create payload.
                        // pushBranches then walks the same local rows and sends a create, under
                        // the new customer id, for any branch that still has no remote id.
                        List<com.lanmerix.easycash.models.CustomerBranch> branches = AppDatabaseProvider.get(context).customerDao().getBranchesForCustomer(c.id);
                        if (branches != null && !branches.isEmpty()) {
                            List<CustomerBranchCreate> branchCreates = new ArrayList<>();
                            for (com.lanmerix.easycash.models.CustomerBranch b : branches) {
                                CustomerBranchCreate bc = new CustomerBranchCreate();
                                bc.setBranchNumber(b.branchNumber); bc.setStreet(b.street); bc.setStreetNumber(b.streetNumber);
                                bc.setCity(b.city); bc.setPostalCode(b.postalCode);
                                branchCreates.add(bc);
                            }
                            cc.setBranches(branchCreates);
                        }
                        Response<CustomerResponse> resp = service.createCustomer(cc).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            c.remoteId = resp.body().getId();
                            AppDatabaseProvider.get(context).customerDao().updateCustomer(c);
                            syncBranches(AppDatabaseProvider.get(context), c.id, resp.body().getBranches());
                            pushBranches(context, service, c.remoteId, c.id);
                        } else {
                            Log.e(TAG, "Push customer create failed (" + resp.code() + "): " + c.getName());
                        }
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushCustomer failed", e);
            }
        });
    }

    /**
     * Runs on the caller's thread and uses the caller's token. Each branch has its own try/catch,
     * so one failed branch is logged and the rest still go. Only replies with a non-null id update
     * the local row.
     */
    private static void pushBranches(Context context, CustomerApiService service, String customerRemoteId, long localCustomerId) {
        List<com.lanmerix.easycash.models.CustomerBranch> branches = AppDatabaseProvider.get(context).customerDao().getBranchesForCustomer(localCustomerId);
        if (branches == null) return;
        for (com.lanmerix.easycash.models.CustomerBranch b : branches) {
            try {
                if (b.remoteId != null) {
                    CustomerBranchUpdate bu = new CustomerBranchUpdate();
                    bu.setBranchNumber(b.branchNumber); bu.setStreet(b.street); bu.setStreetNumber(b.streetNumber);
                    bu.setCity(b.city); bu.setPostalCode(b.postalCode);
                    Response<com.lanmerix.easycash.network.dto.CustomerBranchResponse> resp = service.updateCustomerBranch(b.remoteId, bu).execute();
                    if (resp.isSuccessful() && resp.body() != null && resp.body().getId() != null) {
                        b.remoteId = resp.body().getId();
                        AppDatabaseProvider.get(context).customerDao().updateBranch(b);
                    } else {
                        Log.e(TAG, "Push branch update failed (" + resp.code() + "): " + b.branchNumber);
                    }
                } else {
                    CustomerBranchCreate bc = new CustomerBranchCreate();
                    bc.setBranchNumber(b.branchNumber); bc.setStreet(b.street); bc.setStreetNumber(b.streetNumber);
                    bc.setCity(b.city); bc.setPostalCode(b.postalCode);
                    Response<com.lanmerix.easycash.network.dto.CustomerBranchResponse> resp = service.createCustomerBranch(customerRemoteId, bc).execute();
                    if (resp.isSuccessful() && resp.body() != null && resp.body().getId() != null) {
                        b.remoteId = resp.body().getId();
                        AppDatabaseProvider.get(context).customerDao().updateBranch(b);
                    } else {
                        Log.e(TAG, "Push branch create failed (" + resp.code() + "): " + b.branchNumber);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "pushBranches item failed", e);
            }
        }
    }

    public static void pushCustomerBranch(Context context, long localCustomerId, com.lanmerix.easycash.models.CustomerBranch branch) {
        executor.execute(() -> {
            try {
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    return;
                }
                try {
                    AppDatabase db = AppDatabaseProvider.get(context);
                    Customer customer = db.customerDao().getCustomerById(localCustomerId);
                    // An unknown local customer id ends the task. The return still passes through
                    // the finally that clears the token.
                    if (customer == null) {
                        Log.e(TAG, "pushCustomerBranch: customer not found id=" + localCustomerId);
                        return;
                    }
                    // A branch can only be created under a backend customer id. When the parent is
                    // not synced yet, pushCustomer is queued instead. This task's finally clears
                    // its token, and the queued task acquires its own.
                    if (customer.remoteId == null) {
                        // Parent not synced yet; push the whole customer first which will also push its branches.
                        pushCustomer(context, customer);
                        return;
                    }
                    CustomerApiService service = ApiClient.createService(context, CustomerApiService.class);
                    if (branch.remoteId != null) {
                        CustomerBranchUpdate bu = new CustomerBranchUpdate();
                        bu.setBranchNumber(branch.branchNumber); bu.setStreet(branch.street); bu.setStreetNumber(branch.streetNumber);
                        bu.setCity(branch.city); bu.setPostalCode(branch.postalCode);
                        Response<com.lanmerix.easycash.network.dto.CustomerBranchResponse> resp = service.updateCustomerBranch(branch.remoteId, bu).execute();
                        if (resp.isSuccessful() && resp.body() != null && resp.body().getId() != null) {
                            branch.remoteId = resp.body().getId();
                            db.customerDao().updateBranch(branch);
                        } else {
                            Log.e(TAG, "Push branch update failed (" + resp.code() + "): " + branch.branchNumber);
                        }
                    } else {
                        CustomerBranchCreate bc = new CustomerBranchCreate();
                        bc.setBranchNumber(branch.branchNumber); bc.setStreet(branch.street); bc.setStreetNumber(branch.streetNumber);
                        bc.setCity(branch.city); bc.setPostalCode(branch.postalCode);
                        Response<com.lanmerix.easycash.network.dto.CustomerBranchResponse> resp = service.createCustomerBranch(customer.remoteId, bc).execute();
                        if (resp.isSuccessful() && resp.body() != null && resp.body().getId() != null) {
                            branch.remoteId = resp.body().getId();
                            db.customerDao().updateBranch(branch);
                        } else {
                            Log.e(TAG, "Push branch create failed (" + resp.code() + "): " + branch.branchNumber);
                        }
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushCustomerBranch failed", e);
            }
        });
    }

    public static void pushUser(Context context, User u) {
        executor.execute(() -> {
            try {
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    return;
                }
                try {
                    UserApiService service = ApiClient.createService(context, UserApiService.class);
                    // The update path sends the stored PIN along with name, email, role and the
                    // active flag.
                    if (u.remoteId != null) {
                        UserUpdate upd = new UserUpdate();
                        upd.setName(u.name); upd.setEmail(u.email); upd.setRole(u.role); upd.setPin(u.pin); upd.setActive(u.isActive);
                        Response<UserResponse> resp = service.updateUser(u.remoteId, upd).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            u.remoteId = resp.body().getId();
                            u.updatedAt = resp.body().getUpdatedAt();
                            AppDatabaseProvider.get(context).userDao().update(u);
                        } else {
                            Log.e(TAG, "Push user update failed (" + resp.code() + "): " + u.name);
                        }
                    } else {
                        UserCreate c = new UserCreate();
                        c.setName(u.name); c.setEmail(u.email); c.setRole(u.role); c.setPin(u.pin); c.setActive(u.isActive);
                        // Creating a user also sends the store id and license id that TokenManager
                        // holds.
                        c.setStoreId(com.lanmerix.easycash.network.TokenManager.getInstance(context).getStoreId());
                        c.setLicenseId(com.lanmerix.easycash.network.TokenManager.getInstance(context).getLicenseId());
                        Response<UserResponse> resp = service.createUser(c).execute();
                        if (resp.isSuccessful() && resp.body() != null) {
                            u.remoteId = resp.body().getId();
                            u.updatedAt = resp.body().getUpdatedAt();
                            AppDatabaseProvider.get(context).userDao().update(u);
                        } else {
                            Log.e(TAG, "Push user create failed (" + resp.code() + "): " + u.name);
                        }
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushUser failed", e);
            }
        });
    }

    public static void pushDocumentTypeNumber(Context context, DocumentType documentType) {
        executor.execute(() -> {
            try {
                // Requires a linked document type. This is checked before taking a token, so an
                // unsynced type never acquires one.
                if (documentType.remoteId == null || documentType.remoteId.isEmpty()) {
                    LogHelper.w(TAG, "pushDocumentTypeNumber: no remoteId for document type " + documentType.code);
                    return;
                }
                com.lanmerix.easycash.utils.AppDatabaseProvider.get(context);
                if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                    Log.e(TAG, "pushDocumentTypeNumber aborted: no user token");
                    return;
                }
                try {
                    DocumentTypeApiService service = ApiClient.createService(context, DocumentTypeApiService.class);
                    DocumentTypeUpdate update = new DocumentTypeUpdate();
                    // Only nextNumber is set on the update object, and the reply is not saved
                    // locally.
                    update.setNextNumber(documentType.nextNumber);
                    Response<DocumentTypeResponse> resp = service.updateDocumentType(documentType.remoteId, update).execute();
                    if (resp.isSuccessful()) {
                        LogHelper.d(TAG, "Document type " + documentType.code + " nextNumber updated to " + documentType.nextNumber);
                    } else {
                        Log.e(TAG, "pushDocumentTypeNumber failed (" + resp.code() + ") for " + documentType.code);
                    }
                } finally {
                    com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
                }
            } catch (Exception e) {
                Log.e(TAG, "pushDocumentTypeNumber failed", e);
            }
        });
    }

    public static void pushSale(Context context, long localSaleId) {
        executor.execute(() -> {
            try {
                AppDatabase db = AppDatabaseProvider.get(context);
                // Sync status 1 is written before the push, so the row keeps it even if the push
                // fails or the process dies. On success, markSynced updates the row. No user token
                // is acquired on this path, unlike pushPendingSalesNow.
                db.saleDao().updateSyncStatus(localSaleId, 1);
                pushSaleNowById(context, localSaleId);
            } catch (Exception e) {
                Log.e(TAG, "pushSale failed", e);
            }
        });
    }

    /** Pushes one sale synchronously on the caller's thread. */
    public static boolean pushSaleById(Context context, long saleId) {
        // Behaves like pushSaleNowById, but exceptions, including those from the lookup, are
        // caught and reported as false. A missing row also gives false.
        try {
            AppDatabase db = AppDatabaseProvider.get(context);
            Sale sale = db.saleDao().getSaleById(saleId);
            if (sale == null) return false;
            return pushSaleNow(context, sale);
        } catch (Exception e) {
            Log.e(TAG, "pushSaleById failed", e);
            return false;
        }
    }

    /**
     * Synchronously pushes a sale to the backend on the caller's thread and returns whether it
     * is now synced.
     */
    public static boolean pushSaleNow(Context context, Sale sale) {
        // Thin public wrapper so that outside callers reach the synchronized core.
        return pushSaleNowInternal(context, sale);
    }

    // ================================================================
    // Pending Sales (Outbound)
    // ================================================================

    public static void pushPendingSales(Context context) {
        // Queues the batch on the executor. The boolean result is discarded.
        executor.execute(() -> pushPendingSalesNow(context));
    }

    /**
     * Pushes every pending sale synchronously. Must be called off the UI thread.
     * Returns {@code true} when every pending sale was pushed (including the no-op case).
     */
    public static boolean pushPendingSalesNow(Context context) {
        try {
            AppDatabase db = AppDatabaseProvider.get(context);
            List<Sale> pending = db.saleDao().getPendingSales();
            // With no pending sales the method reports success without acquiring a token.
            if (pending.isEmpty()) return true;
            // Hold the user token for the whole batch.
            if (!com.lanmerix.easycash.repositories.BootstrapSyncRepository.acquireUserToken(context)) {
                Log.e(TAG, "pushPendingSales aborted: no user token");
                return false;
            }
            boolean allSynced = true;
            try {
                // Every sale is attempted even after a failure, and one failure makes the batch
                // return false. For example, 5 pending sales where one gets a 500 leave four
                // pushed and return false.
                for (Sale sale : pending) {
                    if (!pushSaleNowInternal(context, sale)) {
                        allSynced = false;
                    }
                }
            } finally {
                com.lanmerix.easycash.network.TokenManager.getInstance(context).clearUserToken();
            }
            return allSynced;
        } catch (Exception e) {
            Log.e(TAG, "pushPendingSalesNow failed", e);
            return false;
        }
    }

    /** Synchronous: id lookup + push, on the caller's thread. */
    private static boolean pushSaleNowById(Context context, long localSaleId) {
        AppDatabase db = AppDatabaseProvider.get(context);
        Sale sale = db.saleDao().getSaleById(localSaleId);
        if (sale == null) return false;
        return pushSaleNow(context, sale);
    }

    /**
     * Synchronous core: build payload, POST/PUT, persist the result. Returns true when the sale
     * is now synced. When the backend reports the sale as a duplicate, it resolves the existing
     * backend id, links it locally and retries through the PUT path.
     */
    private static synchronized boolean pushSaleNowInternal(Context context, Sale sale) {
        try {
            // Synchronized on the class, shared with pullSales, so a pull cannot change the row
            // between the re-read below and markSynced.
            AppDatabase db = AppDatabaseProvider.get(context);
            SaleApiService service = ApiClient.createService(context, SaleApiService.class);
            // Re-read the live row so every push runs against the current state.
            sale = db.saleDao().getSaleById(sale.id);
            // A row deleted since the caller read it gives false without any network call.
            if (sale == null) return false;

            // The payload is built before choosing POST or PUT, and both paths send the same body.
            SaleCreate sc = buildSaleCreate(context, db, sale);

            // isRealRemoteId rejects null, empty and ALREADY_EXISTS_-prefixed values, so only a
            // genuine backend id takes the PUT path.
            if (isRealRemoteId(sale.remoteId)) {
                // Linked sale — always update; never POST (a POST would duplicate it).
                Response<SaleResponse> put = service.updateSale(sale.remoteId, sc).execute();
                if (put.isSuccessful()) {
                    // markSynced stores the existing remote id together with the row's current
                    // mark, sync status string and status.
                    db.saleDao().markSynced(sale.id, sale.remoteId, sale.invoiceMark, sale.syncStatusStr, sale.status);
                    LogHelper.d(TAG, "Sale updated (id=" + sale.id + ", remote=" + sale.remoteId + ")");
                    return true;
                }
                // A 404 on update marks the row as a sync error instead of falling back to POST.
                if (put.code() == 404) {
                    // Missing on the backend — flag as sync error.
                    LogHelper.w(TAG, "Sale " + sale.id + " missing on backend (404): marked SYNC_ERROR");
                    db.saleDao().markSyncError(sale.id);
                    return false;
                }
                String errorBody = put.errorBody() != null ? put.errorBody().string() : "";
                Log.e(TAG, "Update sale failed (" + put.code() + "): " + sale.id + " " + errorBody);
                return false;
            }

            // No linked remote id: drop any stale marker remote id first, then POST. The
            // duplicate recovery below resolves the existing backend id and re-PUTs.
            if (sale.remoteId != null && !sale.remoteId.isEmpty()) {
                // A non-genuine value is cleared in the database and in memory before the POST, so
                // a later re-read does not see it.
                db.saleDao().clearRemoteId(sale.id);
                sale.remoteId = null;
            }

            Response<SaleResponse> resp = service.createSale(sc).execute();
            if (resp.isSuccessful() && resp.body() != null && resp.body().getId() != null) {
                db.saleDao().markSynced(sale.id, resp.body().getId(), sale.invoiceMark, sale.syncStatusStr, sale.status);
                LogHelper.d(TAG, "Sale pushed (id=" + sale.id + ", remote=" + resp.body().getId() + ")");
                return true;
            }
            String errorBody = resp.errorBody() != null ? resp.errorBody().string() : "";
            // 409 or a duplicate-key 500 means the sale already exists. Recover: resolve the
            // existing backend sale and link, then retry the sync through the PUT path.
            if (resp.code() == 409 || (resp.code() == 500 && errorBody.contains("duplicate key"))) {
                // A 409, or a 500 whose body contains "duplicate key", means the backend already
                // has this sale. findRemoteSaleId then looks for it among all backend sales. On a
                // hit, the row is linked and the method recurses, re-reading the row, which now
                // carries the linked id, and taking the PUT path. Java monitors are reentrant, so
                // the recursive call does not block on the class lock.
                String remoteId = findRemoteSaleId(context, sale);
                if (remoteId != null) {
                    db.saleDao().linkPendingSale(sale.id, remoteId);
                    return pushSaleNowInternal(context, sale);
                }
                Log.e(TAG, "Sale " + sale.id + " exists on backend but its id could not be resolved");
                return false;
            }
            Log.e(TAG, "Push sale failed (" + resp.code() + "): " + sale.id + " " + errorBody);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "pushSaleNow failed for sale " + sale.id, e);
            return false;
        }
    }

    /**
     * ALREADY_EXISTS_-prefixed values count as unlinked, just like null or empty.
     */
    private static boolean isRealRemoteId(String remoteId) {
        return remoteId != null && !remoteId.isEmpty() && !remoteId.startsWith("ALREADY_EXISTS_");
    }

    /**
     * Resolves the backend id of the remote sale matching this android sale, for duplicate recovery.
     * Fetches all backend sales and matches by android id + license.
     */
    private static String findRemoteSaleId(Context context, Sale sale) {
        // Matches String.valueOf(sale.id) against the backend android id together with this
        // device's license id, so a sale from another license with the same local id is not
        // picked. Returns null when there is no license, no match or any fetch error. It pages
        // through every backend sale, so its cost grows with the number of sales.
        try {
            String licenseId = com.lanmerix.easycash.network.TokenManager.getInstance(context).getLicenseId();
            if (licenseId == null || licenseId.isEmpty()) return null;
            String androidId = String.valueOf(sale.id);
            for (SaleResponse sr : fetchSalesAll(context)) {
                if (sr.getId() == null) continue;
                if (androidId.equals(sr.getAndroidId()) && licenseId.equals(sr.getLicenseId())) {
                    return sr.getId();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "findRemoteSaleId failed", e);
        }
        return null;
    }

    private static SaleCreate buildSaleCreate(Context context, AppDatabase db, Sale sale) {
        // Local foreign keys are translated to backend ids for customer, branch, user and each
        // item's product. Any of them not yet synced is sent as null.
        SaleCreate sc = new SaleCreate();
        sc.setCustomerId(resolveCustomerRemoteId(db, sale.customerId));
        sc.setCustomerBranchId(resolveBranchRemoteId(db, sale.customerBranchId));
        sc.setInvoiceMark(sale.invoiceMark);
        sc.setInvoiceUid(sale.invoiceUid);
        sc.setQrUrl(sale.qrUrl);
        // Epoch milliseconds become an ISO-8601 instant in UTC ending in Z, the format that
        // parseTimestamp reads back.
        sc.setTimestamp(Instant.ofEpochMilli(sale.timestamp).toString());
        sc.setTotalAmount(sale.totalAmount);
        sc.setPaymentMethodName(sale.paymentMethodName);
        sc.setPaymentMethodBehavior(sale.paymentMethodBehavior);
        sc.setDocumentTypeName(sale.documentTypeName);
        sc.setDocumentTypeSeries(sale.documentTypeSeries);
        sc.setDocumentNumber(sale.documentNumber);
        sc.setDocumentTypeCode(sale.documentTypeCode);
        sc.setTotalNetValue(sale.totalNetValue);
        sc.setTotalVatAmount(sale.totalVatAmount);
        sc.setTotalGrossAmount(sale.totalGrossAmount);
        sc.setPaymentMethodCode(sale.paymentMethodCode);
        sc.setComments(sale.comments);
        sc.setProviderDetailsJson(sale.providerDetailsJson);
        sc.setTipAmount(sale.tipAmount);
        sc.setStatus(sale.backendStatus());
        sc.setMovePurpose(sale.movePurpose);
        sc.setVehicleNumber(sale.vehicleNumber);
        sc.setWithholdingTaxCategory(sale.withholdingTaxCategory);
        sc.setWithholdingTaxPercent(sale.withholdingTaxPercent);
        sc.setWithheldAmount(sale.withheldAmount);
        // The local primary key is sent as androidId. Duplicate recovery in findRemoteSaleId and
        // orphan adoption in pullSales both match on it.
        sc.setAndroidId(sale.id);
        sc.setUserId(resolveUserRemoteId(db, sale.userId, context));

        // Items are read fresh from the database. A null list is sent as an empty items array.
        List<SaleItem> items = db.saleDao().getSaleItemsForSale(sale.id);
        List<SaleItemCreate> itemCreates = new ArrayList<>();
        if (items != null) {
            for (SaleItem item : items) {
                SaleItemCreate ic = new SaleItemCreate();
                ic.setProductId(resolveProductRemoteId(db, item.departmentId));
                ic.setName(item.name);
                ic.setQuantity(item.quantity);
                ic.setPrice(item.price);
                ic.setVatPercentage(item.vatPercentage);
                ic.setVatAmount(item.vatAmount);
                ic.setNotes(item.notes);
                ic.setAndroidId(item.id);
                ic.setAndroidDepartmentId(item.departmentId);
                itemCreates.add(ic);
            }
        }
        sc.setItems(itemCreates);
        return sc;
    }

    private static String resolveCustomerRemoteId(AppDatabase db, Long customerLocalId) {
        if (customerLocalId == null) return null;
        Customer c = db.customerDao().getCustomerById(customerLocalId);
        return c != null ? c.remoteId : null;
    }

    private static String resolveBranchRemoteId(AppDatabase db, Long branchLocalId) {
        if (branchLocalId == null) return null;
        CustomerBranch b = db.customerDao().getBranchById(branchLocalId);
        return b != null ? b.remoteId : null;
    }

    /**
     * Department ids are plain ints. An id with no matching department row, such as the -1 that
     * toSaleItems stores, resolves to null.
     */
    private static String resolveProductRemoteId(AppDatabase db, int departmentLocalId) {
        Department d = db.departmentDao().getById(departmentLocalId);
        return d != null ? d.getRemoteId() : null;
    }

    private static String resolveUserRemoteId(AppDatabase db, Integer userLocalId, Context context) {
        if (userLocalId != null) {
            User u = db.userDao().getById(userLocalId);
            if (u != null && u.getRemoteId() != null) return u.getRemoteId();
        }
        // Fall back to the active session user.
        com.lanmerix.easycash.utils.SessionManager sm = com.lanmerix.easycash.utils.SessionManager.getInstance();
        // Falls back to the current session user when the sale has no user or that user is not
        // synced. Returns null when neither source gives an id.
        com.lanmerix.easycash.models.User current = sm.getCurrentUser();
        if (current != null) return current.getRemoteId();
        return null;
    }

    // ================================================================
    // Sales
    // ================================================================

    /** Fetches every backend sale, paging 500 at a time. */
    private static List<SaleResponse> fetchSalesAll(Context context) throws IOException {
        SaleApiService service = ApiClient.createService(context, SaleApiService.class);
        List<SaleResponse> all = new ArrayList<>();
        final int pageSize = 500;
        int skip = 0;
        while (true) {
            Response<List<SaleResponse>> resp = service.getSales(skip, pageSize).execute();
            if (!resp.isSuccessful() || resp.body() == null) {
                throw new IOException("Failed to fetch sales (Code " + resp.code() + ")");
            }
            List<SaleResponse> page = resp.body();
            all.addAll(page);
            // A short page ends paging. For example, 1,200 sales come as pages of 500, 500 and
            // 200, stopping after the 200. With exactly 1,000, a third request returns 0 rows and
            // stops. Any failed page throws and discards everything read so far.
            if (page.size() < pageSize) break;
            skip += page.size();
        }
        return all;
    }

    /**
     * Holds the class lock shared with pushSaleNowInternal for the whole pull, so no sale push can
     * run in between.
     */
    public static synchronized void pullSales(Context context) throws IOException {
        AppDatabase db = AppDatabaseProvider.get(context);
        List<SaleResponse> all = fetchSalesAll(context);
        // This device's license id decides which backend sales may be adopted as unlinked local
        // rows.
        String licenseId = TokenManager.getInstance(context).getLicenseId();
        for (SaleResponse sr : all) {
            // Each sale is processed in its own transaction. A failure rolls back only that sale's
            // changes, and the exception ends the loop.
            db.runInTransaction(() -> {
                Sale existing = db.saleDao().getByRemoteId(sr.getId());
                // Adoption applies only to a sale not yet linked locally, from this license, with
                // an android id and a non-empty invoice uid. When getUnlinkedSale returns a
                // matching local row, that row is linked instead of a copy being inserted.
                if (existing == null && sr.getLicenseId() != null && sr.getLicenseId().equals(licenseId)
                        && sr.getAndroidId() != null && sr.getInvoiceUid() != null && !sr.getInvoiceUid().isEmpty()) {
                    // Crash/duplicate recovery: the POST committed server-side but this device
                    // never saved the remote id. Adopt the local row instead of inserting
                    // a second sale with the same identity.
                    Sale orphan = db.saleDao().getUnlinkedSale(sr.getAndroidId(), sr.getInvoiceUid());
                    if (orphan != null) {
                        db.saleDao().linkPendingSale(orphan.id, sr.getId());
                        return;
                    }
                }
                // Rows for which keepLocalOnPull is true are never overwritten. If such a row is
                // marked synced (0) but its backendStatus differs from the backend's status, it is
                // set back to 1 so that a later push resends it.
                if (existing != null && existing.keepLocalOnPull()) {
                    // The local sale is authoritative; re-queue it if its status differs from the backend.
                    if (existing.syncStatus == 0 && !existing.backendStatus().equals(sr.getStatus())) {
                        db.saleDao().updateSyncStatus(existing.id, 1);
                    }
                    return;
                }
                Sale sale = toSale(db, sr);
                long saleId;
                if (existing != null) {
                    sale.id = existing.id;
                    // Pulled rows are stored as synced (0), whether updated or inserted.
                    sale.syncStatus = 0;
                    db.saleDao().update(sale);
                    saleId = existing.id;
                } else {
                    sale.syncStatus = 0;
                    saleId = db.saleDao().insert(sale);
                }
                // Items are replaced, not merged. All local items of the sale are deleted and
                // rebuilt from the response, so their local ids change on every pull.
                db.saleDao().deleteItemsForSale(saleId);
                List<SaleItem> items = toSaleItems(db, saleId, sr);
                if (!items.isEmpty()) {
                    db.saleDao().insertAll(items);
                }
            });
        }
        LogHelper.d(TAG, "Pulled " + all.size() + " sales");
        // Both sequences are raised after the loop. For sale_items the maximum is taken over sale
        // and item android ids together.
        updateSequenceFromMaxAndroidId(db, "sales", all);
        updateSequenceFromMaxAndroidId(db, "sale_items", all);
    }

    /**
     * Unlike the catalog variants, a non-numeric android id throws inside the try, so the whole
     * update for that table is skipped with a warning.
     */
    private static void updateSequenceFromMaxAndroidId(AppDatabase db, String tableName, List<SaleResponse> all) {
        try {
            long maxAndroidId = 0;
            for (SaleResponse sr : all) {
                String androidIdStr = sr.getAndroidId();
                if (androidIdStr != null) {
                    long androidId = Long.parseLong(androidIdStr);
                    if (androidId > maxAndroidId) maxAndroidId = androidId;
                }
                if ("sale_items".equals(tableName) && sr.getItems() != null) {
                    for (SaleItemResponse ir : sr.getItems()) {
                        String itemAndroidIdStr = ir.getAndroidId();
                        if (itemAndroidIdStr != null) {
                            long itemAndroidId = Long.parseLong(itemAndroidIdStr);
                            if (itemAndroidId > maxAndroidId) maxAndroidId = itemAndroidId;
                        }
                    }
                }
            }
            updateSequence(db, tableName, maxAndroidId);
        } catch (Exception e) {
            LogHelper.w(TAG, "Failed to update sqlite_sequence for " + tableName, e);
        }
    }

    /**
     * Rewrites the AUTOINCREMENT counter for tableName so that new local ids start above maxId.
     * For example, maxId 40 makes the next insert get an id of at least 41. A zero or negative
     * maxId is a no-op. Only an existing sqlite_sequence row is updated, and SQLite creates that
     * row on the table's first insert. Failures are logged, not thrown.
     */
    private static void updateSequence(AppDatabase db, String tableName, long maxId) {
        if (maxId <= 0) return;
        try {
            db.getOpenHelper().getWritableDatabase().execSQL(
                    "UPDATE sqlite_sequence SET seq = ? WHERE name = ?",
                    new Object[]{maxId, tableName});
            LogHelper.d(TAG, "Updated sqlite_sequence for " + tableName + " to " + maxId);
        } catch (Exception e) {
            LogHelper.w(TAG, "Failed to update sqlite_sequence for " + tableName, e);
        }
    }

    // ================================================================
    // Live (in-memory, non-persisted) sales for the Reports screen
    // ================================================================

    /** Holder for live backend sales — NOT persisted to the local DB. */
    public static class LiveSalesData {
        /**
         * Sales built from backend records with synthetic ids 1 to n. Their customer, branch and
         * user ids point at local rows wherever those resolved.
         */
        public final List<Sale> sales;
        /** Items keyed by the synthetic sale id used in {@link #sales}. */
        public final Map<Long, List<SaleItem>> itemsBySale;
        /**
         * Stores both references as given; the holder itself does no copying.
         */
        public LiveSalesData(List<Sale> sales, Map<Long, List<SaleItem>> itemsBySale) {
            this.sales = sales;
            this.itemsBySale = itemsBySale;
        }
    }

    /**
     * Fetches all sales from the backend and converts them to in-memory {@link Sale} / {@link SaleItem}
     * rows with synthetic ids. The local {@code sales} table is not touched. Returns null on error.
     */
    public static LiveSalesData fetchLiveSalesForReports(Context context) {
        try {
            AppDatabase db = AppDatabaseProvider.get(context);
            List<SaleResponse> all = fetchSalesAll(context);
            List<Sale> sales = new ArrayList<>();
            Map<Long, List<SaleItem>> itemsBySale = new HashMap<>();
            // Synthetic ids start at 1 and increase with each sale, so each id keys exactly one
            // item list. They are unrelated to local sale ids.
            long nextId = 1;
            for (SaleResponse sr : all) {
                Sale sale = toSale(db, sr);
                sale.id = nextId; // explicit, unique, positive — never 0
                sale.syncStatus = 0; // mark as synced for UI display
                sales.add(sale);
                // Items get the synthetic id as their saleId, so they line up with the map key.
                itemsBySale.put(nextId, toSaleItems(db, nextId, sr));
                nextId++;
            }
            return new LiveSalesData(sales, itemsBySale);
        } catch (Exception e) {
            Log.e(TAG, "fetchLiveSalesForReports failed", e);
            return null;
        }
    }

    /**
     * Builds an unsaved Sale from a backend record and leaves id and syncStatus for the caller.
     * Remote customer, branch and user ids become local ids, or null when no local row matches.
     */
    private static Sale toSale(AppDatabase db, SaleResponse sr) {
        Sale sale = new Sale();
        sale.remoteId = sr.getId();
        sale.customerId = resolveCustomerLocalId(db, sr.getCustomerId());
        sale.customerBranchId = resolveBranchLocalId(db, sr.getCustomerBranchId());
        sale.invoiceMark = sr.getInvoiceMark();
        sale.invoiceUid = sr.getInvoiceUid();
        sale.qrUrl = sr.getQrUrl();
        sale.timestamp = parseTimestamp(sr.getTimestamp());
        sale.totalAmount = sr.getTotalAmount();
        sale.paymentMethodName = sr.getPaymentMethodName();
        sale.paymentMethodBehavior = sr.getPaymentMethodBehavior();
        sale.documentTypeName = sr.getDocumentTypeName();
        sale.documentTypeSeries = sr.getDocumentTypeSeries();
        sale.documentNumber = sr.getDocumentNumber();
        sale.documentTypeCode = sr.getDocumentTypeCode();
        sale.totalNetValue = sr.getTotalNetValue();
        sale.totalVatAmount = sr.getTotalVatAmount();
        sale.totalGrossAmount = sr.getTotalGrossAmount();
        sale.paymentMethodCode = sr.getPaymentMethodCode();
        sale.comments = sr.getComments();
        sale.providerDetailsJson = sr.getProviderDetailsJson();
        sale.tipAmount = sr.getTipAmount();
        // A missing backend status counts as NORMAL.
        String backendStatus = sr.getStatus() != null ? sr.getStatus() : "NORMAL";
        Sale existing = db.saleDao().getByRemoteId(sr.getId());
        // Status precedence: a terminal local status wins, then PENDING_AADE_MARK maps to local
        // NORMAL, and any other status is copied with syncStatusStr set to ONLINE_SUCCESS. For
        // example, a locally refunded sale whose backend status is NORMAL stays refunded.
        if (existing != null && isTerminalStatus(existing.status)) {
            // Do not let a backend snapshot reopen a locally refunded/voided/cancelled sale.
            sale.status = existing.status;
            sale.syncStatusStr = existing.syncStatusStr;
        } else if ("PENDING_AADE_MARK".equals(backendStatus)) {
            // A sale still waiting for its AADE mark is NORMAL locally; the raw backend
            // value is kept in syncStatusStr.
            sale.status = "NORMAL";
            sale.syncStatusStr = backendStatus;
        } else {
            sale.status = backendStatus;
            sale.syncStatusStr = "ONLINE_SUCCESS";
        }
        sale.movePurpose = sr.getMovePurpose();
        sale.vehicleNumber = sr.getVehicleNumber();
        sale.withholdingTaxCategory = sr.getWithholdingTaxCategory();
        sale.withholdingTaxPercent = sr.getWithholdingTaxPercent();
        sale.withheldAmount = sr.getWithheldAmount();
        // A user missing locally, or a null backend user id, gives a null userId.
        User u = sr.getUserId() != null ? db.userDao().getByRemoteId(sr.getUserId()) : null;
        sale.userId = u != null ? u.getId() : null;
        return sale;
    }

    /** Statuses that close a sale locally; they are kept across background sync. */
    private static boolean isTerminalStatus(String status) {
        // The check is case-insensitive, so "voided" and "VOIDED" both count. Null never counts.
        if (status == null) return false;
        String normalized = status.toUpperCase();
        return normalized.equals("REFUNDED") || normalized.equals("VOIDED") ||
                normalized.equals("CANCELLED");
    }

    private static List<SaleItem> toSaleItems(AppDatabase db, long saleId, SaleResponse sr) {
        List<SaleItem> items = new ArrayList<>();
        if (sr.getItems() == null) return items;
        for (SaleItemResponse ir : sr.getItems()) {
            SaleItem item = new SaleItem();
            item.saleId = saleId;
            item.name = ir.getName();
            item.quantity = ir.getQuantity();
            item.price = ir.getPrice();
            // Unit price is derived as price divided by quantity, so price 10 with quantity 4
            // gives 2.5. With quantity 0 the price itself is kept, to avoid dividing by zero.
            item.unitPrice = ir.getQuantity() != 0 ? ir.getPrice() / ir.getQuantity() : ir.getPrice();
            item.discountPercentage = 0;
            item.vatPercentage = ir.getVatPercentage();
            item.vatAmount = ir.getVatAmount();
            item.notes = ir.getNotes();
            Department d = findDepartmentByRemoteId(db, ir.getProductId());
            // -1 marks an item whose product has no local department.
            item.departmentId = d != null ? d.getId() : -1;
            items.add(item);
        }
        return items;
    }

    /**
     * A null remote id and an unknown remote id both give null.
     */
    private static Long resolveCustomerLocalId(AppDatabase db, String customerRemoteId) {
        if (customerRemoteId == null) return null;
        Customer c = db.customerDao().getCustomerByRemoteId(customerRemoteId);
        return c != null ? c.id : null;
    }

    /**
     * Same rule for branches: null or unknown remote ids give null.
     */
    private static Long resolveBranchLocalId(AppDatabase db, String branchRemoteId) {
        if (branchRemoteId == null) return null;
        CustomerBranch b = db.customerDao().getBranchByRemoteId(branchRemoteId);
        return b != null ? b.id : null;
    }

    /**
     * Null, empty or any text that Instant.parse rejects gives 0, the epoch, instead of throwing.
     */
    private static long parseTimestamp(String iso) {
        if (iso == null || iso.isEmpty()) return 0L;
        try {
            return Instant.parse(iso).toEpochMilli();
        } catch (Exception e) {
            return 0L;
        }
    }
}
