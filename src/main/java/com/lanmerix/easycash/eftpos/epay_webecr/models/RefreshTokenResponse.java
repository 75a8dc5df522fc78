/*
 * Gson target for the refresh call's reply: a new access token, and a new refresh token when the
 * server rotates it (null when it does not).
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenResponse {
    @SerializedName("access")
    private String access;

    @SerializedName("refresh")
    private String refresh;

    public String getAccess() { return access; }
    public String getRefresh() { return refresh; }
}
