/*
 * Walks SetupWizardActivity page by page on a device licensed through ScreenTestSupport, with
 * pref_is_setup_complete reset to false and no user logged in. The pages are step fragments inside
 * a ViewPager2. page waits for a step's fragment to have a view, next taps the wizard's next
 * button and idles, and current reads the pager index, which shows whether a step accepted its
 * input. The first test fills every step, confirms the summary dialog, and checks preferences,
 * database rows and server records. The second sets pref_bootstrap_pulled, goes from the welcome
 * page to the preferences step with one tap, and checks that a user added there is saved.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.lanmerix.easycash.activities.SetupWizardActivity;
import com.lanmerix.easycash.activities.SplashActivity;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.setup.BusinessInfoStepFragment;
import com.lanmerix.easycash.setup.BusinessModeStepFragment;
import com.lanmerix.easycash.setup.PaymentStepFragment;
import com.lanmerix.easycash.setup.PrinterStepFragment;
import com.lanmerix.easycash.setup.SetupPreferencesStepFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 7: the first-run wizard is walked to the end on a licensed device, and creates what it promised. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    private ScreenTestSupport t;
    /**
     * Assigned at the start of each test, before the helpers below read it.
     */
    private SetupWizardActivity wizard;

    @Before
    public void setUp() throws Exception {
        // Built without loggedInManager, so the wizard starts with no local user and the manager
        // comes from the wizard's own PIN step.
        t = new ScreenTestSupport();
        // Overwrites the true that ScreenTestSupport committed, so the wizard runs as on a first
        // start.
        PreferenceManager.getDefaultSharedPreferences(t.ctx).edit().putBoolean("pref_is_setup_complete", false).commit();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private View page(Class<? extends Fragment> step) throws InterruptedException {
        // A step's fragment can exist before its view does, so the wait needs both.
        waitFor(step.getSimpleName() + " shown", () -> find(step) != null && find(step).getView() != null);
        return find(step).requireView();
    }

    private Fragment find(Class<? extends Fragment> step) {
        // Returns the first attached fragment of the step's class, or null if that page has not
        // been created yet.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(f)) return f;
        }
        return null;
    }

    private int current() {
        return ((ViewPager2) wizard.findViewById(R.id.view_pager_setup)).getCurrentItem();
    }

    private void next() {
        wizard.findViewById(R.id.btn_next).performClick();
        // Idling lets the page change, the validation and any toast happen before the next check.
        idle();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void wizardWalkedToCompletionCreatesManagerDataAndSettings() throws Exception {
        wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        next(); // welcome

        View info = page(BusinessInfoStepFragment.class);
        // Next on an empty business info page must leave the pager at index 1 and show
        // msg_fix_errors.
        next();
        assertEquals(1, current());
        assertEquals(wizard.getString(R.string.msg_fix_errors), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_company_title, "Test Bakery");
        type(info, R.id.et_company_profession, "Bakery");
        type(info, R.id.et_company_phone, "2101234567");
        type(info, R.id.et_company_email, "shop@example.com");
        next();

        View mode = page(BusinessModeStepFragment.class);
        assertEquals(2, current());
        // Turning wholesale on leads to types such as 1.1, 2.1 and 5.2 in the count of seven
        // checked below.
        mode.findViewById(R.id.switch_has_wholesale).performClick();
        // The later check expects type 1.1 to have default series "ΤΠ A" from this input of "a".
        type(mode, R.id.et_setup_series, "a");
        next();

        // Turning credit on is expected to create the "Επί Πιστώσει" payment method checked below.
        page(PaymentStepFragment.class).findViewById(R.id.switch_pay_credit).performClick();
        next();

        View preferences = page(SetupPreferencesStepFragment.class);
        type(preferences, R.id.et_setup_pin, "12");
        next();
        assertEquals(4, current()); // a short manager PIN is refused, not saved as 1234
        type(preferences, R.id.et_setup_pin, ScreenTestSupport.MANAGER_PIN);
        next();

        View printer = page(PrinterStepFragment.class);
        // The printer type is picked by its display label, and the stored value checked later is
        // "ip".
        ScreenTestSupport.pick(printer.findViewById(R.id.spinner_printer_type), "Δικτύου (IP)");
        type(printer, R.id.et_printer_ip, "192.168.1.50");
        next();

        assertEquals(6, current()); // departments, kept as offered
        next();
        // The last next on the departments page opens a summary dialog, and only its positive
        // button ends the wizard, which then starts SplashActivity.
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(summary);
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("wizard to finish", wizard::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(t.ctx);
        assertTrue(prefs.getBoolean("pref_is_setup_complete", false));
        assertEquals("Test Bakery", prefs.getString("company_title", ""));
        assertEquals("ip", prefs.getString("printer_type", ""));
        assertEquals("192.168.1.50", prefs.getString("printer_ip_address", ""));
        assertEquals("11.1", prefs.getString("default_doc_type", ""));

        User manager = t.db(() -> t.db.userDao().getByName("Manager"));
        assertEquals("MANAGER", manager.getRole());
        assertEquals(ScreenTestSupport.MANAGER_PIN, manager.getPin());
        assertNotNull(t.db(() -> t.db.paymentMethodDao().getByName("Μετρητά")));
        assertNotNull(t.db(() -> t.db.paymentMethodDao().getByName("Επί Πιστώσει")));
        assertEquals("ΤΠ A", t.db(() -> t.db.documentTypeDao().getByCode("1.1")).defaultSeries);
        List<DocumentType> types = t.db(() -> t.db.documentTypeDao().getAllList());
        assertEquals(7, types.size()); // 11.1, 11.2, 11.4, 1.1, 2.1, 5.2, receipt of payment
        assertEquals(3, t.db(() -> t.db.departmentDao().getAll()).size());
        // The created data is pushed to the backend with the manager's PIN.
        assertEquals(3, t.server.records("products").size());
        // At least cash and credit must have been pushed; further methods are allowed.
        assertTrue(t.server.records("payment-methods").size() >= 2);
    }

    @Test
    public void localOnlyWizardSavesUsersAddedInPreferences() throws Exception {
        // With pref_bootstrap_pulled set, the wizard follows the shorter path this test walks.
        PreferenceManager.getDefaultSharedPreferences(t.ctx).edit().putBoolean("pref_bootstrap_pulled", true).commit();
        wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        next(); // welcome

        View prefs = page(SetupPreferencesStepFragment.class);
        type(prefs, R.id.et_setup_pin, ScreenTestSupport.MANAGER_PIN);
        prefs.findViewById(R.id.btn_add_user).performClick();
        idle();
        // The add-user tap opens its dialog as the latest dialog, and the name and PIN are typed
        // into it.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_user_name)).setText("Maria");
        ((EditText) add.findViewById(R.id.et_user_pin)).setText("7777");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next();

        page(PrinterStepFragment.class);
        next();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user is saved as part of finishing, so the database is only read after the wizard
        // has finished.
        waitFor("wizard to finish", wizard::isFinishing);

        User maria = t.db(() -> t.db.userDao().getByName("Maria"));
        assertNotNull(maria);
        assertEquals("7777", maria.getPin());
    }
}
