/*
 * Converts one Invoice into a nested Gson tree in a single pass of a static method. It builds the
 * issuer, counterpart and header objects, then the per-line details, payments, summary and tax
 * totals, and wraps them all under an "invoice" key. The document-type behavior, looked up once
 * from InvoiceTypeCode, gates the delivery-note, dispatch and per-line quantity fields. The code
 * prefixes "9." and "10." decide whether currency and payments are sent. Small static helpers
 * supply defaults for missing or non-numeric input, two-decimal rounding and the issue timestamp;
 * no state is kept between calls, and the input invoice is only read.
 */
package com.lanmerix.easycash.fiscal.parochos;

import com.lanmerix.easycash.fiscal.models.CorrelatedInvoice;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Payment;
import com.lanmerix.easycash.fiscal.models.Tax;
import com.lanmerix.easycash.fiscal.models.TaxLineItem;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps an EasyCash Invoice object to Parochos Source Object JSON format.
 * <p>
 * Uses issuer, counterpart, invoiceHeader, invoiceDetails, paymentMethods,
 * invoiceSummary and taxesTotals. Dates are sent as ISO 8601 UTC datetimes.
 */
public class ParochosInvoiceMapper {

    private static final String TAG = "ParochosMapper";

    /**
     * Maps an EasyCash Invoice to Parochos JSON body.
     *
     * @param inv EasyCash Invoice to send
     * @return Parochos source JSON
     */
    public static JsonObject toParochosSource(Invoice inv) {
        // Outer wrapper: every section below goes into the inner invoice object, which is placed
        // under the "invoice" key only at the end, so this object stays empty until then.
        JsonObject source = new JsonObject();

        // Invoice header and details
        JsonObject invoice = new JsonObject();

        // Issuer
        if (inv.Issuer != null) {
            // The issuer block is left out entirely when Issuer is null; the delivery-note address
            // fallback further down also needs Issuer and its address to be set.
            JsonObject issuer = new JsonObject();
            issuer.addProperty("vatNumber", inv.Issuer.CompanyVatNumber);
            // A null or non-numeric CompanyBranch becomes 0, so an empty branch string and a
            // missing branch serialize the same way.
            issuer.addProperty("branch", parseInt(inv.Issuer.CompanyBranch, 0));
            issuer.addProperty("name", inv.Issuer.CompanyName);
            issuer.addProperty("country", "GR"); // Always "GR" (ISO 3166-1 alpha-2)
            if (inv.Issuer.CompanyAddress != null) {
                // Unlike the counterpart below, null address parts are passed as they are, without
                // empty-string substitution.
                issuer.addProperty("street", inv.Issuer.CompanyAddress.Street);
                issuer.addProperty("streetNumber", inv.Issuer.CompanyAddress.Number);
                issuer.addProperty("postalCode", inv.Issuer.CompanyAddress.Postal);
                issuer.addProperty("city", inv.Issuer.CompanyAddress.City);
            }
            invoice.add("issuer", issuer);
        }

        // Counterpart
        JsonObject counterpart = new JsonObject();
        if (inv.Customer != null) {
            // A missing VAT number or name is sent as an empty string rather than left out, so
            // these keys are always present for a known customer.
            counterpart.addProperty("vatNumber", inv.Customer.CustomerVatNumber != null ? inv.Customer.CustomerVatNumber : "");
            counterpart.addProperty("branch", parseInt(inv.Customer.CustomerBranch, 0));
            counterpart.addProperty("name", inv.Customer.CustomerName != null ? inv.Customer.CustomerName : "");
            
            // Country falls back to "GR" when either the address or its country code is missing,
            // so a customer with an address but no code still gets "GR".
            String country = "GR";
            if (inv.Customer.CustomerAddress != null && inv.Customer.CustomerAddress.CountryCode != null) {
                country = inv.Customer.CustomerAddress.CountryCode;
            }
            counterpart.addProperty("country", country);

            if (inv.Customer.CustomerAddress != null) {
                counterpart.addProperty("street", inv.Customer.CustomerAddress.Street != null ? inv.Customer.CustomerAddress.Street : "");
                counterpart.addProperty("streetNumber", inv.Customer.CustomerAddress.Number != null ? inv.Customer.CustomerAddress.Number : "");
                counterpart.addProperty("postalCode", inv.Customer.CustomerAddress.Postal != null ? inv.Customer.CustomerAddress.Postal : "");
                counterpart.addProperty("city", inv.Customer.CustomerAddress.City != null ? inv.Customer.CustomerAddress.City : "");
            }
            // Customer Email inside Counterpart
            if (inv.Email != null && !inv.Email.isEmpty()) {
                // Only the first entry of the Email list is sent; any further addresses are
                // dropped.
                counterpart.addProperty("email", inv.Email.get(0));
            }
        } else {
            // Retail customer
            counterpart.addProperty("vatNumber", "");
            // A retail counterpart carries only VAT number, name and country: no branch, no
            // address and no email, even when inv.Email has entries.
            counterpart.addProperty("name", "Πελάτης Λιανικής");
            counterpart.addProperty("country", "GR");
        }
        invoice.add("counterpart", counterpart);


        // Invoice Header
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(inv.InvoiceTypeCode);
        boolean isDeliveryNote = behavior != null && behavior.isDeliveryNote();
        boolean isAlsoDeliveryNote = inv.isAlsoDeliveryNote;

        JsonObject header = new JsonObject();
        header.addProperty("series", inv.InvoiceTypeSeries);
        header.addProperty("aa", inv.InvoiceTypeNumber);
        
        // The pattern writes a literal Z after the time, which is correct only because the
        // formatter's zone is set to UTC on the next line.
        SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdfOut.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // InvoiceDate is read as a plain day in the default zone, which gives local midnight.
            // mergeDateWithNow then replaces that midnight with the current time of day before UTC
            // formatting. Example: a local clock at 14:05 under a UTC+2 offset yields 12:05 UTC on
            // the invoice day.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(inv.InvoiceDate);
            if (d != null) {
                d = mergeDateWithNow(d);
            }
            header.addProperty("issueDate", sdfOut.format(d != null ? d : new Date()));
        } catch (Exception e) {
            // Any exception while parsing, such as a malformed InvoiceDate, is swallowed and the
            // current instant is used instead, so the header always has an issueDate.
            header.addProperty("issueDate", sdfOut.format(new Date()));
        }

