/*
 * Holds one payment of the invoice. Without @SerializedName, Gson uses the field names as JSON
 * keys under its default naming policy.
 */
package com.lanmerix.easycash.fiscal.models;

public class Payment {
    public String PaymentMethodType;
    public String PaymentMethodTypeCode;
    public double PaymentAmount;
    public String PaymentNotes;
    public String TerminalId;
    public int SignatureAuthor;
    public String Signature;
    public double Tip;
    public String TransactionId;
    public String providerTransactionData;
}
