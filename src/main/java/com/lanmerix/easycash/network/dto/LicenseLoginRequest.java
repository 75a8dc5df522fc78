/*
 * Carries the credentials of a license login as the JSON request body of auth/license/login.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class LicenseLoginRequest {
    @SerializedName("username") private String username;
    @SerializedName("password") private String password;

    public LicenseLoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
