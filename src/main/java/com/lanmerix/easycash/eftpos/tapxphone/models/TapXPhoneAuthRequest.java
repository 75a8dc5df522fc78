/*
 * Gson body for the authenticate call, carrying the username and password under the same JSON
 * names as its fields.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneAuthRequest {
    @SerializedName("username")
    public String username;
    @SerializedName("password")
    public String password;

    public TapXPhoneAuthRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
