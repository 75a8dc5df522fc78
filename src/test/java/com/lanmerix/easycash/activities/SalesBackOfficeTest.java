/*
 * Exercises the screens that act on stored sales: the sales list and detail, voiding a marked cash
 * receipt, the day report per payment method and its cashier lock, recording a customer payment,
 * and the delivery screen. Each test gets a new ShopFixture that supplies the context, the
 * database, a manager user and helpers that run database work and poll until a condition holds;
 * tearDown stops it. saveSale writes sales shaped like issued 24% receipts straight into the
 * database, so each screen opens on known data without issuing through InvoiceManager. Assertions
 * read view text and accept either decimal separator where the format may vary.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.ShopFixture;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6: the screens that work on saved sales. */
@RunWith(RobolectricTestRunner.class)
public class SalesBackOfficeTest {

    /**
     * Rebuilt in setUp and stopped in tearDown, so every test starts from a new fixture.
     */
    private ShopFixture shop;

    @Before
    public void setUp() throws Exception {
        shop = new ShopFixture();
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /** A 24% sale as InvoiceManager stores it (gross, one line), with the given payment and state. */
    private long saveSale(String code, String docName, String method, String behavior, String payCode,
                          double gross, String mark, String syncStatus, long when) throws Exception {
        // The whole build runs inside shop.run. The sale is inserted first because its generated
        // id becomes the SaleItem's saleId.
        return shop.run(() -> {
            // Takes the first department from the fixture's data; the line takes its name and id
            // from it.
            Department dept = shop.db.departmentDao().getAll().get(0);
            Sale s = new Sale();
            s.invoiceMark = mark;
            s.invoiceUid = "";
            s.qrUrl = "";
            s.timestamp = when;
            s.createdAtTimestamp = when;
            s.totalAmount = gross;
            s.totalGrossAmount = gross;
            // Net is gross divided by 1.24 and rounded to cents, and VAT is the rounded rest:
            // 12.40 gives 10.00 and 2.40, 3.10 gives 2.50 and 0.60, and 99.00 gives 79.84 and
            // 19.16.
            s.totalNetValue = Math.round(gross / 1.24 * 100) / 100.0;
            s.totalVatAmount = Math.round((gross - s.totalNetValue) * 100) / 100.0;
            s.paymentMethodName = method;
            s.paymentMethodBehavior = behavior;
            s.paymentMethodCode = payCode;
            s.documentTypeCode = code;
            s.documentTypeName = docName;
            s.documentTypeSeries = "ΑΛΠ ";
            s.documentNumber = "7";
            s.movePurpose = "1";
            s.vehicleNumber = "";
            // MARK and sync status decide what the detail screen offers: an empty MARK with
            // PENDING_PROVIDER_SYNC leaves the refund button hidden, while a MARK with
            // ONLINE_SUCCESS lets it show, as the first two tests check.
            s.syncStatusStr = syncStatus;
            s.userId = shop.manager.id;
            long id = shop.db.saleDao().insert(s);
            SaleItem item = new SaleItem();
            item.saleId = id;
            item.name = dept.getName();
            item.quantity = 1;
            // The single line carries the whole net amount at quantity 1, so the line totals equal
            // the sale totals.
            item.unitPrice = s.totalNetValue;
            item.price = s.totalNetValue;
            item.vatPercentage = 0.24;
            item.vatAmount = s.totalVatAmount;
            item.mydataVatCategoryId = 1;
            item.departmentId = dept.getId();
            shop.db.saleDao().insertAll(Collections.singletonList(item));
            return id;
        });
    }

    /**
     * Depth-first walk that collects the text of every TextView under root, root included, in
     * child order; views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void salesListShowsTodaysSaleAndDetailShowsItsLinesAndTotals() throws Exception {
        // One sale dated now and one three days earlier; waiting for exactly one row below shows
        // that the list opens on today only.
        saveSale("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", "Μετρητά", "cash", "3", 12.40, "",
                "PENDING_PROVIDER_SYNC", System.currentTimeMillis());
        saveSale("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", "Μετρητά", "cash", "3", 99.00, "",
                "PENDING_PROVIDER_SYNC", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);

        SalesListActivity list = Robolectric.buildActivity(SalesListActivity.class,
                new Intent(shop.ctx, SalesListActivity.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_sales);
        ShopFixture.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // Until a measure and layout pass runs, the RecyclerView has bound no holders, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The amount is matched with either decimal separator; the collected texts serve as the
        // failure message.
        assertTrue(texts(row).toString(), texts(row).stream().anyMatch(t -> t.contains("12.40") || t.contains("12,40")));
        row.performClick();

        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built from that intent by hand.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SaleDetailActivity.class.getName(), open.getComponent().getClassName());
        SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class, open).setup().get();
        ViewGroup lines = detail.findViewById(R.id.ll_sale_detail_items);
        // The sale's one SaleItem should give exactly one row under the items container.
        ShopFixture.waitFor(() -> lines.getChildCount() == 1);
        assertTrue(texts(lines).get(0), texts(lines).get(0).contains("Προϊόντα 24%"));
        // These match saveSale's derivation for 12.40: 10.00 net plus 2.40 VAT.
        assertTrue(text(detail, R.id.tv_sale_detail_total).endsWith("12.40 €"));
        assertTrue(text(detail, R.id.tv_sale_detail_net_total).endsWith("10.00 €"));
        assertTrue(text(detail, R.id.tv_sale_detail_vat_total).endsWith("2.40 €"));
        assertEquals("ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", text(detail, R.id.tv_sale_detail_document_type));
        // A receipt still waiting for its MARK offers no void / credit note.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_sale_detail_refund).getVisibility());
    }

    @Test
    public void voidOfMarkedCashSaleIssuesRetailCreditNoteThatStaysPendingWithoutProvider() throws Exception {
        // Unlike the list test, this sale has a MARK and ONLINE_SUCCESS, which lets the refund
        // button become visible.
        long id = saveSale("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", "Μετρητά", "cash", "3", 12.40,
                "400001234567890", "ONLINE_SUCCESS", System.currentTimeMillis());
        SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class,
                new Intent(shop.ctx, SaleDetailActivity.class).putExtra(SaleDetailActivity.EXTRA_SALE_ID, id))
                .setup().get();
        View refund = detail.findViewById(R.id.btn_sale_detail_refund);
        // The button appears only after the sale has loaded, so the click waits for it.
        ShopFixture.waitFor(() -> refund.getVisibility() == View.VISIBLE);
        refund.performClick();

        // Cash needs no terminal: an 11.4 credit note with the sale's line is stored and numbered;
        // with no provider it stays pending without a MARK, the screen closes, and the original
        // keeps its NORMAL status (it is marked VOIDED only when the provider accepts the note).
        shop.waitForDb(() -> shop.db.saleDao().getAllSales().size() == 2
                && shop.db.saleDao().getAllSales().stream().anyMatch(s -> s.transactionFailureStatus == 1));
        ShopFixture.waitFor(detail::isFinishing);
        // The note is the only stored sale whose id differs from the original.
        Sale note = shop.run(() -> shop.db.saleDao().getAllSales().stream().filter(s -> s.id != id).findFirst().get());
        assertEquals("11.4", note.documentTypeCode);
        // Numbered 1 by the 11.4 type's own counter, not following the original receipt's number
        // 7.
        assertEquals("1", note.documentNumber);
        assertEquals("", note.invoiceMark);
        // Same gross and one line, so the note covers the whole sale.
        assertEquals(12.40, note.totalGrossAmount, 0.001);
        assertEquals(1, shop.run(() -> shop.db.saleDao().getSaleItemsForSale(note.id)).size());
        assertEquals("NORMAL", shop.run(() -> shop.db.saleDao().getSaleById(id)).status);
    }

    @Test
    public void reportShowsTodaysTotalsByPaymentMethodForManagerAndLocksCashierToToday() throws Exception {
        long now = System.currentTimeMillis();
        long a = saveSale("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", "Μετρητά", "cash", "3", 12.40, "", "PENDING_PROVIDER_SYNC", now);
        long b = saveSale("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", "Επί Πιστώσει", "ON_ACCOUNT", "5", 3.10, "", "PENDING_PROVIDER_SYNC", now);
        // Dated three days back, c must stay out of today's totals.
        long c = saveSale("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", "Μετρητά", "cash", "3", 99.00, "", "PENDING_PROVIDER_SYNC", now - 3L * 24 * 3600 * 1000);
        // The app pushes each sale to the backend; the report reads the backend's sales first.
        for (long id : new long[]{a, b, c}) {
            // The loop fails the test at the first push that returns false.
            assertTrue(shop.run(() -> SyncRepository.pushSaleById(shop.ctx, id)));
        }

        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class,
                new Intent(shop.ctx, ReportsActivity.class)).setup().get();
        // Only today's a and b count: gross 12.40 + 3.10 = 15.50 and net 10.00 + 2.50 = 12.50; c's
        // 99.00 is left out.
        ShopFixture.waitFor(() -> text(reports, R.id.tv_total_gross).equals("15.50 €"));
        assertEquals("12.50 €", text(reports, R.id.tv_total_net));
        List<String> cards = texts(reports.findViewById(R.id.ll_report_content));
        int title = cards.indexOf(reports.getString(R.string.title_report_payment_methods));
        assertTrue(cards.toString(), title >= 0);
        // Everything from the payment-methods title onward, so names and amounts are matched in
        // that card and any after it, not in the totals above it.
        List<String> payCard = cards.subList(title, cards.size());
        assertTrue(cards.toString(), payCard.contains("Μετρητά") && payCard.contains("Επί Πιστώσει"));
        assertTrue(cards.toString(), payCard.stream().anyMatch(t -> t.contains("12.40") || t.contains("12,40")));
        assertTrue(cards.toString(), payCard.stream().anyMatch(t -> t.contains("3.10") || t.contains("3,10")));
        // With the fixture's session the quick-select chips show; the cashier case below hides
        // them.
        assertEquals(View.VISIBLE, reports.findViewById(R.id.chip_group_quick_select).getVisibility());

        // A cashier is not refused the screen but kept to today's report: no range chips, no dates.
        User cashier = new User("Cashier", "5555", "CASHIER", true);
        // insert returns a long row id while User.id is an int, hence the unboxing cast to long
        // and then to int.
        cashier.id = (int) (long) shop.run(() -> shop.db.userDao().insert(cashier));
        // Logging the cashier in replaces the session user before the second screen is built, so
        // the checks below read the new screen.
        SessionManager.getInstance().login(shop.ctx, cashier);
        ReportsActivity locked = Robolectric.buildActivity(ReportsActivity.class,
                new Intent(shop.ctx, ReportsActivity.class)).setup().get();
        assertEquals(View.GONE, locked.findViewById(R.id.chip_group_quick_select).getVisibility());
        assertFalse(locked.findViewById(R.id.et_report_date_from).isEnabled());
        assertFalse(locked.findViewById(R.id.et_report_date_to).isEnabled());
    }

    @Test
    public void recordPaymentLowersCustomersOutstandingBalance() throws Exception {
        Customer customer = new Customer();
        customer.name = "Papadopoulos";
        customer.afm = "094014201";
        customer.outstandingBalance = 50.0;
        long customerId = shop.run(() -> shop.db.customerDao().insertCustomer(customer));

        RecordPaymentActivity pay = Robolectric.buildActivity(RecordPaymentActivity.class,
                new Intent(shop.ctx, RecordPaymentActivity.class).putExtra(RecordPaymentActivity.EXTRA_CUSTOMER_ID, customerId))
                .setup().get();
        // Waits for the customer's balance to load before the method is chosen.
        ShopFixture.waitFor(() -> text(pay, R.id.tv_outstanding_balance).contains("50"));
        pay.findViewById(R.id.tv_payment_method).performClick();
        ShopFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, choices.getCount()); // cash only: on-account cannot settle a balance
        // Picks the single entry.
        shadowOf(choices).performItemClick(0);
        ((EditText) pay.findViewById(R.id.et_payment_amount)).setText("30");
        pay.findViewById(R.id.btn_record_payment).performClick();

        // The balance drop and the stored receipt are both written in the background, so both are
        // polled for.
        shop.waitForDb(() -> shop.db.customerDao().getCustomerById(customerId).outstandingBalance == 20.0
                && shop.db.saleDao().getAllSales().size() == 1);
        // After the push and its scheduled retry, the screen shows the new balance and clears the amount.
        ShopFixture.waitFor(() -> text(pay, R.id.tv_outstanding_balance).contains("20")
                && "0.00".equals(((EditText) pay.findViewById(R.id.et_payment_amount)).getText().toString()));
        Sale receipt = shop.run(() -> shop.db.saleDao().getAllSales().get(0));
        // The payment is stored as a sale of type RECEIPT_PAYMENT for the paid amount, tied to the
        // customer through customerId.
        assertEquals("RECEIPT_PAYMENT", receipt.documentTypeCode);
        assertEquals(30.0, receipt.totalGrossAmount, 0.001);
        assertEquals(Long.valueOf(customerId), receipt.customerId);
        assertEquals("Μετρητά", receipt.paymentMethodName);
    }

    @Test
    public void deliveryScreenListsLocalDispatchNoteAndRefusesAadeActionsWithoutCredentials() throws Exception {
        // A vehicle is saved but no AADE credentials are written, so the dialog below should
        // report the missing credentials.
        PreferenceManager.getDefaultSharedPreferences(shop.ctx).edit()
                .putStringSet("saved_vehicles", Collections.singleton("ΙΚΥ1234")).commit();
        // A 9.3 dispatch note with zero gross and no MARK, the one row the delivery list should
        // show.
        saveSale("9.3", "ΔΕΛΤΙΟ ΑΠΟΣΤΟΛΗΣ", "Μετρητά", "cash", "3", 0.0, "", "PENDING_PROVIDER_SYNC",
                System.currentTimeMillis());

        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class,
                new Intent(shop.ctx, DeliveryActivity.class)).setup().get();
        RecyclerView rv = delivery.findViewById(R.id.rv_dispatch_sales);
        ShopFixture.waitFor(() -> rv.getAdapter().getItemCount() == 1);

        delivery.findViewById(R.id.btn_pick_delivery).performClick();
        // The refusal comes as a dialog whose standard message view holds the text.
        ShopFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(delivery.getString(R.string.msg_aade_credentials_missing), message.getText().toString());
    }
}
