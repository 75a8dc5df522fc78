/*
 * Holds a new product as a JSON request body: identity and display data (name, label, barcode,
 * group, color, display_order), pricing and VAT, stock counts and tax settings, each bound by
 * @SerializedName to a snake_case key. Gson's reflective binding reads the private fields
 * directly, not through the getters and setters, which serve the rest of the program.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class ProductCreate {
    @SerializedName("name") private String name;
    @SerializedName("label") private String label;
    @SerializedName("barcode") private String barcode;
    @SerializedName("group") private String group;
    /**
     * default_price, stock_quantity, warn_limit and tax_default_amount are double, so an unset one
     * goes out as 0.0, and values such as 0.1 carry binary floating-point rounding.
     */
    @SerializedName("default_price") private double defaultPrice;
    /**
     * vat_rate is a String, not a number, so the payload carries whatever text the caller stored.
     */
    @SerializedName("vat_rate") private String vatRate;
    @SerializedName("vat_exemption_reason") private String vatExemptionReason;
    @SerializedName("aade_category") private String aadeCategory;
    @SerializedName("color") private String color;
    @SerializedName("measurement_unit") private String measurementUnit;
    @SerializedName("stock_quantity") private double stockQuantity;
    @SerializedName("warn_limit") private double warnLimit;
    /**
     * is_active and is_tax are primitive booleans and so are always written; a product built
     * without setActive(true) is sent as inactive.
     */
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("is_tax") private boolean isTax;
    @SerializedName("tax_type") private String taxType;
    @SerializedName("tax_category") private String taxCategory;
    @SerializedName("tax_amount_type") private String taxAmountType;
    @SerializedName("tax_default_amount") private double taxDefaultAmount;
    /**
     * display_order goes out as 0 when it is never set.
     */
    @SerializedName("display_order") private int displayOrder;
    /**
     * androidId is a plain String passed through as given; nothing in this class fills it in.
     */
    @SerializedName("android_id") private String androidId;
    /**
     * isDepartment is the only boxed field here, so unlike the flags above it can be null, and it
     * is then left out of the JSON under Gson's default configuration.
     */
    @SerializedName("is_department") private Boolean isDepartment;

    // Getters και Setters
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public double getDefaultPrice() { return defaultPrice; }
    public void setDefaultPrice(double defaultPrice) { this.defaultPrice = defaultPrice; }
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
     * getIsDepartment returns a Boolean and may return null; unboxing it without a check throws
     * NullPointerException.
     */
    public Boolean getIsDepartment() { return isDepartment; }
    public void setIsDepartment(Boolean department) { isDepartment = department; }
}
