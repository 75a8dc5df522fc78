/*
 * Gson-mapped reply to authenticate, holding only the JSON token field.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneAuthResponse {
    @SerializedName("token")
    public String token;
}
