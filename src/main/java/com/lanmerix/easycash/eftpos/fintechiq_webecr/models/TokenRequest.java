/*
 * Login body for the token call, built only when there is no usable access token and no refresh
 * token, or when the refresh token was refused with 400 or 401.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TokenRequest {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public TokenRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