        header.addProperty("invoiceType", inv.InvoiceTypeCode);

        // currency is omitted for 9.x/10.x documents; otherwise defaults to EUR
        boolean isServicesDoc = inv.InvoiceTypeCode.startsWith("9.") || inv.InvoiceTypeCode.startsWith("10.");
        if (!isServicesDoc) {
            header.addProperty("currency", inv.CurrencyCode != null ? inv.CurrencyCode : "EUR");
        }

        // Behavior-reported delivery notes in the 9.x range get no flag of their own; only
        // isAlsoDeliveryNote can add it. Example: a 9.x code whose behavior reports a delivery
        // note sends isDeliveryNote only when isAlsoDeliveryNote is true, while the same behavior
        // on a code outside 9.x sends it either way.
        boolean isNonStandardDelivery = isDeliveryNote && !inv.InvoiceTypeCode.startsWith("9.");
        if (isNonStandardDelivery || isAlsoDeliveryNote) {
            // Sent as the number 1, not as a boolean.
            header.addProperty("isDeliveryNote", 1);
        }

        if (isAlsoDeliveryNote) {
            // Dispatch date and time are copied as the given strings, without the date parsing
            // used for issueDate, and only for documents flagged isAlsoDeliveryNote.
            if (inv.dispatchDate != null && !inv.dispatchDate.isEmpty()) {
                header.addProperty("dispatchDate", inv.dispatchDate);
            }
            if (inv.DispatchTime != null && !inv.DispatchTime.isEmpty()) {
                header.addProperty("dispatchTime", inv.DispatchTime);
            }
        }

