/*
 * Runs a card sale on the sale screen with a Mellon method. It compares what the local Simply and
 * MellonStandIn servers received with the stored sale, including card type and card PAN. setUp
 * starts both servers, maps the Simply, token and API demo URL settings to them, and stores the
 * method. One test expects an issued sale and the TID kept in preferences. The other expects a
 * decline dialog for an amount over the server's limit, with no sale stored.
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

import standin.mellon.MellonStandIn;
import standin.simply.SimplyStandIn;

/**
 * A card sale on the sale screen through the Mellon WebECR processor (PaymentProcessorFactory for a
 * method with behaviour "mellon" and its providerConfigJson), as EdpsCardPaymentTest does for EDPS:
 * Simply signs the payment, the terminal behind the Mellon stand-in (demo environment, whatever the
 * bank) approves it, and the invoice issued afterwards keeps the card and terminal details; an amount over the stand-in's card limit is
 * declined at the terminal and the screen shows the decline.
 */
@RunWith(RobolectricTestRunner.class)
public class MellonCardPaymentTest {

    /**
     * Shared harness for database, preferences, context and sale screen, rebuilt for each test.
     */
    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private MellonStandIn mellon;
    /**
     * The method as read back from the database, so the sale uses the stored row.
     */
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        // The key matches api_key in the config below. 10000 lies between the 5000 approved and
        // the 15000 declined.
        mellon = MellonStandIn.start("mellon-key", 100_00);
        // Mellon, like Epay, needs separate token and API URLs besides Simply's.
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(),
                "mellon_base_token_url_demo", mellon.tokenUrl(), "mellon_base_url_demo", mellon.apiUrl());
        // mellon_bank NBG is set, yet only the demo URLs mapped above are in play. terminal_id
        // M-300 is what the intent names and the stored Tid. terminal_tid 90003000 is what Simply
        // signs and what ends up under mellon_tid.
        int id = setup.addPaymentMethod("Κάρτα Mellon", "mellon", "7",
                "{\"api_key\":\"mellon-key\",\"terminal_id\":\"M-300\",\"terminal_tid\":\"90003000\","
                        + "\"mellon_bank\":\"NBG\"}");
        card = setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    @After
    public void tearDown() {
        // Stops the servers in reverse order of starting them.
        mellon.stop();
        simply.stop();
        setup.stop();
    }

    @Test
    public void approvedCardPaymentIssuesTheSaleWithTheTerminalDetails() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Polls until the first stored sale reports ONLINE_SUCCESS, so the details below are in
        // their final state.
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        // One sale opens one intent, so the map's first value is it; "50" arrives as 5000.
        JsonObject intent = mellon.intents.values().iterator().next();
        assertEquals(5000, intent.get("Amount").getAsInt());
        assertEquals("M-300", intent.get("Terminal").getAsString());
        // The terminal gets the amounts Simply signed, for the terminal's TID.
        assertEquals(1, simply.signatureRequests.size());
        JsonObject signed = simply.signatureRequests.get(0);
        assertEquals(5000, signed.get("amount").getAsInt());
        assertEquals("90003000", signed.get("terminalId").getAsString());
        JsonObject data = intent.getAsJsonObject("ProviderData");
        assertEquals(5000, data.get("TotalAmount").getAsInt());
        // Net plus VAT must equal the 5000 total exactly, with nothing lost to rounding.
        assertEquals(5000, data.get("NetAmount").getAsInt() + data.get("VatAmount").getAsInt());

        Sale sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals("7", sale.paymentMethodCode);
        // Beyond the ids, the stored details must carry card type VISA and a non-null card PAN.
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertEquals(intent.get("TransactionId").getAsString(), pos.getTransactionId());
        assertEquals("M-300", pos.getTid());
        assertEquals(5000, pos.getAmount());
        assertNotNull(pos.getRrn());
        assertNotNull(pos.getAuthCode());
        assertEquals(intent.get("CustomerReference").getAsString(), pos.getCustomerReference());
        assertEquals("VISA", pos.getCardType());
        assertNotNull(pos.getCardPAN());
        // The configured TID is the one kept for the invoice.
        assertEquals("90003000", setup.prefs.getString("mellon_tid", null));
    }

    @Test
    public void declinedCardPaymentShowsTheDeclineAndStoresNoSale() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("150");
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Both the FAILED state and a showing dialog are awaited, since the text is read from the
        // dialog.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The decline text is formatted with 2. The intent was still opened for 15000, but no sale
        // row exists.
        assertEquals(activity.getString(R.string.msg_pp_status_declined_dynamic, 2), message.getText().toString());
        assertEquals(15000, mellon.intents.values().iterator().next().get("Amount").getAsInt());
        assertTrue(sales().isEmpty());
    }

    /**
     * Reads all stored sales, rethrowing a checked database exception as AssertionError so the
     * waitFor conditions can call it.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
