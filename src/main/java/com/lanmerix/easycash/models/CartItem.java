/*
 * Models one cart line that pairs a Department with a quantity, a net unit price and a percentage
 * discount, and derives VAT and totals through the PrintableItem contract. The constructor
 * resolves the VAT rate once through VatManager, using the department's rate and whether the
 * customer is reduced, and stores that rate with its category id. The VAT amount is cached and
 * refreshed by recalculateVat whenever quantity, price, discount or department change. Other taxes
 * are charged per unit and added only to the gross total, while fees and the category strings are
 * just carried along.
 */
package com.lanmerix.easycash.models;

import android.content.Context;

import com.lanmerix.easycash.logic.VatManager;

import java.io.Serializable;

public class CartItem implements PrintableItem, Serializable {

    private Department department; // Το προϊόν (π.χ. "Καφές")
    private double quantity;       // Ποσότητα (π.χ. 2.5 ή 1)
    private double unitPrice;    // Τιμή Μονάδας ΧΩΡΙΣ ΦΠΑ
    private double discountPercentage;
    private double vatAmount; // ΦΠΑ ΥΠΟΛΟΓΙΖΕΤΑΙ ΑΥΤΟΜΑΤΑ
    /**
     * Used directly as the multiplier of the net amount in recalculateVat. It is set only in the
     * constructor, so setDepartment never changes it.
     */
    private double appliedVatRate;
    private int mydataVatCategoryId;
    private String notes; // Σχόλιο
    /**
     * Amount per unit: getTotalAmount multiplies it by quantity, and null means no other taxes are
     * added.
     */
    private Double otherTaxesAmount;
    private String otherTaxesPercentCategory;
    /**
     * Only stored and returned; no total in this class includes it.
     */
    private Double feesAmount;
    private String feesPercentCategory;

    private String customName; // Optional custom name (e.g. "Tax Reduction X%")

    public CartItem(Context context, Department department, double quantity, double unitPrice,
                    double discountPercentage,
                    String notes,
                    Double otherTaxesAmount, String otherTaxesPercentCategory, Double feesAmount, String feesPercentCategory, String customName,
                    boolean isCustomerReduced) {

        this.department = department;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.discountPercentage = discountPercentage;
        this.notes = notes;
        this.otherTaxesAmount = otherTaxesAmount;
        this.otherTaxesPercentCategory = otherTaxesPercentCategory;
        this.feesAmount = feesAmount;
        this.feesPercentCategory = feesPercentCategory;
        this.customName = customName;
        // A null department yields a standard rate of 0.0 for VatManager.
        double standardVatRate = (this.department != null) ? this.department.getVatPercentageValue() : 0.0;

        // Only the returned rate and category id are kept; neither the context nor the
        // isCustomerReduced flag is stored.
        VatManager.VatInfo vatInfo = VatManager.getAppliedVatInfo(context, standardVatRate, isCustomerReduced);
        this.appliedVatRate = vatInfo.rate;
        this.mydataVatCategoryId = vatInfo.mydataVatCategoryId;
        // Must run last because it reads quantity, unitPrice, discountPercentage and
        // appliedVatRate, which are assigned above.
        recalculateVat();
    }

    /**
     * Convenience form with no discount, notes, other taxes, fees or custom name.
     */
    public CartItem(Context context, Department department, double quantity, double unitPrice, boolean isCustomerReduced) {
        // discountPercentage = 0, notes=null, otherTaxes=null...
        this(context, department, quantity, unitPrice, 0.0, null, null, null, null, null, null, isCustomerReduced);
    }

    public CartItem(Context context, Department department, double quantity, double unitPrice, String notes, boolean isCustomerReduced) {
        // notes, otherTaxes=null...
        this(context, department, quantity, unitPrice, 0.0, notes, null, null, null, null, null, isCustomerReduced);
    }

    /**
     * Allows other taxes and a custom name but no fees and no discount.
     */
    public CartItem(Context context, Department department, double quantity, double unitPrice, String notes, Double otherTaxesAmount, String otherTaxesPercentCategory, String customName, boolean isCustomerReduced) {
        // Χωρίς feesAmount (null).
        this(context, department, quantity, unitPrice, 0.0, notes, otherTaxesAmount, otherTaxesPercentCategory, null, null, customName, isCustomerReduced);
    }


