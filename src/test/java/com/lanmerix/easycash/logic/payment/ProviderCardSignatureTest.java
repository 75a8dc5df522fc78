package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;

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

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import standin.edps.EdpsStandIn;
import standin.fiscalsign.FiscalSignStandIn;
import standin.parochos.ParochosStandIn;

/**
 * The card-payment signature of FiscalSign (FiscalSignAuthorizationService) and Parochos
 * (ParochosAuthorizationService) on an EDPS card sale: the provider signs the payment, the
 * terminal gets that signature in its ProviderData with the provider's id, and the invoice issued
 * afterwards through the same provider carries it. The sale is started as the quick-sale button
 * does after its gates (see SimplyEInvoicingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCardSignatureTest {

    private SaleIntegrationSetup setup;
    private EdpsStandIn edps;
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        edps = EdpsStandIn.start("edps-key", 100_00);
        setup.providerUrls("edps_base_token_url_demo", edps.tokenUrl(), "edps_base_url_demo", edps.apiUrl());
        // Payment code 7 reappears as the invoice payment type checked in both tests, and the TID
        // as the signed terminalId.
        int id = setup.addPaymentMethod("Κάρτα EDPS", "edps", "7",
                "{\"api_key\":\"edps-key\",\"terminal_id\":\"T-100\",\"terminal_tid\":\"80001234\","
                        + "\"preload_enabled\":false,\"preload_expiration\":\"30\"}");
        card = setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    @After
    public void tearDown() {
        edps.stop();
        setup.stop();
    }

    @Test
    public void fiscalSignSignsTheCardPaymentAndTheInvoiceCarriesIt() throws Exception {
        // Takes the same credentials that useProvider stores below.
        FiscalSignStandIn fiscalSign = FiscalSignStandIn.start("shop@example.gr", "fs-pass-1", "099999999");
        try {
            setup.providerUrls("fiscalsign_base_url_demo", fiscalSign.baseUrl());
            useProvider("FISCALSIGN", "shop@example.gr", "fs-pass-1");
            JsonObject providerData = cardSale();

            JsonObject request = fiscalSign.signatureRequests.get(0);
            assertEquals("11.1", request.get("invoiceType").getAsString());
            assertEquals("1", request.get("invoiceAA").getAsString());
            // The provider gets the amount in major units (50.0), while EDPS receives 5000.
            assertEquals(50.0, request.get("paymentValue").getAsDouble(), 0.001);
            assertEquals("80001234", request.get("terminalId").getAsString());
            assertEquals(1, request.get("nspCode").getAsInt()); // edps=1 of fiscalsign_nsp_codes
            JsonObject given = fiscalSign.signatures.get(0);
            assertEquals(25, providerData.get("ProviderId").getAsInt());
            assertEquals(given.get("uid").getAsString(), providerData.get("Uid").getAsString());
            // FiscalSign returns the signature as hex, and ProviderData holds the same bytes as
            // base64.
            assertEquals(base64OfHex(given.get("signature").getAsString()), providerData.get("Signature").getAsString());
            assertEquals(given.get("paymentTokenTimestamp").getAsString(), providerData.get("SignatureTimestamp").getAsString());

            JsonObject payment = fiscalSign.documents.get(0).getAsJsonArray("InvoicePayments").get(0).getAsJsonObject();
            assertEquals(7, payment.get("PaymentType").getAsInt());
            // The invoice carries the hex form unchanged.
            assertEquals(given.get("signature").getAsString(), payment.get("Signature").getAsString());
            assertEquals("500000000000001", sales().get(0).invoiceMark);
        } finally {
            fiscalSign.stop();
        }
    }

    @Test
    public void parochosSignsTheCardPaymentForTheInvoiceItThenIssues() throws Exception {
        ParochosStandIn parochos = ParochosStandIn.start("par-key-1", "shop", "par-pass-1", "099999999");
        try {
            setup.providerUrls("parochos_account_url_demo", parochos.baseUrl());
            // Parochos also needs the API key in preferences, on top of the credentials
            // useProvider sets.
            setup.prefs.edit().putString("einvoicing_api_key", "par-key-1").commit();
            useProvider("PAROCHOS", "shop", "par-pass-1");
            JsonObject providerData = cardSale();

            JsonObject request = parochos.paymentRequests.get(0);
            assertEquals("099999999", request.get("issuerVatNumber").getAsString());
            assertEquals("1", request.get("invoiceAA").getAsString());
            assertEquals(50.0, request.get("paymentAmount").getAsDouble(), 0.001);
            assertEquals("80001234", request.get("terminalId").getAsString());
            assertEquals("1", request.get("nspCode").getAsString()); // edps=1 of parochos_nsp_codes
            JsonObject token = parochos.paymentTokens.get(0);
            assertEquals(19, providerData.get("ProviderId").getAsInt());
            assertEquals(token.get("uid").getAsString(), providerData.get("Uid").getAsString());
            // The token's ISO timestamp is reformatted to yyyyMMddHHmmss in its own offset,
            // without converting to UTC.
            assertEquals(OffsetDateTime.parse(token.get("timestamp").getAsString())
                            .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                    providerData.get("SignatureTimestamp").getAsString());

            // The invoice goes out under the externalSystemId the payment was signed for.
            JsonObject send = parochos.sends.get(0);
            assertEquals(request.get("externalSystemId").getAsString(), send.get("externalSystemId").getAsString());
            JsonObject payment = send.getAsJsonObject("source").getAsJsonObject("invoice")
                    .getAsJsonArray("paymentMethods").get(0).getAsJsonObject();
            assertEquals(7, payment.get("type").getAsInt());
            assertEquals(token.get("signature").getAsString(), payment.get("signature").getAsString());
            Sale sale = sales().get(0);
            assertEquals("600000000000001", sale.invoiceMark);
            // The sale keeps the externalSystemId it was signed under.
            assertEquals(request.get("externalSystemId").getAsString(), sale.externalSystemId);
        } finally {
            parochos.stop();
        }
    }

    private void useProvider(String provider, String username, String password) {
        // commit() writes synchronously, so the settings are in place before cardSale starts the
        // payment.
        setup.prefs.edit().putString("einvoicing_provider", provider)
                .putString("einvoicing_username", username).putString("einvoicing_password", password).commit();
    }

    /** Rings up 50 on the sale screen, pays by card and returns the ProviderData the terminal got. */
    private JsonObject cardSale() {
        SaleActivity activity = setup.saleScreenWithAmount("50");
        SaleIntegrationSetup.viewModel(activity).startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // The sale only counts as done once its sync status is ONLINE_SUCCESS.
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));
        // Takes the payment intent EDPS recorded; with one card sale per test, the first entry is
        // that one.
        JsonObject intent = edps.intents.values().iterator().next();
        assertEquals(5000, intent.get("Amount").getAsInt());
        return intent.getAsJsonObject("ProviderData");
    }

    private static String base64OfHex(String hex) {
        // Two hex digits per byte, and an odd trailing digit is dropped by the integer division;
        // for example "0aff" gives bytes 0x0a and 0xff, which encode to "Cv8=".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Radix 16 accepts either letter case, and the cast keeps the low 8 bits, so "ff"
            // becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private List<Sale> sales() {
        try {
            // A checked exception from onDb becomes an AssertionError, so the waitFor conditions
            // can call this without handling it.
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
