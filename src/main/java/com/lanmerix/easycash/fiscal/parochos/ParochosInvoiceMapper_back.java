/*
 * Converts one Invoice model into a nested Gson tree of the form {"invoice": {...}}, filling
 * issuer, counterpart, header, line details, payment methods, summary and tax totals in that order
 * inside one static method. The DocumentTypeBehavior looked up from the invoice type code is
 * shared by the header and line-item steps: it decides the delivery-note flag, the dispatch fields
 * and whether line quantities are written. The 9.x/10.x prefix test made in the header is reused
 * later to drop payment methods. Small static helpers give tolerant integer parsing,
 * null-to-default doubles, two-decimal rounding and the merging of the invoice's calendar day with
 * the current clock time. No state is kept between calls.
 */
package com.lanmerix.easycash.fiscal.parochos;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Payment;
import com.lanmerix.easycash.fiscal.models.Tax;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.google.gson.JsonObject;

/**
 * Maps an EasyCash Invoice POJO to a Parochos mydata-compatible JsonObject.
 */
public class ParochosInvoiceMapper_back {

    private static final String TAG = "ParochosMapper";

    /**
     * Builds a new JSON tree on every call and only reads from inv. inv must be non-null, and
     * InvoiceTypeCode must be non-null too, because the prefix checks below call startsWith on it
     * directly. Sections whose source list or object is null are left out entirely, except
     * counterpart and invoiceSummary, which are always present.
     */
    public static JsonObject toParochosSource(Invoice inv) {
        JsonObject source = new JsonObject();
        JsonObject invoice = new JsonObject();

        // ══════════════════════════════════════════════════════════════════
        // Part 1: ISSUER and COUNTERPART (Customer)
        // ══════════════════════════════════════════════════════════════════
        if (inv.Issuer != null) {
            // Issuer values are copied as they stand, not defaulted to empty strings as the
            // counterpart's are. Country is always "GR", and the address keys appear only when
            // CompanyAddress is set.
            JsonObject issuerTax = new JsonObject();
            issuerTax.addProperty("vatNumber", inv.Issuer.CompanyVatNumber);
            // An unparsable or null branch becomes 0, so "3" gives 3 while "A1" gives 0.
            issuerTax.addProperty("branch", parseInt(inv.Issuer.CompanyBranch, 0));
            issuerTax.addProperty("name", inv.Issuer.CompanyName);
            issuerTax.addProperty("country", "GR");
            if (inv.Issuer.CompanyAddress != null) {
                issuerTax.addProperty("street", inv.Issuer.CompanyAddress.Street);
                issuerTax.addProperty("streetNumber", inv.Issuer.CompanyAddress.Number);
                issuerTax.addProperty("postalCode", inv.Issuer.CompanyAddress.Postal);
                issuerTax.addProperty("city", inv.Issuer.CompanyAddress.City);
            }
            invoice.add("issuer", issuerTax);
        }

        // The counterpart is always added, so a sale without a customer still carries an object
        // with an empty VAT number.
        JsonObject counterpart = new JsonObject();
        if (inv.Customer != null) {
            // Null customer strings become "" so that each of these keys is present as a string.
            counterpart.addProperty("vatNumber", inv.Customer.CustomerVatNumber != null ? inv.Customer.CustomerVatNumber : "");
            counterpart.addProperty("branch", parseInt(inv.Customer.CustomerBranch, 0));
            counterpart.addProperty("name", inv.Customer.CustomerName != null ? inv.Customer.CustomerName : "");
            // Country comes from the customer's address and falls back to "GR" when either the
            // address or its CountryCode is null.
            String cpCountry = (inv.Customer.CustomerAddress != null && inv.Customer.CustomerAddress.CountryCode != null)
                ? inv.Customer.CustomerAddress.CountryCode : "GR";
            counterpart.addProperty("country", cpCountry);
            if (inv.Customer.CustomerAddress != null) {
                counterpart.addProperty("street", inv.Customer.CustomerAddress.Street != null ? inv.Customer.CustomerAddress.Street : "");
                counterpart.addProperty("streetNumber", inv.Customer.CustomerAddress.Number != null ? inv.Customer.CustomerAddress.Number : "");
                counterpart.addProperty("postalCode", inv.Customer.CustomerAddress.Postal != null ? inv.Customer.CustomerAddress.Postal : "");
                counterpart.addProperty("city", inv.Customer.CustomerAddress.City != null ? inv.Customer.CustomerAddress.City : "");
            }
            // Only the first e-mail address is sent
            if (inv.Email != null && !inv.Email.isEmpty()) {
                counterpart.addProperty("email", inv.Email.get(0));
            }
        } else {
            // Fallback for retail (empty VAT)
            counterpart.addProperty("vatNumber", "");
            // This fallback writes no branch, no address keys and no email, only VAT number, name
            // and country.
            counterpart.addProperty("name", "Πελάτης Λιανικής");
            counterpart.addProperty("country", "GR");
        }
        invoice.add("counterpart", counterpart);

        // ══════════════════════════════════════════════════════════════════
        // Part 2: INVOICE HEADER
        // Type-dependent fields are controlled by DocumentTypeBehavior.
        // ══════════════════════════════════════════════════════════════════
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(inv.InvoiceTypeCode);
        boolean isDeliveryNote = (behavior != null && behavior.isDeliveryNote());

        JsonObject header = new JsonObject();
        header.addProperty("series", inv.InvoiceTypeSeries);
        header.addProperty("aa", inv.InvoiceTypeNumber);

        // issueDate in ISO 8601 UTC format
        java.text.SimpleDateFormat outFmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        outFmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            java.text.SimpleDateFormat inFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            // InvoiceDate is expected as yyyy-MM-dd, which parses to local midnight.
            // mergeDateWithNow then puts the current local time of day on that day, so a time of
            // 14:05:30 local becomes that day at 14:05:30 before conversion to UTC. Any parse
            // failure, including a null InvoiceDate, falls back to the current moment.
            java.util.Date d = inFmt.parse(inv.InvoiceDate);
            header.addProperty("issueDate", outFmt.format(d != null ? mergeDateWithNow(d) : new java.util.Date()));
        } catch (Exception ignored) {
            header.addProperty("issueDate", outFmt.format(new java.util.Date()));
        }