        if (behavior != null && behavior.allowsDispatchDetails() && inv.movePurpose != null && !inv.movePurpose.isEmpty()) {
            // A movePurpose that is not an integer string is sent as 1 rather than dropped.
            header.addProperty("movePurpose", parseInt(inv.movePurpose, 1));
        }

        if (behavior != null && behavior.allowsDispatchDetails() && inv.vehicleNumber != null && !inv.vehicleNumber.isEmpty()) {
            header.addProperty("vehicleNumber", inv.vehicleNumber);
        }

        // receivingNotePurpose and otherReceivingNotePurposeTitle into header
        boolean isReceiptNote = (inv.InvoiceTypeCode != null && (inv.InvoiceTypeCode.equals("10.1") || inv.InvoiceTypeCode.equals("10.2")));
        if (isReceiptNote && inv.receivingNotePurpose != null) {
            header.addProperty("receivingNotePurpose", inv.receivingNotePurpose);

            // Add otherReceivingNotePurposeTitle if it's OTHER(7)
            if (inv.receivingNotePurpose == 7 && inv.otherReceivingNotePurposeTitle != null && !inv.otherReceivingNotePurposeTitle.isEmpty()) {
                header.addProperty("otherReceivingNotePurposeTitle", inv.otherReceivingNotePurposeTitle);
            }
        }

        if (inv.CorrelatedInvoices != null && !inv.CorrelatedInvoices.isEmpty()) {
            // This header-level entry sends inv.CorrelatedInvoices as a single value. The
            // structured correlatedInvoicesList below is written separately at invoice level, so
            // both may appear.
            header.addProperty("correlatedInvoices", inv.CorrelatedInvoices);
        }

        // otherDeliveryNoteHeader: only for delivery notes
        if (isDeliveryNote || isAlsoDeliveryNote) {
            JsonObject deliveryHeader = new JsonObject();
            // Records whether an explicit loading or delivery address was supplied; the
            // company-address fallback runs only when neither was.
            boolean hasHeader = false;

            // Add loading address if provided
            if (inv.otherDeliveryNoteHeader != null
                    && inv.otherDeliveryNoteHeader.loadingAddress != null) {
                JsonObject loadingAddr = new JsonObject();
                // Explicit addresses are copied field by field with no empty-string substitution,
                // unlike the fallback branch below.
                loadingAddr.addProperty("street", inv.otherDeliveryNoteHeader.loadingAddress.Street);
                loadingAddr.addProperty("number", inv.otherDeliveryNoteHeader.loadingAddress.Number);
                loadingAddr.addProperty("city", inv.otherDeliveryNoteHeader.loadingAddress.City);
                loadingAddr.addProperty("postalCode", inv.otherDeliveryNoteHeader.loadingAddress.Postal);
                deliveryHeader.add("loadingAddress", loadingAddr);
                hasHeader = true;
            }

            // Add delivery address if provided
            if (inv.otherDeliveryNoteHeader != null
                    && inv.otherDeliveryNoteHeader.deliveryAddress != null) {
                JsonObject deliveryAddr = new JsonObject();
                deliveryAddr.addProperty("street", inv.otherDeliveryNoteHeader.deliveryAddress.Street);
                deliveryAddr.addProperty("number", inv.otherDeliveryNoteHeader.deliveryAddress.Number);
                deliveryAddr.addProperty("city", inv.otherDeliveryNoteHeader.deliveryAddress.City);
                deliveryAddr.addProperty("postalCode", inv.otherDeliveryNoteHeader.deliveryAddress.Postal);
                deliveryHeader.add("deliveryAddress", deliveryAddr);
                hasHeader = true;
            }

            // Fallback example: with no otherDeliveryNoteHeader and an issuer that has an address,
            // loadingAddress comes from the company. If the customer also has an address,
            // deliveryAddress comes from it. Without an issuer address, the object holds only the
            // two branch fields.
            if (!hasHeader && inv.Issuer != null && inv.Issuer.CompanyAddress != null) {
                // No addresses given: fall back to the company address
                JsonObject loadingAddr = new JsonObject();
                loadingAddr.addProperty("street", inv.Issuer.CompanyAddress.Street != null ? inv.Issuer.CompanyAddress.Street : "");
                loadingAddr.addProperty("number", inv.Issuer.CompanyAddress.Number != null ? inv.Issuer.CompanyAddress.Number : "");
                loadingAddr.addProperty("city", inv.Issuer.CompanyAddress.City != null ? inv.Issuer.CompanyAddress.City : "");
                loadingAddr.addProperty("postalCode", inv.Issuer.CompanyAddress.Postal != null ? inv.Issuer.CompanyAddress.Postal : "");
                deliveryHeader.add("loadingAddress", loadingAddr);

                // Also add delivery address if customer address is available
                if (inv.Customer != null && inv.Customer.CustomerAddress != null) {
                    JsonObject deliveryAddr = new JsonObject();
                    deliveryAddr.addProperty("street", inv.Customer.CustomerAddress.Street != null ? inv.Customer.CustomerAddress.Street : "");
                    deliveryAddr.addProperty("number", inv.Customer.CustomerAddress.Number != null ? inv.Customer.CustomerAddress.Number : "");
                    deliveryAddr.addProperty("city", inv.Customer.CustomerAddress.City != null ? inv.Customer.CustomerAddress.City : "");
                    deliveryAddr.addProperty("postalCode", inv.Customer.CustomerAddress.Postal != null ? inv.Customer.CustomerAddress.Postal : "");
                    deliveryHeader.add("deliveryAddress", deliveryAddr);
                }
            }
            // Always add shipping branches (even if 0)
            deliveryHeader.addProperty("startShippingBranch", 0);
            deliveryHeader.addProperty("completeShippingBranch", 0);
            header.add("otherDeliveryNoteHeader", deliveryHeader);
        }

