/*
 * Stand-in for iText's com.itextpdf.layout.element.Paragraph: text in one font, size, colour and
 * alignment. Drawn as an OpenPDF Paragraph; one with a background colour is drawn as a
 * full-width, borderless one-cell table so the colour fills the bar behind the text.
 */
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

public class Paragraph extends AbstractElement<Paragraph> {
    private final List<String> texts = new ArrayList<>();

    public Paragraph() {
    }

    public Paragraph(String text) {
        texts.add(text);
    }

    public Paragraph add(String text) {
        texts.add(text);
        return this;
    }

    @Override
    public com.lowagie.text.Element toOpenPdf(AbstractElement<?> parent) {
        this.parent = parent;
        com.lowagie.text.Font pdfFont = openPdfFont();
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();
        for (String text : texts) {
            paragraph.add(new com.lowagie.text.Chunk(text, pdfFont));
        }
        paragraph.setFont(pdfFont);
        paragraph.setLeading(0, 1.2f);
        paragraph.setAlignment(openPdfAlignment(effectiveTextAlignment()));
        if (backgroundColor == null) {
            paragraph.setSpacingBefore(marginTop + paddingTop);
            paragraph.setSpacingAfter(marginBottom + paddingBottom);
            return paragraph;
        }
        com.lowagie.text.pdf.PdfPTable bar = new com.lowagie.text.pdf.PdfPTable(1);
        bar.setWidthPercentage(100);
        bar.setSpacingBefore(marginTop);
        bar.setSpacingAfter(marginBottom);
        com.lowagie.text.pdf.PdfPCell cell = new com.lowagie.text.pdf.PdfPCell();
        cell.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
        cell.setBackgroundColor(backgroundColor.toAwt());
        cell.setPaddingTop(paddingTop);
        cell.setPaddingBottom(paddingBottom);
        cell.setPaddingLeft(paddingLeft);
        cell.setPaddingRight(paddingRight);
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        cell.addElement(paragraph);
        bar.addCell(cell);
        return bar;
    }
}
