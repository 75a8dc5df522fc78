/*
 * Stand-in for iText's com.itextpdf.layout.Document: lays elements out page by page into the
 * PdfDocument's file. The work is done by OpenPDF: each added element is turned into its OpenPDF
 * counterpart and added to an OpenPDF document writing to the same stream. The OpenPDF document
 * opens on the first add, so margins set before it apply from the first page.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.AbstractElement;
import com.itextpdf.layout.element.IElement;

public class Document {
    private final com.lowagie.text.Document document;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        document = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(pageSize.getWidth(), pageSize.getHeight()), 36, 36, 36, 36);
        com.lowagie.text.pdf.PdfWriter.getInstance(document, pdfDocument.getWriter().getOutputStream());
    }

    /** iText's order: top, right, bottom, left. */
    public void setMargins(float top, float right, float bottom, float left) {
        document.setMargins(left, right, top, bottom);
    }

    public Document add(IElement element) {
        if (!document.isOpen()) document.open();
        document.add(((AbstractElement<?>) element).toOpenPdf(null));
        return this;
    }

    /** Finishes the file and closes its stream. */
    public void close() {
        if (!document.isOpen()) document.open();
        document.close();
    }
}
