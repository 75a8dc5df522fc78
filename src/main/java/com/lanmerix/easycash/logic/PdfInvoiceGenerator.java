/*
 * Builds an A4 invoice PDF in the app's external cache directory from a sale, its items and an
 * optional customer and customer branch, and pulls company, issuer branch, logo, colour and footer
 * settings from the default shared preferences. createPdf opens the iText document, loads the two
 * embedded Roboto fonts and sets the shared BRAND_COLOR. It then calls the header, items and
 * totals builders in that fixed order, so the content flows down the page in the order it is
 * added. Every section title bar reads BRAND_COLOR, so it must be set before any builder runs.
 * Lookup helpers turn stored dispatch purpose, receiving note purpose and withholding category
 * codes into printed labels, and fall back to the raw code or to no label.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.models.BankAccount;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.utils.BankAccountStore;
import com.lanmerix.easycash.utils.GsonHolder;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.draw.SolidLine;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.IElement;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.LineSeparator;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Generator for PDF invoices.
 * Uses iText with Roboto fonts for Greek language support.
 */
public class PdfInvoiceGenerator {

    /**
     * Log tag shared by the Log and LogHelper calls in this class.
     */
    private static final String TAG = "PdfInvoiceGenerator";

    /**
     * Asset paths that loadFont opens through the AssetManager; if either asset is missing,
     * createPdf throws IOException before any content is written.
     */
    private static final String FONT_REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String FONT_BOLD = "fonts/Roboto-Bold.ttf";


    /**
     * Light gray used for alternating item rows, the issuer branch band, the VAT analysis header
     * and the background of the payable amount.
     */
    private static final DeviceRgb HEADER_GRAY = new DeviceRgb(240, 240, 240);
    /**
     * Both addSectionTitle overloads read this field. Because it is static, every instance shares
     * it, and it holds whatever colour the most recent createPdf call parsed.
     */
    private static DeviceRgb BRAND_COLOR; // Set from preferences, falling back to the brand color resource

    /**
     * The output name comes from invoiceMark. A null sale gives "invoice-unknown.pdf", and a sale
     * whose mark is null gives "invoice-null.pdf" through string concatenation. Two calls with the
     * same mark write to the same path.
     */
    public File createPdf(@NonNull Context context, @Nullable Sale sale, @Nullable List<SaleItem> items, @Nullable Customer customer, @Nullable CustomerBranch branch) throws IOException {
        File outputFile = new File(context.getExternalCacheDir(), "invoice-" + (sale != null ? sale.invoiceMark : "unknown") + ".pdf");
        PdfWriter writer = new PdfWriter(outputFile);
        try {
            PdfDocument pdf = new PdfDocument(writer);
            Document doc = new Document(pdf, PageSize.A4);
            // Sets a 12-point margin on every side, which leaves the tables with the full A4 width
            // minus 24 points.
            doc.setMargins(12, 12, 12, 12);

            PdfFont font = loadFont(context, FONT_REGULAR);
            PdfFont boldFont = loadFont(context, FONT_BOLD);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This must run before addHeaderAndDetails, because the first section title already paints
            // with BRAND_COLOR.
            BRAND_COLOR = parseColorFromPrefs(context, prefs);

            addHeaderAndDetails(doc, prefs, sale, customer, branch, font, boldFont, context);
            addItemsTable(doc, items, font, boldFont);
            addTotalsAndFooter(doc, sale, items, font, boldFont, prefs, context);

            // Closing the layout Document flushes the pending layout and closes the PdfDocument and
            // its writer, which is what finishes the file on disk. The File is returned only after
            // this step.
            doc.close();
        } catch (IOException | RuntimeException e) {
            try {
                writer.close();
            } catch (Exception ignored) {
            }
            outputFile.delete();
            throw e;
        }
        LogHelper.d(TAG, "PDF created at: " + outputFile.getAbsolutePath());
        return outputFile;
    }

