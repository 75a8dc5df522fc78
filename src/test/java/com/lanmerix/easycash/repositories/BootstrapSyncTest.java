/*
 * Tests the first-time bootstrap against a local test backend that is started fresh before each
 * test and stopped after it. The bootstrap helper runs the probe, then either a pull or a user
 * push followed by a data push, then the done mark. All of this runs as one task on
 * BootstrapSyncRepository's executor, and the test waits for it, so the assertions see the
 * finished sequence. The three tests cover a backend that holds data, an empty backend, and a
 * backend that cannot be reached.
 */
package com.lanmerix.easycash.repositories;

import static com.lanmerix.easycash.BackendTestSupport.db;
import static com.lanmerix.easycash.BackendTestSupport.json;
import static com.lanmerix.easycash.BackendTestSupport.licensedDevice;
import static com.lanmerix.easycash.BackendTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * First-time bootstrap as LoginActivity.runBootstrap runs it on the bootstrap executor: probe the
 * backend, then pull its data, or push the local data when the backend is empty and setup is done.
 */
@RunWith(RobolectricTestRunner.class)
public class BootstrapSyncTest {

    private Context context;
    private BackendStandIn server;

    /**
     * Each test gets its own backend from startBackend, and licensedDevice is applied to it before
     * the test body runs.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startBackend(context);
        licensedDevice(context, server);
    }

    /**
     * Stopping the server here lets the next test start its own server on a clean slate.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /** Probe, then pull or push, on the bootstrap executor; true when it pulled. */
    private boolean bootstrap() throws Exception {
        // get waits at most 10 seconds. An exception thrown inside the task comes back wrapped in
        // ExecutionException, and the unreachable-backend test relies on that; a slower run ends
        // in TimeoutException.
        return BootstrapSyncRepository.getExecutor().submit(() -> {
            // If the probe throws, nothing after it in the task runs, including markBootstrapDone.
            boolean hadBackendData = BootstrapSyncRepository.probeHasBackendData(context);
            if (hadBackendData) {
                BootstrapSyncRepository.pullAll(context);
            } else {
                // Users are pushed before the data because the data push logs in with the
                // manager's PIN, which the backend only holds once the users push has sent it.
                BootstrapSyncRepository.pushAllUsers(context);
                BootstrapSyncRepository.pushAll(context);
            }
            // The done mark is keyed by the licence id and is only reached when the probe and the
            // pull or push returned without throwing.
            BootstrapSyncRepository.markBootstrapDone(context, com.lanmerix.easycash.BackendTestSupport.LICENCE_ID);
            return hadBackendData;
        }).get(10, TimeUnit.SECONDS);
    }

    /** Job: a backend holding data is pulled into the local database. */
    @Test
    public void backendWithDataIsPulled() throws Exception {
        // add returns the record with the id the server assigned, which is compared below with the
        // local remote id.
        JsonObject product = server.add(BackendStandIn.PRODUCTS, json("name", "Coffee", "default_price", 2.5));
        server.add(BackendStandIn.CUSTOMERS, json("afm", "094019245", "name", "Acme SA"));
        server.add(BackendStandIn.PAYMENT_METHODS, json("name", "Card", "behavior", "card"));
        server.add(BackendStandIn.DOCUMENT_TYPES, json("code", "11.1", "name", "Receipt", "next_number", 7));

        // true means the probe found data and the pull path ran.
        assertTrue(bootstrap());

        Department dept = db(context, d -> d.departmentDao().getByName("Coffee"));
        // Backend products arrive as local departments, and the department keeps the product's
        // backend id as its remote id.
        assertEquals(product.get("id").getAsString(), dept.getRemoteId());
        assertEquals("Acme SA", db(context, d -> d.customerDao().getCustomerByAfm("094019245")).getName());
        assertEquals("card", db(context, d -> d.paymentMethodDao().getByName("Card")).getBehavior());
        assertEquals(7, db(context, d -> d.documentTypeDao().getByCode("11.1")).nextNumber);
        assertTrue(BootstrapSyncRepository.isBootstrapDone(context, com.lanmerix.easycash.BackendTestSupport.LICENCE_ID));
        // The pull creates nothing at the backend.
        assertEquals(1, server.records(BackendStandIn.PRODUCTS).size());
    }

    /** Job: an empty backend receives the device's local users and data. */
    @Test
    public void emptyBackendReceivesLocalData() throws Exception {
        // One local row of each kind is seeded in a single database call. The customer gets a
        // branch linked through the id that insertCustomer returned.
        db(context, d -> {
            d.userDao().insert(new User("Maria", "4321", "MANAGER", true));
            Department dept = new Department();
            dept.setName("Coffee");
            dept.setLabel("Espresso");
            dept.setDefaultPrice(2.5);
            d.departmentDao().insert(dept);
            d.paymentMethodDao().insert(new PaymentMethod("Cash", "cash", "3", true, 0));
            d.documentTypeDao().insert(new DocumentType("11.1", "Receipt", true, false, "A", 7, "NONE", "E3_561_003", true));
            long customerId = d.customerDao().insertCustomer(new Customer("094019245", "Acme SA", null, "Ermou", "1",
                    "Athens", "10563", null, null, null, null, true, "GR"));
            d.customerDao().insertBranch(new CustomerBranch(customerId, "1", "Egnatias", "5", "Thessaloniki", "54630"));
            return null;
        });

        // false means the probe found the backend empty and the push path ran.
        assertFalse(bootstrap());

        List<JsonObject> users = server.records(BackendStandIn.USERS);
        assertEquals(1, users.size());
        assertEquals("4321", users.get(0).get("pin").getAsString());
        // After the push, the local user holds the id the backend assigned to the pushed record.
        assertEquals(users.get(0).get("id").getAsString(), db(context, d -> d.userDao().getByName("Maria")).remoteId);
        assertEquals("Espresso", server.records(BackendStandIn.PRODUCTS).get(0).get("label").getAsString());
        assertEquals("cash", server.records(BackendStandIn.PAYMENT_METHODS).get(0).get("behavior").getAsString());
        assertEquals(7, server.records(BackendStandIn.DOCUMENT_TYPES).get(0).get("next_number").getAsInt());
        assertEquals("094019245", server.records(BackendStandIn.CUSTOMERS).get(0).get("afm").getAsString());
        assertEquals("Thessaloniki", server.records(BackendStandIn.CUSTOMER_BRANCHES).get(0).get("city").getAsString());
        // The data push logged in with the manager's PIN, which the users push had just sent.
        assertTrue(server.requests().contains("POST auth/user/login/pin"));
        // The login made for the push leaves no user token held afterwards.
        assertFalse(TokenManager.getInstance(context).hasUserToken());
    }

    /** A backend that cannot be reached fails the probe: it is not taken as empty, nothing is pushed. */
    @Test
    public void unreachableBackendFailsTheProbe() throws Exception {
        db(context, d -> d.userDao().insert(new User("Maria", "4321", "MANAGER", true)));
        // The server is stopped after seeding, so the probe's request cannot connect.
        server.stop();
        try {
            bootstrap();
            fail("The probe should have failed");
        } catch (java.util.concurrent.ExecutionException e) {
            // The IOException is the task's own failure, unwrapped from the ExecutionException
            // that get throws.
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
        // markBootstrapDone was never reached, so the next start runs the bootstrap again.
        assertFalse(BootstrapSyncRepository.isBootstrapDone(context, com.lanmerix.easycash.BackendTestSupport.LICENCE_ID));
        // The local user was never pushed, so its remote id is still null.
        assertEquals(null, db(context, d -> d.userDao().getByName("Maria")).remoteId);
    }
}
