/*
 * Walks a wholesale customer through the screens from creation to selection for a sale, then
 * checks AfmValidator's rules directly. The create step first enters an AFM with a wrong check
 * digit and expects a dialog with nothing stored. It then enters a valid AFM, which saves the
 * customer and finishes the editor. The saved customer is reopened from the list to add a branch.
 * A picker-mode CustomerListActivity then finds the customer by search and returns both the
 * customer id and the branch id as its result.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.rowWithText;
import static com.lanmerix.easycash.ScreenTestSupport.startNext;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.lanmerix.easycash.activities.CustomerBranchEditActivity;
import com.lanmerix.easycash.activities.CustomerEditActivity;
import com.lanmerix.easycash.activities.CustomerListActivity;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.utils.AfmValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 2: a wholesale customer is made (a wrong AFM refused), given a branch, and picked for a sale. */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void customerWithBranchIsCreatedAndSelectedForSale() throws Exception {
        ActivityController<CustomerListActivity> list = Robolectric.buildActivity(CustomerListActivity.class).setup();
        list.get().findViewById(R.id.fab_add_customer).performClick();
        CustomerEditActivity edit = startNext(list.get(), CustomerEditActivity.class).get();
        type(edit, R.id.edit_text_name, "Acme Trading");
        type(edit, R.id.edit_text_tax_office, "DOY A Athens");
        type(edit, R.id.edit_text_street, "Ermou");
        type(edit, R.id.edit_text_street_number, "10");
        type(edit, R.id.edit_text_city, "Athens");
        type(edit, R.id.edit_text_postal_code, "10563");
        // One click turns the wholesale switch on; the saved customer is checked for it below.
        edit.findViewById(R.id.switch_wholesale).performClick();

        // A Greek AFM with a wrong check digit is refused with a dialog, and nothing is stored.
        type(edit, R.id.edit_text_afm, "123456789");
        edit.findViewById(R.id.save_button).performClick();
        idle();
        // The refusal is the latest dialog. It is kept so the branch-choice wait can tell a new
        // dialog from it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.msg_afm_invalid_format),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // The editor stays open after the refusal, and the empty customer table shows the save did
        // not go ahead.
        assertFalse(edit.isFinishing());
        assertTrue(t.db(() -> t.db.customerDao().getAllCustomers()).isEmpty());

        type(edit, R.id.edit_text_afm, "123456783");
        edit.findViewById(R.id.save_button).performClick();
        waitFor("customer saved", edit::isFinishing);
        // get(0) is the only customer, since the table was empty before this save.
        Customer saved = t.db(() -> t.db.customerDao().getAllCustomers()).get(0);
        assertEquals("Acme Trading", saved.name);
        assertEquals("123456783", saved.afm);
        // No country field is typed, so GR comes from the editor's own value for a new customer.
        assertEquals("GR", saved.countryCode);
        assertTrue(saved.isWholesale);

        // The list's edit icon opens the customer; its add-branch button opens the branch editor.
        list.pause().resume();
        // The row is awaited rather than read at once, after the pause and resume that let the
        // list show the customer saved while the editor was open.
        waitFor("customer listed", () -> texts(list.get().findViewById(R.id.recycler_view_customers)).contains("Acme Trading"));
        rowWithText(list.get().findViewById(R.id.recycler_view_customers), "Acme Trading")
                .findViewById(R.id.image_view_edit_customer).performClick();
        CustomerEditActivity reopened = startNext(list.get(), CustomerEditActivity.class).get();
        // The reopened editor fills its fields after loading, so the name is awaited before a
        // branch is added.
        waitFor("customer loaded", () -> "Acme Trading".equals(
                ((EditText) reopened.findViewById(R.id.edit_text_name)).getText().toString()));
        reopened.findViewById(R.id.fab_add_branch).performClick();
        CustomerBranchEditActivity branchEdit = startNext(reopened, CustomerBranchEditActivity.class).get();
        type(branchEdit, R.id.edit_text_branch_number, "1");
        type(branchEdit, R.id.edit_text_street, "Egnatia");
        type(branchEdit, R.id.edit_text_street_number, "5");
        type(branchEdit, R.id.edit_text_city, "Thessaloniki");
        type(branchEdit, R.id.edit_text_postal_code, "54630");
        branchEdit.findViewById(R.id.save_button).performClick();
        waitFor("branch saved", branchEdit::isFinishing);
        List<CustomerBranch> branches = t.db(() -> t.db.customerDao().getBranchesForCustomer(saved.id));
        assertEquals(1, branches.size());
        assertEquals("Thessaloniki", branches.get(0).city);

        // SaleActivity's picker: search, tap the customer, choose the branch.
        Intent pick = new Intent(t.ctx, CustomerListActivity.class).putExtra("selection_mode", true)
                .putExtra("show_only_wholesale", true);
        // With selection_mode the tap ends in a result for the caller, as asserted below;
        // show_only_wholesale matches the wholesale flag set above.
        CustomerListActivity picker = Robolectric.buildActivity(CustomerListActivity.class, pick).setup().get();
        ((SearchView) picker.findViewById(R.id.search_view_customers)).setQuery("4567", false);
        // The query 4567 appears in the AFM but not in the name, so the match shows that the
        // search covers AFM digits.
        waitFor("search result", () -> texts(picker.findViewById(R.id.recycler_view_customers)).contains("Acme Trading"));
        View row = rowWithText(picker.findViewById(R.id.recycler_view_customers), "Acme Trading");
        assertNotNull(row);
        row.performClick();
        // The branch choice is the first dialog other than the kept AFM refusal. Comparing
        // references keeps the wait from ending on that old dialog.
        waitFor("branch choice", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is tapped, and the result must name the one branch, so that row is the
        // branch's row.
        choice.getListView().performItemClick(null, 1, 1);
        waitFor("picker to return", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The -1 and -2 defaults make a missing customer or branch extra fail its comparison.
        assertEquals(saved.id, result.getLongExtra("selected_customer_id", -1));
        assertEquals(branches.get(0).id, result.getLongExtra("selected_branch_id", -2));
    }

    @Test
    public void afmRules() {
        // Surrounding spaces are accepted, so the value is trimmed before it is checked.
        assertEquals(AfmValidator.Error.NONE, AfmValidator.validate(" 123456783 "));
        assertEquals(AfmValidator.Error.CHECKSUM, AfmValidator.validate("123456789"));
        // Eight digits fail on length, while the nine-character input with a letter fails on
        // format.
        assertEquals(AfmValidator.Error.LENGTH, AfmValidator.validate("12345678"));
        assertEquals(AfmValidator.Error.FORMAT, AfmValidator.validate("12345678A"));
        // Blank input counts as empty, which fits with trimming.
        assertEquals(AfmValidator.Error.EMPTY, AfmValidator.validate("  "));
        // A weighted sum with remainder 10 (5 * 2) asks for check digit 0.
        assertEquals(AfmValidator.Error.NONE, AfmValidator.validate("000000050"));
        // 999999999 is recognised by isPlaceholder, while 123456783 is not.
        assertTrue(AfmValidator.isPlaceholder("999999999"));
        assertFalse(AfmValidator.isPlaceholder("123456783"));
    }
}
