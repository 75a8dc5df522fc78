/*
 * Handles type code "9.3" only, at priority 10, and maps it exactly as SimplyDefaultMapper does.
 * It changes which mapper is logged, but not the output.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.impl;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.ISimplyInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;

import java.util.Arrays;
import java.util.List;

public class SimplyDeliveryNoteMapper implements ISimplyInvoiceMapper {
    /**
     * Matching is exact and case-sensitive, and a null code is not contained in the list, so it is
     * declined.
     */
    private static final List<String> SUPPORTED_CODES = Arrays.asList("9.3");

    @Override
    public boolean supports(String code) {
        return SUPPORTED_CODES.contains(code);
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public SimplyInvoice map(Invoice genericInvoice) {
        // Uses the default mapping
        return new SimplyDefaultMapper().map(genericInvoice);
    }
}