        header.addProperty("invoiceType", inv.InvoiceTypeCode);

        // currency - omitted for 9.x and 10.x type invoices
        boolean isSpecial = inv.InvoiceTypeCode.startsWith("9.") || inv.InvoiceTypeCode.startsWith("10.");
        if (!isSpecial) {
            header.addProperty("currency", inv.CurrencyCode != null ? inv.CurrencyCode : "EUR");
        }

        // isDeliveryNote for non-9.x delivery types
        boolean isSpecial9 = inv.InvoiceTypeCode.startsWith("9.");
        if (isDeliveryNote && !isSpecial9) {
            header.addProperty("isDeliveryNote", 1);
        }

        // Dispatch fields - only for types that allow them
        if (behavior != null && behavior.allowsDispatchDetails()) {
            if (inv.movePurpose != null && !inv.movePurpose.isEmpty()) {
                // A non-numeric movePurpose becomes 1 rather than being dropped. The empty-string
                // check above keeps "" from reaching that default.
                header.addProperty("movePurpose", parseInt(inv.movePurpose, 1));
            }
            if (inv.vehicleNumber != null && !inv.vehicleNumber.isEmpty()) {
                header.addProperty("vehicleNumber", inv.vehicleNumber);
            }
        }

        // receivingNotePurpose - only for 10.1/10.2
        boolean is102 = inv.InvoiceTypeCode != null && (inv.InvoiceTypeCode.equals("10.1") || inv.InvoiceTypeCode.equals("10.2"));
        if (is102 && inv.receivingNotePurpose != null) {
            header.addProperty("receivingNotePurpose", inv.receivingNotePurpose);
            // The free-text title goes out only when the purpose is 7 and a non-empty title
            // exists. Any other purpose value is written without a title.
            if (inv.receivingNotePurpose == 7 && inv.otherReceivingNotePurposeTitle != null && !inv.otherReceivingNotePurposeTitle.isEmpty()) {
                header.addProperty("otherReceivingNotePurposeTitle", inv.otherReceivingNotePurposeTitle);
            }
        }

