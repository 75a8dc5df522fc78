/*
 * Carries changes to an existing product as a JSON body, with every field a boxed or String type
 * so that each can be left null. Under Gson's default configuration null fields are not written,
 * so the JSON holds only the fields the caller set.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class ProductUpdate {
    @SerializedName("name") private String name;
    @SerializedName("label") private String label;
    @SerializedName("barcode") private String barcode;
    @SerializedName("group") private String group;
    /**
     * Double instead of double means an unset price is null rather than 0.0, so a price of 0.0 set
     * on purpose stays distinct from an unset one and is written.
     */
    @SerializedName("default_price") private Double defaultPrice;
    @SerializedName("vat_rate") private String vatRate;
    @SerializedName("vat_exemption_reason") private String vatExemptionReason;
    @SerializedName("aade_category") private String aadeCategory;
    @SerializedName("color") private String color;
    @SerializedName("measurement_unit") private String measurementUnit;
    /**
     * Boolean flags work the same way: setActive(false) sends is_active false, while never calling
     * it leaves the key out under the default configuration.
     */
    @SerializedName("is_active") private Boolean isActive;
    @SerializedName("is_tax") private Boolean isTax;
    @SerializedName("tax_type") private String taxType;
    @SerializedName("tax_category") private String taxCategory;
    @SerializedName("tax_amount_type") private String taxAmountType;
    /**
     * tax_default_amount can be set without is_tax or the other tax fields; nothing here requires
     * them to be set together.
     */
    @SerializedName("tax_default_amount") private Double taxDefaultAmount;
    @SerializedName("stock_quantity") private Double stockQuantity;
    @SerializedName("warn_limit") private Double warnLimit;
    /**
     * displayOrder is an Integer, so reading it back gives null if it was never set.
     */
    @SerializedName("display_order") private Integer displayOrder;
    /**
     * Unlike the create body, this class has no android_id field, so an update built from it never
     * carries that key.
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
    /**
     * Every getter here returns a boxed type or a String that may be null; unboxing
     * getDefaultPrice, getActive or the like without a check throws NullPointerException.
     */
    public Double getDefaultPrice() { return defaultPrice; }
    public void setDefaultPrice(Double defaultPrice) { this.defaultPrice = defaultPrice; }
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
    public Boolean getActive() { return isActive; }
    public void setActive(Boolean active) { isActive = active; }
    public Boolean getTax() { return isTax; }
    public void setTax(Boolean tax) { isTax = tax; }
    public String getTaxType() { return taxType; }
    public void setTaxType(String taxType) { this.taxType = taxType; }
    public String getTaxCategory() { return taxCategory; }
    public void setTaxCategory(String taxCategory) { this.taxCategory = taxCategory; }
    public String getTaxAmountType() { return taxAmountType; }
    public void setTaxAmountType(String taxAmountType) { this.taxAmountType = taxAmountType; }
    public Double getTaxDefaultAmount() { return taxDefaultAmount; }
    public void setTaxDefaultAmount(Double taxDefaultAmount) { this.taxDefaultAmount = taxDefaultAmount; }
    public Double getStockQuantity() { return stockQuantity; }
    public void setStockQuantity(Double stockQuantity) { this.stockQuantity = stockQuantity; }
    public Double getWarnLimit() { return warnLimit; }
    public void setWarnLimit(Double warnLimit) { this.warnLimit = warnLimit; }
    public Integer getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(Integer displayOrder) { this.displayOrder = displayOrder; }
    public Boolean getIsDepartment() { return isDepartment; }
    /**
     * setIsDepartment(null) returns the field to its unset state, so the key is dropped from the
     * JSON again.
     */
    public void setIsDepartment(Boolean department) { isDepartment = department; }
}
