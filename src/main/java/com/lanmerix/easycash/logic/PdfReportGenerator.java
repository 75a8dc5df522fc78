/*
 * Builds two kinds of A4 PDF files with iText in the app's external cache directory. One is a
 * sales summary report made from precomputed totals and grouped summary lists. The other is a
 * customer statement that walks a list of sales and prints a running balance. Both public methods
 * follow the same order: create the file and writer, load the two bundled fonts, read the business
 * name from the default shared preferences, add tables from top to bottom, then close the document
 * and return the file. The private helpers supply the shared section table, the bordered summary
 * cell and the font loading, and nothing is kept between calls.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.ReportSummaryItem;
import com.lanmerix.easycash.models.Sale;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PdfReportGenerator {

    /**
     * Paths are relative to the app's assets folder and are opened through loadFont, so both files
     * must be bundled or every PDF call fails with an IOException before anything is drawn.
     */
    private static final String FONT_REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String FONT_BOLD = "fonts/Roboto-Bold.ttf";

    // Χρώμα Brand EasyCash (Κόκκινο)
    private static final DeviceRgb BRAND_RED = new DeviceRgb(178, 46, 46);

    /**
     * The seven lists become sections in this fixed order, and a null or empty list simply leaves
     * its section out. Amounts are printed exactly as passed in; no total here is recomputed from
     * the lists, so the summary figures and the section sums can differ if the caller's data does.
     */
    public File createReportPdf(Context context, String periodText,
                                double totalGross, double totalNet, double totalVat, double totalTips,
                                List<ReportSummaryItem> byDept,
                                List<ReportSummaryItem> byPayment,
                                List<ReportSummaryItem> byVat,
                                List<ReportSummaryItem> byDocType,
                                List<ReportSummaryItem> byUser,
                                List<ReportSummaryItem> byTaxFee,
                                List<ReportSummaryItem> byDiscount) throws IOException {

        // The name carries the current time only to the minute, so two reports created within the
        // same minute target the same file name.
        File file = new File(context.getExternalCacheDir(), "Report_" + new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(new Date()) + ".pdf");
        PdfWriter writer = new PdfWriter(file);
        try {
        PdfDocument pdf = new PdfDocument(writer);
        Document document = new Document(pdf, PageSize.A4);

        PdfFont font = loadFont(context, FONT_REGULAR);
        PdfFont fontBold = loadFont(context, FONT_BOLD);
        // The company name falls back to a fixed placeholder when the "company_name" preference is
        // unset, in both the report and the statement.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // --- HEADER ---
        Table headerTable = new Table(UnitValue.createPercentArray(new float[]{100})).useAllAvailableWidth();
        headerTable.addCell(new Cell().add(new Paragraph("ΟΙΚΟΝΟΜΙΚΗ ΑΝΑΦΟΡΑ ΠΩΛΗΣΕΩΝ").setFont(fontBold).setFontSize(20).setFontColor(BRAND_RED)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));
        headerTable.addCell(new Cell().add(new Paragraph(prefs.getString("company_name", "ΕΠΙΧΕΙΡΗΣΗ")).setFont(font).setFontSize(12)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));
        headerTable.addCell(new Cell().add(new Paragraph("Περίοδος: " + periodText).setFont(font).setFontSize(10).setFontColor(ColorConstants.GRAY)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setMarginBottom(20));
        document.add(headerTable);

        // --- ΓΕΝΙΚΗ ΣΥΝΟΨΗ ---
        document.add(new Paragraph("ΓΕΝΙΚΗ ΣΥΝΟΨΗ").setFont(fontBold).setFontSize(12).setMarginTop(10).setFontColor(BRAND_RED));
        // Two columns at 70/30 percent. addStyledCell is always called in label/value pairs, so
        // each pair fills exactly one row; an odd number of calls would shift every later value
        // into the label column.
        Table summary = new Table(UnitValue.createPercentArray(new float[]{70, 30})).useAllAvailableWidth();
        summary.setBackgroundColor(new DeviceRgb(250, 250, 250));

        addStyledCell(summary, "Συνολικός Τζίρος (Μικτά)", fontBold, 12, true);
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 1234.5
        // prints as "1234.50 €", while the dates elsewhere use the default locale.
        addStyledCell(summary, String.format(Locale.US, "%.2f €", totalGross), fontBold, 12, false);

        addStyledCell(summary, "Καθαρή Αξία", font, 10, true);
        addStyledCell(summary, String.format(Locale.US, "%.2f €", totalNet), font, 10, false);

        addStyledCell(summary, "Σύνολο ΦΠΑ", font, 10, true);
        addStyledCell(summary, String.format(Locale.US, "%.2f €", totalVat), font, 10, false);

        // The tips row appears only for a positive total; zero or negative tips leave a three-row
        // summary.
        if (totalTips > 0) {
            addStyledCell(summary, "Tips", font, 10, true);
            addStyledCell(summary, String.format(Locale.US, "%.2f €", totalTips), font, 10, false);
        }
        document.add(summary.setMarginBottom(20));

        // --- ΤΜΗΜΑΤΑ ΑΝΑΛΥΣΗΣ ---
        addProfessionalSection(document, "ΑΝΑΛΥΣΗ ΑΝΑ ΤΜΗΜΑ", byDept, font, fontBold);
        addProfessionalSection(document, "ΤΡΟΠΟΙ ΠΛΗΡΩΜΗΣ", byPayment, font, fontBold);
        addProfessionalSection(document, "ΑΝΑΛΥΣΗ ΦΠΑ", byVat, font, fontBold);
        addProfessionalSection(document, "ΑΝΑΛΥΣΗ ΑΝΑ ΠΑΡΑΣΤΑΤΙΚΟ", byDocType, font, fontBold);
        addProfessionalSection(document, "ΠΩΛΗΣΕΙΣ ΑΝΑ ΧΕΙΡΙΣΤΗ", byUser, font, fontBold);

        // The helper also returns early on null or empty lists, so these checks give the same
        // result as calling it directly.
        if (byTaxFee != null && !byTaxFee.isEmpty()) addProfessionalSection(document, "ΦΟΡΟΙ & ΤΕΛΗ", byTaxFee, font, fontBold);
        if (byDiscount != null && !byDiscount.isEmpty()) addProfessionalSection(document, "ΕΚΠΤΩΣΕΙΣ", byDiscount, font, fontBold);


        // --- FOOTER ---
        document.add(new Paragraph("\nΗ αναφορά εκδόθηκε αυτόματα από το EasyCash POS στις " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date()))
                .setFont(font).setFontSize(8).setItalic().setFontColor(ColorConstants.GRAY)
                .setTextAlignment(TextAlignment.CENTER));

        // Closing the layout Document also closes the PdfDocument and its writer, which finishes
        // writing the file; the returned File is only complete after this call.
        document.close();
        return file;
        } catch (IOException | RuntimeException e) {
            try { writer.close(); } catch (IOException ignored) { }
            file.delete();
            throw e;
        }
    }

    /**
     * The list is printed in the order given, so the running balance is only meaningful if the
     * caller passes the sales in date order. c.afm goes into the file name by string
     * concatenation, so a null value becomes the text "null" in the name.
     */
    public File createCustomerStatementPdf(Context context, Customer c, List<Sale> payments, String period, double startBalance) throws IOException {
        File file = new File(context.getExternalCacheDir(), "Statement_" + c.afm + "_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".pdf");
        PdfWriter writer = new PdfWriter(file);
        try {
        PdfDocument pdf = new PdfDocument(writer);
        Document document = new Document(pdf, PageSize.A4);

        PdfFont font = loadFont(context, FONT_REGULAR);
        PdfFont fontBold = loadFont(context, FONT_BOLD);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Table h = new Table(UnitValue.createPercentArray(new float[]{100})).useAllAvailableWidth();
        h.addCell(new Cell().add(new Paragraph("ΟΙΚΟΝΟΜΙΚΗ ΚΑΡΤΕΛΑ ΠΕΛΑΤΗ").setFont(fontBold).setFontSize(18).setFontColor(BRAND_RED)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));
        h.addCell(new Cell().add(new Paragraph(prefs.getString("company_name", "ΕΠΙΧΕΙΡΗΣΗ")).setFont(font).setFontSize(12)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER));
        h.addCell(new Cell().add(new Paragraph("Περίοδος: " + period).setFont(font).setFontSize(10).setFontColor(ColorConstants.GRAY)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.CENTER).setMarginBottom(10));
        document.add(h);

        Table customerBox = new Table(UnitValue.createPercentArray(new float[]{100})).useAllAvailableWidth();
        customerBox.setBorder(new SolidBorder(BRAND_RED, 1));
        customerBox.setPadding(10);
        customerBox.addCell(new Cell().add(new Paragraph("ΣΤΟΙΧΕΙΑ ΠΕΛΑΤΗ").setFont(fontBold).setFontSize(10).setFontColor(BRAND_RED)).setBorder(Border.NO_BORDER));
        customerBox.addCell(new Cell().add(new Paragraph(c.name).setFont(fontBold).setFontSize(12)).setBorder(Border.NO_BORDER));
        customerBox.addCell(new Cell().add(new Paragraph("ΑΦΜ: " + c.afm + " | Τηλ: " + c.phone).setFont(font).setFontSize(10)).setBorder(Border.NO_BORDER));
        document.add(customerBox.setMarginBottom(20));

        // Six column widths that add up to 100 percent. Cells added with addHeaderCell form the
        // table header, which iText repeats at the top of each page when the table breaks across
        // pages.
        Table t = new Table(UnitValue.createPercentArray(new float[]{15, 30, 15, 13, 13, 14})).useAllAvailableWidth();
        String[] headers = {"ΗΜ/ΝΙΑ", "ΠΑΡΑΣΤΑΤΙΚΟ", "ΑΡΙΘΜΟΣ", "ΧΡΕΩΣΗ", "ΠΙΣΤΩΣΗ", "ΥΠΟΛΟΙΠΟ"};
        for (String s : headers) {
            t.addHeaderCell(new Cell().add(new Paragraph(s).setFont(fontBold).setFontSize(8).setFontColor(ColorConstants.WHITE)).setBackgroundColor(BRAND_RED).setPadding(5));
        }

        double runningBalance = startBalance;
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        // The opening row is printed only for a non-zero start balance. Its last cell shows the
        // value that seeds runningBalance for the rows below.
        if (startBalance != 0) {
            t.addCell(new Cell().add(new Paragraph("-").setFont(font).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph("ΥΠΟΛΟΙΠΟ ΠΡΟΗΓ. ΠΕΡΙΟΔΟΥ").setFont(fontBold).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph("-").setFont(font).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph("-").setFont(font).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph("-").setFont(font).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph(String.format(Locale.US, "%.2f", runningBalance)).setFont(fontBold).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT));
        }

        for (Sale s : payments) {
            // A row counts as a payment either by its type code or by text in its upper-cased type
            // name; a null name falls back to the code check alone.
            boolean isPay = "RECEIPT_PAYMENT".equals(s.documentTypeCode) || (s.documentTypeName != null && s.documentTypeName.toUpperCase().contains("ΕΙΣΠΡΑΞΗ"));

            DocumentTypeBehavior beh = DocumentTypeBehaviorRegistry.get(s.documentTypeCode);
            // A credit note is recognised through the registry behaviour for the code or, when
            // that is missing or says no, through the name text. Both flags are computed
            // independently, but a row is treated as a credit as soon as either one is set.
            boolean isCreditNote = (beh != null && beh.isCreditNote()) || (s.documentTypeName != null && s.documentTypeName.toUpperCase().contains("ΠΙΣΤΩΤΙΚΟ"));
            boolean isOnAccount = "ON_ACCOUNT".equalsIgnoreCase(s.paymentMethodBehavior);

            double dbt = 0, cdt = 0;

            // Worked example: with a start of 100, an on-account sale of 50 gives debit 50 and
            // credit 0, so the balance becomes 150. A payment of 30 gives credit 30, so 120. A
            // cash sale of 20 gives debit 20 and credit 20, so the balance stays 120, and both
            // columns show 20 for that row.
            if (isPay || isCreditNote) {
                cdt = s.totalGrossAmount; // Πίστωση μειώνει το υπόλοιπο
            } else {
                dbt = s.totalGrossAmount; // Χρέωση (Πώληση) αυξάνει το χρέος
                if (!isOnAccount) {
                    cdt = s.totalGrossAmount; // Αν δεν είναι επί πιστώσει, το Debit εξοφλείται αμέσως (Net 0)
                }
            }

            // The balance is built only from the start value and the rows of this list.
            runningBalance += (dbt - cdt);

            t.addCell(new Cell().add(new Paragraph(sdfDate.format(new Date(s.timestamp))).setFont(font).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph(s.documentTypeName != null ? s.documentTypeName : "-").setFont(font).setFontSize(8)));
            t.addCell(new Cell().add(new Paragraph(s.documentNumber != null ? s.documentNumber : "-").setFont(font).setFontSize(8)));
            // Both amount columns print "-" for zero and also for negative amounts, because only
            // values above zero are formatted.
            t.addCell(new Cell().add(new Paragraph(dbt > 0 ? String.format(Locale.US, "%.2f", dbt) : "-").setFont(font).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT));
            t.addCell(new Cell().add(new Paragraph(cdt > 0 ? String.format(Locale.US, "%.2f", cdt) : "-").setFont(font).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT));
            t.addCell(new Cell().add(new Paragraph(String.format(Locale.US, "%.2f", runningBalance)).setFont(fontBold).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT));
        }
        document.add(t);

        document.add(new Paragraph("\n"));
        Table f = new Table(UnitValue.createPercentArray(new float[]{70, 30})).useAllAvailableWidth();
        f.addCell(new Cell().add(new Paragraph("ΤΡΕΧΟΝ ΥΠΟΛΟΙΠΟ ΠΕΛΑΤΗ").setFont(fontBold).setFontSize(12)).setBorder(Border.NO_BORDER));
        // This figure is read from the customer object, not taken from runningBalance above, so
        // the footer and the last table row come from separate sources.
        f.addCell(new Cell().add(new Paragraph(String.format(Locale.US, "%.2f €", c.outstandingBalance)).setFont(fontBold).setFontSize(14).setFontColor(BRAND_RED)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT));
        document.add(f);

        document.close();
        return file;
        } catch (IOException | RuntimeException e) {
            try { writer.close(); } catch (IOException ignored) { }
            file.delete();
            throw e;
        }
    }

    // --- HELPER METHODS ---
    private void addProfessionalSection(Document doc, String title, List<ReportSummaryItem> items, PdfFont font, PdfFont boldFont) {
        // A null or empty list returns before the title is added, so no empty heading appears in
        // the document.
        if (items == null || items.isEmpty()) return;
        doc.add(new Paragraph(title).setFont(boldFont).setFontSize(11).setMarginTop(15).setFontColor(BRAND_RED));
        // Three columns of 50/15/35 percent hold the description, quantity and amount in that
        // order; each item below adds exactly three cells to keep rows aligned.
        Table t = new Table(UnitValue.createPercentArray(new float[]{50, 15, 35})).useAllAvailableWidth();

        Cell h1 = new Cell().add(new Paragraph("ΠΕΡΙΓΡΑΦΗ").setFont(boldFont).setFontSize(9).setFontColor(ColorConstants.WHITE)).setBackgroundColor(BRAND_RED).setBorder(Border.NO_BORDER).setPadding(5);
        Cell h2 = new Cell().add(new Paragraph("ΤΕΜ.").setFont(boldFont).setFontSize(9).setFontColor(ColorConstants.WHITE)).setBackgroundColor(BRAND_RED).setBorder(Border.NO_BORDER).setPadding(5).setTextAlignment(TextAlignment.CENTER);
        Cell h3 = new Cell().add(new Paragraph("ΠΟΣΟ").setFont(boldFont).setFontSize(9).setFontColor(ColorConstants.WHITE)).setBackgroundColor(BRAND_RED).setBorder(Border.NO_BORDER).setPadding(5).setTextAlignment(TextAlignment.RIGHT);

        t.addHeaderCell(h1); t.addHeaderCell(h2); t.addHeaderCell(h3);

        int count = 0;
        for (ReportSummaryItem item : items) {
            Cell c1 = new Cell().add(new Paragraph(item.name).setFont(font).setFontSize(9)).setBorder(Border.NO_BORDER).setPadding(4);

            // A null or non-positive quantity shows "-". Any other quantity is rounded to a whole
            // number, so 2.6 prints as "3".
            String qtyStr = (item.totalQuantity != null && item.totalQuantity > 0) ? String.format(Locale.US, "%.0f", item.totalQuantity) : "-";
            Cell c2 = new Cell().add(new Paragraph(qtyStr).setFont(font).setFontSize(9)).setBorder(Border.NO_BORDER).setPadding(4).setTextAlignment(TextAlignment.CENTER);

            Cell c3 = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f €", item.totalAmount)).setFont(boldFont).setFontSize(9)).setBorder(Border.NO_BORDER).setPadding(4).setTextAlignment(TextAlignment.RIGHT);

            // count starts at 0 and is raised only after the cells are added, so the 2nd, 4th and
            // later even-numbered rows get the light gray background.
            if (count % 2 == 1) {
                c1.setBackgroundColor(new DeviceRgb(245, 245, 245));
                c2.setBackgroundColor(new DeviceRgb(245, 245, 245));
                c3.setBackgroundColor(new DeviceRgb(245, 245, 245));
            }
            t.addCell(c1); t.addCell(c2); t.addCell(c3);
            count++;
        }
        doc.add(t.setMarginBottom(10));
    }

    /**
     * Labels keep the default left alignment; values are right-aligned so the amounts line up in
     * their column.
     */
    private void addStyledCell(Table t, String txt, PdfFont font, int size, boolean isLabel) {
        Cell cell = new Cell().add(new Paragraph(txt).setFont(font).setFontSize(size)).setPadding(6);
        cell.setBorder(new SolidBorder(ColorConstants.LIGHT_GRAY, 0.5f));
        if (!isLabel) cell.setTextAlignment(TextAlignment.RIGHT);
        t.addCell(cell);
    }

    /**
     * The stream is closed by try-with-resources even when font creation throws. iText is asked to
     * prefer embedding the font in the PDF.
     */
    private PdfFont loadFont(Context context, String path) throws IOException {
        try (InputStream is = context.getAssets().open(path)) {
            byte[] fontBytes = new byte[is.available()];
            int off = 0, n;
            while (off < fontBytes.length && (n = is.read(fontBytes, off, fontBytes.length - off)) > 0) off += n;
            return PdfFontFactory.createFont(fontBytes, PdfFontFactory.EmbeddingStrategy.PREFER_EMBEDDED);
        }
    }
}
