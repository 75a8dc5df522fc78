/*
 * Stand-in for iText's com.itextpdf.layout.element.Cell: a table cell with row and column span
 * holding paragraphs, images or a nested table. As in iText, a cell has a thin black border and
 * 2 points of padding until told otherwise. Drawn as an OpenPDF PdfPCell.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;

import java.util.ArrayList;
import java.util.List;

public class Cell extends AbstractElement<Cell> {
    private static final Border DEFAULT_BORDER = new SolidBorder(ColorConstants.BLACK, 0.5f);

    private final int rowspan;
    private final int colspan;
    private final List<IElement> contents = new ArrayList<>();

    public Cell() {
        this(1, 1);
    }

    public Cell(int rowspan, int colspan) {
        this.rowspan = rowspan;
        this.colspan = colspan;
        setPadding(2);
    }

    public Cell add(IElement element) {
        contents.add(element);
        return this;
    }

    int getColspan() {
        return colspan;
    }

    @Override
    public com.lowagie.text.Element toOpenPdf(AbstractElement<?> parent) {
        this.parent = parent;
        com.lowagie.text.pdf.PdfPCell cell = new com.lowagie.text.pdf.PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        applyBorder(cell, borderSet ? border : DEFAULT_BORDER);
        cell.setPaddingTop(paddingTop);
        cell.setPaddingRight(paddingRight);
        cell.setPaddingBottom(paddingBottom);
        cell.setPaddingLeft(paddingLeft);
        // A table's background shows through cells that have none of their own.
        Color background = backgroundColor != null ? backgroundColor : parent != null ? parent.backgroundColor : null;
        if (background != null) cell.setBackgroundColor(background.toAwt());
        cell.setUseAscender(true);
        cell.setUseDescender(true);
        for (IElement element : contents) {
            cell.addElement(((AbstractElement<?>) element).toOpenPdf(this));
        }
        return cell;
    }
}
