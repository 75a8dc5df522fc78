/*
 * Body for the token refresh call, holding the stored refresh token under the key refresh.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    @SerializedName("refresh")
    private String refresh;

    public RefreshTokenRequest(String refresh) {
        this.refresh = refresh;
    }
}
