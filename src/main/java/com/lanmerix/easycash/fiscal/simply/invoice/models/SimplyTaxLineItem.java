/*
 * Holds one entry of SimplyLineItem.taxLineItems for Gson serialization: a nullable type code, a
 * category and an amount.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

/**
 * Simply tax line item model.
 */
public class SimplyTaxLineItem {

    @SerializedName("whtType")
    public Integer whtType;

    @SerializedName("whtCat")
    public String whtCat;

    @SerializedName("whtAmount")
    public Double whtAmount;
}
