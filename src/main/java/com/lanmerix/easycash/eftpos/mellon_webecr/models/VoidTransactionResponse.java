/*
 * Maps the reply to voidTransaction: the public getters expose fields that Gson fills by their
 * capitalized keys. The "Transaction" key is parsed into a nested Transaction object, which is
 * null when the JSON does not include it.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

import com.google.gson.annotations.SerializedName;

public class VoidTransactionResponse {

    @SerializedName("Id")
    private String id;

    /**
     * Status and Result are plain ints that read 0 when absent; this class defines no constants
     * for them.
     */
    @SerializedName("Status")
    private int status;

    @SerializedName("Result")
    private int result;

    @SerializedName("Terminal")
    private String terminal;

    @SerializedName("Timestamp")
    private String timestamp;

    /**
     * Mapped to the full Transaction model, unlike the string "Transaction" field in
     * TransactionIntentResponse.
     */
    @SerializedName("Transaction")
    private Transaction transactionObject;

    // Getters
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
