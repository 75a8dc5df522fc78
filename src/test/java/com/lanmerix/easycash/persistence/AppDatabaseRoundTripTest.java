/*
 * Writes rows through the app's single database and reads them back through each DAO, checking the
 * filters and orderings its queries apply. setUp takes the database the app created at start and
 * confirms that AppDatabase.getDatabase returns that same object. Each test inserts its own rows
 * through off and asserts on the reads. The sale test also covers the sync and delete path, and
 * the options test reloads ConfigProvider after inserting so its answers reflect the new rows.
 * Helpers at the end build sale, item and option rows with only the fields the checks rely on.
 */
package com.lanmerix.easycash.persistence;

import static com.lanmerix.easycash.AppTestSupport.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmerix.easycash.AppTestSupport;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.CustomerWithBranches;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.ReportSummaryItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.utils.AppDatabaseProvider;
import com.lanmerix.easycash.utils.ConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One round trip through the app's AppDatabase for each DAO the screens use. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseRoundTripTest {

    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The database the app's start prepared is the one AppDatabase.getDatabase hands out.
        db = AppDatabaseProvider.get();
        // assertSame checks object identity, so a second database instance created elsewhere would
        // fail here.
        assertSame(db, AppDatabase.getDatabase(context));
    }

    @Test
    public void saleWithItemsServesListsAndReports() throws Exception {
        SaleDao dao = db.saleDao();
        // A fixed base time: the two sales fall at t and t + 1000, and the range t - 1 to t + 1000
        // catches both, which shows the upper end is included.
        long t = 1_700_000_000_000L;
        long saleId = off(() -> {
            // The first sale totals 12.40 with two items. The second is marked rejected with
            // document code 9.3, so the report queries can be seen leaving it out.
            long id = dao.insert(sale("Cash", "Receipt", 12.40, t));
            dao.insertAll(Arrays.asList(item(id, "Coffee", 2, 5.0, 0.24, 1.20), item(id, "Water", 1, 1.0, 0.24, 0.24)));
            Sale other = sale("Card", "Invoice", 10.0, t + 1000);
            other.status = "REJECTED";
            other.documentTypeCode = "9.3";
            dao.insert(other);
            return id;
        });

        Sale read = off(() -> dao.getSaleById(saleId));
        assertEquals("Receipt", read.documentTypeName);
        // movePurpose is never set by the helper, yet it reads back as an empty string rather than
        // null.
        assertEquals("", read.movePurpose);
        assertEquals(2, off(() -> dao.getSaleItemsForSale(saleId)).size());
        // The list queries return both sales, the rejected one included, whereas the totals below
        // count only the first: 12.40 gross and one sale.
        assertEquals(2, off(() -> dao.getSalesBetweenDates(t - 1, t + 1000)).size());
        assertEquals(2, off(dao::getAllSales).size());
        // Reports leave rejected sales out.
        assertEquals(12.40, off(() -> dao.getTotalGrossAmountBetweenDates(t - 1, t + 1000)), 1e-9);
        assertEquals(1, (int) off(() -> dao.getSalesCountBetweenDates(t - 1, t + 1000)));
        // Grouped by payment method name, only "Cash" remains once the rejected card sale is
        // dropped.
        List<ReportSummaryItem> byPayment = off(() -> dao.getSalesTotalByPaymentMethod(t - 1, t + 1000));
        assertEquals("Cash", byPayment.get(0).name);
        assertEquals(1, byPayment.size());
        assertEquals(2, off(() -> dao.getSalesTotalByDepartment(t - 1, t + 1000)).size());
        assertEquals("24%", off(() -> dao.getSalesTotalByVatRate(t - 1, t + 1000)).get(0).name);
        assertEquals(1, off(() -> dao.getSalesTotalByDocumentType(t - 1, t + 1000)).size());
        // Both sales belong to customer 7, set by the sale helper.
        assertEquals(2, off(() -> dao.getSalesForCustomer(7L)).size());
        // The delivery list takes the dispatch document codes.
        assertEquals("9.3", off(dao::getDispatchSales).get(0).documentTypeCode);

        // Sync state: an unsynced sale gets its remote id, and deleting the sale drops its items.
        off(() -> { dao.updateSyncStatus(saleId, 1); return null; });
        // After the sync status update, the sale counts as unsynced for customer 7.
        assertEquals(1, (int) off(() -> dao.countUnsyncedSalesByCustomer(7L)));
        off(() -> { dao.linkPendingSale(saleId, "r-1"); return null; });
        // linkPendingSale stores the remote id, so the sale can then be found by it.
        assertEquals(saleId, off(() -> dao.getByRemoteId("r-1")).id);
        off(() -> { dao.deleteSale(saleId); return null; });
        assertNull(off(() -> dao.getSaleById(saleId)));
        assertTrue(off(() -> dao.getSaleItemsForSale(saleId)).isEmpty());
    }

    @Test
    public void customerWithBranches() throws Exception {
        CustomerDao dao = db.customerDao();
        CustomerWithBranches cwb = new CustomerWithBranches();
        cwb.customer = new Customer("123456789", "Acme SA", "Acme", "Main", "1", "Athens", "10558",
                "Trade", "A' Athens", "a@acme.test", "2100000000", true, "GR");
        cwb.branches = new ArrayList<>(Arrays.asList(new CustomerBranch(0, "1", "Port", "2", "Piraeus", "18531")));
        // Inserting the customer with branches stores both, and each branch gets the new
        // customer's id, as the customerId check below shows.
        off(() -> { dao.insertCustomerWithBranches(cwb); return null; });

        Customer stored = off(() -> dao.getCustomerByAfm("123456789"));
        CustomerWithBranches read = off(() -> dao.getCustomerWithBranches(stored.id));
        assertEquals("Acme SA", read.customer.getName());
        assertEquals("Piraeus", read.branches.get(0).city);
        assertEquals(stored.id, read.branches.get(0).customerId);
        // searchCustomers takes a LIKE pattern, so the caller supplies the % wildcards.
        assertEquals(1, off(() -> dao.searchCustomers("%Acme%")).size());
        assertEquals(1, off(dao::getWholesaleCustomers).size());

        off(() -> { dao.updateOutstandingBalance(stored.id, 42.5); return null; });
        assertEquals(42.5, off(() -> dao.getCustomerById(stored.id)).getOutstandingBalance(), 1e-9);
        // Updating adds a new branch (id 0) to the stored customer.
        read.branches.add(new CustomerBranch(0, "2", "Hill", "3", "Patra", "26221"));
        off(() -> { dao.updateCustomerWithBranches(read); return null; });
        assertEquals(2, off(() -> dao.getBranchesForCustomer(stored.id)).size());
    }

    @Test
    public void catalogueDepartmentsDocumentTypesPaymentMethods() throws Exception {
        Department dept = new Department();
        dept.setName("Drinks");
        dept.setVatRate("24");
        dept.setDisplayOrder(2);
        Department product = new Department();
        product.setName("Cola");
        product.setDepartment(false);
        product.setBarcode("5200000000001");
        product.setGroup("Soft");
        product.setDefaultPrice(1.5);
        off(() -> { db.departmentDao().insert(dept); db.departmentDao().insert(product); return null; });
        // Both rows go into the same table. The plain department comes first in the active list,
        // while the product row, with its department flag off, is found by barcode.
        assertEquals("Drinks", off(() -> db.departmentDao().getAllActiveDepartments()).get(0).getName());
        assertEquals("Cola", off(() -> db.departmentDao().getByBarcode("5200000000001")).getName());
        assertEquals(Arrays.asList("Soft"), off(() -> db.departmentDao().getAllGroups()));
        // The highest display order is the department's 2; the product has none set.
        assertEquals(2, off(() -> db.departmentDao().getMaxDisplayOrder()).intValue());

        DocumentType active = new DocumentType("11.1", "Receipt", true, "A", 41, null, null, true);
        DocumentType inactive = new DocumentType("1.1", "Invoice", false, "B", 1, null, null, false);
        off(() -> { db.documentTypeDao().insert(active); db.documentTypeDao().insert(inactive); return null; });
        DocumentType receipt = off(() -> db.documentTypeDao().getByCode("11.1"));
        // The active receipt type starts at next number 41, and incrementing adds one, giving 42.
        off(() -> { db.documentTypeDao().incrementNextNumber(receipt.id); return null; });
        assertEquals(42, off(() -> db.documentTypeDao().getById(receipt.id)).nextNumber);
        // getAll lists only the active type, so the inactive invoice type is left out.
        assertEquals(1, off(() -> db.documentTypeDao().getAll()).size());

        off(() -> {
            db.paymentMethodDao().insert(new PaymentMethod("Card", "CARD", "7", true, 2));
            db.paymentMethodDao().insert(new PaymentMethod("Cash", "CASH", "3", true, 1));
            return null;
        });
        // Card is inserted with display order 2 and Cash with 1, and getAll returns Cash first,
        // ordered by display order.
        assertEquals("Cash", off(() -> db.paymentMethodDao().getAll()).get(0).getName());
        assertEquals("7", off(() -> db.paymentMethodDao().getByName("Card")).getMydataPaymentCode());
        assertEquals(2, off(() -> db.paymentMethodDao().getMaxDisplayOrder()).intValue());
    }

    @Test
    public void usersByPinAndSystemOptionsThroughConfigProvider() throws Exception {
        off(() -> {
            db.userDao().insert(new User("Anna", "1111", "MANAGER", true));
            db.userDao().insert(new User("Bob", "2222", "CASHIER", false));
            return null;
        });
        assertEquals("Anna", off(() -> db.userDao().getUserByPin("1111")).getName());
        // An inactive user does not sign in with his PIN.
        assertNull(off(() -> db.userDao().getUserByPin("2222")));
        // The count includes the inactive user, even though his PIN does not sign in.
        assertEquals(2, (int) off(() -> db.userDao().getUserCount()));

        off(() -> {
            db.systemOptionDao().insertAll(Arrays.asList(
                    option("1", "country", "GR", "Greece", "EL", true),
                    option("2", "country", "CY", "Cyprus", null, true),
                    option("3", "country", "XX", "Atlantis", null, false)));
            // reload runs after the insert so that ConfigProvider reads the new options.
            ConfigProvider.reload(context);
            return null;
        });
        // The DAO query returns every label in the category, inactive ones included, in
        // alphabetical order.
        assertEquals(Arrays.asList("Atlantis", "Cyprus", "Greece"), off(() -> db.systemOptionDao().getLabels("country")));
        // ConfigProvider keeps only the active options, with their labels and secondary slugs.
        assertEquals(2, ConfigProvider.getLabels(context, "country", 0).length);
        assertEquals("Greece", ConfigProvider.getBySlug(context, "country", "GR", 0));
        assertEquals("EL", ConfigProvider.getSecondarySlug(context, "country", "GR"));
        // An inactive slug yields an empty string rather than its label.
        assertEquals("", ConfigProvider.getBySlug(context, "country", "XX", 0));
        assertFalse(Arrays.asList(ConfigProvider.getValues(context, "country", 0)).contains("XX"));
    }

    /**
     * Total and gross are set to the same amount, and every sale gets customer 7, which the
     * per-customer list and the unsynced count rely on.
     */
    private static Sale sale(String payment, String docType, double total, long timestamp) {
        Sale s = new Sale();
        s.timestamp = timestamp;
        s.totalAmount = total;
        s.totalGrossAmount = total;
        s.paymentMethodName = payment;
        s.documentTypeName = docType;
        s.customerId = 7L;
        return s;
    }

    /**
     * Every item goes to department 1, whatever its name.
     */
    private static SaleItem item(long saleId, String name, double qty, double price, double vatPct, double vat) {
        SaleItem i = new SaleItem();
        i.saleId = saleId;
        i.name = name;
        i.quantity = qty;
        i.price = price;
        i.vatPercentage = vatPct;
        i.vatAmount = vat;
        i.departmentId = 1;
        return i;
    }

    private static SystemOptionEntity option(String id, String cat, String slug, String label, String secondary, boolean active) {
        SystemOptionEntity o = new SystemOptionEntity();
        o.id = id;
        o.category = cat;
        o.slug = slug;
        o.label = label;
        o.secondary_slug = secondary;
        o.is_active = active;
        return o;
    }
}
