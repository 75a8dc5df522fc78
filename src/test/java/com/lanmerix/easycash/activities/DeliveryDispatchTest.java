package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanmerix.easycash.IntegrationsTestSupport.waitForAlert;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.TestSupport;
import com.lanmerix.easycash.models.Sale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import standin.mydatadispatch.MyDataDispatchStandIn;
import standin.parochos.ParochosStandIn;

/**
 * The delivery screen (DeliveryActivity, opened from the main menu) against the myDATA dispatch
 * stand-in: the issuer taps a listed delivery note, sees the status AADE reports for its MARK and
 * puts it on the road (status dialog → start transfer → vehicle dialog → RegisterTransfer), cancels
 * a registered note or confirms the return of a rejected one; the recipient picks a note by its QR
 * link and confirms the delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryDispatchTest {

    private static final long MARK = 400000000000777L;

    private SaleIntegrationSetup setup;
    private MyDataDispatchStandIn aade;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        aade = MyDataDispatchStandIn.start("aade-user", "aade-key");
        setup.prefs.edit()
                .putString("mydata_username", "aade-user")
                .putString("mydata_api_key", "aade-key")
                .putString("mydata_dispatch_base_url", aade.baseUrl())
                .commit();
    }

    @After
    public void tearDown() {
        aade.stop();
        setup.stop();
    }

    @Test
    public void issuerStartsTheTransferOfAListedDeliveryNote() throws Exception {
        // issue registers the note under MARK and returns the QR link that later requests must
        // carry back.
        String qrUrl = aade.issue(MARK);
        // The document type code is copied onto the sale row unchanged.
        addDispatchSale(qrUrl, "9.1");
        DeliveryActivity activity = openScreen();
        RecyclerView list = activity.findViewById(R.id.rv_dispatch_sales);
        // The list fills from the database after the screen opens, so the test waits until it
        // shows the single inserted sale.
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        AlertDialog status = waitForAlert("status dialog");
        // A freshly issued note is reported as Registered, formatted into the screen's status
        // string.
        assertEquals(activity.getString(R.string.msg_delivery_note_status_fmt, "Καταχωρημένο (Registered)"),
                ((TextView) status.findViewById(android.R.id.message)).getText().toString());
        // For a registered note the neutral button starts the transfer and leads to the vehicle
        // dialog.
        status.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog vehicle = waitForAlert("vehicle dialog");
        ((TextView) vehicle.findViewById(R.id.actv_vehicle_number)).setText("ΙΚΥ1234");
        // The carrier VAT field comes prefilled with 099999999, the same number the cancel request
        // sends as entityVatNumber.
        assertEquals("099999999", ((TextView) vehicle.findViewById(R.id.et_carrier_vat)).getText().toString());
        vehicle.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.msg_transfer_started_success, "500000000000001")));
        // Index 0 holds RegisterTransfer, so the status lookups before it are not among the
        // recorded requests.
        String sent = aade.requests.get(0);
        assertTrue(sent, sent.startsWith("RegisterTransfer: "));
        // The transfer body must carry the QR link, the typed vehicle number, the transport type
        // and the prefilled carrier VAT.
        assertTrue(sent, sent.contains("<qrUrl>" + qrUrl + "</qrUrl>") && sent.contains("<vehicleNumber>ΙΚΥ1234</vehicleNumber>")
                && sent.contains("<transportType>2</transportType>") && sent.contains("<carrierVatNumber>099999999</carrierVatNumber>"));
        // AADE now reports the note on the road, and the issuer is offered the return confirmation.
        list.getChildAt(0).performClick();
        status = waitForAlert("status after transfer");
        assertEquals(activity.getString(R.string.msg_delivery_note_status_fmt, "Σε εξέλιξη (InTransit)"),
                ((TextView) status.findViewById(android.R.id.message)).getText().toString());
        // In this state the positive button is relabelled to confirm a return.
        assertEquals(activity.getString(R.string.action_confirm_return),
                status.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void issuerCancelsARegisteredNoteAndTheSaleIsMarkedCancelled() throws Exception {
        String qrUrl = aade.issue(MARK);
        addDispatchSale(qrUrl, "9.3");
        DeliveryActivity activity = openScreen();
        RecyclerView list = activity.findViewById(R.id.rv_dispatch_sales);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        // On a registered note the positive button is the cancel action, and it asks for
        // confirmation in a second dialog.
        waitForAlert("status dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("cancel confirmation").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> activity.getString(R.string.msg_delivery_note_cancelled, "500000000000001").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, (int) aade.notes.get(MARK));
        // The cancel call is recorded as query-style parameters rather than an XML body.
        assertEquals("CancelDeliveryNote: mark=" + MARK + "&entityVatNumber=099999999", aade.requests.get(0));
        // The sale row is updated after the toast, so the test waits for status CANCELLED. The
        // row's comments then hold the returned identifier.
        waitFor(() -> "CANCELLED".equals(sale().status));
        assertTrue(sale().comments, sale().comments.contains("500000000000001"));
    }

    @Test
    public void issuerConfirmsTheReturnOfARejectedNote() throws Exception {
        String qrUrl = aade.issue(MARK);
        aade.notes.put(MARK, 4); // the recipient rejected it
        addDispatchSale(qrUrl, "9.1");
        DeliveryActivity activity = openScreen();
        RecyclerView list = activity.findViewById(R.id.rv_dispatch_sales);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        // For a rejected note the positive button confirms the return at once, with no
        // confirmation dialog in between.
        waitForAlert("status dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> activity.getString(R.string.msg_return_confirmed, "500000000000001").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, (int) aade.notes.get(MARK));
        assertTrue(aade.requests.get(0), aade.requests.get(0).startsWith("ConfirmDeliveryReturn: ")
                && aade.requests.get(0).contains("<qrUrl>" + qrUrl + "</qrUrl>"));
    }

    @Test
    public void recipientPicksANoteByItsLinkAndConfirmsTheDelivery() throws Exception {
        String qrUrl = aade.issue(MARK);
        // No sale row is inserted: the recipient reaches the note only through its QR link.
        aade.notes.put(MARK, 3); // the carrier has it on the road
        DeliveryActivity activity = openScreen();

        confirmFullDeliveryOf(activity, qrUrl);

        waitFor(() -> activity.getString(R.string.msg_delivery_confirmed, "500000000000001").equals(ShadowToast.getTextOfLatestToast()));
        // A confirmed full delivery also leaves the note in state 8.
        assertEquals(8, (int) aade.notes.get(MARK));
        String sent = aade.requests.get(0);
        // The request must be ConfirmDeliveryOutcome for this QR link with outcome FULL.
        assertTrue(sent, sent.startsWith("ConfirmDeliveryOutcome: ") && sent.contains("<qrUrl>" + qrUrl + "</qrUrl>")
                && sent.contains("<outcome>FULL</outcome>"));
    }

    @Test
    public void refusalsAndMissingCredentialsAreShown() throws Exception {
        // AADE refuses a confirmation of a note that is not on the road yet.
        String qrUrl = aade.issue(MARK);
        DeliveryActivity activity = openScreen();
        confirmFullDeliveryOf(activity, qrUrl);
        waitFor(() -> "Σφάλμα: [409] Not allowed in status 1; ".equals(ShadowToast.getTextOfLatestToast()));
        // The refused call leaves the note in state 1.
        assertEquals(1, (int) aade.notes.get(MARK));

        // A wrong subscription key: the status check reports the HTTP refusal.
        setup.prefs.edit().putString("mydata_api_key", "wrong-key").commit();
        // The same MARK is reused, so the new screen lists one sale whose status check goes out
        // with the wrong key.
        addDispatchSale(qrUrl, "9.1");
        RecyclerView list = openScreen().findViewById(R.id.rv_dispatch_sales);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Σφάλμα ελέγχου κατάστασης: GetDeliveryNoteStatus failed: HTTP 401"));

        // No credentials at all: picking a note leads to the settings instead.
        setup.prefs.edit().remove("mydata_username").remove("mydata_api_key").commit();
        // The request count is taken now, so the assert below proves no call went out once
        // credentials were removed.
        int sentBefore = aade.requests.size();
        DeliveryActivity bare = openScreen();
        bare.findViewById(R.id.btn_pick_delivery).performClick();
        AlertDialog missing = waitForAlert("missing credentials dialog");
        assertEquals(bare.getString(R.string.msg_aade_credentials_missing),
                ((TextView) missing.findViewById(android.R.id.message)).getText().toString());
        assertEquals(sentBefore, aade.requests.size());
    }

    @Test
    public void receivedNoteIsIssuedAndItsPrintReachesTheNetworkPrinter() throws Exception {
        ParochosStandIn parochos = ParochosStandIn.start("par-key-1", "shop", "par-pass-1", "099999999");
        // Port 0 takes any free port and a backlog of 1 is enough for one print job. Binding to
        // loopback keeps it local, and try-with-resources closes it.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            setup.providerUrls("parochos_account_url_demo", parochos.baseUrl());
            setup.saveProviderSettings("Parochos", "par-key-1", "shop", "par-pass-1");
            // The printer settings point at the listening socket's real port, so the print job
            // connects to this test's server.
            setup.prefs.edit().putString("printer_type", "ip").putString("printer_ip_address", "127.0.0.1")
                    .putString("ip_printer_port", String.valueOf(printer.getLocalPort())).commit();
            // As the sale detail screen's receive button opens it for a stored note.
            Intent intent = new Intent(setup.context, ReceiveDeliveryNoteActivity.class)
                    .putExtra(ReceiveDeliveryNoteActivity.EXTRA_DELIVERY_NOTE_ID, TestSupport.storeSale(String.valueOf(MARK)))
                    .putExtra(ReceiveDeliveryNoteActivity.EXTRA_DELIVERY_NOTE_MARK, String.valueOf(MARK))
                    .putExtra(ReceiveDeliveryNoteActivity.EXTRA_DELIVERY_NOTE_DOC_TYPE, "9.1");
            // Opening the screen this way passes the stored sale's id, its MARK and its document
            // type code as extras.
            ReceiveDeliveryNoteActivity activity = Robolectric.buildActivity(ReceiveDeliveryNoteActivity.class, intent).setup().get();
            LinearLayout rows = activity.findViewById(R.id.ll_receive_items);
            // The rows appear once the note's items load, and the test expects four of them.
            waitFor(() -> rows.getChildCount() == 4);
            activity.findViewById(R.id.btn_issue_receipt_note).performClick();
            waitForAlert("confirm dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_print) != null);
            assertEquals(1, parochos.sends.size());

            ShadowDialog.getLatestDialog().findViewById(R.id.btn_print).performClick();
            // Both timeouts make a print job that never arrives fail after ten seconds instead of
            // blocking the test.
            printer.setSoTimeout(10000);
            try (Socket connection = printer.accept()) {
                connection.setSoTimeout(10000);
                // readAllBytes reads until the app closes the connection, so the whole job is
                // captured.
                byte[] sent = connection.getInputStream().readAllBytes();
                assertEquals(27, sent[0]); // the code page command ESC t n opens the print job
            }
            // The success toast is expected only after the bytes have been sent.
            waitFor(() -> activity.getString(R.string.msg_print_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            parochos.stop();
        }
    }

    @Test
    public void noteTypedOnAReceivedRowIsSavedWithItsItem() throws Exception {
        ParochosStandIn parochos = ParochosStandIn.start("par-key-1", "shop", "par-pass-1", "099999999");
        try {
            setup.providerUrls("parochos_account_url_demo", parochos.baseUrl());
            setup.saveProviderSettings("Parochos", "par-key-1", "shop", "par-pass-1");
            long noteId = TestSupport.storeSale(String.valueOf(MARK));
            Intent intent = new Intent(setup.context, ReceiveDeliveryNoteActivity.class)
                    .putExtra(ReceiveDeliveryNoteActivity.EXTRA_DELIVERY_NOTE_ID, noteId)
                    .putExtra(ReceiveDeliveryNoteActivity.EXTRA_DELIVERY_NOTE_MARK, String.valueOf(MARK))
                    .putExtra(ReceiveDeliveryNoteActivity.EXTRA_DELIVERY_NOTE_DOC_TYPE, "9.1");
            ReceiveDeliveryNoteActivity activity = Robolectric.buildActivity(ReceiveDeliveryNoteActivity.class, intent).setup().get();
            LinearLayout rows = activity.findViewById(R.id.ll_receive_items);
            waitFor(() -> rows.getChildCount() == 4);
            // The note is typed and the issue button tapped while the field still has the focus.
            EditText note = rows.getChildAt(0).findViewById(R.id.et_notes);
            // requestFocus must succeed for the focus case to be real.
            assertTrue(note.requestFocus());
            shadowOf(activity).setCurrentFocus(note); // Robolectric's activity reports no focus by itself
            note.setText("Box damaged");
            // The issue tap happens while the field still holds the focus, so the saved note must
            // come from the field's current text.
            activity.findViewById(R.id.btn_issue_receipt_note).performClick();
            waitForAlert("confirm dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_print) != null);

            long receivedId = setup.onDb(() -> setup.db.saleDao().getAllSales()).stream()
                    .filter(s -> s.id != noteId).findFirst().get().id;
            // The first item of the received note must carry the text typed on row 0.
            assertEquals("Box damaged", setup.onDb(() -> setup.db.saleDao().getSaleItemsForSale(receivedId)).get(0).notes);
        } finally {
            parochos.stop();
        }
    }

    private void addDispatchSale(String qrUrl, String docType) throws Exception {
        setup.onDb(() -> {
            Sale s = new Sale();
            s.documentTypeCode = docType;
            s.documentTypeName = "ΔΕΛΤΙΟ ΑΠΟΣΤΟΛΗΣ";
            s.documentNumber = "12";
            s.invoiceMark = String.valueOf(MARK);
            s.qrUrl = qrUrl;
            s.timestamp = System.currentTimeMillis();
            s.totalGrossAmount = 80;
            return setup.db.saleDao().insert(s);
        });
    }

    /**
     * Checked exceptions are turned into AssertionError so this can run inside waitFor lambdas,
     * where a failure then surfaces as a test failure.
     */
    private Sale sale() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getSaleByInvoiceMark(String.valueOf(MARK)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private DeliveryActivity openScreen() {
        // The screen is opened the same way for every case, including the second and third screen
        // in one test.
        return Robolectric.buildActivity(DeliveryActivity.class,
                new Intent(setup.context, DeliveryActivity.class)).setup().get();
    }

    /** Pick delivery → typed QR link → the recipient's dialog → confirm full delivery. */
    private static void confirmFullDeliveryOf(DeliveryActivity activity, String qrUrl) throws Exception {
        activity.findViewById(R.id.btn_pick_delivery).performClick();
        AlertDialog pick = waitForAlert("pick dialog");
        ((TextView) pick.findViewById(R.id.et_qr_url)).setText(qrUrl);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog recipient = waitForAlert("recipient dialog");
        // A message ending in the MARK shows that the typed QR link was resolved to this note.
        assertTrue(((TextView) recipient.findViewById(android.R.id.message)).getText().toString().endsWith("MARK: " + MARK));
        // The neutral button is the full-delivery choice in the recipient dialog.
        recipient.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }
}
