/*
 * Turns a cart line into a fiscal invoice line and then sums those lines into invoice totals, for
 * the codes listed by getSupportedCodes. configureLineItem runs once per CartItem and fills the
 * LineItem's amounts, VAT category, income classification, exemption reason and tax-line fields.
 * configureSummary reads only the rounded Total and VATAmount already stored on those lines, so it
 * must run after every line is configured. The exemption and income defaults branch on the
 * document code, and 1.1 is the fallback for any other code. The remaining methods return fixed
 * flags and codes.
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
 * Behavior for standard sales invoices (Τιμολόγια Πώλησης).
 * Document types: 1.1, 1.2, 1.3
 */
public class SalesInvoiceBehavior implements DocumentTypeBehavior {
    
    @Override
    public String getPrimaryCode() {
        return "1.1";
    }
    
    @Override
    public List<String> getSupportedCodes() {
        // The primary code 1.1 is also the first entry here; the list comes from Arrays.asList, so
        // it is fixed-size.
        return Arrays.asList("1.1", "1.2", "1.3");
    }
    
    @Override
    public boolean isRetailInvoice() {
        return false;
    }
    
    @Override
    public boolean requiresCustomer() {
        return true;
    }
    
    @Override
    public boolean isDeliveryNote() {
        return false;
    }
    
    @Override
    public boolean isCreditNote() {
        return false;
    }
    
    @Override
    public boolean usesOtherTaxesInsteadOfVat() {
        return false;
    }
    
    @Override
    public boolean hasZeroValues() {
        return false;
    }
    
    @Override
    public String getDefaultVatCategory() {
        return "1";
    }

    @Override
    public Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        Map<String, List<String>> map = new HashMap<>();
        // invoiceTypeCode is ignored, so all three codes get the same map, and categories 1_1 and
        // 1_2 offer identical choices; a new HashMap is built on every call.
        map.put("category1_1", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_005", "E3_561_006", "E3_561_007"));
        
        map.put("category1_2", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_005", "E3_561_006", "E3_561_007"));
        
        // Category 1.95 - no characterization
        map.put("category1_95", Arrays.asList(""));
        
        return map;
    }
    
    @Override
    public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) {
        // aadeCategory is never consulted; a null or unknown code fails both comparisons and gets
        // the 1.1 default.
        if ("1.2".equals(invoiceTypeCode)) {
            return "E3_561_005";
        } else if ("1.3".equals(invoiceTypeCode)) {
            return "E3_561_006";
        }
        return "E3_561_001"; // Default for 1.1
    }
    
    @Override
    public String getDefaultVatExemptionCategory(String invoiceTypeCode) {
        // Returning null for 1.1 means configureLineItem leaves VatExemptionReason null when
        // neither the department nor the DocumentType supplies a reason.
        if ("1.2".equals(invoiceTypeCode)) {
            return "14";
        } else if ("1.3".equals(invoiceTypeCode)) {
            return "8";
        }
        return null; // No default exemption for 1.1
    }
    
