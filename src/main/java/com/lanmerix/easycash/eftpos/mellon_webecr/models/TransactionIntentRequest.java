/*
 * Builds the Gson body that initiateTransaction posts to terminal/{id}/txninit/. The constructor
 * sets the type, amount, currency, reference, provider data and payment type, and normalizes the
 * tip. The boxed fields stay null unless set, and Gson's default settings omit nulls, so those
 * keys are left out of the JSON. Only the setters can fill InitialTransaction and the preload
 * fields.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIntentRequest {

    @SerializedName("TxnType")
    private int txnType;

    @SerializedName("Amount")
    private int amount;

    /**
     * Declared as Integer rather than int so that the value can be null and the key left out of
     * the JSON.
     */
    @SerializedName("TipAmount")
    private Integer tipAmount;

    @SerializedName("CurrencyCode")
    private int currencyCode;

    @SerializedName("CustomerReference")
    private String customerReference;

    @SerializedName("ProviderData")
    private ProviderData providerData;

    /**
     * Boxed, so passing null to the constructor leaves PaymentType out of the request.
     */
    @SerializedName("PaymentType")
    private Integer paymentType;

    /**
     * The constructor never sets this or the two preload fields; they are sent only after the
     * matching setter is called with a non-null value.
     */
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

        // Only a positive tip is kept: a tip of 150 stays 150, while 0, -5 or null all become null
        // and the key is not sent.
        if (tipAmount != null && tipAmount > 0) {
            this.tipAmount = tipAmount;
        } else {
            this.tipAmount = null; // Ensure it's omitted if 0 or null
        }
    }

    // Getters and Setters
    public int getTxnType() { return txnType; }
    public void setTxnType(int txnType) { this.txnType = txnType; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public Integer getTipAmount() { return tipAmount; }
    /**
     * The setter skips the constructor's check, so setTipAmount(0) sends an explicit 0.
     */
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
