/*
 * Shared reply for the bridge transaction-result and reversal calls, with the data payload
 * declared as a Gson JsonObject, which Gson fills from any JSON object.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonObject;

public class TapXPhoneBridgeGenericResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public JsonObject data;
    @SerializedName("error")
    public String error;
}
