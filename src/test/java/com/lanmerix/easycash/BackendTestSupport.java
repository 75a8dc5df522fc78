package com.lanmerix.easycash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.standin.BackendStandIn;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the backend tests: the stand-in backend on loopback with the app pointed at it,
 * the state a licensed device holds, database calls off the main thread and bounded waits.
 */
public final class BackendTestSupport {

    public static final String LICENCE_ID = "lic-1";
    public static final String DEVICE_TOKEN = "device-token";

    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    private BackendTestSupport() {
    }

    /** Starts the stand-in and points the app's backend_base_url setting at it. */
    public static BackendStandIn startBackend(Context context) throws Exception {
        BackendStandIn server = BackendStandIn.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("backend_base_url", server.baseUrl()).commit();
        return server;
    }

    /**
     * What a licensed device holds after its licence login: TokenManager's token and ids and the
     * company preferences LicenseSessionHelper saves, with the setup wizard done.
     */
    public static void licensedDevice(Context context, BackendStandIn server) {
        JsonObject device = server.addDevice(LICENCE_ID, DEVICE_TOKEN);
        TokenManager.getInstance(context).saveTokenInfo(DEVICE_TOKEN, "bearer",
                Instant.now().plus(30, ChronoUnit.DAYS).toString(), LICENCE_ID,
                device.get("store_id").getAsString(), device.get("device_id").getAsString());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("company_name", "Test Store")
                .putString("company_vat_number", "094019245")
                .putString("company_street", "Ermou")
                .putString("company_street_number", "10")
                .putString("company_city", "Athens")
                .putString("company_postal_code", "10563")
                .putString("company_phone", "2100000000")
                .putBoolean("pref_is_setup_complete", true)
                .commit();
    }

    /** Runs a database call off the main thread (Room refuses it there) and returns its result. */
    public static <T> T db(Context context, DbCall<T> call) throws Exception {
        AppDatabase db = AppDatabase.getDatabase(context);
        return DB.submit((Callable<T>) () -> call.run(db)).get(10, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds, failing after a few seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** waitFor over a database read. */
    public static void waitForDb(Context context, String what, DbCall<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            try {
                return Boolean.TRUE.equals(db(context, condition));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Picks a dropdown item as a user does: opens the list and taps the row. */
    public static void pick(android.widget.AutoCompleteTextView view, int position) throws Exception {
        view.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        if (!((android.widget.ListPopupWindow) popup.get(view)).performItemClick(position)) {
            fail("Dropdown row " + position + " could not be tapped");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof JsonObject || v instanceof com.google.gson.JsonArray) o.add(k, (com.google.gson.JsonElement) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    public interface DbCall<T> {
        T run(AppDatabase db) throws Exception;
    }
}