    // --- ΥΠΟΛΟΓΙΣΜΟΣ ΦΠΑ (ΑΝ ΑΛΛΑΖΕΙ Η ΠΟΣΟΤΗΤΑ/ΤΙΜΗ/ΕΚΠΤΩΣΗ) ---
    private void recalculateVat() {
        // No rounding is applied here. For example, quantity 2, unit price 0.80 and a 10% discount
        // give a net of 1.44, and a rate of 0.24 then gives 0.3456.
        this.vatAmount = getNetTotalAmount() * appliedVatRate; // ΦΠΑ επί της Καθαρής Αξίας
    } // --- ΤΕΛΟΣ ΥΠΟΛΟΓΙΣΜΟΥ ΦΠΑ ---

    // --- GETTERS / SETTERS ---
    public Department getDepartment() {
        return department;
    }

    /**
     * Recomputes VAT with the existing appliedVatRate; the rate of the new department is not read.
     */
    public void setDepartment(Department department) {
        this.department = department;
        recalculateVat();
    }

    public int getMydataVatCategoryId() {
        return mydataVatCategoryId;
    }

    @Override
    public String getName() {
        // A non-empty customName takes precedence over the department name; a null department with
        // no custom name gives an empty string.
        if (customName != null && !customName.isEmpty()) return customName;
        return department != null ? department.getName() : ""; // Return Name of Department, otherwise empty.
    }

    @Override public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
        recalculateVat();
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        recalculateVat();
    }

    @Override public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
        recalculateVat();
    }

    @Override public double getVatPercentage() {
        return appliedVatRate;
    } // Το ποσοστό ΦΠΑ δεν αλλάζει
    @Override public double getVatAmount() {
        return vatAmount;
    } // Παίρνουμε το προϋπολογισμένο (Μόνο ΦΠΑ)

    @Override public double getNetTotalAmount() {
        double totalBeforeDiscount = this.quantity * this.unitPrice; // (π.χ. 2.0 * 0.80 = 1.60)
        double discountMultiplier = (1.0 - (this.discountPercentage / 100.0)); // (π.χ. 1.0 - 0.10 = 0.90)
        return totalBeforeDiscount * discountMultiplier; // (π.χ. 1.44) (Καθαρή Αξία)
    }

    public double getUnitNetPriceBeforeDiscount() {
        return unitPrice;
    } // Καθαρή Τιμή Μονάδας (πριν την έκπτωση)

    public double getDisplayUnitPrice() {
        // Zero quantity returns 0.0 instead of dividing by zero; otherwise the result is the gross
        // total per unit, including VAT and other taxes.
        if (quantity == 0) return 0.0;
        return getTotalAmount() / quantity;
    } // Effective unit price including tax

    @Override public double getOriginalNetTotalAmount() {
        return this.quantity * this.unitPrice;
    }
    public double getDiscountAmount() {
        // Clamped at zero, so a negative discount percentage, which raises the net, reports no
        // discount rather than a negative one.
        return Math.max(0.0, getOriginalNetTotalAmount() - getNetTotalAmount());
    }

    @Override public double getTotalAmount() {
        // Καθαρή + ΦΠΑ (+ λοιποί φόροι ανά μονάδα)
        if (otherTaxesAmount != null) {
            // For example, quantity 2 with otherTaxesAmount 0.50 adds 1.00; VAT is not charged on
            // this part.
            return getNetTotalAmount() + vatAmount + (quantity * otherTaxesAmount);
        }
        return getNetTotalAmount() + vatAmount;
    }

    @Override public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Double getOtherTaxesAmount() {
        return otherTaxesAmount;
    }

    public void setOtherTaxesAmount(Double otherTaxesAmount) {
        // Does not call recalculateVat, since VAT depends only on the net amount; getTotalAmount
        // reads this value on every call.
        this.otherTaxesAmount = otherTaxesAmount;
    }

    public String getOtherTaxesPercentCategory() {
        return otherTaxesPercentCategory;
    }

    public void setOtherTaxesPercentCategory(String otherTaxesPercentCategory) {
        this.otherTaxesPercentCategory = otherTaxesPercentCategory;
    }

    public Double getFeesAmount() {
        return feesAmount;
    }

    public void setFeesAmount(Double feesAmount) {
        this.feesAmount = feesAmount;
    }

    public String getFeesPercentCategory() {
        return feesPercentCategory;
    }

    public void setFeesPercentCategory(String feesPercentCategory) {
        this.feesPercentCategory = feesPercentCategory;
    }
}
