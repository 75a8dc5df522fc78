/*
 * Builds the shared starting state for the sale integration tests on the Robolectric application
 * context. A BackendStandIn server gets one registered device, whose token, store id and device id
 * go into TokenManager. Default SharedPreferences mark setup as complete and hold company data and
 * the Simply demo e-invoicing settings. The database is seeded with receipt type 11.1 and one 24%
 * department. Helper methods then add provider URL rows, payment methods or a credit note type,
 * drive the settings, payment-method, sale and sale-detail screens as a user would, and wait on
 * asynchronous work by idling the main looper.
 */
package com.lanmerix.easycash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.activities.EInvoicingSettingsActivity;
import com.lanmerix.easycash.activities.PaymentMethodEditActivity;
import com.lanmerix.easycash.activities.SaleDetailActivity;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.persistence.SystemOptionEntity;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.lanmerix.easycash.viewmodels.ViewModelFactory;
import com.lanmerix.standin.BackendStandIn;
import com.google.gson.JsonObject;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared setup of the sale integration tests: a licensed device on the backend stand-in, the
 * settings EInvoicingSettingsActivity saves for Simply (demo environment), a retail receipt type,
 * one 24% department, and system_options provider_url rows pointing the app at stand-ins.
 */
public final class SaleIntegrationSetup {

    /**
     * The value stored as einvoicing_api_key in the constructor.
     */
    public static final String API_KEY = "simply-key-1";

    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken from getDatabase on the same application context that the activities here are built
     * on, and used only inside onDb, off the main thread.
     */
    public final AppDatabase db = AppDatabase.getDatabase(context);
    public final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    public final BackendStandIn backend;

    /**
     * All seeding finishes before the constructor returns: commit writes the preferences
     * synchronously, and the database insert is awaited through onDb, so any activity built
     * afterwards sees the data.
     */
    public SaleIntegrationSetup() throws Exception {
        backend = BackendStandIn.start();
        JsonObject device = backend.addDevice("lic-1", "tok");
        // The license id and token match the device just registered with addDevice, and the store
        // and device ids come from that device's JSON.
        TokenManager.getInstance(context).saveTokenInfo("tok", "bearer", "2999-01-01T00:00:00Z", "lic-1",
                device.get("store_id").getAsString(), device.get("device_id").getAsString());
        // backend_base_url holds the server's own URL, and mydata_monitoring_enabled is switched
        // off.
        prefs.edit()
                .putString("backend_base_url", backend.baseUrl())
                .putBoolean("pref_is_setup_complete", true)
                .putBoolean("mydata_monitoring_enabled", false)
                .putString("company_name", "Δοκιμή ΑΕ")
                .putString("company_vat_number", "099999999")
                .putString("company_street", "Οδός 1")
                .putString("company_city", "Αθήνα")
                .putString("company_postal_code", "10431")
                .putString("default_doc_type", "11.1")
                .putString("einvoicing_provider", "SIMPLY")
                .putString("einvoicing_environment", "DEMO")
                .putString("einvoicing_api_key", API_KEY)
                .commit();
        onDb(() -> {
            // The receipt type uses code 11.1, the same code written as default_doc_type above.
            db.documentTypeDao().insert(new DocumentType("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", true, true,
                    "ΑΛΠ", 1, "NONE", "E3_561_003", true));
            // saleScreenWithAmount taps the first department row, which is this department while
            // it is the only one inserted.
            Department d = new Department();
            d.setName("Προϊόντα 24%");
            d.setLabel("Προϊόντα 24%");
            d.setVatRate("24%");
            d.setVatCategory("1");
            d.setAadeCategory("category1_1");
            d.setMeasurementUnit("1");
            db.departmentDao().insert(d);
            return null;
        });
    }

    /** Points ConfigProvider's provider_url slugs at the given URLs, as a system-options pull does. */
    public void providerUrls(String... slugAndUrl) throws Exception {
        List<SystemOptionEntity> rows = new ArrayList<>();
        for (int i = 0; i < slugAndUrl.length; i += 2) {
            SystemOptionEntity o = new SystemOptionEntity();
            o.id = "opt-" + slugAndUrl[i];
            o.category = "provider_url";
            o.slug = slugAndUrl[i];
            o.label = slugAndUrl[i + 1];
            rows.add(o);
        }
        // The rows are written before the reload below, so ConfigProvider reads them when it
        // reloads.
        onDb(() -> {
            db.systemOptionDao().insertAll(rows);
            return null;
        });
        // After the application's own start-up reload, which runs on the same executor.
        com.lanmerix.easycash.utils.AppExecutorService.getDbExecutor()
                .submit(() -> ConfigProvider.reload(context)).get();
    }

