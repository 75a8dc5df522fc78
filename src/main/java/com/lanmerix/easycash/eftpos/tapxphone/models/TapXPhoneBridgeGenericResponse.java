/*
 * Shared reply for the bridge transaction-result and reversal calls, with the data payload
 * declared as an org.json JSONObject.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class TapXPhoneBridgeGenericResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public JSONObject data;
    @SerializedName("error")
    public String error;
}
