/*
 * Stand-in for iText's com.itextpdf.kernel.pdf.PdfDocument: ties the writer to the layout
 * Document that fills it.
 */
package com.itextpdf.kernel.pdf;

public class PdfDocument {
    private final PdfWriter writer;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PdfWriter getWriter() {
        return writer;
    }
}
