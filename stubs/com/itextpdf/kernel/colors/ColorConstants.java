/*
 * Stand-in for iText's com.itextpdf.kernel.colors.ColorConstants: the named colours the PDF
 * generators use.
 */
package com.itextpdf.kernel.colors;

public final class ColorConstants {
    public static final Color BLACK = new DeviceRgb(0, 0, 0);
    public static final Color WHITE = new DeviceRgb(255, 255, 255);
    public static final Color RED = new DeviceRgb(255, 0, 0);
    public static final Color GRAY = new DeviceRgb(128, 128, 128);
    public static final Color LIGHT_GRAY = new DeviceRgb(192, 192, 192);

    private ColorConstants() {}
}
