/*
 * Receives the store of a device license: its company details and its reseller, both as flat fields
 * and as a nested reseller object.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class StoreResponse {
    @SerializedName("name") private String name;
    @SerializedName("vat_number") private String vatNumber;
    @SerializedName("address") private String address;
    @SerializedName("phone") private String phone;
    @SerializedName("profession") private String profession;
    @SerializedName("commercial_title") private String commercialTitle;
    @SerializedName("reseller_name") private String resellerName;
    @SerializedName("reseller_id") private String resellerId;
    @SerializedName("reseller") private Reseller reseller;

    public String getName() { return name; }
    public String getVatNumber() { return vatNumber; }
    public String getAddress() { return address; }
    public String getPhone() { return phone; }
    public String getProfession() { return profession; }
    public String getCommercialTitle() { return commercialTitle; }
    public String getResellerName() { return resellerName; }
    public String getResellerId() { return resellerId; }
    public Reseller getReseller() { return reseller; }

    /** The reseller object nested in a store. */
    public static class Reseller {
        @SerializedName("id") private String id;
        @SerializedName("name") private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
