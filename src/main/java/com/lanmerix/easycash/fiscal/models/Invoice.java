/*
 * Gathers a whole invoice in the app's own shape: header and type data, line items, taxes,
 * customer, issuer, summary, payments, correlated invoices, delivery note details and custom
 * fields. Nested model classes hold each block. Gson maps every annotated field to the key named
 * in its annotation.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Invoice {
    @SerializedName("InvoiceDate")
    public String InvoiceDate;
    @SerializedName("Currency")
    public String Currency;
    @SerializedName("CurrencyCode")
    public String CurrencyCode;

    @SerializedName("InvoiceTypeName")
    public String InvoiceTypeName;
    @SerializedName("InvoiceTypeCode")
    public String InvoiceTypeCode;
    /**
     * SubmissionToMyDATA is a primitive boolean, so it is written as false when never set.
     */
    @SerializedName("SubmissionToMyDATA")
    public boolean SubmissionToMyDATA;

    @SerializedName("InvoiceTypeSeries")
    public String InvoiceTypeSeries;
    @SerializedName("InvoiceTypeNumber")
    public String InvoiceTypeNumber;


    @SerializedName("lstLineItem")
    public List<LineItem> lstLineItem;

    @SerializedName("taxes")
    public List<Tax> taxes;

    @SerializedName("Customer")
    public Customer Customer;

    @SerializedName("Email")
    public List<String> Email;

    @SerializedName("Issuer")
    public Issuer Issuer;

    @SerializedName("Summary")
    public Summary Summary;

    @SerializedName("Payment")
    public List<Payment> Payment;

    /**
     * Correlated invoices appear twice, as a single string and as a list of CorrelatedInvoice
     * under a different key. Nothing here keeps the two in step.
     */
    @SerializedName("CorrelatedInvoices")
    public String CorrelatedInvoices;

    @SerializedName("correlatedInvoicesList")
    public List<CorrelatedInvoice> correlatedInvoicesList;

    @SerializedName("IsRetailInvoice")
    public boolean IsRetailInvoice;

    @SerializedName("ShippingMethod")
    public String ShippingMethod;

    @SerializedName("CustomerComments")
    public String CustomerComments;

    @SerializedName("externalSystemId")
    public String externalSystemId;

    @SerializedName("SendMethod")
    public String SendMethod;

    @SerializedName("VatAnalysis")
    public List<VatAnalysis> VatAnalysis;


    public boolean selfPricing;
    public boolean isAlsoDeliveryNote;
    public boolean IsDelayedInvoice;


    /**
     * movePurpose is a String here, unlike the Integer MovePurpose of the invoice DTO.
     */
    @SerializedName("movePurpose")
    public String movePurpose;
    @SerializedName("vehicleNumber")
    public String vehicleNumber;
    @SerializedName("dispatchDate")
    public String dispatchDate;
    @SerializedName("otherDeliveryNoteHeader")
    public OtherDeliveryNoteHeader otherDeliveryNoteHeader;

    @SerializedName("DispatchTime")
    public String DispatchTime;

    /**
     * receivingNotePurpose is boxed and may be null, unlike the three primitive flags above.
     */
    @SerializedName("receivingNotePurpose")
    public Integer receivingNotePurpose;
    @SerializedName("otherReceivingNotePurposeTitle")
    public String otherReceivingNotePurposeTitle;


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

}
