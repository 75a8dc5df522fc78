/*
 * One tax entry for the InvoiceTaxes list, holding a line number, a tax type code and an amount.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

/**
 * Part of the request for *InvoiceTaxes*.
 */
public class FiscalSignInvoiceTax {
    @SerializedName("LineNumber")
    public int lineNumber;

    @SerializedName("TaxType")
    public int taxType;

    @SerializedName("TaxAmount")
    public double taxAmount;

    /**
     * Boxed, so the row reference and category can be absent, while LineNumber, TaxType and
     * TaxAmount are always written.
     */
    @SerializedName("ForInvoiceRow")
    public Integer forInvoiceRow; // Nullable int

    @SerializedName("TaxCategory")
    public Integer taxCategory; // Nullable int
}