    @Override
    public String getCreditNoteCode() {
        return "5.2";
    }
    
    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType docType) {
        // Standard invoice - full VAT details
        double totalWithVat = cartItem.getTotalAmount();
        double vatRate = cartItem.getVatPercentage();
        FiscalUtils.VatDetails vat = FiscalUtils.calculateVatDetails(totalWithVat, vatRate);
        
        // The unit price is divided from the unrounded net and rounded on its own, so UnitPrice
        // times quantity need not equal Total; for example, a net of 10 over quantity 3 gives a
        // repeating unit price while Total stays 10.
        item.UnitPrice = FiscalUtils.round(vat.netAmount / cartItem.getQuantity());
        item.Total = FiscalUtils.round(vat.netAmount);
        item.VATAmount = FiscalUtils.round(vat.vatAmount);
        item.VATPerc = vat.vatPerc;
        item.TotalWithVAT = FiscalUtils.round(vat.totalWithVat);
        // The numeric id becomes a string here, and the later "7"/"8" comparisons and the summary
        // grouping key both depend on that string form.
        item.VATCategory = String.valueOf(cartItem.getMydataVatCategoryId());
        
        // Income Classification - only for regular items
        if (!cartItem.getDepartment().isTax) {
            // Lines from tax departments get no income classification. EInvoiceIncomeClassTypeCode
            // is assigned even when it is null, but the IncomeClassification, valued at the
            // rounded net Total, is built only when both the DocumentType code and the extracted
            // category exist.
            String aadeCat = FiscalUtils.extractCategoryCode(
                cartItem.getDepartment().getAadeCategory());
            String eInvCode = docType.incomeCharacterization;
            item.EInvoiceIncomeClassTypeCode = eInvCode;
            
            if (eInvCode != null && aadeCat != null) {
                item.incomeClassification = new IncomeClassification(
                    eInvCode, aadeCat, item.Total);
            }
        }
        
        // VAT Exemption - if applicable
        if ("7".equals(item.VATCategory) || "8".equals(item.VATCategory)) {
            // Lookup runs in three stages, and null, empty, "NONE" and "0" all count as unset:
            // first the department, then the DocumentType, then the per-code default. Example:
            // department "NONE", DocumentType null and code 1.3 give "8"; under code 1.1 the
            // result stays null.
            String exemptionCat = cartItem.getDepartment().getVatExemptionReason();
            if (exemptionCat == null || exemptionCat.isEmpty() || "NONE".equals(exemptionCat) || "0".equals(exemptionCat)) {
                // Try to get from DocumentType first as it might have a suggested default
                exemptionCat = docType.vatExemptionReason;
            }
            
            // If still unset, fall back to this behavior's default
            if (exemptionCat == null || exemptionCat.isEmpty() || "NONE".equals(exemptionCat) || "0".equals(exemptionCat)) {
                exemptionCat = getDefaultVatExemptionCategory(docType.code);
            }
            
            item.VatExemptionReason = exemptionCat;
        }
        
        // RecType - if it's a tax line
        if (cartItem.getDepartment().isTax) {
            item.RecType = cartItem.getDepartment().taxType;
            // Check if this specific item has fees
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
        double totalNet = 0.0;
        double totalVat = 0.0;
        
        // A null Total or VATAmount counts as zero, and an empty list gives zero totals and an
        // empty VatAnalysis. Gross is net plus VAT rather than a sum of TotalWithVAT, so it always
        // agrees with the other two totals.
        for (LineItem li : lineItems) {
            if (li.Total != null) totalNet += li.Total;
            if (li.VATAmount != null) totalVat += li.VATAmount;
        }
        
        summary.totalNetValue = FiscalUtils.round(totalNet);
        summary.totalVatAmount = FiscalUtils.round(totalVat);
        summary.totalGrossValue = FiscalUtils.round(totalNet + totalVat);
        
        // VAT Analysis
        Map<String, VatAnalysis> vatAnalysisMap = new HashMap<>();
        for (LineItem li : lineItems) {
            // Lines that share both percentage and category add into one entry, while the same
            // rate with different categories stays separate. Each entry is created from the first
            // line with its key, so every line needs a non-null VATPerc, and its integer value is
            // stored as the rate.
            String key = li.VATPerc + "_" + li.VATCategory;
            VatAnalysis analysis = vatAnalysisMap.computeIfAbsent(key, k -> {
                VatAnalysis v = new VatAnalysis("ΦΠΑ " + li.VATPerc + "%", 
                    li.VATPerc.doubleValue(), 0.0, 0.0);
                v.VatCategory = li.VATCategory;
                return v;
            });
            analysis.vatAmount += li.VATAmount != null ? li.VATAmount : 0.0;
            analysis.underlyingValue += li.Total != null ? li.Total : 0.0;
        }
        // The list follows HashMap iteration order, not the order of the lines.
        invoice.VatAnalysis = new ArrayList<>(vatAnalysisMap.values());
    }
}
