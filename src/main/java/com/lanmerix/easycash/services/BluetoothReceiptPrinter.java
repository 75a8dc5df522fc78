/*
 * Sends receipts and reports to a Bluetooth thermal printer as ESC/POS bytes over an RFCOMM
 * socket. Each public print call runs connect, then processUniversalContent, then disconnect. The
 * socket and outputStream fields carry the open connection between these steps, so every writing
 * helper depends on connect having succeeded first and on calls not overlapping. Receipt text is
 * built by ReceiptBuilder at the paper width stored in preferences, while report text arrives
 * ready-made. Both are split into lines, and markers such as [LOGO], [CENTER], [BOLD] and [DOUBLE]
 * are turned into logo, QR, alignment and style commands before the text is encoded and written.
 */
package com.lanmerix.easycash.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.logic.ReceiptBuilder;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.ThermalPrinterUtils;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class BluetoothReceiptPrinter implements ReceiptPrinter {

    private static final String TAG = "BluetoothReceiptPrinter";

    // UUID for SPP (Serial Port Profile)
    private static final UUID SPP_UUID = UUID.fromString("");

    // ESC/POS Printer Commands
    private static final byte[] ESC_ALIGN_CENTER = {};
    private static final byte[] ESC_ALIGN_LEFT = {};
    private static final byte[] ESC_BOLD_ON = {};
    private static final byte[] ESC_BOLD_OFF = {};

    private static final byte[] ESC_DOUBLE_ON = {};
    private static final byte[] ESC_DOUBLE_OFF = {};

    /**
     * Assigned by connect and closed by disconnect; a later successful connect replaces both with
     * a new socket and stream.
     */
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private Context context;

    /**
     * Returns false without throwing in three cases: the adapter is missing or switched off,
     * BLUETOOTH_CONNECT is not granted, or any step of the socket setup throws. Callers turn false
     * into a connection-failure result.
     */
    private boolean connect(Context context, String macAddress) {
        this.context = context;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }

        // The runtime BLUETOOTH_CONNECT check applies only from API level S (Android 12) onward;
        // older versions rely on install-time Bluetooth permissions.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Discovery is cancelled before connecting because an active scan slows down RFCOMM
            // connection attempts.
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
            outputStream = socket.getOutputStream();
            // Αναμονή 1.5s πριν την αποστολή δεδομένων
            Thread.sleep(1500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flushes and pauses 500 ms before closing so buffered bytes can reach the printer. Exceptions
     * are swallowed, so a failed close never changes the result the caller has already computed.
     */
    private void disconnect() {
        try {
            if (outputStream != null) {
                outputStream.flush();
                Thread.sleep(500);
                outputStream.close();
            }
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Επιστρέφει την εντολή ESC/POS επιλογής κωδικού σελίδας (codepage).
     * <p>
     * Η τιμή λαμβάνεται από το πεδίο {@code secondary_slug} της κατηγορίας
     * {@code printer_codepage} μέσω {@link ConfigProvider} (δεκαδικός ή δεκαεξαδικός
     * αριθμός 0-255). Αν δεν υπάρχει έγκυρη τιμή, χρησιμοποιείται built-in default.
     */
    private byte[] getCharsetCommand(Context context, String codepage) {
        String slug = ConfigProvider.getSecondarySlug(
                context, "printer_codepage", codepage);
        // A usable backend value returns immediately. An empty value, a value that fails to parse,
        // or one outside 0-255 falls through to the built-in switch below.
        if (!slug.isEmpty()) {
            try {
                String s = slug.trim();
                // When the trimmed value matches either prefix, its first two characters are
                // dropped and the rest is parsed as base 16; otherwise the whole string is parsed
                // as decimal.
                int escM = (s.startsWith("") || s.startsWith(""))
                        ? Integer.parseInt(s.substring(2), 16)
                        : Integer.parseInt(s);
                // ESC t takes a single byte m, so values that don't fit in one byte are logged and
                // replaced by the default.
                if (escM >= 0 && escM <= 255) {
                    return new byte[]{0x1B, 0x74, (byte) escM};
                }
                LogHelper.w(context, TAG, "Codepage '"
                        + codepage + "': backend secondary_slug '" + slug
                        + "' out of range (0-255) — using built-in default");
            } catch (NumberFormatException e) {
                LogHelper.w(context, TAG, "Codepage '"
                        + codepage + "': backend secondary_slug '" + slug
                        + "' is not a number (decimal or 0x..) — using built-in default");
            }
        }
        // Built-in default
        int escM;
        // pc737 and any unrecognised codepage name share the same default byte.
        switch (codepage) {
            case "pc737_64": escM = 0x40; break;
            case "iso8859_7":    escM = 0x0E; break;
            case "pc1252":       escM = 0x11; break;
            case "utf8":         escM = 0x2B; break;
            case "pc737":
            default:          escM = 0x1B; break;
        }
        LogHelper.w(context, TAG, "Codepage '"
                + codepage + "" + escM + " (" + toHexByte(escM) + ") from built-in default");
        return new byte[]{0x1B, 0x74, (byte) escM};
    }

    /** Hex μορφή (κεφαλαία) για τα logs της εντολής κωδικοποίησης. */
    private static String toHexByte(int value) {
        // Masks the value to its low byte before formatting, so, for example, 300 becomes 0x2C and
        // is shown as "2C".
        String hex = Integer.toHexString(value & 0xFF).toUpperCase();
        return (hex.length() == 1 ? "" : "") + hex;
    }

    /**
     * If the connection fails, this returns a failure before any content is built. Otherwise the
     * socket is closed before the boolean result becomes a PrintResult.
     */
    @Override
    public PrintResult printReceipt(Context context, String address, Sale sale, List<? extends PrintableItem> items, PaymentMethod paymentMethod, Customer customer, CustomerBranch branch, String comments, Double tip, Double amountReceived, Double changeAmount) {
        if (!connect(context, address)) {
            return PrintResult.failure("Αδυναμία σύνδεσης.");
        }

        // Χρησιμοποιούμε το Universal Builder
        // 1. Ανάκτησε το πλάτος από τις ρυθμίσεις με ασφαλές Parsing
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int paperWidth = 32; // Default
        try {
            // The preference is stored as a string, so it has to be parsed here.
            // processUniversalContent reads the same preference again without this fallback, and
            // there a non-numeric value makes it return false.
            String widthStr = prefs.getString("printer_paper_width", "32");
            paperWidth = Integer.parseInt(widthStr);

        } catch (Exception e) {
            // Fallback σε περίπτωση που το String δεν είναι αριθμός
            paperWidth = 32;
            LogHelper.e(context, TAG, "Invalid printer_paper_width, defaulting to 32");
        }

        // 2. Δημιουργία του Builder με το δυναμικό πλάτος
        ReceiptBuilder builder = new ReceiptBuilder(context, paperWidth);
        String formattedText = builder.buildReceiptContent(
                sale, items, paymentMethod, customer, branch, comments,
                tip, amountReceived, changeAmount
        );

        // Success depends only on the line parser. disconnect runs before the result is wrapped.
        boolean success = processUniversalContent(context, formattedText);
        disconnect();
        return success ? PrintResult.success() : PrintResult.failure("Σφάλμα κατά την εκτύπωση.");
    }

    /**
     * Reports skip ReceiptBuilder: reportContent goes straight to the same line parser, so any
     * markers it contains are handled exactly as they are in receipts.
     */
    @Override
    public PrintResult printReport(Context context, String address, String reportContent) {
        if (!connect(context, address)) return PrintResult.failure("Αδυναμία σύνδεσης.");
        boolean success = processUniversalContent(context, reportContent);
        disconnect();
        return success ? PrintResult.success() : PrintResult.failure("Σφάλμα.");
    }

    /**
     * Ο Wrapper-Parser: Διαβάζει το text και τα tags και καλεί τις κατάλληλες εντολές
     */
    private boolean processUniversalContent(Context context, String content) {
        // Any exception from preference parsing, encoding, sleeping or writing ends the whole
        // print with false; bytes already written are not undone.
        try {
            String encStr = "";

            // Επανάκτηση ρυθμίσεων πλάτους
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String codepage = prefs.getString("pref_printer_codepage", "");
            // This parse has no fallback, so a non-numeric width throws and the method returns
            // false.
            int paperWidth = Integer.parseInt(prefs.getString("printer_paper_width", "32"));
            // Maps the codepage preference to the Java charset name that printText passes to
            // getBytes, so text bytes line up with the table selected by the ESC t command sent
            // below.
            if (codepage.equals("iso8859_7")) {
                encStr = "ISO-8859-7";
            } else if (codepage.equals("")) {
                encStr = "windows-1252";
            } else if (codepage.equals("utf8")) {
                encStr = "UTF-8";
            }
            LogHelper.w(context, TAG, "Text encoding for codepage '"
                    + codepage + "': " + encStr);

            // 1. Init Printer
            byte[] initCmd = {};
            outputStream.write(initCmd);
            // Gives the printer 500 ms after initialisation before the charset command follows.
            Thread.sleep(500);

            // 2. Αποστολή εντολής κωδικοποίησης (ESC t m) κάθε φορά.
            byte[] textInitCmd = getCharsetCommand(context, codepage);
            if (textInitCmd != null) {
                outputStream.write(textInitCmd);
                Thread.sleep(200); 
            }

            // The limit of -1 keeps trailing empty elements, so blank lines at the end of the
            // content still produce line feeds.
            String[] lines = content.split("", -1);
            for (String line : lines) {
                // --- ΛΟΓΙΚΗ ΕΚΤΥΠΩΣΗΣ ΛΟΓΟΤΥΠΟΥ ---
                if (line.contains("[LOGO]")) {
                    String uriString = prefs.getString("pref_logo_thermal", null);
                    if (uriString != null) {
                        // Widths above 32 characters use a 576-dot image, and anything else uses
                        // 384 dots; for example, width 48 gives 576 and width 32 gives 384.
                        int printerWidthDots = (paperWidth > 32) ? 576 : 384;
                        Uri logoUri = Uri.parse(uriString);

                        // Όριο 60 dots ύψος
                        byte[] logoBytes = ThermalPrinterUtils.getLogoEscPosCommands(
                                context, logoUri, printerWidthDots, 60
                        );
                        if (logoBytes != null) {
                            outputStream.write(ESC_ALIGN_CENTER);
                            // A wide logo of, say, 4,400 bytes goes out as 35 chunks at 100 ms
                            // each, about 3.5 s, followed by a further 2 s wait. A narrow logo is
                            // sent in one write with a 1 s wait.
                            if (paperWidth > 32) {
                                // Πακέτα των 128 bytes ανά 100ms για τα 80mm
                                writeInChunks(logoBytes, 128, 100);
                                Thread.sleep(2000);
                            } else {
                                outputStream.write(logoBytes);
                                Thread.sleep(1000);
                            }
                            // Restores left alignment and feeds a line so the following text
                            // starts below the image.
                            outputStream.write(ESC_ALIGN_LEFT);
                            printText("\n", encStr);
                        }
                    }
                    continue; // Επόμενη γραμμή
                }

                // --- ΛΟΓΙΚΗ ΕΚΤΥΠΩΣΗΣ QR ---
                if (line.contains("")) {
                    // indexOf plus 4 points just past a four-character opening tag, so a missing
                    // tag (-1) gives 3, which the test below rejects. For example, a tag at index
                    // 0 gives a start of 4, and "]" at index 10 yields a six-character payload.
                    int startTagLen = line.indexOf("") + 4;
                    int endTagIndex = line.indexOf("]", startTagLen);

                    if (startTagLen > 3 && endTagIndex > startTagLen) {
                        String qrData = line.substring(startTagLen, endTagIndex);
                        printQrCode(qrData, encStr); // Η συνάρτηση εντολής ESC/POS
                        Thread.sleep(paperWidth > 32 ? 2000 : 1000);
                    }
                    // A line with a malformed tag prints nothing, and any text around a valid tag
                    // is dropped as well.
                    continue;
                }
                // --- ΛΟΓΙΚΗ ΕΚΤΥΠΩΣΗΣ ΚΕΙΜΕΝΟΥ ΚΑΙ ESC/POS TAGS ---

                // --- ΛΟΓΙΚΗ ΕΚΤΥΠΩΣΗΣ ΤΙΤΛΩΝ ---
                // Κοιτάει την αρχή της γραμμής
                if (line.startsWith("") || line.startsWith("")
                        || line.startsWith("") || line.startsWith("")
                        || line.startsWith("") || line.startsWith("")) {

                    // Heading lines lose their two-character prefix and are upper-cased using the
                    // default locale.
                    String text = line.substring(2).toUpperCase();

                    // === Bold + Double Height ===
                    outputStream.write(ESC_BOLD_ON);
                    outputStream.write(ESC_DOUBLE_ON);

                    printText(text + "\n", encStr);
                    outputStream.write(ESC_DOUBLE_OFF);
                    outputStream.write(ESC_BOLD_OFF);

                    // Flushes so the heading and its style commands go out before the next line is
                    // processed.
                    outputStream.flush();
                } else {

                    // The markers may appear anywhere in the line and can be combined. They are
                    // stripped from the printed text, and bold, double size and alignment are
                    // reset after the line, so no style carries over to the next line.
                    if (line.contains("[CENTER]")) {
                        outputStream.write(ESC_ALIGN_CENTER);
                    }
                    if (line.contains("[BOLD]")) {
                        outputStream.write(ESC_BOLD_ON);
                    }
                    if (line.contains("[DOUBLE]")) {
                        outputStream.write(ESC_DOUBLE_ON);
                    }

                    String cleanLine = line.replace("[BOLD]", "")
                            .replace("[CENTER]", "")
                            .replace("[DOUBLE]", "");

                    // Runs after the style markers are removed, so
                    // ReceiptBuilder.replaceRightMarker receives only the printable text together
                    // with the current paperWidth.
                    cleanLine = ReceiptBuilder.replaceRightMarker(cleanLine, paperWidth);

                    printText(cleanLine + "\n", encStr);

                    // The text is flushed while its style is still active; the reset commands that
                    // follow apply only to later lines.
                    outputStream.flush();

                    // Reset Commands
                    outputStream.write(ESC_BOLD_OFF);
                    outputStream.write(ESC_DOUBLE_OFF);
                    outputStream.write(ESC_ALIGN_LEFT);
                }
            }

            // Writes a closing command, flushes, and pauses 500 ms before the caller disconnects.
            outputStream.write(new byte[]{});
            outputStream.flush();
            Thread.sleep(500);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes data in slices of at most chunkSize bytes, flushing and sleeping delayMs after each
     * slice, the last one included. For example, 300 bytes at 128 go out as 128, 128 and 44. An
     * empty array writes nothing.
     */
    private void writeInChunks(byte[] data, int chunkSize, int delayMs) throws IOException, InterruptedException {
        int offset = 0;
        while (offset < data.length) {
            int len = Math.min(chunkSize, data.length - offset);
            outputStream.write(data, offset, len);
            outputStream.flush();
            Thread.sleep(delayMs);
            offset += len;
        }
    }

    /**
     * If the charset name is not supported, getBytes throws UnsupportedEncodingException, an
     * IOException, which processUniversalContent turns into false.
     */
    private void printText(String text, String encoding) throws IOException {
        outputStream.write(text.getBytes(encoding));
    }

    private void printQrCode(String data, String encoding) throws WriterException, IOException, InterruptedException {
        outputStream.write(ESC_ALIGN_CENTER);

        outputStream.write(new byte[]{});
        outputStream.write(new byte[]{});

        // Store Command
        byte[] dataBytes = data.getBytes();
        // pL and pH are the low and high bytes of the payload length plus the three function bytes
        // that follow them. For example, 300 bytes gives 303, so pL is 0x2F (47) and pH is 0x01.
        int pL = (dataBytes.length + 3) & 0xFF;
        int pH = ((dataBytes.length + 3) >> 8) & 0xFF;
        outputStream.write(new byte[]{0x1D, 0x28, 0x6B, (byte) pL, (byte) pH, 0x31, 0x50, 0x30});
        outputStream.write(dataBytes);
        outputStream.write(new byte[]{});

        outputStream.flush();
        outputStream.write(ESC_ALIGN_LEFT);

        // Feeds a line after the code so the next text starts below it.
        printText("\n", encoding);
    }
}
