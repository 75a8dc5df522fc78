/*
 * Carries the store configuration sent to configuration as a JSON request body.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Write-only, with setters and no getters, since Gson reads the fields themselves to build the
 * body. The keys match ConfigurationResponse except that updated_at is absent.
 */
public class ConfigurationUpdate {
    /**
     * A default Gson, as made by the GsonConverterFactory.create() that ApiClient uses, leaves out
     * null fields. Any String never set is therefore missing from the body rather than sent as
     * null.
     */
    @SerializedName("einvoicing_environment") private String einvoicingEnvironment;
    @SerializedName("einvoicing_api_key") private String einvoicingApiKey;
    @SerializedName("einvoicing_username") private String einvoicingUsername;
    /**
     * Sent inside the request body as the plain string given.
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
     * Primitive, so it is always sent: an update that never calls setReducedVatStatus sends false.
     */
    @SerializedName("reduced_vat_status") private boolean reducedVatStatus;
    /**
     * Always sent as well, and false unless setIsBranch(true) was called.
     */
    @SerializedName("is_branch") private boolean isBranch;
    /**
     * Branch fields go out whether or not is_branch is true; nothing here clears them for a store
     * that is not a branch.
     */
    @SerializedName("branch_number") private String branchNumber;
    @SerializedName("branch_name") private String branchName;
    @SerializedName("branch_street") private String branchStreet;
    @SerializedName("branch_street_number") private String branchStreetNumber;
    @SerializedName("branch_city") private String branchCity;
    @SerializedName("branch_postal_code") private String branchPostalCode;
    @SerializedName("branch_phone") private String branchPhone;
    /**
     * Written as a JSON string, so an id set as "3" goes out as "3", not 3.
     */
    @SerializedName("default_doc_type_id") private String defaultDocTypeId;
    @SerializedName("provider_name") private String providerName;

    public void setEinvoicingEnvironment(String einvoicingEnvironment) { this.einvoicingEnvironment = einvoicingEnvironment; }
    public void setEinvoicingApiKey(String einvoicingApiKey) { this.einvoicingApiKey = einvoicingApiKey; }
    public void setEinvoicingUsername(String einvoicingUsername) { this.einvoicingUsername = einvoicingUsername; }
    public void setEinvoicingPassword(String einvoicingPassword) { this.einvoicingPassword = einvoicingPassword; }
    public void setCommercialTitle(String commercialTitle) { this.commercialTitle = commercialTitle; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public void setProfession(String profession) { this.profession = profession; }
    public void setStreet(String street) { this.street = street; }
    public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
    public void setCity(String city) { this.city = city; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public void setTaxOffice(String taxOffice) { this.taxOffice = taxOffice; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setReducedVatStatus(boolean reducedVatStatus) { this.reducedVatStatus = reducedVatStatus; }
    /**
     * Named setIsBranch rather than setBranch; only the field's SerializedName decides the JSON
     * key.
     */
    public void setIsBranch(boolean isBranch) { this.isBranch = isBranch; }
    public void setBranchNumber(String branchNumber) { this.branchNumber = branchNumber; }
    public void setBranchName(String branchName) { this.branchName = branchName; }
    public void setBranchStreet(String branchStreet) { this.branchStreet = branchStreet; }
    public void setBranchStreetNumber(String branchStreetNumber) { this.branchStreetNumber = branchStreetNumber; }
    public void setBranchCity(String branchCity) { this.branchCity = branchCity; }
    public void setBranchPostalCode(String branchPostalCode) { this.branchPostalCode = branchPostalCode; }
    public void setBranchPhone(String branchPhone) { this.branchPhone = branchPhone; }
    public void setDefaultDocTypeId(String defaultDocTypeId) { this.defaultDocTypeId = defaultDocTypeId; }
    public void setProviderName(String providerName) { this.providerName = providerName; }
}
