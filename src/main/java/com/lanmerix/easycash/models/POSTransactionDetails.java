/*
 * What a card terminal or payment app reported for one payment, kept as Gson JSON in
 * Sale.providerDetailsJson: terminal and merchant ids, the transaction and reference numbers, the
 * card, and the amounts in cents. The payment processors fill it after a payment; receipts, PDFs,
 * voids and the provider payment report read it back. The WebECR services' transaction names
 * (Id, TID, RRN, Amount, ...) are read as alternates, so their transactions map onto it directly.
 */
package com.lanmerix.easycash.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the private fields directly, with no constructor or setters involved. When writing,
 * it always uses the value names, so JSON saved here and read back keeps lower-case keys; the
 * alternates only widen what it accepts when reading.
 */
public class POSTransactionDetails {

    /**
     * id and transactionId are separate keys; a source may fill either or both, and nothing here
     * merges them.
     */
    @SerializedName(value = "id", alternate = "Id") private String id;
    private String transactionId;
    @SerializedName(value = "tid", alternate = "TID") private String tid;
    @SerializedName(value = "mid", alternate = "MID") private String mid;
    private String sourceCode;
    private String orderCode;
    private String sessionId;
    private String referenceNumber;
    private String endToEndReferenceId;
    @SerializedName(value = "customerReference", alternate = "CustomerReference") private String customerReference;
    @SerializedName(value = "rrn", alternate = "RRN") private String rrn;
    @SerializedName(value = "authCode", alternate = "AuthCode") private String authCode;
    /**
     * A missing stan or batchNumber leaves 0, which cannot be told apart from a real 0.
     */
    @SerializedName(value = "stan", alternate = "STAN") private int stan;
    @SerializedName(value = "batchNumber", alternate = "BatchNumber") private int batchNumber;
    private String sequenceNumber;
    /**
     * Kept exactly as the provider sent it; this class applies no masking or formatting.
     */
    @SerializedName(value = "cardPAN", alternate = "CardPAN") private String cardPAN;
    @SerializedName(value = "cardType", alternate = "CardType") private String cardType;
    /**
     * Raw text in whatever format the provider used; not parsed here.
     */
    private String posDateTime;
    /** Amounts in cents. */
    @SerializedName(value = "amount", alternate = "Amount") private int amount;
    /**
     * Also in cents and kept apart from amount; nothing here adds the two.
     */
    @SerializedName(value = "tipAmount", alternate = "TipAmount") private int tipAmount;
    /** Paid through IRIS rather than by card. */
    private boolean iris;
    /** A pre-authorisation rather than a sale. */
    private boolean preload;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getSourceCode() { return sourceCode; }
    public void setSourceCode(String sourceCode) { this.sourceCode = sourceCode; }
    public String getOrderCode() { return orderCode; }
    public void setOrderCode(String orderCode) { this.orderCode = orderCode; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getReferenceNumber() { return referenceNumber; }
    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
    public String getEndToEndReferenceId() { return endToEndReferenceId; }
    public void setEndToEndReferenceId(String endToEndReferenceId) { this.endToEndReferenceId = endToEndReferenceId; }
    public String getCustomerReference() { return customerReference; }
    public void setCustomerReference(String customerReference) { this.customerReference = customerReference; }
    public String getRrn() { return rrn; }
    public void setRrn(String rrn) { this.rrn = rrn; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public int getStan() { return stan; }
    public void setStan(int stan) { this.stan = stan; }
    public int getBatchNumber() { return batchNumber; }
    public void setBatchNumber(int batchNumber) { this.batchNumber = batchNumber; }
    public String getSequenceNumber() { return sequenceNumber; }
    public void setSequenceNumber(String sequenceNumber) { this.sequenceNumber = sequenceNumber; }
    public String getCardPAN() { return cardPAN; }
    public void setCardPAN(String cardPAN) { this.cardPAN = cardPAN; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getPosDateTime() { return posDateTime; }
    public void setPosDateTime(String posDateTime) { this.posDateTime = posDateTime; }
    /**
     * Returns cents; divide by 100.0 to show the amount, so 1250 shows as 12.50.
     */
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getTipAmount() { return tipAmount; }
    public void setTipAmount(int tipAmount) { this.tipAmount = tipAmount; }
    /**
     * Both flags stay false when the JSON lacks them, so the default reading is a card sale, not a
     * pre-authorisation.
     */
    public boolean isIris() { return iris; }
    public void setIris(boolean iris) { this.iris = iris; }
    public boolean isPreload() { return preload; }
    public void setPreload(boolean preload) { this.preload = preload; }
}
