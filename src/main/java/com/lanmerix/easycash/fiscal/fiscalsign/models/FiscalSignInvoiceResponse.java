/*
 * Receives the result of submitting an invoice: identifiers, a mark and an authentication code,
 * all read as strings.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

public class FiscalSignInvoiceResponse {
    @SerializedName("id")
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("mark")
    public String mark;

    @SerializedName("authenticationCode")
    public String authenticationCode;

    /**
     * Boxed, so it stays null when the response lacks the key.
     */
    @SerializedName("transmitionFailure")
    public Integer transmitionFailure;
}
