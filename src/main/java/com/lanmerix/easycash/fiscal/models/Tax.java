/*
 * Holds one tax entry as a plain Gson data object: the tax type, its category, the base amount it
 * applies to and the resulting tax amount. All four are set once through the constructor and map
 * to JSON keys of the same names.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class Tax {
    @SerializedName("taxType")
    public String taxType;
    
    @SerializedName("taxCategory")
    public String taxCategory;
    
    @SerializedName("underlyingValue")
    public Double underlyingValue;
    
    @SerializedName("taxAmount")
    public Double taxAmount;
    
    /**
     * The amounts are boxed Doubles, so either one can be passed as null, which a primitive could
     * not hold.
     */
    public Tax(String taxType, String taxCategory, Double underlyingValue, Double taxAmount) {
        this.taxType = taxType;
        this.taxCategory = taxCategory;
        this.underlyingValue = underlyingValue;
        this.taxAmount = taxAmount;
    }
}
