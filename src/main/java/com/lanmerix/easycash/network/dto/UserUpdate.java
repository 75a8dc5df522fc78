/*
 * Carries the changed fields of a user as the JSON request body of users/{user_id}.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * String fields left null are, under Gson's default settings, left out of the body. Unlike
 * UserCreate, there is no store or license id.
 */
public class UserUpdate {
    @SerializedName("name") private String name;
    @SerializedName("email") private String email;
    @SerializedName("role") private String role;
    @SerializedName("pin") private String pin;
    /**
     * A primitive, so every update sends is_active, as false unless setActive(true) was called.
     */
    @SerializedName("is_active") private boolean isActive;

    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public void setRole(String role) { this.role = role; }
    public void setPin(String pin) { this.pin = pin; }
    public void setActive(boolean isActive) { this.isActive = isActive; }
}
