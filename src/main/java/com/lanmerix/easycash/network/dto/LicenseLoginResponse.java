/*
 * Receives a successful license login: the device access token with its type and expiry, and the
 * license record it was issued for.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class LicenseLoginResponse {
    @SerializedName("access_token") private String accessToken;
    @SerializedName("token_type") private String tokenType;
    @SerializedName("expires_at") private String expiresAt;
    @SerializedName("license") private DeviceLicenseResponse license;

    public String getAccessToken() { return accessToken; }
    public String getTokenType() { return tokenType; }
    public String getExpiresAt() { return expiresAt; }
    public DeviceLicenseResponse getLicense() { return license; }
}
