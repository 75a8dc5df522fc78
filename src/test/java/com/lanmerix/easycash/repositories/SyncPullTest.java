/*
 * Tests SyncRepository.pullAll against a local test backend that is started and licensed before
 * each test and stopped after it. The first test seeds one record of each kind, plus branch
 * settings in the backend configuration, then checks the local row and remote id each produces.
 * The second test checks the rules for repeated pulls: local rows are matched and not doubled, and
 * a local balance survives. pull() turns the callback interface into a blocking call and fails the
 * test on an error callback.
 */
package com.lanmerix.easycash.repositories;

import static com.lanmerix.easycash.BackendTestSupport.db;
import static com.lanmerix.easycash.BackendTestSupport.json;
import static com.lanmerix.easycash.BackendTestSupport.licensedDevice;
import static com.lanmerix.easycash.BackendTestSupport.startBackend;
import static com.lanmerix.easycash.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.persistence.SystemOptionEntity;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** SyncRepository.pullAll, as MainMenuActivity calls it, brings the backend's reference data in. */
@RunWith(RobolectricTestRunner.class)
public class SyncPullTest {

    private Context context;
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startBackend(context);
        licensedDevice(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job: the stand-in's reference data arrives in the local database. */
    @Test
    public void pullAllBringsReferenceData() throws Exception {
        // vat_rate is sent as a string, as the backend's records carry it.
        JsonObject product = server.add(BackendStandIn.PRODUCTS, json("name", "Coffee", "label", "Espresso",
                "default_price", 2.5, "vat_rate", "24", "is_active", true));
        JsonArray branches = new JsonArray();
        branches.add(json("branch_number", "1", "street", "Egnatias", "street_number", "5",
                "city", "Thessaloniki", "postal_code", "54630"));
        // Branches come nested inside the customer record, and the pull stores them as separate
        // branch rows linked to the local customer.
        JsonObject customer = server.add(BackendStandIn.CUSTOMERS, json("afm", "094019245", "name", "Acme SA",
                "is_wholesale", true, "country_code", "GR", "branches", branches));
        JsonObject card = server.add(BackendStandIn.PAYMENT_METHODS, json("name", "Card", "behavior", "card",
                "mydata_payment_code", "7", "is_active", true, "display_order", 1));
        JsonObject receipt = server.add(BackendStandIn.DOCUMENT_TYPES, json("code", "11.1", "name", "Receipt",
                "default_series", "A", "next_number", 42, "is_active", true, "is_retail_invoice", true));
        server.add(BackendStandIn.SYSTEM_OPTIONS, json("id", "opt-1", "category", "country", "slug", "GR",
                "label", "Greece", "is_active", true, "display_order", 1));
        // The backend role is lower case, and the assertions below expect it stored in upper case.
        JsonObject cashier = server.add(BackendStandIn.USERS, json("name", "Nikos", "pin", "5555",
                "role", "cashier", "is_active", true));
        // These two configuration values are expected to end up in two preference keys, checked at
        // the end of the test.
        server.configuration().addProperty("is_branch", true);
        server.configuration().addProperty("branch_number", "4");

        pull();

        Department dept = db(context, d -> d.departmentDao().getByName("Coffee"));
        assertEquals(product.get("id").getAsString(), dept.getRemoteId());
        assertEquals(2.5, dept.getDefaultPrice(), 0.001);
        assertEquals("Espresso", dept.getLabel());

        Customer c = db(context, d -> d.customerDao().getCustomerByAfm("094019245"));
        assertEquals(customer.get("id").getAsString(), c.remoteId);
        assertEquals("Acme SA", c.getName());
        // Branches are looked up by the local customer id, not the remote one.
        List<CustomerBranch> cb = db(context, d -> d.customerDao().getBranchesForCustomer(c.id));
        assertEquals(1, cb.size());
        assertEquals("Thessaloniki", cb.get(0).city);
        // The seeded branch JSON gave no id, yet the pulled branch is expected to carry a remote
        // id.
        assertNotNull(cb.get(0).remoteId);

        PaymentMethod pm = db(context, d -> d.paymentMethodDao().getByName("Card"));
        assertEquals(card.get("id").getAsString(), pm.remoteId);
        assertEquals("card", pm.getBehavior());

        DocumentType dt = db(context, d -> d.documentTypeDao().getByCode("11.1"));
        assertEquals(receipt.get("id").getAsString(), dt.remoteId);
        assertEquals(42, dt.nextNumber);

        List<SystemOptionEntity> options = db(context, d -> d.systemOptionDao().getByCategory("country"));
        assertEquals(1, options.size());
        assertEquals("Greece", options.get(0).label);

        // The user is found by the backend's id, which confirms the pull stored it as the remote
        // id.
        User u = db(context, d -> d.userDao().getByRemoteId(cashier.get("id").getAsString()));
        assertEquals("Nikos", u.name);
        assertEquals("CASHIER", u.role);
        assertEquals("5555", u.pin);

        // The company's branch: on the invoices and in the card payments' signature requests.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("4", prefs.getString("issuer_branch_number", ""));
        assertEquals("4", prefs.getString("company_branch_id", ""));
    }

    /**
     * Wraps the asynchronous pullAll in a blocking call. The callbacks record the outcome in an
     * AtomicReference, so the value written on another thread is visible to the polling thread.
     * onProgress is ignored, and waitFor polls until either onComplete or onError has set a value.
     */
    private void pull() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        SyncRepository.pullAll(context, new SyncRepository.SyncCallback() {
            @Override public void onProgress(String step) { }
            @Override public void onComplete() { outcome.set("complete"); }
            @Override public void onError(String error) { outcome.set("error: " + error); }
        });
        waitFor("pullAll to finish", () -> outcome.get() != null);
        // The outcome on error includes the error text, so a failed pull shows its reason in the
        // assertion message.
        assertEquals("complete", outcome.get());
    }

