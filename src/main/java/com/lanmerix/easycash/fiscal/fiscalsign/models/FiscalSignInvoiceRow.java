/*
 * Models one invoice row for the InvoiceRows list, with line number, item, VAT category, net
 * value, VAT amount and classification strings. Values present on every row are primitives and are
 * always serialized. Unit price, quantity and the optional codes are boxed, so they can be left
 * null.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

/**
 * Part of the request for *InvoiceRows*.
 */
public class FiscalSignInvoiceRow {
    @SerializedName("LineNumber")
    public int lineNumber;

    @SerializedName("ItemCode")
    public String itemCode;

    @SerializedName("ItemName")
    public String itemName;

    @SerializedName("HasDienergia")
    public boolean hasDienergia;

    @SerializedName("VatCategory")
    public int vatCategory;

    @SerializedName("UnitNetPrice")
    public Double unitNetPrice; // Nullable

    /**
     * NetValue and VatAmount are stored independently. This class derives neither from the other,
     * nor from UnitNetPrice times Quantity.
     */
    @SerializedName("NetValue")
    public double netValue;

    @SerializedName("Quantity")
    public Double quantity; // Nullable

    @SerializedName("VatAmount")
    public double vatAmount;

    @SerializedName("Justification")
    public String justification;

    @SerializedName("DiscountOption")
    public Boolean discountOption; // Nullable

    @SerializedName("RecType")
    public Integer recType; // Nullable int

    @SerializedName("MU")
    public Integer mu; // Nullable int

    @SerializedName("VatExemptionCategory")
    public Integer vatExemptionCategory; // Nullable int

    @SerializedName("ClassificationType")
    public String classificationType;

    @SerializedName("ClassificationCategory")
    public String classificationCategory;

    @SerializedName("VatClassificationType")
    public String vatClassificationType;

    @SerializedName("InvoiceDetailType")
    public Integer invoiceDetailType; // Nullable int
}
