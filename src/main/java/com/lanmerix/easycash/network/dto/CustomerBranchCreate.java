/*
 * Carries a new customer branch as a JSON request body, alone or inline in a new customer.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class CustomerBranchCreate {
    @SerializedName("branch_number") private String branchNumber;
    @SerializedName("street") private String street;
    @SerializedName("street_number") private String streetNumber;
    @SerializedName("city") private String city;
    @SerializedName("postal_code") private String postalCode;

    public void setBranchNumber(String branchNumber) { this.branchNumber = branchNumber; }
    public void setStreet(String street) { this.street = street; }
    public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
    public void setCity(String city) { this.city = city; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
}
