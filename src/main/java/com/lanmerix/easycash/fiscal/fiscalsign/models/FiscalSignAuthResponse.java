/*
 * Receives a single "token" string from JSON, which stays null when the key is absent.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

public class FiscalSignAuthResponse {
    @SerializedName("token")
    public String token;
}
