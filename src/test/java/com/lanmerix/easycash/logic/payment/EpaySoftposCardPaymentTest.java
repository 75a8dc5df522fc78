package com.lanmerix.easycash.logic.payment;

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
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.simply.SimplyStandIn;

/**
 * Card sales through the ePay SoftPOS app (behaviour "epaysoftpos"), as PaymentAppCardPaymentTest
 * does for the other payment apps: Simply (stand-in) signs the payment, the processor starts the
 * SoftPOS app by intent, and the test plays the app, answering with shadowOf(activity).receiveResult
 * and a result computed from the request it was sent. An approved payment ends in an issued sale
 * that keeps the app's transaction details; a decline, a cancel, or no app on the device fails the
 * sale and issues nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EpaySoftposCardPaymentTest {

    private static final String ACTION = "gr.epayworldwide.softpos.SOFTPOS";
    private static final String EXTRA = "gr.epayworldwide.softpos.CONFIGURATION";

    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;
    private SaleActivity activity;
    private SaleViewModel vm;
    private PaymentMethod softpos;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        setup.providerUrls("simply_base_url_demo", simply.baseUrl());
        // As PaymentMethodEditActivity saves a SoftPOS method.
        int id = setup.addPaymentMethod("ePay SoftPOS", "epaysoftpos", "7",
                "{\"terminal_tid\":\"SP000123\",\"merchant_id\":\"MER-9\",\"payment_method_type\":\"card\",\"show_result\":true}");
        softpos = setup.onDb(() -> setup.db.paymentMethodDao().getById(id));
        activity = setup.saleScreenWithAmount("50");
        vm = SaleIntegrationSetup.viewModel(activity);
    }

    @After
    public void tearDown() {
        simply.stop();
        setup.stop();
    }

    /** Puts the SoftPOS app on the device: an activity of its package that takes the launch action. */
    private void installSoftposApp() throws Exception {
        ComponentName app = new ComponentName("gr.epayworldwide.softpos", "gr.epayworldwide.softpos.SoftposActivity");
        shadowOf(setup.context.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(setup.context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void approvedPaymentIssuesTheSaleWithTheAppsDetails() throws Exception {
        installSoftposApp();
        Intent started = pay();
        assertEquals(ACTION, started.getAction());
        assertEquals("gr.epayworldwide.softpos", started.getPackage());
        JsonObject payload = payload(started);
        assertEquals("sale", payload.get("operation").getAsString());
        JsonObject data = payload.getAsJsonObject("data");
        assertEquals("50.00", data.get("amount").getAsString());
        assertEquals("SP000123", data.get("terminal_id").getAsString());
        assertEquals("MER-9", data.get("merchant_id").getAsString());
        assertEquals("card", data.get("payment_method_type").getAsString());
        JsonObject extras = data.getAsJsonObject("extras");
        assertEquals(1, simply.signatureRequests.size());
        assertEquals("SP000123", simply.signatureRequests.get(0).get("terminalId").getAsString());
        assertEquals(40, extras.get("uid").getAsString().length()); // the signature's uid
        assertEquals("50.00", extras.get("total_value").getAsString());

        // The app answers with the transaction it made for the request's amount and terminal.
        JsonObject tx = new JsonObject();
        tx.addProperty("transaction_key", "TK-" + data.get("order_reference").getAsString());
        tx.addProperty("retrieval_reference_number", "612300000042");
        tx.addProperty("auth_code", "EP1234");
        tx.addProperty("stan", 42);
        tx.addProperty("card", "4111****1111");
        tx.addProperty("card_type", "VISA");
        tx.addProperty("amount", data.get("amount").getAsDouble());
        tx.addProperty("tip_amount", data.get("tip").getAsDouble());
        JsonObject body = new JsonObject();
        body.add("tid", data.get("terminal_id"));
        body.add("mid", data.get("merchant_id"));
        body.addProperty("payment_method", 0);
        body.add("transaction", tx);
        answer(started, Activity.RESULT_OK, reply(0, body));

        waitFor(() -> !sales().isEmpty() && "400000000000001".equals(sales().get(0).invoiceMark));
        Sale sale = sales().get(0);
        assertEquals("7", sale.paymentMethodCode);
        assertEquals(50.0, sale.totalGrossAmount, 0.001);
        POSTransactionDetails pos = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
        assertNotNull(pos);
        assertEquals("TK-" + data.get("order_reference").getAsString(), pos.getTransactionId());
        assertEquals("SP000123", pos.getTid());
        assertEquals("MER-9", pos.getMid());
        assertEquals("612300000042", pos.getRrn());
        assertEquals("EP1234", pos.getAuthCode());
        assertEquals(42, pos.getStan());
        assertEquals(5000, pos.getAmount());
    }

    @Test
    public void declinedCancelledOrMissingAppFailsTheSale() throws Exception {
        // No SoftPOS app on the device.
        vm.startSaleProcess(softpos, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        assertFailed(activity.getString(R.string.msg_pp_app_not_installed, "ePay SoftPOS"));

        installSoftposApp();
        // Declined by the app (3001), cancelled in the app (3000), and back without an answer.
        answer(pay(), Activity.RESULT_OK, reply(3001, null));
        assertFailed(activity.getString(R.string.msg_pp_status_declined_dynamic, "3001"));
        answer(pay(), Activity.RESULT_OK, reply(3000, null));
        assertFailed(activity.getString(R.string.msg_pp_transaction_cancelled));
        answer(pay(), Activity.RESULT_CANCELED, null);
        assertFailed(activity.getString(R.string.msg_pp_transaction_cancelled_or_failed));

        assertTrue(sales().isEmpty());
    }

    /** Starts the sale with the SoftPOS method and returns the intent the processor started. */
    private Intent pay() {
        vm.startSaleProcess(softpos, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The request: a JSON whose "payload" is itself a JSON string with operation and data. */
    private static JsonObject payload(Intent started) {
        JsonObject outer = JsonParser.parseString(started.getStringExtra(EXTRA)).getAsJsonObject();
        return JsonParser.parseString(outer.get("payload").getAsString()).getAsJsonObject();
    }

    /** The app's answer, in the same wrapping as the request: resultCode and responseBody in "payload". */
    private static Intent reply(int resultCode, JsonObject responseBody) {
        JsonObject inner = new JsonObject();
        inner.addProperty("resultCode", resultCode);
        if (responseBody != null) inner.add("responseBody", responseBody);
        JsonObject outer = new JsonObject();
        outer.addProperty("payload", inner.toString());
        return new Intent().putExtra(EXTRA, outer.toString());
    }

    private void answer(Intent started, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(started, resultCode, result);
    }

    private void assertFailed(String message) {
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.FAILED);
        assertEquals(message, vm.getPaymentFailure().getValue());
    }

    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
