/*
 * Receives a customer branch as the backend returns it.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only: Gson fills the private fields by reflection, and any key missing from the answer
 * leaves its getter returning null.
 */
public class CustomerBranchResponse {
    @SerializedName("id") private String id;
    @SerializedName("branch_number") private String branchNumber;
    @SerializedName("street") private String street;
    @SerializedName("street_number") private String streetNumber;
    @SerializedName("city") private String city;
    @SerializedName("postal_code") private String postalCode;
    /**
     * Comes back as its own string beside id; this class does not link the two.
     */
    @SerializedName("android_id") private String androidId;

    public String getId() { return id; }
    public String getBranchNumber() { return branchNumber; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getCity() { return city; }
    public String getPostalCode() { return postalCode; }
    public String getAndroidId() { return androidId; }
}
