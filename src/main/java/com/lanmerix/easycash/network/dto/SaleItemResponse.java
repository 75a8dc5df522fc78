/*
 * Receives one line of a sale as the backend returns it inside a SaleResponse.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields; unlike SaleItemCreate, this type carries no department id.
 */
public class SaleItemResponse {
    @SerializedName("product_id") private String productId;
    @SerializedName("name") private String name;
    /**
     * The primitive doubles read as 0.0 when their key is absent or null, so a zero does not prove
     * the backend sent it.
     */
    @SerializedName("quantity") private double quantity;
    @SerializedName("price") private double price;
    @SerializedName("vat_percentage") private double vatPercentage;
    @SerializedName("vat_amount") private double vatAmount;
    @SerializedName("notes") private String notes;
    /**
     * A String although SaleItemCreate sends a Long; Gson's string adapter reads a JSON number 42
     * as "42".
     */
    @SerializedName("android_id") private String androidId;

    public String getProductId() { return productId; }
    public String getName() { return name; }
    public double getQuantity() { return quantity; }
    public double getPrice() { return price; }
    public double getVatPercentage() { return vatPercentage; }
    public double getVatAmount() { return vatAmount; }
    public String getNotes() { return notes; }
    public String getAndroidId() { return androidId; }
}