        // correlatedInvoices INSIDE header
        if (inv.CorrelatedInvoices != null && !inv.CorrelatedInvoices.isEmpty()) {
            // This single header property is separate from correlatedInvoicesList, which is
            // written as an array at invoice level further down, so both can appear in the output.
            header.addProperty("correlatedInvoices", inv.CorrelatedInvoices);
        }

        // otherDeliveryNoteHeader - for delivery notes
        if (isDeliveryNote) {
            JsonObject odnHeader = new JsonObject();
            // Becomes true if either explicit address is present. In that case nothing is
            // synthesized, even when only one of the two addresses was given.
            boolean hasRealAddress = false;

            // Addresses given explicitly in otherDeliveryNoteHeader take precedence
            if (inv.otherDeliveryNoteHeader != null) {
                if (inv.otherDeliveryNoteHeader.loadingAddress != null) {
                    JsonObject la = new JsonObject();
                    la.addProperty("street", inv.otherDeliveryNoteHeader.loadingAddress.Street);
                    la.addProperty("number", inv.otherDeliveryNoteHeader.loadingAddress.Number);
                    la.addProperty("city", inv.otherDeliveryNoteHeader.loadingAddress.City);
                    la.addProperty("postalCode", inv.otherDeliveryNoteHeader.loadingAddress.Postal);
                    odnHeader.add("loadingAddress", la);
                    hasRealAddress = true;
                }
                if (inv.otherDeliveryNoteHeader.deliveryAddress != null) {
                    JsonObject da = new JsonObject();
                    da.addProperty("street", inv.otherDeliveryNoteHeader.deliveryAddress.Street);
                    da.addProperty("number", inv.otherDeliveryNoteHeader.deliveryAddress.Number);
                    da.addProperty("city", inv.otherDeliveryNoteHeader.deliveryAddress.City);
                    da.addProperty("postalCode", inv.otherDeliveryNoteHeader.deliveryAddress.Postal);
                    odnHeader.add("deliveryAddress", da);
                    hasRealAddress = true;
                }
            }

            // Otherwise synthesize loading address from the company and delivery address from the customer
            if (!hasRealAddress && inv.Issuer != null && inv.Issuer.CompanyAddress != null) {
                JsonObject la = new JsonObject();
                la.addProperty("street", inv.Issuer.CompanyAddress.Street != null ? inv.Issuer.CompanyAddress.Street : "");
                la.addProperty("number", inv.Issuer.CompanyAddress.Number != null ? inv.Issuer.CompanyAddress.Number : "");
                la.addProperty("city", inv.Issuer.CompanyAddress.City != null ? inv.Issuer.CompanyAddress.City : "");
                la.addProperty("postalCode", inv.Issuer.CompanyAddress.Postal != null ? inv.Issuer.CompanyAddress.Postal : "");
                odnHeader.add("loadingAddress", la);

                if (inv.Customer != null && inv.Customer.CustomerAddress != null) {
                    JsonObject da = new JsonObject();
                    da.addProperty("street", inv.Customer.CustomerAddress.Street != null ? inv.Customer.CustomerAddress.Street : "");
                    da.addProperty("number", inv.Customer.CustomerAddress.Number != null ? inv.Customer.CustomerAddress.Number : "");
                    da.addProperty("city", inv.Customer.CustomerAddress.City != null ? inv.Customer.CustomerAddress.City : "");
                    da.addProperty("postalCode", inv.Customer.CustomerAddress.Postal != null ? inv.Customer.CustomerAddress.Postal : "");
                    odnHeader.add("deliveryAddress", da);
                }
            }
            
            // startShippingBranch/completeShippingBranch go INSIDE otherDeliveryNoteHeader
            odnHeader.addProperty("startShippingBranch", 0);
            odnHeader.addProperty("completeShippingBranch", 0);
            header.add("otherDeliveryNoteHeader", odnHeader);
        }

