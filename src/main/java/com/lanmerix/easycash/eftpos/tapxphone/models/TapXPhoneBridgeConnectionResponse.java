/*
 * Bridge connection reply: a success flag that stays false when absent, plus either the
 * connectionToken or an error message.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneBridgeConnectionResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("connectionToken")
    public String connectionToken;
    @SerializedName("error")
    public String error;
}
