/*
 * Runs a card sale end to end on the sale screen with an Epay payment method and checks both sides
 * of it. setUp starts a local Simply server and an EpayStandIn server, points the app's demo URL
 * settings at them, and stores the method in the database. Each test opens the sale screen with an
 * amount and starts the sale through SaleViewModel.startSaleProcess. It then polls the database or
 * the latest dialog. Finally it compares the intent and signature request the servers recorded
 * with the stored sale.
 */
package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.epay.EpayStandIn;
import standin.simply.SimplyStandIn;

/**
 * A card sale on the sale screen through the Epay WebECR processor (PaymentProcessorFactory for a
 * method with behaviour "epay" and its providerConfigJson), as EdpsCardPaymentTest does for EDPS:
 * Simply signs the payment, the terminal behind the Epay stand-in approves it, and the invoice
 * issued afterwards keeps the terminal's details; an amount over the stand-in's card limit is
 * declined at the terminal and the screen shows the decline.
 */
@RunWith(RobolectricTestRunner.class)
public class EpayCardPaymentTest {

    /**
     * Shared harness for database, preferences, context and sale screen, built fresh for every
     * test by setUp.
     */
    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private EpayStandIn epay;
    /**
     * The method as read back from the database, so the sale runs with the stored row and not just
     * the values handed to addPaymentMethod.
     */
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        // The key matches api_key in the method config below. The second argument, 10000, lies
        // between the 5000 sent for the "50" sale and the 15000 sent for the "150" sale. The
        // decline test relies on 150 landing above it and the other tests on 50 landing below.
        epay = EpayStandIn.start("epay-key", 100_00);
        // Maps each demo URL setting to a local server: Simply's base URL, plus Epay's separate
        // token and API URLs.
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(),
                "epay_base_token_url_demo", epay.tokenUrl(), "epay_base_url_demo", epay.apiUrl());
        // Behaviour "epay" picks the processor, and code "7" reappears as the sale's
        // paymentMethodCode. terminal_id T-200 is the terminal the intent names, and terminal_tid
        // 70002000 is the id Simply signs for.
        int id = setup.addPaymentMethod("Κάρτα Epay", "epay", "7",
                "{\"api_key\":\"epay-key\",\"terminal_id\":\"T-200\",\"terminal_tid\":\"70002000\"}");
        card = setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    @After
    public void tearDown() {
        // Stops the servers in reverse order of starting them.
        epay.stop();
        simply.stop();
        setup.stop();
    }

    @Test
    public void approvedCardPaymentIssuesTheSaleWithTheTerminalDetails() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Polls until the first stored sale reports ONLINE_SUCCESS, so the invoice mark and
        // provider details read below are in their final state.
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        // One sale opens one intent, so the map's first value is that intent. The amount typed as
        // "50" arrives as 5000, in hundredths.
        JsonObject intent = epay.intents.values().iterator().next();
        assertEquals(5000, intent.get("Amount").getAsInt());
        assertEquals("T-200", intent.get("Terminal").getAsString());
        // The terminal gets the amounts Simply signed, for the terminal's TID.
        assertEquals(1, simply.signatureRequests.size());
        JsonObject signed = simply.signatureRequests.get(0);
        assertEquals(5000, signed.get("amount").getAsInt());
        assertEquals("70002000", signed.get("terminalId").getAsString());
        JsonObject data = intent.getAsJsonObject("ProviderData");
        assertEquals(5000, data.get("TotalAmount").getAsInt());
        // Net and VAT must add back to the total exactly: net + VAT = 5000, with no hundredth lost
        // to rounding.
        assertEquals(5000, data.get("NetAmount").getAsInt() + data.get("VatAmount").getAsInt());

        Sale sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals("7", sale.paymentMethodCode);
        // providerDetailsJson holds the terminal's transaction. Its Tid is the terminal_id T-200,
        // not the signed TID 70002000.
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertEquals(intent.get("TransactionId").getAsString(), pos.getTransactionId());
        assertEquals("T-200", pos.getTid());
        assertEquals(5000, pos.getAmount());
        assertNotNull(pos.getRrn());
        assertNotNull(pos.getAuthCode());
        assertEquals(intent.get("CustomerReference").getAsString(), pos.getCustomerReference());
    }

    @Test
    public void declinedCardPaymentShowsTheDeclineAndStoresNoSale() throws Exception {
        // "150" becomes 15000, above the 10000 limit given in setUp.
        SaleActivity activity = setup.saleScreenWithAmount("150");
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Both the FAILED state and a showing dialog are awaited, because the text is read from
        // the dialog and not from the view model.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The decline text is formatted with 2. The intent was still opened for the full 15000,
        // yet no sale row exists.
        assertEquals(activity.getString(R.string.msg_pp_status_declined_dynamic, 2), message.getText().toString());
        assertEquals(15000, epay.intents.values().iterator().next().get("Amount").getAsInt());
        assertTrue(sales().isEmpty());
    }

    @Test
    public void tipIsSentToTheTerminalInWholeCents() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        // The third argument is the tip, 0.29, which must arrive as exactly 29. In double
        // arithmetic 0.29 * 100 is 28.999999999999996, so truncating it would give 28.
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0.29, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));
        assertEquals(29, epay.intents.values().iterator().next().get("TipAmount").getAsInt());
    }

    /**
     * Reads all stored sales, turning a checked database exception into AssertionError. Callers,
     * including the waitFor conditions, then need no exception handling, and a database error
     * fails the test.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
