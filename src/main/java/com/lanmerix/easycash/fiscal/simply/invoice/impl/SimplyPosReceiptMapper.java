/*
 * Handles type code "8.4" only, at priority 10, and delegates the whole mapping to a new
 * SimplyDefaultMapper, so the result matches the default output.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.impl;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.ISimplyInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;

import java.util.Arrays;
import java.util.List;

public class SimplyPosReceiptMapper implements ISimplyInvoiceMapper {
    private static final List<String> SUPPORTED_CODES = Arrays.asList("8.4");

    @Override
    public boolean supports(String code) {
        // Matching is an exact string match, so null or "8.40" are declined.
        return SUPPORTED_CODES.contains(code);
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public SimplyInvoice map(Invoice genericInvoice) {
        return new SimplyDefaultMapper().map(genericInvoice);
    }
}
