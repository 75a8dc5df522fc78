/*
 * Contract that lets callers handle every document type the same way while each implementation
 * supplies its own codes, flags, income rules and amount calculations.
 * DocumentTypeBehaviorRegistry maps codes to implementations. DocumentTypeCompatibility reads
 * usesOtherTaxesInsteadOfVat and getIncomeCharacterizations to reject departments. When a document
 * is built, configureLineItem runs once per cart line, and then configureSummary runs over the
 * finished line items, so the summary depends on the values the line step already stored.
 */
package com.lanmerix.easycash.logic.document.behavior;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Summary;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.DocumentType;

import java.util.List;
import java.util.Map;

/**
 * Defines behavior for a specific document type.
 * Each implementation encapsulates the logic specific to the document type codes it supports.
 */
public interface DocumentTypeBehavior {

    // ========== IDENTITY ==========

    /** Primary code of this document type (e.g. "5.2") */
    String getPrimaryCode();

    /** All codes this behavior handles */
    List<String> getSupportedCodes();

    // ========== CLASSIFICATION ==========

    boolean isRetailInvoice();
    /**
     * Classification flags are constants per implementation, so every code that maps to the same
     * behavior shares them.
     */
    boolean requiresCustomer();
    boolean isDeliveryNote();
    boolean isCreditNote();
    /**
     * When true, DocumentTypeCompatibility rejects any department that is not a tax department
     * with taxType "3".
     */
    boolean usesOtherTaxesInsteadOfVat();
    /**
     * The shown delivery behaviors return true and write zero for every amount, whatever the cart
     * holds.
     */
    boolean hasZeroValues();

    // ========== DEFAULTS ==========

    String getDefaultVatCategory();

    /** Income characterizations keyed by AADE category code */
    Map<String, List<String>> getIncomeCharacterizations(String invoiceTypeCode);

    /**
     * The shown implementations ignore both arguments and return a fixed value.
     */
    String getDefaultIncomeCharacterization(String aadeCategory, String invoiceTypeCode);

    /** Credit note code for this type (e.g. "5.2") */
    String getCreditNoteCode();

    // ========== XML BUILDING ==========

    /**
     * Calculate VAT values and set incomeClassification on a LineItem.
     */
    void configureLineItem(LineItem item, CartItem cartItem, DocumentType docType);

    /**
     * Build VAT analysis and set totals on the Summary.
     * Each type handles this differently (accumulation vs direct assignment).
     */
    void configureSummary(Summary summary, List<LineItem> lineItems, Invoice invoice);

    // ========== UI ==========

    default boolean allowsDispatchDetails() { return true; }
    /**
     * The UI defaults below apply unless an implementation overrides them.
     */
    default boolean allowsQuantityPerLine() { return true; }
    default boolean allowsMeasurementUnit() { return true; }
    default boolean priceEntryIncludesVat() { return false; }
    /**
     * Assumes a non-null item; the default uses the item's name as the line text.
     */
    default String getInvoiceLineDescription(CartItem item) { return item.getName(); }
    default boolean usesSimplifiedReceiptLayout() { return false; }
    /**
     * DeliveryReceiptBehavior overrides this to return true.
     */
    default boolean requiresReceivingNotePurpose() { return false; }

    /** VAT exemption reason default when dept value is missing. */
    default String getDefaultVatExemptionCategory(String docTypeCode) { return null; }
}