        invoice.add("invoiceHeader", header);

        // correlatedInvoices
        if (inv.correlatedInvoicesList != null && !inv.correlatedInvoicesList.isEmpty()) {
            JsonArray corrArray = new JsonArray();
            // Each entry adds mark only when it is non-null, and the two strings only when they
            // are non-empty, so an entry with none of them becomes an empty object in the array.
            for (com.lanmerix.easycash.fiscal.models.CorrelatedInvoice corr : inv.correlatedInvoicesList) {
                JsonObject corrObj = new JsonObject();
                if (corr.mark != null) {
                    corrObj.addProperty("mark", corr.mark);
                }
                if (corr.externalSystemId != null && !corr.externalSystemId.isEmpty()) {
                    corrObj.addProperty("externalSystemId", corr.externalSystemId);
                }
                if (corr.invoiceType != null && !corr.invoiceType.isEmpty()) {
                    corrObj.addProperty("invoiceType", corr.invoiceType);
                }
                corrArray.add(corrObj);
            }
            invoice.add("correlatedInvoices", corrArray);
        }

        // A null line list leaves out invoiceDetails, while an empty list still sends an empty
        // array.
        if (inv.lstLineItem != null) {
            JsonArray details = new JsonArray();

            for (LineItem item : inv.lstLineItem) {
                JsonObject detail = new JsonObject();

                // A missing or non-numeric LineNumber becomes 1, so several such lines can share
                // number 1.
                detail.addProperty("lineNumber", parseInt(item.LineNumber, 1));
                detail.addProperty("itemCode", item.Barcode != null ? item.Barcode : "");
                
                // Description fallback order is Name, then Barcode, then the literal "Item"; empty
                // strings count as missing.
                String descr = "Item";
                if (item.Name != null && !item.Name.isEmpty()) {
                    descr = item.Name;
                } else if (item.Barcode != null && !item.Barcode.isEmpty()) {
                    descr = item.Barcode;
                }
                detail.addProperty("entityName", descr);

                // A null Quantity counts as 1.0, but it is sent only when the behavior allows a
                // per-line quantity.
                double qty = item.Quantity != null ? item.Quantity : 1.0;
                // quantity per-line is sent only for document types that support it
                if (behavior != null && behavior.allowsQuantityPerLine()) {
                    // Whole quantities are sent as integers and fractional ones as doubles: 3.0
                    // becomes 3, and 2.5 stays 2.5.
                    if (qty == Math.floor(qty)) {
                        detail.addProperty("quantity", (int) qty);
                    } else {
                        detail.addProperty("quantity", qty);
                    }
                }

                // netValue, totalValue (net plus VAT plus other taxes)
                double netVal = item.Total != null ? item.Total : 0.0;
                double taxAmt = item.VATAmount != null ? item.VATAmount : 0.0;
                double otherTaxAmt = item.otherTaxesAmount != null ? item.otherTaxesAmount : 0.0;
                
                detail.addProperty("netValue", round2(netVal));
                if (Boolean.TRUE.equals(item.discountOption)) {
                    detail.addProperty("discountOption", true);
                }
                // The sum is rounded once, after adding, not part by part. Example: net 10.004,
                // VAT 2.40 and other taxes 0.50 give 12.904, which is sent as 12.9, while netValue
                // shows 10.0. Fee amounts are not part of this total.
                detail.addProperty("totalValue", round2(netVal + taxAmt + otherTaxAmt));

                int vatCat = item.VATCategory != null ? parseInt(item.VATCategory, 1) : 1;
                detail.addProperty("vatCategory", vatCat);
                // The conditional promotes the int from intValue to double, so a VATPerc of 24.5
                // is sent as 24.0 and a null one as 0.0.
                detail.addProperty("vatPercent", item.VATPerc != null ? item.VATPerc.intValue() : 0.0);
                detail.addProperty("vatAmount", round2(taxAmt));

                // taxInfo logic
                if (item.feesAmount != null && item.feesAmount > 0 && item.feesPercentCategory != null) {
                    // Fee line: taxCategory from feesPercentCategory (default 8)
                    JsonObject taxInfo = new JsonObject();
                    // A non-numeric feesPercentCategory becomes 8.
                    int feeCatInt = parseInt(item.feesPercentCategory, 8);
                    taxInfo.addProperty("taxCategory", feeCatInt); 
                    // underlyingValue is the net value when positive, otherwise the fee amount
                    // itself. Example: net 0 with a fee of 1.50 gives 1.5.
                    taxInfo.addProperty("underlyingValue", round2(netVal > 0 ? netVal : item.feesAmount));
                    taxInfo.addProperty("taxPercent", 0.0);
                    detail.add("taxInfo", taxInfo);
                } else if ("3".equals(item.RecType)
                        && item.otherTaxesAmount != null && item.otherTaxesAmount > 0) {
                    // Deposit line (RecType "3"): other-taxes amount sent as taxCategory 3
                    JsonObject taxInfo = new JsonObject();
                    taxInfo.addProperty("taxCategory", 3);
                    // taxCategoryUbl falls back to the fixed string "20" when no other-taxes
                    // category is set, and it is sent as a string, unlike taxCategory.
                    taxInfo.addProperty("taxCategoryUbl", item.otherTaxesPercentCategory != null ? item.otherTaxesPercentCategory : "20");
                    taxInfo.addProperty("underlyingValue", round2(item.otherTaxesAmount));
                    taxInfo.addProperty("taxPercent", 0.0);
                    detail.add("taxInfo", taxInfo);
                } else if (item.taxLineItems != null && !item.taxLineItems.isEmpty()) {
                    // First tax line with a category wins
                    for (TaxLineItem tli : item.taxLineItems) {
                        if (tli.taxCategory != null && !tli.taxCategory.isEmpty()) {
                            JsonObject taxInfo = new JsonObject();
                            taxInfo.addProperty("taxCategory", parseInt(tli.taxCategory, 1));
                            taxInfo.addProperty("underlyingValue", round2(tli.underlyingValue != null ? tli.underlyingValue : netVal));
                            taxInfo.addProperty("taxPercent", tli.taxPercent != null ? tli.taxPercent : 0.0);
                            detail.add("taxInfo", taxInfo);
                            break;
                        }
                    }
                }

                // vatExemption
                if (item.VatExemptionReason != null && !item.VatExemptionReason.isEmpty() && !item.VatExemptionReason.equals("NONE")) {
                    detail.addProperty("vatExemption", item.VatExemptionReason);
                }

                // incomeClassification (based on IncomeCode or incomeClassification object)
                String classCategory = null;
                String classType = null;

                // IncomeCode takes precedence over the line-level incomeClassification
                if (item.IncomeCode != null) {
                    classCategory = item.IncomeCode;
                } else if (item.incomeClassification != null) {
                    classCategory = item.incomeClassification.classificationCategory;
                    classType = item.incomeClassification.classificationType;
                }

                if (classCategory != null) {
                    com.google.gson.JsonArray incomeClassArray = new com.google.gson.JsonArray();
                    JsonObject ic = new JsonObject();
                    if (classType != null && !classType.isEmpty()) {
                        ic.addProperty("classificationType", classType);
                    }
                    ic.addProperty("classificationCategory", classCategory);
                    
                    // amount is the line net value (Total). Without a Total, it is 0.0.
                    double amt = 0.0;
                    if (item.Total != null) {
                        amt = item.Total;
                    }
                    ic.addProperty("amount", round2(amt));
                    ic.addProperty("vatAmount", round2(item.VATAmount != null ? item.VATAmount : 0.0));
                    
                    // Same default as the line's vatCategory: a missing or non-numeric value gives
                    // 1.
                    int icVatCat = item.VATCategory != null ? parseInt(item.VATCategory, 1) : 1;
                    ic.addProperty("vatCategory", icVatCat);
                    if (item.VatExemptionReason != null && !item.VatExemptionReason.isEmpty() && !item.VatExemptionReason.equals("NONE")) {
                        ic.addProperty("vatExemptionCategory", item.VatExemptionReason);
                    }
                    incomeClassArray.add(ic);
                    detail.add("incomeClassification", incomeClassArray);
                }

                // recType
                // Fee recovery (feesAmount > 0) → always 2
                // Otherwise: any positive RecType value is sent as recType.
                if (item.feesAmount != null && item.feesAmount > 0) {
                    detail.addProperty("recType", 2);
                } else if (item.RecType != null) {
                    int recVal = parseInt(item.RecType, 0);
                    if (recVal > 0) {
                        detail.addProperty("recType", recVal);
                    }
                }

                // invoiceDetailType: only for 1.5
                if ("1.5".equals(inv.InvoiceTypeCode) && item.RecType != null) {
                    detail.addProperty("invoiceDetailType", parseInt(item.RecType, 0));
                }

                // A missing or non-numeric unit becomes 1.
                detail.addProperty("measurementUnit", item.MeasurementUnit != null ? parseInt(item.MeasurementUnit, 1) : 1);

                // lineComments
                if (item.Notes != null && !item.Notes.isEmpty()) {
                    detail.addProperty("lineComments", item.Notes);
                }

                details.add(detail);
            }
            invoice.add("invoiceDetails", details);
        }

