/*
 * Represents one payment line of an invoice, with amount, tip, type code and optional transaction,
 * method and signature strings.
 */
package com.lanmerix.easycash.fiscal.fiscalsign.models;

import com.google.gson.annotations.SerializedName;

public class FiscalSignInvoicePayment {
    @SerializedName("LineNumber")
    public int lineNumber;

    /**
     * Payment and Tip are separate doubles, and nothing here adds them together.
     */
    @SerializedName("Payment")
    public double payment;

    @SerializedName("Tip")
    public double tip;

    @SerializedName("PaymentType")
    public int paymentType;

    @SerializedName("TransactionID")
    public String transactionID;

    @SerializedName("PaymentMethodInfo")
    public String paymentMethodInfo;

    @SerializedName("Signature")
    public String signature;
}
