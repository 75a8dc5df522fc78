/*
 * Describes a POS receipt: no customer, no per-line quantity or unit, VAT-inclusive price entry
 * and a simplified layout. configureLineItem writes each cart amount as a zero-VAT line.
 * configureSummary then totals those lines and replaces the invoice VAT analysis with one all-zero
 * entry, so it must run after every line is configured.
 */
package com.lanmerix.easycash.logic.document.behavior.impl;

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
 * Behavior for POS Receipt (type code 8.4).
 */
public class PosReceiptBehavior implements DocumentTypeBehavior {

    @Override
    public String getPrimaryCode() {
        return "8.4";
    }

    @Override
    public List<String> getSupportedCodes() {
        return Arrays.asList("8.4");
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
    public boolean usesOtherTaxesInsteadOfVat() {
        return false;
    }

    @Override
    public boolean hasZeroValues() {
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
    public boolean priceEntryIncludesVat() {
        return true;
    }

    @Override
    public String getInvoiceLineDescription(CartItem item) {
        // Every line gets the same fixed description, and the cart item is ignored.
        return "ΕΙΣΠΡΑΞΗ POS";
    }

    @Override
    public boolean usesSimplifiedReceiptLayout() {
        return true;
    }

    @Override
    public String getDefaultVatCategory() {
        return "1";
    }

    @Override
    public Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode) {
        // The invoice type code is ignored, and each call builds a new map whose three categories
        // each hold a single empty-string characterization.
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
    public void configureLineItem(LineItem item, CartItem cartItem, com.lanmerix.easycash.models.DocumentType dt) {
        double total = FiscalUtils.round(cartItem.getTotalAmount());
        // Quantities of zero or below fall back to 1, so the division below always has a positive
        // divisor.
        double qty = cartItem.getQuantity() > 0 ? cartItem.getQuantity() : 1;

        // The unit price is rounded after the division, so it need not multiply back to the total:
        // if rounding is to cents, a total of 10.00 over quantity 3 gives 3.33 while Total stays
        // 10.00.
        item.UnitPrice = FiscalUtils.round(total / qty);
        item.Total = total;
        // priceEntryIncludesVat is true, yet the whole rounded amount is used as both net and
        // gross, and VAT is zeroed.
        item.TotalWithVAT = total;
        item.VATAmount = 0.0;
        item.VATPerc = 0;
        item.VATCategory = "8";
    }

    @Override
    public void configureSummary(Summary summary, List<LineItem> lineItems, Invoice invoice) {
        double totalNet = 0;
        for (LineItem item : lineItems) {
            // Lines with a null Total are skipped, and an empty list yields zero totals.
            if (item.Total != null)
                totalNet += item.Total;
        }

        summary.totalNetValue = FiscalUtils.round(totalNet);
        summary.totalVatAmount = 0.0;
        summary.totalGrossValue = FiscalUtils.round(totalNet);

        // The analysis is one fixed zero entry whatever the lines hold, and it overwrites any list
        // already on the invoice.
        VatAnalysis va = new VatAnalysis("ΦΠΑ 0%", 0.0, 0.0, 0.0);
        va.VatCategory = "8";
        invoice.VatAnalysis = new ArrayList<>(Arrays.asList(va));
    }
}
