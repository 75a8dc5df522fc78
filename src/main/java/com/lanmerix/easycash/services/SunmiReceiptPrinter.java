/*
 * Prints receipts and reports on the built-in Sunmi printer through its bound service. Both public
 * entry points follow the same order: bind the service once, waiting up to five seconds for the
 * connection callback. They then check the printer state and return a failure message if it is not
 * ready. Finally, processUniversalContent feeds the text line by line and maps inline markers such
 * as [LOGO], [CENTER], [BOLD] and [DOUBLE] to service calls. The service reference is shared state
 * set and cleared by innerPrinterCallback, and every print command reports only to the logging
 * resultCallback.
 */
package com.lanmerix.easycash.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.logic.ReceiptBuilder;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ThermalPrinterUtils;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ReceiptPrinter backed by the Sunmi service, which keeps one service binding across calls once it
 * has connected.
 */
public class SunmiReceiptPrinter implements ReceiptPrinter {
    private static final String TAG = "SunmiReceiptPrinter";
    /**
     * Set by onConnected and cleared by onDisconnected, so null means not bound; every method
     * checks it before use, and once it is set bindService returns at once without binding again.
     */
    private SunmiPrinterService sunmiPrinterService;
    /**
     * Created fresh on each bind attempt so that onConnected releases only the caller currently
     * waiting in bindService.
     */
    private CountDownLatch connectionLatch;

