/*
 * Stand-in for iText's com.itextpdf.layout.element.AbstractElement: the style properties that
 * Paragraph, Cell, Table, Image and LineSeparator share, and their conversion to OpenPDF. As in
 * iText, font, font size, font colour, italic and text alignment are inherited from the element
 * that holds this one (a Cell passes its alignment to its paragraphs); the rest are the
 * element's own.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;

public abstract class AbstractElement<T extends IElement> implements IElement {
    private static final float DEFAULT_FONT_SIZE = 12f;

    PdfFont font;
    Float fontSize;
    Color fontColor;
    Boolean italic;
    TextAlignment textAlignment;
    HorizontalAlignment horizontalAlignment;
    Color backgroundColor;
    Border border;
    boolean borderSet;
    float paddingTop;
    float paddingRight;
    float paddingBottom;
    float paddingLeft;
    float marginTop;
    float marginBottom;

    /** The element this one is being drawn inside; set while converting, null at the top level. */
    AbstractElement<?> parent;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setFont(PdfFont font) {
        this.font = font;
        return self();
    }

    public T setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return self();
    }

    public T setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        return self();
    }

    public T setItalic() {
        this.italic = Boolean.TRUE;
        return self();
    }

    public T setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return self();
    }

    public T setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        return self();
    }

    public T setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        return self();
    }

    public T setBorder(Border border) {
        this.border = border;
        this.borderSet = true;
        return self();
    }

    public T setPadding(float padding) {
        this.paddingTop = padding;
        this.paddingRight = padding;
        this.paddingBottom = padding;
        this.paddingLeft = padding;
        return self();
    }

    public T setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        return self();
    }

    public T setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
        return self();
    }

    public T setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return self();
    }

    public T setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
        return self();
    }

    /** Builds the OpenPDF element for this element drawn inside {@code parent} (null for the page). */
    public abstract com.lowagie.text.Element toOpenPdf(AbstractElement<?> parent);

    PdfFont effectiveFont() {
        return font != null ? font : parent != null ? parent.effectiveFont() : null;
    }

    float effectiveFontSize() {
        return fontSize != null ? fontSize : parent != null ? parent.effectiveFontSize() : DEFAULT_FONT_SIZE;
    }

    Color effectiveFontColor() {
        return fontColor != null ? fontColor : parent != null ? parent.effectiveFontColor() : ColorConstants.BLACK;
    }

    boolean effectiveItalic() {
        return italic != null ? italic : parent != null && parent.effectiveItalic();
    }

    TextAlignment effectiveTextAlignment() {
        return textAlignment != null ? textAlignment : parent != null ? parent.effectiveTextAlignment() : TextAlignment.LEFT;
    }

    /** The OpenPDF font for the inherited font, size, colour and italic style. */
    com.lowagie.text.Font openPdfFont() {
        int style = effectiveItalic() ? com.lowagie.text.Font.ITALIC : com.lowagie.text.Font.NORMAL;
        PdfFont pdfFont = effectiveFont();
        if (pdfFont == null) {
            return new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, effectiveFontSize(), style, effectiveFontColor().toAwt());
        }
        return new com.lowagie.text.Font(pdfFont.getBaseFont(), effectiveFontSize(), style, effectiveFontColor().toAwt());
    }

    static int openPdfAlignment(TextAlignment alignment) {
        switch (alignment) {
            case CENTER: return com.lowagie.text.Element.ALIGN_CENTER;
            case RIGHT: return com.lowagie.text.Element.ALIGN_RIGHT;
            case JUSTIFIED: return com.lowagie.text.Element.ALIGN_JUSTIFIED;
            default: return com.lowagie.text.Element.ALIGN_LEFT;
        }
    }

    /** Applies this element's border (none when NO_BORDER was set) to an OpenPDF cell. */
    void applyBorder(com.lowagie.text.pdf.PdfPCell cell, Border border) {
        if (border == null) {
            cell.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
        } else {
            cell.setBorder(com.lowagie.text.Rectangle.BOX);
            cell.setBorderWidth(border.getWidth());
            cell.setBorderColor(border.getColor().toAwt());
        }
    }
}
