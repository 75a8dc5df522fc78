/*
 * Tests the rules that selling rests on, each against a new ShopFixture. It checks VatManager's
 * mapping from a rate to an applied rate and category, a discounted cart line's totals, and the
 * payment dialog's change and method list for a small and a large total. It also checks per-type
 * document numbering across two InvoiceManager runs, and the transaction-limit warning shown on
 * Pay before any payment dialog. Results are read from views, from the database through shop.run
 * and shop.waitForDb, or from returned values.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.ShopFixture;
import com.lanmerix.easycash.fragments.PaymentDialogFragment;
import com.lanmerix.easycash.logic.InvoiceManager;
import com.lanmerix.easycash.logic.InvoiceManagerListener;
import com.lanmerix.easycash.logic.SystemHealthManager;
import com.lanmerix.easycash.logic.VatManager;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The rules the selling jobs rest on: VAT and totals, change, numbering, transaction limit. */
@RunWith(RobolectricTestRunner.class)
public class SellingRulesTest {

    private ShopFixture shop;

    @Before
    public void setUp() throws Exception {
        shop = new ShopFixture();
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void vatRatesAndCartLineTotals() throws Exception {
        // The boolean switches to the reduced rates: 24% maps to 17% in category 4 and 13% to 9%
        // in category 5, against 24% in category 1 and 13% in category 2 without it.
        assertEquals(new VatManager.VatInfo(0.24, 1, ""), VatManager.getAppliedVatInfo(shop.ctx, 0.24, false));
        assertEquals(new VatManager.VatInfo(0.13, 2, ""), VatManager.getAppliedVatInfo(shop.ctx, 0.13, false));
        assertEquals(new VatManager.VatInfo(0.17, 4, ""), VatManager.getAppliedVatInfo(shop.ctx, 0.24, true));
        assertEquals(new VatManager.VatInfo(0.09, 5, ""), VatManager.getAppliedVatInfo(shop.ctx, 0.13, true));
        // An input of 10% comes back as rate 0.0 with category 7.
        assertEquals(new VatManager.VatInfo(0.0, 7, ""), VatManager.getAppliedVatInfo(shop.ctx, 0.10, false));
        // With issuer_has_reduced_vat on, 6% maps to 4% in category 6; the flag is turned back off
        // right after the check.
        PreferenceManager.getDefaultSharedPreferences(shop.ctx).edit().putBoolean("issuer_has_reduced_vat", true).commit();
        assertEquals(new VatManager.VatInfo(0.04, 6, ""), VatManager.getAppliedVatInfo(shop.ctx, 0.06, false));
        PreferenceManager.getDefaultSharedPreferences(shop.ctx).edit().putBoolean("issuer_has_reduced_vat", false).commit();

        // A line of 3 x 10.00 net at 24% with 10% discount: 27.00 net, 6.48 VAT, 33.48 gross.
        Department dept = shop.run(() -> shop.db.departmentDao().getAll().get(0));
        // The discount is passed as a percentage, 10.0: 3 x 10.00 = 30.00, less 3.00, taxed at
        // 24%.
        CartItem line = new CartItem(shop.ctx, dept, 3, 10.00, 10.0, null, null, null, null, null, null, false);
        assertEquals(27.00, line.getNetTotalAmount(), 0.001);
        assertEquals(6.48, line.getVatAmount(), 0.001);
        assertEquals(33.48, line.getTotalAmount(), 0.001);
    }

    @Test
    public void changeIsReceivedLessTotalAndTipNeverNegativeAndCashIsHiddenForLargeRetailTotals() throws Exception {
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, new Intent(shop.ctx, SaleActivity.class)).setup().get();
        // Both dialogs get the same flags, so only the amount differs between them.
        PaymentDialogFragment small = PaymentDialogFragment.newInstance(23.40, false, false, true, false, false);
        small.show(sale.getSupportFragmentManager(), "PaymentDialog");
        ShopFixture.waitFor(() -> small.getDialog() != null);
        Dialog dialog = small.requireDialog();
        RecyclerView methods = dialog.findViewById(R.id.recycler_view_payment_methods);
        // Two payment methods are offered for the small total.
        ShopFixture.waitFor(() -> methods.getAdapter().getItemCount() == 2);
        TextView change = dialog.findViewById(R.id.tv_change_due);
        ((EditText) dialog.findViewById(R.id.edit_text_tip)).setText("1.00");
        dialog.findViewById(R.id.btn_cash_20).performClick();
        // 20 received against 24.40 would give -4.60; the change is floored at 0.00.
        assertEquals("0.00 €", change.getText().toString());
        dialog.findViewById(R.id.btn_cash_10).performClick();
        // Cash buttons add up: 20 + 10 = 30 received, and 30 - 24.40 = 5.60.
        assertEquals("5.60 €", change.getText().toString());
        small.dismiss();

        PaymentDialogFragment large = PaymentDialogFragment.newInstance(500.00, false, false, true, false, false);
        large.show(sale.getSupportFragmentManager(), "PaymentDialog2");
        ShopFixture.waitFor(() -> large.getDialog() != null);
        RecyclerView largeMethods = large.requireDialog().findViewById(R.id.recycler_view_payment_methods);
        // At 500.00 only one method is left, as cash is hidden for a retail total this large.
        ShopFixture.waitFor(() -> largeMethods.getAdapter().getItemCount() == 1);
    }

