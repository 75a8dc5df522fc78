/*
 * Carries a new user as the JSON request body of users, with the store and license it belongs to.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson serializes the fields, and the setters do no checks.
 */
public class UserCreate {
    @SerializedName("name") private String name;
    @SerializedName("email") private String email;
    @SerializedName("role") private String role;
    /**
     * A String, so a PIN such as "0123" is sent with its leading zero instead of as the number
     * 123.
     */
    @SerializedName("pin") private String pin;
    /**
     * A primitive, so it is always sent: a user created without setActive(true) goes out with
     * is_active false.
     */
    @SerializedName("is_active") private boolean isActive;
    /**
     * storeId and licenseId stay null unless set, and under Gson's default settings they are then
     * left out of the body.
     */
    @SerializedName("store_id") private String storeId;
    @SerializedName("license_id") private String licenseId;

    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public void setRole(String role) { this.role = role; }
    public void setPin(String pin) { this.pin = pin; }
    public void setActive(boolean isActive) { this.isActive = isActive; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public void setLicenseId(String licenseId) { this.licenseId = licenseId; }
}
