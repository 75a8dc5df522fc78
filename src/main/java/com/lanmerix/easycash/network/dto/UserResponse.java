/*
 * Receives a user as the backend returns it, with its id, PIN, timestamps and soft-delete mark.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields; a key absent from the JSON leaves its String field null.
 */
public class UserResponse {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("email") private String email;
    @SerializedName("role") private String role;
    @SerializedName("pin") private String pin;
    /**
     * Reads as false when is_active is absent or null.
     */
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("updated_at") private String updatedAt;
    /**
     * Kept as the backend's text, and null when absent; nothing here parses it into a date.
     */
    @SerializedName("deleted_at") private String deletedAt;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getRole() { return role; }
    public String getPin() { return pin; }
    public boolean isActive() { return isActive; }
    public String getUpdatedAt() { return updatedAt; }
    public String getDeletedAt() { return deletedAt; }
}
