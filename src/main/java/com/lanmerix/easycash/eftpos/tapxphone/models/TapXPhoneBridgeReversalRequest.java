/*
 * Body for the bridge reversal call, carrying only the token to reverse.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneBridgeReversalRequest {
    @SerializedName("token")
    public String token;

    public TapXPhoneBridgeReversalRequest(String token) {
        this.token = token;
    }
}
