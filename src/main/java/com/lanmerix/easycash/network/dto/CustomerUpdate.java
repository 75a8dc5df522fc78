/*
 * Carries the changed fields of a customer as the JSON request body of customers/{customer_id}.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike CustomerCreate it has no android_id and no branches, so it cannot carry branch changes;
 * those go in a CustomerBranchUpdate body.
 */
public class CustomerUpdate {
    /**
     * String fields stay null until set, and under Gson's default settings null fields are left
     * out of the body. For example, an update built with only setPhone sends phone plus
     * is_wholesale.
     */
    @SerializedName("afm") private String afm;
    @SerializedName("name") private String name;
    @SerializedName("commercial_title") private String commercialTitle;
    @SerializedName("street") private String street;
    @SerializedName("street_number") private String streetNumber;
    @SerializedName("city") private String city;
    @SerializedName("postal_code") private String postalCode;
    @SerializedName("profession") private String profession;
    @SerializedName("tax_authority") private String taxAuthority;
    @SerializedName("email") private String email;
    @SerializedName("phone") private String phone;
    /**
     * Always serialized because it is primitive. An update that never calls setWholesale sends
     * is_wholesale false, whatever the customer had before.
     */
    @SerializedName("is_wholesale") private boolean isWholesale;
    @SerializedName("country_code") private String countryCode;
    /**
     * Boxed, so it can stay null and, under Gson's defaults, out of the body; a value of 0.0 is
     * sent as 0.0.
     */
    @SerializedName("outstanding_balance") private Double outstandingBalance;

    public void setAfm(String afm) { this.afm = afm; }
    public void setName(String name) { this.name = name; }
    public void setCommercialTitle(String commercialTitle) { this.commercialTitle = commercialTitle; }
    public void setStreet(String street) { this.street = street; }
    public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
    public void setCity(String city) { this.city = city; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public void setProfession(String profession) { this.profession = profession; }
    public void setTaxAuthority(String taxAuthority) { this.taxAuthority = taxAuthority; }
    public void setEmail(String email) { this.email = email; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setWholesale(boolean isWholesale) { this.isWholesale = isWholesale; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public void setOutstandingBalance(Double outstandingBalance) { this.outstandingBalance = outstandingBalance; }
}
