/*
 * A person who works the till, stored in the users table. The role is "MANAGER" or "CASHIER"; the
 * PIN signs the user in. remoteId and updatedAt tie the row to its backend copy, and isActive
 * false keeps a user on record who can no longer sign in.
 */
package com.lanmerix.easycash.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "users")
public class User {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String name;
    public String pin;
    public String role;
    public boolean isActive;

    // --- Sync fields (users table since version 16) ---
    public String email;
    public String remoteId;
    public String updatedAt;

    public User() {}

    public User(String name, String pin, String role, boolean isActive) {
        this.name = name;
        this.pin = pin;
        this.role = role;
        this.isActive = isActive;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { this.isActive = active; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getRemoteId() { return remoteId; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public String getUpdatedAt() { return updatedAt; }
}
