/*
 * Builds the body for voidTransaction: it names the transaction to void by identifier and
 * identifier type, and the constructor always sets Timeout to 180.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TxnVoidRequest {
    @SerializedName("OriginalIdentifierType")
    public int originalIdentifierType;

    @SerializedName("OriginalIdentifier")
    public String originalIdentifier;

    @SerializedName("Timeout")
    public int timeout;

    public TxnVoidRequest(String originalIdentifier, int originalIdentifierType) {
        this.originalIdentifier = originalIdentifier;
        this.originalIdentifierType = originalIdentifierType;
        this.timeout = 180; // Default timeout
    }
}
