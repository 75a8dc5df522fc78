/*
 * Login body for the token call: the web ECR username and password, sent as username and password.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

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
