/*
 * Opens SaleDetailActivity for a sale stored by TestSupport.storeSale and exercises its PDF,
 * e-mail and reprint buttons. open waits until both item lines are rendered, so each action runs
 * on a loaded sale. The e-mail test starts GreenMail SMTP on a free port and passes the host and
 * port through easycash.smtp.* system properties. The reprint test binds PaymentServiceStandIn and
 * inspects the bitmap of the print request. tearDown closes the activity, stops GreenMail and
 * clears those properties.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.TestSupport;
import com.lanmerix.easycash.utils.EmailConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import gr.fentano.paymentconnector.entity.print.requests.PrintRequest;
import standin.paymentservice.PaymentServiceStandIn;

/** A stored sale's PDF, e-mail and PAX (payment service) reprint from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SaleDetailActivity> controller;
    private GreenMail greenMail;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (greenMail != null) greenMail.stop();
        // System properties outlive a single test, so they are cleared whether or not GreenMail
        // was started.
        System.clearProperty("easycash.smtp.host");
        System.clearProperty("easycash.smtp.port");
        System.clearProperty("easycash.smtp.starttls.required");
    }

    private SaleDetailActivity open(long saleId) throws Exception {
        Intent intent = new Intent(app, SaleDetailActivity.class).putExtra(SaleDetailActivity.EXTRA_SALE_ID, saleId);
        controller = Robolectric.buildActivity(SaleDetailActivity.class, intent).setup();
        SaleDetailActivity activity = controller.get();
        LinearLayout lines = activity.findViewById(R.id.ll_sale_detail_items);
        // The stored sale has two lines (Espresso and Croissant), so two child rows mean the
        // detail has loaded.
        TestSupport.waitUntil(5000, () -> lines.getChildCount() == 2);
        return activity;
    }

    @Test
    public void pdfButtonWritesInvoiceWithTheSaleLines() throws Exception {
        // The value passed to storeSale is the MARK, which also names the PDF file.
        SaleDetailActivity activity = open(TestSupport.storeSale("400001"));

        activity.findViewById(R.id.btn_generate_pdf).performClick();
        // A one-element array lets the lambda keep the started intent while the wait condition
        // tests it.
        Intent[] viewer = new Intent[1];
        TestSupport.waitUntil(10000, () -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        assertTrue(viewer[0].getData().toString().endsWith("invoice-400001.pdf"));
        String text = TestSupport.pdfText(new File(app.getExternalCacheDir(), "invoice-400001.pdf"));
        assertTrue(text, text.contains("Espresso"));
        assertTrue(text, text.contains("Croissant"));
        // The pair 1.50 and 3.00 implies a quantity of 2 on the espresso line.
        assertTrue(text, text.contains("1.50"));   // unit net price of the espresso line
        assertTrue(text, text.contains("3.00"));   // its net value
        assertTrue(text, text.contains("6.20"));   // the sale's gross total
        assertTrue(text, text.contains("400001")); // MARK
    }

    @Test
    public void emailButtonSendsTheReceiptPdfToTheCustomer() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port, and the socket is closed so GreenMail can bind to
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The GreenMail user uses EmailConfig's credentials, so the app's SMTP login is accepted.
        greenMail.setUser(EmailConfig.SMTP_USER, EmailConfig.SMTP_USER, EmailConfig.SMTP_PASS);
        greenMail.start();
        System.setProperty("easycash.smtp.host", "127.0.0.1");
        System.setProperty("easycash.smtp.port", String.valueOf(port));
        // GreenMail's plain SMTP setup has no STARTTLS, so the requirement is switched off.
        System.setProperty("easycash.smtp.starttls.required", "false");
        SaleDetailActivity activity = open(TestSupport.storeSale("400002"));

        activity.findViewById(R.id.btn_sale_detail_email).performClick();
        // The address dialog is read right after the click, with no wait.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("customer@shop.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits both for the message to arrive and for the sent toast, up to 15000 ms.
        TestSupport.waitUntil(15000, () -> greenMail.getReceivedMessages().length == 1
                && activity.getString(R.string.msg_email_sent).equals(ShadowToast.getTextOfLatestToast()));

        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("customer@shop.example", mail.getAllRecipients()[0].toString());
        assertEquals("Η απόδειξή σας από EasyCash", mail.getSubject());
        Multipart parts = (Multipart) mail.getContent();
        // The message has two parts: the HTML body first and the PDF attachment second.
        assertEquals(2, parts.getCount());
        String body = (String) parts.getBodyPart(0).getContent();
        assertTrue(body, body.contains("href='http://127.0.0.1/receipt/400002'"));
        assertEquals("invoice-400002.pdf", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void reprintOnPaxEdpsReachesThePaymentServiceWithTheLogo() throws Exception {
        Intent bind = new Intent("gr.fentano.payment.service.BIND_PAYMENT_SERVICE")
                .setComponent(new ComponentName("gr.fentano.pax", "gr.fentano.payment.service.PaymentService"));
        PaymentServiceStandIn service = Robolectric.buildService(PaymentServiceStandIn.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        PaymentServiceStandIn.PRINT_REQUESTS.clear();
        // The logo that the print settings screen stores: a black 100x40 image.
        File logo = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap black = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
            black.eraseColor(Color.BLACK);
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // printer_type "pax_edps" sends the reprint through the payment service. pref_logo_thermal
        // holds the logo as a file URI.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("printer_type", "pax_edps")
                .putString("pref_logo_thermal", Uri.fromFile(logo).toString()).commit();
        SaleDetailActivity activity = open(TestSupport.storeSale("400003"));

        activity.findViewById(R.id.btn_sale_detail_reprint).performClick();
        TestSupport.waitUntil(12000, () -> activity.getString(R.string.msg_print_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, PaymentServiceStandIn.PRINT_REQUESTS.size());
        PrintRequest request = PaymentServiceStandIn.PRINT_REQUESTS.get(0);
        JSONObject properties = new JSONObject(request.getPrintProperties()).getJSONObject("printPropertiesRequest");
        assertEquals("RECEIPT", properties.getString("actionCode"));
        // The receipt bitmap is 384 pixels wide.
        assertEquals(384, request.getBitmap().getWidth());
        // The logo, 70% of the width (pref_receipt_logo_size's default), heads the receipt below its margin.
        for (int x = 0; x < 268; x++) assertEquals(Color.BLACK, request.getBitmap().getPixel(x, 30));
    }

    /**
     * Returns the first EditText found depth-first in the dialog's view tree, or null if there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