    /**
     * Picks the provider by its label on EInvoicingSettingsActivity, types the credentials and
     * saves, as a user does; waits for the screen's configuration pull before typing and for the
     * push after saving.
     */
    public void saveProviderSettings(String providerLabel, String apiKey, String username, String password) throws Exception {
        EInvoicingSettingsActivity activity = Robolectric.buildActivity(EInvoicingSettingsActivity.class).setup().get();
        // Waits on an empty task submitted to the database executor. waitFor(() -> true) then
        // idles the main looper exactly once, because its condition holds at the first check, so
        // results posted back to the main thread are delivered before the fields are typed.
        com.lanmerix.easycash.utils.AppExecutorService.getDbExecutor().submit(() -> { }).get();
        waitFor(() -> true);
        Spinner providers = activity.findViewById(R.id.spinner_provider);
        // Selects each position whose item equals the label, so the last match wins. If nothing
        // matches, the spinner keeps its current selection and no error is raised.
        for (int i = 0; i < providers.getCount(); i++) {
            if (providerLabel.equals(providers.getItemAtPosition(i))) providers.setSelection(i);
        }
        ((EditText) activity.findViewById(R.id.edit_text_api_key)).setText(apiKey);
        ((EditText) activity.findViewById(R.id.edit_text_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        activity.findViewById(R.id.save_button).performClick();
        // Saving finishes the screen. The same drain-and-idle step then follows, so the push begun
        // by the save gets to run before the method returns.
        waitFor(activity::isFinishing);
        com.lanmerix.easycash.utils.AppExecutorService.getDbExecutor().submit(() -> { }).get();
        waitFor(() -> true);
    }

    public int addPaymentMethod(String name, String behavior, String code, String configJson) throws Exception {
        // Inserts straight into the database without any screen, as an active method. The id is
        // then found by name, so the name should not already be in use.
        return onDb(() -> {
            PaymentMethod pm = new PaymentMethod(name, behavior, code, true, 0);
            pm.setProviderConfigJson(configJson);
            db.paymentMethodDao().insert(pm);
            return db.paymentMethodDao().getByName(name).getId();
        });
    }

    /**
     * Makes a new payment method on PaymentMethodEditActivity, started as the list's add button
     * starts it: types the name, picks the behaviour's entry and "POS / e-POS", lets fill work the
     * behaviour's settings, saves and returns the saved method.
     */
    public PaymentMethod paymentMethodOnScreen(String name, String behaviorEntry, Consumer<PaymentMethodEditActivity> fill) throws Exception {
        // The explicit intent carries no extras, as for a new method.
        PaymentMethodEditActivity edit = Robolectric.buildActivity(PaymentMethodEditActivity.class,
                new Intent(context, PaymentMethodEditActivity.class)).setup().get();
        type(edit, R.id.edit_text_name, name);
        ScreenTestSupport.pick(edit.findViewById(R.id.spinner_behavior), behaviorEntry);
        ScreenTestSupport.pick(edit.findViewById(R.id.spinner_mydata_payment_code), "POS / e-POS");
        // fill runs after the behaviour pick, so it can reach fields that only that behaviour's
        // settings show.
        fill.accept(edit);
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        // The row is looked up by the typed name after the screen has finished.
        return onDb(() -> db.paymentMethodDao().getByName(name));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the sale screen and rings up the amount through the keypad and the department button. */
    public SaleActivity saleScreenWithAmount(String digits) {
        SaleActivity activity = Robolectric.buildActivity(SaleActivity.class).setup().get();
        RecyclerView departments = activity.findViewById(R.id.rv_departments);
        // Waits until department rows are laid out and a document type is selected, so that both
        // are ready before any key is tapped.
        waitFor(() -> departments.getChildCount() > 0 && viewModel(activity).getSelectedDocumentType().getValue() != null);
        for (char c : digits.toCharArray()) {
            // Keypad ids are "btn_" plus the character, so "12" taps btn_1 and then btn_2. A
            // character with no such id gives identifier 0 and no view to click.
            int id = activity.getResources().getIdentifier("btn_" + c, "id", context.getPackageName());
            activity.findViewById(id).performClick();
        }
        View item = departments.getChildAt(0);
        // A row may contain a btn_department view or be the clickable view itself, so the code
        // falls back to the row.
        View button = item.findViewById(R.id.btn_department);
        (button != null ? button : item).performClick();
        // The amount has been rung up once the view model's cart list is non-null and not empty.
        waitFor(() -> viewModel(activity).getCartItems().getValue() != null
                && !viewModel(activity).getCartItems().getValue().isEmpty());
        return activity;
    }

    /**
     * Adds the retail credit note type, opens the sale's detail screen, taps refund and picks the
     * option at the given position, checking that it carries the given label.
     */
    public void pickRefundOption(long saleId, int position, int label) throws Exception {
        // Credit note type 11.4 is inserted before the detail screen opens, so it already exists
        // when the refund options are offered.
        onDb(() -> {
            db.documentTypeDao().insert(new DocumentType("11.4", "ΠΙΣΤΩΤΙΚΟ ΣΤΟΙΧΕΙΟ ΛΙΑΝΙΚΗΣ", true, false, "ΠΣΛ", 1, "NONE", "E3_561_003", true));
            return null;
        });
        SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class,
                new Intent(context, SaleDetailActivity.class).putExtra(SaleDetailActivity.EXTRA_SALE_ID, saleId)).setup().get();
        View refund = detail.findViewById(R.id.btn_sale_detail_refund);
        // The refund button is visible only once the sale has loaded, so the test waits before
        // tapping it.
        waitFor(() -> refund.getVisibility() == View.VISIBLE);
        refund.performClick();
        // The refund tap shows a platform AlertDialog with a list. label is a string resource id,
        // compared with the adapter item at position.
        ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Assert.assertEquals(detail.getString(label), options.getAdapter().getItem(position));
        // Passing the adapter's own row view with the position calls the dialog's item listener,
        // just as a tap on that row would.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    public static SaleViewModel viewModel(SaleActivity activity) {
        // The provider is scoped to the activity, so it returns the SaleViewModel already stored
        // for that activity rather than a fresh one, if one exists.
        return new ViewModelProvider(activity, new ViewModelFactory(activity.getApplication())).get(SaleViewModel.class);
    }

    public <T> T onDb(Callable<T> work) throws Exception {
        // Every call makes a new single-thread executor and blocks for the result, so Room never
        // runs on the main thread. An exception thrown in work comes back wrapped in
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Polls for up to 10 s, idling the main looper between checks. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked after each idle, and the deadline only
        // after a failed check.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before each check runs callbacks that background work has posted, which the
            // condition may depend on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                // The 20 ms sleep between polls lets background threads make progress. An
                // interrupt turns into a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void stop() {
        backend.stop();
    }
}