        // paymentMethods — not sent for 9.x/10.x documents.
        // type comes from PaymentMethodTypeCode (default 3).
        com.google.gson.JsonArray payments = null;
        // Same 9.x/10.x test as the currency check above, so these codes never get paymentMethods.
        boolean isNoValueDoc = (inv.InvoiceTypeCode.startsWith("9.") || inv.InvoiceTypeCode.startsWith("10."));
        if (!isNoValueDoc && inv.Payment != null && !inv.Payment.isEmpty()) {
            payments = new com.google.gson.JsonArray();
            
            for (Payment p : inv.Payment) {
                JsonObject pm = new JsonObject();
                // A missing or non-numeric payment type becomes 3.
                pm.addProperty("type", parseInt(p.PaymentMethodTypeCode, 3));
                pm.addProperty("amount", round2(p.PaymentAmount));
                // tipAmount is always 0.0 and terminalId is always present, as an empty string
                // when unset. Signature, transactionId and justification appear only when
                // non-empty.
                pm.addProperty("tipAmount", 0.0);
                if (p.Signature != null && !p.Signature.isEmpty())
                    pm.addProperty("signature", p.Signature);
                if (p.TransactionId != null && !p.TransactionId.isEmpty())
                    pm.addProperty("transactionId", p.TransactionId);
                pm.addProperty("terminalId", p.TerminalId != null ? p.TerminalId : "");
                if (p.PaymentNotes != null && !p.PaymentNotes.isEmpty())
                    pm.addProperty("justification", p.PaymentNotes);
                payments.add(pm);
            }
        }
        // payments stays null when skipped, so the key is left out rather than sent as an empty
        // array.
        if (payments != null) invoice.add("paymentMethods", payments);

