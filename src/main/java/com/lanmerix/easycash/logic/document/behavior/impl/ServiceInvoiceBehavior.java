/*
 * Builds fiscal invoice lines and totals for service invoices; line amounts, exemption lookup,
 * tax-line fields and summary work the same way as for sales invoices. configureLineItem is called
 * per CartItem and writes rounded net, VAT and gross amounts onto the LineItem. configureSummary
 * must follow, because it sums only those stored values and groups them by VAT rate and category.
 * Unlike sales, the offered income characterizations depend on whether the code is exactly 2.1.
 * Dispatch details, per-line quantity and measurement units are all reported as not allowed.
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
 * Behavior for service invoices (Τιμολόγια Παροχής Υπηρεσιών).
 * Document types: 2.1, 2.2, 2.3
 */
public class ServiceInvoiceBehavior implements DocumentTypeBehavior {
    
    @Override
    public String getPrimaryCode() {
        return "2.1";
    }
    
    @Override
    public List<String> getSupportedCodes() {
        // The list is fixed-size because it is built by Arrays.asList; 2.1 is both the primary
        // code and the first entry.
        return Arrays.asList("2.1", "2.2", "2.3");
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
    public boolean allowsDispatchDetails() {
        return false;
    }
    
    @Override
    public boolean allowsQuantityPerLine() {
        // configureLineItem still divides the net by the cart quantity, whatever this flag
        // returns.
        return false;
    }
    
    @Override
    public boolean allowsMeasurementUnit() {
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
        // Category 1.95 - no characterization
        map.put("category1_95", Arrays.asList(""));
        
        // Only the exact code 2.1 gets the narrow map with category 1_3 alone. Any other value,
        // including null or a non-2.x code, gets three categories, and 1_3 then allows two more
        // codes than under 2.1.
        if ("2.1".equals(invoiceTypeCode)) {
            map.put("category1_3", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_007"));
        } else {
            // 2.2 and 2.3
            map.put("category1_1", Arrays.asList("E3_561_005", "E3_561_006", "E3_561_007"));
            map.put("category1_2", Arrays.asList("E3_561_005", "E3_561_006", "E3_561_007"));
            map.put("category1_3", Arrays.asList("E3_561_001", "E3_561_002", "E3_561_005", "E3_561_006", "E3_561_007"));
        }
        return map;
    }
    
    @Override
    public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) {
        // aadeCategory is ignored; a null or unrecognised code fails both checks and falls through
        // to the 2.1 value.
        if ("2.2".equals(invoiceTypeCode)) {
            return "E3_561_005";
        } else if ("2.3".equals(invoiceTypeCode)) {
            return "E3_561_006";
        }
        return "E3_561_001";
    }
    
    @Override
    public String getDefaultVatExemptionCategory(String invoiceTypeCode) {
        // A null from here lets VatExemptionReason stay null for 2.1 lines when no earlier source
        // in configureLineItem provides a reason.
        if ("2.2".equals(invoiceTypeCode)) {
            return "14";
        } else if ("2.3".equals(invoiceTypeCode)) {
            return "8";
        }
        return null; // No default exemption for 2.1
    }
    
    @Override
    public String getCreditNoteCode() {
        return "5.2";
    }
    
    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType docType) {
        // Service invoice - full VAT details (same as sales)
        double totalWithVat = cartItem.getTotalAmount();
        double vatRate = cartItem.getVatPercentage();
        FiscalUtils.VatDetails vat = FiscalUtils.calculateVatDetails(totalWithVat, vatRate);
        
        // UnitPrice is rounded separately from the unrounded net, so multiplying it back by
        // quantity can differ slightly from Total; for example, a net of 10 over quantity 3 rounds
        // the unit price but not Total.
        item.UnitPrice = FiscalUtils.round(vat.netAmount / cartItem.getQuantity());
        item.Total = FiscalUtils.round(vat.netAmount);
        item.VATAmount = FiscalUtils.round(vat.vatAmount);
        item.VATPerc = vat.vatPerc;
        item.TotalWithVAT = FiscalUtils.round(vat.totalWithVat);
        // String form of the numeric category id; the exemption check below and the summary key
        // compare against this string.
        item.VATCategory = String.valueOf(cartItem.getMydataVatCategoryId());
        
        // Income Classification
        if (!cartItem.getDepartment().isTax) {
            // Tax-department lines are skipped. The DocumentType code is copied to
            // EInvoiceIncomeClassTypeCode even if null, but an IncomeClassification carrying the
            // rounded Total is attached only when the code and the extracted category are both
            // non-null.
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
            // Null, empty, "NONE" and "0" are all treated as missing at each stage, so the reason
            // comes from the department, else the DocumentType, else the code default. Example:
            // department "0", DocumentType "NONE" and code 2.2 end as "14".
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
        
        // Other taxes (RecType)
        if (cartItem.getDepartment().isTax) {
            item.RecType = cartItem.getDepartment().taxType;
            // Use item-specific fees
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
        
        // Null amounts are skipped and an empty list produces zeros. Gross is derived as net plus
        // VAT, so the three totals stay consistent even if TotalWithVAT rounding differs.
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
            // Lines with equal percentage and category share one entry; equal rates under
            // different categories stay apart. The first line with a key creates the entry, so
            // VATPerc must not be null there; its whole-number value is the rate.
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
        // The entries come out in HashMap order, which need not match the order of the lines.
        invoice.VatAnalysis = new ArrayList<>(vatAnalysisMap.values());
    }
}
