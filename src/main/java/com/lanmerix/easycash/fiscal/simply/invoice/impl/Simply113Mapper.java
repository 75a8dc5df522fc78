/*
 * Builds the invoice with SimplyDefaultMapper. If it is a retail invoice with a customer but no
 * customer VAT number, it then fills in the fixed placeholder VAT number.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.impl;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.ISimplyInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;

/**
 * Mapper for Simply invoice type 11.3.
 * Fills a placeholder VAT number for a retail invoice whose customer has none.
 */
public class Simply113Mapper implements ISimplyInvoiceMapper {

    private static final String SUPPORTED_CODE = "11.3";

    @Override
    public boolean supports(String invoiceTypeCode) {
        return SUPPORTED_CODE.equals(invoiceTypeCode);
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public SimplyInvoice map(Invoice genericInvoice) {

        SimplyDefaultMapper defaultMapper = new SimplyDefaultMapper();
        SimplyInvoice simplyInvoice = defaultMapper.map(genericInvoice);

        // IsRetailInvoice here is the generic invoice's flag, because the default mapper copies it
        // last. With no customer, nothing is filled.
        if (simplyInvoice.IsRetailInvoice && simplyInvoice.Customer != null) {
            // Both null and "" count as missing; any other value, even blanks, is kept.
            if (simplyInvoice.Customer.CustomerVatNumber == null || simplyInvoice.Customer.CustomerVatNumber.isEmpty()) {
                simplyInvoice.Customer.CustomerVatNumber = "999999999";
            }
        }
        return simplyInvoice;
    }
}
