/*
 * Forms the JSON body that initiateTransaction posts to a terminal. A default Gson instance skips
 * null fields, so the nullable Integer, Boolean, String and object fields are left out of the body
 * when null. The constructor leaves initialTransaction and both preload fields null, so they are
 * sent only after their setters are called.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIntentRequest {

    /**
     * TxnType, Amount and CurrencyCode are primitives, so they are always present in the body,
     * even when 0.
     */
    @SerializedName("TxnType")
    private int txnType;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("TipAmount")
    private Integer tipAmount;

    @SerializedName("CurrencyCode")
    private int currencyCode; // ISO 4217

    /**
     * A null reference is omitted, but an empty string is still sent.
     */
    @SerializedName("CustomerReference")
    private String customerReference;

    /**
     * A null providerData is omitted from the body like the other null fields.
     */
    @SerializedName("ProviderData")
    private ProviderData providerData;

    @SerializedName("PaymentType")
    private Integer paymentType; // Optional

    @SerializedName("InitialTransaction")
    private String initialTransaction;

    @SerializedName("PreloadTransaction")
    private Boolean preloadTransaction;

    @SerializedName("PreloadExpiration")
    private Integer preloadExpiration;

    public TransactionIntentRequest(int txnType, int amount, Integer tipAmount, int currencyCode, String customerReference, ProviderData providerData, Integer paymentType) {
        this.txnType = txnType;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.customerReference = customerReference;
        this.providerData = providerData;
        this.paymentType = paymentType;
        // Only set tipAmount if it is greater than 0
        this.tipAmount = (tipAmount != null && tipAmount > 0) ? tipAmount : null;
    }

    public int getTxnType() { return txnType; }
    public void setTxnType(int txnType) { this.txnType = txnType; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public Integer getTipAmount() { return tipAmount; }
    public void setTipAmount(Integer tipAmount) { this.tipAmount = tipAmount; }

    public int getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(int currencyCode) { this.currencyCode = currencyCode; }

    public String getCustomerReference() { return customerReference; }
    public void setCustomerReference(String customerReference) { this.customerReference = customerReference; }

    public ProviderData getProviderData() { return providerData; }
    public void setProviderData(ProviderData providerData) { this.providerData = providerData; }

    public Integer getPaymentType() { return paymentType; }
    public void setPaymentType(Integer paymentType) { this.paymentType = paymentType; }

    public String getInitialTransaction() { return initialTransaction; }
    public void setInitialTransaction(String initialTransaction) { this.initialTransaction = initialTransaction; }

    public Boolean getPreloadTransaction() { return preloadTransaction; }
    public void setPreloadTransaction(Boolean preloadTransaction) { this.preloadTransaction = preloadTransaction; }

    public Integer getPreloadExpiration() { return preloadExpiration; }
    public void setPreloadExpiration(Integer preloadExpiration) { this.preloadExpiration = preloadExpiration; }
}
