/*
 * Holds the state of a transaction intent as returned by the status polling endpoint, whose path
 * takes the id held here. Status and result are raw ints meant to be compared with the constants
 * declared in this class. Gson fills the fields reflectively, so a key missing from a poll leaves
 * 0, null or false. toString prints every field for logging.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIntentResponse {

    /**
     * No status constant is 0, so a status of 0, from an absent key or an explicit 0, matches none
     * of these.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_COMPLETED = 3;

    /**
     * Result codes run from 1 to 7; as with status, 0 matches none of them.
     */
    public static final int RESULT_APPROVED = 1;
    public static final int RESULT_DECLINED = 2;
    public static final int RESULT_CANCELLED = 3;
    public static final int RESULT_FAILED = 4;
    public static final int RESULT_UNKNOWN = 5;
    public static final int RESULT_BUSY = 6;
    public static final int RESULT_MAX_TRANSACTIONS = 7;

    @SerializedName("Id")
    private String id; // This is the identifier for polling

    @SerializedName("Status")
    private int status;

    @SerializedName("Result")
    private int result;

    @SerializedName("TxnType")
    private int txnType;

    /**
     * The field is named isVoid while the JSON key is "Void", and the accessors are isVoid() and
     * setVoid(). Any rename must keep the SerializedName for the field to stay mapped.
     */
    @SerializedName("Void")
    private boolean isVoid;

    /**
     * ReceiptNumber is a string, so leading zeros or letters from the payload are kept.
     */
    @SerializedName("ReceiptNumber")
    private String receiptNumber;

    @SerializedName("Amount")
    private int amount;

    /**
     * A missing TipAmount key reads as 0 here, whereas the request side uses a nullable Integer
     * that can be null.
     */
    @SerializedName("TipAmount")
    private int tipAmount;

    @SerializedName("CurrencyCode")
    private int currencyCode;

    @SerializedName("Instalments")
    private int instalments;

    @SerializedName("CustomerReference")
    private String customerReference;

    @SerializedName("Terminal")
    private String terminal;

    /**
     * CustomerEmail and CustomerPhone are plain strings and appear verbatim in toString output.
     */
    @SerializedName("CustomerEmail")
    private String customerEmail;

    @SerializedName("CustomerPhone")
    private String customerPhone;

    @SerializedName("InitialTransaction")
    private String initialTransaction;

    @SerializedName("TransactionId")
    private String transactionId;

    /**
     * resultCommand is kept as raw text; nothing here interprets it.
     */
    @SerializedName("ResultCommand")
    private String resultCommand;

    /**
     * Timestamp is stored as the raw string from the payload; no date parsing happens here.
     */
    @SerializedName("Timestamp")
    private String timestamp;

    @SerializedName("PaymentType")
    private int paymentType;

    /**
     * Typed as String, so Gson expects a JSON string or null under "Transaction"; it is not mapped
     * to the Transaction model class.
     */
    @SerializedName("Transaction")
    private String transaction;

    // --- Getters and Setters ---

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }

    public int getTxnType() { return txnType; }
    public void setTxnType(int txnType) { this.txnType = txnType; }

    public boolean isVoid() { return isVoid; }
    public void setVoid(boolean aVoid) { isVoid = aVoid; }

    public String getReceiptNumber() { return receiptNumber; }
    public void setReceiptNumber(String receiptNumber) { this.receiptNumber = receiptNumber; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public int getTipAmount() { return tipAmount; }
    public void setTipAmount(int tipAmount) { this.tipAmount = tipAmount; }

    public int getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(int currencyCode) { this.currencyCode = currencyCode; }

    public int getInstalments() { return instalments; }
    public void setInstalments(int instalments) { this.instalments = instalments; }

    public String getCustomerReference() { return customerReference; }
    public void setCustomerReference(String customerReference) { this.customerReference = customerReference; }

    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }

    public String getCustomerEmail() { return customerEmail; }
    public void setCustomerEmail(String customerEmail) { this.customerEmail = customerEmail; }

    public String getCustomerPhone() { return customerPhone; }
    public void setCustomerPhone(String customerPhone) { this.customerPhone = customerPhone; }

    public String getInitialTransaction() { return initialTransaction; }
    public void setInitialTransaction(String initialTransaction) { this.initialTransaction = initialTransaction; }

    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getResultCommand() { return resultCommand; }
    public void setResultCommand(String resultCommand) { this.resultCommand = resultCommand; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public int getPaymentType() { return paymentType; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }

    public String getTransaction() { return transaction; }
    public void setTransaction(String transaction) { this.transaction = transaction; }

    @Override
    public String toString() {
        return "TransactionIntentResponse{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", result=" + result +
                ", txnType=" + txnType +
                ", isVoid=" + isVoid +
                ", receiptNumber='" + receiptNumber + '\'' +
                ", amount=" + amount +
                ", tipAmount=" + tipAmount +
                ", currencyCode=" + currencyCode +
                ", instalments=" + instalments +
                ", customerReference='" + customerReference + '\'' +
                ", terminal='" + terminal + '\'' +
                ", customerEmail='" + customerEmail + '\'' +
                ", customerPhone='" + customerPhone + '\'' +
                ", initialTransaction='" + initialTransaction + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", resultCommand='" + resultCommand + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", paymentType=" + paymentType +
                ", transaction='" + transaction + '\'' +
                '}';
    }
}
