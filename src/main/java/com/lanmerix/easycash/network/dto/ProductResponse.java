/*
 * Receives a product as the server returns it: the same fields as the create body plus the server
 * id and the license_id, user_id, updated_at and deleted_at fields the backend adds. Gson fills
 * the private fields directly from the JSON keys named in @SerializedName, and the getters and
 * setters give the rest of the program access to them.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class ProductResponse {
    /**
     * id is the server's key for the product and stays null if the response lacks it.
     */
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("label") private String label;
    @SerializedName("barcode") private String barcode;
    @SerializedName("group") private String group;
    /**
     * Numeric and boolean fields are primitives: a missing key or a JSON null leaves 0, 0.0 or
     * false, so an absent stock_quantity cannot be told apart from an empty stock.
     */
    @SerializedName("default_price") private double defaultPrice;
    @SerializedName("vat_rate") private String vatRate;
    @SerializedName("vat_exemption_reason") private String vatExemptionReason;
    @SerializedName("aade_category") private String aadeCategory;
    @SerializedName("color") private String color;
    @SerializedName("measurement_unit") private String measurementUnit;
    @SerializedName("stock_quantity") private double stockQuantity;
    @SerializedName("warn_limit") private double warnLimit;
    @SerializedName("is_active") private boolean isActive;
    
    @SerializedName("is_tax") private boolean isTax;
    @SerializedName("tax_type") private String taxType;
    @SerializedName("tax_category") private String taxCategory;
    @SerializedName("tax_amount_type") private String taxAmountType;
    /**
     * tax_default_amount holds whatever the server sent even when is_tax is false, since nothing
     * in this class ties the two together.
     */
    @SerializedName("tax_default_amount") private double taxDefaultAmount;
    
    @SerializedName("display_order") private int displayOrder;
    @SerializedName("android_id") private String androidId;
    
    // Extra fields from backend
    @SerializedName("license_id") private String licenseId;
    @SerializedName("user_id") private String userId;
    /**
     * updated_at is kept as text with no parsing into a date.
     */
    @SerializedName("updated_at") private String updatedAt;
    /**
     * deleted_at is raw text and is null when the key is missing or null; the class itself never
     * reads it, so any check for a deleted product is left to the caller.
     */
    @SerializedName("deleted_at") private String deletedAt;

    @SerializedName("is_department") private Boolean is_department;

    // Getters και Setters
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public double getDefaultPrice() { return defaultPrice; }
    public void setDefaultPrice(double defaultPrice) { this.defaultPrice = defaultPrice; }
    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public String getVatRate() { return vatRate; }
    public void setVatRate(String vatRate) { this.vatRate = vatRate; }
    public String getVatExemptionReason() { return vatExemptionReason; }
    public void setVatExemptionReason(String vatExemptionReason) { this.vatExemptionReason = vatExemptionReason; }
    public String getAadeCategory() { return aadeCategory; }
    public void setAadeCategory(String aadeCategory) { this.aadeCategory = aadeCategory; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getMeasurementUnit() { return measurementUnit; }
    public void setMeasurementUnit(String measurementUnit) { this.measurementUnit = measurementUnit; }
    public double getStockQuantity() { return stockQuantity; }
    public void setStockQuantity(double stockQuantity) { this.stockQuantity = stockQuantity; }
    public double getWarnLimit() { return warnLimit; }
    public void setWarnLimit(double warnLimit) { this.warnLimit = warnLimit; }
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { isActive = active; }
    public boolean isTax() { return isTax; }
    public void setTax(boolean tax) { isTax = tax; }
    public String getTaxType() { return taxType; }
    public void setTaxType(String taxType) { this.taxType = taxType; }
    public String getTaxCategory() { return taxCategory; }
    public void setTaxCategory(String taxCategory) { this.taxCategory = taxCategory; }
    public String getTaxAmountType() { return taxAmountType; }
    public void setTaxAmountType(String taxAmountType) { this.taxAmountType = taxAmountType; }
    public double getTaxDefaultAmount() { return taxDefaultAmount; }
    public void setTaxDefaultAmount(double taxDefaultAmount) { this.taxDefaultAmount = taxDefaultAmount; }
    public int getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    /**
     * licenseId and userId are passed through as strings; this class does not check them against
     * anything.
     */
    public String getLicenseId() { return licenseId; }
    public void setLicenseId(String licenseId) { this.licenseId = licenseId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public String getDeletedAt() { return deletedAt; }
    public void setDeletedAt(String deletedAt) { this.deletedAt = deletedAt; }
    /**
     * getIsDepartment can return null, so unbox it only after a null check.
     */
    public Boolean getIsDepartment() { return is_department; }
    public void setIsDepartment(Boolean department) { is_department = department; }
}
