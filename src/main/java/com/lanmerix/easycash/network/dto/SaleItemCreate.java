/*
 * Carries one line of a sale inside the items of a SaleCreate body.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One instance per sale line. The setters do no checks or arithmetic, so vat_amount is sent
 * exactly as given; nothing here derives it from price, quantity and vat_percentage.
 */
public class SaleItemCreate {
    @SerializedName("product_id") private String productId;
    @SerializedName("name") private String name;
    /**
     * quantity, price, vat_percentage and vat_amount are primitive doubles, so they are always
     * sent, as 0.0 when never set.
     */
    @SerializedName("quantity") private double quantity;
    @SerializedName("price") private double price;
    @SerializedName("vat_percentage") private double vatPercentage;
    @SerializedName("vat_amount") private double vatAmount;
    @SerializedName("notes") private String notes;
    /**
     * Both ids are boxed, so a line without a local id or department id can leave them null and,
     * under Gson's defaults, out of the body.
     */
    @SerializedName("android_id") private Long androidId;
    @SerializedName("android_department_id") private Integer androidDepartmentId;

    public void setProductId(String productId) { this.productId = productId; }
    public void setName(String name) { this.name = name; }
    public void setQuantity(double quantity) { this.quantity = quantity; }
    public void setPrice(double price) { this.price = price; }
    public void setVatPercentage(double vatPercentage) { this.vatPercentage = vatPercentage; }
    public void setVatAmount(double vatAmount) { this.vatAmount = vatAmount; }
    public void setNotes(String notes) { this.notes = notes; }
    public void setAndroidId(Long androidId) { this.androidId = androidId; }
    public void setAndroidDepartmentId(Integer androidDepartmentId) { this.androidDepartmentId = androidDepartmentId; }
}
