/*
 * Gson target for the OAuth2 client-credentials reply of connect/token; only the bearer token is
 * read.
 */
package com.lanmerix.easycash.fiscal.viva_cloud.models;

import com.google.gson.annotations.SerializedName;

public class VivaCloudTokenResponse {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() { return accessToken; }
}
