/*
 * Gson target for a transaction-intent reply: JSON keys map onto fields by their annotated names,
 * and callers read them through getters or adjust them through setters. Status holds one of the
 * STATUS_ codes and Result one of the RESULT_ codes. Keys absent from the JSON leave fields at
 * Java defaults: null for strings, 0 for numbers and false for Void.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class TransactionIntentResponse {

    /**
     * Values expected in Status. The Java default 0 matches none of them, so 0 means the key was
     * absent.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_COMPLETED = 3;

    /**
     * Values expected in Result. As with Status, 0 matches none of these and means no Result key
     * arrived.
     */
    public static final int RESULT_APPROVED = 1;
    public static final int RESULT_DECLINED = 2;
    public static final int RESULT_CANCELLED = 3;
    public static final int RESULT_FAILED = 4;
    public static final int RESULT_UNKNOWN = 5;
    public static final int RESULT_BUSY = 6;
    public static final int RESULT_MAX_TRANSACTIONS = 7;

    /**
     * Gson matches keys case-sensitively, so "Id" and "id" fill separate fields, and getId merges
     * them.
     */
    @SerializedName("Id")
    private String id;

    /**
     * Filled only when the reply spells the key in lower case. It has no setter and is read only
     * as getId's fallback.
     */
    @SerializedName("id")
    private String lowercaseId;

    @SerializedName("Status")
    private int status;

    @SerializedName("Result")
    private int result;

    @SerializedName("TxnType")
    private int txnType;

    /**
     * Getter and setter are isVoid and setVoid, while the JSON key is "Void".
     */
    @SerializedName("Void")
    private boolean isVoid;

    @SerializedName("ReceiptNumber")
    private String receiptNumber;

    @SerializedName("Amount")
    private int amount;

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

    @SerializedName("CustomerEmail")
    private String customerEmail;

    @SerializedName("CustomerPhone")
    private String customerPhone;

    @SerializedName("InitialTransaction")
    private String initialTransaction;

    @SerializedName("TransactionId")
    private String transactionId;

    @SerializedName("ResultCommand")
    private String resultCommand;

    @SerializedName("Timestamp")
    private String timestamp;

    @SerializedName("PaymentType")
    private int paymentType;

    /**
     * Held as raw JsonElement, so any shape (object, array or JSON null) parses without failing,
     * and callers decode it themselves.
     */
    @SerializedName("Transaction")
    private JsonElement transaction;

    public String getId() {
        // "Id" wins when both spellings are present. For example, {"id":"abc"} alone returns
        // "abc". If neither key is present, the result is null.
        return id != null ? id : lowercaseId;
    }

    public void setId(String id) {
        // Sets only the capitalised field, which from then on shadows any lower-case id.
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTxnType() {
        return txnType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public boolean isVoid() {
        return isVoid;
    }

    public void setVoid(boolean aVoid) {
        isVoid = aVoid;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(int tipAmount) {
        this.tipAmount = tipAmount;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getInstalments() {
        return instalments;
    }

    public void setInstalments(int instalments) {
        this.instalments = instalments;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public void setCustomerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getInitialTransaction() {
        return initialTransaction;
    }

    public void setInitialTransaction(String initialTransaction) {
        this.initialTransaction = initialTransaction;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getResultCommand() {
        return resultCommand;
    }

    public void setResultCommand(String resultCommand) {
        this.resultCommand = resultCommand;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public JsonElement getTransaction() {
        return transaction;
    }

    public void setTransaction(JsonElement transaction) {
        this.transaction = transaction;
    }
}
