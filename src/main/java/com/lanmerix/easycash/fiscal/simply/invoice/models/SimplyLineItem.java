/*
 * Holds one invoice line for Gson serialization. Identifying and pricing fields come first, then
 * tax classification and per-line withholding, stamp duty, fee and other-tax amounts, each paired
 * with a category string, and finally free-form custom fields. All numeric fields are boxed, so
 * any left unset stays null rather than zero.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Simply invoice line item model.
 */
public class SimplyLineItem {

    /**
     * Kept as a String; SimplyRetailMapper overwrites it with an empty string on every line, so
     * code reading it must not assume a number.
     */
    @SerializedName("LineNumber")
    public String LineNumber;

    @SerializedName("RecType")
    public Integer RecType;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Quantity")
    public Double Quantity;

    @SerializedName("Barcode")
    public String Barcode;

    @SerializedName("MeasurementUnit")
    public Integer MeasurementUnit;

    @SerializedName("UnitDesc")
    public Integer UnitDesc;

    @SerializedName("TotalWithVAT")
    public Double TotalWithVAT;

    @SerializedName("Total")
    public Double Total;

    @SerializedName("UnitPrice")
    public Double UnitPrice;

    /**
     * VATPerc is an Integer while SimplyVatAnalysis.Percentage is a Double, so code moving values
     * between them must convert.
     */
    @SerializedName("VATPerc")
    public Integer VATPerc;

    @SerializedName("VATAmount")
    public Double VATAmount;

    @SerializedName("VATCategory")
    public String VATCategory;

    @SerializedName("Notes")
    public String Notes;

    // eInvoice fields
    @SerializedName("IncomeCode")
    public String IncomeCode;

    @SerializedName("EInvoiceIncomeClassTypeCode")
    public String EInvoiceIncomeClassTypeCode;

    @SerializedName("ReasonForTaxExp")
    public String ReasonForTaxExp;

    @SerializedName("withheldAmount")
    public Double withheldAmount;

    @SerializedName("withheldPercentCategory")
    public String withheldPercentCategory;

    @SerializedName("stampDutyAmount")
    public Double stampDutyAmount;

    @SerializedName("stampDutyPercentCategory")
    public String stampDutyPercentCategory;

    @SerializedName("feesAmount")
    public Double feesAmount;

    @SerializedName("feesPercentCategory")
    public String feesPercentCategory;

    @SerializedName("otherTaxesAmount")
    public Double otherTaxesAmount;

    @SerializedName("otherTaxesPercentCategory")
    public String otherTaxesPercentCategory;

    @SerializedName("AdditionalNotes")
    public String AdditionalNotes;

    /**
     * Nested list of SimplyTaxLineItem entries, each carrying its own withholding type, category
     * and amount alongside the single-amount fields above.
     */
    @SerializedName("taxLineItems")
    public List<SimplyTaxLineItem> taxLineItems;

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
