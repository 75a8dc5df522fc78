/*
 * Gson-mapped shape of a void transaction reply: each field is filled from the capitalised JSON
 * key in its annotation, and because the class has only getters, its values come solely from
 * deserialisation.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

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
     * Nested JSON object mapped to Transaction; Gson leaves it null when the key is absent from
     * the reply.
     */
    @SerializedName("Transaction")
    private Transaction transactionObject;


    public String getId() { return id; }
    public int getStatus() { return status; }
    public int getResult() { return result; }
    public String getTerminal() { return terminal; }
    public String getTimestamp() { return timestamp; }
    public Transaction getTransactionObject() { return transactionObject; }
}
