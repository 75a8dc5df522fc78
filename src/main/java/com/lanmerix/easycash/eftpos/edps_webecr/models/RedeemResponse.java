/*
 * Gson target for the redeem call's reply; its id is the API key the pairing code was traded for.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.annotations.SerializedName;

public class RedeemResponse {
    @SerializedName(value = "Id", alternate = {"id"})
    private String id;

    public String getId() { return id; }
}
