/*
 * Receives one of the store's users listed in a device license.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class UserSummary {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("pin") private String pin;
    @SerializedName("role") private String role;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPin() { return pin; }
    public String getRole() { return role; }
}
