/*
 * Describes the issuing company: names, activity, VAT number, tax authority, main and loading
 * addresses, branch, phones, emails and currency, under capitalized JSON keys.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Issuer {
    @SerializedName("CompanyName")
    public String CompanyName;
    @SerializedName("CompanyLegalName")
    public String CompanyLegalName;
    @SerializedName("CompanyActivity")
    public String CompanyActivity;
    @SerializedName("CompanyVatNumber")
    public String CompanyVatNumber;
    @SerializedName("CompanyTaxAuthority")
    public String CompanyTaxAuthority;
    /**
     * CompanyAddress and LoadingAddress are separate references. Nothing here copies one into the
     * other, so either may be null.
     */
    @SerializedName("CompanyAddress")
    public Address CompanyAddress;
    @SerializedName("LoadingAddress")
    public Address LoadingAddress;
    @SerializedName("CompanyBranch")
    public String CompanyBranch;
    @SerializedName("CompanyPhones")
    public List<String> CompanyPhones;
    @SerializedName("CompanyEmails")
    public List<String> CompanyEmails;
    @SerializedName("CompanyCurrency")
    public String CompanyCurrency;
}
