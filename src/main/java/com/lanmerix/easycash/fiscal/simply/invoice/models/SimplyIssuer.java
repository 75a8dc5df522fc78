/*
 * Holds the issuing company's details in the invoice payload for Gson serialization. It mirrors
 * SimplyCustomer, with a loading address in place of a delivery address and Company-prefixed keys.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Simply issuer model.
 */
public class SimplyIssuer {

    @SerializedName("CompanyName")
    public String CompanyName;

    @SerializedName("CompanyLegalName")
    public String CompanyLegalName;

    @SerializedName("CompanyActivity")
    public String CompanyActivity;

    /**
     * Both addresses use SimplyAddress, so they serialize with the same six keys as customer
     * addresses.
     */
    @SerializedName("CompanyAddress")
    public SimplyAddress CompanyAddress;

    @SerializedName("LoadingAddress")
    public SimplyAddress LoadingAddress;

    @SerializedName("CompanyPhones")
    public List<String> CompanyPhones;

    @SerializedName("CompanyEmails")
    public List<String> CompanyEmails;

    @SerializedName("CompanyCurrency")
    public String CompanyCurrency;

    @SerializedName("CompanyVatNumber")
    public String CompanyVatNumber;

    @SerializedName("CompanyTaxAuthority")
    public String CompanyTaxAuthority;

    @SerializedName("CompanyBranch")
    public String CompanyBranch;
}
