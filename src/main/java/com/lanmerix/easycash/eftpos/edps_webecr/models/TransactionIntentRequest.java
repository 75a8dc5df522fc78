/*
 * Gson body for initiateTransaction in EdpsWebEcrApi, with capitalized JSON keys and a nested
 * ProviderData. Optional values use boxed types because a Gson with default settings leaves out
 * null fields, so a null key is omitted rather than sent as null or 0. The constructor fills the
 * core fields, while InitialTransaction, PreloadTransaction and PreloadExpiration can only be set
 * through setters and stay out of the body until then.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIntentRequest {
    @SerializedName("TxnType")
    private int txnType;
    /**
     * Amount is a required int and is not checked, so 0 or a negative value is sent as is.
     */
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
    /**
     * PaymentType is passed through as given, so a null argument leaves it out of the body.
     */
    @SerializedName("PaymentType")
    private Integer paymentType;
    @SerializedName("InitialTransaction")
    private String initialTransaction;
    @SerializedName("PreloadTransaction")
    private Boolean preloadTransaction;
    @SerializedName("PreloadExpiration")
    private Integer preloadExpiration;

    public TransactionIntentRequest(int txnType, int amount, Integer tipAmount, int currencyCode,
                                    String customerReference, ProviderData providerData, Integer paymentType) {
        this.txnType = txnType;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.customerReference = customerReference;
        this.providerData = providerData;
        this.paymentType = paymentType;
        // A tip that is null, zero or negative becomes null and drops out of the JSON, so 0 or -5
        // is omitted and 150 is sent as 150; setTipAmount skips this check, so setTipAmount(0)
        // does send 0.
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
