package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.type;
import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.simply.SimplyStandIn;
import standin.viva.VivaStandIn;

/**
 * A card sale on the sale screen through the Viva Cloud processor (behaviour "viva_cloud"): Simply
 * signs the payment, the processor takes a token from the accounts URL, posts the sale to the
 * terminal and polls its session (the stand-in keeps each session in progress for one poll, so the
 * processor's three-second re-poll runs); the approved payment's terminal details end up on the
 * invoice issued through Simply. An amount over the stand-in's card limit is declined and the
 * screen shows the decline. The sale is started as the quick-sale button does after its gates.
 */
@RunWith(RobolectricTestRunner.class)
public class VivaCloudCardPaymentTest {

    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private VivaStandIn viva;
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        viva = VivaStandIn.start("viva-client", "viva-secret", 100_00, 1);
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(),
                "viva_cloud_accounts_url_demo", viva.accountsUrl(), "viva_cloud_base_url_demo", viva.apiUrl());
        int id = setup.addPaymentMethod("Κάρτα Viva", "viva_cloud", "7",
                "{\"client_id\":\"viva-client\",\"client_secret\":\"viva-secret\",\"terminal_id\":\"16001234\","
                        + "\"merchant_id\":\"m-1\",\"source_code\":\"4321\",\"ecr_id\":\"ECR-1\"}");
        card = setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    @After
    public void tearDown() {
        viva.stop();
        simply.stop();
        setup.stop();
    }

    /**
     * The method is made on the payment method screen: its connection is checked, and the search
     * lists the account's terminals of its source code, of which the picked one is saved.
     */
    @Test
    public void approvedCardPaymentIssuesTheSaleWithTheTerminalDetails() throws Exception {
        viva.addDevice("16001234", 1, "4321");
        viva.addDevice("16005555", 1, "9999");
        PaymentMethod made = setup.paymentMethodOnScreen("Viva Cloud", "Viva Cloud", e -> {
            type(e, R.id.et_viva_cloud_client_id, "viva-client");
            type(e, R.id.et_viva_cloud_client_secret, "viva-secret");
            type(e, R.id.et_viva_cloud_source_code, "4321");
            type(e, R.id.et_viva_cloud_ecr_id, "ECR-1");
            e.findViewById(R.id.btn_viva_cloud_check_connection).performClick();
            waitFor(() -> e.getString(R.string.msg_connection_success).equals(ShadowToast.getTextOfLatestToast()));
            e.findViewById(R.id.btn_viva_cloud_find_terminal).performClick();
            assertEquals(View.VISIBLE, e.findViewById(R.id.progress_viva_cloud_search).getVisibility());
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(1, list.getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals("16001234", ((TextView) e.findViewById(R.id.et_viva_cloud_terminal_id)).getText().toString());
            assertEquals(View.GONE, e.findViewById(R.id.progress_viva_cloud_search).getVisibility());
        });
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(made, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitWithClock(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        JsonObject session = viva.sessions.values().iterator().next();
        assertEquals(5000, session.get("amount").getAsInt());
        assertEquals("ECR-1", session.get("ecrId").getAsString());
        assertEquals(2, session.get("polls").getAsInt());
        // The terminal got the signature Simply gave for this amount.
        assertEquals(1, simply.signatureRequests.size());
        assertEquals(5000, simply.signatureRequests.get(0).get("amount").getAsInt());
        assertEquals("011", session.get("aadeProviderId").getAsString());
        assertTrue(session.get("aadeProviderSignature").getAsString().length() == 64);

        Sale sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals("7", sale.paymentMethodCode);
        JsonObject outcome = session.getAsJsonObject("outcome");
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertNotNull(pos);
        assertEquals(session.get("sessionId").getAsString(), pos.getSessionId());
        assertEquals("16001234", pos.getTid());
        assertEquals(outcome.get("retrievalReferenceNumber").getAsString(), pos.getRrn());
        assertEquals(outcome.get("authorisationCode").getAsString(), pos.getAuthCode());
        assertEquals(5000, pos.getAmount());
    }

    @Test
    public void declinedCardPaymentShowsTheDeclineAndStoresNoSale() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("150");
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitWithClock(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_pp_transaction_declined) + ": Insufficient funds",
                message.getText().toString());
        assertEquals(15000, viva.sessions.values().iterator().next().get("amount").getAsInt());
        assertTrue(sales().isEmpty());
    }

    /** Like waitFor, but moves the main looper's clock on 500 ms a round, so posted re-polls come due. */
    private static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
