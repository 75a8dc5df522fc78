/*
 * Checks two push paths against the backend: a department copied from the department list, and a
 * customer branch saved in CustomerBranchEditActivity. For each, the test waits until the backend
 * holds a record and reads the id the backend gave it. It then waits until the local row carries
 * that id as its remote id. ScreenTestSupport supplies the database, the backend and the logged-in
 * manager, and t.db runs each database call off the main thread.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.rowWithText;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.activities.CustomerBranchEditActivity;
import com.lanmerix.easycash.activities.DepartmentEditActivity;
import com.lanmerix.easycash.activities.DepartmentListActivity;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** A copied department and a new customer branch are stored, pushed, and keep their remote ids. */
@RunWith(RobolectricTestRunner.class)
public class CopiesAndBranchPushTest {

    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Wraps t.db for use inside a waitFor condition, whose supplier cannot throw checked
     * exceptions. Any failure becomes an unchecked exception that ends the test.
     */
    private boolean dbCheck(Callable<Boolean> check) {
        try {
            return t.db(check);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void departmentCopyAndNewBranchArePushed() throws Exception {
        Department source = new Department();
        source.setName("Kafes");
        source.setLabel("Kafes");
        source.setDefaultPrice(2.5);
        source.setVatRate("24%");
        source.setDisplayOrder(3);
        source.setActive(true);
        // The insert result comes back through t.db as a boxed Long. It is unboxed to long and
        // narrowed to int so it can be compared with the edit intent's int extra.
        int sourceId = (int) (long) t.db(() -> t.db.departmentDao().insert(source));

        // Department list: the row's copy button stores a copy and opens it for editing.
        DepartmentListActivity list = Robolectric.buildActivity(DepartmentListActivity.class).setup().get();
        waitFor("department listed", () -> texts(list.findViewById(R.id.recycler_view_departments)).contains("Kafes"));
        rowWithText(list.findViewById(R.id.recycler_view_departments), "Kafes")
                .findViewById(R.id.copy_button).performClick();
        // A one-slot array lets the waitFor lambda keep the started intent, since a local variable
        // captured by a lambda cannot be reassigned.
        Intent[] edit = new Intent[1];
        waitFor("copy opened", () -> (edit[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(DepartmentEditActivity.class.getName(), edit[0].getComponent().getClassName());
        // A default of -1 makes a missing extra show up as a wrong id.
        int copyId = edit[0].getIntExtra("department_id", -1);
        assertNotEquals(sourceId, copyId);
        Department copy = t.db(() -> t.db.departmentDao().getById(copyId));
        assertEquals("Kafes", copy.getName());
        assertEquals(2.5, copy.getDefaultPrice(), 0.001);
        // The source has display order 3, so the copy is placed after it at 4.
        assertEquals(4, copy.getDisplayOrder());
        waitFor("copy pushed", () -> !t.server.records(BackendStandIn.PRODUCTS).isEmpty());
        // The first products record is taken to be the copy. Its name is checked before its id is
        // used as the copy's expected remote id.
        JsonObject remoteCopy = t.server.records(BackendStandIn.PRODUCTS).get(0);
        assertEquals("Kafes", remoteCopy.get("name").getAsString());
        String copyRemoteId = remoteCopy.get("id").getAsString();
        waitFor("copy keeps its remote id", () -> dbCheck(() ->
                copyRemoteId.equals(t.db.departmentDao().getById(copyId).getRemoteId())));
        // The source row must still have no remote id, so only the copy was matched to the backend
        // record.
        assertEquals(null, t.db(() -> t.db.departmentDao().getById(sourceId)).getRemoteId());

        // A customer already on the backend gets a new branch, as CustomerEditActivity's add-branch button opens it.
        JsonObject remoteCustomer = t.server.add(BackendStandIn.CUSTOMERS, BackendTestSupport.json(
                "afm", "123456783", "name", "Acme Trading", "is_wholesale", true, "country_code", "GR"));
        Customer c = new Customer("123456783", "Acme Trading", null, "Ermou", "10", "Athens", "10563",
                null, null, null, null, true, "GR");
        // The customer gets the backend record's id so the branch push can address that customer.
        // The request check at the end looks for this id in the branches path.
        c.remoteId = remoteCustomer.get("id").getAsString();
        c.id = t.db(() -> t.db.customerDao().insertCustomer(c));
        // The customer id extra ties the new branch to the customer inserted above; the branch
        // list read later is keyed on the same id.
        CustomerBranchEditActivity branchEdit = Robolectric.buildActivity(CustomerBranchEditActivity.class,
                new Intent(t.ctx, CustomerBranchEditActivity.class).putExtra("customer_id", c.id)).setup().get();
        type(branchEdit, R.id.edit_text_branch_number, "2");
        type(branchEdit, R.id.edit_text_street, "Egnatia");
        type(branchEdit, R.id.edit_text_street_number, "5");
        type(branchEdit, R.id.edit_text_city, "Thessaloniki");
        type(branchEdit, R.id.edit_text_postal_code, "54630");
        branchEdit.findViewById(R.id.save_button).performClick();
        // The editor finishing marks the local save as done; the backend record is awaited on its
        // own in the next step.
        waitFor("branch saved", branchEdit::isFinishing);
        waitFor("branch pushed", () -> !t.server.records(BackendStandIn.CUSTOMER_BRANCHES).isEmpty());
        JsonObject remoteBranch = t.server.records(BackendStandIn.CUSTOMER_BRANCHES).get(0);
        assertEquals("Thessaloniki", remoteBranch.get("city").getAsString());
        String branchRemoteId = remoteBranch.get("id").getAsString();
        waitFor("branch keeps its remote id", () -> dbCheck(() ->
                branchRemoteId.equals(t.db.customerDao().getBranchesForCustomer(c.id).get(0).remoteId)));
        List<CustomerBranch> branches = t.db(() -> t.db.customerDao().getBranchesForCustomer(c.id));
        assertEquals(1, branches.size());
        // The backend's request log must hold a call to the branches path nested under the
        // customer's remote id.
        assertTrue(t.server.requests().stream().anyMatch(r -> r.contains("customers/" + c.remoteId + "/branches")));
    }
}
