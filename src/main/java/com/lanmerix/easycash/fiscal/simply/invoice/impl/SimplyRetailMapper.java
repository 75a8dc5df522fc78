/*
 * Handles invoice type codes 11.1, 11.2 and 11.4 by first running SimplyDefaultMapper and then
 * adjusting its result in place. The adjustments mark the invoice as retail, rebuild the customer
 * block from the generic invoice, and blank every line number. They depend on the default mapping
 * having already run, because they overwrite or edit the objects it produced.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.impl;

import com.lanmerix.easycash.fiscal.models.Address;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.ISimplyInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyAddress;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyCustomer;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyLineItem;

import java.util.Arrays;
import java.util.List;

/**
 * Mapper for Simply invoice types 11.1, 11.2, and 11.4.
 */
public class SimplyRetailMapper implements ISimplyInvoiceMapper {

    /**
     * Same exact-match rule as SimplyResilienceTaxMapper: supports returns false for null or for
     * any code not spelled exactly as listed.
     */
    private static final List<String> SUPPORTED_CODES = Arrays.asList("11.1", "11.2", "11.4");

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
        SimplyDefaultMapper defaultMapper = new SimplyDefaultMapper();
        SimplyInvoice simplyInvoice = defaultMapper.map(genericInvoice);

        // ΛΙΑΝΙΚΟ ΠΑΡΑΣΤΑΤΙΚΟ = true
        simplyInvoice.IsRetailInvoice = true;

        // Customer data is copied from the generic invoice when present
        if (genericInvoice.Customer != null) {
            // Replaces any customer the default mapper may have set, so every customer field here
            // comes only from the generic invoice.
            simplyInvoice.Customer = new SimplyCustomer();
            simplyInvoice.Customer.CustomerName = genericInvoice.Customer.CustomerName;
            simplyInvoice.Customer.CustomerActivity = genericInvoice.Customer.CustomerActivity;
            simplyInvoice.Customer.CustomerAddress = toSimplyAddress(genericInvoice.Customer.CustomerAddress);
            simplyInvoice.Customer.DeliveryAddress = toSimplyAddress(genericInvoice.Customer.DeliveryAddress);
            // Phone and email lists are assigned by reference, so the mapped customer and the
            // generic customer share the same list objects.
            simplyInvoice.Customer.CustomerPhones = genericInvoice.Customer.CustomerPhones;
            simplyInvoice.Customer.CustomerEmails = genericInvoice.Customer.CustomerEmails;
            simplyInvoice.Customer.CustomerCurrency = genericInvoice.Customer.CustomerCurrency;
            simplyInvoice.Customer.CustomerVatNumber = genericInvoice.Customer.CustomerVatNumber;
            simplyInvoice.Customer.CustomerTaxAuthority = genericInvoice.Customer.CustomerTaxAuthority;
            simplyInvoice.Customer.CustomerBranch = genericInvoice.Customer.CustomerBranch;
        } else {
            // Clears any customer left by the default mapping, so a generic invoice without a
            // customer yields a null Customer.
            simplyInvoice.Customer = null;
        }

        // Retail invoices always send a blank line number
        if (simplyInvoice.lstLineItem != null) {
            for (SimplyLineItem line : simplyInvoice.lstLineItem) {
                // The items are the ones built by the default mapper and are edited in place; an
                // empty string is written rather than null.
                line.LineNumber = "";
            }
        }

        return simplyInvoice;
    }

    private SimplyAddress toSimplyAddress(Address genericAddress) {
        // A null address maps to null instead of to an object with empty fields.
        if (genericAddress == null) return null;
        return new SimplyAddress(
                genericAddress.Country,
                genericAddress.CountryCode,
                genericAddress.City,
                genericAddress.Street,
                genericAddress.Number,
                genericAddress.Postal
        );
    }
}
