/*
 * Gson model for an authentication reply, carrying the jwt, refreshToken and url1 JSON values.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosAuthResponse {
    @SerializedName("jwt") public String jwt;
    @SerializedName("refreshToken") public String refreshToken;
    @SerializedName("url1") public String url1;
}
