/*
 * Runs card sales on the sale screen with an INSS method (behaviour mypay). It checks the request
 * the InssStandIn server processed, the stored sale, and a pending-session marker. That marker
 * lives in InssCredentialsManager's token preferences under pending_session_I-400. A sale that
 * succeeds or is declined must leave no marker. A marker already present makes the sale stop at a
 * dialog about the old session, with nothing signed or sent. Only the operator's confirmation
 * clears it, and the sale then fails. startSale, pendingSession and message keep the three tests
 * short.
 */
package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.eftpos.inss_webecr.service.InssCredentialsManager;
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

import standin.inss.InssStandIn;
import standin.simply.SimplyStandIn;

/**
 * A card sale on the sale screen through the INSS ERP-EFTPOS processor (PaymentProcessorFactory for
 * a method with behaviour "mypay" and its providerConfigJson), as EdpsCardPaymentTest does for
 * EDPS: Simply signs the payment, the INSS stand-in approves it with the signature, and the invoice
 * issued afterwards keeps the terminal's details; an amount over the stand-in's card limit is
 * declined and the screen shows the decline. A session left pending by an earlier run is reviewed
 * with the bridge and left to the operator, never sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class InssCardPaymentTest {

    /**
     * Shared harness for database, context and screens, rebuilt for each test.
     */
    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private InssStandIn inss;
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        // Only a limit is passed: 10000, between the approved 5000 and the declined 15000.
        inss = InssStandIn.start(100_00);
        // Maps the Simply and INSS demo URL settings to the two local servers.
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(), "inss_api_url_demo", inss.baseUrl());
        // Only terminal_tid is configured. I-400 also forms the pending-session key and ends the
        // signature input.
        int id = setup.addPaymentMethod("Κάρτα INSS", "mypay", "7", "{\"terminal_tid\":\"I-400\"}");
        card = setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    @After
    public void tearDown() {
        // Stops the servers in reverse order of starting them.
        inss.stop();
        simply.stop();
        setup.stop();
    }

    @Test
    public void approvedCardPaymentIssuesTheSaleWithTheTerminalDetails() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Polls until the first stored sale reports ONLINE_SUCCESS before its fields are checked.
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        // The first request the server processed carries 5000 from the typed "50", TransType 2 and
        // status demo.
        JsonObject sent = inss.processed.get(0);
        assertEquals(5000, sent.get("Amount").getAsInt());
        assertEquals(2, sent.get("TransType").getAsInt());
        assertEquals("demo", sent.get("status").getAsString());
        // The bridge gets the signature Simply made over this amount and terminal.
        assertEquals(1, simply.signatureRequests.size());
        // The signature input ends with amount and TID, ";5000;I-400", so it is bound to this sale
        // and terminal.
        assertTrue(sent.get("SignatureInput").getAsString().endsWith(";5000;I-400"));

        Sale sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals("7", sale.paymentMethodCode);
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        // The bridge's SessionID serves as both session and transaction id. Sequence 000001, stan
        // 1 and auth code I00001 are the values this test expects for its one transaction.
        String session = sent.get("SessionID").getAsString();
        assertEquals(session, pos.getSessionId());
        assertEquals(session, pos.getTransactionId());
        assertEquals("I-400", pos.getTid());
        assertEquals("000001", pos.getSequenceNumber());
        assertEquals(1, pos.getStan());
        assertEquals("I00001", pos.getAuthCode());
        assertFalse(pos.isIris());
        // A completed sale removes the pending marker.
        assertNull(pendingSession());
    }

    @Test
    public void declinedCardPaymentShowsTheDeclineAndStoresNoSale() throws Exception {
        // "150" becomes 15000, over the 10000 limit.
        SaleViewModel vm = startSale("150");
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The dialog shows the start-failure text wrapping the bridge's reason.
        assertEquals(setup.context.getString(R.string.msg_inss_start_failure, "NOT SUFFICIENT FUNDS"),
                message(ShadowDialog.getLatestDialog()));
        assertEquals(15000, inss.processed.get(0).get("Amount").getAsInt());
        assertTrue(sales().isEmpty());
        // A decline is final: the session is released.
        assertNull(pendingSession());
    }

    @Test
    public void sessionLeftPendingIsReviewedNotSentAgain() throws Exception {
        // Plants a marker as if an earlier run had stopped mid-session. commit() writes
        // synchronously, so the marker exists before the sale starts.
        InssCredentialsManager.tokenPrefs(setup.context).edit().putString("pending_session_I-400", "old-session").commit();
        SaleViewModel vm = startSale("50");
        // The bridge does not know the session: the operator is asked to reconcile it.
        String unknown = setup.context.getString(R.string.msg_inss_unknown_outcome, "old-session");
        // Waits for the dialog that shows the unknown-outcome text for old-session. message()
        // gives null for a dialog without a message view, so any other dialog just keeps the wait
        // going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && unknown.equals(message(ShadowDialog.getLatestDialog())));
        // Nothing was sent for payment and nothing was signed, and the marker is kept until the
        // operator answers.
        assertTrue(inss.processed.isEmpty());
        assertTrue(simply.signatureRequests.isEmpty());
        assertEquals("old-session", pendingSession());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive click, the sale ends FAILED with the reconciled text. The marker is
        // gone, and still no payment or sale exists.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && setup.context.getString(R.string.msg_inss_reconciled).equals(message(ShadowDialog.getLatestDialog())));
        assertNull(pendingSession());
        assertTrue(inss.processed.isEmpty());
        assertTrue(sales().isEmpty());
    }

    /**
     * Opens the sale screen with the typed digits and starts a sale with a zero tip. It returns
     * without waiting, so callers poll the view model or dialogs themselves.
     */
    private SaleViewModel startSale(String digits) {
        SaleActivity activity = setup.saleScreenWithAmount(digits);
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        return vm;
    }

    /**
     * Reads the marker for terminal I-400 from the same preferences the test planted it in; null
     * means no session is pending.
     */
    private String pendingSession() {
        SharedPreferences store = InssCredentialsManager.tokenPrefs(setup.context);
        return store.getString("pending_session_I-400", null);
    }

    /**
     * Returns the dialog's message text, or null when the dialog has no android.R.id.message view.
     */
    private static String message(Dialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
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
