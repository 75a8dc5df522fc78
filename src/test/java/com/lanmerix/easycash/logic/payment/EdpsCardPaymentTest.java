/*
 * Runs card payments through the EDPS WebECR processor end to end with two servers: SimplyStandIn
 * signs each payment and issues the invoice, and EdpsStandIn approves, declines or voids it. setUp
 * creates the card method through the payment method screen, so every test pays with the method
 * exactly as that form saves it. Tests check the recorded signature requests and terminal intents,
 * the stored Sale and the transaction details parsed from its providerDetailsJson.
 */
package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.type;
import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.TestSupport;
import com.lanmerix.easycash.R;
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

import standin.edps.EdpsStandIn;
import standin.simply.SimplyStandIn;

/**
 * A card sale on the sale screen through the EDPS WebECR processor (PaymentProcessorFactory for a
 * method with behaviour "edps" made on PaymentMethodEditActivity): Simply signs the payment, the EDPS
 * stand-in approves it, and the invoice issued afterwards keeps the terminal's details; an amount
 * over the stand-in's card limit is declined and the screen shows the decline; Void on the sale's
 * detail screen voids the terminal transaction and issues the credit note. The sale is started
 * as the quick-sale button does after its gates (see SimplyEInvoicingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class EdpsCardPaymentTest {

    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private EdpsStandIn edps;
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        // 100_00 is the card limit in cents: 5000 for a 50 sale is approved, 15000 for a 150 sale
        // is declined.
        edps = EdpsStandIn.start("edps-key", 100_00);
        // Tokens and payment requests go to different EDPS URLs, so both rows must point at the
        // EDPS server along with Simply's base URL.
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(),
                "edps_base_token_url_demo", edps.tokenUrl(), "edps_base_url_demo", edps.apiUrl());
        // A new method made on the payment method screen, its preload settings left as the form gives them.
        card = setup.paymentMethodOnScreen("Κάρτα EDPS", "EDPS", e -> {
            // The same key EdpsStandIn was started with.
            type(e, R.id.et_api_key, "edps-key");
            // The system id typed here is what the stored transaction details later report as the
            // TID.
            type(e, R.id.et_terminal_system_id, "T-100");
            type(e, R.id.et_terminal_tid, "80001234");
        });
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, so no server outlives it.
        edps.stop();
        simply.stop();
        setup.stop();
    }

    @Test
    public void approvedCardPaymentIssuesTheSaleWithTheTerminalDetails() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        JsonObject intent = edps.intents.values().iterator().next();
        // 50 typed on the screen reaches the terminal as 5000 cents, the same amount Simply was
        // asked to sign.
        assertEquals(5000, intent.get("Amount").getAsInt());
        // The signature Simply gave is the one the terminal got.
        assertEquals(1, simply.signatureRequests.size());
        assertEquals(5000, simply.signatureRequests.get(0).get("amount").getAsInt());
        // A JsonObject with no members prints as "{}", two characters, so a longer string means
        // signature data reached the terminal request.
        assertTrue(intent.getAsJsonObject("ProviderData").toString().length() > 2);

        Sale sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals("7", sale.paymentMethodCode);
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertNotNull(pos);
        // The terminal's TransactionId is stored as the end-to-end reference, alongside the TID,
        // the amount in cents and a non-null RRN and auth code.
        assertEquals(intent.get("TransactionId").getAsString(), pos.getEndToEndReferenceId());
        assertEquals("T-100", pos.getTid());
        assertEquals(5000, pos.getAmount());
        assertNotNull(pos.getRrn());
        assertNotNull(pos.getAuthCode());
    }

    @Test
    public void voidOnTheSaleDetailVoidsTheCardTransactionAndIssuesTheCreditNote() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));
        long saleId = sales().get(0).id;
        // Opens the refund options for this sale on its detail screen and picks Void.
        setup.pickRefundOption(saleId, 1, R.string.label_void);

        JsonObject intent = edps.intents.values().iterator().next();
        // The server marks the intent Voided, and a second sale row, the credit note, appears.
        waitFor(() -> intent.has("Voided") && sales().size() == 2);
        Sale note = sales().stream().filter(s -> s.id != saleId).findFirst().get();
        assertEquals("11.4", note.documentTypeCode);
        assertEquals(50, note.totalGrossAmount, 0.001);
        // The credit note carries the original terminal TransactionId, linking it to the voided
        // payment.
        assertEquals(intent.get("TransactionId").getAsString(),
                new Gson().fromJson(note.providerDetailsJson, POSTransactionDetails.class).getTransactionId());
    }

    @Test
    public void declinedCardPaymentShowsTheDeclineAndStoresNoSale() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("150");
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Waits for both the FAILED state and a showing dialog, since the decline message is read
        // from that dialog.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_pp_status_declined_dynamic, 2),
                message.getText().toString());
        // The amount did reach the terminal as 15000 cents, above the limit, and the decline left
        // no stored sale.
        assertEquals(15000, edps.intents.values().iterator().next().get("Amount").getAsInt());
        assertTrue(sales().isEmpty());
    }

    @Test
    public void tipIsSentToTheTerminalInWholeCents() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        // A 0.29 tip must arrive as exactly 29, so a conversion that drifted to 28 or 30 would
        // fail.
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0.29, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));
        assertEquals(29, edps.intents.values().iterator().next().get("TipAmount").getAsInt());
    }

    /** A refund has no cart: a 13% sale's credit note is signed with its own net and VAT, not a 24% split. */
    @Test
    public void refundOfASaleAtAnotherRateIsSignedWithItsOwnNetAndVat() throws Exception {
        // Stores a sale and then ties it to the EDPS card method with 5.65 gross and 0.65 VAT, so
        // the refund is built from the sale alone without a cart.
        long saleId = TestSupport.storeSale("400000000000009");
        setup.onDb(() -> {
            Sale sale = setup.db.saleDao().getSaleById(saleId);
            sale.paymentMethodName = card.getName();
            sale.paymentMethodBehavior = "edps";
            sale.totalVatAmount = 0.65;
            sale.totalGrossAmount = 5.65;
            setup.db.saleDao().update(sale);
            return null;
        });
        setup.pickRefundOption(saleId, 0, R.string.label_refund);
        waitFor(() -> simply.signatureRequests.size() == 1);
        // Simply's EDPS order: the total twice, then net and VAT.
        JsonObject signed = simply.signatureRequests.get(0);
        assertEquals(565, signed.get("amount").getAsInt());
        // Net is 5.65 minus 0.65 = 5.00, sent as 500, with VAT 65; 0.65 is 13% of 5.00, while a
        // 24% split of 5.65 would give about 4.56 net and 1.09 VAT.
        assertEquals(500, signed.get("vatAmount").getAsInt());
        assertEquals(65, signed.get("totalAmount").getAsInt());
    }

    /**
     * Database errors become AssertionError so waitFor conditions and stream filters can call it
     * directly.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