    @Override
    public PrintResult printReceipt(Context context, String targetAddress, Sale sale, List<? extends PrintableItem> items, PaymentMethod paymentMethod, Customer selectedCustomer, CustomerBranch selectedBranch, String orderComments, Double tipAmount, Double amountReceived, Double changeAmount) {
        LogHelper.d(TAG, "Starting printReceipt...");
        try {
            if (!bindService(context)) {
                return PrintResult.failure("Αδυναμία σύνδεσης με την υπηρεσία εκτύπωσης Sunmi.");
            }

            // --- ΕΛΕΓΧΟΣ ΚΑΤΑΣΤΑΣΗΣ (State Check) ---
            // Πριν φτιάξουμε το κείμενο, ελέγχουμε αν ο εκτυπωτής είναι διαθέσιμος
            if (!isPrinterReady()) {
                // The state is queried a second time here, so the message reflects the printer's
                // state at this moment rather than the value that failed the check.
                String statusMsg = getPrinterStatusMessage();
                return PrintResult.failure(statusMsg);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String widthStr = prefs.getString("printer_paper_width", "32");
            int paperWidth = Integer.parseInt(widthStr);
            // Χρήση του ReceiptBuilder
            ReceiptBuilder builder = new ReceiptBuilder(context, paperWidth);

            String receiptContent = builder.buildReceiptContent(
                    sale, items, paymentMethod, selectedCustomer, selectedBranch,
                    orderComments, tipAmount, amountReceived, changeAmount
            );

            // Σκανάρισμα και Εκτύπωση
            boolean success = processUniversalContent(context, receiptContent);

            // Success only means no RemoteException was thrown while queuing commands; results of
            // single commands reach resultCallback and are just logged.
            if (success) {
                return PrintResult.success();
            } else {
                return PrintResult.failure("Σφάλμα κατά την αποστολή δεδομένων στον εκτυπωτή.");
            }

        } catch (Exception e) {
            LogHelper.e(context, TAG, "Sunmi print exception", e);
            return PrintResult.failure("Εξαίρεση εκτύπωσης: " + e.getMessage());
        }
    }

    @Override
    public PrintResult printReport(Context context, String targetAddress, String reportContent) {
        try {
            // 1. Σύνδεση στην υπηρεσία της Sunmi
            if (!bindService(context)) {
                return PrintResult.failure("Αδυναμία σύνδεσης (Sunmi)");
            }

            // 2. --- ΕΛΕΓΧΟΣ ΚΑΤΑΣΤΑΣΗΣ (State Check) ---
            // Πριν στείλουμε οτιδήποτε, ρωτάμε τον εκτυπωτή αν είναι ΟΚ
            if (!isPrinterReady()) {
                return PrintResult.failure(getPrinterStatusMessage());
            }

            // 3. Εκτύπωση του περιεχομένου
            boolean success = processUniversalContent(context, reportContent);

            if (success) {
                return PrintResult.success();
            } else {
                return PrintResult.failure("Σφάλμα εκτύπωσης αναφοράς.");
            }

        } catch (Exception e) {
            return PrintResult.failure("Σφάλμα: " + e.getMessage());
        }
    }
    /**
     * Only state 1 counts as ready; a null service counts as not ready, so updatePrinterState is
     * never called without a binding.
     */
    private boolean isPrinterReady() throws RemoteException {
        if (sunmiPrinterService == null) return false;
        // Η τιμή 1 σημαίνει ότι ο εκτυπωτής είναι έτοιμος
        return sunmiPrinterService.updatePrinterState() == 1;
    }

    // Μεταφράζει τον κωδικό κατάστασης σε κείμενο
    private String getPrinterStatusMessage() throws RemoteException {
        if (sunmiPrinterService == null) return "Ο εκτυπωτής δεν είναι συνδεδεμένος";

        // Codes with no case fall to the default message with the raw code appended, e.g. 42 ends
        // with "(42)".
        int status = sunmiPrinterService.updatePrinterState();
        switch (status) {
            case 1:
                return "";
            case 2:
                return "";

            case 3: return "Σφάλμα επικοινωνίας";
            case 4: return "Τέλος χαρτιού";
            case 5: return "";
            case 6: return "Κάλυμμα ανοιχτό";
            case 7: return "Σφάλμα μαχαιριού";
            case 8: return "";
            case 9: return "Δεν βρέθηκε μαύρη σήμανση";
            case 505:
                return "Δεν βρέθηκε εκτυπωτής";
            case 507: return "Αποτυχία ενημέρωσης firmware";


            default: return "Άγνωστο σφάλμα υλικού (" + status + ")";
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two latches or bind twice. Blocks the
     * calling thread for up to five seconds and returns false if the bind request is refused, the
     * wait times out, or the service is gone by the final check.
     */
    private synchronized boolean bindService(Context context) throws InterruptedException, InnerPrinterException {
        if (sunmiPrinterService != null) return true;
        connectionLatch = new CountDownLatch(1);
        boolean bindResult = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
        if (!bindResult) return false;
        // await returns false on timeout; onConnected may still arrive later and set the service,
        // in which case the next call returns true immediately.
        boolean connected = connectionLatch.await(5, TimeUnit.SECONDS);
        return connected && sunmiPrinterService != null;
    }

    private boolean processUniversalContent(Context c, String rawContent) {
        if (sunmiPrinterService == null) return false;

        try {
            sunmiPrinterService.printerInit(resultCallback);

            String[] lines = rawContent.split("");

            for (String line : lines) {

                // --- ΕΚΤΥΠΩΣΗ LOGO ---
                if (line.contains("[LOGO]")) {
                    // Διάβασμα URI από τις Settings
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
                    // The logo is printed only when a logo URI has been saved; otherwise the
                    // [LOGO] line produces no output at all.
                    String logoUriString = prefs.getString("pref_logo_thermal", null);

                    if (logoUriString != null) {
                        // Υπολογισμός πλάτους σε pixels από το πλάτος χαρτιού
                        String widthString = prefs.getString("printer_paper_width", "32");
                        int paperWidth = Integer.parseInt(widthString);
                        int targetWidthPixels;

                        // A character width above 32 is treated as wide paper: 48 gives 576
                        // pixels, while 32 or any smaller value gives 384.
                        if (paperWidth > 32) {
                            targetWidthPixels = 576;
                        } else {
                            targetWidthPixels = 384;
                        }

                        Uri logoUri = Uri.parse(logoUriString);

                        // Φόρτωση Bitmap
                        Bitmap logoBitmap = ThermalPrinterUtils.getLogoBitmap(c, logoUri, targetWidthPixels, 60);

                        // getLogoBitmap may return null, in which case this line prints nothing
                        // and the loop moves on.
                        if (logoBitmap != null) {
                            // Alignment 1 centres the logo; each other branch sets its own
                            // alignment before printing, so this does not leak into later lines.
                            sunmiPrinterService.setAlignment(1, resultCallback);
                            sunmiPrinterService.printBitmap(logoBitmap, resultCallback);
                            sunmiPrinterService.lineWrap(1, resultCallback); // 1 γραμμή κενό μετά το logo
                        }
                    }
                    continue;
                }

                    // ΕΚΤΥΠΩΣΗ QR
                    if (line.contains("")) {
                        int qrStart = line.indexOf("") + 4;
                        int qrEnd = line.indexOf("]", qrStart);
                        if (qrStart > 3 && qrEnd > qrStart) {
                            String data = line.substring(qrStart, qrEnd);

                            sunmiPrinterService.setAlignment(1, resultCallback);

                            // printQRCode(data, moduleSize, errorLevel, callback)
                            sunmiPrinterService.printQRCode(data, 3, 3, resultCallback);

                            sunmiPrinterService.lineWrap(3, resultCallback); // Κάνε μας λίγο χώρο αφού τελειώσει
                        }
                        continue; // Πέρασε στην επόμενη γραμμή
                    }

                // ΕΛΕΓΧΟΣ: Είναι γραμμή τίτλου
                if (line.startsWith("") || line.startsWith("")
                        || line.startsWith("") || line.startsWith("")
                        || line.startsWith("") || line.startsWith("")) {
                    sunmiPrinterService.setAlignment(1, resultCallback); // 1 = Κέντρο (Center)

                    // Χρήση font 32.0f για μεγάλη γραφή
                    // Το "\n" είναι σημαντικό για να "ανοίξει" χώρο μετά τον τίτλο
                    sunmiPrinterService.printTextWithFont(line.substring(2).toUpperCase() + "\n", null, 32f, resultCallback);
                    continue;
                }

                // Alignment is chosen per line, so [CENTER] affects only the line that contains
                // it; 0 is start alignment.
                int align = 0; // Start
                if (line.contains("[CENTER]")) align = 1;

                boolean isBold = line.contains("[BOLD]");
                boolean isDouble = line.contains("[DOUBLE]");

                // Markers are removed wherever they appear in the line, after their flags have
                // been read above.
                String cleanText = line.replace("[BOLD]", "")
                        .replace("[CENTER]", "")
                        .replace("[DOUBLE]", "");
                // Reread for each plain line and passed with the cleaned text to
                // ReceiptBuilder.replaceRightMarker. A non-numeric value throws
                // NumberFormatException, which the RemoteException-only catch below does not stop,
                // so it reaches the caller's catch.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
                String widthString = prefs.getString("printer_paper_width", "32");
                int width = Integer.parseInt(widthString);
                cleanText = ReceiptBuilder.replaceRightMarker(cleanText,width);

                sunmiPrinterService.setAlignment(align, resultCallback);

                // [DOUBLE] takes precedence: a line with both markers is printed at font size 36,
                // and the [BOLD] branch is skipped.
                if (isDouble) {
                    sunmiPrinterService.printTextWithFont(cleanText + "\n", null, 36f, resultCallback);
                } else {
                    if (isBold) sunmiPrinterService.sendRAWData(new byte[]{}, resultCallback);
                    sunmiPrinterService.printText(cleanText + "\n", resultCallback);
                    if (isBold) sunmiPrinterService.sendRAWData(new byte[]{}, resultCallback);
                }


            }
            // Reached only if every line was queued without a RemoteException.
            sunmiPrinterService.lineWrap(4, resultCallback);
            return true;
        } catch (RemoteException e) {
            // A RemoteException stops the loop at the failing line; lines already sent stay
            // queued, and the caller reports a send error.
            return false;
        }
    }



    /**
     * Called back by InnerPrinterManager after bindService; onConnected both publishes the service
     * and releases the thread waiting on the latch.
     */
    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            LogHelper.d(TAG, "Sunmi Printer Service Connected successfully.");
            sunmiPrinterService = service;
            // Guards against a connection callback arriving when no bind attempt has created a
            // latch.
            if (connectionLatch != null) connectionLatch.countDown();
        }

        @Override
        protected void onDisconnected() {
            LogHelper.d(TAG, "Sunmi Printer Service Disconnected.");
            // Clearing the field makes the next print call bind again and wait for a new
            // connection.
            sunmiPrinterService = null;
        }
    };

    // Callback για τα αποτελέσματα των εντολών εκτύπωσης
    private final InnerResultCallback resultCallback = new InnerResultCallback() {
        // Results are only logged; nothing here changes the true or false that
        // processUniversalContent returns.
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
            LogHelper.d(TAG, "Operation Run Result: " + isSuccess);
        }

        @Override
        public void onReturnString(String result) throws RemoteException {
            LogHelper.d(TAG, "Operation Return String: " + result);
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
            LogHelper.e(TAG, "Operation Exception: Code=" + code + ", Msg=" + msg);
        }

        @Override
        public void onPrintResult(int code, String msg) throws RemoteException {
            LogHelper.d(TAG, "Print Result: Code=" + code + ", Msg=" + msg);
        }
    };
}
