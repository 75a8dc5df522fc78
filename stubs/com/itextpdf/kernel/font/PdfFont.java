/*
 * Stand-in for iText's com.itextpdf.kernel.font.PdfFont: wraps the OpenPDF BaseFont that
 * PdfFontFactory made from the font program.
 */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfFont {
    private final BaseFont baseFont;

    PdfFont(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }
}
