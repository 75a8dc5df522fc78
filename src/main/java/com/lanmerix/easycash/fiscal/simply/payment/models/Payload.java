/*
 * Wraps the authorizationSignature JSON object for Gson. With no setter, only deserialization
 * fills the field, and it stays null when the key is missing.
 */
package com.lanmerix.easycash.fiscal.simply.payment.models;

import com.google.gson.annotations.SerializedName;

public class Payload {

    @SerializedName("authorizationSignature")
    private AuthorizationSignature authorizationSignature;

    // Getter
    public AuthorizationSignature getAuthorizationSignature() {
        return authorizationSignature;
    }
}
