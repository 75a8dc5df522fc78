package com.lanmerix.easycash.fiscal.simply.invoice;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;

/**
 * Non-static contract for mapping a generic Invoice to a specific SimplyInvoice type.
 */
public interface ISimplyInvoiceMapper {
    /**
     * Checks if this mapper can handle the given invoice type code.
     * @param invoiceTypeCode The invoice type code to check.
     * @return true if this mapper supports the type code, false otherwise.
     */
    boolean supports(String invoiceTypeCode);

    /**
     * Gets the priority of this mapper. Lower numbers mean higher priority.
     * @return The priority value.
     */
    int getPriority();

    /**
     * Maps the generic invoice to a SimplyInvoice.
     * Implementations should handle invoice types they support.
     * @param genericInvoice The generic Invoice object.
     * @return A populated SimplyInvoice object.
     */
    SimplyInvoice map(Invoice genericInvoice);
}
