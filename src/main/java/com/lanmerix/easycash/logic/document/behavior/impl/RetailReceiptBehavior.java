/*
 * Describes retail receipts for codes 11.1, 11.2 and 11.4, and returns 11.4 as the credit note
 * code. The income characterization methods choose which categories and characterization codes are
 * offered for each type code. configureLineItem splits each VAT-inclusive cart total into net and
 * VAT and attaches income classification for ordinary departments. It also resolves a VAT
 * exemption reason for categories 7 and 8 and fills fee or other-tax fields for tax departments.
 * configureSummary then totals the rounded lines and groups them by VAT rate and category into the
 * invoice VAT analysis.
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
 * Behavior for Retail Receipts (type codes 11.1, 11.2, 11.4).
 */
public class RetailReceiptBehavior implements DocumentTypeBehavior {

    @Override
    public String getPrimaryCode() {
        return "11.1";
    }

    @Override
    public List<String> getSupportedCodes() {
        return Arrays.asList("11.1", "11.2", "11.4");
    }

    @Override
    public boolean isRetailInvoice() {
        return true;
    }

    @Override
    public boolean requiresCustomer() {
        return false;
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
        map.put("category1_95", Arrays.asList(""));
        
        // Only 11.2 takes this branch. Any other code, including null, is handled as 11.1, and
        // 11.4 additionally receives category1_3.
        if ("11.2".equals(invoiceTypeCode)) {
            map.put("category1_3", Arrays.asList("E3_561_001", "E3_561_005", "E3_561_006", "E3_561_007", "E3_563"));
        } else {
            // 11.1 / 11.4
            map.put("category1_1", Arrays.asList("E3_561_003", "E3_561_004", "E3_561_005", "E3_561_006", "E3_561_007"));
            map.put("category1_2", Arrays.asList("E3_561_003", "E3_561_004", "E3_561_005", "E3_561_006", "E3_561_007"));
            
            if ("11.4".equals(invoiceTypeCode)) {
                map.put("category1_3", Arrays.asList("E3_561_001", "E3_561_005", "E3_561_006", "E3_561_007", "E3_563"));
            }
        }
        return map;
    }

    @Override
    public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) {
        // The default is the first entry of the matching list above, and the invoice type code is
        // ignored. So category1_95 also yields E3_561_003, even though its own list holds only an
        // empty string.
        if ("category1_3".equals(aadeCategory)) {
            return "E3_561_001";
        }
        return "E3_561_003";
    }

    @Override
    public String getCreditNoteCode() {
        return "11.4";
    }

    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType dt) {
        double totalWithVat = cartItem.getTotalAmount();
        double vatRate = cartItem.getVatPercentage();
        FiscalUtils.VatDetails details = FiscalUtils.calculateVatDetails(totalWithVat, vatRate);

        // Quantity is the divisor without a guard, so callers must supply a positive quantity. The
        // unit price comes from the unrounded net.
        item.UnitPrice = FiscalUtils.round(details.netAmount / cartItem.getQuantity());
        item.Total = FiscalUtils.round(details.netAmount);
        item.VATAmount = FiscalUtils.round(details.vatAmount);
        item.VATPerc = details.vatPerc;
        item.TotalWithVAT = FiscalUtils.round(details.totalWithVat);
        item.VATCategory = String.valueOf(cartItem.getMydataVatCategoryId());
        
        // Tax departments get no income classification. For other departments, the
        // characterization code comes from the document type, not the department.
        if (!cartItem.getDepartment().isTax) {
            String aadeCategory = FiscalUtils.extractCategoryCode(cartItem.getDepartment().getAadeCategory());
            String e3Code = dt.incomeCharacterization;
            // This field is set even when the code is null. The classification object, by
            // contrast, needs both codes present and is based on the rounded net Total.
            item.EInvoiceIncomeClassTypeCode = e3Code;

            if (e3Code != null && aadeCategory != null) {
                item.incomeClassification = new IncomeClassification(e3Code, aadeCategory, item.Total);
            }
        }

        // Categories 7 and 8 take an exemption reason. Blank, NONE and 0 all count as missing, so
        // the department's value falls back to the document type's, and then to the default for
        // the document code.
        if ("7".equals(item.VATCategory) || "8".equals(item.VATCategory)) {
            String vatEx = cartItem.getDepartment().getVatExemptionReason();
            if (vatEx == null || vatEx.isEmpty() || "NONE".equals(vatEx) || "0".equals(vatEx)) {
                vatEx = dt.vatExemptionReason;
            }
            if (vatEx == null || vatEx.isEmpty() || "NONE".equals(vatEx) || "0".equals(vatEx)) {
                vatEx = getDefaultVatExemptionCategory(dt.code);
            }
            item.VatExemptionReason = vatEx;
        }

        // Tax departments take their record type from the department. A positive fee amount wins
        // whatever the type; otherwise type 3 copies the other-taxes fields and type 2 sets a zero
        // fee.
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
        double totalNet = 0, totalVat = 0;
        for (LineItem item : lineItems) {
            if (item.Total != null)
                totalNet += item.Total;
            if (item.VATAmount != null)
                totalVat += item.VATAmount;
        }

        summary.totalNetValue = FiscalUtils.round(totalNet);
        summary.totalVatAmount = FiscalUtils.round(totalVat);
        // Gross is the sum of the rounded line net and VAT totals, not a recomputed figure.
        summary.totalGrossValue = FiscalUtils.round(totalNet + totalVat);

        Map<String, VatAnalysis> map = new HashMap<>();
        for (LineItem item : lineItems) {
            // Lines with the same rate and category share one entry: rate 24 with category 1 gives
            // key 24_1, and the VAT and net of every such line add into it.
            String key = item.VATPerc + "_" + item.VATCategory;
            VatAnalysis va = map.computeIfAbsent(key, k -> {
                VatAnalysis newVa = new VatAnalysis("ΦΠΑ " + item.VATPerc + "%", item.VATPerc.doubleValue(), 0.0, 0.0);
                newVa.VatCategory = item.VATCategory;
                return newVa;
            });
            va.vatAmount += (item.VATAmount != null ? item.VATAmount : 0.0);
            va.underlyingValue += (item.Total != null ? item.Total : 0.0);
        }
        // HashMap order leaves the entry order unspecified, and the whole list replaces any
        // earlier analysis on the invoice.
        invoice.VatAnalysis = new ArrayList<>(map.values());
    }
}
