package com.lanmerix.easycash.logic.payment;

import static com.lanmerix.easycash.SaleIntegrationSetup.type;
import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.TestSupport;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.activities.VivaCallbackActivity;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.fenlalio.smartsdk.MyPOSAPI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.simply.SimplyStandIn;

/**
 * Card sales through the payment apps the processors start by intent. Simply (stand-in) signs each
 * payment first; the test then plays the payment app: it reads the intent the processor started
 * and answers it as the app does (shadowOf(activity).receiveResult with the app's result extras),
 * and the approved payment ends in an issued sale that keeps the terminal's details. Methods are
 * started as the quick-sale button does after its gates (see EdpsCardPaymentTest); some are made
 * on the payment method screen first, where the MyPay app also answers the discover button.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAppCardPaymentTest {

    /**
     * Created fresh for each test; it supplies the context, database and preferences used
     * throughout.
     */
    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    /**
     * Sale screen opened with 50 already entered; answer() delivers every app result to it.
     */
    private SaleActivity activity;
    /**
     * The screen's view model; pay starts sales through it and assertFailed reads its state and
     * failure message.
     */
    private SaleViewModel vm;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        // Uses the same API key constant as the setup, so both sides agree on it.
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        setup.providerUrls("simply_base_url_demo", simply.baseUrl());
        // SENT_BROADCASTS is static and outlives a test, so each test starts with an empty list.
        MyPOSAPI.SENT_BROADCASTS.clear();
        activity = setup.saleScreenWithAmount("50");
        vm = SaleIntegrationSetup.viewModel(activity);
    }

    @After
    public void tearDown() {
        simply.stop();
        setup.stop();
    }

    @Test
    public void myPosGlassApprovedPaymentIssuesTheSale() throws Exception {
        Intent started = pay("myPOS Glass", "mypos_glass", "{}");
        assertEquals("com.fenlalio.transaction.START_TRANSACTION", started.getAction());
        // This app gets the amount in major units as a double (50.0), unlike the 5000 minor units
        // the JSON-based apps receive.
        assertEquals(50.0, started.getDoubleExtra("amount", 0), 0.001);
        assertEquals(40, started.getStringExtra("foreign_transaction_id").length()); // the signature's uid

        // status 0 together with transaction_approved true is the approved reply; the declined
        // case further down uses status 1 and false.
        answer(started, Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("transaction_approved", true)
                .putExtra("rrn", "612345678901").putExtra("TID", "G0001").putExtra("authorization_code", "A1B2C3")
                .putExtra("STAN", 42).putExtra("date_time", "260101120000").putExtra("pan", "****1234")
                .putExtra("card_brand", "VISA"));

        POSTransactionDetails pos = issuedSale();
        // The rrn serves as both RRN and transaction id for this app.
        assertEquals("612345678901", pos.getRrn());
        assertEquals("612345678901", pos.getTransactionId());
        assertEquals("G0001", pos.getTid());
        assertEquals("A1B2C3", pos.getAuthCode());
        assertEquals(42, pos.getStan());
    }

    /** The method is made on the payment method screen, its print mode left as the form gives it. */
    @Test
    public void edpsAppToAppApprovedPaymentIssuesTheSale() throws Exception {
        // Creates the method through the form, typing only the TID, so the print mode stays as the
        // form sets it; the DEFAULT check below relies on that.
        setup.paymentMethodOnScreen("EDPS App", "EDPS App-to-App", e -> type(e, R.id.et_edps_app2app_terminal_tid, "80001234"));
        // Config is null because method() finds the method just made on the screen by its name and
        // returns it, so addPaymentMethod is never reached with null.
        Intent started = pay("EDPS App", "edps_app_to_app", null);
        assertEquals(new ComponentName("gr.fentano.pax", "gr.fentano.pax.ui.activities.DeepLinkActivity"), started.getComponent());
        // The request travels as one JSON string inside an extra, not as separate extras.
        JsonObject req = JsonParser.parseString(started.getStringExtra("POS_PAYMENT_REQUEST_EXTRA_KEY")).getAsJsonObject();
        assertEquals("SALE", req.get("operation").getAsString());
        JsonObject data = req.getAsJsonObject("data");
        // The 50 entered becomes 5000 here, the amount in cents.
        assertEquals(5000, data.getAsJsonObject("transaction").get("amount").getAsInt());
        assertEquals("80001234", data.getAsJsonObject("aade").get("tid").getAsString());
        assertEquals("DEFAULT", data.getAsJsonObject("properties").get("printReceiptMode").getAsString());
        // The first signing call Simply received carried the same 5000.
        assertEquals(5000, simply.signatureRequests.get(0).get("amount").getAsInt());

        // The reply echoes the requestId inside uuid, so the assertion below shows that the sale
        // keeps the app's uuid as its transaction id; result "000" approves here, while "116" in
        // the failure test declines.
        String reply = "{\"result\":\"000\",\"operation\":\"SALE\",\"data\":{\"uuid\":\"uuid-" + req.get("requestId").getAsString()
                + "\",\"merchantData\":{\"tid\":\"80001234\",\"mid\":\"M-1\"},\"transactionData\":{\"amount\":"
                + data.getAsJsonObject("transaction").get("amount") + ",\"authorizationCode\":\"AU1\",\"referenceNo\":\"RRN1\","
                + "\"batchNo\":3,\"sequenceNo\":17},\"cardData\":{\"maskedPan\":\"4111****1111\",\"type\":\"VISA\"}}}";
        answer(started, Activity.RESULT_OK, new Intent().putExtra("POS_PAYMENT_RESPONSE_EXTRA_KEY", reply));

        POSTransactionDetails pos = issuedSale();
        assertEquals("uuid-" + req.get("requestId").getAsString(), pos.getTransactionId());
        assertEquals("80001234", pos.getTid());
        assertEquals("M-1", pos.getMid());
        assertEquals("RRN1", pos.getRrn());
        // sequenceNo 17 becomes the STAN; batchNo is not checked.
        assertEquals(17, pos.getStan());
    }

    @Test
    public void edpsLinkApprovedPaymentIssuesTheSale() throws Exception {
        // Here the TID comes from the config JSON instead of the form.
        Intent started = pay("EDPS Link", "edps_link", "{\"terminal_tid\":\"80005555\"}");
        assertEquals("gr.fentano.nbgtom.NBGTOM", started.getAction());
        JsonObject req = JsonParser.parseString(started.getStringExtra("gr.fentano.nbgtom.REQUEST")).getAsJsonObject();
        assertEquals(5000, req.getAsJsonObject("data").getAsJsonObject("transaction").get("amount").getAsInt());

        // This app's approved result is "0" rather than "000", and its id comes from transactionId
        // instead of uuid.
        String reply = "{\"result\":\"0\",\"operation\":\"SALE\",\"data\":{\"transactionId\":\"L-900\","
                + "\"merchantData\":{\"tid\":\"80005555\",\"mid\":\"M-5\"},\"transactionData\":{\"amount\":5000,"
                + "\"referenceNo\":\"RRN5\",\"sequenceNo\":8,\"batchNo\":2,\"authorizationCode\":\"AU5\"},"
                + "\"cardData\":{\"cardNumber\":\"5100****0000\",\"type\":\"MASTERCARD\"}}}";
        answer(started, Activity.RESULT_OK, new Intent().putExtra("gr.fentano.nbgtom.RESULT", reply));

        POSTransactionDetails pos = issuedSale();
        assertEquals("L-900", pos.getTransactionId());
        assertEquals("80005555", pos.getTid());
        assertEquals("AU5", pos.getAuthCode());
        assertEquals(8, pos.getStan());
    }

    /** The Viva app answers by opening the callback address the processor gives it. */
    @Test
    public void vivaAppToAppApprovedPaymentIssuesTheSale() throws Exception {
        Intent started = pay("Viva", "viva_app_to_app", "{\"terminal_tid\":\"16001234\",\"merchant_id\":\"MV\"}");
        // This app is started by a URI rather than by extras; its query carries amount, callback,
        // signature and client transaction id.
        Uri request = started.getData();
        assertEquals("vivapayclient", request.getScheme());
        assertEquals("5000", request.getQueryParameter("amount"));
        assertEquals("easycashvivacallback://result", request.getQueryParameter("callback"));
        // Only the presence of the Simply signature is checked, not its value.
        assertNotNull(request.getQueryParameter("aadeProviderSignature"));

        // The callback echoes amount and clientTransactionId from the request, as the app would.
        vivaAnswers(request.getQueryParameter("callback") + "?status=success&action=sale&amount=" + request.getQueryParameter("amount")
                + "&clientTransactionId=" + request.getQueryParameter("clientTransactionId")
                + "&transactionId=VT-1&rrn=RRN-V&tid=16001234&sourceCode=SC1&authorisationCode=AV1"
                + "&orderCode=OC-9&referenceNumber=REF-9&accountNumber=4111****&cardType=VISA");

        POSTransactionDetails pos = issuedSale();
        // The app's transactionId is stored as id, and orderCode is kept in a field of its own.
        assertEquals("VT-1", pos.getId());
        assertEquals("16001234", pos.getTid());
        assertEquals("OC-9", pos.getOrderCode());
        assertEquals("RRN-V", pos.getRrn());
    }

    @Test
    public void myPosSmartApprovedPaymentIssuesTheSale() throws Exception {
        Intent started = pay("myPOS", "mypos", "{}");
        assertEquals("com.fenlalio.transaction.START_TRANSACTION", started.getAction());
        assertEquals(50.0, started.getDoubleExtra("amount", 0), 0.001);
        // S0007 is the TID that pay broadcasts back for the terminal-info request, so the signing
        // call already uses it.
        assertEquals("S0007", simply.signatureRequests.get(0).get("terminalId").getAsString());

        // The reply echoes the started amount (50.0), while the stored amount is checked as 5000
        // cents.
        answer(started, Activity.RESULT_OK, new Intent().putExtra("transaction_approved", true)
                .putExtra("rrn", "RRN-M").putExtra("authorization_code", "AM1").putExtra("pan", "****9999")
                .putExtra("card_brand", "MASTERCARD").putExtra("amount", started.getDoubleExtra("amount", 0))
                .putExtra("STAN", 55).putExtra("date_time", "260101120000"));

        POSTransactionDetails pos = issuedSale();
        assertEquals("S0007", pos.getTid());
        assertEquals("RRN-M", pos.getRrn());
        assertEquals(5000, pos.getAmount());
        assertEquals(55, pos.getStan());
    }

    @Test
    public void myPayAppApprovedPaymentIssuesTheSale() throws Exception {
        // print_receipt true in the config reaches the app as isNeedPrint.
        Intent started = pay("MyPay", "mypay_app", "{\"terminal_tid\":\"U1000\",\"print_receipt\":true}");
        assertEquals(new ComponentName("com.ubx.pos.danubepay", "com.ubx.view.activity.MActivity"), started.getComponent());
        @SuppressWarnings("unchecked")
        Map<String, Object> req = (Map<String, Object>) started.getSerializableExtra("map");
        assertEquals(2, req.get("TransType"));
        assertEquals("5000", req.get("Amount"));
        assertEquals(true, req.get("isNeedPrint"));

        // The reply map mirrors the request's TransType and Amount.
        HashMap<String, Object> reply = new HashMap<>();
        reply.put("TransStatus", true);
        reply.put("TransType", req.get("TransType"));
        reply.put("Amount", req.get("Amount"));
        reply.put("TerminalId", "U1000");
        reply.put("SequenceNumber", "000045");
        reply.put("InvoiceNumber", "INV-45");
        reply.put("ReferenceNumber", "RRN-P");
        reply.put("ApprovalCode", "AP1");
        reply.put("CardScheme", "VISA");
        // The map goes back in a Bundle under the same "map" key the request used.
        Bundle extras = new Bundle();
        extras.putSerializable("map", reply);
        answer(started, Activity.RESULT_OK, new Intent().putExtras(extras));

        POSTransactionDetails pos = issuedSale();
        // InvoiceNumber, not ReferenceNumber, becomes the transaction id.
        assertEquals("INV-45", pos.getTransactionId());
        assertEquals("000045", pos.getSequenceNumber());
        // The STAN is parsed from SequenceNumber: "000045" gives 45, while the string itself is
        // kept as the sequence number.
        assertEquals(45, pos.getStan());
        assertEquals("U1000", pos.getTid());
        assertEquals(5000, pos.getAmount());
    }

    /** The method is made on the payment method screen (the app-POS card: TID and print mode). */
    @Test
    public void nexiPaxApprovedPaymentIssuesTheSale() throws Exception {
        setup.paymentMethodOnScreen("Nexi PAX", "Nexi PAX", e -> type(e, R.id.et_edps_app2app_terminal_tid, "N-77"));
        // The null config works by the same name reuse as in the EDPS app-to-app test.
        Intent started = pay("Nexi PAX", "nexi_pax", null);
        assertEquals(new ComponentName("gr.fintechiq.nexi", "gr.fintechiq.nexi.activities.DeepLinkActivity"), started.getComponent());
        JsonObject req = JsonParser.parseString(started.getStringExtra("POS_PAYMENT_REQUEST_EXTRA_KEY")).getAsJsonObject();
        assertEquals("DEFAULT", req.getAsJsonObject("data").getAsJsonObject("properties").get("printReceiptMode").getAsString());
        JsonObject txn = req.getAsJsonObject("data").getAsJsonObject("transaction");
        assertEquals(5000, txn.get("amount").getAsInt());

        // Echoes operation, requestId and tip from the request; txn.get("tip") is written raw, so
        // whatever JSON value the request held goes back unchanged.
        String reply = "{\"result\":\"000\",\"operation\":\"" + req.get("operation").getAsString() + "\",\"data\":{"
                + "\"uuid\":\"NX-" + req.get("requestId").getAsString() + "\",\"aade\":{\"transactionId\":\"T-55\"},"
                + "\"merchantData\":{\"tid\":\"N-77\",\"mid\":\"MN\"},\"transactionData\":{\"amount\":" + txn.get("amount")
                + ",\"tip\":" + txn.get("tip") + ",\"referenceNo\":\"RRN-N\",\"authorizationCode\":\"AN1\",\"sequenceNo\":9}}}";
        answer(started, Activity.RESULT_OK, new Intent().putExtra("POS_PAYMENT_RESPONSE_EXTRA_KEY", reply));

        POSTransactionDetails pos = issuedSale();
        // The aade transactionId becomes the transaction id, while the uuid is stored as id.
        assertEquals("T-55", pos.getTransactionId());
        assertEquals("NX-" + req.get("requestId").getAsString(), pos.getId());
        assertEquals("N-77", pos.getTid());
        assertEquals("RRN-N", pos.getRrn());
    }

    @Test
    public void nexiBridgeApprovedPaymentIssuesTheSale() throws Exception {
        // Bridge is found by its content provider, which the payment app's package declares.
        ProviderInfo provider = new ProviderInfo();
        // Registers the provider in the shadow package manager; without it the launch fails, as
        // the failure test shows.
        provider.authority = "gr.finconnect.bridgepos.deeplink";
        provider.packageName = "gr.finconnect.bridgepos";
        provider.name = "gr.finconnect.bridgepos.DeepLinkProvider";
        shadowOf(setup.context.getPackageManager()).addOrUpdateProvider(provider);

        Intent started = pay("Nexi Bridge", "nexi_bridge", "{\"terminal_tid\":\"B-12\"}");
        Uri request = started.getData();
        // The payment app is addressed by the finconnect scheme and pinned to the provider's
        // package.
        assertEquals("finconnect", request.getScheme());
        assertEquals("gr.finconnect.bridgepos", started.getPackage());
        assertEquals("PAYMENT", request.getQueryParameter("paymentType"));
        assertEquals("5000", request.getQueryParameter("amount"));

        // Numeric fields come back as longs parsed from the URI ("5000" gives 5000L); tipAmount is
        // parsed the same way, so the request must carry it.
        answer(started, Activity.RESULT_OK, new Intent().putExtra("resultCode", 0)
                .putExtra("callerTrxId", request.getQueryParameter("callerTrxId"))
                .putExtra("paymentType", request.getQueryParameter("paymentType"))
                .putExtra("amount", Long.parseLong(request.getQueryParameter("amount")))
                .putExtra("tipAmount", Long.parseLong(request.getQueryParameter("tipAmount")))
                .putExtra("currency", "EUR").putExtra("trxUUID", "BR-UUID-1").putExtra("onlineID", "ON-1")
                .putExtra("terminalId", request.getQueryParameter("terminalID")).putExtra("rrn", "RRN-B")
                .putExtra("authorizationCode", "AB1"));

        POSTransactionDetails pos = issuedSale();
        // trxUUID becomes the transaction id and onlineID the reference number.
        assertEquals("BR-UUID-1", pos.getTransactionId());
        assertEquals("ON-1", pos.getReferenceNumber());
        assertEquals("B-12", pos.getTid());
        assertEquals("RRN-B", pos.getRrn());
    }

    /** A new MyPay method's discover button: the app answers the handshake with its terminal, which fills the fields saved. */
    @Test
    public void myPayAppDiscoverOnTheMethodScreenFillsItsTerminal() throws Exception {
        // The lambda runs while the method screen is open and must leave the fields filled before
        // the method is saved and returned.
        PaymentMethod made = setup.paymentMethodOnScreen("MyPay", "myPay App-to-App", e -> {
            e.findViewById(R.id.btn_mypay_app_discover).performClick();
            // Discover starts the app, so the screen's next started activity is the handshake.
            Intent started = shadowOf(e).getNextStartedActivity();
            assertEquals(new ComponentName("com.ubx.pos.danubepay", "com.ubx.view.activity.MActivity"), started.getComponent());
            // TransType 1 marks the handshake, against 2 for a payment.
            assertEquals(1, ((Map<?, ?>) started.getSerializableExtra("map")).get("TransType"));
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("TransStatus", true);
            reply.put("TerminalId", "U2000");
            reply.put("MerchantId", "M-20");
            Bundle extras = new Bundle();
            extras.putSerializable("map", reply);
            // The result goes to the method screen, not the sale screen, because the method screen
            // started it.
            shadowOf(e).receiveResult(started, Activity.RESULT_OK, new Intent().putExtras(extras));
            // Waits until the merchant field shows M-20, so the save only runs after the reply has
            // filled the form.
            waitFor(() -> "M-20".equals(((TextView) e.findViewById(R.id.et_mypay_app_merchant_id)).getText().toString()));
        });
        // The saved config JSON holds the discovered values under terminal_tid and merchant_id.
        JSONObject config = new JSONObject(made.getProviderConfigJson());
        assertEquals("U2000", config.getString("terminal_tid"));
        assertEquals("M-20", config.getString("merchant_id"));
    }

    @Test
    public void cancelledOrDeclinedPaymentsFailTheSaleWithTheAppsReason() throws Exception {
        // myPOS Glass: cancelled in the app, then declined with the app's response code.
        Intent started = pay("myPOS Glass", "mypos_glass", "{}");
        answer(started, Activity.RESULT_CANCELED, null);
        assertFailed(activity.getString(R.string.msg_pp_transaction_cancelled));
        // Reuses the method made above by name; each pay waits for the next started activity.
        started = pay("myPOS Glass", "mypos_glass", "{}");
        answer(started, Activity.RESULT_OK, new Intent().putExtra("status", 1).putExtra("transaction_approved", false)
                .putExtra("response_code", "05"));
        // The decline message embeds the app's response_code.
        assertFailed(activity.getString(R.string.msg_pp_status_declined_dynamic, "05"));

        // EDPS app-to-app declined; EDPS Link cancelled.
        started = pay("EDPS App", "edps_app_to_app", "{\"terminal_tid\":\"80001234\"}");
        // A reply holding only a non-approving result is enough to fail the sale.
        answer(started, Activity.RESULT_OK, new Intent().putExtra("POS_PAYMENT_RESPONSE_EXTRA_KEY", "{\"result\":\"116\"}"));
        assertFailed(activity.getString(R.string.msg_pp_status_declined_dynamic, "116"));
        started = pay("EDPS Link", "edps_link", "{\"terminal_tid\":\"80005555\"}");
        answer(started, Activity.RESULT_CANCELED, null);
        // A cancel from this app gives the "cancelled or failed" message, not the plain cancel
        // message.
        assertFailed(activity.getString(R.string.msg_pp_transaction_cancelled_or_failed));

        // myPOS smart terminal declined.
        started = pay("myPOS", "mypos", "{}");
        answer(started, Activity.RESULT_OK, new Intent().putExtra("transaction_approved", false).putExtra("response_code", "51"));
        assertFailed(activity.getString(R.string.msg_mypos_payment_failed, "51"));

        // MyPay: cancelled by the user (the app's result code 1), then declined with its message.
        started = pay("MyPay", "mypay_app", "{\"terminal_tid\":\"U1000\"}");
        // This app uses result code 1 for a user cancel, which is distinct from RESULT_CANCELED.
        answer(started, 1, null);
        assertFailed(activity.getString(R.string.msg_pp_transaction_cancelled_user));
        started = pay("MyPay", "mypay_app", "{\"terminal_tid\":\"U1000\"}");
        HashMap<String, Object> declined = new HashMap<>();
        declined.put("TransStatus", false);
        declined.put("ErrorMsg", "Insufficient funds");
        Bundle extras = new Bundle();
        extras.putSerializable("map", declined);
        answer(started, Activity.RESULT_OK, new Intent().putExtras(extras));
        // ErrorMsg is embedded in the message after a leading newline.
        assertFailed(activity.getString(R.string.msg_mypay_terminal_declined, "\nInsufficient funds"));

        // Nexi PAX declined; Nexi Bridge not installed on the device.
        started = pay("Nexi PAX", "nexi_pax", "{\"terminal_tid\":\"N-77\"}");
        answer(started, Activity.RESULT_OK, new Intent().putExtra("POS_PAYMENT_RESPONSE_EXTRA_KEY", "{\"result\":\"051\"}"));
        assertFailed(activity.getString(R.string.msg_pp_status_declined_dynamic, "051"));
        // Calls the view model directly instead of pay: no bridge provider is registered here, so
        // no activity starts, and pay would wait for one that never comes.
        vm.startSaleProcess(method("Nexi Bridge", "nexi_bridge", "{\"terminal_tid\":\"B-12\"}"), "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // The failure message names the behavior key and adds a verify hint.
        assertFailed(activity.getString(R.string.msg_pp_app_launch_failure, "nexi_bridge", activity.getString(R.string.nexi_verify_pos)));

        // Viva: the app reports a failed payment.
        pay("Viva", "viva_app_to_app", "{\"terminal_tid\":\"16001234\"}");
        vivaAnswers("easycashvivacallback://result?status=fail&action=sale&amount=5000&message=Declined");
        assertFailed(activity.getString(R.string.msg_vivawallet_payment_failed, "Declined"));

        // None of the failed or cancelled payments left a stored sale.
        assertTrue(sales().isEmpty());
    }

    /**
     * A refund passes no cart, so each app processor signs the credit note with the sale's own net
     * (5.00) and VAT (1.20) of its 6.20. Simply's EDPS and Viva order sends the total twice, then
     * net and VAT; the others send net and VAT after the amount.
     */
    @Test
    public void refundIsSignedWithTheSalesOwnNetAndVat() throws Exception {
        // Each row holds name, behavior and config, then the field expected to hold 500 and the
        // field expected to hold 120.
        String[][] apps = {
                {"EDPS Link", "edps_link", "{\"terminal_tid\":\"80005555\"}", "vatAmount", "totalAmount"},
                {"EDPS App", "edps_app_to_app", "{\"terminal_tid\":\"80001234\"}", "vatAmount", "totalAmount"},
                {"myPOS Glass", "mypos_glass", "{}", "netAmount", "vatAmount"},
                {"Viva", "viva_app_to_app", "{\"terminal_tid\":\"16001234\"}", "vatAmount", "totalAmount"}};
        for (String[] app : apps) {
            // Registers the method so that the refund finds it under the name written onto the
            // sale.
            method(app[0], app[1], app[2]);
            // Stores an issued sale, then points its payment method fields at this row's app, so
            // the refund goes through that processor.
            long saleId = TestSupport.storeSale("400000000000009");
            setup.onDb(() -> {
                Sale sale = setup.db.saleDao().getSaleById(saleId);
                sale.paymentMethodName = app[0];
                sale.paymentMethodBehavior = app[1];
                setup.db.saleDao().update(sale);
                return null;
            });
            // Index of the next signing call, so each pass reads its own request.
            int before = simply.signatureRequests.size();
            setup.pickRefundOption(saleId, 0, R.string.label_refund);
            waitFor(() -> simply.signatureRequests.size() > before);
            JsonObject signed = simply.signatureRequests.get(before);
            // The app name as the message tells which row failed; 620 is the sale's 6.20 in cents,
            // and 500 and 120 are its net and VAT.
            assertEquals(app[0], 620, signed.get("amount").getAsInt());
            assertEquals(app[0], 500, signed.get(app[3]).getAsInt());
            assertEquals(app[0], 120, signed.get(app[4]).getAsInt());
        }
    }

    /** Adds (or reuses) the payment method, starts the sale with it and returns the intent the processor started. */
    private Intent pay(String name, String behavior, String config) throws Exception {
        // Taken before the sale starts, so the wait below only counts this sale's broadcast.
        int before = MyPOSAPI.SENT_BROADCASTS.size();
        vm.startSaleProcess(method(name, behavior, config), "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        if ("mypos".equals(behavior)) {
            // The terminal's payment app answers the SDK's terminal-info request.
            waitFor(() -> MyPOSAPI.SENT_BROADCASTS.size() > before);
            // The SDK must first ask for terminal info; the reply supplies the TID S0007 that
            // later shows up in signing and in the stored sale.
            assertEquals(MyPOSAPI.ACTION_GET_POS_INFO, MyPOSAPI.SENT_BROADCASTS.get(before).getAction());
            setup.context.sendBroadcast(new Intent(MyPOSAPI.ACTION_POS_INFO).putExtra("TID", "S0007"));
        }
        // One-slot array because the lambda cannot assign a local; getNextStartedActivity removes
        // the intent from the shadow's queue, so each pay gets a new one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the callback address as the Viva app does: the app's screen that declares it gets it. */
    private void vivaAnswers(String callback) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(callback));
        // Resolves the intent through the manifest filters as the system would; the assert shows
        // that the callback scheme routes to VivaCallbackActivity.
        ResolveInfo target = setup.context.getPackageManager().resolveActivity(view, 0);
        assertEquals(VivaCallbackActivity.class.getName(), target.activityInfo.name);
        // Creates and starts that activity with the callback intent, as if the system had opened
        // the address.
        Robolectric.buildActivity(VivaCallbackActivity.class, view).setup();
    }

    /**
     * Looks up by name first, so a method already made (by the form or an earlier pay) keeps its
     * first behavior and config, and later arguments are ignored.
     */
    private PaymentMethod method(String name, String behavior, String config) throws Exception {
        PaymentMethod existing = setup.onDb(() -> setup.db.paymentMethodDao().getByName(name));
        if (existing != null) return existing;
        // Payment code "7" is the value issuedSale later expects on the sale.
        int id = setup.addPaymentMethod(name, behavior, "7", config);
        return setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
    }

    private void answer(Intent started, int resultCode, Intent result) {
        // Delivers the result as if the started activity had finished; result may be null for a
        // bare cancel.
        shadowOf(activity).receiveResult(started, resultCode, result);
    }

    private void assertFailed(String message) {
        // Waits for FAILED before reading the message, so the message belongs to the finished
        // attempt.
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED);
        assertEquals(message, vm.getPaymentFailure().getValue());
    }

    /** Waits for the issued sale and returns the terminal details it keeps. */
    private POSTransactionDetails issuedSale() {
        // The sale is stored first and gets its mark once the provider answers.
        waitFor(() -> !sales().isEmpty() && "400000000000001".equals(sales().get(0).invoiceMark));
        // Only the first sale is read, so each approved test issues a single sale.
        Sale sale = sales().get(0);
        assertEquals("7", sale.paymentMethodCode);
        assertEquals(50.0, sale.totalGrossAmount, 0.001);
        // The terminal details are stored as JSON on the sale and parsed back with Gson.
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertNotNull(pos);
        return pos;
    }

    private List<Sale> sales() {
        try {
            // A checked exception from onDb is turned into an AssertionError, so callers,
            // including the waitFor conditions, need not handle it.
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
