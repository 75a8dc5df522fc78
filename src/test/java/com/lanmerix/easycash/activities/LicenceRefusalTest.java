package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.BackendTestSupport.db;
import static com.lanmerix.easycash.BackendTestSupport.licensedDevice;
import static com.lanmerix.easycash.BackendTestSupport.startBackend;
import static com.lanmerix.easycash.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The licence checks refuse on the stand-in backend, whose licences are never valid. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRefusalTest {

    private Context context;
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startBackend(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job: licence login on a fresh install is refused; no token is kept and the refusal shows. */
    @Test
    public void licenceLoginIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("shop@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();

        // Any toast counts as the end of the login attempt, and its text is checked next.
        waitFor("the refusal toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid license credentials", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().contains("POST auth/license/login"));
        assertFalse(TokenManager.getInstance(context).hasToken());
        // The refusal keeps the user on the login screen, with no activity started.
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** Job: MainMenuActivity's session check on a licensed device refuses the expired licence. */
    @Test
    public void mainMenuSessionCheckRefusesExpiredLicence() throws Exception {
        // Sets up a licensed device against this server, so the menu's session check has a device
        // licence to query.
        licensedDevice(context, server);
        User manager = new User("Maria", "4321", "MANAGER", true);
        // insert returns a boxed long row id, so it is unboxed to long, then narrowed to int for
        // the User id before login.
        manager.id = (int) (long) db(context, d -> d.userDao().insert(manager));
        SessionManager.getInstance().login(context, manager);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(context, MainMenuActivity.class)).setup().get();

        // The refused check finishes the menu, so the test polls isFinishing.
        waitFor("the session check to refuse", menu::isFinishing);
        assertFalse(TokenManager.getInstance(context).hasToken());
        // The refusal sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The toast is expected to contain "λήξει", and its text is the failure message if it does
        // not.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("λήξει"));
        assertTrue(server.requests().contains("GET devices/" + com.lanmerix.easycash.BackendTestSupport.LICENCE_ID));
    }
}
