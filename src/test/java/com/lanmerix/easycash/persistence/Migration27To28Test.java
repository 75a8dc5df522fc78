/*
 * Rebuilds a version-27 database file by hand and checks that starting the app upgrades it to
 * version 28 with its rows intact. The generated Room implementation creates the version-28
 * tables, and the three withholding columns are then dropped from sales. The row in
 * room_master_table gets a different hash, user_version is set to 27, and one row is seeded per
 * table. After the app starts, the test waits for ConfigProvider to return the seeded system
 * option. It then reads through every DAO, writes rows that use the added columns, and reads them
 * back.
 */
package com.lanmerix.easycash.persistence;

import static com.lanmerix.easycash.AppTestSupport.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.driver.AndroidSQLiteDriver;

import com.lanmerix.easycash.AppTestSupport;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.utils.AppDatabaseProvider;
import com.lanmerix.easycash.utils.ConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** A database left at version 27 by the previous release is upgraded to 28 at the app's start and serves the same queries. */
@RunWith(RobolectricTestRunner.class)
public class Migration27To28Test {

    @Test
    public void version27DatabaseServesQueriesAfterUpgrade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app is stopped before the file is deleted and rewritten, and it starts again only
        // after the raw connection is closed. That order ensures the app's start finds the
        // hand-built version-27 file.
        AppTestSupport.stopApplication();
        context.deleteDatabase(AppDatabase.DATABASE_NAME);
        File file = context.getDatabasePath(AppDatabase.DATABASE_NAME);
        // The raw driver below opens the file by path, so the databases directory must exist
        // first; mkdirs does nothing when the directory is already there.
        file.getParentFile().mkdirs();

        // Version 27: the tables of version 28 less the three sales columns MIGRATION_27_28 adds.
        SQLiteConnection c = new AndroidSQLiteDriver().open(file.getPath());
        // createAllTables also creates room_master_table and its hash row, which is why the UPDATE
        // below finds a row to change.
        new AppDatabase_Impl().createOpenDelegate().createAllTables(c);
        for (String added : new String[]{"withholding_tax_category", "withholding_tax_percent", "withheld_amount"}) {
            SQLite.execSQL(c, "ALTER TABLE sales DROP COLUMN " + added);
        }
        // After this update the hash row no longer carries version 28's hash.
        SQLite.execSQL(c, "UPDATE room_master_table SET identity_hash = 'schema-27'");
        SQLite.execSQL(c, "INSERT INTO users (name, pin, role, isActive) VALUES ('Old', '5555', 'CASHIER', 1)");
        SQLite.execSQL(c, "INSERT INTO customers (id, afm, company_name, is_wholesale, outstanding_balance) VALUES (1, '123', 'Old Co', 0, 0)");
        SQLite.execSQL(c, "INSERT INTO customer_branches (customer_id, branch_number, city) VALUES (1, '1', 'Athens')");
        SQLite.execSQL(c, "INSERT INTO sales (id, timestamp, totalAmount, totalNetValue, totalVatAmount, totalGrossAmount, paymentMethodName, documentTypeName, customerId, sync_status) "
                + "VALUES (1, 1000, 12.4, 10, 2.4, 12.4, 'Cash', 'Receipt', 1, 1)");
        SQLite.execSQL(c, "INSERT INTO sale_items (saleId, departmentId, name, price, quantity, vatAmount, vatPercentage) VALUES (1, 1, 'Coffee', 10, 2, 2.4, 0.24)");
        SQLite.execSQL(c, "INSERT INTO departments (name, default_price, display_order, is_tax, tax_default_amount) VALUES ('Drinks', 2, 1, 0, 0)");
        SQLite.execSQL(c, "INSERT INTO document_types (code, name, nextNumber) VALUES ('11.1', 'Receipt', 5)");
        SQLite.execSQL(c, "INSERT INTO payment_methods (name, behavior, isActive, displayOrder) VALUES ('Cash', 'CASH', 1, 1)");
        SQLite.execSQL(c, "INSERT INTO system_options (id, category, slug, label) VALUES ('1', 'country', 'GR', 'Hellas')");
        // user_version 27 is what makes Room see an older schema at open and run the 27-to-28
        // migration instead of opening the file as it is.
        SQLite.execSQL(c, "PRAGMA user_version = 27");
        c.close();

        // The app's start opens the upgraded database and loads its system options into ConfigProvider.
        AppTestSupport.startApplication();
        // The app loads the system options during its start without blocking, so the test polls.
        // Once the seeded label is visible, the upgraded database has been opened.
        AppTestSupport.waitUntil(() -> "Hellas".equals(ConfigProvider.getBySlug(context, "country", "GR", 0)));
        AppDatabase db = AppDatabaseProvider.get();
        assertEquals(28, (int) off(() -> db.getOpenHelper().getReadableDatabase().getVersion()));

        Sale old = off(() -> db.saleDao().getSaleById(1));
        assertEquals("Receipt", old.documentTypeName);
        // Columns added by the migration read as null for rows written before it.
        assertNull(old.withholdingTaxCategory);
        assertEquals(1, off(() -> db.saleDao().getSaleItemsForSale(1)).size());
        // The range 0 to 2000 covers the seeded sale at timestamp 1000, so the total equals its
        // gross amount of 12.4.
        assertEquals(12.4, off(() -> db.saleDao().getTotalGrossAmountBetweenDates(0, 2000)), 1e-9);
        // The seeded sale has sync_status 1 and customerId 1, and the query counts it as unsynced.
        assertEquals(1, (int) off(() -> db.saleDao().countUnsyncedSalesByCustomer(1)));
        assertEquals("Athens", off(() -> db.customerDao().getCustomerWithBranches(1)).branches.get(0).city);
        assertEquals("Drinks", off(() -> db.departmentDao().getAll()).get(0).getName());
        assertEquals(5, off(() -> db.documentTypeDao().getByCode("11.1")).nextNumber);
        assertEquals("Cash", off(() -> db.paymentMethodDao().getAll()).get(0).getName());
        assertEquals("Old", off(() -> db.userDao().getUserByPin("5555")).getName());

        // Writes use the new columns.
        old.withholdingTaxCategory = "3";
        // Writing values to the added columns on the old row checks that update binds them after
        // the upgrade.
        old.withheldAmount = 1.0;
        off(() -> {
            db.saleDao().update(old);
            Sale sale = new Sale();
            sale.timestamp = 1500;
            sale.totalGrossAmount = 5;
            sale.withholdingTaxPercent = 20.0;
            // insert returns the new row id, which links the item to the new sale.
            long id = db.saleDao().insert(sale);
            SaleItem item = new SaleItem();
            item.saleId = id;
            item.name = "Tea";
            db.saleDao().insertAll(Collections.singletonList(item));
            return null;
        });
        assertEquals(1.0, off(() -> db.saleDao().getSaleById(1)).withheldAmount, 1e-9);
        // Both sales fall in the 0 to 2000 range: the old one at 1000 and the new one at 1500.
        assertEquals(2, off(() -> db.saleDao().getSalesBetweenDates(0, 2000)).size());
        // The range 1200 to 2000 excludes the old sale at 1000, so get(0) is the sale inserted at
        // 1500 with its 20.0 percent.
        assertEquals(20.0, off(() -> db.saleDao().getSalesBetweenDates(1200, 2000)).get(0).withholdingTaxPercent, 1e-9);
    }
}
