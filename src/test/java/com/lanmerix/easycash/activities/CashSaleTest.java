/*
 * Exercises SaleActivity on a ShopFixture shop with SystemHealthManager in simulation mode.
 * startWithLine opens the sale screen and waits until the single department and the retail
 * receipt's series label have loaded. It then types the given amount on the keypad, lays out the
 * department list so its first button exists, taps it and waits for the expected total. The tests
 * check that a scanned unknown barcode still reaches the screen after a garbage collection. They
 * also check that paying 12.40 with a 20 note stores a pending receipt, number 1, with no MARK.
 * The last two check that the cart's edit keypad sets a price and that decimal mode's percent key
 * applies a discount.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.ShopFixture;
import com.lanmerix.easycash.logic.SystemHealthManager;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/** Job 1: a cash sale through SaleActivity and PaymentDialogFragment, with no e-invoicing provider set. */
@RunWith(RobolectricTestRunner.class)
public class CashSaleTest {

    private ShopFixture shop;

    @Before
    public void setUp() throws Exception {
        // A fresh shop for each test; tearDown stops its backend.
        shop = new ShopFixture();
        // The demo mode that the main menu's health indicator offers (long press): the health
        // gates of checkout pass without probing outside servers.
        SystemHealthManager.getInstance(shop.ctx).setSimulationMode(true);
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void hardwareScanStillArrivesAfterAGarbageCollection() throws Exception {
        SaleActivity activity = Robolectric.buildActivity(SaleActivity.class,
                new Intent(shop.ctx, SaleActivity.class)).setup().get();
        // A weak reference to a throwaway object clears only after a real collection, so looping
        // until it is null makes sure the scan below comes after at least one GC.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        while (probe.get() != null) System.gc();

        // The scanner types 52000001 and Enter, as a keyboard does.
        for (char c : "52000001".toCharArray()) {
            // Key codes for 0 to 9 are consecutive, so KEYCODE_0 plus the digit gives its key; for
            // example '5' becomes KEYCODE_5.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
        // Enter ends the scanned code, as a keyboard-mode scanner sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShopFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The seeded shop has no product with this code, so a not-found dialog naming it shows
        // that the scan reached the screen.
        assertEquals(activity.getString(R.string.barcode_item_not_found_message, "52000001"), message.getText().toString());
    }

    @Test
    public void cashSaleIsStoredAsLocalPendingReceiptWithoutMark() throws Exception {
        SaleActivity activity = startWithLine();
        // 12.40 gross at 24% VAT splits as 12.40 / 1.24 = 10.00 net and 2.40 VAT.
        assertEquals("10.00 €", text(activity, R.id.tv_net_total_amount));
        assertEquals("2.40 €", text(activity, R.id.tv_vat_total_amount));

        // Pay: session check at the backend stand-in, health gates, then the payment dialog.
        activity.findViewById(R.id.btnPay).performClick();
        ShopFixture.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PaymentDialog") != null);
        DialogFragment payment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PaymentDialog");
        Dialog dialog = payment.requireDialog();
        RecyclerView methods = dialog.findViewById(R.id.recycler_view_payment_methods);
        // The list fills asynchronously, and both seeded payment methods must be present before
        // paying.
        ShopFixture.waitFor(() -> methods.getAdapter().getItemCount() == 2);
        dialog.findViewById(R.id.btn_toggle_calculator).performClick();
        // 20.00 tendered against 12.40 gross leaves 20.00 - 12.40 = 7.60 change.
        dialog.findViewById(R.id.btn_cash_20).performClick();
        assertEquals("7.60 €", ((TextView) dialog.findViewById(R.id.tv_change_due)).getText().toString());
        dialog.findViewById(R.id.btn_confirm_payment).performClick();

        // InvoiceManager stores the sale and its line, takes the number, and with no provider
        // leaves the receipt pending (failure status 1) with no MARK and reports a failure.
        shop.waitForDb(() -> shop.db.saleDao().getAllSales().size() == 1
                && shop.db.saleDao().getAllSales().get(0).transactionFailureStatus == 1);
        // The wait above polls until the single sale exists with failure status 1, so these reads
        // see its settled state.
        Sale sale = shop.run(() -> shop.db.saleDao().getAllSales().get(0));
        List<SaleItem> items = shop.run(() -> shop.db.saleDao().getSaleItemsForSale(sale.id));
        assertEquals(12.40, sale.totalGrossAmount, 0.001);
        assertEquals(10.00, sale.totalNetValue, 0.001);
        assertEquals(2.40, sale.totalVatAmount, 0.001);
        assertEquals("Μετρητά", sale.paymentMethodName);
        assertEquals("3", sale.paymentMethodCode);
        assertEquals("11.1", sale.documentTypeCode);
        // The sale takes the type's counter as it was, 1, and the counter then moves on to 2, as
        // checked below.
        assertEquals("1", sale.documentNumber);
        // No provider ran, so the MARK stays empty and the sale waits for provider sync.
        assertEquals("", sale.invoiceMark);
        assertEquals("PENDING_PROVIDER_SYNC", sale.syncStatusStr);
        // The sale records the id that the fixture's insert gave the logged-in manager.
        assertEquals(Integer.valueOf(shop.manager.id), sale.userId);
        assertEquals(1, items.size());
        assertEquals(1.0, items.get(0).quantity, 0.001);
        // The one line carries the net 10.00 as its price, not the gross 12.40.
        assertEquals(10.00, items.get(0).price, 0.001);
        assertEquals(2, (int) shop.run(() -> shop.db.documentTypeDao().getByCode("11.1").nextNumber));

        // The failure is reported in a dialog; the wait accepts any showing dialog whose message
        // mentions the provider.
        ShopFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                        .getText().toString().contains("provider"));
        // Pay stays usable after the failed report, so checkout can be tried again.
        assertTrue(activity.findViewById(R.id.btnPay).isEnabled());
    }

    @Test
    public void editCartKeypadTypesItsDigitsIntoThePrice() throws Exception {
        SaleActivity activity = startWithLine();
        RecyclerView cart = activity.findViewById(R.id.rv_cart);
        // RecyclerView makes no view holders until it is measured and laid out; a 1000-pixel box
        // is enough for the first row.
        cart.measure(0, 0);
        cart.layout(0, 0, 1000, 1000);
        cart.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShopFixture.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("EditCartItemDialog") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditCartItemDialog")).requireDialog();
        // Keys 3, dot, 0 and 0 type 3.00 into the price, which then reads 3.00 instead of 12.40.
        for (int id : new int[]{R.id.key_3, R.id.key_dot, R.id.key_0, R.id.key_0}) {
            dialog.findViewById(id).performClick();
        }
        assertEquals("3.00", ((TextView) dialog.findViewById(R.id.et_price)).getText().toString());
        dialog.findViewById(R.id.btn_save).performClick();
        // With quantity 1, the new price 3.00 becomes the cart total.
        ShopFixture.waitFor(() -> "3.00 €".equals(text(activity, R.id.tv_total_amount)));
    }

    @Test
    public void decimalModeDiscountKeyTakesTheTypedPercent() throws Exception {
        // Decimal input mode must be set before the sale screen is built.
        PreferenceManager.getDefaultSharedPreferences(shop.ctx).edit().putBoolean("pref_decimal_input_mode", true).commit();
        // 10 and the percent key, then 12.40 (typed 1240 in decimal mode) on the department.
        SaleActivity activity = startWithLine("11.16 €", R.id.btn_1, R.id.btn_0, R.id.btn_percent, R.id.btn_1, R.id.btn_2, R.id.btn_4, R.id.btn_0);
        // 1240 in decimal mode reads as 12.40; a 10% discount gives 11.16 gross, and 11.16 / 1.24
        // = 9.00 net.
        assertEquals("9.00 €", text(activity, R.id.tv_net_total_amount));
    }

    /** Opens the sale screen and puts 12.40 on the shop's department. */
    private SaleActivity startWithLine() throws Exception {
        // Keys 1, 2, dot and 4 type 12.4, which shows as 12.40 € once it is on the department.
        return startWithLine("12.40 €", R.id.btn_1, R.id.btn_2, R.id.btn_dot, R.id.btn_4);
    }

    /** Opens the sale screen, taps the given keys, then the shop's department, and waits for the total. */
    private SaleActivity startWithLine(String total, int... keys) throws Exception {
        SaleActivity activity = Robolectric.buildActivity(SaleActivity.class,
                new Intent(shop.ctx, SaleActivity.class)).setup().get();
        RecyclerView departments = activity.findViewById(R.id.rv_departments);
        TextView docType = activity.findViewById(R.id.tv_doc_type);
        // Tapping before both loads would find no button or another document type; the seeded
        // series label has a trailing space that the screen does not show.
        ShopFixture.waitFor(() -> departments.getAdapter().getItemCount() == 1
                && "ΑΛΠ".equals(docType.getText().toString()));

        for (int id : keys) {
            activity.findViewById(id).performClick();
        }
        // Lays the list out so that position 0 has a view holder to click.
        departments.measure(0, 0);
        departments.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder button = departments.findViewHolderForAdapterPosition(0);
        // A null holder means layout produced no department row.
        assertNotNull(button);
        button.itemView.findViewById(R.id.btn_department).performClick();
        ShopFixture.waitFor(() -> total.equals(text(activity, R.id.tv_total_amount)));
        return activity;
    }

    private static String text(SaleActivity activity, int id) {
        // Reads a TextView's current text, such as a total with its euro sign.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
