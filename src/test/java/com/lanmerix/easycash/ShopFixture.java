/*
 * Builds one ready-to-sell shop for each test. It starts BackendStandIn and registers a device
 * there, then writes the backend address, company and setup preferences. It saves the token
 * together with the store and device ids the backend returned. It then seeds Room with a manager,
 * two payment methods, four document types and one department, and logs that manager in. The token
 * step needs the device JSON, and the login needs the id the insert writes back, so the order
 * matters. Database work goes through one shared worker thread. waitFor pumps the main looper
 * between polls. Callers call stop to end the backend.
 */
package com.lanmerix.easycash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.standin.BackendStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A licensed, set-up shop for the selling tests: the backend stand-in holds the device, the
 * preferences are those LicenseSessionHelper and the setup wizard leave, and the database holds
 * what SetupWizardActivity creates (manager, cash and on-account methods, the retail, credit-note,
 * payment-receipt and dispatch document types, one 24% department). The manager is logged in.
 */
public final class ShopFixture {

    /**
     * The one worker thread is static and shared by every fixture, so the tests' Room calls run
     * one at a time and never on the main thread; stop does not shut it down.
     */
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    public final BackendStandIn server;
    public final Context ctx = RuntimeEnvironment.getApplication();
    public final AppDatabase db;
    public final User manager;

    public ShopFixture() throws Exception {
        server = BackendStandIn.start();
        // The returned JSON carries the store_id and device_id that the token below is saved with.
        JsonObject device = server.addDevice("lic-1", "tok");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("backend_base_url", server.baseUrl())
                .putString("company_name", "Test Shop")
                .putString("company_vat_number", "123456789")
                .putString("company_street", "Main 1")
                .putString("company_city", "Athens")
                .putString("company_postal_code", "10000")
                .putBoolean("pref_is_setup_complete", true)
                .putString("default_doc_type", "11.1")
                .commit();
        // The license id and token are the ones given to addDevice, which ties the saved session
        // to the device the backend knows.
        TokenManager.getInstance(ctx).saveTokenInfo("tok", "bearer", "2099-01-01T00:00:00Z", "lic-1",
                device.get("store_id").getAsString(), device.get("device_id").getAsString());
        db = AppDatabase.getDatabase(ctx);
        manager = new User("Manager", "1234", "MANAGER", true);
        run(() -> {
            // The insert returns the new row id, and writing it back into manager lets the login
            // and later checks such as sale.userId use it.
            manager.id = (int) db.userDao().insert(manager);
            db.paymentMethodDao().insert(new PaymentMethod("Μετρητά", "cash", "3", true, 0));
            db.paymentMethodDao().insert(new PaymentMethod("Επί Πιστώσει", "ON_ACCOUNT", "5", true, 10));
            db.documentTypeDao().insert(new DocumentType("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", true, true, "ΑΛΠ ", 1, "NONE", "E3_561_003", true));
            db.documentTypeDao().insert(new DocumentType("11.4", "ΠΙΣΤΩΤΙΚΟ ΣΤΟΙΧΕΙΟ ΛΙΑΝΙΚΗΣ", true, false, "ΠΣΛ ", 1, "NONE", "E3_561_003", true));
            db.documentTypeDao().insert(new DocumentType("9.3", "ΔΕΛΤΙΟ ΑΠΟΣΤΟΛΗΣ", false, false, "ΔΑ ", 1, "NONE", "category3", true));
            db.documentTypeDao().insert(new DocumentType("RECEIPT_PAYMENT", "ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ", false, false, "ΕΙΣΠΡ", 1, "NONE", "NONE", true));
            Department d = new Department();
            d.setName("Προϊόντα 24%");
            d.setLabel("Προϊόντα 24%");
            d.setVatRate("24%");
            d.setVatCategory("1");
            d.setAadeCategory("category1_1");
            d.measurementUnit = "1";
            d.setDisplayOrder(100);
            db.departmentDao().insert(d);
            return null;
        });
        SessionManager.getInstance().login(ctx, manager);
    }

    /** Runs Room work off the main thread, as the app must. */
    public <T> T run(Callable<T> work) throws Exception {
        // Blocks until the work ends; an exception thrown inside reaches the caller wrapped in
        // ExecutionException.
        return DB.submit(work).get();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs every task queued on the main looper, so callbacks posted by background work
            // happen before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after a failed check, so a condition that holds at the
            // last poll still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 5 s");
            Thread.sleep(20);
        }
    }

    /** As waitFor, for a condition that reads the database. */
    public void waitForDb(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            try {
                // Each poll goes to the worker thread because the condition reads Room;
                // BooleanSupplier cannot throw checked exceptions, so they are rethrown unchecked.
                return run(condition);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void stop() {
        server.stop();
    }
}
