/*
 * Prints receipts and reports on a Urovo terminal's built-in printer by drawing text as images.
 * printReceipt has ReceiptBuilder turn the sale into marked-up text, while printReport takes text
 * that is already formatted. Both pass the text to printContent, which creates and opens a
 * PrinterManager and hands it to renderPage. renderPage draws every line as its own bitmap at a
 * growing y offset and then prints the page, after which printContent always closes the printer.
 * The printer handle is held in a field only for the span of one print, and every failure comes
 * back as a PrintResult failure instead of an exception.
 */
package com.lanmerix.easycash.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.ReceiptBuilder;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Εκτυπωτής αποδείξεων για τερματικά Urovo. Κάθε γραμμή του φορμαρισμένου κειμένου
 * σχεδιάζεται ως εικόνα και στέλνεται στο PrinterManager· ο εκτυπωτής ανοίγει και
 * κλείνει σε κάθε εκτύπωση.
 */
public class UrovoReceiptPrinter implements ReceiptPrinter {

    private static final String TAG = "UrovoReceiptPrinter";

    /** Πλάτος σελίδας εκτυπωτή (pixel). */
    private static final int PRINTER_WIDTH = 384;
    /** Μέγεθος γραμματοσειράς. */
    private static final int FONT_SIZE = 20;
    /** Ύψος γραμμής (pixel). */
    private static final int LINE_HEIGHT = 24;

    /** Ειδοποιείται με το όνομα κάθε σταδίου της εκτύπωσης. */
    private final Consumer<String> stage;
    /**
     * Set by printContent and cleared by close, so it is non-null only while a print is under way;
     * renderPage and drawBitmap expect it to be open.
     */
    private PrinterManager printer;

    public UrovoReceiptPrinter() {
        this(stage -> {});
    }

    /**
     * The listener is called synchronously before each step with names such as open, setupPage,
     * drawBitmap text and close, so the last name it received shows where a print stopped.
     */
    public UrovoReceiptPrinter(Consumer<String> stage) {
        this.stage = stage;
    }

