/*
 * Handles delivery note codes 9.3 and 9.2, which carry goods but no value. configureLineItem
 * ignores the cart's prices and writes zero amounts, VAT category 8 and a category3 classification
 * with no type. configureSummary clears every total and writes one zero VAT analysis entry, no
 * matter how many lines there are. The income map accepts several categories so that
 * DocumentTypeCompatibility lets those departments through, even though every line is later
 * classified as category3.
 */
package com.lanmerix.easycash.logic.document.behavior.impl;

import com.lanmerix.easycash.fiscal.models.IncomeClassification;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Summary;
import com.lanmerix.easycash.fiscal.models.VatAnalysis;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.DocumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Behavior for delivery note document types (9.3 and 9.2).
 * - Zero values: UnitPrice=0, Total=0, VATAmount=0
 */
public class DeliveryNoteBehavior implements DocumentTypeBehavior {

    @Override public String getPrimaryCode() { return "9.3"; }
    /**
     * Both codes share one instance through the registry.
     */
    @Override public List<String> getSupportedCodes() { return Arrays.asList("9.3", "9.2"); }

    @Override public boolean isRetailInvoice() { return false; }
    @Override public boolean requiresCustomer() { return true; }
    @Override public boolean isDeliveryNote() { return true; }
    @Override public boolean isCreditNote() { return false; }
    @Override public boolean usesOtherTaxesInsteadOfVat() { return false; }
    @Override public boolean hasZeroValues() { return true; }

    /**
     * Matches the VAT category that configureLineItem writes on every line.
     */
    @Override public String getDefaultVatCategory() { return "8"; }
    @Override
    public Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        // Every listed category maps to an empty characterization, and a department with any other
        // category fails the compatibility check.
        Map<String, List<String>> map = new HashMap<>();
        map.put("category1_1", Arrays.asList(""));
        map.put("category1_2", Arrays.asList(""));
        map.put("category1_95", Arrays.asList(""));
        map.put("category3", Arrays.asList(""));

        return map;
    }
    @Override public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) { return ""; }
    /**
     * Points to the credit note code 5.2 even though no amounts are recorded.
     */
    @Override public String getCreditNoteCode() { return "5.2"; }

    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType docType) {
        // Every amount is zero whatever the cart item holds, so quantity and price never affect
        // the result.
        item.UnitPrice = 0.0;
        item.Total = 0.0;
        item.VATAmount = 0.0;
        item.VATPerc = 0;
        item.TotalWithVAT = 0.0;
        item.VATCategory = "8";
        // Copied from the document type with no fallback, so it can be null.
        item.VatExemptionReason = docType.vatExemptionReason;
        item.incomeClassification = new IncomeClassification(null, "category3", 0.0);
    }

    @Override
    public void configureSummary(Summary summary, List<LineItem> lineItems, Invoice invoice) {
        // Resets every total, including fees, other taxes, stamp duty, withheld amounts and
        // deductions.
        summary.totalNetValue = 0.0;
        summary.totalVatAmount = 0.0;
        summary.totalGrossValue = 0.0;
        summary.totalOtherTaxesAmount = 0.0;
        summary.totalFeesAmount = 0.0;
        summary.totalStampDutyAmount = 0.0;
        summary.totalWithheldAmount = 0.0;
        summary.totalDeductionsAmount = 0.0;
        // Replaced with an empty list, so any classifications left on the summary are discarded.
        summary.incomeClassification = new ArrayList<>();

        // A single fixed entry, even when the line list is empty.
        VatAnalysis discoveryVat = new VatAnalysis("ΦΠΑ 0%", 0.0, 0.0, 0.0);
        discoveryVat.VatCategory = "8";
        invoice.VatAnalysis = new ArrayList<>(Arrays.asList(discoveryVat));
    }
}
