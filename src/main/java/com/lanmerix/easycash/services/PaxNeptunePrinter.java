/*
 * Prints receipts and reports as plain text lines on a PAX device's built-in printer, through the
 * Neptune Lite DAL. The constructor gets the printer and initializes it once. If that fails, the
 * field stays null and both print methods return a failure without touching hardware. Receipts are
 * first built into tagged text by ReceiptBuilder at 32 characters per line, while reports arrive
 * as text already. printContent opens one job, hands each line to printLine, which strips the
 * markup tags or acts on them, and then feeds and cuts the paper.
 */
package com.lanmerix.easycash.services;

import android.content.Context;

import com.lanmerix.easycash.logic.ReceiptBuilder;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.utils.LogHelper;
import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.List;

/**
 * Printer implementation for PAX Neptune devices.
 * Uses the native PAX SDK directly.
 */
public class PaxNeptunePrinter implements ReceiptPrinter {
    private static final String TAG = "PaxNeptunePrinter";
    /**
     * Null when initialization failed; both print methods check this first, and nothing later
     * retries initialize.
     */
    private IPrinter printer;
    private IDAL dal;

    public PaxNeptunePrinter(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        try {
            // The application context is passed rather than the caller's, so a short-lived context
            // such as an activity is not handed to the DAL.
            dal = NeptuneLiteUser.getInstance().getDal(context.getApplicationContext());
            if (dal != null) {
                printer = dal.getPrinter();
            }
            if (printer != null) {
                printer.init();
                LogHelper.d(TAG, "PAX printer initialized");
            } else {
                LogHelper.e(context, TAG, "Failed to get printer instance");
            }
        } catch (UnsatisfiedLinkError e) {
            LogHelper.e(context, TAG, "PAX native libs not available (not on PAX device?): " + e.getMessage(), e);
        } catch (Exception e) {
            LogHelper.e(context, TAG, "Failed to initialize PAX Neptune printer", e);
        }
    }

    @Override
    public PrintResult printReceipt(Context context, String address, Sale sale,
            List<? extends PrintableItem> items, PaymentMethod paymentMethod,
            Customer customer, CustomerBranch branch, String invoiceComments,
            Double tipAmount, Double amountReceived, Double changeAmount) {
        
        if (printer == null) {
            return PrintResult.failure("PAX printer not initialized");
        }
        
        // printLine does no wrapping of its own, so this width is the only thing that keeps
        // receipt lines within the paper.
        int paperWidthChars = 32;
        try {
            ReceiptBuilder builder = new ReceiptBuilder(context, paperWidthChars);
            String content = builder.buildReceiptContent(sale, items, paymentMethod, customer, branch, invoiceComments, tipAmount, amountReceived, changeAmount);

            // printContent catches its own exceptions, so the catch below only sees failures from
            // building the content.
            return printContent(content);
        } catch (Exception e) {
            LogHelper.e(context, TAG, "Print receipt error", e);
            return PrintResult.failure("Σφάλμα: " + e.getMessage());
        }
    }

    @Override
    public PrintResult printReport(Context context, String printerAddress, String reportContent) {
        if (printer == null) {
            return PrintResult.failure("PAX printer not initialized");
        }

        try {
            // A null report throws inside printContent's split and comes back as its "Print
            // failed" result, not through this catch.
            return printContent(reportContent);
        } catch (Exception e) {
            LogHelper.e(context, TAG, "Print report error", e);
            return PrintResult.failure("Σφάλμα: " + e.getMessage());
        }
    }

    private PrintResult printContent(String content) {
        try {
            // Every line printed below is buffered until start sends it, followed by the cut.
            
            // Process content line by line
            String[] lines = content.split("\\r?\\n");
            for (String line : lines) {
                printLine(line);
            }
            
            printer.step(50); // Feed some paper before cutting
            printer.start();
            printer.cutPaper(0);
            return PrintResult.success();
        } catch (Exception e) {
            // Uses the overload without a context because printContent is not given one.
            LogHelper.e(TAG, "Print content error", e);
            return PrintResult.failure("Print failed: " + e.getMessage());
        }
    }

    private void printLine(String line) {
        // The tag tests below check the raw line, but only textToPrint is stripped. So in
        // "[CENTER][QR:abc]" the QR data is still read from the raw line: start is 8 + 4 = 12, end
        // is 15, giving "abc".
        if (line == null) return;
        
        // Default styles
        EFontTypeAscii fontToUse = EFontTypeAscii.FONT_24_24;
        // fontToUse is never changed, so [DOUBLE] is the only tag that alters how text looks.
        boolean isDoubleSize = false;
        String textToPrint = line;
        
        // Strip formatting tags; centering and bold are not applied
        if (line.contains("[CENTER]")) {
            textToPrint = textToPrint.replace("[CENTER]", "");
        }
        
        if (line.contains("[BOLD]")) {
            textToPrint = textToPrint.replace("[BOLD]", "");
        }
        
        if (line.contains("[DOUBLE]")) {
            isDoubleSize = true;
            textToPrint = textToPrint.replace("[DOUBLE]", "");
        }

        // Logo lines are skipped
        if (line.contains("[LOGO]")) {
            return;
        }

        if (line.contains("[QR:")) {
            int start = line.indexOf("[QR:") + 4;
            int end = line.indexOf("]", start);
            // This rejects "[QR:]", which has empty data, and a tag with no closing bracket, where
            // indexOf returns -1. In both cases the line is dropped without printing.
            if (end > start) {
                String qrData = line.substring(start, end);
                printQRCode(qrData);
            }
            return;
        }

        // "Col1[R]Col2": join both columns on one line
        if (textToPrint.contains("[R]")) {
            // Only the first [R] splits the line. For example, "Total[R]  12.50" becomes "Total
            // 12.50", and any later [R] stays in col2 as literal text.
            int idx = textToPrint.indexOf("[R]");
            String col1 = textToPrint.substring(0, idx).trim();
            String col2 = textToPrint.substring(idx + 3).trim();
            
            textToPrint = col1 + "  " + col2;
        }

        textToPrint = textToPrint.trim();
        // Blank lines, and lines that held only tags, are dropped, so they never advance the
        // paper.
        if (textToPrint.isEmpty()) return;

        try {
            printer.fontSet(fontToUse, EFontTypeExtCode.FONT_24_24);
            // Both flags are set explicitly on every line, so a normal line is not left with
            // settings from an earlier [DOUBLE] line.
            if (isDoubleSize) {
                printer.doubleWidth(true, true);
                printer.doubleHeight(true, true);
            } else {
                printer.doubleWidth(false, false);
                printer.doubleHeight(false, false);
            }
            printer.printStr(textToPrint + "\n", "UTF-8");
        } catch (Exception e) {
            // Errors on a single line fail the whole job
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void printQRCode(String data) {
        // QR printing is not supported here; the data is only logged
        LogHelper.w(TAG, "QR code printing not supported in this version: " + data);
    }
}