    /**
     * The paper width preference is the line length in characters, 32 by default. A non-numeric
     * value throws NumberFormatException here, and the catch turns that, like any other Throwable
     * from ReceiptBuilder or printing, into a failure carrying the message.
     */
    @Override
    public PrintResult printReceipt(Context context, String printerAddress, Sale sale,
            List<? extends PrintableItem> items, PaymentMethod paymentMethod, Customer customer,
            CustomerBranch customerBranch, String invoiceComments, Double tipAmount,
            Double amountReceived, Double changeAmount) {
        try {
            int maxChars = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("printer_paper_width", "32"));
            stage.accept("buildReceipt");
            ReceiptBuilder builder = new ReceiptBuilder(context, maxChars);
            String text = builder.buildReceiptContent(sale, items, paymentMethod, customer,
                    customerBranch, invoiceComments, tipAmount, amountReceived, changeAmount);
            return printContent(context, text);
        } catch (Throwable t) {
            LogHelper.e(context, TAG, "Urovo print exception", t);
            return PrintResult.failure("Αδυναμία εκτύπωσης Urovo: " + t.getMessage());
        }
    }

    @Override
    public PrintResult printReport(Context context, String printerAddress, String reportText) {
        try {
            return printContent(context, reportText);
        } catch (Throwable t) {
            LogHelper.e(context, TAG, "Urovo report exception", t);
            return PrintResult.failure("Αδυναμία εκτύπωσης Urovo: " + t.getMessage());
        }
    }

    /**
     * Ανοίγει τον εκτυπωτή, σχεδιάζει και εκτυπώνει τη σελίδα και τον κλείνει πάντα στο τέλος.
     */
    private PrintResult printContent(Context context, String content) {
        // Σε συσκευές που δεν είναι Urovo η δημιουργία του PrinterManager αποτυγχάνει.
        try {
            stage.accept("PrinterManager");
            printer = new PrinterManager();
        } catch (Throwable t) {
            LogHelper.e(context, TAG, "PrinterManager unavailable", t);
            return PrintResult.failure("Ο εκτυπωτής Urovo δεν είναι διαθέσιμος (η συσκευή δεν είναι τερματικό Urovo).");
        }
        stage.accept("open");
        // open returns 0 on success; for any other code close still runs, so the field is cleared
        // before the failure is returned.
        if (printer.open() != 0) {
            close();
            return PrintResult.failure("Αδυναμία ανοίγματος εκτυπωτή Urovo.");
        }
        try {
            return renderPage(context, content);
        } finally {
            close();
        }
    }

    /** Σχεδιάζει τη σελίδα στον ήδη ανοικτό εκτυπωτή και την εκτυπώνει (το κλείσιμο γίνεται από την {@link #printContent}). */
    private PrintResult renderPage(Context context, String content) {
        stage.accept("setupPage");
        // The page is 384 pixels wide. A negative result from setupPage ends the print before
        // anything is drawn, and printContent still closes the printer.
        if (printer.setupPage(PRINTER_WIDTH, -1) < 0) {
            return PrintResult.failure("Αδυναμία προετοιμασίας σελίδας (Urovo).");
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int maxChars;
        // The width is read again with a fallback: a non-numeric or non-positive value becomes 32
        // characters, which keeps wrap from getting a width of zero.
        try { maxChars = Integer.parseInt(sp.getString("printer_paper_width", "32")); }
        catch (Exception e) { maxChars = 32; }
        if (maxChars <= 0) maxChars = 32;

        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        paint.setTextSize(FONT_SIZE);
        paint.setAntiAlias(false);

        int y = 0;
        // A limit of -1 keeps trailing empty strings, so text that ends in a newline still prints
        // a final blank strip.
        for (String rawLine : content.split("\n", -1)) {
            String line = rawLine;
            // Markers are stripped in a fixed order, [CENTER] first and then either [BOLD] or
            // [DOUBLE]. So [CENTER][BOLD]Total prints centered and bold, while [BOLD][CENTER]Total
            // prints bold text that reads [CENTER]Total.
            boolean centered = line.startsWith("[CENTER]");
            if (centered) line = line.substring("[CENTER]".length());
            boolean bold = false;
            if (line.startsWith("[BOLD]")) {
                bold = true;
                line = line.substring("[BOLD]".length());
            } else if (line.startsWith("[DOUBLE]")) {
                bold = true; // το διπλό μέγεθος αποδίδεται ως έντονο
                line = line.substring("[DOUBLE]".length());
            }
            // Οι γραμμές λογότυπου παραλείπονται.
            if (line.startsWith("[LOGO]")) continue;

            // Ο κωδικός QR σχεδιάζεται ως εικόνα στο κέντρο της σελίδας.
            if (line.startsWith("[QR:") && line.endsWith("]")) {
                String data = line.substring("[QR:".length(), line.length() - 1);
                // The QR image is 192 by 192 pixels; centered on the 384-pixel page it starts at x
                // = (384 - 192) / 2 = 96 and moves y down by 192.
                int qrSize = 192;
                try {
                    // qrPixels must return at least 192 × 192 colors, because createBitmap rejects
                    // a shorter array with IllegalArgumentException. That exception, like a
                    // WriterException from encoding, ends the whole print with the QR failure
                    // message.
                    android.graphics.Bitmap qr = android.graphics.Bitmap.createBitmap(
                            UrovoPrintLayout.qrPixels(data), qrSize, qrSize,
                            android.graphics.Bitmap.Config.ARGB_8888);
                    stage.accept("drawBitmap QR");
                    int rc = drawBitmap(qr, (PRINTER_WIDTH - qrSize) / 2, y);
                    if (rc < 0) return PrintResult.failure(context.getString(R.string.urovo_qr_failed));
                } catch (WriterException | IllegalArgumentException e) {
                    return PrintResult.failure(context.getString(R.string.urovo_qr_failed));
                }
                y += qrSize;
                continue;
            }

            if (line.contains("[R]"))
                line = ReceiptBuilder.replaceRightMarker(line, maxChars);

            // Each wrapped part becomes one 24-pixel strip. An empty part draws nothing but still
            // advances y, which is how blank lines in the content become vertical space.
            for (String part : wrap(line, maxChars)) {
                if (!part.isEmpty()) {
                    paint.setTypeface(Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL));
                    // Κλιμάκωση ώστε κάθε χαρακτήρας να πιάνει ακριβώς UrovoPrintLayout.columnWidth(...) pixel.
                    paint.setTextScaleX(1f); // επαναφορά ώστε το measureText("0") να μετρά χωρίς κλιμάκωση
                    // The scale makes every glyph exactly one column wide. For example, if "0"
                    // measured 10 pixels unscaled and the column width were 12, scaleX would be
                    // 1.2.
                    paint.setTextScaleX(UrovoPrintLayout.columnWidth(maxChars) / paint.measureText("0"));
                    float x = 0f;
                    // Centering uses the scaled width and is clamped at 0, so a 120-pixel part
                    // starts at x = (384 - 120) / 2 = 132.
                    if (centered) x = Math.max(0f, (PRINTER_WIDTH - paint.measureText(part)) / 2f);
                    android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
                            PRINTER_WIDTH, LINE_HEIGHT, android.graphics.Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    canvas.drawColor(android.graphics.Color.WHITE);
                    // Κεντράρει κατακόρυφα το κείμενο μέσα στη γραμμή.
                    float baseline = (LINE_HEIGHT - paint.ascent() - paint.descent()) / 2f;
                    // ascent is negative, so with an ascent of -19 and a descent of 5 the baseline
                    // is (24 + 19 - 5) / 2 = 19. That places the glyph box from 0 to 24, centered
                    // in the strip.
                    canvas.drawText(part, x, baseline, paint);
                    stage.accept("drawBitmap text");
                    int rc = drawBitmap(bmp, 0, y);
                    if (rc < 0)
                        return PrintResult.failure(context.getString(R.string.urovo_bitmap_failed, rc));
                }
                y += LINE_HEIGHT;
            }
        }
        // y stays 0 only when every line was a [LOGO] line, because those lines are skipped
        // without moving y and even empty text yields one blank strip.
        if (y <= 0) return PrintResult.failure("Κενό περιεχόμενο προς εκτύπωση.");
        stage.accept("printPage");
        int rc = printer.printPage(0);
        return rc == 0 ? PrintResult.success()
                : PrintResult.failure("Σφάλμα εκτύπωσης (κωδικός εκτυπωτή: " + rc + ").");
    }

    /**
     * Στέλνει το bitmap στον εκτυπωτή χωρίς κλιμάκωση πυκνότητας και το ανακυκλώνει πάντα.
     * Επιστρέφει τον κωδικό του {@code printer.drawBitmap}.
     */
    private int drawBitmap(android.graphics.Bitmap bmp, int x, int y) {
        try {
            bmp.setDensity(Bitmap.DENSITY_NONE);
            return printer.drawBitmap(bmp, x, y);
        } finally {
            // The bitmap is recycled even when drawing throws, so callers must not use it
            // afterwards.
            bmp.recycle();
        }
    }

    /**
     * Κλείνει τον εκτυπωτή, αν είναι ανοικτός, αγνοώντας σφάλματα.
     */
    private void close() {
        if (printer != null) {
            try {
                stage.accept("close");
                printer.close();
            } catch (Throwable ignored) {}
        }
        printer = null;
    }

    /**
     * Σπάει το κείμενο σε τμήματα έως {@code width} χαρακτήρων, κατά προτίμηση σε κενό.
     */
    private static List<String> wrap(String text, int width) {
        List<String> parts = new ArrayList<>();
        if (text == null || text.length() <= width) {
            parts.add(text);
            return parts;
        }
        String rest = text;
        while (rest.length() > width) {
            // lastIndexOf(' ', width) finds the last space at or before index width, and that
            // space is dropped. At width 10, "hello world again" becomes hello, world and again.
            int cut = rest.lastIndexOf(' ', width);
            if (cut > 0) {
                parts.add(rest.substring(0, cut));
                rest = rest.substring(cut + 1);
            } else {
                // With no space after index 0 the text is cut hard, so abcdefghijkl at width 5
                // gives abcde, fghij and kl.
                parts.add(rest.substring(0, width));
                rest = rest.substring(width);
            }
        }
        parts.add(rest);
        return parts;
    }
}
