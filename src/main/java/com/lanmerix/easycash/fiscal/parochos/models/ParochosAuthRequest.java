/*
 * Gson request body for loginToSubscription: the subscription API key with the account's username
 * and password; the constructor sets all three.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosAuthRequest {
    @SerializedName("apiKey") public String apiKey;
    @SerializedName("username") public String username;
    @SerializedName("password") public String password;

    public ParochosAuthRequest(String apiKey, String username, String password) {
        this.apiKey = apiKey;
        this.username = username;
        this.password = password;
    }
}
