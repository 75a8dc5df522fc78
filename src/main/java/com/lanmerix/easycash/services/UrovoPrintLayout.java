package com.lanmerix.easycash.services;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Layout data and geometry helpers for Urovo printing.
 */
final class UrovoPrintLayout {

    static final int WIDTH  = 384;
    static final int QR_SIZE = 192;

    /**
     * Returns the pixel width of one column when the paper is divided into
     * {@code columns} equal slots across the full {@value #WIDTH}-pixel width.
     *
     * @param columns  number of columns
     * @return width in pixels as a float (may be fractional for some values)
     */
    static float columnWidth(int columns) {
        return (float) WIDTH / columns;
    }

    /**
     * Encodes {@code data} as a QR code at {@value #QR_SIZE}×{@value #QR_SIZE}
     * pixels and returns the pixel array as ARGB integers.
     * Index formula: {@code y * QR_SIZE + x}.
     * Set bits become opaque black (0xFF000000); unset bits white (0xFFFFFFFF).
     *
     * @param data  text to encode
     * @return int[QR_SIZE * QR_SIZE] pixel array
     * @throws WriterException if ZXing cannot encode {@code data}
     */
    static int[] qrPixels(String data) throws WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return pixels;
    }
}
