/*
 * Gson request body with the same identifying fields as the cancel request, plus payment values
 * and a method code. Every numeric field is a primitive, so an unset one is sent as 0 rather than
 * left out.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosFinalizeRequest {
    @SerializedName("branch") public int branch;
    @SerializedName("mark") public long mark;
    @SerializedName("uid") public String uid;
    @SerializedName("externalSystemId") public String externalSystemId;
    @SerializedName("nspCode") public String nspCode;
    @SerializedName("paymentValue") public double paymentValue;
    @SerializedName("paidValue") public double paidValue;
    @SerializedName("paymentMethod") public int paymentMethod;
}
