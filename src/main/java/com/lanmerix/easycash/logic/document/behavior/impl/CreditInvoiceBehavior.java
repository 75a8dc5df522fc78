/*
 * Fills credit note lines and totals for code 5.2, working back from gross prices.
 * configureLineItem splits each cart line's gross total into net and VAT, sets the income
 * classification for departments that are not tax departments, fills in a VAT exemption reason for
 * categories 7 and 8, and copies the tax details for tax departments. configureSummary then adds
 * up the line values that were already rounded and groups them into one VAT analysis entry per
 * percentage and category pair.
 */
package com.lanmerix.easycash.logic.document.behavior.impl;

import com.lanmerix.easycash.fiscal.models.IncomeClassification;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Summary;
import com.lanmerix.easycash.fiscal.models.VatAnalysis;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.FiscalUtils;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.DocumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Behavior for CREDIT_INVOICE (5.2).
 * - VAT included in price (gross pricing)
 * - VAT amount derived by subtracting: VatAmount = Amount - (Amount / (1 + VatRate))
 */
public class CreditInvoiceBehavior implements DocumentTypeBehavior {

    /**
     * The primary code and the credit note code are the same code.
     */
    @Override public String getPrimaryCode() { return "5.2"; }
    @Override public List<String> getSupportedCodes() { return Arrays.asList("5.2"); }

    @Override public boolean isRetailInvoice() { return false; }
    @Override public boolean requiresCustomer() { return true; }
    @Override public boolean isDeliveryNote() { return false; }
    @Override public boolean isCreditNote() { return true; }
    @Override public boolean usesOtherTaxesInsteadOfVat() { return false; }
    @Override public boolean hasZeroValues() { return false; }

    /**
     * Used as a default; configureLineItem always takes the VAT category from the cart item.
     */
    @Override public String getDefaultVatCategory() { return "1"; }
    @Override
    public Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        // Builds a new map on every call and ignores the code argument.
        Map<String, List<String>> map = new HashMap<>();
        map.put("category1_1", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_005", "E3_561_006", "E3_561_007"));
        map.put("category1_2", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_005", "E3_561_006", "E3_561_007"));
        map.put("category1_3", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_005", "E3_561_006", "E3_561_007"));
        // category1_95 is allowed but offers only an empty-string characterization.
        map.put("category1_95", Arrays.asList(""));
        return map;
    }
    /**
     * Returns the same value for every category and code.
     */
    @Override public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) { return "E3_561_001"; }
    @Override public String getCreditNoteCode() { return "5.2"; }

    // Derive net and VAT amounts from the gross line total
    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType docType) {
        // The line total is treated as gross; for example 12.40 at rate 0.24 with quantity 2 gives
        // a net of 10.00, a unit price of 5.00 and VAT of 2.40.
        double totalWithVat = cartItem.getTotalAmount();
        double vatRate = cartItem.getVatPercentage();

        FiscalUtils.VatDetails details = FiscalUtils.calculateVatDetails(totalWithVat, vatRate);

        // Quantity must be non-zero: dividing by zero gives infinity or NaN, and
        // BigDecimal.valueOf throws NumberFormatException on these.
        item.UnitPrice = FiscalUtils.round(details.netAmount / cartItem.getQuantity());
        item.Total = FiscalUtils.round(details.netAmount);
        item.VATAmount = FiscalUtils.round(details.vatAmount);
        item.VATPerc = details.vatPerc;
        item.TotalWithVAT = FiscalUtils.round(details.totalWithVat);
        item.VATCategory = String.valueOf(cartItem.getMydataVatCategoryId());

        // Only departments that are not tax departments get an income classification, and its type
        // comes from the document type, not from getDefaultIncomeCharacterization.
        if (!cartItem.getDepartment().isTax) {
            String itemAadeCategory = FiscalUtils.extractCategoryCode(cartItem.getDepartment().getAadeCategory());
            String e3Code = docType.incomeCharacterization;

            item.EInvoiceIncomeClassTypeCode = e3Code;
            // The type code is always set, but the classification object is created only when both
            // the type and the category are present.
            if (e3Code != null && itemAadeCategory != null) {
                item.incomeClassification = new IncomeClassification(e3Code, itemAadeCategory, item.Total);
            }
        }

        // The exemption reason falls back in order: department, then document type, then the
        // behavior default, which is null unless overridden. Empty, "NONE" and "0" count as
        // missing at each step.
        if ("7".equals(item.VATCategory) || "8".equals(item.VATCategory)) {
            String vatExemption = cartItem.getDepartment().getVatExemptionReason();
            if (vatExemption == null || vatExemption.isEmpty() || "NONE".equals(vatExemption) || "0".equals(vatExemption)) {
                vatExemption = docType.vatExemptionReason;
            }
            if (vatExemption == null || vatExemption.isEmpty() || "NONE".equals(vatExemption) || "0".equals(vatExemption)) {
                vatExemption = getDefaultVatExemptionCategory(docType.code);
            }
            item.VatExemptionReason = vatExemption;
        }

        // Fees take precedence: a positive fee amount is used whatever the RecType, otherwise
        // RecType "3" copies the other taxes, and "2" sets a zero fee.
        if (cartItem.getDepartment().isTax) {
            item.RecType = cartItem.getDepartment().taxType;

            if (cartItem.getFeesAmount() != null && cartItem.getFeesAmount() > 0) {
                item.feesAmount = cartItem.getFeesAmount();
                item.feesPercentCategory = cartItem.getFeesPercentCategory();
            } else if ("3".equals(item.RecType)) {
                item.otherTaxesAmount = cartItem.getOtherTaxesAmount();
                item.otherTaxesPercentCategory = cartItem.getOtherTaxesPercentCategory();
            } else if ("2".equals(item.RecType)) {
                item.feesAmount = 0.0;
            }
        }
    }

    @Override
    public void configureSummary(Summary summary, List<LineItem> lineItems, Invoice invoice) {
        // Sums the line values that were rounded earlier, so the totals match the lines; a null
        // amount counts as zero.
        double totalNet = 0;
        double totalVat = 0;

        for (LineItem li : lineItems) {
            if (li.Total != null) totalNet += li.Total;
            if (li.VATAmount != null) totalVat += li.VATAmount;
        }

        summary.totalNetValue = FiscalUtils.round(totalNet);
        summary.totalVatAmount = FiscalUtils.round(totalVat);
        summary.totalGrossValue = FiscalUtils.round(totalNet + totalVat);

        Map<String, VatAnalysis> vatAnalysisMap = new HashMap<>();
        for (LineItem li : lineItems) {
            // The key combines percentage and category, for example "24_1", so equal rates in
            // different categories stay separate.
            String vatKey = li.VATPerc + "_" + li.VATCategory;
            VatAnalysis analysis = vatAnalysisMap.computeIfAbsent(vatKey, k -> {
                VatAnalysis newAnalysis = new VatAnalysis("ΦΠΑ " + li.VATPerc + "%", li.VATPerc.doubleValue(), 0.0, 0.0);
                newAnalysis.VatCategory = li.VATCategory;
                return newAnalysis;
            });
            analysis.vatAmount += (li.VATAmount != null ? li.VATAmount : 0.0);
            analysis.underlyingValue += (li.Total != null ? li.Total : 0.0);
        }
        // HashMap iteration order is unspecified, so the order of the VAT analysis entries is not
        // stable.
        invoice.VatAnalysis = new ArrayList<>(vatAnalysisMap.values());
    }
}
