/*
 * Prints on the myPOS device's built-in printer by turning the same line markup into a list of
 * PrinterCommand objects and sending it as JSON in an explicit broadcast. Both print methods route
 * their text through processUniversalContent; the address argument is not used, and layout always
 * assumes 32 columns. Success means only that the broadcast was sent, not that the paper printed.
 * Alignment is done by padding text with spaces, and QR codes are rendered to bitmaps locally.
 */
package com.lanmerix.easycash.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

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
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.fenlalio.smartsdk.MyPOSAPI;
import com.fenlalio.smartsdk.print.PrinterCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for printing on the built-in printer of myPOS devices.
 * This class interacts with the myPOS SDK via a broadcast intent, sending formatted
 * command objects that the myPOS print service then executes.
 */
public class MyPosPrinter implements ReceiptPrinter {

    private static final String TAG = "MyPosPrinter";
    private final Gson gson = new Gson();
    /**
     * Used as the column count for right-marker layout and centering; double-size lines get half
     * of it.
     */
    private static final int PRINTER_WIDTH = 32;

    @Override
    public PrintResult printReceipt(Context context, String address, Sale sale, List<? extends PrintableItem> items, PaymentMethod paymentMethod, Customer customer, CustomerBranch branch, String comments, Double tip, Double amountReceived, Double changeAmount) {
        ReceiptBuilder builder = new ReceiptBuilder(context, PRINTER_WIDTH);
        String content = builder.buildReceiptContent(sale, items, paymentMethod, customer, branch, comments, tip, amountReceived, changeAmount);
        boolean printOk = processUniversalContent(context, content);
        return printOk ? PrintResult.success() : PrintResult.failure("Σφάλμα κατά την αποστολή στον myPOS εκτυπωτή.");
    }

    @Override
    public PrintResult printReport(Context context, String address, String reportContent) {
        // Report text is parsed with the same markup rules as receipts.
        boolean res = processUniversalContent(context, reportContent);
        return res ? PrintResult.success() : PrintResult.failure("Σφάλμα.");
    }

    private boolean processUniversalContent(Context context, String content) {
        try {
            List<PrinterCommand> commands = new ArrayList<>();
            // Without a limit argument, split discards trailing empty strings, so blank lines at
            // the very end are not printed.
            String[] lines = content.split("");

            for (String line : lines) {
                // --- 1. LOGO HANDLING (Thermal Raster) ---
                if (line.contains("[LOGO]")) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    String logoStr = sp.getString("pref_logo_thermal", null);

                    if (logoStr != null) {
                        // The logo is always scaled for 384 dots with a 60-pixel height limit,
                        // whatever the paper width preference says.
                        int width = 384;
                        // Generate Bitmap: Resize to fit width, 60px height limit
                        Bitmap logo = ThermalPrinterUtils.getLogoBitmap(context, Uri.parse(logoStr), width, 60);

                        if (logo != null) {
                            commands.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, logo));
                        }
                    }
                    continue;
                }

                // --- 2. QR CODE HANDLING ---
                if (line.contains("")) {
                    int start = line.indexOf("") + 4;
                    int end = line.indexOf("]", start);
                    // Same marker logic as for printing over IP: start equals 3 when the marker is
                    // absent, so malformed lines are dropped.
                    if (start > 3 && end > start) {
                        String qrData = line.substring(start, end);

                        // Generate QR Bitmap (200x200)
                        Bitmap qrBitmap = generateQRCodeBitmap(qrData);

                        // A null bitmap (encoding failure) drops the line entirely, including the
                        // spacing.
                        if (qrBitmap != null) {
                            // Add spacing
                            commands.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, "\n", false, false));
                            // Add Image
                            commands.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, qrBitmap));
                            // Add spacing
                            commands.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, "\n", false, false));
                        }
                    }
                    continue;
                }

                // --- 3. PREFIXED LINES: bold, double size, upper case ---
                if (line.startsWith("") || line.startsWith("") ||
                        line.startsWith("") || line.startsWith("") ||
                        line.startsWith("") || line.startsWith("")) {

                    String cleanLine = line.substring(2).toUpperCase();
                    // Prefixed headings always get both the bold and the double-size flags.
                    commands.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, cleanLine, true, true));
                    continue;
                }

                // --- 4. STANDARD TEXT HANDLING ---
                boolean isBold = line.contains("[BOLD]");
                boolean isCentered = line.contains("[CENTER]");
                boolean isDouble = line.contains("[DOUBLE]");

                // Clean tags
                String cleanLine = line.replace("[BOLD]", "")
                        .replace("[CENTER]", "")
                        .replace("[DOUBLE]", "");

                int lineLimit = PRINTER_WIDTH;
                cleanLine = ReceiptBuilder.replaceRightMarker(cleanLine, lineLimit);

                if (isCentered) {
                    // Double-size glyphs are twice as wide, so half as many columns fit, e.g.
                    // "TOTAL" (5 chars) doubled gives width 16 and (16 - 5) / 2 = 5 leading
                    // spaces.
                    int width = isDouble ? (PRINTER_WIDTH / 2) : PRINTER_WIDTH;
                    cleanLine = centerText(cleanLine, width);
                }

                commands.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, cleanLine, isBold, isDouble));
            }

            Intent intent = new Intent("com.fenlalio.action.PRINT");
            intent.putExtra("commands", gson.toJson(commands));
            // JSON and not the list itself goes into the intent; if the broadcast throws, the
            // catch below logs it and returns false.
            MyPOSAPI.sendExplicitBroadcast(context, intent);

            return true;
        } catch (Exception e) {
            LogHelper.e(context, TAG, "MyPOS print error", e);
            return false;
        }
    }

    /**
     * Adds only leading spaces; text already at or over the width, and null, are returned
     * unchanged, and odd leftovers round down toward the left.
     */
    private String centerText(String text, int width) {
        if (text == null || text.length() >= width) return text;
        int spaces = (width - text.length()) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spaces; i++) sb.append(" ");
        sb.append(text);
        return sb.toString();
    }

    private Bitmap generateQRCodeBitmap(String text) {
        try {
            // Requests 200×200; the matrix dimensions are read back, not assumed, before the
            // bitmap is filled pixel by pixel.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            // Returns null on encoding failure so the caller can skip the line.
            return null;
        }
    }
}