        invoice.add("invoiceHeader", header);
        // Each entry keeps only its non-null mark and non-empty strings, so an entry with none of
        // them becomes {}. Input order is kept.
        if (inv.correlatedInvoicesList != null && !inv.correlatedInvoicesList.isEmpty()) {
            com.google.gson.JsonArray correlatedList = new com.google.gson.JsonArray();
            for (com.lanmerix.easycash.fiscal.models.CorrelatedInvoice ci : inv.correlatedInvoicesList) {
                JsonObject ciObj = new JsonObject();
                if (ci.mark != null) ciObj.addProperty("mark", ci.mark);
                if (ci.externalSystemId != null && !ci.externalSystemId.isEmpty()) ciObj.addProperty("externalSystemId", ci.externalSystemId);
                if (ci.invoiceType != null && !ci.invoiceType.isEmpty()) ciObj.addProperty("invoiceType", ci.invoiceType);
                correlatedList.add(ciObj);
            }
            invoice.add("correlatedInvoices", correlatedList);
        }

        // Part 3: INVOICE DETAILS (Line Items)
        if (inv.lstLineItem != null) {
            com.google.gson.JsonArray details = new com.google.gson.JsonArray();
            for (LineItem item : inv.lstLineItem) {
                JsonObject det = new JsonObject();
                // A null or unparsable LineNumber becomes 1, so several such lines would share
                // line number 1.
                det.addProperty("lineNumber", parseInt(item.LineNumber, 1));
                det.addProperty("itemCode", item.Barcode != null ? item.Barcode : "");

                // entityName - required, fallback to barcode if name missing
                String entityName = "Item";
                if (item.Name != null && !item.Name.isEmpty()) {
                    entityName = item.Name;
                } else if (item.Barcode != null && !item.Barcode.isEmpty()) {
                    entityName = item.Barcode;
                }
                det.addProperty("entityName", entityName);

                // quantity - whole numbers are sent as integers
                double qty = item.Quantity != null ? item.Quantity : 1.0;
                // quantityPerLine only for allowed types
                if (behavior != null && behavior.allowsQuantityPerLine()) {
                    if (qty == Math.floor(qty)) {
                        det.addProperty("quantity", (int) qty);
                    } else {
                        det.addProperty("quantity", qty);
                    }
                }

                // Total is treated as the net amount of the line. VAT and other taxes are added on
                // top for totalValue.
                double net = item.Total != null ? item.Total : 0.00;
                double vat = item.VATAmount != null ? item.VATAmount : 0.00;
                double otherTax = item.otherTaxesAmount != null ? item.otherTaxesAmount : 0.00;
                det.addProperty("netValue", round2(net));
                if (Boolean.TRUE.equals(item.discountOption)) {
                    det.addProperty("discountOption", true);
                }
                // The sum is rounded once, not per part: 10.00 + 2.40 + 0.50 gives 12.9.
                det.addProperty("totalValue", round2(net + vat + otherTax));
                det.addProperty("vatCategory", item.VATCategory != null ? parseInt(item.VATCategory, 1) : 1);
                // VATPerc is converted with intValue, so any fractional part is dropped. A null
                // rate writes the double 0.0.
                det.addProperty("vatPercent", item.VATPerc != null ? item.VATPerc.intValue() : 0.0);
                det.addProperty("vatAmount", round2(vat));
                
                // Part 3.X: taxInfo from fees, otherwise from the first categorized TaxLineItem
                if (item.feesAmount != null && item.feesAmount > 0 && item.feesPercentCategory != null) {
                    JsonObject taxInfo = new JsonObject();
                    int taxCat = parseInt(item.feesPercentCategory, 8);
                    taxInfo.addProperty("taxCategory", taxCat);
                    taxInfo.addProperty("underlyingValue", round2(net > 0 ? net : item.feesAmount));
                    taxInfo.addProperty("taxPercent", 0.0);
                    det.add("taxInfo", taxInfo);
                } else if (item.taxLineItems != null && !item.taxLineItems.isEmpty()) {
                    // Entries with a null or empty taxCategory are skipped. The first categorized
                    // one is used, with its underlyingValue defaulting to the line's net.
                    for (com.lanmerix.easycash.fiscal.models.TaxLineItem tli : item.taxLineItems) {
                        if (tli.taxCategory != null && !tli.taxCategory.isEmpty()) {
                            JsonObject taxInfo = new JsonObject();
                            taxInfo.addProperty("taxCategory", parseInt(tli.taxCategory, 1));
                            taxInfo.addProperty("underlyingValue", round2(tli.underlyingValue != null ? tli.underlyingValue : net));
                            taxInfo.addProperty("taxPercent", tli.taxPercent != null ? tli.taxPercent : 0.0);
                            det.add("taxInfo", taxInfo);
                            
                            // Only the first categorized tax line is sent
                            break; 
                        }
                    }
                }

                // "NONE" is handled the same as a missing reason, so no vatExemption key is
                // written.
                if (item.VatExemptionReason != null && !item.VatExemptionReason.isEmpty() && !"NONE".equals(item.VatExemptionReason)) {
                    det.addProperty("vatExemption", item.VatExemptionReason);
                }

                // IncomeCode wins over incomeClassification, and in that case no
                // classificationType is written. If the structured classification has a null
                // category, no income classification is emitted at all.
                String incCatCode = null;
                String incTypeCode = null;
                if (item.IncomeCode != null) {
                    incCatCode = item.IncomeCode;
                } else if (item.incomeClassification != null) {
                    incCatCode = item.incomeClassification.classificationCategory;
                    incTypeCode = item.incomeClassification.classificationType;
                }

                if (incCatCode != null) {
                    com.google.gson.JsonArray incArr = new com.google.gson.JsonArray();
                    JsonObject incObj = new JsonObject();
                    if (incTypeCode != null && !incTypeCode.isEmpty()) {
                        incObj.addProperty("classificationType", incTypeCode);
                    }
                    incObj.addProperty("classificationCategory", incCatCode);
                    // amount: the line total (net value)
                    double incAmount = (item.Total != null) ? item.Total : 0.0;
                    incObj.addProperty("amount", round2(incAmount));
                    incObj.addProperty("vatAmount", round2(item.VATAmount != null ? item.VATAmount : 0.0));
                    incObj.addProperty("vatCategory", item.VATCategory != null ? parseInt(item.VATCategory, 1) : 1);
                    if (item.VatExemptionReason != null && !item.VatExemptionReason.isEmpty() && !"NONE".equals(item.VatExemptionReason)) {
                        incObj.addProperty("vatExemptionCategory", item.VatExemptionReason);
                    }
                    incArr.add(incObj);
                    det.add("incomeClassification", incArr);
                }

                // recType: forced to 2 when fees exist, otherwise the item's value if positive
                if (item.feesAmount != null && item.feesAmount > 0) {
                    det.addProperty("recType", 2);
                } else if (item.RecType != null) {
                    int recVal = parseInt(item.RecType, 0);
                    if (recVal > 0) {
                        det.addProperty("recType", recVal);
                    }
                }

                // invoiceDetailType - only for 1.5
                if ("1.5".equals(inv.InvoiceTypeCode) && item.RecType != null) {
                    det.addProperty("invoiceDetailType", parseInt(item.RecType, 0));
                }

                // measurementUnit (default 1)
                det.addProperty("measurementUnit", item.MeasurementUnit != null ? parseInt(item.MeasurementUnit, 1) : 1);

                if (item.Notes != null && !item.Notes.isEmpty()) {
                    det.addProperty("lineComments", item.Notes);
                }
                details.add(det);
            }
            invoice.add("invoiceDetails", details);
        }

