/*
 * Describes a receipt-payment document that is flagged as both retail and a credit note, and whose
 * own code is also its credit note code. configureLineItem sends each cart item's VAT-inclusive
 * total through FiscalUtils.calculateVatDetails and rounds the resulting net, VAT and gross into
 * the line. configureSummary then adds up those rounded line values into the summary. It also
 * groups the lines by VAT rate and category into the invoice VAT analysis, replacing any earlier
 * list.
 */
package com.lanmerix.easycash.logic.document.behavior.impl;

import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.FiscalUtils;

public class ReceiptPaymentBehavior implements DocumentTypeBehavior {
    @Override
    public String getPrimaryCode() { return "RECEIPT_PAYMENT"; }
    @Override
    public java.util.List<String> getSupportedCodes() { return java.util.Arrays.asList("RECEIPT_PAYMENT"); }
    @Override
    public boolean isRetailInvoice() { return true; }
    @Override
    public boolean requiresCustomer() { return false; }
    @Override
    public boolean isDeliveryNote() { return false; }
    @Override
    public boolean isCreditNote() { return true; }
    @Override
    public boolean usesOtherTaxesInsteadOfVat() { return false; }
    @Override
    public boolean hasZeroValues() { return false; }

    @Override
    public String getDefaultVatCategory() { return "1"; }

    @Override
    public java.util.Map<String, java.util.List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        // The invoice type code is ignored, and each of the three categories carries a single
        // empty-string characterization.
        java.util.Map<String, java.util.List<String>> map = new java.util.HashMap<>();
        map.put("category1_1", java.util.Arrays.asList(""));
        map.put("category1_2", java.util.Arrays.asList(""));
        map.put("category1_95", java.util.Arrays.asList(""));
        return map;
    }

    @Override
    public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) {
        return "";
    }

    @Override
    public String getCreditNoteCode() { return "RECEIPT_PAYMENT"; }

    @Override
    public void configureLineItem(com.lanmerix.easycash.fiscal.models.LineItem item, com.lanmerix.easycash.models.CartItem cartItem, com.lanmerix.easycash.models.DocumentType dt) {
        double totalWithVat = cartItem.getTotalAmount();
        double vatRate = cartItem.getVatPercentage();
        FiscalUtils.VatDetails details = FiscalUtils.calculateVatDetails(totalWithVat, vatRate);

        // Unlike the POS receipt, quantity is used as the divisor without a guard, so callers must
        // supply a positive quantity. The unit price is derived from the unrounded net.
        item.UnitPrice = FiscalUtils.round(details.netAmount / cartItem.getQuantity());
        item.Total = FiscalUtils.round(details.netAmount);
        item.VATAmount = FiscalUtils.round(details.vatAmount);
        item.VATPerc = details.vatPerc;
        item.TotalWithVAT = FiscalUtils.round(details.totalWithVat);
        // The VAT category is the cart item's numeric category id turned into text, and it later
        // forms half of the VAT analysis key.
        item.VATCategory = String.valueOf(cartItem.getMydataVatCategoryId());
    }

    @Override
    public void configureSummary(com.lanmerix.easycash.fiscal.models.Summary summary, java.util.List<com.lanmerix.easycash.fiscal.models.LineItem> lineItems, com.lanmerix.easycash.fiscal.models.Invoice invoice) {
        double totalNet = 0;
        double totalVat = 0;
        for (com.lanmerix.easycash.fiscal.models.LineItem item : lineItems) {
            if (item.Total != null) totalNet += item.Total;
            if (item.VATAmount != null) totalVat += item.VATAmount;
        }

        summary.totalNetValue = FiscalUtils.round(totalNet);
        summary.totalVatAmount = FiscalUtils.round(totalVat);
        // Gross is built from the sums of already rounded line net and VAT, so it matches those
        // two totals exactly rather than a recomputed gross.
        summary.totalGrossValue = FiscalUtils.round(totalNet + totalVat);

        java.util.Map<String, com.lanmerix.easycash.fiscal.models.VatAnalysis> map = new java.util.HashMap<>();
        for (com.lanmerix.easycash.fiscal.models.LineItem item : lineItems) {
            // Lines with the same rate and category share one entry: two lines at rate 24 with
            // category 1 and nets 10.00 and 5.00 both map to key 24_1, giving a single entry with
            // underlying value 15.00.
            String key = item.VATPerc + "_" + item.VATCategory;
            com.lanmerix.easycash.fiscal.models.VatAnalysis va = map.computeIfAbsent(key, k -> {
                com.lanmerix.easycash.fiscal.models.VatAnalysis newVa = new com.lanmerix.easycash.fiscal.models.VatAnalysis("ΦΠΑ " + item.VATPerc + "%", item.VATPerc.doubleValue(), 0.0, 0.0);
                newVa.VatCategory = item.VATCategory;
                return newVa;
            });
            va.vatAmount = FiscalUtils.round(va.vatAmount + (item.VATAmount != null ? item.VATAmount : 0.0));
            va.underlyingValue = FiscalUtils.round(va.underlyingValue + (item.Total != null ? item.Total : 0.0));
        }
        // The entries come from a HashMap, so their order in the list is not fixed, and the
        // accumulated amounts are rounded as each line is added.
        invoice.VatAnalysis = new java.util.ArrayList<>(map.values());
    }
}
