/*
 * Receives the access token and its type that a user PIN login returns.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class Token {
    @SerializedName("access_token") private String accessToken;
    @SerializedName("token_type") private String tokenType;

    public String getAccessToken() { return accessToken; }
    public String getTokenType() { return tokenType; }
}
