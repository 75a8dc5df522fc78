/*
 * Body for api/token/refresh, holding the stored refresh token.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.models;

import com.google.gson.annotations.SerializedName;

public class RefreshRequest {
    @SerializedName("refreshToken")
    private String refreshToken;

    public RefreshRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
