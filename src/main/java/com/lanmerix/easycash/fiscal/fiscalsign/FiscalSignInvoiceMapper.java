/*
 * Converts the app's generic Invoice into the DTO type that the API's sendInvoice call takes, in
 * one static pass. Header and counterpart fields come first, then one row per line item with its
 * taxes gathered into a shared list, then numbered payments, four fixed unused other-part entries
 * and the summary totals. A DocumentTypeBehavior, looked up once by invoice type code, decides
 * whether currency, quantities, measurement units and dispatch details are filled. Numeric strings
 * that are missing or unparseable fall back to defaults through the parseInt overloads instead of
 * throwing. A missing or unparseable date falls back to the current moment.
 */
package com.lanmerix.easycash.fiscal.fiscalsign;

import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceDTO;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceOtherPart;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoicePayment;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceRow;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceTax;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Payment;
import com.lanmerix.easycash.fiscal.models.TaxLineItem;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static utility class that maps a generic {@link Invoice} into a
 * FiscalSign-specific {@link FiscalSignInvoiceDTO}.
 *
 * All taxes are flattened into {@link FiscalSignInvoiceTax} entries tied to
 * a line number via {@code forInvoiceRow}.
 */
public class FiscalSignInvoiceMapper {

    /**
     * Never returns null; genericInvoice itself must be non-null because it is dereferenced at
     * once, while null parts of it leave DTO fields unset or at defaults.
     */
    public static FiscalSignInvoiceDTO toFiscalSignInvoice(Invoice genericInvoice) {

        FiscalSignInvoiceDTO dto = new FiscalSignInvoiceDTO();

        // ── Top-level fields ────────────────────────────────────────

        // companyTIN mapping
        dto.companyTIN = genericInvoice.Issuer != null ? genericInvoice.Issuer.CompanyVatNumber : "";

        // isDelayedTransmition: set when movePurpose is "3"
        dto.isDelayedTransmition = genericInvoice.movePurpose != null && "3".equals(genericInvoice.movePurpose);

        // companyBranchNo
        dto.companyBranchNo = genericInvoice.Issuer != null ? parseInt(genericInvoice.Issuer.CompanyBranch, 0) : 0;

        // series
        dto.series = genericInvoice.InvoiceTypeSeries;

        // aa
        dto.aa = parseInt(genericInvoice.InvoiceTypeNumber, 0);

        // issueDate (ISO format) — merge with current time for DateTime precision
        try {
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // parse throws on unparseable text, and on a null InvoiceDate, so both cases land in
            // the catch below.
            Date parsedDate = inputSdf.parse(genericInvoice.InvoiceDate);
            if (parsedDate != null) {
                // Keeps the invoice's year, month and day but takes the time of day from the
                // current clock.
                parsedDate = mergeDateWithNow(parsedDate);
            } else {
                parsedDate = new Date();
            }
            SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            outputSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dto.issueDate = outputSdf.format(parsedDate);
        } catch (Exception e) {
            // Any parse failure sends the current moment rather than rejecting the invoice.
            SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            outputSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dto.issueDate = outputSdf.format(new Date());
        }

        // invoiceType
        dto.invoiceType = genericInvoice.InvoiceTypeCode;

        // correlatedInvoices
        dto.correlatedInvoices = genericInvoice.CorrelatedInvoices;

        // Resolve document behavior once for the whole mapping
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(genericInvoice.InvoiceTypeCode);
        // An unknown type code gives a null behavior, which counts as not a delivery note and also
        // turns off the quantity, measurement unit and dispatch mapping below.
        boolean isDelivery = behavior != null && behavior.isDeliveryNote();
        // isDelivery comes from the document type and isAlsoDeliveryForUs from the invoice; only
        // the invoice flag is sent as isDeliveryNote, but either one turns on the address copying.
        boolean isAlsoDeliveryForUs = genericInvoice.isAlsoDeliveryNote;

        // currency
        if (!isDelivery) {
            // Delivery-note types leave currency unset.
            dto.currency = genericInvoice.CurrencyCode;
        }

        // isDeliveryNote
        dto.isDeliveryNote = isAlsoDeliveryForUs;

        // Loading / delivery addresses for delivery notes
        if (isDelivery || isAlsoDeliveryForUs) {
            // Loading and delivery addresses are copied independently; a null address leaves its
            // four DTO fields unset.
            if (genericInvoice.otherDeliveryNoteHeader != null) {
                if (genericInvoice.otherDeliveryNoteHeader.loadingAddress != null) {
                    dto.loadingDeliveryCity = genericInvoice.otherDeliveryNoteHeader.loadingAddress.City;
                    dto.loadingDeliveryStreet = genericInvoice.otherDeliveryNoteHeader.loadingAddress.Street;
                    dto.loadingDeliveryStreetNo = genericInvoice.otherDeliveryNoteHeader.loadingAddress.Number;
                    dto.loadingDeliveryPostalCode = genericInvoice.otherDeliveryNoteHeader.loadingAddress.Postal;
                }
                if (genericInvoice.otherDeliveryNoteHeader.deliveryAddress != null) {
                    dto.shippingDeliveryCity = genericInvoice.otherDeliveryNoteHeader.deliveryAddress.City;
                    dto.shippingDeliveryStreet = genericInvoice.otherDeliveryNoteHeader.deliveryAddress.Street;
                    dto.shippingDeliveryStreetNo = genericInvoice.otherDeliveryNoteHeader.deliveryAddress.Number;
                    dto.shippingDeliveryPostalCode = genericInvoice.otherDeliveryNoteHeader.deliveryAddress.Postal;
                }
            }
        }

        // dispatchDateTime + vehicleNumber + movePurpose
        if (behavior != null && behavior.allowsDispatchDetails()) {
            if (genericInvoice.dispatchDate != null && genericInvoice.DispatchTime != null) {
                // Plain concatenation with a T separator and no parsing; if either part is null
                // the field stays unset.
                dto.dispatchDateTime = genericInvoice.dispatchDate + "T" + genericInvoice.DispatchTime;
            }

            dto.vehicleNumber = genericInvoice.vehicleNumber;

            if (genericInvoice.movePurpose != null) {
                // A non-numeric movePurpose becomes null here, while isDelayedTransmition above
                // compares the raw string with "3".
                dto.movePurpose = parseInt(genericInvoice.movePurpose, null);
            }
        }

        // emailToSend
        if (genericInvoice.Email != null && !genericInvoice.Email.isEmpty()) {
            // Only the first address in the Email list is sent; an empty list leaves emailToSend
            // unset.
            dto.emailToSend = genericInvoice.Email.get(0);
        }

        // hasCounterPart + counterpart details
        if (genericInvoice.Customer != null) {
            // True whenever a Customer object exists, even if all its fields are null.
            dto.hasCounterPart = true;
            dto.counterPartVatNumber = genericInvoice.Customer.CustomerVatNumber;
            // GR is used only when the whole address is missing; an address with a null
            // CountryCode sends null.
            dto.counterPartCountryCode = genericInvoice.Customer.CustomerAddress != null
                    ? genericInvoice.Customer.CustomerAddress.CountryCode
                    : "GR";
            // Missing or non-numeric branch gives null here, unlike the issuer branch above, which
            // gives 0.
            dto.counterPartBranchNo = parseInt(genericInvoice.Customer.CustomerBranch, null);
            dto.counterPartName = genericInvoice.Customer.CustomerName;
            // Name and title both come from CustomerName.
            dto.counterPartTitle = genericInvoice.Customer.CustomerName;

            if (genericInvoice.Customer.CustomerAddress != null) {
                dto.counterPartCity = genericInvoice.Customer.CustomerAddress.City;
                dto.counterPartStreet = genericInvoice.Customer.CustomerAddress.Street;
                dto.counterPartStreetNo = genericInvoice.Customer.CustomerAddress.Number;
                dto.counterPartPostalCode = genericInvoice.Customer.CustomerAddress.Postal;
            }

            dto.counterPartTaxOffice = genericInvoice.Customer.CustomerTaxAuthority;
        } else {
            // A null Customer leaves every counterPart field unset.
            dto.hasCounterPart = false;
        }

        // ── Invoice Rows & Taxes ─────────────────────────────────────

        if (genericInvoice.lstLineItem != null) {
            // With a null item list, rows and taxes both stay unset; with an empty list,
            // invoiceRows is empty and invoiceTaxes stays unset.
            dto.invoiceRows = new ArrayList<>();
            // Taxes for all rows go into this one list, which hasTaxType scans so that no derived
            // tax is added for a type already present on the same line number.
            List<FiscalSignInvoiceTax> taxes = new ArrayList<>();

            for (LineItem li : genericInvoice.lstLineItem) {
                FiscalSignInvoiceRow row = new FiscalSignInvoiceRow();

                // Map basic fields
                row.lineNumber = parseInt(li.LineNumber, 0);
                // The line number above falls back to 0 when missing or non-numeric, so such rows
                // share both the duplicate-tax check and the forInvoiceRow link.
                row.itemCode = li.Barcode;
                row.itemName = li.Name;
                row.justification = li.Notes;
                row.unitNetPrice = li.UnitPrice;

                // Net value from line total
                row.netValue = li.Total != null ? li.Total.doubleValue() : 0.0;

                // VAT category
                row.vatCategory = li.VATCategory != null ? parseInt(li.VATCategory, 1) : 1;
                // vatCategory above becomes 1 when missing or non-numeric and may be overwritten
                // for fee rows further down; a null VATAmount sends 0.0.
                row.vatAmount = li.VATAmount != null ? li.VATAmount.doubleValue() : 0.0;

                // Discount option — pass through
                row.discountOption = li.discountOption;

                // Quantity
                if (behavior != null && behavior.allowsQuantityPerLine()) {
                    // Quantity is sent only when the document type allows it; otherwise it stays
                    // unset.
                    row.quantity = li.Quantity;
                }

                // Measurement unit
                if (behavior != null && behavior.allowsMeasurementUnit() && li.MeasurementUnit != null) {
                    // A non-numeric unit gives null.
                    row.mu = parseInt(li.MeasurementUnit, null);
                }

                // VAT Exemption category (from VatExemptionReason)
                if (li.VatExemptionReason != null && !li.VatExemptionReason.isEmpty()
                        && !"NONE".equals(li.VatExemptionReason) && !"0".equals(li.VatExemptionReason)) {
                    // Blank, NONE and 0 mean no exemption; any other non-numeric text also yields
                    // null.
                    row.vatExemptionCategory = parseInt(li.VatExemptionReason, null);
                }

                // Classification category/type (nullable)
                if (li.IncomeCode != null) {
                    // IncomeCode takes precedence over incomeClassification, and in that case
                    // classificationType stays unset.
                    row.classificationCategory = li.IncomeCode;
                } else if (li.incomeClassification != null) {
                    row.classificationCategory = li.incomeClassification.classificationCategory;
                    row.classificationType = li.incomeClassification.classificationType;
                }

                // RecType
                if (li.RecType != null) {
                    row.recType = parseInt(li.RecType, null);
                    // The same RecType number fills both recType and invoiceDetailType.
                    row.invoiceDetailType = parseInt(li.RecType, null);
                }

                // Fee rows (RecType 2) take their VAT category from the fees category
                if ("2".equals(li.RecType) && li.feesPercentCategory != null) {
                    // Runs after the default VAT mapping, so it overwrites it: RecType "2" with
                    // feesPercentCategory "8" sends vatCategory 8, and a non-numeric category
                    // sends 1.
                    row.vatCategory = parseInt(li.feesPercentCategory, 1);
                }

                dto.invoiceRows.add(row);

                // Collect taxes from lineItems
                if (li.taxLineItems != null) {
                    // Explicit tax lines are copied first, so the derived withheld, fees and
                    // other-tax entries below are skipped when this line number already has a tax
                    // of the same type; a non-numeric whtCat gives a null category and a null
                    // whtAmount gives 0.0.
                    for (TaxLineItem tli : li.taxLineItems) {
                        FiscalSignInvoiceTax tax = new FiscalSignInvoiceTax();
                        tax.lineNumber = row.lineNumber;
                        tax.taxType = tli.whtType;
                        tax.taxCategory = parseInt(tli.whtCat, null);
                        tax.taxAmount = tli.whtAmount != null ? tli.whtAmount : 0.0;
                        tax.forInvoiceRow = row.lineNumber;
                        taxes.add(tax);
                    }
                }

                // withheldAmount → Type 1 tax
                if (li.withheldAmount != null && li.withheldAmount > 0 && !hasTaxType(taxes, row.lineNumber, 1)) {
                    // For example, withheldAmount 1.5 with no type-1 tax from the tax lines adds a
                    // type-1 entry of 1.5; zero or negative amounts add nothing.
                    addTax(taxes, row.lineNumber, 1, parseInt(li.withheldPercentCategory, null), li.withheldAmount);
                }

                // feesAmount → Type 2 tax
                if (li.feesAmount != null && li.feesAmount > 0 && !hasTaxType(taxes, row.lineNumber, 2)
                        && !"2".equals(li.RecType)) {
                    // Skipped for RecType "2" rows, whose fee category was already used as their
                    // vatCategory above.
                    addTax(taxes, row.lineNumber, 2, parseInt(li.feesPercentCategory, null), li.feesAmount);
                }

                // otherTaxesAmount → Type 3 tax
                if (li.otherTaxesAmount != null && li.otherTaxesAmount > 0 && !hasTaxType(taxes, row.lineNumber, 3)) {
                    // Same rule for type 3: a positive amount is added only if no type-3 tax
                    // exists yet for this line number.
                    addTax(taxes, row.lineNumber, 3, parseInt(li.otherTaxesPercentCategory, null),
                            li.otherTaxesAmount);
                }
            }

            if (!taxes.isEmpty()) {
                // An invoice without taxes leaves invoiceTaxes unset instead of sending an empty
                // list.
                dto.invoiceTaxes = taxes;
            }
        }

        // ── Payments ─────────────────────────────────────────────────

        if (genericInvoice.Payment != null && !genericInvoice.Payment.isEmpty()) {
            dto.invoicePayments = new ArrayList<>();
            // Payment line numbers are always 1, 2, 3 and so on in list order, whatever the
            // Payment fields hold.
            int payLineNum = 1;

            for (Payment p : genericInvoice.Payment) {
                FiscalSignInvoicePayment fp = new FiscalSignInvoicePayment();
                fp.lineNumber = payLineNum++;
                fp.payment = p.PaymentAmount;
                fp.paymentMethodInfo = p.PaymentNotes;
                fp.signature = p.Signature;
                fp.transactionID = p.TransactionId;
                fp.tip = p.Tip > 0 ? p.Tip : 0.0; // non-positive tips become 0

                // Payment type: card if signature or transactionID present, else use model's code
                if ((fp.signature != null && !fp.signature.isEmpty())
                        || (fp.transactionID != null && !fp.transactionID.isEmpty())) {
                    // Keep type 7 or 8 from the model, otherwise card (Type 7)
                    if (p.PaymentMethodTypeCode != null && ("7".equals(p.PaymentMethodTypeCode)
                            || "8".equals(p.PaymentMethodTypeCode))) {
                        // Only reached for "7" or "8", so the code is kept as is.
                        fp.paymentType = parseInt(p.PaymentMethodTypeCode, 7);
                    } else {
                        fp.paymentType = 7; // card
                    }
                } else {
                    // Without a signature or transaction ID the model's code is used, and 3 when
                    // it is missing or non-numeric; code "8" without card data stays 8, while code
                    // "3" with a transaction ID becomes 7.
                    fp.paymentType = parseInt(p.PaymentMethodTypeCode, 3);
                }

                dto.invoicePayments.add(fp);
            }
        }

        // ── Other Parts (unused defaults) ───────────────────────────

        dto.invoiceOtherParts = new ArrayList<>();
        // Always four entries, types 3, 4, 2 and 1 in that order, all marked unused, whatever the
        // invoice holds.
        int[] defaultTypes = { 3, 4, 2, 1 };
        for (int t : defaultTypes) {
            FiscalSignInvoiceOtherPart otherPart = new FiscalSignInvoiceOtherPart();
            otherPart.isUsed = false;
            otherPart.partType = t;
            dto.invoiceOtherParts.add(otherPart);
        }

        // ── Summary fields ──────────────────────────────────────────

        dto.totalNetValue = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalNetValue : null, 0.0);
        // These totals, like the one above, are copied from Summary and not recomputed from the
        // rows; a null Summary or a null total sends 0.0.
        dto.totalVatAmount = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalVatAmount : null, 0.0);
        dto.totalWithheldAmount = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalWithheldAmount : null, 0.0);
        dto.totalFeesAmount = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalFeesAmount : null, 0.0);
        dto.totalStampDutyAmount = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalStampDutyAmount : null, 0.0);
        dto.totalOtherTaxesAmount = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalOtherTaxesAmount : null, 0.0);
        dto.totalDeductionsAmount = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalDeductionsAmount : null, 0.0);
        dto.totalGrossValue = toDouble(
                genericInvoice.Summary != null ? genericInvoice.Summary.totalGrossValue : null, 0.0);

        return dto;
    }

    // ── Private helpers ──────────────────────────────────────────────

    private static void addTax(List<FiscalSignInvoiceTax> taxes, int lineNumber,
            int taxType, Integer taxCategory, double taxAmount) {
        // Sets lineNumber and forInvoiceRow to the same value, as the explicit tax-line loop does.
        FiscalSignInvoiceTax tax = new FiscalSignInvoiceTax();
        tax.lineNumber = lineNumber;
        tax.taxType = taxType;
        tax.taxCategory = taxCategory;
        tax.taxAmount = taxAmount;
        tax.forInvoiceRow = lineNumber;
        taxes.add(tax);
    }

    /**
     * Linear scan of every tax collected so far that matches on both line number and type, so its
     * cost grows with the number of earlier entries.
     */
    private static boolean hasTaxType(List<FiscalSignInvoiceTax> taxes, int lineNumber, int taxType) {
        for (FiscalSignInvoiceTax t : taxes) {
            if (t.lineNumber == lineNumber && t.taxType == taxType) {
                return true;
            }
        }
        return false;
    }

    /**
     * The int overload, chosen when the default is an int literal; "12" gives 12, while null,
     * "12a" or " 12" give the default, since Integer.parseInt rejects surrounding spaces.
     */
    private static int parseInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The Integer overload, chosen when null is passed as the default, so those callers get null
     * for missing or non-numeric input.
     */
    private static Integer parseInt(String value, Integer defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Unboxes value and uses defaultValue only when it is null.
     */
    private static double toDouble(Double value, double defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Merges the date portion of {@code parsedDate} with the current
     * wall-clock time, so the result carries the time of day instead of midnight.
     */
    private static Date mergeDateWithNow(Date parsedDate) {
        // Both calendars use the default time zone, the same one the input formatter used, so the
        // day fields read from parsedDate match the parsed text.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(parsedDate);

        // Only year, month and day are replaced, so hour through millisecond keep the current
        // values: a parsed midnight combined with a clock reading of 14:05:09.120 gives that day
        // at 14:05:09.120.
        now.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
        now.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
        now.set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH));

        return now.getTime();
    }
}
