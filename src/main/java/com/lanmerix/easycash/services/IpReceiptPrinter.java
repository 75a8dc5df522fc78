/*
 * Prints receipts and reports to a network printer by opening a raw TCP socket to "host:port",
 * turning each marked-up text line into ESC/POS bytes, and closing the socket. printReceipt and
 * printReport parse the address, call connect, hand the text to processUniversalContent and then
 * call disconnect. The socket and stream live in instance fields set by connect, so every writing
 * helper depends on a prior successful connect on the same instance. The user's code-page slug
 * picks both the Java encoding for text and the ESC t command sent first, which a backend value
 * can override.
 */
package com.lanmerix.easycash.services;

import android.content.Context;
import android.net.Uri;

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
import java.net.Socket;
import java.util.List;

/**
 * Implementation of the {@link ReceiptPrinter} interface for printing over an IP network.
 * This class handles the low-level ESC/POS byte stream generation, including support for
 * various character encodings (windows-1252, UTF-8), and uses a ReceiptBuilder to
 * create the receipt text content.
 */
public class IpReceiptPrinter implements ReceiptPrinter {

    private static final String TAG = "IpReceiptPrinter";

    // --- ESC/POS Commands ---
    private static final byte[] ESC_ALIGN_CENTER = {};
    private static final byte[] ESC_ALIGN_LEFT = {};
    private static final byte[] ESC_BOLD_ON = {};
    private static final byte[] ESC_BOLD_OFF = {};
    private static final byte[] ESC_DOUBLE_ON = {};
    private static final byte[] ESC_DOUBLE_OFF = {};

    /**
     * Set by connect and closed by disconnect; neither field is reset to null afterwards.
     */
    private Socket socket;
    private OutputStream outputStream;

    /**
     * Returns the ESC t n command for printer internal code page selection, based on the
     * user-selected core slug (pc737, pc1252, pc737_64, iso8859_7, utf8).
     *
     * A backend "secondary_slug" for the core slug (via ConfigProvider) can override the
     * command byte. It is read as a decimal number, or as hex after a two-character prefix;
     * malformed or out-of-range (0-255) values fall back to the built-in default.
     */
    private byte[] getCharsetCommand(Context context, String cp) {
        // The backend value is looked up by the "printer_codepage" key and the core slug; an empty
        // result means there is no override and the built-in table is used.
        String backendValue = ConfigProvider.getSecondarySlug(context, "printer_codepage", cp);
        if (!backendValue.isEmpty()) {
            try {
                String trimmed = backendValue.trim();
                // A value with the two-character hex prefix is parsed in base 16 after skipping
                // those two characters; anything else is parsed as decimal, e.g. "17" gives 17.
                int value = (trimmed.startsWith("") || trimmed.startsWith(""))
                        ? Integer.parseInt(trimmed.substring(2), 16)
                        : Integer.parseInt(trimmed);
                // The value becomes the single byte n of ESC t n, so it must fit 0-255; "300"
                // would otherwise wrap to 44 when cast, so it is logged and the switch below is
                // used instead.
                if (value >= 0 && value <= 255) {
                    return new byte[]{27, 't', (byte) value};
                }
                LogHelper.w(context, TAG, "Codepage '" + cp + "': backend secondary_slug '"
                        + backendValue + "' out of range (0-255) — using built-in default");
            } catch (NumberFormatException e) {
                LogHelper.w(context, TAG, "Codepage '" + cp + "': backend secondary_slug '"
                        + backendValue + "' is not a number (decimal or 0x..) — using built-in default");
            }
        }

        // Any slug not listed, including an unset preference, gets the same byte as pc737.
        byte n = switch (cp) {
            case "pc737" -> (byte) 27;
            case "pc1252" -> (byte) 17;
            case "pc737_64" -> (byte) 64;
            case "iso8859_7" -> (byte) 14;
            case "utf8" -> (byte) 43;
            default -> (byte) 27;
        };

        return new byte[]{27, 't', n};
    }

    @SuppressWarnings("unused")
    private static String toHexByte(int v) {
        String s = Integer.toHexString(v & 0xFF).toUpperCase();
        return (s.length() == 1 ? "" : "") + s;
    }

