/*
 * Holds the full invoice payload that Gson serializes, with JSON keys taken from each
 * @SerializedName; SimplyDefaultMapper produces it, and type-specific mappers such as
 * SimplyRetailMapper then adjust it. Header fields sit at the top, flags and custom fields follow,
 * and the nested customer, issuer, payments, line items, VAT analysis and summary come last. Boxed
 * fields such as Integer stay null until set, while primitive booleans default to false.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Simply invoice model.
 */
public class SimplyInvoice {

    @SerializedName("InvoiceDate")
    public String InvoiceDate;

    @SerializedName("InvoiceTypeCode")
    public String InvoiceTypeCode;

    @SerializedName("InvoiceTypeNumber")
    public String InvoiceTypeNumber;

    @SerializedName("InvoiceTypeName")
    public String InvoiceTypeName;

    /**
     * Integer rather than int, so an unset series stays null and, under Gson's default settings,
     * is left out of the output.
     */
    @SerializedName("InvoiceTypeSeries")
    public Integer InvoiceTypeSeries;

    @SerializedName("CustomerComments")
    public String CustomerComments;

    @SerializedName("StoreComments")
    public String StoreComments;

    @SerializedName("Currency")
    public String Currency;

    @SerializedName("CurrencyCode")
    public String CurrencyCode;

    @SerializedName("Email")
    public List<String> Email;

    @SerializedName("CompanyBranchCode")
    public String CompanyBranchCode;

    @SerializedName("ActionTypeId")
    public Integer ActionTypeId;

    @SerializedName("WebOrderNumber")
    public String WebOrderNumber;

    @SerializedName("DispatchTime")
    public String DispatchTime;

    @SerializedName("ShippingMethod")
    public String ShippingMethod;

    @SerializedName("SendMethod")
    public String SendMethod;

    @SerializedName("DelayedDocumentID")
    public String DelayedDocumentID;

    /**
     * A primitive boolean always has a value, so this flag and the others like it are written as
     * false when never set, unlike the boxed fields.
     */
    @SerializedName("IsDelayedInvoice")
    public boolean IsDelayedInvoice;

    @SerializedName("CorrelatedInvoices")
    public String CorrelatedInvoices;

    // eInvoice fields (MyDATA)
    @SerializedName("IsRetailInvoice")
    public boolean IsRetailInvoice;

    @SerializedName("IsDeliveryNote")
    public boolean IsDeliveryNote;

    @SerializedName("SubmissionToMyDATA")
    public boolean SubmissionToMyDATA;

    @SerializedName("CustomField1")
    public String CustomField1;

    @SerializedName("CustomField2")
    public String CustomField2;

    @SerializedName("CustomField3")
    public String CustomField3;

    @SerializedName("CustomField4")
    public String CustomField4;

    @SerializedName("CustomField5")
    public String CustomField5;

    @SerializedName("selfPricing")
    public boolean selfPricing;

    @SerializedName("movePurpose")
    public String movePurpose;

    @SerializedName("dispatchDate")
    public String dispatchDate;

    @SerializedName("vehicleNumber")
    public String vehicleNumber;

    @SerializedName("vatPaymentSuspension")
    public boolean vatPaymentSuspension;

    @SerializedName("transmissionFailure")
    public Integer transmissionFailure;

    @SerializedName("multipleConnectedMarks")
    public String multipleConnectedMarks;

    /**
     * SimplyRetailMapper replaces this object wholesale, or sets it to null when the generic
     * invoice has no customer.
     */
    @SerializedName("Customer")
    public SimplyCustomer Customer;

    @SerializedName("Issuer")
    public SimplyIssuer Issuer;

    @SerializedName("Payment")
    public List<SimplyPayment> Payment;

    /**
     * SimplyRetailMapper walks this list after default mapping and blanks each LineNumber,
     * skipping the loop when the list is null.
     */
    @SerializedName("lstLineItem")
    public List<SimplyLineItem> lstLineItem;

    @SerializedName("VatAnalysis")
    public List<SimplyVatAnalysis> VatAnalysis;

    @SerializedName("Summary")
    public SimplySummary Summary;
}
