/*
 * Carries either a withheld-tax entry or a tax entry in one Gson object. The constructor that is
 * called decides which group of fields is filled, and the other group stays null.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class TaxLineItem {
    // WithheldTax fields
    @SerializedName("whtAmount")
    public Double whtAmount;
    
    @SerializedName("whtCat")
    public String whtCat;

    /**
     * A boxed Integer, so it can stay null in entries built with the tax constructor.
     */
    @SerializedName("whtType")
    public Integer whtType;

    // Tax fields
    @SerializedName("taxCategory")
    public String taxCategory;
    
    @SerializedName("taxCategoryUbl")
    public String taxCategoryUbl;
    
    @SerializedName("underlyingValue")
    public Double underlyingValue;
    
    @SerializedName("taxAmount")
    public Double taxAmount;
    
    @SerializedName("taxPercent")
    public Double taxPercent;
    
    // Constructor for WithheldTax
    public TaxLineItem(Double whtAmount, String whtCat, Integer whtType) {
        // Only the three withholding fields are set here; taxCategory, taxCategoryUbl,
        // underlyingValue, taxAmount and taxPercent remain null.
        this.whtAmount = whtAmount;
        this.whtCat = whtCat;
        this.whtType = whtType;
    }
    
    // Constructor for Tax
    public TaxLineItem(String taxCategory, String taxCategoryUbl, Double underlyingValue, Double taxAmount, Double taxPercent) {
        // This mirrors the withholding constructor: here whtAmount, whtCat and whtType remain
        // null.
        this.taxCategory = taxCategory;
        this.taxCategoryUbl = taxCategoryUbl;
        this.underlyingValue = underlyingValue;
        this.taxAmount = taxAmount;
        this.taxPercent = taxPercent;
    }
}
