/*
 * Body posted to a terminal's txninit endpoint by both start and refund. Every value is fixed at
 * construction, and the optional boxed fields are left out of the JSON when they are null.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIntentRequest {
    @SerializedName("TxnType")
    private int txnType;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("TipAmount")
    private Integer tipAmount;

    @SerializedName("CurrencyCode")
    private int currencyCode;

    @SerializedName("CustomerReference")
    private String customerReference;

    @SerializedName("ProviderData")
    private ProviderData providerData;

    @SerializedName("PaymentType")
    private Integer paymentType;

    public TransactionIntentRequest(int txnType, int amount, Integer tipAmount, int currencyCode, String customerReference, ProviderData providerData, Integer paymentType) {
        this.txnType = txnType;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.customerReference = customerReference;
        this.providerData = providerData;
        this.paymentType = paymentType;
        // A zero or negative tip becomes null, and Gson skips null fields by default. For example,
        // tipAmount 0 or null sends no TipAmount key, while 150 sends 150.
        this.tipAmount = (tipAmount != null && tipAmount > 0) ? tipAmount : null;
    }

}
