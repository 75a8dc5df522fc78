/*
 * Holds signature data that Gson fills from JSON, binding each field to the key named in its
 * SerializedName annotation. The getters and setters expose the fields without checks or
 * conversion.
 */
package com.lanmerix.easycash.fiscal.simply.payment.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills instances from the authorizationSignature object inside Payload. Any key that is
 * absent from the JSON leaves its field null, so callers must null-check each value before using
 * it.
 */
public class AuthorizationSignature {

    @SerializedName("signature")
    private String signature;

    @SerializedName("signatureHex")
    private String signatureHex;
    @SerializedName("hash")
    private String hash;
    @SerializedName("inputFormatted")
    private String inputFormatted;
    @SerializedName("uid")
    private String uid;
    @SerializedName("providerId")
    private String providerId;

    // Getters
    public String getSignature() { return signature; }
    public String getSignatureHex() { return signatureHex; }
    public String getHash() { return hash; }
    public String getInputFormatted() { return inputFormatted; }
    public String getUid() { return uid; }
    public String getProviderId() { return providerId; }

    // Setters
    public void setSignature(String signature) { this.signature = signature; }
    public void setSignatureHex(String signatureHex) { this.signatureHex = signatureHex; }
    public void setHash(String hash) { this.hash = hash; }
    public void setInputFormatted(String inputFormatted) { this.inputFormatted = inputFormatted; }
    public void setUid(String uid) { this.uid = uid; }
    public void setProviderId(String providerId) { this.providerId = providerId; }
}
