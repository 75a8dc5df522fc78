/*
 * Gson model of one card transaction record with capitalized JSON keys, with a plain getter and
 * setter for each field and no logic of its own. Flags, counters and amounts are primitives, so a
 * key missing from the JSON reads as false or 0 and cannot be told apart from a real false or 0,
 * while text fields stay null. Timestamps, receipts and references are kept as the strings
 * received, and callers parse or format them.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    @SerializedName("Id")
    private String id;
    /**
     * TxnType is an int code, like the TxnType that TransactionIntentRequest sends; this class
     * does not define its values.
     */
    @SerializedName("TxnType")
    private int txnType;
    /**
     * Both timestamps are raw strings, and VoidTimestamp is null whenever the JSON omits it.
     */
    @SerializedName("Timestamp")
    private String timestamp;
    @SerializedName("VoidTimestamp")
    private String voidTimestamp;
    /**
     * CardPAN is stored exactly as received; this class does not mask or shorten it.
     */
    @SerializedName("CardPAN")
    private String cardPAN;
    /**
     * A record that lacks Approved reads as not approved, and one that lacks Voided reads as not
     * voided.
     */
    @SerializedName("Approved")
    private boolean approved;
    @SerializedName("Voided")
    private boolean voided;
    /**
     * STAN and BatchNumber are int and read as 0 when absent.
     */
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
     * All four amounts are int, so a value above 2147483647 or one with a decimal part makes Gson
     * throw while parsing, unlike EdpsLinkResponse, which reads amounts as double.
     */
    @SerializedName("Amount")
    private int amount;
    @SerializedName("TipAmount")
    private int tipAmount;

    @SerializedName("CashbackAmount")
    private int cashbackAmount;
    @SerializedName("LoyaltyRedemptionAmount")
    private int loyaltyRedemptionAmount;
    @SerializedName("Instalments")
    private int instalments;
    /**
     * RRN, AuthCode and their Original counterparts are strings, so any leading zeros are kept
     * exactly.
     */
    @SerializedName("RRN")
    private String rrn;
    @SerializedName("AuthCode")
    private String authCode;
    @SerializedName("OriginalRRN")
    private String originalRRN;
    @SerializedName("OriginalAuthCode")
    private String originalAuthCode;
    /**
     * CurrencyCode has the same int type as in TransactionIntentRequest, so a value can be copied
     * across unchanged.
     */
    @SerializedName("CurrencyCode")
    private int currencyCode;
    @SerializedName("CustomerReference")
    private String customerReference;
    /**
     * Each receipt is a whole text in a single string and is null when the record omits it.
     */
    @SerializedName("CustomerReceipt")
    private String customerReceipt;
    @SerializedName("MerchantReceipt")
    private String merchantReceipt;
    /**
     * PaymentType is an int code, while CardType is free text.
     */
    @SerializedName("PaymentType")
    private int paymentType;
    @SerializedName("CardType")
    private String cardType;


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

    /**
     * The boolean getters use the is prefix, unlike the get prefix on every other field.
     */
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
