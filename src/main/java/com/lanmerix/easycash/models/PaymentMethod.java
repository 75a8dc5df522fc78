/*
 * Describes a payment method by its display name, a behavior string that selects how the payment
 * is handled, a myDATA payment code, an active flag and a display order. It also holds sync fields
 * and an optional provider configuration in JSON. The is-helpers each test behavior against one
 * fixed string.
 */
package com.lanmerix.easycash.models;

public class PaymentMethod {

    public int id;
    /**
     * remoteId and updatedAt have no accessors and are read and written as public fields.
     */
    public String remoteId;
    public String updatedAt;

    public String name;
    public String behavior;
    public String mydataPaymentCode;
    public boolean isActive;
    public int displayOrder;
    public String providerConfigJson;

    /**
     * Leaves id and the sync fields at their defaults; providerConfigJson is set to null
     * explicitly, which matches its default.
     */
    public PaymentMethod(String name, String behavior, String mydataPaymentCode, boolean isActive, int displayOrder) {
        this.name = name;
        this.behavior = behavior;
        this.mydataPaymentCode = mydataPaymentCode;
        this.isActive = isActive;
        this.displayOrder = displayOrder;
        this.providerConfigJson = null;
    }
    public PaymentMethod() {}
    // Getters and Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getMydataPaymentCode() {
        return mydataPaymentCode;
    }

    public void setMydataPaymentCode(String mydataPaymentCode) {
        this.mydataPaymentCode = mydataPaymentCode;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getProviderConfigJson() {
        return providerConfigJson;
    }

    public void setProviderConfigJson(String providerConfigJson) {
        this.providerConfigJson = providerConfigJson;
    }

    // Helper methods for easier identification
    public boolean isMellonWebEcr() {
        return "mellon".equals(behavior);
    }

    public boolean isVivaApp() {
        return "viva_app_to_app".equals(behavior);
    }

    public boolean isMyPos() {
        return "mypos".equals(behavior);
    }

    public boolean isMyPay() {
        return "mypay".equals(behavior);
    }

    public boolean isMyPayApp() {
        return "mypay_app".equals(behavior);
    }

    public boolean isEdps() {
        return "edps".equals(behavior);
    }

    public boolean isTapXPhone() {
        return "tapxphone".equals(behavior);
    }

    /**
     * The string differs from the one above, so the two helpers never both return true for the
     * same behavior.
     */
    public boolean isTapXPhoneSdk() {
        return "tapxphone_sdk".equals(behavior);
    }
}
