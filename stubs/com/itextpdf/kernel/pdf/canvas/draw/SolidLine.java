/*
 * Stand-in for iText's com.itextpdf.kernel.pdf.canvas.draw.SolidLine: a solid black line of a
 * given width, drawn by LineSeparator.
 */
package com.itextpdf.kernel.pdf.canvas.draw;

public class SolidLine {
    private final float lineWidth;

    public SolidLine(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
