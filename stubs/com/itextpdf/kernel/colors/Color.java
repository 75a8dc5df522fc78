/*
 * Stand-in for iText's com.itextpdf.kernel.colors.Color (iText is not used here): an RGB colour
 * that the layout stand-in hands to OpenPDF as a java.awt.Color.
 */
package com.itextpdf.kernel.colors;

public class Color {
    private final java.awt.Color awtColor;

    protected Color(int red, int green, int blue) {
        this.awtColor = new java.awt.Color(red, green, blue);
    }

    /** The colour in the form OpenPDF takes. */
    public java.awt.Color toAwt() {
        return awtColor;
    }
}
