/*
 * Gson target for the replies of api/login and api/token/refresh: the access token and the refresh
 * token (null when a refresh does not rotate it).
 */
package com.lanmerix.easycash.eftpos.inss_webecr.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName(value = "accessToken", alternate = {"access_token"})
    private String accessToken;

    @SerializedName(value = "refreshToken", alternate = {"refresh_token"})
    private String refreshToken;

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
}