        // invoiceSummary
        JsonObject summary = new JsonObject();
        // invoiceSummary is always sent. Its totalValue comes from totalGrossValue, and each null
        // total is sent as 0.0.
        if (inv.Summary != null) {
            summary.addProperty("totalNetValue", round2(toDouble(inv.Summary.totalNetValue, 0.0)));
            summary.addProperty("totalVatAmount", round2(toDouble(inv.Summary.totalVatAmount, 0.0)));
            summary.addProperty("totalValue", round2(toDouble(inv.Summary.totalGrossValue, 0.0)));
            // The withheld amount appears only when it is strictly positive.
            if (inv.Summary.totalWithheldAmount != null && inv.Summary.totalWithheldAmount > 0)
                summary.addProperty("totalWithheldAmount", round2(inv.Summary.totalWithheldAmount));
        } else {
            // Defaults when no summary is set
            summary.addProperty("totalNetValue", 0.0);
            summary.addProperty("totalVatAmount", 0.0);
            summary.addProperty("totalValue", 0.0);
        }
        invoice.add("invoiceSummary", summary);

        // taxesTotals
        if (inv.taxes != null && !inv.taxes.isEmpty()) {
            JsonArray taxes = new JsonArray();
            for (Tax t : inv.taxes) {
                JsonObject taxObj = new JsonObject();
                taxObj.addProperty("taxType", t.taxType != null ? parseInt(t.taxType, 1) : 1);
                taxObj.addProperty("taxCategory", t.taxCategory != null ? parseInt(t.taxCategory, 1) : 1);
                taxObj.addProperty("underlyingValue", round2(t.underlyingValue != null ? t.underlyingValue : 0.0));
                taxObj.addProperty("taxAmount", round2(t.taxAmount != null ? t.taxAmount : 0.0));
                taxes.add(taxObj);
            }
            invoice.add("taxesTotals", taxes);
        }

