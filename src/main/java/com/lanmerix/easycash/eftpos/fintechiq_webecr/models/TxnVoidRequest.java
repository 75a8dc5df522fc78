/*
 * Body for the void call, which names the original transaction by an identifier together with a
 * numeric code for the identifier's type.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TxnVoidRequest {
    @SerializedName("OriginalIdentifier")
    public String originalIdentifier;

    @SerializedName("OriginalIdentifierType")
    public int originalIdentifierType;

    @SerializedName("Timeout")
    public int timeout;

    public TxnVoidRequest(String originalIdentifier, int originalIdentifierType) {
        this.originalIdentifier = originalIdentifier;
        this.originalIdentifierType = originalIdentifierType;
        // Every void sends a Timeout of 180, because the constructor sets it without taking a
        // parameter.
        this.timeout = 180;
    }
}
