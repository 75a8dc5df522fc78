/*
 * Handles invoice type code 8.2 by passing the invoice unchanged to a new SimplyDefaultMapper.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.impl;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.ISimplyInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;

import java.util.Arrays;
import java.util.List;

/**
 * Mapper for Simply invoice type 8.2.
 */
public class SimplyResilienceTaxMapper implements ISimplyInvoiceMapper {

    /**
     * Codes match by exact string equality, so null or a variant such as "8.20" is rejected.
     */
    private static final List<String> SUPPORTED_CODES = Arrays.asList("8.2");

    @Override
    public boolean supports(String invoiceTypeCode) {
        return SUPPORTED_CODES.contains(invoiceTypeCode);
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public SimplyInvoice map(Invoice genericInvoice) {
        // A new default mapper is built on every call.
        return new SimplyDefaultMapper().map(genericInvoice);
    }
}
