/*
 * Holds one row of the invoice's VatAnalysis list for Gson serialization: a rate with its
 * underlying value, VAT amount and name.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

/**
 * Simply VAT analysis model.
 */
public class SimplyVatAnalysis {

    @SerializedName("Percentage")
    public Double Percentage;

    @SerializedName("UnderlyingValue")
    public Double UnderlyingValue;

    @SerializedName("VatAmount")
    public Double VatAmount;

    @SerializedName("Name")
    public String Name;
}
