/*
 * Runs FiscalSign e-invoicing end to end: setUp gives each test a fresh SaleIntegrationSetup and
 * FiscalSignStandIn server, each test saves a provider login, starts a sale on the view model and
 * polls the database with waitFor until the sale reaches the state it checks. What the app sent is
 * read from the server's recorded logins and documents; what it kept is read from the stored Sale
 * and the 11.1 document type's next number.
 */
package com.lanmerix.easycash.logic;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.fiscalsign.FiscalSignStandIn;

/**
 * FiscalSign chosen and signed in to on EInvoicingSettingsActivity (demo environment, the
 * fiscalsign_base_url_demo row pointing at the stand-in): a cash sale is issued through it and
 * keeps the MARK, uid and the MARK's QR URL; a refused password leaves the sale pending. The sale
 * is started as the quick-sale button does after its gates (see SimplyEInvoicingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalSignEInvoicingTest {

    static final String EMAIL = "shop@example.gr";
    static final String PASSWORD = "fs-pass-1";

    private SaleIntegrationSetup setup;
    private FiscalSignStandIn fiscalSign;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        fiscalSign = FiscalSignStandIn.start(EMAIL, PASSWORD, "099999999");
        // Points the demo FiscalSign URL row at this server, so every provider request the app
        // makes during the test lands on it.
        setup.providerUrls("fiscalsign_base_url_demo", fiscalSign.baseUrl());
    }

    @After
    public void tearDown() {
        // Both are stopped after every test, pass or fail, so the next setUp starts with a new
        // server and setup.
        fiscalSign.stop();
        setup.stop();
    }

    @Test
    public void cashSaleIsIssuedThroughFiscalSignAndKeepsItsMark() throws Exception {
        setup.saveProviderSettings("FiscalSign", "", EMAIL, PASSWORD);
        // Saving "FiscalSign" must store the upper-case code and provider id 25, and report the
        // same name to the backend configuration.
        assertEquals("FISCALSIGN", setup.prefs.getString("einvoicing_provider", ""));
        assertEquals(25, setup.prefs.getInt("einvoicing_provider_id", 0));
        assertEquals("FISCALSIGN", setup.backend.configuration().get("provider_name").getAsString());

        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("124");
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        // Starts the sale on the view model; the wait below checks that a row exists before
        // reading its status, since get(0) on an empty list would throw.
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        assertEquals(1, fiscalSign.documents.size());
        JsonObject sent = fiscalSign.documents.get(0);
        assertEquals("11.1", sent.get("InvoiceType").getAsString());
        assertEquals("ΑΛΠ", sent.get("Series").getAsString());
        assertEquals(1, sent.get("AA").getAsInt());
        // 124 gross over 100 net is the 24% VAT split of the 124 typed on the screen.
        assertEquals(124.0, sent.get("TotalGrossValue").getAsDouble(), 0.001);
        assertEquals(100.0, sent.get("TotalNetValue").getAsDouble(), 0.001);
        JsonObject payment = sent.getAsJsonArray("InvoicePayments").get(0).getAsJsonObject();
        // Payment type 3 is the code the cash method was created with.
        assertEquals(3, payment.get("PaymentType").getAsInt());
        assertEquals(124.0, payment.get("Payment").getAsDouble(), 0.001);

        Sale sale = sales().get(0);
        assertEquals("500000000000001", sale.invoiceMark);
        assertEquals(40, sale.invoiceUid.length());
        assertEquals("https://www.aade.gr/MyData/qr?MARK=500000000000001", sale.qrUrl);
        assertEquals(0, sale.transactionFailureStatus);
        // Issuing AA 1 used up that number, so the 11.1 series now stands at 2.
        assertEquals(2, (int) setup.onDb(() -> setup.db.documentTypeDao().getByCode("11.1").nextNumber));
    }

    @Test
    public void issueDateIsSentInUtcOnADeviceInAnotherZone() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // Fixes the JVM default zone so local time differs from UTC; the finally block restores
        // the previous zone so later tests in the same JVM are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
        try {
            setup.saveProviderSettings("FiscalSign", "", EMAIL, PASSWORD);
            int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
            SaleActivity activity = setup.saleScreenWithAmount("20");
            PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
            SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
            waitFor(() -> !fiscalSign.documents.isEmpty());
        } finally {
            TimeZone.setDefault(deviceZone);
        }

        // The X pattern needs a zone designator, so parse throws if IssueDate has no offset; a
        // date that wrote Athens wall-clock time labelled as UTC would be two or three hours off
        // and fail the ten-minute window.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
        long sent = utc.parse(fiscalSign.documents.get(0).get("IssueDate").getAsString()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 10 * 60 * 1000L);
    }

    @Test
    public void switchedServerGetsItsOwnLoginBeforeTheNextSale() throws Exception {
        setup.saveProviderSettings("FiscalSign", "", EMAIL, PASSWORD);
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        SaleActivity first = setup.saleScreenWithAmount("20");
        SaleIntegrationSetup.viewModel(first).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, first);
        waitFor(() -> fiscalSign.documents.size() == 1);

        // A second server with the same credentials starts with no recorded logins, so any login
        // it holds comes from the app after the switch.
        FiscalSignStandIn other = FiscalSignStandIn.start(EMAIL, PASSWORD, "099999999");
        try {
            // Repoints the same demo row mid-test; exactly one login and one document on the new
            // server show the second sale logged in there before sending.
            setup.providerUrls("fiscalsign_base_url_demo", other.baseUrl());
            SaleActivity second = setup.saleScreenWithAmount("30");
            SaleIntegrationSetup.viewModel(second).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, second);
            waitFor(() -> sales().size() == 2 && sales().stream().allMatch(s -> "ONLINE_SUCCESS".equals(s.syncStatusStr)));
            assertEquals(1, other.logins.size());
            assertEquals(1, other.documents.size());
        } finally {
            other.stop();
        }
    }

    @Test
    public void refusedPasswordLeavesTheSalePendingAndSendsNothing() throws Exception {
        // The saved password differs from the one the server was started with, so its login is
        // refused.
        setup.saveProviderSettings("FiscalSign", "", EMAIL, "wrong-pass");
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("20");
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && sales().get(0).transactionFailureStatus == 1);

        // The login was tried and refused, so no document reached the provider.
        assertFalse(fiscalSign.logins.isEmpty());
        assertTrue(fiscalSign.documents.isEmpty());
        Sale sale = sales().get(0);
        assertEquals("PENDING_PROVIDER_SYNC", sale.syncStatusStr);
        assertEquals("", sale.invoiceMark);
        // The refused sale still holds document number 1, kept for the later send.
        assertEquals("1", sale.documentNumber);
    }

    /**
     * Turns any database error into an AssertionError, so waitFor conditions and assertions can
     * call it without checked-exception handling and a failed read fails the test.
     */
    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
