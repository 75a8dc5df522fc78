/*
 * Maps one processed card transaction record, with its identifiers, amounts, card details and
 * receipt texts, from the JSON keys given by SerializedName. There is no constructor, so Gson
 * fills the fields reflectively. Any key missing from the payload leaves the Java default: null
 * for strings, 0 for ints, false for booleans. Because of that, a 0 amount or a false flag cannot
 * be told apart from an absent key. The accessors only read or replace field values.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    @SerializedName("Id")
    private String id;                  // Transaction id

    /**
     * Stays null when the key is absent. The voided flag is held separately, and nothing here
     * keeps the two in step.
     */
    @SerializedName("VoidTimestamp")
    private String voidTimestamp;       // The date and time this transaction was voided

    /**
     * Kept as a raw int code; no constants for its values are defined in this class.
     */
    @SerializedName("TxnType")
    private int txnType;                // Type of transaction

    @SerializedName("Timestamp")
    private String timestamp;           // The date and time this transaction was processed

    /**
     * A missing key reads as false, the same as an explicit false.
     */
    @SerializedName("Approved")
    private boolean approved;           // True if approved

    @SerializedName("CardType")
    private String cardType;            // Type of card used

    @SerializedName("Voided")
    private boolean voided;             // True if this transaction was voided

    /**
     * Raw int code. Unlike TransactionIntentRequest, where paymentType is a nullable Integer, an
     * absent value here reads as 0.
     */
    @SerializedName("PaymentType")
    private int paymentType;

    @SerializedName("STAN")
    private int stan;                   // System Trace Audit Number of this transaction

    /**
     * Kept as int, so 0 means either batch zero or a missing key.
     */
    @SerializedName("BatchNumber")
    private int batchNumber;            // Batch number of this transaction

    @SerializedName("Acquirer")
    private String acquirer;            // Acquirer name

    @SerializedName("TID")
    private String tid;                 // TID (Terminal ID)

    @SerializedName("MID")
    private String mid;                 // MID (Merchant ID)

    /**
     * The masked PAN is stored exactly as received; no masking is applied here.
     */
    @SerializedName("CardPAN")
    private String cardPAN;             // Masked Card PAN

    /**
     * Amount, TipAmount, CashbackAmount and LoyaltyRedemptionAmount are separate int fields; this
     * class never adds, subtracts or cross-checks them.
     */
    @SerializedName("Amount")
    private int amount;                 // Total Amount of the transaction

    @SerializedName("TipAmount")
    private int tipAmount;              // Tip Amount

    @SerializedName("CashbackAmount")
    private int cashbackAmount;         // Cashback Amount

    @SerializedName("LoyaltyRedemptionAmount")
    private int loyaltyRedemptionAmount; // Loyalty Points Redemption amount

    @SerializedName("Instalments")
    private int instalments;            // Quantity of Instalments

    @SerializedName("RRN")
    private String rrn;                 // RRN of the transaction

    @SerializedName("AuthCode")
    private String authCode;            // Authorization Code

    /**
     * OriginalRRN and OriginalAuthCode refer to an earlier transaction and are left null when the
     * payload omits them.
     */
    @SerializedName("OriginalRRN")
    private String originalRRN;         // Original transaction RRN

    @SerializedName("OriginalAuthCode")
    private String originalAuthCode;    // Original transaction Auth Code

    /**
     * A numeric code is stored, so comparisons must use the number rather than a letter code.
     */
    @SerializedName("CurrencyCode")
    private int currencyCode;           // ISO 4217 currency code

    @SerializedName("CustomerReference")
    private String customerReference;   // Optional Merchant provided reference of the transaction

    /**
     * Both receipt fields hold the whole receipt as one string exactly as received; no line
     * splitting is done here.
     */
    @SerializedName("CustomerReceipt")
    private String customerReceipt;     // Customer receipt

    @SerializedName("MerchantReceipt")
    private String merchantReceipt;     // Merchant receipt

    // --- Getters and Setters ---

    public String getId() { return id; }
    /**
     * Setters only change this object. Gson writes the fields directly and does not go through
     * these methods.
     */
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
     * Boolean accessors use the is prefix; JSON mapping goes by the annotated field, not by these
     * names.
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
