/*
 * Callbacks through which invoice processing reports its outcomes to whatever drives it. The
 * methods with default bodies do nothing unless overridden, so an implementer must supply only the
 * abstract ones. The default beginLiveLookup returns false, which means the listener did not take
 * the lookup over.
 */
package com.lanmerix.easycash.logic;

import com.lanmerix.easycash.models.Sale;

public interface InvoiceManagerListener {
    void onCustomerSelectionRequired();
    /** Duplicate number conflict; the flag tells whether another document owns the number. */
    default void onDuplicateNumberConflict(Sale sale, String nextNumber, boolean ownedByOtherDocument) {}
    void onDuplicateInvoice(String invoiceNumber, String mark);
    void onInvoiceSuccess(Sale savedSale);
    void onInvoiceFailure(String errorMessage);
    /** Provider rejection of the invoice. */
    default void onInvoiceRejected(String providerMessage, String externalSystemId, boolean numberReleased) {}

    /** A live provider lookup begins; returns whether the listener took it over. */
    default boolean beginLiveLookup(Sale sale) { return false; }

    /** A provider lookup for the sale is still unresolved. */
    default void onLookupPending(long saleId) {}
}
