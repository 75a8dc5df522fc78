/*
 * Checks that three card-terminal processors fail a sale before any card is read, showing a
 * failure dialog on the sale screen and storing nothing. setUp starts a local signing server and
 * one local server per terminal service, then points the demo URL settings at them. Each test
 * makes payment methods through method() and runs each one through pay(), which waits for the
 * FAILED state and the exact dialog text. Afterwards it checks the servers' records and the
 * database to confirm that no payment intent was created and no sale saved.
 */
package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.viewmodels.SaleViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.epay.EpayStandIn;
import standin.inss.InssStandIn;
import standin.mellon.MellonStandIn;
import standin.simply.SimplyStandIn;

/**
 * Refusals on the way to the Epay, Mellon and INSS terminals, each shown on the sale screen and
 * leaving no sale: a method whose terminal settings lack what the processor needs is refused before
 * any call, and an API key the WebECR service refuses ends in the service's refusal (the token is
 * refreshed a bounded number of times, not until OkHttp gives up).
 */
@RunWith(RobolectricTestRunner.class)
public class WebEcrRefusalsTest {

    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private EpayStandIn epay;
    private MellonStandIn mellon;
    private InssStandIn inss;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        epay = EpayStandIn.start("epay-key", 100_00);
        mellon = MellonStandIn.start("mellon-key", 100_00);
        inss = InssStandIn.start(100_00);
        // The keys given are the demo URL settings, so every processor calls the local servers
        // instead of a remote service.
        setup.providerUrls("simply_base_url_demo", simply.baseUrl(),
                "epay_base_token_url_demo", epay.tokenUrl(), "epay_base_url_demo", epay.apiUrl(),
                "mellon_base_token_url_demo", mellon.tokenUrl(), "mellon_base_url_demo", mellon.apiUrl(),
                "inss_api_url_demo", inss.baseUrl());
    }

    @After
    public void tearDown() {
        inss.stop();
        mellon.stop();
        epay.stop();
        simply.stop();
        setup.stop();
    }

    @Test
    public void incompleteTerminalSettingsAreRefusedBeforeAnyCall() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        // Each config lacks one field: the first has a terminal id but no API key, the second an
        // API key but no terminal, and the third only a transaction type. The expected message
        // names the processor concerned.
        pay(activity, method("Epay χωρίς κλειδί", "epay", "{\"terminal_id\":\"T-200\"}"),
                activity.getString(R.string.msg_pp_settings_invalid, "Epay WebECR"));
        pay(activity, method("Mellon χωρίς τερματικό", "mellon", "{\"api_key\":\"mellon-key\"}"),
                activity.getString(R.string.msg_pp_settings_invalid, "Mellon WebECR"));
        pay(activity, method("INSS χωρίς TID", "mypay", "{\"TransType\":2}"),
                activity.getString(R.string.msg_pp_settings_invalid, "INSS ERP-EFTPOS"));

        // Refused before any call means no signature was requested and no terminal server recorded
        // an intent or a processed transaction.
        assertTrue(simply.signatureRequests.isEmpty());
        assertTrue(epay.intents.isEmpty() && mellon.intents.isEmpty() && inss.processed.isEmpty());
        assertTrue(sales().isEmpty());
    }

    @Test
    public void aRefusedApiKeyEndsInTheServiceRefusal() throws Exception {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        // The method's key differs from the key the server was started with, so the service
        // refuses it. The expected text for the second processor carries the service's response
        // body.
        pay(activity, method("Epay άλλο κλειδί", "epay", "{\"api_key\":\"old-key\",\"terminal_id\":\"T-200\"}"),
                activity.getString(R.string.msg_epay_start_failure));
        pay(activity, method("Mellon άλλο κλειδί", "mellon", "{\"api_key\":\"old-key\",\"terminal_id\":\"M-300\"}"),
                activity.getString(R.string.msg_mellon_start_failure, "{\"message\":\"Unauthorized\"}"));

        assertTrue(epay.intents.isEmpty() && mellon.intents.isEmpty());
        assertTrue(sales().isEmpty());
    }

    private PaymentMethod method(String name, String behavior, String config) throws Exception {
        // The method is saved with payment code "7" and read back, so the returned object is the
        // stored row with its id.
        int id = setup.addPaymentMethod(name, behavior, "7", config);
        return setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    /** Pays with the method and waits for the screen to show the expected failure. */
    private void pay(SaleActivity activity, PaymentMethod method, String expected) {
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(method, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Matching the text as well as the FAILED state keeps a dialog left over from an earlier
        // payment on the same screen from ending the wait, since each expected message differs.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED
                && expected.equals(message(ShadowDialog.getLatestDialog())));
    }

    private static String message(Dialog dialog) {
        // Returns null while no dialog is showing or the dialog has no message view, so waitFor
        // keeps polling instead of failing on a null.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    private List<com.lanmerix.easycash.models.Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            // As an AssertionError, a database failure fails the test without needing a throws
            // clause on sales().
            throw new AssertionError(e);
        }
    }
}
