/*
 * Prints receipts and reports by drawing the tagged text into a single bitmap and sending it to a
 * payment-connector service through PaymentControllerClient. The client and its connected flag are
 * static, so every instance shares them, and connectionLock guards them. A constructor creates a
 * new client whenever none is connected (releasing the one it replaces), starts its initialisation,
 * and sleeps two seconds to give that client's connection callback time to set the flag. Each
 * print call checks the flag, builds the text (receipts through ReceiptBuilder), lays it out with
 * renderBitmap and sends it with executePrint.
 * The flag is only ever set to true, so after a connection every later instance reuses the same
 * client.
 */
package com.lanmerix.easycash.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;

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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import gr.fentano.paymentconnector.payment.PaymentControllerClient;
import gr.fentano.paymentconnector.payment.PaymentServiceListener;

import java.util.ArrayList;
import java.util.List;

public class PaxReceiptPrinter implements ReceiptPrinter {
    private static final String TAG = "PaxReceiptPrinter";
    private static volatile PaymentControllerClient paymentClient;
    /**
     * Set only by the listener callback; nothing in this class ever resets it to false.
     */
    private static volatile boolean isConnected = false;
    private static final Object connectionLock = new Object();

    public PaxReceiptPrinter(Context context) {
        synchronized (connectionLock) {
            // An instance created while already connected skips both the setup and the two-second
            // sleep.
            if (paymentClient == null || !isConnected) {
                LogHelper.d(TAG, "Initializing PaymentControllerClient...");
                if (paymentClient != null) paymentClient.destroy();
                PaymentControllerClient client = new PaymentControllerClient();
                paymentClient = client;
                // If the callback has not run by the end of the sleep, this constructor returns
                // with isConnected still false. Prints then fail until the callback arrives.
                paymentClient.initialise(
                        context.getApplicationContext(),
                        new PaymentServiceListener() {
                            @Override
                            public void onIntegratorServiceConnected() {
                                LogHelper.d(TAG, "onIntegratorServiceConnected called!");
                                if (paymentClient == client) isConnected = true;
                            }
                        });

                // Simple wait for initialization
                try {
                    // The sleep runs while connectionLock is held, so other constructors and every
                    // waitForConnection call block until it ends.
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                LogHelper.d(TAG, "Initialisation complete. isConnected=" + isConnected);
            }
        }
    }

    /**
     * Returns the flag's current value at once, with no waiting. Taking connectionLock means a
     * call made during a constructor's setup blocks until that setup, sleep included, finishes.
     */
    private boolean waitForConnection() {
        synchronized (connectionLock) {
            return isConnected;
        }
    }

    @Override
    public PrintResult printReceipt(
            Context context,
            String address,
            Sale sale,
            List<? extends PrintableItem> items,
            PaymentMethod payment,
            Customer customer,
            CustomerBranch branch,
            String comments,
            Double tip,
            Double received,
            Double change) {
        try {
            if (!waitForConnection()) {
                return PrintResult.failure("Ο εκτυπωτής PAX δεν είναι έτοιμος.");
            }
            // renderBitmap breaks lines by measuring pixels against a 374-pixel limit, so this
            // count shapes only the text that ReceiptBuilder lays out.
            int paperWidthChars = 32;
            ReceiptBuilder builder = new ReceiptBuilder(context, paperWidthChars);
            String content = builder.buildReceiptContent(
                    sale, items, payment, customer, branch, comments, tip, received, change);

            Bitmap bitmap = renderBitmap(context, content, paperWidthChars);
            return executePrint(bitmap, "RECEIPT");
        } catch (Exception e) {
            return PrintResult.failure("Σφάλμα: " + e.getMessage());
        }
    }

    @Override
    public PrintResult printReport(Context context, String printerAddress, String reportContent) {
        try {
            if (!waitForConnection()) {
                return PrintResult.failure("Ο εκτυπωτής PAX δεν είναι έτοιμος.");
            }
            int paperWidthChars = 32;
            Bitmap bitmap = renderBitmap(context, reportContent, paperWidthChars);
            return executePrint(bitmap, "REPORT");
        } catch (Exception e) {
            return PrintResult.failure("Σφάλμα: " + e.getMessage());
        }
    }

    private PrintResult executePrint(Bitmap bitmap, String title) {
        if (!waitForConnection()) {
            return PrintResult.failure("Ο εκτυπωτής PAX δεν είναι έτοιμος.");
        }
        try {
            paymentClient.print(bitmap, 300, title, true, response -> {
                LogHelper.d(TAG, "Print response: resultCode=" + response.getResultCode());
            });
            // Fixed wait after sending the print job
            Thread.sleep(5000);
            // Success means only that print did not throw and the five-second sleep finished. The
            // response's result code is logged by the callback and never changes what is returned.
            return PrintResult.success();
        } catch (Exception e) {
            LogHelper.e(TAG, "Print failed", e);
            return PrintResult.failure("Σφάλμα: " + e.getMessage());
        }
    }

    /**
     * Works in two passes. The first turns lines into DrawOps and adds up their height: 30 per
     * normal line, 60 per double line, image height plus 10 per image. The second allocates a
     * bitmap of that height and draws the ops. For example, three normal lines and one 250-pixel
     * QR give 20 + 90 + 260 = 370, and the bitmap is then 370 + 200 = 570 pixels high.
     */
    private Bitmap renderBitmap(Context context, String content, int paperWidthChars) {
        // Bitmap width in pixels
        int width = 384; 
        int textSize = 20;
        int lineHeight = 30;
        
        // Only "\n" splits lines here, so a "\r" before it stays in the text until the trim below
        // removes it from text lines.
        String[] lines = content.split("\n");
        
        // Process lines to handle wrapping and get final height
        class DrawOp {
            /**
             * Each op holds either a text fragment or an image. For images, only align and isQr
             * matter.
             */
            String text;
            Bitmap image;
            Paint.Align align = Paint.Align.LEFT;
            boolean bold = false;
            boolean doubleSize = false;
            boolean isQr = false;
        }
        
        List<DrawOp> operations = new ArrayList<>();
        int totalDrawnHeight = 20; // Start margin
        
        Paint tempPaint = new TextPaint();
        tempPaint.setTypeface(Typeface.MONOSPACE);

        for (String line : lines) {
            // The logo op keeps LEFT alignment and isQr false, so it is drawn at x 0; any
            // centering has to come from the bitmap that getLogoBitmap returns. With no stored
            // URI, the line is skipped.
            if (line.contains("[LOGO]")) {
                DrawOp op = new DrawOp();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String uriStr = prefs.getString("pref_logo_thermal", null);
                if (uriStr != null) {
                    try {
                        Uri uri = Uri.parse(uriStr);
                        // The size is stored as a string. A non-numeric value throws
                        // NumberFormatException, which the catch below swallows, and the logo is
                        // omitted.
                        int logoSizePercent = Integer.parseInt(prefs.getString("pref_receipt_logo_size", "70"));
                        op.image = ThermalPrinterUtils.getLogoBitmap(context, uri, width, logoSizePercent);
                        if (op.image != null) {
                            totalDrawnHeight += op.image.getHeight() + 10;
                            operations.add(op);
                        }
                    } catch (Exception ignored) {}
                }
                continue;
            }

            Paint.Align align = Paint.Align.LEFT;
            boolean bold = false;
            boolean doubleSize = false;
            String text = line;

            if (text.contains("[CENTER]")) {
                align = Paint.Align.CENTER;
                text = text.replace("[CENTER]", "");
            }
            if (text.contains("[BOLD]")) {
                bold = true;
                text = text.replace("[BOLD]", "");
            }
            if (text.contains("[DOUBLE]")) {
                doubleSize = true;
                text = text.replace("[DOUBLE]", "");
            }
            
            // Runs after the style tags are stripped. Any text after the closing bracket is
            // discarded, and a code that fails to generate leaves no op and no height.
            if (text.contains("[QR:")) {
                DrawOp op = new DrawOp();
                int start = text.indexOf("[QR:") + 4;
                int end = text.indexOf("]", start);
                if (end > start) {
                    String qrData = text.substring(start, end);
                    // At 250 pixels the code fits the 384-pixel width and is centered at x (384 −
                    // 250) / 2 = 67.
                    op.image = generateQrCode(qrData, 250, 250);
                    op.isQr = true;
                    if (op.image != null) {
                        totalDrawnHeight += op.image.getHeight() + 10;
                        operations.add(op);
                    }
                }
                continue;
            }

            text = text.trim();

            // Set paint for measuring
            float currentTextSize = doubleSize ? textSize * 2 : textSize;
            tempPaint.setTextSize(currentTextSize);
            Typeface typeface = Typeface.MONOSPACE;
            if (bold) typeface = Typeface.create(typeface, Typeface.BOLD);
            tempPaint.setTypeface(typeface);

            float paddingHorizontal = 10;
            // Gives 374 pixels, but text is drawn from x 0, so all of the 10-pixel allowance ends
            // up on the right.
            float maxWidth = width - paddingHorizontal;

            // An empty line measures 0 and still becomes an op, so blank lines take 30 pixels of
            // paper here.
            if (tempPaint.measureText(text) <= maxWidth) {
                DrawOp op = new DrawOp();
                op.text = text;
                op.align = align;
                op.bold = bold;
                op.doubleSize = doubleSize;
                operations.add(op);
                totalDrawnHeight += doubleSize ? lineHeight * 2 : lineHeight;
            } else {
                StringBuilder currentLine = new StringBuilder();
                // Splits on single spaces. A word wider than maxWidth on its own goes on a line by
                // itself without being broken and can run past the right edge.
                String[] words = text.split(" ");
                for (String word : words) {
                    String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
                    if (tempPaint.measureText(testLine) <= maxWidth) {
                        currentLine.append(currentLine.length() == 0 ? "" : " ").append(word);
                    } else {
                        if (currentLine.length() > 0) {
                            DrawOp op = new DrawOp();
                            op.text = currentLine.toString();
                            op.align = align;
                            op.bold = bold;
                            op.doubleSize = doubleSize;
                            operations.add(op);
                            totalDrawnHeight += doubleSize ? lineHeight * 2 : lineHeight;
                        }
                        currentLine = new StringBuilder(word);
                    }
                }
                if (currentLine.length() > 0) {
                    DrawOp op = new DrawOp();
                    op.text = currentLine.toString();
                    op.align = align;
                    op.bold = bold;
                    op.doubleSize = doubleSize;
                    operations.add(op);
                    totalDrawnHeight += doubleSize ? lineHeight * 2 : lineHeight;
                }
            }
        }

        // The 200 extra pixels leave blank paper below the last line. They also absorb the gap
        // between the estimate's starting margin of 20 and the drawing's start at y 30.
        int finalHeight = totalDrawnHeight + 200;

        Bitmap bitmap = Bitmap.createBitmap(width, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        
        float y = 30;

        for (DrawOp op : operations) {
            if (op.image != null) {
                // Only QR codes and CENTER ops are centered; the logo is drawn at x 0.
                float x = (op.align == Paint.Align.CENTER || op.isQr) ? (width - op.image.getWidth()) / 2f : 0;
                canvas.drawBitmap(op.image, x, y, paint);
                y += op.image.getHeight() + 10;
                continue;
            }

            float currentTextSize = op.doubleSize ? textSize * 2 : textSize;
            paint.setTextSize(currentTextSize);
            paint.setTypeface(op.bold ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) : Typeface.MONOSPACE);
            paint.setTextAlign(op.align);
            
            // With Align.CENTER, drawText treats x as the text's midpoint, so width / 2 centers
            // it; left-aligned text starts at the very edge.
            float x = op.align == Paint.Align.CENTER ? width / 2f : 0;
            // y is the top of the row, and drawText needs a baseline: 20 below it for normal text,
            // and 30 below it inside a 60-pixel row for double-size text.
            canvas.drawText(op.text, x, y + (op.doubleSize ? textSize * 1.5f : textSize), paint);
            y += op.doubleSize ? lineHeight * 2 : lineHeight;
        }
        
        return bitmap;
    }

    /**
     * Returns null on any failure, such as data the encoder rejects, and the caller then skips the
     * line. The pixel array is filled row by row: matrix.get takes the column first, and y * width
     * + x matches the stride of width passed to setPixels.
     */
    private Bitmap generateQrCode(String data, int width, int height) {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
