/*
 * Reads a remaining token count and an expiry date. A missing count reads as 0, the same as a real
 * zero.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

public class FiscalSignRemainingTokens {
    @SerializedName("remainingTokens")
    public int remainingTokens;

    @SerializedName("expiryDate")
    public String expiryDate;
}