        source.add("invoice", invoice);
        return source;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static int parseInt(String value, int defaultValue) {
        // Shared default rule for every integer field: null or unparsable text gives the default.
        // Example: "12" gives 12, and "-3" gives -3, while "1.0", " 3" and "" give the default.
        if (value == null) return defaultValue;
        try { return Integer.parseInt(value); }
        catch (NumberFormatException e) { return defaultValue; }
    }


    private static double toDouble(Double value, double defaultValue) {
        // Unboxes with a default, so a null Double never reaches round2.
        return value != null ? value : defaultValue;
    }

    private static double round2(double value) {
        // Rounds half up to two decimals by applying Math.round to the value times 100. Example:
        // 12.346 gives 12.35, and -0.125 gives -0.12 because Math.round moves halves toward
        // positive infinity.
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Keeps the year/month/day of the given date, but takes the hour, minute,
     * second, and millisecond from the current time.
     */
    private static Date mergeDateWithNow(Date date) {
        // Both calendars use the default zone, the same one the yyyy-MM-dd parser used, so the day
        // fields read back are the calendar day that was parsed.
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        
        // Only year, month and day are copied; the hour, minute, second and millisecond stay those
        // of the current moment.
        calNow.set(Calendar.YEAR, calDate.get(Calendar.YEAR));
        calNow.set(Calendar.MONTH, calDate.get(Calendar.MONTH));
        calNow.set(Calendar.DAY_OF_MONTH, calDate.get(Calendar.DAY_OF_MONTH));
        
        return calNow.getTime();
    }
}
