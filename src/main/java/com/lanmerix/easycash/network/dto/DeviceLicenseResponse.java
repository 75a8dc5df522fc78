/*
 * Receives a device license as the backend returns it at license login and from devices/{id}: its
 * ids, subscription expiry, reseller, the device settings tree, the store with its configuration,
 * and the store's users.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DeviceLicenseResponse {
    @SerializedName("id") private String id;
    @SerializedName("store_id") private String storeId;
    @SerializedName("device_id") private String deviceId;
    @SerializedName("subscription_expires_at") private String subscriptionExpiresAt;
    @SerializedName("reseller_name") private String resellerName;
    @SerializedName("reseller_id") private String resellerId;
    @SerializedName("updated_at") private String updatedAt;
    @SerializedName("settings") private JsonObject settings;
    @SerializedName("store") private StoreResponse store;
    @SerializedName("configuration") private ConfigurationResponse configuration;
    @SerializedName("users") private List<UserSummary> users;

    public String getId() { return id; }
    public String getStoreId() { return storeId; }
    public String getDeviceId() { return deviceId; }
    public String getSubscriptionExpiresAt() { return subscriptionExpiresAt; }
    public String getResellerName() { return resellerName; }
    public String getResellerId() { return resellerId; }
    public String getUpdatedAt() { return updatedAt; }
    public JsonObject getSettings() { return settings; }
    public StoreResponse getStore() { return store; }
    public ConfigurationResponse getConfiguration() { return configuration; }
    public List<UserSummary> getUsers() { return users; }
}
