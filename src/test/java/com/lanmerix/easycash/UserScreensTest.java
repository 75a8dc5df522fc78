/*
 * Drives the user screens end to end on ScreenTestSupport, which provides a signed-in manager,
 * database access and a backend. The first test runs the whole path. The list's add button opens
 * the edit screen, and a three-digit PIN is refused with a toast while the screen stays open. A
 * four-digit PIN saves a cashier, who is stored locally, pushed to the backend and shown in the
 * list after a pause and resume. After logout the PIN screen refuses a wrong PIN and then signs
 * the cashier in. The second test checks that a user who exists only on the backend appears when
 * the list opens.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.startNext;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.lanmerix.easycash.activities.MainMenuActivity;
import com.lanmerix.easycash.activities.PinActivity;
import com.lanmerix.easycash.activities.UserEditActivity;
import com.lanmerix.easycash.activities.UserListActivity;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a manager adds a cashier with a PIN, sees them listed, and the cashier signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own support object with a manager signed in, and tearDown stops it.
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void cashierCreatedListedAndSignsInWithPin() throws Exception {
        ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class).setup();
        list.get().findViewById(R.id.fab_add_user).performClick();
        // startNext opens the screen that the add button's click just launched from the list.
        UserEditActivity edit = startNext(list.get(), UserEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.edit_text_name)).setText("Maria");
        ((EditText) edit.findViewById(R.id.edit_text_pin)).setText("567");
        // The role is picked by its shown label from string resources, not by position.
        ScreenTestSupport.pick(edit.findViewById(R.id.spinner_role), edit.getString(R.string.roles_cashier));

        // A PIN shorter than four digits is refused.
        edit.findViewById(R.id.save_button).performClick();
        // Lets the click's posted work finish before the toast is read.
        idle();
        assertEquals(edit.getString(R.string.toast_user_name_pin_required), ShadowToast.getTextOfLatestToast());
        // The screen stays open so the PIN can be corrected.
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.edit_text_pin)).setText("5678");
        edit.findViewById(R.id.save_button).performClick();
        // Finishing the edit screen is the sign that the save completed.
        waitFor("user saved", edit::isFinishing);
        User cashier = t.db(() -> t.db.userDao().getByName("Maria"));
        // The role is stored as the code CASHIER, not as the label that was picked.
        assertEquals("CASHIER", cashier.getRole());
        assertEquals("5678", cashier.getPin());
        assertTrue(cashier.isActive());
        // The push can end after the screen has closed, so it is polled on its own.
        waitFor("cashier pushed", () -> t.server.records("users").stream()
                .anyMatch(u -> "Maria".equals(u.get("name").getAsString())));

        // Pause and resume make the list load again, as coming back from the edit screen would.
        list.pause().resume();
        waitFor("cashier listed", () -> texts(list.get().findViewById(R.id.recycler_view_users)).contains("Maria"));

        // Logs out so that the PIN screen starts with no current user.
        SessionManager.getInstance().logout(t.ctx);
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        ((EditText) pin.findViewById(R.id.et_pin)).setText("0000");
        pin.findViewById(R.id.btn_login).performClick();
        waitFor("wrong PIN refused", () -> pin.getString(R.string.msg_wrong_pin).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong PIN clears the field and signs nobody in.
        assertEquals("", ((EditText) pin.findViewById(R.id.et_pin)).getText().toString());
        assertNull(SessionManager.getInstance().getCurrentUser());

        ((EditText) pin.findViewById(R.id.et_pin)).setText("5678");
        pin.findViewById(R.id.btn_login).performClick();
        waitFor("signed in", pin::isFinishing);
        // The signed-in user is the new cashier, who is not a manager, and the PIN screen moves on
        // to the main menu.
        assertEquals("Maria", SessionManager.getInstance().getCurrentUser().getName());
        assertFalse(SessionManager.getInstance().isManager());
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usersPulledOnResumeAreListed() throws Exception {
        // This user is added only on the backend before the list opens, so seeing it listed shows
        // that the screen pulled users when it started.
        t.server.add(BackendStandIn.USERS, BackendTestSupport.json("name", "Nikos", "pin", "4321", "role", "CASHIER", "is_active", true));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        waitFor("pulled user listed", () -> texts(list.findViewById(R.id.recycler_view_users)).contains("Nikos"));
    }
}
