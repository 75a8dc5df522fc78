/*
 * Models one line of a stored sale. Room keeps it in sale_items under a parent Sale, and the
 * PrintableItem getters turn its stored figures into amounts. The stored price is the discounted
 * net line total. The unit price before discount is either stored or derived from that total, and
 * the original total and discount amount are computed from those two values, while VAT is read as
 * stored.
 */
package com.lanmerix.easycash.models;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * With CASCADE, deleting a Sale row also deletes all of its items, so items never outlive their
 * sale.
 */
@Entity(tableName = "sale_items",
        foreignKeys = @ForeignKey(
                entity = Sale.class,
                parentColumns = "id",
                childColumns = "saleId",
                onDelete = CASCADE))
public class SaleItem implements PrintableItem {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "saleId")
    public long saleId;

    @ColumnInfo(name = "departmentId")
    public int departmentId;

    public String name;
    public double quantity;

    // Net line total (without VAT).
    public double price;

    // --- Discount fields ---
    @ColumnInfo(name = "unit_price")
    public double unitPrice; // The original NET price per unit before any discount

    @ColumnInfo(name = "discount_percentage")
    public double discountPercentage;

    // --- VAT & Other Taxes ---
    @ColumnInfo(name = "vatPercentage")
    public double vatPercentage;

    @ColumnInfo(name = "vatAmount")
    public double vatAmount;

    @ColumnInfo(name = "other_taxes_amount")
    public double otherTaxesAmount;

    // --- myDATA VAT category ---
    @ColumnInfo(name = "mydataVatCategoryId")
    public int mydataVatCategoryId;

    // --- Optional item note ---
    public String notes;

    // --- Getters and Setters ---
    @Override public String getName() { return name; }
    @Override public double getQuantity() { return quantity; }
    @Override public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    @Override public double getNetTotalAmount() { return price; }

    public double getUnitNetPriceBeforeDiscount() {
        // Use unitPrice if set; otherwise derive the unit price from the line total.
        if (unitPrice > 0) {
            return unitPrice;
        }
        // A zero quantity falls back to the line total itself, which avoids dividing by zero. For
        // example, price 18 and quantity 2 give 9 per unit.
        return (quantity != 0) ? price / quantity : price;
    }

    @Override
    public double getOriginalNetTotalAmount() {
        return getUnitNetPriceBeforeDiscount() * quantity;
    }

    /**
     * For example, unitPrice 10, quantity 2 and price 18 give an original total of 20 and a
     * discount of 2. A line total above the original clamps the discount to 0.
     */
    public double getDiscountAmount() {
        double discount = getOriginalNetTotalAmount() - getNetTotalAmount();
        return discount > 0 ? discount : 0;
    }

    @Override public double getDiscountPercentage() { return discountPercentage; }
    @Override public double getVatPercentage() { return vatPercentage; }
    @Override public double getVatAmount() { return vatAmount; }
    @Override
    public double getTotalAmount() {
        // Other taxes are held per unit and scaled by quantity. Net 18, VAT 4.32, other taxes 0.5
        // and quantity 2 give 23.32.
        if (otherTaxesAmount > 0) {
            return getNetTotalAmount() + vatAmount + (quantity * otherTaxesAmount);
        }
        return getNetTotalAmount() + vatAmount;
    }
}
