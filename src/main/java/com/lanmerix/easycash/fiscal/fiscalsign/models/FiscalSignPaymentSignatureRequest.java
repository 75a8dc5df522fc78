/*
 * Gathers the invoice and payment figures that are sent together as one payment signature request,
 * under camelCase JSON keys.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

public class FiscalSignPaymentSignatureRequest {
    @SerializedName("invoiceType")
    public String invoiceType;

    @SerializedName("terminalId")
    public String terminalId;

    @SerializedName("totalValue")
    public double totalValue;

    @SerializedName("netValue")
    public double netValue;

    @SerializedName("vatValue")
    public double vatValue;

    @SerializedName("invoiceIssueDate")
    public String invoiceIssueDate;

    @SerializedName("invoiceSeries")
    public String invoiceSeries;

    /**
     * invoiceAA is a String here, although the invoice DTO's AA is an int.
     */
    @SerializedName("invoiceAA")
    public String invoiceAA;

    @SerializedName("companyBranch")
    public int companyBranch;

    @SerializedName("paymentValue")
    public double paymentValue;

    @SerializedName("mark")
    public String mark;

    /**
     * nspCode and companyBranch are primitives, so 0 is sent when they are not set.
     */
    @SerializedName("nspCode")
    public int nspCode;
}