    /**
     * Sizes the buffer from available(), reads until it is full and hands the bytes to iText.
     * PREFER_EMBEDDED embeds the glyphs, so the Greek text renders on viewers that do not have
     * Roboto installed.
     */
    private PdfFont loadFont(@NonNull Context context, @NonNull String fontPath) throws IOException {
        try (InputStream is = context.getAssets().open(fontPath)) {
            byte[] data = new byte[is.available()];
            int off = 0, n;
            while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) off += n;
            return PdfFontFactory.createFont(data, PdfFontFactory.EmbeddingStrategy.PREFER_EMBEDDED);
        }
    }

    /**
     * Adds three blocks in order. The first is a logo and company table, the second an optional
     * issuer branch band, and the third a title bar followed by a three-column table of document
     * info, document details and customer details.
     */
    private void addHeaderAndDetails(@NonNull Document doc, @NonNull SharedPreferences prefs, @Nullable Sale sale, @Nullable Customer customer, @Nullable CustomerBranch branch, @NonNull PdfFont font, @NonNull PdfFont boldFont, @NonNull Context context) {
        // The logo column takes 20% of the width and the company details take the remaining 80%.
        Table mainHeaderTable = new Table(UnitValue.createPercentArray(new float[]{20, 80})).useAllAvailableWidth();
        mainHeaderTable.setMarginBottom(5);

        Cell logoCell = new Cell().setBorder(Border.NO_BORDER);
        // The preference holds a URI string. When it is absent, the empty logo cell is still added
        // so that the company cell stays in the right-hand 80% column.
        String logoUriString = prefs.getString("pref_logo_pdf", null);
        if (logoUriString != null) {
            try {
                Uri logoUri = Uri.parse(logoUriString);
                InputStream logoStream = context.getContentResolver().openInputStream(logoUri);
                ByteArrayOutputStream logoOut = new ByteArrayOutputStream();
                byte[] logoBuffer = new byte[8192];
                int logoRead;
                while ((logoRead = logoStream.read(logoBuffer)) != -1) {
                    logoOut.write(logoBuffer, 0, logoRead);
                }
                logoStream.close();
                byte[] logoBytes = logoOut.toByteArray();

                // scaleToFit keeps the aspect ratio while fitting the logo inside 200 by 100
                // points.
                Image logo = new Image(ImageDataFactory.create(logoBytes)).scaleToFit(200, 100);
                logoCell.add(logo);
            } catch (Exception e) {
                Log.e(TAG, "Failed to load PDF logo from URI", e);
            }
        }
        mainHeaderTable.addCell(logoCell);

        Cell companyDetailsCell = new Cell().setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT);
        // Falls back to a Greek placeholder company name when the setting has never been saved.
        companyDetailsCell.add(new Paragraph(prefs.getString("company_name", "Επωνυμία Επιχείρησης")).setFont(boldFont).setFontSize(9));
        String companyProfession = prefs.getString("company_profession", "");
        if (!companyProfession.isEmpty()) {
            companyDetailsCell.add(new Paragraph(companyProfession).setFont(font).setFontSize(7));
        }
        // The parts are joined whether or not they are set. With every part empty, the line prints
        // only the joining spaces and the comma.
        String address = prefs.getString("company_street", "") + " " + prefs.getString("company_street_number", "") + ", " + prefs.getString("company_postal_code", "") + " " + prefs.getString("company_city", "");
        companyDetailsCell.add(new Paragraph(address).setFont(font).setFontSize(7));
        companyDetailsCell.add(new Paragraph("ΑΦΜ: " + prefs.getString("company_vat_number", "") + " - ΔΟΥ: " + prefs.getString("company_tax_office", "")).setFont(font).setFontSize(7));
        companyDetailsCell.add(new Paragraph("Τηλ: " + prefs.getString("company_phone", "") + " | Email: " + prefs.getString("company_email", "")).setFont(font).setFontSize(7));
        mainHeaderTable.addCell(companyDetailsCell);

        doc.add(mainHeaderTable);

        // Issuer Branch Details
        if (prefs.getBoolean("issuer_branch_active", false)) {
            Table branchTable = new Table(UnitValue.createPercentArray(new float[]{100})).useAllAvailableWidth();
            branchTable.setMarginBottom(3);
            Cell branchCell = new Cell().setBorder(Border.NO_BORDER).setPadding(2);
            branchCell.setBackgroundColor(HEADER_GRAY);

            // Each branch value defaults to an empty string, so an active but unfilled branch
            // still prints its fixed label and separators.
            String branchNum = prefs.getString("issuer_branch_number", "");
            String branchName = prefs.getString("issuer_branch_name", "");
            String branchStreet = prefs.getString("issuer_branch_street", "") + " " + prefs.getString("issuer_branch_street_number", "");
            String branchCity = prefs.getString("issuer_branch_city", "") + " - " + prefs.getString("issuer_branch_postal_code", "");
            String branchPhone = prefs.getString("issuer_branch_phone", "");

            branchCell.add(new Paragraph("ΥΠΟΚΑΤΑΣΤΗΜΑ " + branchNum + " - " + branchName).setFont(boldFont).setFontSize(7));
            branchCell.add(new Paragraph(branchStreet + ", " + branchCity).setFont(font).setFontSize(6));
            // The phone line is the only branch line that is left out when its value is empty.
            if (!branchPhone.isEmpty()) {
                branchCell.add(new Paragraph("Τηλ: " + branchPhone).setFont(font).setFontSize(6));
            }
            branchTable.addCell(branchCell);
            doc.add(branchTable);
        }

        addSectionTitle(doc, "ΠΑΡΑΣΤΑΤΙΚΟ", boldFont);

        // The column widths 33, 33 and 34 add up to 100 percent across the three detail columns.
        Table detailsTable = new Table(UnitValue.createPercentArray(new float[]{33, 33, 34})).useAllAvailableWidth();
        detailsTable.setMarginBottom(5);

        Cell docInfoCell = new Cell().setBorder(Border.NO_BORDER).setPadding(2);
        // With a null sale, this cell is left empty but is still added, which keeps the table at
        // three cells per row.
        if (sale != null) {
            docInfoCell.add(new Paragraph(sale.documentTypeName).setFont(boldFont).setFontSize(8));
            docInfoCell.add(new Paragraph("Σειρά: " + sale.documentTypeSeries).setFont(font).setFontSize(7));
            docInfoCell.add(new Paragraph("Αρ. Παραστατικού: " + sale.documentNumber).setFont(font).setFontSize(7));
            // Date and time are formatted separately from the same timestamp using the device
            // default locale, for example dd/MM/yyyy and then HH:mm:ss.
            docInfoCell.add(new Paragraph("Ημερομηνία: " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(sale.timestamp)).setFont(font).setFontSize(7));
            docInfoCell.add(new Paragraph("Ώρα: " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(sale.timestamp)).setFont(font).setFontSize(7));
        }
        detailsTable.addCell(docInfoCell);

        Cell docDetailsCell = new Cell().setBorder(Border.NO_BORDER).setPadding(2);
        docDetailsCell.add(new Paragraph("ΣΤΟΙΧΕΙΑ ΠΑΡΑΣΤΑΤΙΚΟΥ").setFont(boldFont).setFontSize(7).setMarginBottom(2));
        // These loading and destination lines are fixed text and are printed on every document,
        // whatever the sale holds.
        docDetailsCell.add(new Paragraph("Τύπος Φόρτωσης: ΕΔΡΑ ΜΑΣ").setFont(font).setFontSize(6));
        docDetailsCell.add(new Paragraph("Τύπος Προορισμού: ΕΔΡΑ ΤΟΥΣ").setFont(font).setFontSize(6));
        if (sale != null) {
            docDetailsCell.add(new Paragraph("Τρόπος Πληρωμής: " + sale.paymentMethodName).setFont(font).setFontSize(6));

            // Dispatch details depend on the document type's behavior
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(sale.documentTypeCode);
            // A type code with no registered behavior makes all three flags false, so no dispatch
            // lines are printed.
            boolean allowsDispatch = behavior != null && behavior.allowsDispatchDetails();
            boolean isDeliveryNote = behavior != null && behavior.isDeliveryNote();
            boolean requiresReceivingNotePurpose = behavior != null && behavior.requiresReceivingNotePurpose();

            if (allowsDispatch) {
                if (isDeliveryNote) {
                    // For delivery notes, the purpose and the plate are each printed whenever they
                    // are non-empty, independently of each other.
                    if (sale.movePurpose != null && !sale.movePurpose.isEmpty()) {
                        String purposeDesc = getMovePurposeDescriptionPdf(context, sale.movePurpose);
                        docDetailsCell.add(new Paragraph("Σκοπός Διακίνησης: " + purposeDesc).setFont(font).setFontSize(6));
                    }
                    if (sale.vehicleNumber != null && !sale.vehicleNumber.isEmpty()) {
                        docDetailsCell.add(new Paragraph("Πινακίδα Οχήματος: " + sale.vehicleNumber).setFont(font).setFontSize(6));
                    }
                } else if (requiresReceivingNotePurpose) {
                    // A purpose of zero or less is treated as unset and prints nothing.
                    if (sale.receivingNotePurpose > 0) {
                        String purposeDesc = getReceivingNotePurposeDescriptionPdf(context, sale.receivingNotePurpose);
                        docDetailsCell.add(new Paragraph("Αιτία Έκδοσης ΔΠΠ: " + purposeDesc).setFont(font).setFontSize(6));
                    }
                } else {
                    boolean hasVehicle = sale.vehicleNumber != null && !sale.vehicleNumber.isEmpty();
                    // Purpose code "1" is printed only when a vehicle plate is present. For
                    // example, "1" with no plate prints nothing, "1" with a plate prints both
                    // lines, and "3" with no plate prints only the purpose.
                    if (sale.movePurpose != null && !sale.movePurpose.isEmpty() && (!"1".equals(sale.movePurpose) || hasVehicle)) {
                        String purposeDesc = getMovePurposeDescriptionPdf(context, sale.movePurpose);
                        docDetailsCell.add(new Paragraph("Σκοπός Διακίνησης: " + purposeDesc).setFont(font).setFontSize(6));
                    }
                    if (hasVehicle) {
                        docDetailsCell.add(new Paragraph("Πινακίδα Οχήματος: " + sale.vehicleNumber).setFont(font).setFontSize(6));
                    }
                }
            }
        }
        detailsTable.addCell(docDetailsCell);

        Cell customerCell = new Cell().setBorder(Border.NO_BORDER).setPadding(2);
        customerCell.add(new Paragraph("ΣΤΟΙΧΕΙΑ ΠΕΛΑΤΗ").setFont(boldFont).setFontSize(7).setMarginBottom(2));
        if (customer != null) {
            customerCell.add(new Paragraph("ΕΠΩΝΥΜΙΑ: " + customer.name).setFont(font).setFontSize(7));
            String customerProfession = customer.getProfession();
            if (customerProfession != null && !customerProfession.isEmpty()) {
                customerCell.add(new Paragraph("ΕΠΑΓΓΕΛΜΑ: " + customerProfession).setFont(font).setFontSize(6));
            }
            // A selected branch replaces the customer's address and city, but the tax number and
            // tax authority always come from the customer.
            String customerAddress = branch != null ? (branch.street + " " + branch.streetNumber + ", " + branch.postalCode + " " + branch.city) : (customer.street + " " + customer.streetNumber + ", " + customer.postalCode + " " + customer.city);
            customerCell.add(new Paragraph("ΔΙΕΥΘΥΝΣΗ: " + customerAddress).setFont(font).setFontSize(6));
            customerCell.add(new Paragraph("ΑΦΜ: " + customer.afm).setFont(font).setFontSize(6));
            customerCell.add(new Paragraph("ΔΟΥ: " + customer.taxAuthority).setFont(font).setFontSize(6));
            customerCell.add(new Paragraph("ΠΟΛΗ: " + (branch != null ? branch.city : customer.city)).setFont(font).setFontSize(6));

            // Any nonzero balance is printed, including a negative one, in red bold. Locale.US
            // forces a dot as the decimal separator, for example "12.50".
            if (customer.getOutstandingBalance() != 0) {
                customerCell.add(new Paragraph(String.format(Locale.US, "Υπόλοιπο: %.2f €", customer.getOutstandingBalance()))
                        .setFont(boldFont).setFontSize(6).setFontColor(ColorConstants.RED));
            }
        } else {
            // Without a customer, the block shows only a generic retail customer label.
            customerCell.add(new Paragraph("Πελάτης Λιανικής").setFont(font).setFontSize(7));
        }
        detailsTable.addCell(customerCell);

        doc.add(detailsTable);
    }

    /**
     * This is the document-level title bar: 10-point white bold text on BRAND_COLOR. An argument
     * typed as Document always binds to this overload, and Cell arguments go to the 7-point
     * IElement overload further down.
     */
    private void addSectionTitle(@NonNull Document doc, @NonNull String titleText, @NonNull PdfFont boldFont) {
        Paragraph title = new Paragraph(titleText)
                .setFont(boldFont)
                .setFontSize(10)
                .setFontColor(ColorConstants.WHITE)
                .setTextAlignment(TextAlignment.CENTER)
                .setPaddingTop(4)
                .setPaddingBottom(4)
                .setBackgroundColor(BRAND_COLOR)
                .setMarginBottom(5);
        doc.add(title);
    }

    /**
     * Adds an item table with five columns sized 50, 10, 12, 12 and 16 percent: description,
     * quantity, unit price, value and VAT.
     */
    private void addItemsTable(@NonNull Document doc, @Nullable List<SaleItem> items, @NonNull PdfFont font, @NonNull PdfFont boldFont) {
        addSectionTitle(doc, "ΑΙΤΙΟΛΟΓΙΑ", boldFont);

        float[] columnWidths = {50, 10, 12, 12, 16};
        Table table = new Table(UnitValue.createPercentArray(columnWidths)).useAllAvailableWidth();
        table.setMarginBottom(3);

        String[] headers = {"ΠΕΡΙΓΡΑΦΗ", "ΠΟΣΟΤΗΤΑ", "ΤΙΜΗ ΜΟΝ.", "ΑΞΙΑ", "ΦΠΑ"};
        for (String h : headers) {
            Cell hcell = new Cell().add(new Paragraph(h).setFont(boldFont).setFontSize(7));
            hcell.setBorder(Border.NO_BORDER);
            hcell.setTextAlignment(TextAlignment.CENTER);
            hcell.setPadding(2);
            // Header cells go through addHeaderCell, so iText repeats them at the top of each page
            // when the table splits.
            table.addHeaderCell(hcell);
        }

        if (items == null || items.isEmpty()) {
            // The Cell(1, 5) span covers all five columns, so the single placeholder row is
            // complete.
            Cell empty = new Cell(1, 5).add(new Paragraph("Δεν υπάρχουν είδη").setFont(font));
            empty.setPadding(4).setBorder(Border.NO_BORDER);
            table.addCell(empty);
        } else {
            // Counts the rows that have been added. Odd indexes get the gray background, which
            // gives alternating stripes starting with the second item.
            int index = 0;
            for (SaleItem item : items) {
                // Description cell with notes and discount lines
                String descText = item.name;
                if (item.notes != null && !item.notes.isEmpty()) {
                    descText += "\n" + item.notes;
                }
                // The 0.005 threshold hides discounts that would print as 0.00 at two decimals;
                // for example, 0.004 is not shown.
                if (item.getDiscountAmount() >= DiscountRules.AMOUNT_EPSILON) {
                    descText += "\nΈκπτωση " + String.format(Locale.US, "%.2f", item.getDiscountPercentage()) + "% (-" + String.format(Locale.US, "%.2f", item.getDiscountAmount()) + ")";
                }
                Cell descCell = new Cell().add(new Paragraph(descText).setFont(font).setFontSize(7));

                Cell qtyCell = new Cell().add(new Paragraph(String.valueOf(item.quantity)).setFont(font).setFontSize(7));
                qtyCell.setTextAlignment(TextAlignment.RIGHT);

                // The unit price column shows getUnitNetPriceBeforeDiscount, while the value
                // column shows getNetTotalAmount. When a discount line is printed, quantity times
                // price therefore need not match the value.
                double unitPrice = item.getUnitNetPriceBeforeDiscount();
                Cell unitPriceCell = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f", unitPrice)).setFont(font).setFontSize(7));
                unitPriceCell.setTextAlignment(TextAlignment.RIGHT);

                Cell totalCell = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f", item.getNetTotalAmount())).setFont(font).setFontSize(7));
                totalCell.setTextAlignment(TextAlignment.RIGHT);
                // The VAT rate is read as a fraction and multiplied by 100. For example, 0.24
                // prints as "24%" through %.0f and the literal %%, while zero or a negative rate
                // prints "-".
                String vatText = item.getVatPercentage() > 0 ? String.format(Locale.US, "%.0f%%", item.getVatPercentage() * 100) : "-";
                Cell vatCell = new Cell().add(new Paragraph(vatText).setFont(font).setFontSize(7));
                vatCell.setTextAlignment(TextAlignment.RIGHT);

                // Applies the same borderless style, padding and stripe colour to all five cells,
                // so each row looks uniform.
                for (Cell c : new Cell[]{descCell, qtyCell, unitPriceCell, totalCell, vatCell}) {
                    c.setBorder(Border.NO_BORDER);
                    c.setPadding(2);
                    if (index % 2 == 1) c.setBackgroundColor(HEADER_GRAY);
                }
                table.addCell(descCell);
                table.addCell(qtyCell);
                table.addCell(unitPriceCell);
                table.addCell(totalCell);
                table.addCell(vatCell);
                index++;
            }
        }
        doc.add(table);
    }

    /**
     * Adds, in order: a rule, a two-column block with the QR code on the left and totals on the
     * right, optional POS details, the VAT analysis, comments, a blank line with an empty brand
     * bar, the subtitle, provider info and bank accounts.
     */
    private void addTotalsAndFooter(@NonNull Document doc, @Nullable Sale sale, @Nullable List<SaleItem> items, @NonNull PdfFont font, @NonNull PdfFont boldFont, @NonNull SharedPreferences prefs, @NonNull Context context) {
        // The item loop feeds only the pre-discount and discount rows. The net, VAT and gross rows
        // come straight from the sale fields, not from the items.
        double totalOriginalNet = 0;
        double totalDiscountAmount = 0;
        if (items != null) {
            for (SaleItem item : items) {
                totalOriginalNet += item.getOriginalNetTotalAmount();
                totalDiscountAmount += item.getDiscountAmount();
            }
        }
        // Uses the same 0.005 threshold as the item lines, so summed discounts that would show as
        // 0.00 hide both pre-discount rows.
        boolean hasDiscount = totalDiscountAmount >= DiscountRules.AMOUNT_EPSILON;

        LineSeparator line = new LineSeparator(new SolidLine(0.5f));
        doc.add(line);

        Table mainTotalsTable = new Table(UnitValue.createPercentArray(new float[]{40, 60})).useAllAvailableWidth();
        mainTotalsTable.setMarginTop(3);

        Cell myDataCell = new Cell().setBorder(Border.NO_BORDER).setPadding(2);
        // Passing a Cell selects the smaller 7-point title overload, which fits the narrow left
        // column.
        addSectionTitle(myDataCell, "myDATA", boldFont);

        String qrUrl = sale != null && sale.qrUrl != null ? sale.qrUrl : "";
        if (!qrUrl.isEmpty()) {
            try {
                // Requests a 100 by 100 QR matrix. The pixel loops use the returned matrix's own
                // width and height, and the image is then drawn at 70 by 70 points.
                BitMatrix matrix = new MultiFormatWriter().encode(qrUrl, BarcodeFormat.QR_CODE, 100, 100);
                // RGB_565 is enough here, because every pixel is set either to pure black or to
                // pure white.
                Bitmap bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The PNG bytes are lossless, so the QR modules stay sharp. iText builds its image
                // from those bytes.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                Image qrImage = new Image(ImageDataFactory.create(bos.toByteArray()));
                qrImage.setWidth(70).setHeight(70);
                myDataCell.add(qrImage.setHorizontalAlignment(com.itextpdf.layout.properties.HorizontalAlignment.CENTER));

                // The sale cannot be null here, because a non-empty qrUrl can only have come from
                // a non-null sale. Missing mark or UID values print as "-".
                String mark = sale.invoiceMark != null ? sale.invoiceMark : "-";
                String uid = sale.invoiceUid != null ? sale.invoiceUid : "-";
                myDataCell.add(new Paragraph("MARK: " + mark).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
                myDataCell.add(new Paragraph("UID: " + uid).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
            } catch (WriterException e) {
                Log.e(TAG, "QR generation failed", e);
                myDataCell.add(new Paragraph("QR unavailable").setFont(font));
            }
        } else {
            myDataCell.add(new Paragraph("myDATA στοιχεία μη διαθέσιμα").setFont(font));
        }
        mainTotalsTable.addCell(myDataCell);

        Cell detailedTotalsCell = new Cell().setBorder(Border.NO_BORDER).setPadding(2);
        // Label and value take 60% and 40% of the inner table, which sits inside the 60%
        // right-hand cell of the outer table.
        Table totalsTable = new Table(UnitValue.createPercentArray(new float[]{60, 40}));

        // Rows are collected as label and value pairs and rendered by one loop. The cast back to
        // Paragraph holds because only Paragraphs are ever stored.
        List<IElement[]> rows = new ArrayList<>();
        // For example, items with an original net of 100.00 and a discount of 10.00 add rows
        // showing "100.00 €" and "-10.00 €" ahead of the sale's own net value.
        if (hasDiscount) {
            rows.add(new IElement[]{new Paragraph("ΚΑΘΑΡΗ ΑΞΙΑ (ΠΡΟ ΕΚΠΤΩΣΕΩΣ)").setFont(font).setFontSize(7), new Paragraph(String.format(Locale.US, "%.2f €", totalOriginalNet)).setFont(font).setFontSize(7)});
            rows.add(new IElement[]{new Paragraph("ΕΚΠΤΩΣΗ").setFont(font).setFontSize(7), new Paragraph("-" + String.format(Locale.US, "%.2f €", totalDiscountAmount)).setFont(font).setFontSize(7)});
        }
        rows.add(new IElement[]{new Paragraph("ΚΑΘΑΡΗ ΑΞΙΑ").setFont(font).setFontSize(7), new Paragraph(String.format(Locale.US, "%.2f €", sale != null ? sale.totalNetValue : 0.0)).setFont(font).setFontSize(7)});
        rows.add(new IElement[]{new Paragraph("ΦΠΑ").setFont(font).setFontSize(7), new Paragraph(String.format(Locale.US, "%.2f €", sale != null ? sale.totalVatAmount : 0.0)).setFont(font).setFontSize(7)});

        // Add withholding tax line if present
        if (sale != null && sale.withheldAmount != null && sale.withheldAmount > 0) {
            // An unknown or null category leaves the label without a parenthesis. The percent
            // prints with one decimal, for example 20 prints as "20.0%", and the amount is shown
            // with a minus sign.
            String categoryDesc = getWithholdingCategoryDescription(sale.withholdingTaxCategory);
            String label = "ΠΑΡΑΚΡΑΤΗΣΗ";
            if (categoryDesc != null) {
                label += " (" + categoryDesc + ")";
            }
            if (sale.withholdingTaxPercent != null) {
                label += " " + String.format(Locale.US, "%.1f%%", sale.withholdingTaxPercent);
            }
            rows.add(new IElement[]{new Paragraph(label).setFont(font).setFontSize(7), new Paragraph("-" + String.format(Locale.US, "%.2f €", sale.withheldAmount)).setFont(font).setFontSize(7)});
        }

        // Both the final value row and the payable row print sale.totalGrossAmount. The withheld
        // line above does not change the figure shown here.
        rows.add(new IElement[]{new Paragraph("ΤΕΛΙΚΗ ΑΞΙΑ").setFont(boldFont).setFontSize(7), new Paragraph(String.format(Locale.US, "%.2f €", sale != null ? sale.totalGrossAmount : 0.0)).setFont(boldFont).setFontSize(7)});

        for (IElement[] row : rows) {
            Cell labelCell = new Cell().add((Paragraph) row[0]).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT).setPadding(1);
            Cell valueCell = new Cell().add((Paragraph) row[1]).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT).setPadding(1);
            totalsTable.addCell(labelCell);
            totalsTable.addCell(valueCell);
        }

        // The payable row is added after the loop, so it always sits below any withholding row. It
        // uses a larger font and a gray value background.
        Cell finalLabelCell = new Cell().add(new Paragraph("ΠΛΗΡΩΤΕΟ ΠΟΣΟ").setFont(boldFont).setFontSize(8)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT).setPadding(3);
        Cell finalValueCell = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f €", sale != null ? sale.totalGrossAmount : 0.0)).setFont(boldFont).setFontSize(8)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT).setPadding(3).setBackgroundColor(HEADER_GRAY);
        totalsTable.addCell(finalLabelCell);
        totalsTable.addCell(finalValueCell);

        // Tips are shown as a separate row after the payable amount and are not added into it.
        if (sale != null && sale.tipAmount > 0) {
            Cell tipLabelCell = new Cell().add(new Paragraph("TIPS").setFont(font).setFontSize(7)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT).setPadding(1);
            Cell tipValueCell = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f €", sale.tipAmount)).setFont(font).setFontSize(7)).setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.RIGHT).setPadding(1);
            totalsTable.addCell(tipLabelCell);
            totalsTable.addCell(tipValueCell);
        }

        detailedTotalsCell.add(totalsTable);
        mainTotalsTable.addCell(detailedTotalsCell);
        doc.add(mainTotalsTable);

        // The stored JSON is parsed with Gson. The title is added only after parsing succeeds, so
        // a parse failure logs the error and leaves out the whole POS section.
        if (sale != null && sale.providerDetailsJson != null && !sale.providerDetailsJson.isEmpty()) {
            try {
                POSTransactionDetails pos = GsonHolder.get().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
                addSectionTitle(doc, "ΣΤΟΙΧΕΙΑ POS", boldFont);
                Table posTable = new Table(UnitValue.createPercentArray(new float[]{50, 50})).useAllAvailableWidth();
                posTable.setMarginBottom(3);

                if (pos.getCardPAN() != null) addPosRow(posTable, "Card PAN", pos.getCardPAN(), font);
                if (pos.getCardType() != null) addPosRow(posTable, "Card Type", pos.getCardType(), font);
                if (pos.getTid() != null) addPosRow(posTable, "TID", pos.getTid(), font);
                if (pos.getRrn() != null) addPosRow(posTable, "RRN", pos.getRrn(), font);
                if (pos.getAuthCode() != null) addPosRow(posTable, "Auth Code", pos.getAuthCode(), font);
                if (pos.getTransactionId() != null) addPosRow(posTable, "Transaction ID", pos.getTransactionId(), font);
                if (pos.getCustomerReference() != null && !pos.getCustomerReference().isEmpty()) addPosRow(posTable, "Reference", pos.getCustomerReference(), font);
                // A STAN of zero is treated as absent.
                if (pos.getStan() != 0) addPosRow(posTable, "STAN", String.valueOf(pos.getStan()), font);

                // POS amounts are held in minor units and divided by 100, so 1250 prints as "12.50
                // €".
                if (pos.getAmount() > 0) addPosRow(posTable, "Ποσό POS", String.format(Locale.US, "%.2f €", pos.getAmount() / 100.0), font);
                if (pos.getTipAmount() > 0) addPosRow(posTable, "Tip POS", String.format(Locale.US, "%.2f €", pos.getTipAmount() / 100.0), font);
                if (pos.isIris()) addPosRow(posTable, "IRIS", "ΝΑΙ", font);

                doc.add(posTable);
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse POS details", e);
            }
        }

        // The VAT analysis follows the POS block and comes before comments. It returns early on
        // its own when there is no VAT.
        addVatAnalysis(doc, sale, font, boldFont);

        if (sale != null && sale.comments != null && !sale.comments.isEmpty()) {
            addSectionTitle(doc, "ΣΧΟΛΙΑ", boldFont);
            doc.add(new Paragraph(sale.comments).setFont(font).setFontSize(7).setMarginBottom(3));
        }

        // A blank paragraph followed by an empty-text title bar draws a coloured divider above the
        // footer text.
        doc.add(new Paragraph("\n"));
        addSectionTitle(doc, "", boldFont);

        String subtitle = prefs.getString("receipt_subtitle", "");
        if (!subtitle.isEmpty()) {
            doc.add(new Paragraph(subtitle).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
        }

        // Add e-invoicing provider info if configured
        try {
            // The provider preference defaults to an empty string, so the uppercase call never
            // sees null. The returned info is split on "|" and needs at least five fields, with
            // the first matching the provider name case-insensitively. Fields two to five are each
            // printed only if non-empty. Any exception is swallowed so that the bank account
            // footer is still added.
            String providerName = prefs.getString("einvoicing_provider", "").toUpperCase();
            String info = com.lanmerix.easycash.utils.ConfigProvider.getSecondarySlug(context, "provider_info", providerName);
            if (!info.isEmpty()) {
                String[] parts = info.split("\\|");
                if (parts.length >= 5 && parts[0].equalsIgnoreCase(providerName)) {
                    if (!parts[1].isEmpty()) doc.add(new Paragraph("Πάροχος: " + parts[1]).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
                    if (!parts[2].isEmpty()) doc.add(new Paragraph(parts[2]).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
                    if (!parts[3].isEmpty()) doc.add(new Paragraph(parts[3]).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
                    if (!parts[4].isEmpty()) doc.add(new Paragraph("Άδεια: " + parts[4]).setFont(font).setFontSize(6).setTextAlignment(TextAlignment.CENTER));
                }
            }
        } catch (Exception ignored) {}

        // Add bank accounts
        List<BankAccount> bankAccounts = BankAccountStore.load(context);
        // One centred paragraph collects every bank account line, each ending in a newline.
        // Accounts reporting isEmpty() are skipped, and the paragraph is added even when no lines
        // were collected.
        Paragraph footer = new Paragraph()
                .setFont(font)
                .setFontSize(6)
                .setTextAlignment(TextAlignment.CENTER);

        for (BankAccount account : bankAccounts) {
            if (!account.isEmpty()) {
                String firstLine = account.getBankBeneficiaryLine();
                if (!firstLine.isEmpty()) {
                    footer.add(firstLine + "\n");
                }
                if (!account.getIban().isEmpty()) {
                    footer.add(account.getIban() + "\n");
                }
            }
        }

        doc.add(footer);
    }

    /**
     * This is the container-level title bar: 7 points, with smaller padding than the document
     * overload and a 3-point bottom margin. Containers other than a Document or a Cell get nothing
     * added.
     */
    private void addSectionTitle(@NonNull com.itextpdf.layout.element.IElement container, @NonNull String titleText, @NonNull PdfFont boldFont) {
        Paragraph title = new Paragraph(titleText)
                .setFont(boldFont)
                .setFontSize(7)
                .setFontColor(ColorConstants.WHITE)
                .setTextAlignment(TextAlignment.CENTER)
                .setPaddingTop(2)
                .setPaddingBottom(2)
                .setBackgroundColor(BRAND_COLOR);

        if (container instanceof Document) {
            ((Document) container).add(title.setMarginBottom(3));
        } else if (container instanceof Cell) {
            ((Cell) container).add(title.setMarginBottom(3));
        }
    }

    /**
     * Reads the stored colour as an int and falls back to the brand_primary resource. Only the
     * red, green and blue channels are kept, so any alpha is dropped.
     */
    private DeviceRgb parseColorFromPrefs(@NonNull Context context, @NonNull SharedPreferences prefs) {
        int colorInt = prefs.getInt("pref_primary_color_pdf", ContextCompat.getColor(context, R.color.brand_primary));
        return new DeviceRgb(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));
    }

    /**
     * Adds one label and value pair as two borderless 8-point cells, which fills one row of the
     * two-column POS table.
     */
    private void addPosRow(@NonNull Table table, @NonNull String label, @NonNull String value, @NonNull PdfFont font) {
        Cell labelCell = new Cell().add(new Paragraph(label).setFont(font).setFontSize(8)).setBorder(Border.NO_BORDER).setPadding(2);
        Cell valueCell = new Cell().add(new Paragraph(value).setFont(font).setFontSize(8)).setBorder(Border.NO_BORDER).setPadding(2);
        table.addCell(labelCell);
        table.addCell(valueCell);
    }

    private void addVatAnalysis(@NonNull Document doc, @Nullable Sale sale, @NonNull PdfFont font, @NonNull PdfFont boldFont) {
        // Prints nothing for a null sale, and also when the VAT total is zero or negative.
        if (sale == null) return;
        double netValue = sale.totalNetValue;
        double vatAmount = sale.totalVatAmount;
        if (vatAmount <= 0) return;

        addSectionTitle(doc, "ΑΝΑΛΥΣΗ ΦΠΑ", boldFont);
        Table vatTable = new Table(UnitValue.createPercentArray(new float[]{25, 35, 40})).useAllAvailableWidth();
        vatTable.setMarginBottom(3);

        String[] headers = {"ΣΥΝΤΕΛΕΣΤΗΣ", "ΚΑΘΑΡΑ", "ΦΠΑ"};
        for (String h : headers) {
            Cell hcell = new Cell().add(new Paragraph(h).setFont(boldFont).setFontSize(6));
            hcell.setBorder(Border.NO_BORDER);
            hcell.setTextAlignment(TextAlignment.CENTER);
            hcell.setPadding(2);
            hcell.setBackgroundColor(HEADER_GRAY);
            vatTable.addHeaderCell(hcell);
        }

        // Prints a single total row built from the sale's net and VAT totals, labelled as a total
        // rather than split by rate.
        Cell rateCell = new Cell().add(new Paragraph("Σύνολο").setFont(font).setFontSize(6)).setBorder(Border.NO_BORDER).setPadding(1);
        Cell netCell = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f €", netValue)).setFont(font).setFontSize(6)).setBorder(Border.NO_BORDER).setPadding(1).setTextAlignment(TextAlignment.RIGHT);
        Cell vatCell = new Cell().add(new Paragraph(String.format(Locale.US, "%.2f €", vatAmount)).setFont(font).setFontSize(6)).setBorder(Border.NO_BORDER).setPadding(1).setTextAlignment(TextAlignment.RIGHT);

        vatTable.addCell(rateCell);
        vatTable.addCell(netCell);
        vatTable.addCell(vatCell);

        doc.add(vatTable);
    }

    /**
     * Gets withholding tax category description
     */
    @Nullable
    private String getWithholdingCategoryDescription(@Nullable String categoryCode) {
        // A null code or any code missing from the switch, such as "5", returns null, and the
        // caller then leaves out the parenthesised description.
        if (categoryCode == null) return null;
        switch (categoryCode) {
            case "1": return "Τόκοι";
            case "2": return "Δικαιώματα";
            case "3": return "Αμοιβές Συμβούλων";
            case "4": return "Τεχνικά Έργα";
            case "6": return "Λοιπά Αγαθά";
            case "7": return "Παροχή Υπηρεσιών";
            default: return null;
        }
    }

    // Helper to get localized Move Purpose description
    @NonNull
    private String getMovePurposeDescriptionPdf(@NonNull Context context, @Nullable String purposeCode) {
        // Matches the code against the configured values and returns the label at the same index,
        // so the entries array must be at least as long as the values array. An unmatched code is
        // returned as-is and printed raw.
        if (purposeCode == null) return "";
        String[] entries = com.lanmerix.easycash.utils.ConfigProvider.getLabels(context, "aade_move_purpose", R.array.aade_move_purpose_entries);
        String[] values = com.lanmerix.easycash.utils.ConfigProvider.getValues(context, "aade_move_purpose", R.array.aade_move_purpose_values);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(purposeCode)) return entries[i];
        }
        return purposeCode;
    }

    // Helper to get localized Receiving Note Purpose description
    @NonNull
    private String getReceivingNotePurposeDescriptionPdf(@NonNull Context context, int purposeCode) {
        // The int code is compared as a string, so 2 matches "2". When nothing matches, the number
        // itself is printed.
        String[] entries = com.lanmerix.easycash.utils.ConfigProvider.getLabels(context, "aade_receiving_note_purpose", R.array.aade_receiving_note_purpose_entries);
        String[] values = com.lanmerix.easycash.utils.ConfigProvider.getValues(context, "aade_receiving_note_purpose", R.array.aade_receiving_note_purpose_values);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(purposeCode))) return entries[i];
        }
        return String.valueOf(purposeCode);
    }
}
