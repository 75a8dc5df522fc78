/*
 * Body for voidTransaction, naming the original transaction by an identifier and a type code. The
 * constructor always sets Timeout to 180, and the public fields can be changed before the request
 * is sent.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TxnVoidRequest {
    @SerializedName("OriginalIdentifier")
    public String originalIdentifier;       // The identifier of the original transaction to void

    @SerializedName("OriginalIdentifierType")
    public int originalIdentifierType;      // Type of original identifier

    @SerializedName("Timeout")
    public int timeout;

    public TxnVoidRequest(String originalIdentifier, int originalIdentifierType) {
        this.originalIdentifier = originalIdentifier;
        this.originalIdentifierType = originalIdentifierType;
        this.timeout = 180; // Default timeout
    }
}
