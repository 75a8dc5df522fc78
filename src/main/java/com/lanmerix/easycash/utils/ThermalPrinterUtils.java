/*
 * Prints an image from a content URI on an ESC/POS thermal printer by turning it into raster
 * command bytes. getLogoEscPosCommands first calls getLogoBitmap, which decodes the stream, sizes
 * the image to a percentage of the printer width and thresholds it into a pure black-and-white
 * bitmap. generateRasterImageCommands then centers that bitmap on a white strip as wide as the
 * printer, writes a GS v 0 header and packs each row into bytes of eight dots. Decode and I/O
 * failures come back as null rather than as exceptions, and no state is kept between calls.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Utility class for generating ESC/POS commands, particularly for printing images
 * on thermal receipt printers.
 */
public class ThermalPrinterUtils {
    
    private static final String TAG = "ThermalPrinterUtils";

    /**
     * Generates ESC/POS commands to print a logo from a content URI.
     * Converts the image to monochrome (black/white) and encodes it as a raster image.
     *
     * @param context Context used to open the URI
     * @param logoUri Content URI of the logo image
     * @param printerWidthDots Printer resolution width in pixels
     * @param logoWidthPercentage Percentage of printer width
     * @return ESC/POS command bytes, or null if conversion fails
     */
    public static byte[] getLogoEscPosCommands(Context context, Uri logoUri, int printerWidthDots, int logoWidthPercentage) {
        Bitmap logoBitmap = getLogoBitmap(context, logoUri, printerWidthDots, logoWidthPercentage);
        
        // A null bitmap from a missing URI or a failed decode becomes null commands, so the caller
        // must print without a logo.
        if (logoBitmap == null) return null;

        return generateRasterImageCommands(logoBitmap, printerWidthDots);
    }

    /**
     * Generates a monochrome logo bitmap for printing.
     *
     * @param context Context used to open the URI
     * @param logoUri Content URI of the logo image
     * @param printerWidthDots Printer width in pixels
     * @param logoWidthPercentage Percentage of printer width to use
     * @return Monochrome Bitmap, or null if conversion fails
     */
    public static Bitmap getLogoBitmap(Context context, Uri logoUri, int printerWidthDots, int logoWidthPercentage) {
        // A null URI means no logo is set, and the method returns before touching the content
        // resolver.
        if (logoUri == null) return null;

        // Try-with-resources closes the stream even when decoding fails. Any exception thrown
        // while opening or decoding is caught below and turned into null.
        try (InputStream is = context.getContentResolver().openInputStream(logoUri)) {
            Bitmap original = BitmapFactory.decodeStream(is);
            if (original == null) {
                Log.e(TAG, "Failed to decode bitmap from URI: " + logoUri);
                return null;
            }

            // Calculate target width
            int targetWidth = (int) (printerWidthDots * (logoWidthPercentage / 100.0f));
            // Falls back to the full width when the percentage gives 0 or less. For example, 384
            // dots at 50% gives 192, while 384 dots at 0% gives 0 and becomes 384.
            if (targetWidth <= 0) targetWidth = printerWidthDots;
            
            // Convert to monochrome bitmap
            return convertToMonochrome(original, targetWidth);
            
        } catch (Exception e) {
            Log.e(TAG, "Error generating logo bitmap", e);
            return null;
        }
    }
    
    private static Bitmap convertToMonochrome(Bitmap original, int targetWidth) {
        // 1. Scale bitmap, keeping the aspect ratio
        int width = original.getWidth();
        int height = original.getHeight();
        // Height is scaled by the same factor as width and then truncated. For example, a 1000x500
        // image at target width 192 gives 500*192/1000 = 96 rows.
        int newHeight = (int) ((float) height * targetWidth / width);
        Bitmap scaled = Bitmap.createScaledBitmap(original, targetWidth, newHeight, true);

        // 2. Convert to 1-bit monochrome with a simple threshold
        Bitmap monochrome = Bitmap.createBitmap(targetWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(monochrome);
        canvas.drawColor(Color.WHITE);

        int threshold = 128;
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < targetWidth; x++) {
                int pixel = scaled.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                
                // Brightness is the plain average of red, green and blue, blended onto white by
                // alpha.
                int brightness = (r + g + b) / 3;
                brightness = (brightness * Color.alpha(pixel) + 255 * (255 - Color.alpha(pixel))) / 255;
                
                // For example, RGB (100,150,200) averages 150 and turns white, while (90,90,90)
                // averages 90 and turns black.
                if (brightness < threshold) {
                    monochrome.setPixel(x, y, Color.BLACK);
                } else {
                    monochrome.setPixel(x, y, Color.WHITE);
                }
            }
        }
        
        return monochrome;
    }

    private static byte[] generateRasterImageCommands(Bitmap logo, int printerWidth) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        
        // Center the logo horizontally on a white bitmap of the full printer width
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // The logo is padded to the full printer width so every raster row is the same length. For
        // example, a 192-dot logo on a 384-dot printer gets xOffset 96, which leaves 96 white dots
        // on each side.
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, logoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int xOffset = (printerWidth - logoWidth) / 2;
        canvas.drawBitmap(logo, xOffset, 0f, null);
        
        // ESC/POS Raster Image Command: GS v 0 m xL xH yL yH [data]
        // GS (0x1D), 'v' (0x76), '0' (0x30), m (0x00 normal), xL, xH, yL, yH
        
        // We need width in BYTES (1 bit per pixel -> 8 pixels per byte)
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        
        // Start command
        output.write(0x1D); // GS
        output.write(0x76); // v
        output.write(0x30); // 0
        output.write(0x00); // m (normal density)
        
        // xL (low byte of width in bytes), xH (high byte)
        output.write((byte) (widthBytes % 256));
        // Width in bytes and height are each written as two bytes, low byte first, so both must
        // fit in 16 bits.
        output.write((byte) (widthBytes / 256));
        
        // yL (low byte of height), yH (high byte)
        output.write((byte) (height % 256));
        output.write((byte) (height / 256));
        
        // Image Data
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                byte bitByte = 0;
                
                // Process 8 pixels for this byte
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    // Skips the padding bits past the right edge when the width is not a multiple
                    // of 8.
                    if (x < bitmap.getWidth()) {
                        int pixel = bitmap.getPixel(x, y);
                        // If black pixel, set bit 1 (ESC/POS 1=Black/Dot)
                        // If white pixel, set bit 0
                        if (pixel == Color.BLACK) {
                            // The leftmost pixel of each group goes into the most significant bit.
                            // For example, black pixels at bit 0 and bit 7 give the byte 0x81.
                            bitByte |= (1 << (7 - bit));
                        }
                    }
                }
                output.write(bitByte);
            }
        }
        
        return output.toByteArray();
    }
}
