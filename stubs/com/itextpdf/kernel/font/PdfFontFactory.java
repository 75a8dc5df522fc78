/*
 * Stand-in for iText's com.itextpdf.kernel.font.PdfFontFactory: loads a TrueType font program
 * from bytes into an OpenPDF BaseFont with Identity-H encoding, so any Unicode text (Greek too)
 * can be written; the font is embedded (subset) unless the strategy forbids it.
 */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public final class PdfFontFactory {

    public enum EmbeddingStrategy {
        FORCE_EMBEDDED,
        FORCE_NOT_EMBEDDED,
        PREFER_EMBEDDED,
        PREFER_NOT_EMBEDDED
    }

    private static int fontCount = 0;

    private PdfFontFactory() {}

    public static synchronized PdfFont createFont(byte[] fontProgram, EmbeddingStrategy embeddingStrategy) throws IOException {
        boolean embedded = embeddingStrategy == EmbeddingStrategy.FORCE_EMBEDDED
                || embeddingStrategy == EmbeddingStrategy.PREFER_EMBEDDED;
        // OpenPDF tells the font type from the name's ending; each call gets its own name so two
        // font programs never share a cache entry.
        String name = "font" + (++fontCount) + ".ttf";
        return new PdfFont(BaseFont.createFont(name, BaseFont.IDENTITY_H, embedded, false, fontProgram, null));
    }
}
