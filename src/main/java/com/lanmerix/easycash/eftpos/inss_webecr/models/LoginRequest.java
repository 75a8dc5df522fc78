/*
 * Login body for api/login: the account's username and password and the merchant VAT number the
 * tokens are issued for.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.models;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("vatNumber")
    private String vatNumber;

    public LoginRequest(String username, String password, String vatNumber) {
        this.username = username;
        this.password = password;
        this.vatNumber = vatNumber;
    }
}
