/*
 * Runs Parochos e-invoicing end to end: setUp starts a ParochosStandIn server, points the demo
 * account URL row at it and saves the provider login, so each test only adds its payment method
 * and sale. Tests read what was sent from the server's recorded sends, and what was kept from the
 * stored Sale, the view model's failure state and message, and the 11.1 next number.
 */
package com.lanmerix.easycash.logic;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.parochos.ParochosStandIn;

/**
 * Parochos chosen and signed in to on EInvoicingSettingsActivity (demo environment, the
 * parochos_account_url_demo row pointing at the stand-in, which hands out its service URL at
 * login): a cash sale is issued through the service URL and keeps the MARK, uid, QR URL and
 * externalSystemId; a document the provider refuses as wrong data is rolled back and its number
 * released. The sale is started as the quick-sale button does after its gates (see
 * SimplyEInvoicingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ParochosEInvoicingTest {

    static final String API_KEY = "par-key-1";
    static final String USER = "shop";
    static final String PASSWORD = "par-pass-1";

    private SaleIntegrationSetup setup;
    private ParochosStandIn parochos;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        // The same API key, user and password are saved as the provider settings below.
        parochos = ParochosStandIn.start(API_KEY, USER, PASSWORD, "099999999");
        setup.providerUrls("parochos_account_url_demo", parochos.baseUrl());
        // Saved in setUp, so a test that changes a preference, such as the VAT number, does so
        // after the provider login is stored.
        setup.saveProviderSettings("Parochos", API_KEY, USER, PASSWORD);
    }

    @After
    public void tearDown() {
        parochos.stop();
        setup.stop();
    }

    @Test
    public void cashSaleIsIssuedThroughParochosAndKeepsItsMark() throws Exception {
        assertEquals("PAROCHOS", setup.prefs.getString("einvoicing_provider", ""));
        // Saving "Parochos" stores the upper-case code and provider id 19.
        assertEquals(19, setup.prefs.getInt("einvoicing_provider_id", 0));

        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("124");
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        assertEquals(1, parochos.sends.size());
        JsonObject send = parochos.sends.get(0);
        // The request carries transmission type 5 and wraps the invoice under source.invoice; the
        // header's aa is sent as the string "1".
        assertEquals(5, send.get("transmissionType").getAsInt());
        JsonObject invoice = send.getAsJsonObject("source").getAsJsonObject("invoice");
        assertEquals("11.1", invoice.getAsJsonObject("invoiceHeader").get("invoiceType").getAsString());
        assertEquals("1", invoice.getAsJsonObject("invoiceHeader").get("aa").getAsString());
        assertEquals(124.0, invoice.getAsJsonObject("invoiceSummary").get("totalValue").getAsDouble(), 0.001);

        Sale sale = sales().get(0);
        assertEquals("600000000000001", sale.invoiceMark);
        assertEquals(40, sale.invoiceUid.length());
        // The QR URL is built from the service URL handed out at login, not the account URL the
        // row points at, followed by "qr/" and the uid.
        assertEquals(parochos.serviceUrl() + "qr/" + sale.invoiceUid, sale.qrUrl);
        // The externalSystemId sent with the request is kept on the sale, tying the stored row to
        // the provider's copy.
        assertEquals(send.get("externalSystemId").getAsString(), sale.externalSystemId);
        assertEquals(0, sale.transactionFailureStatus);
        // Issuing number 1 moved the 11.1 series to 2.
        assertEquals(2, (int) setup.onDb(() -> setup.db.documentTypeDao().getByCode("11.1").nextNumber));
    }

    @Test
    public void refusedDocumentIsRolledBackAndItsNumberReleased() throws Exception {
        // An issuer VAT number that is not the subscription's: the provider refuses the data.
        setup.prefs.edit().putString("company_vat_number", "088888888").commit();
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("20");
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        vm.startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // Waits on the view model's state rather than the database, since a refused document
        // leaves no sale row.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED);

        // Exactly one send reached the server, so the document was transmitted and then refused
        // rather than blocked beforehand.
        assertEquals(1, parochos.sends.size());
        assertTrue(sales().isEmpty());
        String message = vm.getPaymentFailure().getValue();
        assertTrue(message, message.contains("088888888 does not belong to the subscription"));
        assertTrue(message, message.contains(activity.getString(com.lanmerix.easycash.R.string.msg_invoice_rejected_retry_same_number)));
        // The series is back at 1: the released number is the one the next attempt reuses, as the
        // rejection message tells the user.
        assertEquals(1, (int) setup.onDb(() -> setup.db.documentTypeDao().getByCode("11.1").nextNumber));
    }

    /**
     * Turns database errors into AssertionError so waitFor conditions can call it without
     * checked-exception handling.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
