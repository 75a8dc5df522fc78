/*
 * Read-only Gson target for a void reply: Gson fills the fields by reflection and no setters
 * exist. Absent keys leave null or 0, and 0 matches none of TransactionIntentResponse's status or
 * result codes.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.annotations.SerializedName;

public class VoidTransactionResponse {

    @SerializedName("Id")
    private String id;

    @SerializedName("Status")
    private int status;

    @SerializedName("Result")
    private int result;

    @SerializedName("Terminal")
    private String terminal;

    @SerializedName("Timestamp")
    private String timestamp;

    /**
     * Bound to the Transaction type instead of raw JSON, so the reply's shape must fit that class
     * for parsing to succeed.
     */
    @SerializedName("Transaction")
    private Transaction transactionObject;


    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Transaction getTransactionObject() {
        return transactionObject;
    }
}
