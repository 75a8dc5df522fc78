/*
 * Stand-in for iText's com.itextpdf.io.image.ImageData: the encoded image bytes (PNG, JPEG, GIF
 * or BMP) that OpenPDF decodes when the image is written.
 */
package com.itextpdf.io.image;

public class ImageData {
    private final byte[] bytes;

    ImageData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getData() {
        return bytes;
    }
}
