/*
 * Gson mapping of one transaction intent as returned by start, refund, void and status. The id
 * accepts either Id or id, and the boxed Integer fields stay null when the key is absent.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class IntentResult {
    @SerializedName(value = "Id", alternate = {"id"})
    public String id;

    @SerializedName("Result")
    public Integer result;

    @SerializedName("Status")
    public Integer status;

    @SerializedName("CustomerReference")
    public String reference;

    @SerializedName("Transaction")
    public JsonElement transaction;

    @SerializedName("InitialTransaction")
    public JsonElement initialTransaction;

    @SerializedName("Terminal")
    public String terminal;

    @SerializedName("TransactionId")
    public String fiscalTransactionId;
}
