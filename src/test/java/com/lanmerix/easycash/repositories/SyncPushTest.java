/*
 * Drives the edit screens under Robolectric, types into their fields, and clicks save. It then
 * waits until the local test backend holds the record and the local row holds the backend's id.
 * setUp seeds the same manager, with the same PIN, on both the backend and the local database,
 * because each push logs in with that PIN. Pushes happen asynchronously, so waitFor polls the
 * server and waitForDb polls the database. Sales are pushed through SyncRepository.pushSale
 * directly. Two further tests cover a refused PIN and a sale the backend already holds.
 */
package com.lanmerix.easycash.repositories;

import static com.lanmerix.easycash.BackendTestSupport.db;
import static com.lanmerix.easycash.BackendTestSupport.json;
import static com.lanmerix.easycash.BackendTestSupport.licensedDevice;
import static com.lanmerix.easycash.BackendTestSupport.pick;
import static com.lanmerix.easycash.BackendTestSupport.startBackend;
import static com.lanmerix.easycash.BackendTestSupport.waitFor;
import static com.lanmerix.easycash.BackendTestSupport.waitForDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.CustomerEditActivity;
import com.lanmerix.easycash.activities.DepartmentEditActivity;
import com.lanmerix.easycash.activities.DocumentTypeWizardActivity;
import com.lanmerix.easycash.activities.PaymentMethodEditActivity;
import com.lanmerix.easycash.activities.UserEditActivity;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * Records made on the screens reach the stand-in backend and the local rows keep their remote
 * ids. Pushes log in with the PIN of the local manager, whom the stand-in also holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncPushTest {

    private Context context;
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startBackend(context);
        licensedDevice(context, server);
        // This backend user makes the users collection start with one record. The user screen test
        // therefore waits for two records and reads index 1.
        server.add(BackendStandIn.USERS, json("name", "Maria", "pin", "4321", "role", "MANAGER", "is_active", true));
        db(context, d -> d.userDao().insert(new User("Maria", "4321", "MANAGER", true)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup drives the activity through create, start and resume with an intent that carries no
     * extras, and returns the activity instance.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
    }

    /**
     * The cast accepts any EditText, including the AutoCompleteTextView fields some screens use;
     * any other view type throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Job: a customer and a user saved on their screens reach the stand-in and keep its ids. */
    @Test
    public void customerAndUserScreensPush() throws Exception {
        CustomerEditActivity customerScreen = open(CustomerEditActivity.class);
        type(customerScreen, R.id.edit_text_name, "Acme SA");
        type(customerScreen, R.id.edit_text_email, "info@acme.example");
        // The click runs the screen's save handler. The push happens later, so the server is
        // polled next.
        customerScreen.findViewById(R.id.save_button).performClick();
        waitFor("the customer push", () -> server.records(BackendStandIn.CUSTOMERS).size() == 1);
        JsonObject remoteCustomer = server.records(BackendStandIn.CUSTOMERS).get(0);
        assertEquals("Acme SA", remoteCustomer.get("name").getAsString());
        assertEquals("info@acme.example", remoteCustomer.get("email").getAsString());
        String customerId = remoteCustomer.get("id").getAsString();
        // The local remote id is written only after the push's response arrives, which can be
        // later than the server storing the record, so the database is polled too.
        waitForDb(context, "the customer's remote id", d -> customerId.equals(
                d.customerDao().getAllCustomers().get(0).remoteId));
        // A successful save closes the screen.
        assertTrue(customerScreen.isFinishing());

        UserEditActivity userScreen = open(UserEditActivity.class);
        type(userScreen, R.id.edit_text_name, "Nikos");
        type(userScreen, R.id.edit_text_pin, "5555");
        // Spinner position 1 is expected to give the CASHIER role checked below.
        pick(userScreen.findViewById(R.id.spinner_role), 1);
        userScreen.findViewById(R.id.save_button).performClick();
        // Two records means the manager from setUp plus the user just saved.
        waitFor("the user push", () -> server.records(BackendStandIn.USERS).size() == 2);
        JsonObject remoteUser = server.records(BackendStandIn.USERS).get(1);
        assertEquals("Nikos", remoteUser.get("name").getAsString());
        assertEquals("CASHIER", remoteUser.get("role").getAsString());
        assertEquals("5555", remoteUser.get("pin").getAsString());
        assertEquals(com.lanmerix.easycash.BackendTestSupport.LICENCE_ID, remoteUser.get("license_id").getAsString());
        waitForDb(context, "the user's remote id", d -> remoteUser.get("id").getAsString().equals(
                d.userDao().getByName("Nikos").remoteId));
        // Each push logged in with the manager's PIN and let go of the user token afterwards.
        assertTrue(server.requests().contains("POST auth/user/login/pin"));
        // Releasing the user token happens after the push, so it is polled and not checked at
        // once.
        waitFor("the user token let go", () -> !TokenManager.getInstance(context).hasUserToken());
    }

    /** Job: a department, a document type and a payment method saved on their screens. */
    @Test
    public void catalogueScreensPush() throws Exception {
        DepartmentEditActivity deptScreen = open(DepartmentEditActivity.class);
        type(deptScreen, R.id.edit_text_name, "Coffee");
        type(deptScreen, R.id.edit_text_label, "Espresso");
        // The price is typed as text and is expected to reach the backend as the number 2.5.
        type(deptScreen, R.id.edit_text_default_price, "2.5");
        deptScreen.findViewById(R.id.save_button).performClick();
        waitFor("the product push", () -> server.records(BackendStandIn.PRODUCTS).size() == 1);
        JsonObject product = server.records(BackendStandIn.PRODUCTS).get(0);
        assertEquals("Espresso", product.get("label").getAsString());
        assertEquals(2.5, product.get("default_price").getAsDouble(), 0.001);
        waitForDb(context, "the department's remote id", d -> product.get("id").getAsString().equals(
                d.departmentDao().getByName("Coffee").getRemoteId()));

        DocumentTypeWizardActivity docScreen = open(DocumentTypeWizardActivity.class);
        RecyclerView templates = docScreen.findViewById(R.id.recycler_view_templates);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        templates.measure(0, 0);
        templates.layout(0, 0, 1000, 2000);
        // Clicking the first template fills the wizard, and the assertions expect code 11.1 with
        // next number 1.
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        docScreen.findViewById(R.id.save_button).performClick();
        waitFor("the document type push", () -> server.records(BackendStandIn.DOCUMENT_TYPES).size() == 1);
        JsonObject docType = server.records(BackendStandIn.DOCUMENT_TYPES).get(0);
        assertEquals("11.1", docType.get("code").getAsString());
        assertEquals(1, docType.get("next_number").getAsInt());
        waitForDb(context, "the document type's remote id", d -> docType.get("id").getAsString().equals(
                d.documentTypeDao().getByCode("11.1").remoteId));

        PaymentMethodEditActivity pmScreen = open(PaymentMethodEditActivity.class);
        type(pmScreen, R.id.edit_text_name, "Cash");
        // Spinner positions 0 and 2 are expected to give behaviour cash and payment code 3 on the
        // backend record.
        pick(pmScreen.findViewById(R.id.spinner_behavior), 0);
        pick(pmScreen.findViewById(R.id.spinner_mydata_payment_code), 2);
        pmScreen.findViewById(R.id.save_button).performClick();
        waitFor("the payment method push", () -> server.records(BackendStandIn.PAYMENT_METHODS).size() == 1);
        JsonObject method = server.records(BackendStandIn.PAYMENT_METHODS).get(0);
        assertEquals("cash", method.get("behavior").getAsString());
        assertEquals("3", method.get("mydata_payment_code").getAsString());
        waitForDb(context, "the payment method's remote id", d -> method.get("id").getAsString().equals(
                d.paymentMethodDao().getByName("Cash").remoteId));
    }

    /** Job: a sale pushed as InvoiceManager pushes it names the backend ids of its product and customer. */
    @Test
    public void salePushKeepsRemoteId() throws Exception {
        // The backend product and customer are created first, so their ids exist before the local
        // rows that reference them are written.
        JsonObject product = server.add(BackendStandIn.PRODUCTS, json("name", "Coffee"));
        JsonObject customer = server.add(BackendStandIn.CUSTOMERS, json("name", "Acme SA"));
        long saleId = db(context, d -> {
            Department dept = new Department();
            dept.setName("Coffee");
            dept.setLabel("Coffee");
            // The local department and customer carry the backend's ids. The push is expected to
            // send those as product_id and customer_id, not the local row ids.
            dept.setRemoteId(product.get("id").getAsString());
            // insert returns a long row id, which is narrowed to int because SaleItem.departmentId
            // takes an int.
            int deptId = (int) d.departmentDao().insert(dept);
            Customer c = new Customer(null, "Acme SA", null, null, null, null, null, null, null, null, null, false, "GR");
            c.remoteId = customer.get("id").getAsString();
            long customerLocalId = d.customerDao().insertCustomer(c);
            Sale sale = new Sale("MARK-1", "UID-1", null, System.currentTimeMillis(), 5.0, "Cash", "cash", "3",
                    null, "Receipt", "A", "7", 4.03, 0.97, 5.0, customerLocalId, null, 0);
            sale.documentTypeCode = "11.1";
            long id = d.saleDao().insert(sale);
            SaleItem item = new SaleItem();
            item.saleId = id;
            item.departmentId = deptId;
            item.name = "Coffee";
            item.quantity = 2;
            item.price = 5.0;
            item.vatPercentage = 0.24;
            item.vatAmount = 0.97;
            d.saleDao().insertAll(Collections.singletonList(item));
            return id;
        });

        // The sale is pushed by a direct call, not through a screen.
        SyncRepository.pushSale(context, saleId);

        waitFor("the sale push", () -> server.records(BackendStandIn.SALES).size() == 1);
        JsonObject remote = server.records(BackendStandIn.SALES).get(0);
        // The backend record names the local sale id as a string in android_id.
        assertEquals(String.valueOf(saleId), remote.get("android_id").getAsString());
        assertEquals(customer.get("id").getAsString(), remote.get("customer_id").getAsString());
        assertEquals(5.0, remote.get("total_amount").getAsDouble(), 0.001);
        JsonObject item = remote.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(product.get("id").getAsString(), item.get("product_id").getAsString());
        waitForDb(context, "the sale's remote id", d -> remote.get("id").getAsString().equals(
                d.saleDao().getSaleById(saleId).remoteId));
        // Once its remote id is stored, the sale no longer counts as pending.
        List<Sale> pending = db(context, d -> d.saleDao().getPendingSales());
        assertTrue(pending.isEmpty());
    }

    /** Pushes log in with the local manager's PIN; a PIN the backend does not hold sends nothing. */
    @Test
    public void pushWithUnknownManagerPinSendsNothing() throws Exception {
        // The local manager's PIN is changed to one the backend does not hold, so the push's login
        // is refused.
        db(context, d -> {
            User maria = d.userDao().getByName("Maria");
            maria.pin = "9999";
            d.userDao().update(maria);
            return null;
        });
        DepartmentEditActivity deptScreen = open(DepartmentEditActivity.class);
        type(deptScreen, R.id.edit_text_name, "Coffee");
        type(deptScreen, R.id.edit_text_label, "Espresso");
        deptScreen.findViewById(R.id.save_button).performClick();

        // The server recording the login request shows the push has started.
        waitFor("the refused PIN login", () -> server.requests().contains("POST auth/user/login/pin"));
        // Waiting on an empty task sent to the sync executor lets the push task queued ahead of it
        // finish first when the executor runs tasks in order. Only then are the missing product
        // and the null remote id checked.
        SyncRepository.getExecutor().submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(server.records(BackendStandIn.PRODUCTS).isEmpty());
        assertEquals(null, db(context, d -> d.departmentDao().getByName("Coffee")).getRemoteId());
        // A refused login leaves no user token behind.
        assertFalse(TokenManager.getInstance(context).hasUserToken());
    }

    /** A sale the backend already holds (same android id and licence) is linked and updated, not duplicated. */
    @Test
    public void saleAlreadyOnBackendIsLinked() throws Exception {
        // The local sale is inserted first so its id can be given to the backend record. The
        // backend then holds a sale with the same android id and licence but a different total of
        // 1.0.
        long saleId = db(context, d -> d.saleDao().insert(new Sale("MARK-2", "UID-2", null, System.currentTimeMillis(),
                3.0, "Cash", "cash", "3", null, "Receipt", "A", "8", 2.42, 0.58, 3.0, null, null, 0)));
        JsonObject earlier = server.add(BackendStandIn.SALES, json("android_id", String.valueOf(saleId),
                "license_id", com.lanmerix.easycash.BackendTestSupport.LICENCE_ID, "total_amount", 1.0));

        SyncRepository.pushSale(context, saleId);

        waitForDb(context, "the sale to be linked", d -> earlier.get("id").getAsString().equals(
                d.saleDao().getSaleById(saleId).remoteId));
        // The existing backend sale was linked, so the push created no second record.
        assertEquals(1, server.records(BackendStandIn.SALES).size());
        // The link is followed by a PUT to the existing record's id.
        waitFor("the update", () -> server.requests().contains("PUT sales/" + earlier.get("id").getAsString()));
        // The PUT sent the local total, replacing the backend's earlier 1.0 with 3.0.
        assertEquals(3.0, server.record(BackendStandIn.SALES, earlier.get("id").getAsString())
                .get("total_amount").getAsDouble(), 0.001);
    }
}
