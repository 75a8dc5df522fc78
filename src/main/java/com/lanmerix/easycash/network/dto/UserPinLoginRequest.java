/*
 * Carries the PIN of a user login as the JSON request body of auth/user/login/pin.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class UserPinLoginRequest {
    @SerializedName("pin") private String pin;

    public UserPinLoginRequest(String pin) {
        this.pin = pin;
    }

}
