/*
 * Describes one extra party attached to an invoice: a type code, a used flag, identity, tax office
 * and address, serialized under capitalized JSON keys.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

/**
 * Part of the request for *InvoiceOtherParts*.
 */
public class FiscalSignInvoiceOtherPart {

    /**
     * PartType and IsUsed are primitives, so they are always written, as 0 and false when unset.
     */
    @SerializedName("PartType")
    public int partType;

    @SerializedName("IsUsed")
    public boolean isUsed;

    @SerializedName("Title")
    public String title;

    @SerializedName("Name")
    public String name;

    @SerializedName("CountryCode")
    public String countryCode;

    @SerializedName("VatNumber")
    public String vatNumber;

    @SerializedName("TaxOffice")
    public String taxOffice;

    @SerializedName("TaxOfficeCode")
    public String taxOfficeCode;

    @SerializedName("Street")
    public String street;

    @SerializedName("StreetNo")
    public String streetNo;

    @SerializedName("PostalCode")
    public String postalCode;

    @SerializedName("City")
    public String city;

    /**
     * BranchNo is boxed, unlike the other numeric field, so it can be left null.
     */
    @SerializedName("BranchNo")
    public Integer branchNo; // Nullable int
}
