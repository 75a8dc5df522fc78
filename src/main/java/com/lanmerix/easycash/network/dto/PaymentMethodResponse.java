/*
 * Receives a payment method as the backend returns it.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields from the response JSON, and the getters only return them; a String field
 * whose key is absent stays null.
 */
public class PaymentMethodResponse {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("behavior") private String behavior;
    @SerializedName("mydata_payment_code") private String mydataPaymentCode;
    /**
     * Reads as false when is_active is absent or null, and display_order reads as 0 in the same
     * case, so neither default proves the backend sent a value.
     */
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("display_order") private int displayOrder;
    /**
     * Holds the provider configuration as raw JSON text, which the caller has to parse itself.
     */
    @SerializedName("provider_config_json") private String providerConfigJson;
    @SerializedName("updated_at") private String updatedAt;
    /**
     * Text even when the JSON holds a number, because Gson's string adapter accepts numbers; 42 is
     * read as "42".
     */
    @SerializedName("android_id") private String androidId;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getBehavior() { return behavior; }
    public String getMydataPaymentCode() { return mydataPaymentCode; }
    public boolean isActive() { return isActive; }
    public int getDisplayOrder() { return displayOrder; }
    public String getProviderConfigJson() { return providerConfigJson; }
    public String getUpdatedAt() { return updatedAt; }
    public String getAndroidId() { return androidId; }
}
