/*
 * Describes one VAT rate group for Gson, with capitalised JSON keys. The constructor fills the
 * name, percentage, VAT amount and base, and leaves VatCategory null.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class VatAnalysis {
    @SerializedName("Name")
    public String name;
    
    @SerializedName("Percentage")
    public Double percentage;
    
    @SerializedName("VatAmount")
    public Double vatAmount;
    /**
     * With no annotation, Gson keys this field by its own name, VatCategory. Nothing in this class
     * sets it.
     */
    public String VatCategory;
    
    @SerializedName("UnderlyingValue")
    public Double underlyingValue;
    
    public VatAnalysis(String name, Double percentage, Double vatAmount, Double underlyingValue) {
        this.name = name;
        this.percentage = percentage;
        this.vatAmount = vatAmount;
        this.underlyingValue = underlyingValue;
    }
}
