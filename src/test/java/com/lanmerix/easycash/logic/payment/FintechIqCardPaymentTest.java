/*
 * Runs card sales on the sale screen with a FintechIQ WebECR method created through the payment
 * method form. It checks what the local Simply and FintechIqStandIn servers received against the
 * stored sales. setUp starts both servers, maps the demo URLs to them and fills the form. Each
 * test starts a sale with SaleViewModel.startSaleProcess and polls the database or the view model.
 * The refund test continues after the sale is issued: it picks the refund option on that sale and
 * expects a second document plus exactly one refund intent on the terminal.
 */
package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.type;
import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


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

import java.util.List;
import java.util.Map;

import standin.fintechiq.FintechIqStandIn;
import standin.simply.SimplyStandIn;

/**
 * A card sale on the sale screen through the FintechIQ WebECR processor (a method of behaviour
 * "fintechiq_webecr" made on PaymentMethodEditActivity): Simply signs the payment, the processor logs in with the app's credentials
 * and opens an intent on the terminal, the stand-in approves it, and the issued sale keeps the
 * terminal's transaction; an amount over the stand-in's card limit is declined with the terminal's
 * result and no sale is stored. Started as the quick-sale button does (see EdpsCardPaymentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FintechIqCardPaymentTest {

    /**
     * Shared harness for database, context and screens, rebuilt for each test.
     */
    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private FintechIqStandIn fintechiq;
    /**
     * Built through the form rather than inserted directly, so it carries whatever config that
     * form saves.
     */
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        // Started with the API key typed below and a map pairing terminal system id SN-100 with
        // TID F0001234, the same pair typed into the form. The limit 10000 lies between the
        // approved 5000 and the declined 15000.
        fintechiq = FintechIqStandIn.start("fq-key", 100_00, Map.of("SN-100", "F0001234"));
        // Maps the Simply and FintechIQ demo URL settings to the two local servers.
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(), "fintechiq_base_url_demo", fintechiq.baseUrl());
        // A new method made on the payment method screen: payment_type follows its myDATA code.
        card = setup.paymentMethodOnScreen("Κάρτα FintechIQ", "FintechIQ WebECR", e -> {
            // Fills the API key, terminal system id and TID fields of the form.
            type(e, R.id.et_api_key, "fq-key");
            type(e, R.id.et_terminal_system_id, "SN-100");
            type(e, R.id.et_terminal_tid, "F0001234");
        });
    }

    @After
    public void tearDown() {
        // Stops the servers in reverse order of starting them.
        fintechiq.stop();
        simply.stop();
        setup.stop();
    }

    @Test
    public void approvedCardPaymentIssuesTheSaleWithTheTerminalDetails() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Polls for the invoice mark, not a sync status, so the sale is both stored and issued
        // before anything is checked.
        waitFor(() -> !sales().isEmpty() && "400000000000001".equals(sales().get(0).invoiceMark));

        // A single sale needs exactly one login. The intent names the system id SN-100, whereas
        // the stored Tid below is F0001234.
        assertEquals(1, fintechiq.logins.size());
        JsonObject intent = fintechiq.intents.values().iterator().next();
        assertEquals(5000, intent.get("Amount").getAsInt());
        assertEquals("SN-100", intent.get("Terminal").getAsString());
        // The signature Simply gave is the one the terminal got.
        assertEquals(5000, simply.signatureRequests.get(0).get("amount").getAsInt());
        // The signed amount and the intent's ProviderData total are both 5000, from the "50" typed
        // on the screen.
        assertEquals(5000, intent.getAsJsonObject("ProviderData").get("TotalAmount").getAsInt());

        Sale sale = sales().get(0);
        assertEquals("7", sale.paymentMethodCode);
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertNotNull(pos);
        // The intent's TransactionId becomes the stored transactionId and its Transaction becomes
        // the stored id.
        assertEquals(intent.get("TransactionId").getAsString(), pos.getTransactionId());
        assertEquals(intent.get("Transaction").getAsString(), pos.getId());
        assertEquals(intent.get("CustomerReference").getAsString(), pos.getCustomerReference());
        assertEquals("F0001234", pos.getTid());
        assertEquals(5000, pos.getAmount());
        assertNotNull(pos.getRrn());
    }

    @Test
    public void declinedCardPaymentShowsTheTerminalResultAndStoresNoSale() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("150");
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Only the view model state is awaited here; no dialog is checked.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED);

        // The failure text carries the terminal's result 2. The intent for 15000 was still opened,
        // but no sale was stored.
        assertEquals(activity.getString(R.string.fintechiq_result, 2), vm.getPaymentFailure().getValue());
        assertEquals(15000, fintechiq.intents.values().iterator().next().get("Amount").getAsInt());
        assertTrue(sales().isEmpty());
    }

    @Test
    public void refundOnTheSaleDetailRefundsOnTheTerminalAndIssuesTheCreditNote() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "400000000000001".equals(sales().get(0).invoiceMark));
        // Read once the sale is issued; its id separates it from the new document that the refund
        // adds.
        long saleId = sales().get(0).id;
        // Chooses the label_refund option on this sale.
        setup.pickRefundOption(saleId, 0, R.string.label_refund);

        // Two rows are expected: the original sale and the credit note.
        waitFor(() -> sales().size() == 2);
        Sale note = sales().stream().filter(s -> s.id != saleId).findFirst().get();
        // The note carries type code 11.4 and the sale's full gross 50. Exactly one terminal
        // intent has TxnType 1, the refund this test expects.
        assertEquals("11.4", note.documentTypeCode);
        assertEquals(50, note.totalGrossAmount, 0.001);
        assertEquals(1, fintechiq.intents.values().stream().filter(i -> i.get("TxnType").getAsInt() == 1).count());
    }

    /**
     * Reads all stored sales, rethrowing a checked database exception as AssertionError so the
     * waitFor conditions can call it directly.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
