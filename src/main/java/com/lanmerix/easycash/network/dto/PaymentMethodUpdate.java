/*
 * Carries the changed fields of a payment method as the JSON request body of
 * payment-methods/{payment_method_id}.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Has the same fields as PaymentMethodCreate. String fields left null are, under Gson's default
 * settings, left out of the body.
 */
public class PaymentMethodUpdate {
    @SerializedName("name") private String name;
    @SerializedName("behavior") private String behavior;
    @SerializedName("mydata_payment_code") private String mydataPaymentCode;
    /**
     * Primitives always go out. An update that never calls setActive sends is_active false, and
     * one that never calls setDisplayOrder sends display_order 0.
     */
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("display_order") private int displayOrder;
    @SerializedName("provider_config_json") private String providerConfigJson;

    public void setName(String name) { this.name = name; }
    public void setBehavior(String behavior) { this.behavior = behavior; }
    public void setMydataPaymentCode(String mydataPaymentCode) { this.mydataPaymentCode = mydataPaymentCode; }
    public void setActive(boolean isActive) { this.isActive = isActive; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public void setProviderConfigJson(String providerConfigJson) { this.providerConfigJson = providerConfigJson; }
}
