/*
 * Receives a customer as the backend returns it, with its branches. A null outstanding_balance means
 * the backend holds none.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson fills the fields from the response JSON, and the getters only return them. A key absent
 * from the JSON leaves its String or Double field null.
 */
public class CustomerResponse {
    @SerializedName("id") private String id;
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
     * Reads as false when is_wholesale is absent or null, so a false here does not prove the
     * backend sent it.
     */
    @SerializedName("is_wholesale") private boolean isWholesale;
    @SerializedName("country_code") private String countryCode;
    @SerializedName("outstanding_balance") private Double outstandingBalance;
    /**
     * A String although CustomerCreate sends android_id as a Long. Gson's string adapter also
     * reads a JSON number, so 42 arrives as "42", and a caller comparing it with a local numeric
     * id must parse it first.
     */
    @SerializedName("android_id") private String androidId;
    @SerializedName("branches") private List<CustomerBranchResponse> branches;

    public String getId() { return id; }
    public String getAfm() { return afm; }
    public String getName() { return name; }
    public String getCommercialTitle() { return commercialTitle; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getCity() { return city; }
    public String getPostalCode() { return postalCode; }
    public String getProfession() { return profession; }
    public String getTaxAuthority() { return taxAuthority; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public boolean isWholesale() { return isWholesale; }
    public String getCountryCode() { return countryCode; }
    public Double getOutstandingBalance() { return outstandingBalance; }
    public String getAndroidId() { return androidId; }
    /**
     * Returns the list Gson built, not a copy, and null when the JSON has no branches key.
     */
    public List<CustomerBranchResponse> getBranches() { return branches; }
}
