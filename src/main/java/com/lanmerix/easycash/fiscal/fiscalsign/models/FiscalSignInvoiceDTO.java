/*
 * Mirrors one invoice as a flat JSON object whose capitalized keys come from each @SerializedName.
 * Header, counterpart, totals, delivery and currency data sit side by side as public fields. Rows,
 * taxes, payments and other parts are nested lists of their own model classes. Primitive fields
 * always appear in the output, as 0 or false when unset. The boxed Integer, Boolean and Double
 * fields marked nullable can stay null, and under Gson's default settings a null is left out of
 * the JSON.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Main DTO for creating a new FiscalSign invoice.
 */
public class FiscalSignInvoiceDTO {

    @SerializedName("Series")
    public String series;

    /**
     * The AA key is an int here, while FiscalSignPaymentSignatureRequest carries invoiceAA as a
     * String, so the value must be converted between the two.
     */
    @SerializedName("AA")
    public int aa;

    @SerializedName("InvoiceType")
    public String invoiceType;

    @SerializedName("IssueDate")
    public String issueDate;

    /**
     * Company branch is a plain int, so an unset value is sent as 0 rather than omitted. The
     * counterpart branch below is boxed and can be left null.
     */
    @SerializedName("CompanyBranchNo")
    public int companyBranchNo;

    @SerializedName("HasCounterPart")
    public boolean hasCounterPart;

    @SerializedName("CounterPartCountryCode")
    public String counterPartCountryCode;

    @SerializedName("CounterPartVatNumber")
    public String counterPartVatNumber;

    @SerializedName("CounterPartName")
    public String counterPartName;

    @SerializedName("CounterPartBranchNo")
    public Integer counterPartBranchNo; // Nullable

    @SerializedName("CounterPartTitle")
    public String counterPartTitle;

    @SerializedName("CounterPartDocumentIdNo")
    public String counterPartDocumentIdNo;

    @SerializedName("CounterPartSupplyAccountNo")
    public String counterPartSupplyAccountNo;

    @SerializedName("CounterPartStreet")
    public String counterPartStreet;

    @SerializedName("CounterPartStreetNo")
    public String counterPartStreetNo;

    @SerializedName("CounterPartPostalCode")
    public String counterPartPostalCode;

    @SerializedName("CounterPartCity")
    public String counterPartCity;

    @SerializedName("CounterPartTaxOffice")
    public String counterPartTaxOffice;

    @SerializedName("CounterPartTaxOfficeCode")
    public String counterPartTaxOfficeCode;

    @SerializedName("CompanyTIN")
    public String companyTIN;

    @SerializedName("SelfPricing")
    public Boolean selfPricing; // Nullable

    @SerializedName("VatPaymentSuspension")
    public Boolean vatPaymentSuspension; // Nullable

    @SerializedName("FuelInvoice")
    public Boolean fuelInvoice; // Nullable boolean

    /**
     * The four lists are sent as given. Under Gson defaults a null list is left out, while an
     * empty list is written as an empty JSON array.
     */
    @SerializedName("InvoiceRows")
    public List<FiscalSignInvoiceRow> invoiceRows;

    @SerializedName("InvoiceTaxes")
    public List<FiscalSignInvoiceTax> invoiceTaxes;

    @SerializedName("InvoicePayments")
    public List<FiscalSignInvoicePayment> invoicePayments;

    @SerializedName("InvoiceOtherParts")
    public List<FiscalSignInvoiceOtherPart> invoiceOtherParts;

    @SerializedName("VehicleNumber")
    public String vehicleNumber;

    /**
     * The totals are primitive doubles that nothing in this class derives from the rows or taxes,
     * so whoever fills the object sets each one.
     */
    @SerializedName("TotalNetValue")
    public double totalNetValue;

    @SerializedName("TotalVatAmount")
    public double totalVatAmount;

    @SerializedName("TotalWithheldAmount")
    public double totalWithheldAmount;

    @SerializedName("TotalFeesAmount")
    public double totalFeesAmount;

    @SerializedName("TotalStampDutyAmount")
    public double totalStampDutyAmount;

    @SerializedName("TotalOtherTaxesAmount")
    public double totalOtherTaxesAmount;

    @SerializedName("TotalDeductionsAmount")
    public double totalDeductionsAmount;

    @SerializedName("TotalGrossValue")
    public double totalGrossValue;

    /**
     * Correlated invoices travel as one string, not as a list.
     */
    @SerializedName("CorrelatedInvoices")
    public String correlatedInvoices;

    @SerializedName("IsDeliveryNote")
    public boolean isDeliveryNote;

    /**
     * MovePurpose is a boxed Integer, unlike the String movePurpose in Invoice, so copying between
     * them needs a conversion.
     */
    @SerializedName("MovePurpose")
    public Integer movePurpose; // Nullable

    @SerializedName("DispatchDateTime")
    public String dispatchDateTime;

    @SerializedName("ShippingDeliveryStreet")
    public String shippingDeliveryStreet;

    @SerializedName("ShippingDeliveryStreetNo")
    public String shippingDeliveryStreetNo;

    @SerializedName("ShippingDeliveryPostalCode")
    public String shippingDeliveryPostalCode;

    @SerializedName("ShippingDeliveryCity")
    public String shippingDeliveryCity;

    @SerializedName("LoadingDeliveryStreet")
    public String loadingDeliveryStreet;

    @SerializedName("LoadingDeliveryStreetNo")
    public String loadingDeliveryStreetNo;

    @SerializedName("LoadingDeliveryPostalCode")
    public String loadingDeliveryPostalCode;

    @SerializedName("LoadingDeliveryCity")
    public String loadingDeliveryCity;

    @SerializedName("SpecialInvoiceCategory")
    public Integer specialInvoiceCategory; // Nullable

    @SerializedName("EmailToSend")
    public String emailToSend;

    @SerializedName("ExchangeRate")
    public Double exchangeRate; // Nullable

    @SerializedName("Currency")
    public String currency;

    /**
     * The JSON key keeps the spelling IsDelayedTransmition. Renaming the Java field leaves the
     * output unchanged, but editing the annotation string changes the key.
     */
    @SerializedName("IsDelayedTransmition")
    public boolean isDelayedTransmition;
}
