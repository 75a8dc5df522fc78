/*
 * Where the launcher leads (AppStart's steps): a fresh install to the login screen, whose licence
 * login the backend stand-in refuses; a licensed device to the setup wizard until setup is complete,
 * then to the main menu, whose session check refuses the stand-in's expired licence.
 */
package com.lanmerix.easycash.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.LoginActivity;
import com.lanmerix.easycash.activities.MainMenuActivity;
import com.lanmerix.easycash.activities.SetupWizardActivity;
import com.lanmerix.easycash.activities.SplashActivity;
import com.lanmerix.easycash.activities.UpdateActivity;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Each test starts at the launcher through AppStart.launch and moves one screen at a time with
 * AppStart.next. next settles the current screen for at most WAIT_MS of real time and returns null
 * if no app activity was started. The chained .get() then throws NullPointerException, so a screen
 * that never leaves fails the test instead of hanging.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Real-time limit, in milliseconds, for each hop and wait; the main looper's clock advances
     * separately in AppStart.runUntil.
     */
    private static final long WAIT_MS = 5000;

    private final Context context = AppStart.context();
    private BackendStandIn server;

    @Before
    public void startStandIn() throws Exception {
        // Besides starting the server, this commits backend_base_url so every app call in the test
        // reaches it and server.requests() records it.
        server = AppStart.startBackend(context);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void freshInstallLandsOnLoginWhoseLicenceLoginIsRefused() throws Exception {
        ActivityController<? extends Activity> splash = AppStart.launch();
        assertTrue(splash.get() instanceof SplashActivity);

        Activity login = AppStart.next(splash, WAIT_MS).get();
        assertEquals(LoginActivity.class, login.getClass());
        // The splash makes the update-info request before handing over to login, so the request is
        // already logged when next returns.
        assertTrue(server.requests().contains("GET app/releases/update-info.json"));

        AppStart.loginWith(login, "demo", "demo");
        // runUntil keeps idling the main looper until the toast text matches; after WAIT_MS it
        // returns false, so assertTrue fails rather than the test hanging.
        assertTrue(AppStart.runUntil(
                () -> "Invalid license credentials".equals(ShadowToast.getTextOfLatestToast()), WAIT_MS));
        assertTrue(server.requests().contains("POST auth/license/login"));
        // A refused licence login stores no token and leaves the login screen open for another
        // try.
        assertFalse(TokenManager.getInstance(context).hasToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void licensedDeviceGoesToSetupWizardUntilSetupIsComplete() throws Exception {
        // A token and company settings, but pref_is_setup_complete false, which sends the launcher
        // to the wizard.
        licensedDevice(false);
        Activity next = AppStart.next(AppStart.launch(), WAIT_MS).get();
        assertEquals(SetupWizardActivity.class, next.getClass());

        // Offline, the splash holds at its no-connection dialog and retries until the network is back.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored at 555 after the offline run.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the splash finds itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<? extends Activity> splash = AppStart.launch();
        // settle returns null after 1000 ms because the splash starts nothing while offline; the
        // shorter wait keeps this check quick.
        assertNull(AppStart.settle(splash.get(), 1000, new ArrayList<>()));
        // describe lists the texts of shown dialogs, so finding the title string means the
        // no-connection dialog is on screen.
        assertTrue(AppStart.describe(splash.get()).contains(context.getString(R.string.dialog_no_internet_title)));
        shadowOf(cm).setActiveNetworkInfo(network);
        // The same splash controller is advanced, not relaunched, so reaching the wizard shows
        // that the splash retried by itself once the network returned.
        assertEquals(SetupWizardActivity.class, AppStart.next(splash, WAIT_MS).get().getClass());
    }

    @Test
    public void setUpDeviceGoesToMainMenuWhoseSessionCheckRefusesTheExpiredLicence() throws Exception {
        licensedDevice(true);
        // The till user who signed in last: SessionManager keeps the id, SplashActivity recovers the user.
        User manager = new User("Manager", "1234", "MANAGER", true);
        // The insert runs on another executor thread, and get() blocks until it returns the
        // generated row id.
        long id = Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getDatabase(context).userDao().insert(manager)).get();
        // The id goes under current_user_id in the session preferences, where the comment above
        // says SessionManager keeps it, so the splash can recover the user.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putInt("current_user_id", (int) id).commit();

        ActivityController<? extends Activity> menu = AppStart.next(AppStart.launch(), WAIT_MS);
        assertEquals(MainMenuActivity.class, menu.get().getClass());

        // Second hop, from the menu: its session check asks GET devices/lic-1, and the refused
        // licence sends it back to LoginActivity.
        ActivityController<? extends Activity> after = AppStart.next(menu, WAIT_MS);
        assertNotNull("the session check refuses", after);
        assertEquals(LoginActivity.class, after.get().getClass());
        assertTrue(server.requests().contains("GET devices/lic-1"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The refusal also drops the saved token, so the next launch would start without a
        // licence.
        assertFalse(TokenManager.getInstance(context).hasToken());
    }

    @Test
    public void newerReleaseLeadsToUpdateScreen() throws Exception {
        // Publishes a release that the splash's update-info check treats as newer than the
        // installed app.
        server.publishRelease(11271306, "1.1", "Fixes", false);
        Activity next = AppStart.next(AppStart.launch(), WAIT_MS).get();
        assertEquals(UpdateActivity.class, next.getClass());
        // The splash passes proceed_to_main true, so the update screen is told to continue to the
        // main flow afterwards.
        assertTrue(next.getIntent().getBooleanExtra("proceed_to_main", false));
    }

    /** What a licensed device holds after its licence login: the token and ids, and the store's settings. */
    private void licensedDevice(boolean setupComplete) {
        // addDevice returns the device's JSON, whose store_id and device_id are stored with the
        // token, as after a real licence login.
        JsonObject device = server.addDevice("lic-1", "tok");
        // Expiry is 30 days ahead, so the token is unexpired locally; the token string matches the
        // one the server registered for lic-1.
        TokenManager.getInstance(context).saveTokenInfo("tok", "bearer",
                Instant.now().plus(30, ChronoUnit.DAYS).toString(), "lic-1",
                device.get("store_id").getAsString(), device.get("device_id").getAsString());
        // The store's company settings are set together with pref_is_setup_complete, the flag that
        // chooses between the wizard and the main menu.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("license_expiry", Instant.now().plus(30, ChronoUnit.DAYS).toString())
                .putString("company_name", "Demo Store")
                .putString("company_vat_number", "999999999")
                .putString("company_street", "Main Street 1")
                .putBoolean("pref_is_setup_complete", setupComplete)
                .commit();
    }
}
