/*
 * Gson request body pairing the current token with its refresh token; the constructor sets both.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosRefreshRequest {
    @SerializedName("token") public String token;
    @SerializedName("refreshToken") public String refreshToken;

    public ParochosRefreshRequest(String token, String refreshToken) {
        this.token = token;
        this.refreshToken = refreshToken;
    }
}
