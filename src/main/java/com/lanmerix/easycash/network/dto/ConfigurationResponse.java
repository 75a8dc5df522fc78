/*
 * Receives the store configuration that configuration answers: e-invoicing credentials, issuer and
 * branch details, default document type and provider, and when it last changed.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson sets these private fields by reflection, so the class needs no setters; any key missing
 * from the answer leaves its String null.
 */
public class ConfigurationResponse {
    /**
     * Environment name as plain text; nothing here limits it to known values.
     */
    @SerializedName("einvoicing_environment") private String einvoicingEnvironment;
    @SerializedName("einvoicing_api_key") private String einvoicingApiKey;
    @SerializedName("einvoicing_username") private String einvoicingUsername;
    /**
     * Credentials arrive as plain strings in the JSON body and are held as such in this object.
     */
    @SerializedName("einvoicing_password") private String einvoicingPassword;
    @SerializedName("commercial_title") private String commercialTitle;
    @SerializedName("company_name") private String companyName;
    @SerializedName("profession") private String profession;
    @SerializedName("street") private String street;
    @SerializedName("street_number") private String streetNumber;
    @SerializedName("city") private String city;
    @SerializedName("postal_code") private String postalCode;
    @SerializedName("tax_office") private String taxOffice;
    @SerializedName("phone") private String phone;
    @SerializedName("email") private String email;
    /**
     * A missing or null reduced_vat_status reads as false, the same as an explicit false.
     */
    @SerializedName("reduced_vat_status") private boolean reducedVatStatus;
    @SerializedName("is_branch") private boolean isBranch;
    /**
     * The branch fields arrive independently of is_branch; this class does not check them against
     * it.
     */
    @SerializedName("branch_number") private String branchNumber;
    @SerializedName("branch_name") private String branchName;
    @SerializedName("branch_street") private String branchStreet;
    @SerializedName("branch_street_number") private String branchStreetNumber;
    @SerializedName("branch_city") private String branchCity;
    @SerializedName("branch_postal_code") private String branchPostalCode;
    @SerializedName("branch_phone") private String branchPhone;
    /**
     * Gson reads a JSON number into a String field as its text, so a numeric id still fits here.
     */
    @SerializedName("default_doc_type_id") private String defaultDocTypeId;
    @SerializedName("provider_name") private String providerName;
    /**
     * Raw timestamp text; ConfigurationUpdate has no such field, so this value only flows from
     * backend to app.
     */
    @SerializedName("updated_at") private String updatedAt;

    public String getEinvoicingEnvironment() { return einvoicingEnvironment; }
    public String getEinvoicingApiKey() { return einvoicingApiKey; }
    public String getEinvoicingUsername() { return einvoicingUsername; }
    public String getEinvoicingPassword() { return einvoicingPassword; }
    public String getCommercialTitle() { return commercialTitle; }
    public String getCompanyName() { return companyName; }
    public String getProfession() { return profession; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getCity() { return city; }
    public String getPostalCode() { return postalCode; }
    public String getTaxOffice() { return taxOffice; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    /**
     * These two getters return the only non-String values; every other getter can return null.
     */
    public boolean isReducedVatStatus() { return reducedVatStatus; }
    public boolean isBranch() { return isBranch; }
    public String getBranchNumber() { return branchNumber; }
    public String getBranchName() { return branchName; }
    public String getBranchStreet() { return branchStreet; }
    public String getBranchStreetNumber() { return branchStreetNumber; }
    public String getBranchCity() { return branchCity; }
    public String getBranchPostalCode() { return branchPostalCode; }
    public String getBranchPhone() { return branchPhone; }
    public String getDefaultDocTypeId() { return defaultDocTypeId; }
    public String getProviderName() { return providerName; }
    public String getUpdatedAt() { return updatedAt; }
}
