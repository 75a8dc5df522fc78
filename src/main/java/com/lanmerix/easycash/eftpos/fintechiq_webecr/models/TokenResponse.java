/*
 * Gson target for the token call's reply: the access and refresh tokens under access and refresh.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("access")
    private String access;

    @SerializedName("refresh")
    private String refresh;

    public String getAccess() { return access; }
    public String getRefresh() { return refresh; }
}
