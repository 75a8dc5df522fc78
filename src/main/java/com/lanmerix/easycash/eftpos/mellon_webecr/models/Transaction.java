/*
 * Maps one transaction record from JSON, as nested under "Transaction" in VoidTransactionResponse,
 * with each field bound to its capitalized key by @SerializedName. Gson fills it reflectively
 * through the implicit no-argument constructor. Keys that are missing or null leave ints at 0,
 * booleans at false and strings at null, so an absent value cannot be told apart from a real zero
 * or false.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

import com.google.gson.annotations.SerializedName;

public class Transaction {

    @SerializedName("Id")
    private String id;

    /**
     * Kept as the raw int code from the server; no constants for its values are defined here.
     */
    @SerializedName("TxnType")
    private int txnType;

    /**
     * Both timestamps stay strings exactly as received; nothing here parses them, and
     * VoidTimestamp is null when the JSON lacks it.
     */
    @SerializedName("Timestamp")
    private String timestamp;

    @SerializedName("VoidTimestamp")
    private String voidTimestamp;

    @SerializedName("CardPAN")
    private String cardPAN;

    /**
     * Read as false when the key is missing, the same value as an explicit decline.
     */
    @SerializedName("Approved")
    private boolean approved;

    /**
     * Defaults to false when absent, so a record without the key reads as not voided.
     */
    @SerializedName("Voided")
    private boolean voided;

    @SerializedName("STAN")
    private int stan;

    @SerializedName("BatchNumber")
    private int batchNumber;

    @SerializedName("Acquirer")
    private String acquirer;

    @SerializedName("TID")
    private String tid;

    @SerializedName("MID")
    private String mid;

    /**
     * Amounts are ints in whatever unit the server sends; no scaling or currency handling is
     * applied, and an amount of 0 may just mean the key was absent.
     */
    @SerializedName("Amount")
    private int amount;

    @SerializedName("TipAmount")
    private int tipAmount;

    @SerializedName("CashbackAmount")
    private int cashbackAmount;

    @SerializedName("LoyaltyRedemptionAmount")
    private int loyaltyRedemptionAmount;

    /**
     * Reads 0 when the key is missing, which is indistinguishable from an explicit 0.
     */
    @SerializedName("Instalments")
    private int instalments;

    @SerializedName("RRN")
    private String rrn;

    @SerializedName("AuthCode")
    private String authCode;

    /**
     * Original RRN and auth code stay null unless the server includes them.
     */
    @SerializedName("OriginalRRN")
    private String originalRRN;

    @SerializedName("OriginalAuthCode")
    private String originalAuthCode;

    /**
     * Numeric currency code taken from the JSON as-is.
     */
    @SerializedName("CurrencyCode")
    private int currencyCode;

    @SerializedName("CustomerReference")
    private String customerReference;

    /**
     * Receipt texts are stored as received, with any embedded formatting untouched.
     */
    @SerializedName("CustomerReceipt")
    private String customerReceipt;

    @SerializedName("MerchantReceipt")
    private String merchantReceipt;

    /**
     * PaymentType is an int here while CardType is a string, mirroring the JSON types that Gson
     * expects for each key.
     */
    @SerializedName("PaymentType")
    private int paymentType;

    @SerializedName("CardType")
    private String cardType;

    // Getters and Setters
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getTxnType() { return txnType; }
    public void setTxnType(int txnType) { this.txnType = txnType; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getVoidTimestamp() { return voidTimestamp; }
    public void setVoidTimestamp(String voidTimestamp) { this.voidTimestamp = voidTimestamp; }
    public String getCardPAN() { return cardPAN; }
    public void setCardPAN(String cardPAN) { this.cardPAN = cardPAN; }
    public boolean isApproved() { return approved; }
    public void setApproved(boolean approved) { this.approved = approved; }
    public boolean isVoided() { return voided; }
    public void setVoided(boolean voided) { this.voided = voided; }
    public int getStan() { return stan; }
    public void setStan(int stan) { this.stan = stan; }
    public int getBatchNumber() { return batchNumber; }
    public void setBatchNumber(int batchNumber) { this.batchNumber = batchNumber; }
    public String getAcquirer() { return acquirer; }
    public void setAcquirer(String acquirer) { this.acquirer = acquirer; }
    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getTipAmount() { return tipAmount; }
    public void setTipAmount(int tipAmount) { this.tipAmount = tipAmount; }
    public int getCashbackAmount() { return cashbackAmount; }
    public void setCashbackAmount(int cashbackAmount) { this.cashbackAmount = cashbackAmount; }
    public int getLoyaltyRedemptionAmount() { return loyaltyRedemptionAmount; }
    public void setLoyaltyRedemptionAmount(int loyaltyRedemptionAmount) { this.loyaltyRedemptionAmount = loyaltyRedemptionAmount; }
    public int getInstalments() { return instalments; }
    public void setInstalments(int instalments) { this.instalments = instalments; }
    public String getRrn() { return rrn; }
    public void setRrn(String rrn) { this.rrn = rrn; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getOriginalRRN() { return originalRRN; }
    public void setOriginalRRN(String originalRRN) { this.originalRRN = originalRRN; }
    public String getOriginalAuthCode() { return originalAuthCode; }
    public void setOriginalAuthCode(String originalAuthCode) { this.originalAuthCode = originalAuthCode; }
    public int getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(int currencyCode) { this.currencyCode = currencyCode; }
    public String getCustomerReference() { return customerReference; }
    public void setCustomerReference(String customerReference) { this.customerReference = customerReference; }
    public String getCustomerReceipt() { return customerReceipt; }
    public void setCustomerReceipt(String customerReceipt) { this.customerReceipt = customerReceipt; }
    public String getMerchantReceipt() { return merchantReceipt; }
    public void setMerchantReceipt(String merchantReceipt) { this.merchantReceipt = merchantReceipt; }
    public int getPaymentType() { return paymentType; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
}
