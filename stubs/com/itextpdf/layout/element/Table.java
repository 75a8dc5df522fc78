/*
 * Stand-in for iText's com.itextpdf.layout.element.Table: columns with relative widths, header
 * cells repeated on each page the table runs onto, and body cells filled row by row. Drawn as
 * an OpenPDF PdfPTable across the full width; a table with its own border or padding is drawn
 * inside a one-cell frame that carries them.
 */
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.UnitValue;

import java.util.ArrayList;
import java.util.List;

public class Table extends AbstractElement<Table> {
    private final float[] columnWidths;
    private final List<Cell> headerCells = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();

    public Table(UnitValue[] columnWidths) {
        this.columnWidths = new float[columnWidths.length];
        for (int i = 0; i < columnWidths.length; i++) {
            this.columnWidths[i] = columnWidths[i].getValue();
        }
    }

    public Table useAllAvailableWidth() {
        return this;
    }

    public Table addCell(Cell cell) {
        cells.add(cell);
        return this;
    }

    public Table addHeaderCell(Cell cell) {
        headerCells.add(cell);
        return this;
    }

    @Override
    public com.lowagie.text.Element toOpenPdf(AbstractElement<?> parent) {
        this.parent = parent;
        com.lowagie.text.pdf.PdfPTable table = new com.lowagie.text.pdf.PdfPTable(columnWidths);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(com.lowagie.text.Rectangle.NO_BORDER);
        int headerColumns = 0;
        for (Cell cell : headerCells) {
            table.addCell((com.lowagie.text.pdf.PdfPCell) cell.toOpenPdf(this));
            headerColumns += cell.getColspan();
        }
        table.setHeaderRows((headerColumns + columnWidths.length - 1) / columnWidths.length);
        for (Cell cell : cells) {
            table.addCell((com.lowagie.text.pdf.PdfPCell) cell.toOpenPdf(this));
        }
        // OpenPDF leaves out an unfinished last row; iText draws it, so it is filled up.
        table.completeRow();

        boolean framed = borderSet && border != null || paddingTop > 0 || paddingBottom > 0 || paddingLeft > 0 || paddingRight > 0;
        com.lowagie.text.pdf.PdfPTable result = table;
        if (framed) {
            result = new com.lowagie.text.pdf.PdfPTable(1);
            result.setWidthPercentage(100);
            com.lowagie.text.pdf.PdfPCell frame = new com.lowagie.text.pdf.PdfPCell(table);
            applyBorder(frame, borderSet ? border : null);
            frame.setPaddingTop(paddingTop);
            frame.setPaddingRight(paddingRight);
            frame.setPaddingBottom(paddingBottom);
            frame.setPaddingLeft(paddingLeft);
            result.addCell(frame);
        }
        result.setSpacingBefore(marginTop);
        result.setSpacingAfter(marginBottom);
        return result;
    }
}
