/*
 * Maps the transaction-intent JSON that getTransactionStatus returns from transactionintent/{id}/.
 * Gson fills the fields reflectively by the capitalized keys in @SerializedName. Status and Result
 * are plain ints, and the STATUS_ and RESULT_ constants name the values they are compared with. A
 * missing key leaves an int at 0, which matches none of the constants. toString prints every field
 * for logging.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIntentResponse {

    @SerializedName("Id")
    private String id;

    /**
     * Compared against STATUS_PENDING, STATUS_SENT and STATUS_COMPLETED; a value of 0 means the
     * key was missing.
     */
    @SerializedName("Status")
    private int status;

    /**
     * Compared against the RESULT_ constants; nothing restricts it to that range, so any other int
     * from the server is kept as it is.
     */
    @SerializedName("Result")
    private int result;

    @SerializedName("TxnType")
    private int txnType;

    @SerializedName("Void")
    private boolean isVoid;

    @SerializedName("ReceiptNumber")
    private String receiptNumber;

    @SerializedName("Amount")
    private int amount;

    /**
     * Unlike the Integer in the request, this is an int, so an omitted tip reads as 0.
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
     * Held as a string here, whereas VoidTransactionResponse maps its "Transaction" key to a full
     * Transaction object.
     */
    @SerializedName("Transaction")
    private String transaction;

    // Status constants
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_COMPLETED = 3;

    // Result constants
    public static final int RESULT_APPROVED = 1;
    public static final int RESULT_DECLINED = 2;
    public static final int RESULT_CANCELLED = 3;
    public static final int RESULT_FAILED = 4;
    public static final int RESULT_UNKNOWN = 5;
    public static final int RESULT_BUSY = 6;
    public static final int RESULT_MAX_TRANSACTIONS = 7;


    // Getters and Setters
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

    /**
     * Includes the customer email and phone along with every other field, so logging this output
     * writes them out too.
     */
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
