/*
 * Exercises three actions of CustomerDetailBottomSheetFragment as CustomerListActivity opens it:
 * statement, record payment and sync. openSheet taps the customer's row and waits until the sheet
 * shows the loaded customer. statementText builds on openSheet: it captures the share chooser and
 * reads the PDF it offers from the external cache. Each action is reached through a fresh
 * openSheet call. The customer and sales are inserted straight into the database before the list
 * activity is built.
 */
package com.lanmerix.easycash;

import static com.lanmerix.easycash.ScreenTestSupport.idle;
import static com.lanmerix.easycash.ScreenTestSupport.rowWithText;
import static com.lanmerix.easycash.ScreenTestSupport.texts;
import static com.lanmerix.easycash.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lanmerix.easycash.activities.CustomerDetailBottomSheetFragment;
import com.lanmerix.easycash.activities.CustomerListActivity;
import com.lanmerix.easycash.activities.RecordPaymentActivity;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The customer detail sheet's actions as CustomerListActivity carries them out. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailSheetTest {

    private ScreenTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new ScreenTestSupport().loggedInManager();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /** Taps the customer's row and waits for the sheet to show the loaded customer. */
    /** Taps the customer's statement and reads the PDF offered through the share sheet. */
    private String statementText(CustomerListActivity list) throws Exception {
        openSheet(list, "Acme Trading").findViewById(R.id.btn_detail_statement).performClick();
        Intent[] chooser = new Intent[1];
        // The chooser is the next activity the list started; the real share intent sits inside it
        // as EXTRA_INTENT.
        waitFor("statement shared", () -> (chooser[0] = shadowOf(list).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the URI's last path segment is used, so the PDF is expected as a file of that name
        // directly in the external cache directory.
        return TestSupport.pdfText(new File(t.ctx.getExternalCacheDir(), pdf.getLastPathSegment()));
    }

    private View openSheet(CustomerListActivity list, String name) throws Exception {
        waitFor("customer listed", () -> texts(list.findViewById(R.id.recycler_view_customers)).contains(name));
        rowWithText(list.findViewById(R.id.recycler_view_customers), name).performClick();
        // Lets the pending fragment transaction run so the sheet can be found by its tag.
        idle();
        Fragment sheet = list.getSupportFragmentManager().findFragmentByTag("CustomerDetail");
        assertTrue(sheet instanceof CustomerDetailBottomSheetFragment);
        View root = sheet.requireView();
        // The sheet shows the name upper-cased, so the wait compares it with name.toUpperCase().
        // The wait ends only once the customer has been bound.
        waitFor("customer bound", () -> name.toUpperCase().equals(
                ((TextView) root.findViewById(R.id.tv_detail_customer_name)).getText().toString()));
        return root;
    }

    @Test
    public void statementPaymentAndSyncFromTheSheet() throws Exception {
        Customer c = new Customer("123456783", "Acme Trading", null, "Ermou", "10", "Athens", "10563",
                null, "DOY A Athens", null, "2101234567", true, "GR");
        c.id = t.db(() -> t.db.customerDao().insertCustomer(c));
        // One clock reading anchors both sale timestamps.
        long now = System.currentTimeMillis();
        // An on-account invoice, then the receipt that settles part of it a second later.
        for (int i = 0; i < 2; i++) {
            Sale s = new Sale();
            s.invoiceUid = "";
            s.qrUrl = "";
            // i = 0 gives the invoice one second before now, and i = 1 gives the receipt at now.
            // The statement's oldest-first order is therefore invoice, then receipt.
            s.timestamp = now - 1000 + i * 1000;
            s.createdAtTimestamp = s.timestamp;
            // The invoice is 123.45 (net 99.56 plus VAT 23.89) and the receipt is 23.45 with no
            // VAT. 123.45 - 23.45 leaves the 100.00 balance asserted below.
            s.totalAmount = i == 0 ? 123.45 : 23.45;
            s.totalGrossAmount = s.totalAmount;
            s.totalNetValue = i == 0 ? 99.56 : 23.45;
            s.totalVatAmount = i == 0 ? 23.89 : 0;
            s.paymentMethodName = i == 0 ? "Επί πιστώσει" : "Μετρητά";
            // The invoice is on account and the receipt is cash, matching their payment method
            // names.
            s.paymentMethodBehavior = i == 0 ? "ON_ACCOUNT" : "CASH";
            s.documentTypeCode = i == 0 ? "1.1" : "RECEIPT_PAYMENT";
            s.documentTypeName = i == 0 ? "Τιμολόγιο Πώλησης" : "Απόδειξη Είσπραξης";
            s.documentNumber = i == 0 ? "17" : "5";
            s.userId = t.manager.id;
            s.customerId = c.id;
            t.db(() -> t.db.saleDao().insert(s));
        }
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();

        // Statement: a PDF of the year, offered through the share sheet.
        String text = statementText(list);
        assertTrue(text, text.contains("Acme Trading"));
        assertTrue(text, text.contains("123.45"));
        // Oldest first: the invoice, then the receipt that brings the balance down to 100.00.
        assertTrue(text, text.indexOf("Τιμολόγιο Πώλησης") < text.indexOf("Απόδειξη Είσπραξης"));
        assertTrue(text, text.contains("100.00"));

        // Record payment: RecordPaymentActivity for this customer.
        openSheet(list, "Acme Trading").findViewById(R.id.btn_detail_record_payment).performClick();
        idle();
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals(RecordPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The -1 default makes a missing customer extra fail the comparison with the inserted id.
        assertEquals(c.id, pay.getLongExtra(RecordPaymentActivity.EXTRA_CUSTOMER_ID, -1));

        // Sync: confirmed, the customer reaches the backend and keeps its remote id.
        openSheet(list, "Acme Trading").findViewById(R.id.btn_detail_sync).performClick();
        idle();
        // The sync asks for confirmation first, and the positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("customer pushed", () -> !t.server.records(BackendStandIn.CUSTOMERS).isEmpty());
        // The first customers record is taken to be the pushed customer and is identified by its
        // AFM.
        JsonObject remote = t.server.records(BackendStandIn.CUSTOMERS).get(0);
        assertEquals("123456783", remote.get("afm").getAsString());
        String remoteId = remote.get("id").getAsString();
        // The database read throws checked exceptions, which the condition cannot pass on, so they
        // are rethrown unchecked.
        waitFor("remote id kept", () -> {
            try {
                return remoteId.equals(t.db(() -> t.db.customerDao().getCustomerById(c.id)).remoteId);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void statementListsSaleWithoutDocumentTypeName() throws Exception {
        Customer c = new Customer("123456783", "Acme Trading", null, "Ermou", "10", "Athens", "10563",
                null, "DOY A Athens", null, "2101234567", true, "GR");
        c.id = t.db(() -> t.db.customerDao().insertCustomer(c));
        // This sale leaves documentTypeName, documentTypeCode, the payment method name and the net
        // and VAT totals unset. The statement must still list the sale by its total.
        Sale s = new Sale();
        s.timestamp = System.currentTimeMillis() - 1000;
        s.createdAtTimestamp = s.timestamp;
        s.totalAmount = 45.60;
        s.totalGrossAmount = s.totalAmount;
        s.paymentMethodBehavior = "ON_ACCOUNT";
        s.documentNumber = "18";
        s.userId = t.manager.id;
        s.customerId = c.id;
        t.db(() -> t.db.saleDao().insert(s));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();

        // Same statement path as the first test, through a fresh list activity.
        String text = statementText(list);
        assertTrue(text, text.contains("45.60"));
    }
}