        // Part 4: PAYMENT METHODS - omitted for 9.x/10.x type invoices
        if (!isSpecial && inv.Payment != null && !inv.Payment.isEmpty()) {
            com.google.gson.JsonArray paymentMethods = new com.google.gson.JsonArray();
            for (Payment p : inv.Payment) {
                JsonObject pay = new JsonObject();
                // A null or unparsable method code becomes 3.
                pay.addProperty("type", parseInt(p.PaymentMethodTypeCode, 3));
                pay.addProperty("amount", round2(p.PaymentAmount));
                // tipAmount is always written as 0.0, and no tip field is read from the input.
                pay.addProperty("tipAmount", 0.0);
                if (p.Signature != null && !p.Signature.isEmpty()) {
                    pay.addProperty("signature", p.Signature);
                }
                if (p.TransactionId != null && !p.TransactionId.isEmpty()) {
                    pay.addProperty("transactionId", p.TransactionId);
                }
                // terminalId is always sent, empty if missing
                pay.addProperty("terminalId", p.TerminalId != null ? p.TerminalId : "");
                if (p.PaymentNotes != null && !p.PaymentNotes.isEmpty()) {
                    // PaymentNotes are written under the key "justification".
                    pay.addProperty("justification", p.PaymentNotes);
                }
                paymentMethods.add(pay);
            }
            invoice.add("paymentMethods", paymentMethods);
        }

