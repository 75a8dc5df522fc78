/*
 * Runs Viva fiscalisation end to end: setUp starts a VivaStandIn with separate accounts and API
 * URLs, points both demo rows at them, stores Viva as the provider and adds the viva_cloud payment
 * method whose JSON settings name the terminal. Each test then pays with a cash method through
 * cashSale and checks the sessions the server recorded and the stored Sale.
 */
package com.lanmerix.easycash.logic;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.viva.VivaStandIn;

/**
 * With Viva as the e-invoicing provider (einvoicing_provider VIVA, the OAuth client in
 * einvoicing_username/password), a cash sale rung up on the sale screen is fiscalised through the
 * Viva Cloud terminal named by the viva_cloud payment method: token from the accounts URL, a sale
 * request carrying the fiscalisation data, then the session poll that returns the MARK. The sale is
 * started as the quick-sale button does after its gates (see SimplyEInvoicingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class VivaEInvoicingTest {

    private SaleIntegrationSetup setup;
    private VivaStandIn viva;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        viva = VivaStandIn.start("viva-client", "viva-secret", 1000_00, 0);
        // Both rows are needed: the token comes from the accounts URL, while the sale request and
        // session poll go to the API URL.
        setup.providerUrls("viva_cloud_accounts_url_demo", viva.accountsUrl(), "viva_cloud_base_url_demo", viva.apiUrl());
        // The OAuth client saved here matches the one the server was started with; the refusal
        // test overwrites only the password.
        setup.prefs.edit()
                .putString("einvoicing_provider", "VIVA")
                .putString("einvoicing_username", "viva-client")
                .putString("einvoicing_password", "viva-secret")
                .commit();
        // Terminal id 16001234 and source code 4321 from this JSON reappear in the sale request,
        // showing they are read from this method even though the sale is paid in cash.
        setup.addPaymentMethod("Κάρτα Viva", "viva_cloud", "7",
                "{\"client_id\":\"viva-client\",\"client_secret\":\"viva-secret\",\"terminal_id\":\"16001234\","
                        + "\"merchant_id\":\"m-1\",\"source_code\":\"4321\"}");
    }

    @After
    public void tearDown() {
        viva.stop();
        setup.stop();
    }

    @Test
    public void cashSaleIsFiscalisedThroughVivaAndKeepsItsMark() throws Exception {
        Sale sale = cashSale("124");
        // Reads the sale again on each poll, since the Sale returned by cashSale is the row as
        // first stored.
        waitFor(() -> "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        assertEquals(1, viva.sessions.size());
        JsonObject sent = viva.sessions.values().iterator().next();
        assertEquals("sale", sent.get("action").getAsString());
        assertEquals("16001234", sent.get("terminalId").getAsString());
        // 124 typed on the screen is sent as 12400, the amount in cents.
        assertEquals(12400, sent.get("amount").getAsInt());
        assertEquals("4321", sent.getAsJsonObject("isvDetails").get("sourceCode").getAsString());
        JsonObject gr = sent.getAsJsonObject("fiscalisationData").getAsJsonObject("ftReceiptCaseData").getAsJsonObject("GR");
        assertEquals("099999999", gr.get("MerchantVATID").getAsString());
        assertEquals("ΑΛΠ", gr.get("Series").getAsString());

        // Re-read after the wait, because the earlier object was read before the sale went online.
        sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals(40, sale.invoiceUid.length());
        // The QR URL is the API URL followed by "qr/" and the uid.
        assertEquals(viva.apiUrl() + "qr/" + sale.invoiceUid, sale.qrUrl);
        assertEquals(0, sale.transactionFailureStatus);
        assertEquals(2, (int) setup.onDb(() -> setup.db.documentTypeDao().getByCode("11.1").nextNumber));
    }

    @Test
    public void refusedClientLeavesTheSalePendingAndSendsNothing() throws Exception {
        // The accounts service refuses the client: the provider counts as unreachable, nothing is sent.
        setup.prefs.edit().putString("einvoicing_password", "wrong-secret").commit();
        cashSale("20");
        waitFor(() -> sales().get(0).transactionFailureStatus == 1);
        Sale sale = sales().get(0);
        assertEquals("PENDING_PROVIDER_SYNC", sale.syncStatusStr);
        // The reason is kept in the sale's comments, and an empty session map means no sale
        // request reached the terminal.
        assertTrue(sale.comments, sale.comments.contains("Provider unreachable"));
        assertTrue(viva.sessions.isEmpty());
    }

    /**
     * Adds a new cash method on every call, types the amount, starts the sale and returns the
     * first stored row once one exists, without waiting for its final status.
     */
    private Sale cashSale(String digits) throws Exception {
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount(digits);
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty());
        return sales().get(0);
    }

    /**
     * Database errors become AssertionError so waitFor conditions can call it directly.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
