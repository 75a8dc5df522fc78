/*
 * Gson request body pairing branch and mark with string identifiers; branch and mark are
 * primitives, so they are always sent and default to 0 when unset.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosCancelPaymentRequest {
    @SerializedName("branch") public int branch;
    @SerializedName("mark") public long mark;
    @SerializedName("uid") public String uid;
    @SerializedName("externalSystemId") public String externalSystemId;
    @SerializedName("nspCode") public String nspCode;
}
