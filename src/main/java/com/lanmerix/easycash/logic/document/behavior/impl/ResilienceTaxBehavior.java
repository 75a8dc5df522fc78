/*
 * Describes an 8.2 document that carries an other-taxes amount in place of VAT. configureLineItem
 * fills each line with the cart net total and the other-taxes amount scaled by quantity, plus a
 * single tax line item holding that amount. configureSummary then sums net and other taxes across
 * the lines, sets a single all-zero VAT analysis and builds one invoice-level Tax entry from those
 * sums. Both methods replace lists on the line, summary and invoice rather than appending to them.
 */
package com.lanmerix.easycash.logic.document.behavior.impl;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Summary;
import com.lanmerix.easycash.fiscal.models.Tax;
import com.lanmerix.easycash.fiscal.models.TaxLineItem;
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
 * Behavior for Resilience Tax (Φόρος Αναταξίας) 8.2.
 */
public class ResilienceTaxBehavior implements DocumentTypeBehavior {

    @Override
    public String getPrimaryCode() {
        return "8.2";
    }

    @Override
    public List<String> getSupportedCodes() {
        return Arrays.asList("8.2");
    }

    @Override
    public boolean isRetailInvoice() {
        return false;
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
    public boolean isCreditNote() {
        return false;
    }

    @Override
    public boolean allowsQuantityPerLine() {
        return false;
    }

    @Override
    public boolean allowsMeasurementUnit() {
        return false;
    }

    @Override
    public boolean usesOtherTaxesInsteadOfVat() {
        return true;
    }

    @Override
    public boolean hasZeroValues() {
        return false;
    }

    @Override
    public String getDefaultVatCategory() {
        return "8";
    }

    @Override
    public Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        // The invoice type code is ignored, and each category maps to one empty-string
        // characterization.
        Map<String, List<String>> map = new HashMap<>();
        map.put("category1_1", Arrays.asList(""));
        map.put("category1_2", Arrays.asList(""));
        map.put("category1_95", Arrays.asList(""));
        return map;
    }

    @Override
    public String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode) {
        return "";
    }

    @Override
    public String getCreditNoteCode() {
        return "5.2";
    }

    @Override
    public void configureLineItem(LineItem item, CartItem cartItem, DocumentType dt) {
        double netAmount = FiscalUtils.round(cartItem.getNetTotalAmount());
        // The unit price comes straight from the cart rather than from dividing the net total, and
        // no VAT amount, rate or gross is set on the line.
        item.UnitPrice = FiscalUtils.round(cartItem.getUnitPrice());
        item.Total = netAmount;
        item.VATCategory = "8";

        // For 8.2, incomeClassification uses category1_95
        item.IncomeCode = "category1_95";

        // The cart amount is per unit, so it is multiplied by quantity before rounding: 0.50
        // across 4 units gives 2.00.
        double otherTaxesVal = FiscalUtils.round(cartItem.getOtherTaxesAmount() * cartItem.getQuantity());
        item.otherTaxesAmount = otherTaxesVal;
        item.otherTaxesPercentCategory = cartItem.getOtherTaxesPercentCategory();
        item.VatExemptionReason = dt.vatExemptionReason;

        // The same rounded amount and percent category are repeated in a single tax line item,
        // which replaces any list already on the line.
        TaxLineItem tli = new TaxLineItem(otherTaxesVal, cartItem.getOtherTaxesPercentCategory(), 3);
        item.taxLineItems = new ArrayList<>(Arrays.asList(tli));
    }

    @Override
    public void configureSummary(Summary summary, List<LineItem> lineItems, Invoice invoice) {
        // Null Total or otherTaxesAmount values count as zero, so an empty or partly filled list
        // still sums.
        double totalNet = lineItems.stream().mapToDouble(li -> li.Total != null ? li.Total : 0).sum();
        double totalOther = lineItems.stream().mapToDouble(li -> li.otherTaxesAmount != null ? li.otherTaxesAmount : 0)
                .sum();

        summary.totalOtherTaxesAmount = FiscalUtils.round(totalOther);
        summary.totalNetValue = FiscalUtils.round(totalNet);
        // Gross adds the other taxes to net: a net of 100.00 with other taxes of 2.00 gives
        // 102.00.
        summary.totalGrossValue = FiscalUtils.round(totalNet + totalOther);
        // The summary's income classification list is reset to empty on every call.
        summary.incomeClassification = new ArrayList<>();

        VatAnalysis va = new VatAnalysis("ΦΠΑ 0%", 0.0, 0.0, 0.0);
        va.VatCategory = "8";
        invoice.VatAnalysis = new ArrayList<>(Arrays.asList(va));

        // Only the first line that has a percent category decides the invoice tax category, even
        // if later lines carry different ones. When no line has one, the category falls back to 7.
        String otherTaxesPerc = lineItems.stream()
                .filter(li -> li.otherTaxesPercentCategory != null)
                .findFirst()
                .map(li -> li.otherTaxesPercentCategory)
                .orElse(null);

        // The invoice gets exactly one Tax, whose underlying value and amount are the rounded sums
        // computed above.
        Tax tax = new Tax("3", otherTaxesPerc != null ? otherTaxesPerc : "7",
                FiscalUtils.round(totalNet),
                FiscalUtils.round(totalOther));
        invoice.taxes = new ArrayList<>(Arrays.asList(tax));
    }
}
