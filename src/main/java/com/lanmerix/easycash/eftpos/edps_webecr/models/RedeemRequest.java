/*
 * Body for the redeem call, carrying a type and a pairing code that Gson writes as Type and Code.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.annotations.SerializedName;

public class RedeemRequest {
    @SerializedName("Type")
    private String type;

    @SerializedName("Code")
    private String code;

    public RedeemRequest(String type, String code) {
        this.type = type;
        this.code = code;
    }
}
