/*
 * Presses PrinterSetupActivity's test print button for the Urovo, PAX Neptune and PAX (EDPS)
 * printer types and inspects what reached each device. PrinterManager.PRINTED_PAGES,
 * NeptuneLiteUser.PRINTED_JOBS and PaymentServiceStandIn.PRINT_REQUESTS are static lists. They are
 * cleared before a print and read after the success toast. open keeps the controller so tearDown
 * can pause, stop and destroy the activity. testPrint picks a type, resets the toasts and waits up
 * to 8000 ms for the success message.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.device.PrinterManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.lanmerix.easycash.R;
import com.lanmerix.easycash.TestSupport;
import com.lanmerix.easycash.services.PaxReceiptPrinter;
import com.pax.neptunelite.api.NeptuneLiteUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.paymentservice.PaymentServiceStandIn;

/**
 * The printer setup screen's test print reaches the device printers. (Sunmi, myPOS and the IP and
 * Bluetooth printers build their output from literals the first commit leaves empty: not tested.)
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTestPrintTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PrinterSetupActivity> controller;

    @After
    public void tearDown() {
        // controller is null when a test fails before open() runs.
        if (controller != null) controller.pause().stop().destroy();
    }

    private PrinterSetupActivity open() {
        controller = Robolectric.buildActivity(PrinterSetupActivity.class, new Intent(app, PrinterSetupActivity.class)).setup();
        return controller.get();
    }

    /** Picks the entry with the given label from the printer type dropdown. */
    private static void pick(AutoCompleteTextView dropdown, String label) {
        ListAdapter adapter = dropdown.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i).toString())) {
                // What a tap on the entry does: the field shows its label and the item listener runs.
                dropdown.setText(label, false);
                dropdown.getOnItemClickListener().onItemClick(null, dropdown, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    private static void testPrint(PrinterSetupActivity activity, String label) throws InterruptedException {
        pick(activity.findViewById(R.id.spinner_printer_type), label);
        // Resetting ensures that a success toast left by an earlier print cannot satisfy this
        // wait.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_test_print).performClick();
        String success = activity.getString(R.string.toast_test_print_success);
        TestSupport.waitUntil(8000, () -> success.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void testPrintReachesEachDevicePrinter() throws Exception {
        // These static lists persist across tests in the same process, so they are cleared first.
        PrinterManager.PRINTED_PAGES.clear();
        NeptuneLiteUser.PRINTED_JOBS.clear();
        PrinterSetupActivity activity = open();

        testPrint(activity, "Urovo");
        assertEquals(1, PrinterManager.PRINTED_PAGES.size());
        // One 24-pixel strip per non-empty line of the test page (8), each drawn below the last.
        List<String> strips = PrinterManager.PRINTED_PAGES.get(0);
        // Each strip is written as "x,y widthxheight". The second strip starts at y 24, which is
        // the first strip's y of 0 plus its height of 24.
        assertEquals(8, strips.size());
        assertEquals("0,0 384x24", strips.get(0));
        assertEquals("0,24 384x24", strips.get(1));
        TextView urovoResult = activity.findViewById(R.id.urovo_test_result);
        // The result text is passed as the assertion message, so a failure shows what the screen
        // said.
        assertTrue(urovoResult.getText().toString(), urovoResult.getText().toString().endsWith(": OK"));

        testPrint(activity, "PAX Neptune");
        assertEquals(1, NeptuneLiteUser.PRINTED_JOBS.size());
        List<String> job = NeptuneLiteUser.PRINTED_JOBS.get(0);
        // The job starts with the Greek title line, followed by the English one.
        assertEquals("ΔΟΚΙΜΑΣΤΙΚΗ ΕΚΤΥΠΩΣΗ\n", job.get(0));
        assertEquals("TEST PRINT\n", job.get(1));
        assertTrue(job.toString(), job.contains("0123456789 €\n"));
    }

    @Test
    public void firstPaxEdpsTestPrintReachesThePaymentService() throws Exception {
        // No PAX connection yet in this process: this test print is the one that connects.
        Field connected = PaxReceiptPrinter.class.getDeclaredField("isConnected");
        connected.setAccessible(true);
        connected.set(null, false);
        Intent bind = new Intent("gr.fentano.payment.service.BIND_PAYMENT_SERVICE")
                .setComponent(new ComponentName("gr.fentano.pax", "gr.fentano.payment.service.PaymentService"));
        PaymentServiceStandIn service = Robolectric.buildService(PaymentServiceStandIn.class).create().get();
        // When the app binds with this action and component, Robolectric hands back the service's
        // own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // The bind needs this permission to succeed.
        shadowOf(app).grantPermissions("gr.fentano.payment.service.permission.BIND_PAYMENT_SERVICE");
        PaymentServiceStandIn.PRINT_REQUESTS.clear();

        testPrint(open(), "PAX (EDPS)");

        assertEquals(1, PaymentServiceStandIn.PRINT_REQUESTS.size());
        JSONObject properties = new JSONObject(PaymentServiceStandIn.PRINT_REQUESTS.get(0).getPrintProperties());
        // A test print is sent as a REPORT, whereas the sale reprint in SaleDetailActionsTest
        // sends a RECEIPT.
        assertEquals("REPORT", properties.getJSONObject("printPropertiesRequest").getString("actionCode"));
    }
}
