package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.device.PrinterManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.fenlalio.smartsdk.MyPOSAPI;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.TestSupport;
import com.pax.neptunelite.api.NeptuneLiteUser;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The printer setup screen's test print reaches each printer the app supports. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTestPrintTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PrinterSetupActivity> controller;

    @After
    public void tearDown() {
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
        ShadowToast.reset();
        activity.findViewById(R.id.btn_test_print).performClick();
        String success = activity.getString(R.string.toast_test_print_success);
        TestSupport.waitUntil(8000, () -> success.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void testPrintReachesEachDevicePrinter() throws Exception {
        SunmiPrinterService.COMMANDS.clear();
        PrinterManager.PRINTED_PAGES.clear();
        NeptuneLiteUser.PRINTED_JOBS.clear();
        MyPOSAPI.SENT_BROADCASTS.clear();
        PrinterSetupActivity activity = open();

        testPrint(activity, "Sunmi (ενσωματωμένος)");
        List<String> sunmi = SunmiPrinterService.COMMANDS;
        int title = sunmi.indexOf("text ΔΟΚΙΜΑΣΤΙΚΗ ΕΚΤΥΠΩΣΗ\n");
        assertTrue(sunmi.toString(), title > 1);
        assertEquals("align 1", sunmi.get(title - 2));
        assertEquals("raw 3", sunmi.get(title - 1)); // bold on, then off after the line
        assertTrue(sunmi.toString(), sunmi.contains("text 0123456789 €\n"));

        testPrint(activity, "Urovo");
        assertEquals(1, PrinterManager.PRINTED_PAGES.size());
        // One 24-pixel strip per non-empty line of the test page (8), each drawn below the last.
        List<String> strips = PrinterManager.PRINTED_PAGES.get(0);
        assertEquals(8, strips.size());
        assertEquals("0,0 384x24", strips.get(0));
        assertEquals("0,24 384x24", strips.get(1));
        TextView urovoResult = activity.findViewById(R.id.urovo_test_result);
        assertTrue(urovoResult.getText().toString(), urovoResult.getText().toString().endsWith(": OK"));

        testPrint(activity, "PAX Neptune");
        assertEquals(1, NeptuneLiteUser.PRINTED_JOBS.size());
        List<String> job = NeptuneLiteUser.PRINTED_JOBS.get(0);
        assertEquals("ΔΟΚΙΜΑΣΤΙΚΗ ΕΚΤΥΠΩΣΗ\n", job.get(0));
        assertEquals("TEST PRINT\n", job.get(1));
        assertTrue(job.toString(), job.contains("0123456789 €\n"));

        testPrint(activity, "myPOS (ενσωματωμένος)");
        assertEquals(1, MyPOSAPI.SENT_BROADCASTS.size());
        Intent print = MyPOSAPI.SENT_BROADCASTS.get(0);
        assertEquals("com.fenlalio.action.PRINT", print.getAction());
        String commands = print.getStringExtra("commands");
        assertTrue(commands, commands.contains("{\"type\":\"TEXT\",\"text\":\"      ΔΟΚΙΜΑΣΤΙΚΗ ΕΚΤΥΠΩΣΗ\",\"bold\":true,\"doubleSize\":false}"));
        assertTrue(commands, commands.contains("\"text\":\"           TEST PRINT\""));
        assertTrue(commands, commands.contains("\"text\":\"0123456789 €\""));
    }

    @Test
    public void testPrintSendsEscPosToTheIpPrinter() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    return bytes.toByteArray();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("ip_printer_port", String.valueOf(server.getLocalPort()))
                    .putString("pref_printer_codepage", "iso8859_7")
                    .commit();
            PrinterSetupActivity activity = open();
            ((TextView) activity.findViewById(R.id.edit_text_printer_ip)).setText("127.0.0.1");

            testPrint(activity, "Δικτύου (IP)");

            Charset greek = Charset.forName("ISO-8859-7");
            String sent = new String(received.get(5, TimeUnit.SECONDS), greek);
            assertTrue(sent, sent.startsWith("\u001bt\u000e"));    // ESC t 14: the ISO-8859-7 code page
            // The title line: centred (ESC a 1), bold (ESC E 1), its text, then bold off and back left.
            assertTrue(sent, sent.contains("\u001ba\u0001\u001bE\u0001ΔΟΚΙΜΑΣΤΙΚΗ ΕΚΤΥΠΩΣΗ\n\u001bE\u0000"));
            assertTrue(sent, sent.contains("TEST PRINT\n"));
            assertTrue(sent, sent.contains("αβγδεζηθικλμνξοπρστυφχψω άέήίόύώ\n"));
            assertTrue(sent, !sent.contains("[CENTER]") && !sent.contains("[BOLD]"));
        }
    }
}
