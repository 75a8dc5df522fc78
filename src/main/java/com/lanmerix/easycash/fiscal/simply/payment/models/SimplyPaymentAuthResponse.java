/*
 * Gson target for the payment service's replies: the payload object, which holds the
 * authorizationSignature. It stays null when the key is missing.
 */
package com.lanmerix.easycash.fiscal.simply.payment.models;

import com.google.gson.annotations.SerializedName;

public class SimplyPaymentAuthResponse {

    @SerializedName("payload")
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }
}
