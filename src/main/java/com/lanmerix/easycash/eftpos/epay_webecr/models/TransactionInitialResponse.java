/*
 * Gson target for the reply to txninit: the transaction intent just created. Its id (Id or id) is
 * what getTransactionId returns and what the status polling of transactionintent/{id} takes;
 * Status and Result carry the same codes as TransactionIntentResponse.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionInitialResponse {
    @SerializedName(value = "Id", alternate = {"id"})
    private String transactionId;

    @SerializedName("Status")
    private int status;

    @SerializedName("Result")
    private int result;

    public String getTransactionId() { return transactionId; }
    public int getStatus() { return status; }
    public int getResult() { return result; }

    @Override
    public String toString() {
        return "TransactionInitialResponse{id=" + transactionId + ", status=" + status + ", result=" + result + "}";
    }
}