    /** Rules of repeated pulls: no record is lost or doubled, and a balance the backend lacks stays. */
    @Test
    public void repeatedPullsKeepRecordsAndLocalBalance() throws Exception {
        // The local department has a remote id the backend does not hold. After the pull it is
        // still found by name and carries the backend product's id.
        Department tea = new Department();
        tea.setName("Tea");
        tea.setLabel("Tea");
        tea.setRemoteId("retired-id");
        tea.setActive(true);
        db(context, d -> d.departmentDao().insert(tea));
        Customer acme = new Customer("094019245", "Acme SA", null, null, null, null, null,
                null, null, null, null, true, "GR");
        // The backend copy of this customer has no balance field, so the local 50.0 must survive
        // the pull.
        acme.setOutstandingBalance(50.0);
        db(context, d -> d.customerDao().insertCustomer(acme));
        JsonObject product = server.add(BackendStandIn.PRODUCTS, json("name", "Tea", "vat_rate", "24", "is_active", true));
        server.add(BackendStandIn.CUSTOMERS, json("afm", "094019245", "name", "Acme SA", "country_code", "GR"));
        // This second backend customer has no afm. After two pulls the local table holds two
        // customers: the local one matched by afm and this one added once. A doubled row on the
        // second pull would make three.
        server.add(BackendStandIn.CUSTOMERS, json("name", "Walk-in", "country_code", "GR"));

        pull();
        Department pulled = db(context, d -> d.departmentDao().getByName("Tea"));
        assertNotNull(pulled);
        assertEquals(product.get("id").getAsString(), pulled.getRemoteId());
        assertEquals(50.0, db(context, d -> d.customerDao().getCustomerByAfm("094019245")).getOutstandingBalance(), 0.001);

        pull();
        assertEquals(2, db(context, d -> d.customerDao().getAllCustomers()).size());
    }
}
