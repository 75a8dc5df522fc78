/*
 * A department or a catalogue item, stored in the departments table (is_department tells the two
 * apart). It carries the default price, the VAT rate as text such as "24%", the myDATA
 * categories, the measurement unit, an optional other tax (is_tax and its type, category, amount
 * type and default amount), stock figures and the sync fields. Serializable because CartItem holds
 * one and travels in a Bundle.
 */
package com.lanmerix.easycash.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room reads and writes the private columns through the getter and setter pairs below, and the
 * public ones directly. Renaming a private field or its accessor without the other breaks the
 * mapping.
 */
@Entity(tableName = "departments")
public class Department implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;
    private String label;
    private String barcode;
    /**
     * GROUP is an SQL keyword, so any hand-written query on this column has to quote it, as in
     * `group`.
     */
    private String group;

    @ColumnInfo(name = "default_price")
    private double defaultPrice;

    /**
     * Free text, not a number; getVatPercentageValue turns it into a fraction when a calculation
     * needs one.
     */
    @ColumnInfo(name = "vat_rate")
    private String vatRate;

    @ColumnInfo(name = "vat_exemption_reason")
    private String vatExemptionReason;

    @ColumnInfo(name = "aade_category")
    private String aadeCategory;

    @ColumnInfo(name = "vat_category")
    private String vatCategory;

    /**
     * Unlike its neighbours it is public, so Room uses the field itself rather than the accessors.
     */
    @ColumnInfo(name = "measurement_unit")
    public String measurementUnit;

    private String color;

    @ColumnInfo(name = "display_order")
    private int displayOrder;

    /**
     * The SQL default of 1 fills rows that reach the table without this column, such as rows
     * already present when it was added. The Java initialiser gives objects made with the empty
     * constructor the same value.
     */
    @ColumnInfo(name = "is_department", defaultValue = "1")
    private boolean isDepartment = true;

    @ColumnInfo(name = "is_active", defaultValue = "1")
    private boolean isActive = true;

    // --- Other tax charged with this item ---
    @ColumnInfo(name = "is_tax")
    public boolean isTax;

    /**
     * Like is_tax, the tax columns are public fields with getters only, so Room and any caller set
     * them through the fields.
     */
    @ColumnInfo(name = "tax_type")
    public String taxType;

    @ColumnInfo(name = "tax_category")
    public String taxCategory;

    @ColumnInfo(name = "tax_amount_type")
    public String taxAmountType;

    /**
     * Stored as given with no rounding; nothing in this class combines it with taxAmountType.
     */
    @ColumnInfo(name = "tax_default_amount")
    public double taxDefaultAmount;

    // --- Sync and stock ---
    @ColumnInfo(name = "remote_id")
    private String remoteId;

    /**
     * Kept as raw text; nothing in this class parses it.
     */
    @ColumnInfo(name = "updated_at")
    private String updatedAt;

    /**
     * A double, so fractional quantities such as 1.5 fit; the SQL default 0 covers rows that
     * existed before the column.
     */
    @ColumnInfo(name = "stock_quantity", defaultValue = "0")
    private double stockQuantity;

    /**
     * Stock threshold with SQL default 0; this class does not compare it with stockQuantity.
     */
    @ColumnInfo(name = "warn_limit", defaultValue = "0")
    private double warnLimit;

    @ColumnInfo(name = "user_id")
    private String userId;

    @ColumnInfo(name = "license_id")
    private String licenseId;

    /**
     * Text column independent of isActive; nothing here keeps the two in step.
     */
    @ColumnInfo(name = "deleted_at")
    private String deletedAt;

    /**
     * Room builds rows through this empty constructor and then fills them through the setters and
     * public fields.
     */
    public Department() {}

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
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
    public String getVatCategory() { return vatCategory; }
    public void setVatCategory(String vatCategory) { this.vatCategory = vatCategory; }
    public String getMeasurementUnit() { return measurementUnit; }
    public void setMeasurementUnit(String measurementUnit) { this.measurementUnit = measurementUnit; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    /**
     * Room pairs isDepartment() and setDepartment(boolean) with the boolean field isDepartment, so
     * the accessors must keep this form.
     */
    public boolean isDepartment() { return isDepartment; }
    public void setDepartment(boolean department) { this.isDepartment = department; }
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { this.isActive = active; }
    public boolean isTax() { return isTax; }
    public String getTaxType() { return taxType; }
    public String getTaxCategory() { return taxCategory; }
    public String getTaxAmountType() { return taxAmountType; }
    public double getTaxDefaultAmount() { return taxDefaultAmount; }
    public String getRemoteId() { return remoteId; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public double getStockQuantity() { return stockQuantity; }
    public void setStockQuantity(double stockQuantity) { this.stockQuantity = stockQuantity; }
    public double getWarnLimit() { return warnLimit; }
    public void setWarnLimit(double warnLimit) { this.warnLimit = warnLimit; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getLicenseId() { return licenseId; }
    public void setLicenseId(String licenseId) { this.licenseId = licenseId; }
    public String getDeletedAt() { return deletedAt; }
    public void setDeletedAt(String deletedAt) { this.deletedAt = deletedAt; }

    /**
     * The VAT rate as a fraction: "24%" gives 0.24, "13" gives 0.13. A missing or unreadable rate
     * gives 0.
     */
    public double getVatPercentageValue() {
        // A null rate counts as 0 rather than failing.
        if (vatRate == null) {
            return 0.0;
        }
        // Drops every % and turns every comma into a dot, so "6,5%" becomes "6.5" and "24%"
        // becomes "24".
        String digits = vatRate.replace("%", "").replace(',', '.').trim();
        // A rate of just "%" or spaces leaves nothing to parse and gives 0.
        if (digits.isEmpty()) {
            return 0.0;
        }
        try {
            // No range check is made: "24" gives 0.24, "6.5" gives 0.065 and "150" gives 1.5.
            return Double.parseDouble(digits) / 100.0;
        } catch (NumberFormatException e) {
            // Text such as "exempt" lands here and yields 0, the same as a zero rate, so callers
            // cannot tell the two apart.
            return 0.0;
        }
    }
}