    @Test
    public void documentNumbersAdvancePerDocumentType() throws Exception {
        Department dept = shop.run(() -> shop.db.departmentDao().getAll().get(0));
        int receipt = shop.run(() -> shop.db.documentTypeDao().getByCode("11.1").id);
        PaymentMethod cash = shop.run(() -> shop.db.paymentMethodDao().getAllSync().get(0));
        // Every callback is ignored; the outcomes are read from the database.
        InvoiceManagerListener quiet = new InvoiceManagerListener() {
            @Override public void onCustomerSelectionRequired() { }
            @Override public void onDuplicateInvoice(String n, String m) { }
            @Override public void onInvoiceSuccess(Sale s) { }
            @Override public void onInvoiceFailure(String e) { }
        };
        // One sale after the other, as the till issues them.
        for (int i = 1; i <= 2; i++) {
            // A new cart and InvoiceManager for each sale, as two separate till sales.
            List<CartItem> cart = Collections.singletonList(new CartItem(shop.ctx, dept, 1, 5.00, false));
            new InvoiceManager(shop.ctx, shop.db, PreferenceManager.getDefaultSharedPreferences(shop.ctx), quiet)
                    .issueInvoice(cart, cash, "", 0.0, receipt, null, null, "1", "", null, null, null, 0, null, null, null, 0, null, null, null);
            final int issued = i;
            // Waiting until i sales have transactionFailureStatus 1 before the next issue keeps
            // the two numberings from overlapping.
            shop.waitForDb(() -> shop.db.saleDao().getAllSales().stream().filter(s -> s.transactionFailureStatus == 1).count() == issued);
        }
        shop.waitForDb(() -> shop.db.saleDao().getAllSales().size() == 2
                && shop.db.saleDao().getAllSales().stream().allMatch(s -> s.transactionFailureStatus == 1));
        List<Sale> sales = shop.run(() -> shop.db.saleDao().getAllSales());
        // One sale took 1 and the other 2; which row holds which is not assumed.
        assertTrue(sales.stream().anyMatch(s -> "1".equals(s.documentNumber)));
        assertTrue(sales.stream().anyMatch(s -> "2".equals(s.documentNumber)));
        assertTrue(sales.stream().allMatch(s -> "ΑΛΠ ".equals(s.documentTypeSeries)));
        // Two issues moved 11.1's counter to 3, while 11.4 kept 1, so each type counts on its own.
        assertEquals(3, (int) shop.run(() -> shop.db.documentTypeDao().getByCode("11.1").nextNumber));
        assertEquals(1, (int) shop.run(() -> shop.db.documentTypeDao().getByCode("11.4").nextNumber));
    }

    @Test
    public void totalAboveTransactionLimitWarnsBeforeThePaymentDialog() throws Exception {
        SystemHealthManager.getInstance(shop.ctx).setSimulationMode(true);
        // The limit is written with a comma decimal; the expected warning below shows it read as
        // 10.50.
        PreferenceManager.getDefaultSharedPreferences(shop.ctx).edit().putString("transaction_limit", "10,50").commit();
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, new Intent(shop.ctx, SaleActivity.class)).setup().get();
        RecyclerView departments = sale.findViewById(R.id.rv_departments);
        // Ready once the one department is listed and the default document type shows ΑΛΠ.
        ShopFixture.waitFor(() -> departments.getAdapter().getItemCount() == 1
                && "ΑΛΠ".equals(((TextView) sale.findViewById(R.id.tv_doc_type)).getText().toString()));
        // Keys 1 then 2 enter 12, and the department button turns that into a 12.00 line.
        sale.findViewById(R.id.btn_1).performClick();
        sale.findViewById(R.id.btn_2).performClick();
        // The layout pass creates the department row's view holder so its button can be clicked.
        departments.measure(0, 0);
        departments.layout(0, 0, 1000, 1000);
        departments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_department).performClick();
        ShopFixture.waitFor(() -> "12.00 €".equals(((TextView) sale.findViewById(R.id.tv_total_amount)).getText().toString()));

        sale.findViewById(R.id.btnPay).performClick();
        // The warning text is formatted with the 12.00 total and the 10.50 limit.
        String warning = sale.getString(R.string.msg_limit_exceeded_fmt, 12.00, 10.50);
        ShopFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && warning.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // While the warning shows, no fragment tagged PaymentDialog has been added.
        assertNull(sale.getSupportFragmentManager().findFragmentByTag("PaymentDialog"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShopFixture.waitFor(() -> true);
        // After the negative button there is still no payment dialog and no sale in the database.
        assertNull(sale.getSupportFragmentManager().findFragmentByTag("PaymentDialog"));
        assertEquals(0, (int) shop.run(() -> shop.db.saleDao().getAllSales().size()));
    }
}
