/*
 * Handles delivery receipt codes 10.1 and 10.2, with the same zero-value filling as delivery
 * notes. configureLineItem writes zero amounts, VAT category 8, the document type's exemption
 * reason and a category3 classification, ignoring prices. configureSummary then zeroes all totals
 * and writes one zero VAT analysis entry. It differs from DeliveryNoteBehavior only in its flags:
 * it is not reported as a delivery note, and it requires a receiving note purpose.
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
 * Behavior for delivery receipt document types (10.1 and 10.2).
 * - Zero values: UnitPrice=0, Total=0, VATAmount=0
 * - Requires a receiving note purpose
 */
public class DeliveryReceiptBehavior implements DocumentTypeBehavior {

    /**
     * The primary code is 10.2, even though 10.1 is listed first among the supported codes.
     */
    @Override public String getPrimaryCode() { return "10.2"; }
    @Override public List<String> getSupportedCodes() { return Arrays.asList("10.1", "10.2"); }

    @Override public boolean isRetailInvoice() { return false; }
    @Override public boolean requiresCustomer() { return true; }
    @Override public boolean isDeliveryNote() { return false; }
    /**
     * Overrides the interface default of false, so callers must collect a purpose for these
     * documents.
     */
    @Override public boolean requiresReceivingNotePurpose() { return true; }
    @Override public boolean isCreditNote() { return false; }
    @Override public boolean usesOtherTaxesInsteadOfVat() { return false; }
    /**
     * Tells callers that the stored amounts are always zero for these codes.
     */
    @Override public boolean hasZeroValues() { return true; }

    @Override public String getDefaultVatCategory() { return "8"; }
    @Override
    public Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        // Rebuilt on every call regardless of the code; only these categories pass
        // DocumentTypeCompatibility.
        Map<String, List<String>> map = new HashMap<>();
        map.put("category1_1", Arrays.asList(""));
        map.put("category1_2", Arrays.asList(""));
        map.put("category1_95", Arrays.asList(""));
        map.put("category3", Arrays.asList(""));

        return map;
    }
    /**
     * Empty for every input, matching the empty lists in the map.
     */
    @Override public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) { return ""; }
    @Override public String getCreditNoteCode() { return "5.2"; }

    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType docType) {
        // Cart prices are ignored, so a line with any price yields zero amounts.
        item.UnitPrice = 0.0;
        item.Total = 0.0;
        item.VATAmount = 0.0;
        item.VATPerc = 0;
        item.TotalWithVAT = 0.0;
        item.VATCategory = "8";
        // No default fallback is applied, so a null reason on the document type stays null.
        item.VatExemptionReason = docType.vatExemptionReason;
        // The type is null and the category is category3, whatever the department's own category
        // is.
        item.incomeClassification = new IncomeClassification(null, "category3", 0.0);
    }

    @Override
    public void configureSummary(Summary summary, List<LineItem> lineItems, Invoice invoice) {
        // Every total is set to zero rather than summed, so line contents cannot change the
        // summary.
        summary.totalNetValue = 0.0;
        summary.totalVatAmount = 0.0;
        summary.totalGrossValue = 0.0;
        summary.totalOtherTaxesAmount = 0.0;
        summary.totalFeesAmount = 0.0;
        summary.totalStampDutyAmount = 0.0;
        summary.totalWithheldAmount = 0.0;
        summary.totalDeductionsAmount = 0.0;
        // A fresh empty list replaces any classifications already on the summary.
        summary.incomeClassification = new ArrayList<>();

        // Exactly one zero entry under category 8, independent of the number of lines.
        VatAnalysis discoveryVat = new VatAnalysis("ΦΠΑ 0%", 0.0, 0.0, 0.0);
        discoveryVat.VatCategory = "8";
        invoice.VatAnalysis = new ArrayList<>(Arrays.asList(discoveryVat));
    }
}
