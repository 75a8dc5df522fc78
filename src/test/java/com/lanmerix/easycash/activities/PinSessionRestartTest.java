/*
 * Checks that a PIN login on PinActivity survives an application restart and that logout ends it.
 * Two users are seeded through off(...), which returns the block's value. Anna then logs in, and
 * AppTestSupport.stopApplication/startApplication simulate a fresh process. SplashActivity must
 * rebuild the SessionManager session for Anna, while after logout recoverSession finds no one. The
 * backend server is started only for the splash step, and tearDown stops it if it was started.
 */
package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.AppTestSupport.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.AppTestSupport;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A PIN login on PinActivity survives a new start of the app (SplashActivity recovers it); logout forgets it. */
@RunWith(RobolectricTestRunner.class)
public class PinSessionRestartTest {

    private BackendStandIn backend;

    @After
    public void tearDown() {
        // backend stays null if the test fails before the restart step.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void pinLoginSurvivesRestartUntilLogout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getDatabase(app);
        // Bob is created with false in the last argument and is refused below as inactive; Anna
        // has true. Insert returns the row id as a long, and it is cast to int so it compares with
        // getId().
        int annaId = off(() -> {
            db.userDao().insert(new User("Bob", "2222", "CASHIER", false));
            return (int) db.userDao().insert(new User("Anna", "1111", "MANAGER", true));
        });

        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        EditText pinField = pin.findViewById(R.id.et_pin);
        Button login = pin.findViewById(R.id.btn_login);
        // An inactive user's PIN is refused and the field emptied.
        pinField.setText("2222");
        login.performClick();
        // The PIN check reports through a toast asynchronously, so the test waits for the
        // wrong-PIN message.
        AppTestSupport.waitUntil(() -> pin.getString(R.string.msg_wrong_pin).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pinField.getText().toString());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        pinField.setText("1111");
        login.performClick();
        // A successful login finishes PinActivity and starts MainMenuActivity.
        AppTestSupport.waitUntil(pin::isFinishing);
        assertEquals(annaId, SessionManager.getInstance().getCurrentUser().getId());
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        // A new start: the in-memory session is gone until SplashActivity recovers it.
        AppTestSupport.stopApplication();
        AppTestSupport.startApplication();
        assertFalse(SessionManager.getInstance().isLoggedIn());
        backend = BackendStandIn.start();
        // SplashActivity reads backend_base_url from the default preferences, so it is written
        // before the activity is built; commit() writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backend_base_url", backend.baseUrl()).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Recovery finishes asynchronously after SplashActivity starts.
        AppTestSupport.waitUntil(() -> SessionManager.getInstance().isLoggedIn());
        assertEquals(annaId, SessionManager.getInstance().getCurrentUser().getId());
        // Anna was created with the MANAGER role, so the recovered session must report a manager.
        assertTrue(SessionManager.getInstance().isManager());

        // After logout a new start recovers no one.
        SessionManager.getInstance().logout(app);
        AppTestSupport.stopApplication();
        AppTestSupport.startApplication();
        // recoverSession is called directly, with no SplashActivity. The block returns null only
        // because off(...) expects a value.
        off(() -> { SessionManager.getInstance().recoverSession(app); return null; });
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
