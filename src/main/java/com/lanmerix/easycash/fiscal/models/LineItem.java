/*
 * Models one invoice line: identity, quantity, prices, VAT data, withheld, stamp duty, fee and
 * other-tax amounts, custom fields and an income classification. Every numeric field is boxed, so
 * each may be null and, with Gson defaults, left out of the JSON.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineItem {

    /**
     * LineNumber is a String here, while FiscalSignInvoiceRow keeps its LineNumber as an int.
     */
    @SerializedName("LineNumber")
    public String LineNumber;
    @SerializedName("IncomeCode")
    public String IncomeCode;
    @SerializedName("Notes")
    public String Notes;
    @SerializedName("Name")
    public String Name;

    @SerializedName("Quantity")
    public Double Quantity;
    @SerializedName("UnitPrice")
    public Double UnitPrice;
    @SerializedName("Barcode")
    public String Barcode;

    /**
     * Total and TotalWithVAT are stored as given. Nothing here checks that TotalWithVAT equals
     * Total plus VATAmount.
     */
    @SerializedName("Total")
    public Double Total;
    @SerializedName("TotalWithVAT")
    public Double TotalWithVAT;
    @SerializedName("UnitDesc")
    public Integer UnitDesc;
    @SerializedName("VATCategory")
    public String VATCategory;
    /**
     * VATPerc is an Integer, so a fractional rate cannot be held.
     */
    @SerializedName("VATPerc")
    public Integer VATPerc;
    @SerializedName("VATAmount")
    public Double VATAmount;
    @SerializedName("ReasonForTaxExp")
    public String ReasonForTaxExp;
    /**
     * RecType is a String here but an Integer in FiscalSignInvoiceRow.
     */
    @SerializedName("RecType")
    public String RecType;
    @SerializedName("MeasurementUnit")
    public String MeasurementUnit;
    @SerializedName("AdditionalNotes")
    public String AdditionalNotes;
    @SerializedName("EInvoiceIncomeClassTypeCode")
    public String EInvoiceIncomeClassTypeCode;

    @SerializedName("DiscountOption")
    public Boolean discountOption;

    @SerializedName("VatExemptionReason")
    public String VatExemptionReason;

    /**
     * Each extra charge comes as an amount plus a category string. taxLineItems holds a list
     * alongside them, and nothing here reconciles the two.
     */
    @SerializedName("withheldAmount")
    public Double withheldAmount;

    @SerializedName("withheldPercentCategory")
    public String withheldPercentCategory;

    @SerializedName("taxLineItems")
    public List<TaxLineItem> taxLineItems;

    @SerializedName("otherTaxesAmount")
    public Double otherTaxesAmount;

    @SerializedName("otherTaxesPercentCategory")
    public String otherTaxesPercentCategory;

    @SerializedName("stampDutyAmount")
    public Double stampDutyAmount;

    @SerializedName("stampDutyPercentCategory")
    public String stampDutyPercentCategory;

    @SerializedName("feesAmount")
    public Double feesAmount;

    @SerializedName("feesPercentCategory")
    public String feesPercentCategory;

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

    @SerializedName("incomeClassification")
    public IncomeClassification incomeClassification;
}
