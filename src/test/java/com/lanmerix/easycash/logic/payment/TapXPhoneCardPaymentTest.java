/*
 * Runs a card sale end to end against a local signing server and a local HTTPS bridge server, with
 * the card app registered as installed and its answer fed back by the test. setUp points the app
 * at both servers, trusts the bridge's certificate through JVM-wide trust store properties, makes
 * the method on its edit screen and opens the sale screen at 50. tearDown stops the servers and
 * clears those properties. Each test calls pay to start the sale and capture the launch intent,
 * answers that intent with receiveResult, and then polls the database through sales(). The bridge
 * records each payment under the token it hands out, and that token comes back in the launch
 * intent.
 */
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
import android.content.IntentFilter;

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

import standin.simply.SimplyStandIn;
import standin.tapxphone.TapXPhoneBridgeStandIn;

/**
 * A card sale through the TapXPhone processor (a method of behaviour "tapxphone" made on
 * PaymentMethodEditActivity): Simply signs the payment, the bridge stand-in (HTTPS, as the
 * processor demands) issues the payment token, and the test plays the TapXPhone app, answering
 * the launch intent as the app does (receiveResult, see PaymentAppCardPaymentTest). An approved
 * answer issues the sale with the app's receipt; a declined one fails the sale with the app's
 * status and message.
 */
@RunWith(RobolectricTestRunner.class)
public class TapXPhoneCardPaymentTest {

    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private TapXPhoneBridgeStandIn bridge;
    private SaleActivity activity;
    private SaleViewModel vm;
    private PaymentMethod card;

    @Before
    public void setUp() throws Exception {
        // The trust store properties are JVM-wide, so the HTTPS client can verify the bridge's
        // certificate; tearDown clears all three so later tests do not inherit them.
        System.setProperty("javax.net.ssl.trustStore", TapXPhoneBridgeStandIn.trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        bridge = TapXPhoneBridgeStandIn.start("bridge-app-token");
        setup.providerUrls("simply_base_url_demo", simply.baseUrl());
        // The stored bridge token matches the one the bridge server was started with.
        setup.prefs.edit().putString("tapxphone_bridge_app_token", "bridge-app-token").commit();
        // The TapXPhone app, installed with its launcher screen.
        ComponentName app = new ComponentName("by.iba.tapxphone", "by.iba.tapxphone.MainActivity");
        // Registering the activity and a MAIN/LAUNCHER filter makes the package manager report the
        // app as installed and launchable; pay then checks that the launch intent targets this
        // package.
        shadowOf(setup.context.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(setup.context.getPackageManager()).addIntentFilterForActivity(app, launcher);
        // Made on the payment method screen, the partner UID left blank (the processor's default).
        card = setup.paymentMethodOnScreen("tapXphone", "TapXPhone", e -> {
            type(e, R.id.et_tapx_merchant_login, "shop@example.gr");
            type(e, R.id.et_tapx_terminal_id, "TX-100");
            type(e, R.id.et_tapx_bridge_url, bridge.baseUrl());
        });
        // The amount 50 entered here is what the bridge sees as "50.00" and what the stored card
        // details hold as 5000, in hundredths.
        activity = setup.saleScreenWithAmount("50");
        vm = SaleIntegrationSetup.viewModel(activity);
    }

    @After
    public void tearDown() {
        bridge.stop();
        simply.stop();
        setup.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void approvedPaymentIssuesTheSaleWithTheAppsReceipt() throws Exception {
        Intent started = pay();
        // The token extra is the key under which the bridge recorded this payment, which links the
        // launch intent to the bridge's record.
        String token = started.getStringExtra("token");
        JsonObject payment = bridge.payments.get(token);
        assertEquals("50.00", payment.get("amount").getAsString());
        assertEquals("TX-100", payment.get("merchantTerminalId").getAsString());
        // Exactly one signature request per payment, and it has already been made by the time the
        // app is launched.
        assertEquals(1, simply.signatureRequests.size());
        assertEquals("payment", started.getStringExtra("intent_type"));

        // The receipt's trxid is built from the token and its amount is copied from the bridge
        // record, so the transaction id check below ties the stored sale to this exact payment.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("intent_result", "INTENT-0")
                .putExtra("trn_receipt", "{\"trxid\":\"TRX-" + token + "\",\"rrn\":\"RRN-T\",\"auth_code\":\"AT1\","
                        + "\"terminal\":\"TX-100\",\"card_mask\":\"4111****1111\",\"amt\":\"" + payment.get("amount").getAsString() + "\"}"));

        // Polls until the sale row exists and carries the mark the signing server returned on
        // issue, since the issue completes only after the result has been received.
        waitFor(() -> !sales().isEmpty() && "400000000000001".equals(sales().get(0).invoiceMark));
        Sale sale = sales().get(0);
        assertEquals("7", sale.paymentMethodCode);
        // providerDetailsJson holds the card details as JSON; decoding it with Gson into
        // POSTransactionDetails gives the fields checked below.
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertNotNull(pos);
        assertEquals("TRX-" + token, pos.getTransactionId());
        assertEquals("TX-100", pos.getTid());
        assertEquals("RRN-T", pos.getRrn());
        assertEquals(5000, pos.getAmount());
    }

    /** A receipt without terminal and amount: the bridge's transaction result fills them in. */
    @Test
    public void bridgeResultFillsWhatTheReceiptLacks() throws Exception {
        Intent started = pay();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("intent_result", "INTENT-0")
                .putExtra("trn_receipt", "{\"trxid\":\"TRX-1\",\"rrn\":\"RRN-T\",\"auth_code\":\"AT1\"}"));

        waitFor(() -> !sales().isEmpty() && "400000000000001".equals(sales().get(0).invoiceMark));
        POSTransactionDetails pos = new Gson().fromJson(sales().get(0).providerDetailsJson, POSTransactionDetails.class);
        assertEquals("TX-100", pos.getTid());
        assertEquals(5000, pos.getAmount());
    }

    @Test
    public void declinedPaymentFailsTheSaleWithTheAppsStatus() throws Exception {
        Intent started = pay();
        // The declined answer carries no receipt, only the status and the server message, and the
        // failure text formats the two together.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("intent_result", "INTENT-51")
                .putExtra("server_message", "Insufficient funds"));
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED);
        assertEquals(activity.getString(R.string.msg_tapx_error_generic, "INTENT-51", "Insufficient funds"),
                vm.getPaymentFailure().getValue());
        assertTrue(sales().isEmpty());
    }

    /** Starts the sale with the TapXPhone method and returns the intent that launched the app. */
    private Intent pay() {
        // Starts the sale as the sale screen does, with the method made in setUp; the remaining
        // arguments are left empty, zero or null.
        vm.startSaleProcess(card, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        // A one-element array lets the lambda store the intent, because a local variable captured
        // by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so waitFor retries until the sale
        // process has launched the app and keeps that intent.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("by.iba.tapxphone", started[0].getComponent().getPackageName());
        return started[0];
    }

    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            // Wrapping the checked exception as an AssertionError lets sales() be called inside
            // waitFor lambdas, while a database failure still fails the test.
            throw new AssertionError(e);
        }
    }
}
