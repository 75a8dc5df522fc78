/*
 * Reply shared by generateToken and reverseLast, carrying a status string, the token and a
 * message.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneTokenResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("token")
    public String token;
    @SerializedName("message")
    public String message;
}
