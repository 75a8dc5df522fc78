/*
 * Body for voiding an earlier transaction, naming it by identifier and identifier type. Gson
 * writes the public fields under the annotated names, and the constructor always fixes Timeout at
 * 180.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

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
        this.timeout = 180;
    }
}
