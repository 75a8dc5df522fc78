/*
 * Holds one entry of the invoice's Payment list for Gson serialization, pairing an amount and
 * method with terminal, transaction and signature details.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.models;

import com.google.gson.annotations.SerializedName;

/**
 * Simply payment model.
 */
public class SimplyPayment {

    @SerializedName("TerminalId")
    public String TerminalId;

    @SerializedName("TransactionId")
    public String TransactionId;

    @SerializedName("Signature")
    public String Signature;

    /**
     * Primitive int, so it is written as 0 when unset, unlike the nullable PaymentAmount.
     */
    @SerializedName("SignatureAuthor")
    public int SignatureAuthor;

    @SerializedName("PaymentAmount")
    public Double PaymentAmount;

    @SerializedName("PaymentMethodType")
    public String PaymentMethodType;

    @SerializedName("PaymentMethodTypeCode")
    public String PaymentMethodTypeCode;

    @SerializedName("PaymentNotes")
    public String PaymentNotes;
}