    /**
     * Returns false on any IOException, such as an unknown host or a refused connection; the
     * Socket constructor blocks until it connects, and no timeout is set here.
     */
    private boolean connect(String ip, int port) {
        try {
            this.socket = new Socket(ip, port);
            this.outputStream = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Close errors are swallowed so that the print result depends only on what
     * processUniversalContent reported.
     */
    private void disconnect() {
        try {
            if (outputStream != null) outputStream.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            // Ignore disconnection errors
        }
    }

    @Override
    public PrintResult printReceipt(Context context, String address, Sale sale, List<? extends PrintableItem> items, PaymentMethod paymentMethod, Customer customer, CustomerBranch branch, String comments, Double tip, Double amountReceived, Double changeAmount) {
        String[] parts = address.split(":");
        if (parts.length != 2) {
            return PrintResult.failure("Μη έγκυρη διεύθυνση εκτυπωτή.");
        }
        int port;
        try {
            port = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return PrintResult.failure("Μη έγκυρη διεύθυνση εκτυπωτή.");
        }
        if (!connect(parts[0], port)) {
            return PrintResult.failure("Αδυναμία σύνδεσης με τον δικτυακό εκτυπωτή (" + address + ").");
        }

        var sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Dynamic width
        int width = 42;
        try {
            width = Integer.parseInt(sp.getString("printer_paper_width", "42"));
        } catch (Exception e) {
            LogHelper.e(context, TAG, "Invalid printer_paper_width, defaulting to 42", e);
        }

        ReceiptBuilder builder = new ReceiptBuilder(context, width);
        String content = builder.buildReceiptContent(sale, items, paymentMethod, customer, branch, comments, tip, amountReceived, changeAmount);
        // Content is sent while the connection opened above is still held in the fields.
        boolean printOk = processUniversalContent(context, content);

        // Runs whether sending succeeded or not, before the result is built.
        disconnect();
        return printOk ? PrintResult.success() : PrintResult.failure("Σφάλμα κατά την αποστολή δεδομένων.");
    }

    @Override
    public PrintResult printReport(Context context, String address, String reportContent) {
        String[] parts = address.split(":");
        if (parts.length != 2) return PrintResult.failure("Μη έγκυρη διεύθυνση.");
        int port;
        try {
            port = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            // Unlike printReceipt, a bad port does not fail here; the report falls back to port
            // 9100.
            port = 9100;
            LogHelper.e(context, TAG, "Invalid port in address: " + address, e);
        }
        if (!connect(parts[0], port)) return PrintResult.failure("Αδυναμία σύνδεσης.");

        boolean res = processUniversalContent(context, reportContent);
        disconnect();
        return res ? PrintResult.success() : PrintResult.failure("Σφάλμα.");
    }

    /**
     * Sends an initialising write and the code-page command, then handles each line as a logo, a
     * QR code, a prefixed heading or plain tagged text. Any exception, whether I/O, encoding or a
     * non-numeric width preference, ends the loop and returns false; bytes written up to that
     * point have already gone to the printer.
     */
    private boolean processUniversalContent(Context context, String content) {
        try {
            var sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Get the core slug the user selected and pick a matching Java charset.
            String cp = sp.getString("pref_printer_codepage", "");

            String jCharset = "";
            if (cp.equals("iso8859_7")) jCharset = "ISO-8859-7";
            else if (cp.equals("")) jCharset = "windows-1252";
            else if (cp.equals("utf8")) jCharset = "UTF-8";

            outputStream.write(new byte[]{});
            // Send dynamic charset command
            byte[] charsetCmd = getCharsetCommand(context, cp);
            if (charsetCmd != null) {
                outputStream.write(charsetCmd);
            }

            // The limit of -1 keeps trailing empty strings, so blank lines at the end still print
            // as line feeds.
            String[] lines = content.split("", -1);
            for (String line : lines) {

                // --- LOGO HANDLING (Thermal Raster) ---
                if (line.contains("[LOGO]")) {
                    String logoStr = sp.getString("pref_logo_thermal", null);
                    if (logoStr != null) {
                        int width = 384;
                        // A paper width above 32 columns selects a 576-dot raster, otherwise 384,
                        // e.g. 42 gives 576 and 32 gives 384. This parse has no local catch, so a
                        // bad value aborts the whole print.
                        if (Integer.parseInt(sp.getString("printer_paper_width", "42")) > 32) {
                            width = 576;
                        }
                        byte[] bmpData = ThermalPrinterUtils.getLogoEscPosCommands(context, Uri.parse(logoStr), width, 50);

                        if (bmpData != null) {
                            outputStream.write(ESC_ALIGN_CENTER);
                            outputStream.write(bmpData);
                            outputStream.write(ESC_ALIGN_LEFT);
                            printText("\n", jCharset);
                        }
                    }
                    continue;
                }
                // --- QR HANDLING ---
                if (line.contains("")) {
                    // Adding 4 skips past the marker; if indexOf returned -1, start becomes 3,
                    // which the start > 3 test rejects. Without a closing ']' after the data, the
                    // line is dropped silently.
                    int start = line.indexOf("") + 4;
                    int end = line.indexOf("]", start);
                    if (start > 3 && end > start) {
                        String qrData = line.substring(start, end);
                        printQrCode(qrData, jCharset);
                    }
                    continue; // Skip text printing for this line
                }
                // -------------------------

                // --- Prefixed lines: bold, double size, upper case ---
                if (line.startsWith("") || line.startsWith("") || line.startsWith("") || line.startsWith("") || line.startsWith("") || line.startsWith("")) {
                    // Strip prefix
                    String cleanLine = line.substring(2).toUpperCase();

                    outputStream.write(ESC_BOLD_ON);
                    outputStream.write(ESC_DOUBLE_ON);

                    printText(cleanLine + "\n", jCharset);

                    outputStream.write(ESC_DOUBLE_OFF);
                    outputStream.write(ESC_BOLD_OFF);
                    continue;
                }

                // Each tag found switches its mode on before the text; all three are reset after
                // the line, so formatting never spans lines.
                if (line.contains("[CENTER]")) outputStream.write(ESC_ALIGN_CENTER);
                if (line.contains("[BOLD]")) outputStream.write(ESC_BOLD_ON);
                if (line.contains("[DOUBLE]")) outputStream.write(ESC_DOUBLE_ON);

                String text = line.replace("[BOLD]", "").replace("[CENTER]", "").replace("[DOUBLE]", "");

                // Dynamic width check
                int width = Integer.parseInt(sp.getString("printer_paper_width", "42"));
                String processedText = ReceiptBuilder.replaceRightMarker(text, width);

                printText(processedText + "\n", jCharset);

                outputStream.write(ESC_BOLD_OFF);
                outputStream.write(ESC_DOUBLE_OFF);
                outputStream.write(ESC_ALIGN_LEFT);
            }

            outputStream.write(new byte[]{});
            // Flushing pushes any buffered bytes out before disconnect closes the socket.
            outputStream.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void printText(String text, String charset) throws IOException {
        // Encode with the selected charset
        outputStream.write(text.getBytes(charset));
    }

    private void printQrCode(String data, String charset) throws WriterException, IOException {
        // 1. Center the code
        outputStream.write(ESC_ALIGN_CENTER);
        outputStream.write(new byte[]{});
        outputStream.write(new byte[]{});

        // 2. Store data: GS ( k pL pH 49 80 48 followed by the data
        byte[] dataBytes = data.getBytes();
        // The GS ( k length counts the data plus the three bytes 49 80 48. It is split
        // little-endian, e.g. 300 data bytes gives 303, so pL = 47 and pH = 1.
        int content_len = dataBytes.length + 3; // Data + the three function bytes
        byte pL = (byte) (content_len & 0xFF);
        byte pH = (byte) ((content_len >> 8) & 0xFF);

        // 29 40 107 is GS ( k; function 80 stores the data for the QR symbol that is printed
        // afterwards.
        outputStream.write(new byte[]{29, 40, 107, pL, pH, 49, 80, 48});
        outputStream.write(dataBytes);

        outputStream.write(new byte[]{});

        // Cleanup and Spacing
        outputStream.write(ESC_ALIGN_LEFT);
        // Three line feeds separate the code from the text that follows.
        printText("\n\n\n", charset); // Add some extra space after QR
    }
}
