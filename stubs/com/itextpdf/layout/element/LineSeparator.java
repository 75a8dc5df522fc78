/*
 * Stand-in for iText's com.itextpdf.layout.element.LineSeparator: a horizontal rule across the
 * full width, drawn with OpenPDF's LineSeparator.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.pdf.canvas.draw.SolidLine;

public class LineSeparator extends AbstractElement<LineSeparator> {
    private final SolidLine line;

    public LineSeparator(SolidLine line) {
        this.line = line;
    }

    @Override
    public com.lowagie.text.Element toOpenPdf(AbstractElement<?> parent) {
        this.parent = parent;
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();
        // Always black here; in iText the colour comes from the SolidLine, which can be set.
        paragraph.add(new com.lowagie.text.Chunk(new com.lowagie.text.pdf.draw.LineSeparator(
                line.getLineWidth(), 100f, java.awt.Color.BLACK, com.lowagie.text.Element.ALIGN_CENTER, -2f)));
        paragraph.setSpacingBefore(marginTop);
        paragraph.setSpacingAfter(marginBottom);
        return paragraph;
    }
}
