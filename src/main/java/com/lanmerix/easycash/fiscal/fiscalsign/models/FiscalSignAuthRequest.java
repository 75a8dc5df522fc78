/*
 * Holds an email and password pair that Gson serializes under the keys "email" and "password". The
 * constructor sets both.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

public class FiscalSignAuthRequest {
    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

    public FiscalSignAuthRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