        // Part 5: INVOICE SUMMARY
        JsonObject summary = new JsonObject();
        // The summary is copied from inv.Summary and never recomputed from the line details. Any
        // null component becomes 0.
        if (inv.Summary != null) {
            summary.addProperty("totalNetValue", round2(toDouble(inv.Summary.totalNetValue, 0.0)));
            summary.addProperty("totalVatAmount", round2(toDouble(inv.Summary.totalVatAmount, 0.0)));
            // totalValue is taken from EasyCash totalGrossValue
            summary.addProperty("totalValue", round2(toDouble(inv.Summary.totalGrossValue, 0.0)));
        } else {
            summary.addProperty("totalNetValue", 0.0);
            summary.addProperty("totalVatAmount", 0.0);
            summary.addProperty("totalValue", 0.0);
        }
        invoice.add("invoiceSummary", summary);

        // Part 6: TAXES TOTALS
        if (inv.taxes != null && !inv.taxes.isEmpty()) {
            com.google.gson.JsonArray taxesTotals = new com.google.gson.JsonArray();
            for (Tax t : inv.taxes) {
                JsonObject obj = new JsonObject();
                // A null or unparsable taxType or taxCategory becomes 1. Missing amounts become
                // 0.0.
                obj.addProperty("taxType", t.taxType != null ? parseInt(t.taxType, 1) : 1);
                obj.addProperty("taxCategory", t.taxCategory != null ? parseInt(t.taxCategory, 1) : 1);
                obj.addProperty("underlyingValue", round2(t.underlyingValue != null ? t.underlyingValue : 0.0));
                obj.addProperty("taxAmount", round2(t.taxAmount != null ? t.taxAmount : 0.0));
                taxesTotals.add(obj);
            }
            invoice.add("taxesTotals", taxesTotals);
        }

        // The assembled invoice is nested under a single "invoice" key of the returned object.
        source.add("invoice", invoice);
        return source;
    }

    /**
     * Safely parse an integer from a string, returning defaultVal on failure.
     */
    private static int parseInt(String val, int defaultVal) {
        // Integer.parseInt does not trim or accept decimals, so " 3" and "3.0" both return
        // defaultVal, the same as null or "abc".
        if (val == null) return defaultVal;
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Returns defaultVal when val is null.
     */
    private static double toDouble(Double val, double defaultVal) {
        return val != null ? val : defaultVal;
    }

    /**
     * Round to 2 decimal places.
     */
    private static double round2(double val) {
        // Rounds half up toward positive infinity via Math.round. 12.3456 becomes 1234.56, then
        // 1235, then 12.35, and -0.125 becomes -12.5, then -12, then -0.12.
        return Math.round(val * 100.0) / 100.0;
    }

    /**
     * Returns the current time of day on the year, month and day of customDate.
     */
        private static java.util.Date mergeDateWithNow(java.util.Date customDate) {
        // Both calendars use the default time zone, which is the same zone inFmt parsed in, so the
        // local day is kept as given.
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTime(new java.util.Date());

        java.util.Calendar selected = java.util.Calendar.getInstance();
        selected.setTime(customDate);

        // Only year, month and day are copied. Hour, minute, second and millisecond keep the
        // current values.
        now.set(java.util.Calendar.YEAR, selected.get(java.util.Calendar.YEAR));
        now.set(java.util.Calendar.MONTH, selected.get(java.util.Calendar.MONTH));
        now.set(java.util.Calendar.DAY_OF_MONTH, selected.get(java.util.Calendar.DAY_OF_MONTH));

        return now.getTime();
    }
}
